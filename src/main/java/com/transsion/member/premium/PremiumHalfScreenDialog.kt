/*
 * Shows a full-screen, undimmed dialog that cannot be cancelled and hosts a MemberLayoutView.
 * Callers pass a page name and scene, subject and trace ids through the setters before the view is
 * created. onViewCreated then copies them into a new MemberLayoutView, replacing null with an
 * empty string. The dialog closes from the close view or from either of the member view's two
 * callbacks, and the callbacks only dismiss while the fragment is attached.
 */
package com.transsion.member.premium

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.tn.lib.widget.R as WidgetR
import com.transsion.baseui.R
import com.transsion.baseui.dialog.BaseDialog
import com.transsion.member.view.MemberLayoutView
import com.transsion.memberapi.MemberSource
import dialogbinding.PremiumHalfScreenDialogLayoutBinding

class PremiumHalfScreenDialog :
    BaseDialog(R.layout.premium_half_screen_dialog_layout) {

    private var binding: PremiumHalfScreenDialogLayoutBinding? = null
    private var sceneId: String? = ""
    private var traceId: String? = ""
    private var subjectId: String? = ""
    private var pageName: String? = ""

    /**
     * Values set after onViewCreated do not reach the MemberLayoutView that has already been
     * built.
     */
    fun setPageName(pageName: String?) {
        this.pageName = pageName
    }

    fun setSceneId(sceneId: String?) {
        this.sceneId = sceneId
    }

    fun setSubjectId(subjectId: String?) {
        this.subjectId = subjectId
    }

    fun setTraceId(traceId: String?) {
        this.traceId = traceId
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before the dialog is created, so it is called in onCreate.
        setStyle(STYLE_NORMAL, WidgetR.style.BaseDialogStyle)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.dialog?.apply {
            // Back presses and outside taps cannot dismiss the dialog, so only the close view and
            // the member view callbacks close it.
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            window?.setDimAmount(0f)
            // The transparent, undimmed window covers the whole screen.
            window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        binding = PremiumHalfScreenDialogLayoutBinding.bind(view)
        context?.run {
            binding?.container?.addView(MemberLayoutView(requireContext()).apply {
                // Each id falls back to an empty string when its setter was given null.
                setPageName(this@PremiumHalfScreenDialog.pageName ?: "")
                setTraceId(this@PremiumHalfScreenDialog.traceId ?: "")
                setSceneId(this@PremiumHalfScreenDialog.sceneId ?: "")
                setSubjectId(this@PremiumHalfScreenDialog.subjectId ?: "")
                setScreenState(0)
                init({ dismissIfAttached() }, { dismissIfAttachedOnClose() }, MemberSource.SOURCE_STREAM_RESOLUTION_DIALOG, null)
            })
        }
        binding?.closeView?.setOnClickListener {
            // Allowing state loss avoids the IllegalStateException that dismiss throws after the
            // host's state has been saved.
            dismissAllowingStateLoss()
        }
    }

    // Dismisses only while the fragment is still attached and not being removed
    private fun dismissIfAttached() {
        if (isAdded && !isDetached && !isRemoving) {
            dismissAllowingStateLoss()
        }
    }

    /**
     * Uses the same guard as dismissIfAttached and serves as the member view's second callback.
     */
    private fun dismissIfAttachedOnClose() {
        if (isAdded && !isDetached && !isRemoving) {
            dismissAllowingStateLoss()
        }
    }
}
