package com.transsion.shorttv_pugc.utils

import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

/** A release date ("yyyy-MM-dd") as the user's locale writes a date, e.g. "May 1, 2011"; null when it does not parse. */
fun String.toDisplayDate(): String? = try {
    SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(this)?.let { DateFormat.getDateInstance(DateFormat.MEDIUM).format(it) }
} catch (e: ParseException) {
    null
}
