package com.transsion.moviedetailapi

/** A subject's kind as the backend numbers it. */
enum class SubjectType(val value: Int) {
    MOVIE(1),
    TV(2),
    MUSIC(6),
    SHORT_TV(7),
    ECOMMERCE_AD(8),
}
