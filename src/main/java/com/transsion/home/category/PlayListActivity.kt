package com.transsion.home.category

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.therouter.TheRouter

/** The play-list page's host: the router fills the list's category, label and recommendation type. */
class PlayListActivity : AppCompatActivity() {
    @JvmField
    var category: String? = null

    @JvmField
    var label: String? = null

    @JvmField
    var recType: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TheRouter.inject(this)
        title = label
    }
}
