// Stand-in for the member module's premium purchase view (com.transsion.member.view.MemberLayoutView), whose billing
// is not in this app: Subscribe asks the billing stand-in, which answers unpaid, so onSuccess runs only when a
// test marks the purchase paid; Close runs onClose.
package com.transsion.member.view

import android.content.Context
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.transsion.memberapi.MemberSource

class MemberLayoutView(context: Context) : LinearLayout(context) {
    var pageName = ""; private set
    var traceId = ""; private set
    var sceneId = ""; private set
    var subjectId = ""; private set
    private var screenState = 0
    val status = TextView(context)

    init {
        orientation = VERTICAL
    }

    fun setPageName(value: String) { pageName = value }
    fun setTraceId(value: String) { traceId = value }
    fun setSceneId(value: String) { sceneId = value }
    fun setSubjectId(value: String) { subjectId = value }
    fun setScreenState(state: Int) { screenState = state }

    fun init(onSuccess: () -> Unit, onClose: () -> Unit, source: MemberSource, extra: Any?) {
        addView(Button(context).apply {
            text = "Subscribe"
            setOnClickListener {
                if (billingPaid) onSuccess() else status.text = "Payment not completed ($source)"
            }
        })
        addView(Button(context).apply { text = "Close"; setOnClickListener { onClose() } })
        addView(status)
    }

    companion object {
        /** The billing answer; unpaid unless a test sets it. */
        @JvmStatic
        var billingPaid = false
    }
}
