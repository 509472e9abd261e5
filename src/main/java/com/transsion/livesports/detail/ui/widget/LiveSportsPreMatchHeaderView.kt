/*
 * Shows the pre-match header: date, matchweek, kickoff time, both teams with logos, and a boost
 * bar. The text setters write straight to their views, and the logo setters start an image load
 * with ls_black_10 as the placeholder. The boost methods forward unchanged to the embedded boost
 * bar.
 */
package com.transsion.livesports.detail.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.transsion.livesports.R
import jn.PreMatchHeaderBinding
import imageloader.ImageLoader

class LiveSportsPreMatchHeaderView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    private val binding = PreMatchHeaderBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        // Styles the time text once at construction with a gradient from white to
        // ls_color_prematch_time_end; setMatchTime only changes the text, so this styling stays.
        binding.tvMatchTime.setGradientColors(
            ContextCompat.getColor(context, R.color.ls_white),
            ContextCompat.getColor(context, R.color.ls_color_prematch_time_end),
            true
        )
    }

    fun setMatchDate(text: String) {
        binding.tvMatchDate.text = text
    }

    fun setMatchweek(text: String) {
        binding.tvMatchweek.text = text
    }

    fun setHomeTeam(name: String, logoUrl: String) {
        binding.tvHomeName.text = name
        // Unlike the match card, no fallback is set here and the name view's width is not fitted.
        ImageLoader.with(binding.ivHomeLogo.context).load(logoUrl)
            .placeholder(R.color.ls_black_10).into(binding.ivHomeLogo)
    }

    fun setAwayTeam(name: String, logoUrl: String) {
        binding.tvAwayName.text = name
        ImageLoader.with(binding.ivAwayLogo.context).load(logoUrl)
            .placeholder(R.color.ls_black_10).into(binding.ivAwayLogo)
    }

    fun setMatchTime(text: String) {
        binding.tvMatchTime.text = text
    }

    fun setBoostValues(home: Int, away: Int) {
        binding.boostBar.setBoostValues(home, away)
    }

    fun setTotalVotes(text: String) {
        binding.boostBar.setTotalVotes(text)
    }

    fun setOnBoostClickListener(listener: LiveSportsBoostBarView.BoostClickListener) {
        binding.boostBar.setOnBoostClickListener(listener)
    }
}
