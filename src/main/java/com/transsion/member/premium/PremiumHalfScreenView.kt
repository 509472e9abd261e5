/*
 * A FrameLayout that inflates its layout into itself when constructed and exposes the binding, so
 * callers reach its child views directly.
 */
package com.transsion.member.premium

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import layoutbinding.PremiumHalfScreenViewBinding

class PremiumHalfScreenView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    val binding: PremiumHalfScreenViewBinding = PremiumHalfScreenViewBinding.inflate(LayoutInflater.from(context), this, true)
}
