/*
 * Shows the profile-management screen: an activity whose back button finishes it and whose
 * container gets a ManageProfilesFragment on first creation. Other code opens it by route through
 * the companion launcher.
 */
package com.transsion.usercenter.kids

import android.os.Bundle

import com.therouter.TheRouter
import com.transsion.baseui.activity.BaseActivity
import com.transsion.usercenter.R

import databinding.ActivityManageProfilesBinding

class ManageProfilesActivity : BaseActivity<ActivityManageProfilesBinding>() {

    companion object Launcher {
        // Opens this screen through TheRouter, passing the adult's nickname and avatar URL
        fun openProfiles(adultNickname: String?, adultAvatarUrl: String?) {
            // A null nickname or avatar URL is sent as an empty string, so the route always
            // carries both extras.
            TheRouter.build("/kids/manage_profiles")
                .withString("arg_adult_nickname", adultNickname ?: "")
                .withString("arg_adult_avatar_url", adultAvatarUrl ?: "")
                .navigation()
        }
    }

    override fun isStatusDark(): Boolean = false

    override fun getViewBinding(): ActivityManageProfilesBinding {
        return ActivityManageProfilesBinding.inflate(layoutInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewBinding.backButton.setOnClickListener { finish() }

        // Adds the fragment only on a fresh start; after recreation the fragment manager restores
        // the existing one, and replacing it would discard that state.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.flContainer, ManageProfilesFragment.newInstance())
                .commit()
        }
    }
}
