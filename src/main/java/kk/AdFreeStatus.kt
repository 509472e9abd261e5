package kk

import com.therouter.TheRouter
import com.transsion.memberapi.IPremiumApi

/** Whether the user sees no ads: premium members do not. */
object AdFreeStatus {
    fun isAdFree(): Boolean = TheRouter.get(IPremiumApi::class.java)?.isMember() == true
}
