/*
 * Shows the adult profile's nickname, read from the host activity's intent rather than from
 * fragment arguments.
 */
package com.transsion.usercenter.kids

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.transsion.usercenter.R

/** The profiles of the account: the adult's, whose nickname the page was opened with. */
class ManageProfilesFragment : Fragment() {

    /**
     * Not attached here; the fragment manager adds the view to the container.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_manage_profiles, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A missing extra gives an empty nickname.
        val nickname = requireActivity().intent.getStringExtra(ARG_ADULT_NICKNAME).orEmpty()
        view.findViewById<TextView>(R.id.tv_adult_nickname).text = nickname
    }

    companion object {
        const val ARG_ADULT_NICKNAME = "arg_adult_nickname"

        /**
         * Takes no nickname, so the hosting activity must be started with the ARG_ADULT_NICKNAME
         * extra.
         */
        fun newInstance() = ManageProfilesFragment()
    }
}
