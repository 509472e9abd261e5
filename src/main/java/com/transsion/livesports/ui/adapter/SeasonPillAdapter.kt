/*
 * Renders SeasonItem lists as text pills through ListAdapter, which diffs each submitted list with
 * DIFF and rebinds only changed pills. The highlight lives in the items, so the caller moves it by
 * submitting a new list; a tap only reports a position.
 */
package com.transsion.livesports.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.transsion.livesports.R
import com.transsion.livesports.ui.matches.SeasonItem
import com.transsion.livesports.ui.matches.SeasonPillType

/** The season-pill strip: the Reminders pill and one pill per season; a tap reports its position. */
class SeasonPillAdapter(private val onPillClick: (Int) -> Unit) :
    ListAdapter<SeasonItem, SeasonPillAdapter.PillHolder>(DIFF) {

    class PillHolder(val text: TextView) : RecyclerView.ViewHolder(text)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PillHolder =
        PillHolder(LayoutInflater.from(parent.context).inflate(R.layout.ls_item_season_pill, parent, false) as TextView)

    override fun onBindViewHolder(holder: PillHolder, position: Int) {
        val item = getItem(position)
        /**
         * The Reminders pill takes its text from a string resource and ignores its label; a season
         * pill with a null label shows empty text.
         */
        holder.text.text = if (item.type == SeasonPillType.MY_REMINDERS) {
            holder.text.context.getString(R.string.ls_matches_reminders_pill)
        } else {
            item.label.orEmpty()
        }
        holder.text.isSelected = item.isSelected
        holder.text.setBackgroundResource(
            if (item.isSelected) R.drawable.ls_bg_match_season_pill_selected else R.drawable.ls_bg_match_season_pill_idle
        )
        /**
         * The position is read at tap time, so a pill moved by a later diff without rebinding
         * still reports its current place; NO_POSITION, as during removal, is dropped.
         */
        holder.text.setOnClickListener {
            val pos = holder.bindingAdapterPosition
            if (pos != RecyclerView.NO_POSITION) onPillClick(pos)
        }
    }

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<SeasonItem>() {
            // Pills match by id and are redrawn when any field differs, such as isSelected
            // flipping.
            override fun areItemsTheSame(oldItem: SeasonItem, newItem: SeasonItem) = oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: SeasonItem, newItem: SeasonItem) = oldItem == newItem
        }
    }
}
