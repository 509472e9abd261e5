package com.transsion.memberapi

import listener.MemberDetailListener

/** The member (premium) module's service, got through the router. */
interface IPremiumApi {
    fun isMember(): Boolean

    fun fetchMemberDetail(listener: MemberDetailListener)
}

data class MemberDetail(val memberInfo: MemberInfo? = null)

data class MemberInfo(val isActive: Boolean? = null)
