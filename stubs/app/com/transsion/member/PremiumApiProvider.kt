// Stand-in for the member (premium/billing) module, which is not in this app: the user is never a
// member, and the member detail says so; content unlocks by member or ad, three ad unlocks a day.
package com.transsion.member

import com.transsion.memberapi.IPremiumApi
import com.transsion.memberapi.MemberDetail
import com.transsion.memberapi.MemberInfo
import listener.MemberDetailListener

class PremiumApiProvider : IPremiumApi {
    override fun isMember(): Boolean = false

    override fun fetchMemberDetail(listener: MemberDetailListener) {
        listener.onSuccess(MemberDetail(MemberInfo(isActive = false)))
    }

    override fun getAdTimes(): Int = 3

    override fun getUnlockStrategy(): Int = 3
}
