package com.transsion.memberapi

/**
 * The member module's service, obtained through TheRouter.
 */
interface IPremiumApi {
    /** Ad unlocks allowed per day: negative for no limit, 0 for none. */
    fun getAdTimes(): Int

    /** How content unlocks: 1 ad only, 2 member only, 3 member and ad. */
    fun getUnlockStrategy(): Int
}
