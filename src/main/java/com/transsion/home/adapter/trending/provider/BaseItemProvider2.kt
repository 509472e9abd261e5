package com.transsion.home.adapter.trending.provider

import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.transsion.livesports.bean.Subject

/** A trending row provider of plain items, told its view type as [itemType]; it may react once a subject is bound. */
abstract class BaseItemProvider2 : BaseItemProvider<Any>() {
    abstract val itemType: Int

    override val itemViewType: Int
        get() = itemType

    open fun onSubjectBound(helper: BaseViewHolder, subject: Subject) {}
}
