package com.transsion.memberapi

import listener.MemberDetailListener

/** The member (premium) module's service, got through the router. */
interface IPremiumApi {
    fun isMember(): Boolean

    fun fetchMemberDetail(listener: MemberDetailListener)

    /** Ad unlocks allowed per day: negative for no limit, 0 for none. */
    fun getAdTimes(): Int

    /** How content unlocks: 1 ad only, 2 member only, 3 member and ad. */
    fun getUnlockStrategy(): Int
}

data class MemberDetail(val memberInfo: MemberInfo? = null)

data class MemberInfo(val isActive: Boolean? = null)
