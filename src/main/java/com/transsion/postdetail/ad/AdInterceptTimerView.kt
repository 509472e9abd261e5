package com.transsion.postdetail.ad

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** The tip before an intercept ad; tells a listener when it is shown or hidden. */
class AdInterceptTimerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {
    private var listener: ((visibility: Int) -> Unit)? = null

    fun setOnVisibilityChangedListener(listener: ((visibility: Int) -> Unit)?) {
        this.listener = listener
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        listener?.invoke(visibility)
    }
}
