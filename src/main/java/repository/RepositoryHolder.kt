package repository

import java.time.LocalDate

object RepositoryHolder {
    /** Today's local date as yyyy-MM-dd. */
    fun currentDate(): String = LocalDate.now().toString()
}
