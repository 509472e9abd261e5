package com.transsion.home.fragment.home

/** What the launcher's bottom bar tells the Home tab's page. */
interface HomeTabListener {
    fun onTabReselected()

    fun onTabSelected(tabCode: String, tabId: Int)

    fun resetToHome()

    /** True when the page consumed the back press. */
    fun onBackPressed(): Boolean
}
