package com.transsion.play.detail.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding

/**
 * A bottom dialog of the play page: a fragment shown in a container of its host page (a child
 * fragment of the host), removed again when dismissed.
 */
abstract class BaseBottomDialogFragment<VB : ViewBinding> : Fragment() {

    protected var mViewBinding: VB? = null
    private var dismissed = false

    abstract fun getViewBinding(inflater: LayoutInflater): VB?
    abstract fun getPageStateLayoutTitle(): String
    abstract fun initViewData()
    abstract fun initViewModel()
    abstract fun initListener()
    abstract fun retryLoadData()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mViewBinding = getViewBinding(inflater)
        return mViewBinding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViewModel()
        initListener()
        initViewData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mViewBinding = null
    }

    fun showInContainer(host: Fragment, containerId: Int) {
        host.childFragmentManager.beginTransaction()
            .replace(containerId, this, javaClass.simpleName)
            .commitAllowingStateLoss()
    }

    fun isDismissed(): Boolean = dismissed || isRemoving

    fun dismissDialog() = safeRemoveFragment()

    /** Removes the dialog from its host; a dialog not (or no longer) added is only marked dismissed. */
    fun safeRemoveFragment() {
        dismissed = true
        if (!isAdded) return
        parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
    }
}
