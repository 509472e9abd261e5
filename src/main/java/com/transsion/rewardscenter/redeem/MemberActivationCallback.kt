/*
 * Notifies login observers that membership changed, but only when the user was not a member before
 * and the fetched detail reports an active membership.
 */
package com.transsion.rewardscenter.redeem

import com.transsion.member.ObserveLoginAction
import com.transsion.memberapi.MemberDetail
import listener.MemberDetailListener

internal class MemberActivationCallback(
    private val isMemberBefore: Boolean
) : MemberDetailListener {

    override fun onFailure(code: String?, msg: String?) {

    }

    override fun onSuccess(detail: MemberDetail?) {
        if (isMemberBefore || detail == null) return

        if (detail.memberInfo?.isActive == true) {
            ObserveLoginAction.instance.notifyMemberChanged()
        }
    }
}
