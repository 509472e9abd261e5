package sn

import com.therouter.TheRouter
import com.transsion.livesports.detail.bean.api.ApiVideoSubject
import com.transsion.player.longvideo.LongVodActivity

/** Opens a subject where the app plays it: its long-video page. */
object SubjectNavigator {
    fun open(subject: ApiVideoSubject) = open(subject.subjectId, subject.title)

    fun open(subjectId: String?, title: String?) {
        if (subjectId.isNullOrEmpty()) return
        TheRouter.build(LongVodActivity.ROUTE).withString("subjectId", subjectId).withString("title", title).navigation()
    }
}
