/*
 * Renders one match card: team names with logos, scores, a status label and an embedded boost bar,
 * restyled by match state. The team setters size each name view to its measured text, capped by a
 * sport-dependent width. The score setter picks one text size for both scores from the sport and
 * the longer score string. The init block applies the live look first, so a card never given
 * another state shows live styling, and boost values, vote text and the boost click listener are
 * forwarded unchanged to the boost bar.
 */
package com.transsion.livesports.detail.ui.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.updateLayoutParams
import com.google.android.material.imageview.ShapeableImageView
import com.noober.background.drawable.DrawableCreator
import com.transsion.livesports.R
import com.transsion.livesports.detail.bean.enums.LiveSportsMatchStatus
import com.transsion.livesports.detail.bean.enums.LiveSportsSportType
import fn.DimenUtils
import jn.MatchCardBinding
import imageloader.ImageLoader

class LiveSportsMatchCardView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    /**
     * Inflated into this view at construction, so every child view exists before init runs.
     */
    private val binding = MatchCardBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        // Runs before any caller-supplied state; because PRE_MATCH changes nothing, a card set to
        // PRE_MATCH right away keeps this live look.
        setMatchState(LiveSportsMatchStatus.LIVE)
    }

    fun setHomeTeam(name: String, logoUrl: String, sportType: String) {
        binding.tvHomeName.text = name
        // The width is measured from the name argument with the view's current paint, so the
        // view's text size must already be final when this runs.
        fitNameWidth(binding.tvHomeName, name, sportType)
        loadLogo(binding.ivHomeLogo, logoUrl)
    }

    fun setAwayTeam(name: String, logoUrl: String, sportType: String) {
        binding.tvAwayName.text = name
        fitNameWidth(binding.tvAwayName, name, sportType)
        loadLogo(binding.ivAwayLogo, logoUrl)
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

    fun setScore(home: String, away: String, sportType: String) {
        // Computed once so home and away always share the same size, even when only one score is
        // long.
        val sizeSp = computeScoreTextSize(home, away, sportType)
        binding.tvHomeScore.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp)
        binding.tvAwayScore.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp)
        binding.tvHomeScore.text = home
        binding.tvAwayScore.text = away
    }

    /**
     * Dynamic score text size:
     * - Cricket: scale by max character count of home/away scores.
     * - Other sports: fixed 20sp.
     */
    private fun computeScoreTextSize(home: String, away: String, sportType: String): Float {
        if (LiveSportsSportType.fromValue(sportType) != LiveSportsSportType.CRICKET) return 20f

        // Example: cricket scores "187/4" and "245/10 (50)" have lengths 5 and 11, so maxLen is 11
        // and both scores use 17sp; a longest score of "120/3 (20)" gives 10 and 18sp.
        val maxLen = maxOf(home.length, away.length)
        return when (maxLen) {
            in 0..7 -> 20f
            in 8..9 -> 19f
            10 -> 18f
            else -> 17f
        }
    }

    fun setStatusText(text: String) {
        binding.tvStatus.text = text
    }

    /**
     * Applies the card background and the score/status colors for the given match state.
     */
    fun setMatchState(state: LiveSportsMatchStatus) {
        when (state) {
            LiveSportsMatchStatus.LIVE -> {
                binding.root.setBackgroundResource(R.drawable.ls_bg_match_card_live)

                // The same three brand colors drive the score text, the status text and the status
                // pill, so the live styling stays consistent across them.
                val start = ContextCompat.getColor(context, R.color.ls_brand_gradient_start)
                val center = ContextCompat.getColor(context, R.color.ls_brand_gradient_center)
                val end = ContextCompat.getColor(context, R.color.ls_brand_gradient_end)
                binding.tvHomeScore.setGradientColors(start, center, end)
                binding.tvAwayScore.setGradientColors(start, center, end)
                binding.tvStatus.setGradientColors(start, center, end)
                // A new drawable is built on every call, with 2dp corners and a gradient at angle
                // 0 over the three brand colors.
                binding.statusContainer.background = DrawableCreator.Builder()
                    .setCornersRadius(DimenUtils.dpToPx(2).toFloat())
                    .setGradientAngle(0)
                    .setGradientColor(start, center, end)
                    .build()
            }

            // Whatever was applied last, LIVE from init or a later FINISHED, stays in place.
            LiveSportsMatchStatus.PRE_MATCH -> {
                // Keeps the current appearance.
            }

            LiveSportsMatchStatus.FINISHED -> {
                binding.root.setBackgroundResource(R.drawable.ls_bg_match_card_finished)
                // All three stops get the same white, so the score and status views carry no
                // visible gradient in this state.
                binding.tvHomeScore.setGradientColors(Color.WHITE, Color.WHITE, Color.WHITE)
                binding.tvAwayScore.setGradientColors(Color.WHITE, Color.WHITE, Color.WHITE)
                binding.tvStatus.setGradientColors(Color.WHITE, Color.WHITE, Color.WHITE)
                // The pill becomes solid white with the same 2dp corners as the live one.
                binding.statusContainer.background = DrawableCreator.Builder()
                    .setCornersRadius(DimenUtils.dpToPx(2).toFloat())
                    .setSolidColor(Color.WHITE)
                    .build()
            }
        }
    }

    private fun loadLogo(imageView: ShapeableImageView, url: String) {
        // The ls_gray_dark_00 color is the placeholder shown until the logo arrives.
        ImageLoader.with(imageView.context)
            .load(url)
            .placeholder(R.color.ls_gray_dark_00)
            .fallback("")
            .into(imageView)
    }

    /**
     * Fit the team-name TextView width to the measured name width,
     * clamped to 116dp for football and basketball and to 85dp for other sports.
     */
    private fun fitNameWidth(view: TextView, name: String, sportType: String) {
        val sport = LiveSportsSportType.fromValue(sportType)
        // Both limits are converted from dp to pixels so they compare directly with the measured
        // text width.
        val defaultMaxWidth = DimenUtils.dpToPx(85)
        val longNameMaxWidth = DimenUtils.dpToPx(116)

        val maxWidth = when (sport) {
            LiveSportsSportType.FOOTBALL, LiveSportsSportType.BASKETBALL -> longNameMaxWidth
            else -> defaultMaxWidth
        }

        val paint = view.paint
        // Rounds up so a fractional width like 60.3px becomes 61px and the last glyph is not
        // clipped; at a density of 3, a football name measuring 400px is capped at 116dp = 348px,
        // while a 61px name keeps 61px.
        val wrapWidth = kotlin.math.ceil(paint.measureText(name)).toInt()
        view.updateLayoutParams<ConstraintLayout.LayoutParams> {
            // Only the maximum is changed, which limits the view when its width is a match
            // constraint.
            matchConstraintMaxWidth = kotlin.math.min(wrapWidth, maxWidth)
        }
    }
}
