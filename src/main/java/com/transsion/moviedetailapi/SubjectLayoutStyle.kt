package com.transsion.moviedetailapi

/** The card shapes of a subject's lists, as the backend numbers them. */
enum class SubjectLayoutStyle(val value: Int) {
    Vertical(0),
    Horizontal(1),
    Square(2),
}
