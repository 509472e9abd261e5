package com.transsion.rewardscenter.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/** The rewards center page (route [ROUTE], opened from Me's "More services"): hosts [RewardsCenterFragment]. */
class RewardsCenterActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After a recreation the fragment manager restores the fragment it had.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(android.R.id.content, RewardsCenterFragment()).commit()
        }
    }

    companion object {
        const val ROUTE = "/rewards/center"
    }
}
