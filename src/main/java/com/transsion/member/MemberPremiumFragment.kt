/*
 * A premium purchase page whose public fields are filled from route parameters by TheRouter.inject
 * in onCreate. onCreateView then passes those fields into a MemberLayoutView, with missing values
 * turned into empty strings.
 */
package com.transsion.member

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.therouter.TheRouter
import com.transsion.member.view.MemberLayoutView
import com.transsion.memberapi.MemberSource

/** The premium page (route [ROUTE]): the purchase view for the scene, subject and trace it was opened with. */
class MemberPremiumFragment : Fragment() {
    @JvmField var showPromoCodeDialog = false
    @JvmField var showBasic = false
    @JvmField var sceneId: String? = null
    @JvmField var source: String? = null
    @JvmField var legacySubjectId: String? = null
    @JvmField var subjectId: String? = null
    @JvmField var traceId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run before onCreateView, which reads the injected fields.
        TheRouter.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = MemberLayoutView(inflater.context)
        view.setPageName(source.orEmpty())
        view.setSceneId(sceneId.orEmpty())
        // Older callers pass the subject as "subjectId".
        view.setSubjectId(subjectId ?: legacySubjectId.orEmpty())
        view.setTraceId(traceId.orEmpty())
        // showBasic maps to screen state 1; otherwise the state is 0.
        view.setScreenState(if (showBasic) 1 else 0)
        // Both callbacks finish the host activity, and do nothing while the fragment is detached.
        view.init({ activity?.finish() }, { activity?.finish() }, MemberSource.SOURCE_PREMIUM_PAGE, null)
        return view
    }

    companion object {
        const val ROUTE = "/member/premium"
    }
}
