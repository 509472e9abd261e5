package com.transsion.usercenter.me.adapter

import com.transsion.usercenter.profile.bean.MeItemInfo

/** The Me page's callbacks that a row provider calls. */
class RepositoryHolder(var onItemClick: ((MeItemInfo) -> Unit)? = null)
