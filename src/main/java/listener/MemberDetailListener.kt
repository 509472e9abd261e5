/*
 * Receives a member detail lookup's result: failure code and message, or the detail.
 */
package listener

import com.transsion.memberapi.MemberDetail

interface MemberDetailListener {
    fun onFailure(code: String?, msg: String?)

    fun onSuccess(detail: MemberDetail?)
}
