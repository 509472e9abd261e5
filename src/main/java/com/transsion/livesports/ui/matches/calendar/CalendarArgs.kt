package com.transsion.livesports.ui.matches.calendar

import java.time.LocalDate

/** The calendar sheet's bounds (the season's first and last day) and the day it opens on. */
data class CalendarArgs(val minDate: LocalDate, val maxDate: LocalDate, val initialDate: LocalDate)
