// Stand-in for the host's subject (movie) page opener: the subject page is not part of this module.
package sn

import android.util.Log
import com.transsion.livesports.detail.bean.api.ApiVideoSubject

object SubjectNavigator {
    fun open(subject: ApiVideoSubject) {
        Log.i("SubjectNavigator", "open subject ${subject.subjectId}")
    }
}
