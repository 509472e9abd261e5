/*
 * Inflates the vote bar layout into itself and forwards clicks on the two boost buttons to a
 * listener set later. Clicks before setOnBoostClickListener do nothing. setBoostValues shows each
 * side's count on its button and the home share on a 0–100 bar. The total line shows whatever text
 * the caller passes.
 */
package com.transsion.livesports.detail.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.transsion.livesports.R

/** The fans' vote bar: a boost button per team, their share of the votes and the total. */
class LiveSportsBoostBarView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {
    interface BoostClickListener {
        fun onHomeBoost()
        fun onAwayBoost()
    }

    private val btnHome: TextView
    private val btnAway: TextView
    private val pbShare: ProgressBar
    private val tvTotal: TextView
    private var listener: BoostClickListener? = null

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.ls_view_boost_bar, this, true)
        btnHome = findViewById(R.id.btnBoostHome)
        btnAway = findViewById(R.id.btnBoostAway)
        pbShare = findViewById(R.id.pbBoostShare)
        tvTotal = findViewById(R.id.tvBoostTotal)
        btnHome.setOnClickListener { listener?.onHomeBoost() }
        btnAway.setOnClickListener { listener?.onAwayBoost() }
    }

    fun setBoostValues(home: Int, away: Int) {
        btnHome.text = home.toString()
        btnAway.text = away.toString()
        pbShare.max = 100
        // Integer percent of the home votes, truncated: 2 home and 1 away give 200 / 3 = 66. With
        // no votes the bar sits at 50, and the division by zero is never reached.
        pbShare.progress = if (home + away == 0) 50 else home * 100 / (home + away)
    }

    fun setTotalVotes(text: String) {
        tvTotal.text = text
    }

    fun setOnBoostClickListener(listener: BoostClickListener) {
        this.listener = listener
    }
}
