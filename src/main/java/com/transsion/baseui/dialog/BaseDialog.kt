package com.transsion.baseui.dialog

import androidx.annotation.LayoutRes
import androidx.fragment.app.DialogFragment

/** The app's dialog base: a DialogFragment whose content is [layoutId]. */
open class BaseDialog(@LayoutRes layoutId: Int) : DialogFragment(layoutId)
