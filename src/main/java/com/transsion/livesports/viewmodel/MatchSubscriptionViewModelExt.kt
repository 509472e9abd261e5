/*
 * Extension helpers that let a view model follow subscription changes from a shared hub, toggle a
 * match's subscription through the controller, and write the outcome into the season tab list
 * state. The state helpers return copies and never modify the receiver.
 */
package com.transsion.livesports.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.transsion.livesports.bean.LiveListItem
import com.transsion.livesports.data.matches.MatchSubscriptionChange
import com.transsion.livesports.data.matches.MatchSubscriptionController
import com.transsion.livesports.data.matches.MatchSubscriptionHub
import com.transsion.livesports.data.matches.MatchSubscriptionOutcome
import com.transsion.livesports.ui.matches.SeasonTabListState
import kotlinx.coroutines.launch
import outcomes.OutcomeErrorMapper

// Clears the outcome text so it is not shown again.
internal fun SeasonTabListState.clearSubscriptionMessage(): SeasonTabListState = copy(outcomeText = null)

// Collects subscription changes for as long as the view model scope lives.
internal fun ViewModel.observeMatchSubscriptionChanges(onChange: (MatchSubscriptionChange) -> Unit) {
    viewModelScope.launch {
        // Each call starts its own collector, so calling this twice delivers every change to both
        // callbacks.
        MatchSubscriptionHub.changes.collect(onChange)
    }
}

/**
 * Passes the item and flag straight to setSubscribed and returns its outcome unchanged.
 */
internal suspend fun MatchSubscriptionController.setSubscription(
    item: LiveListItem,
    subscribed: Boolean
): MatchSubscriptionOutcome = setSubscribed(item, subscribed)

/**
 * Sets outcomeText from OutcomeErrorMapper's mapping of the outcome. When outcomeMessage is
 * omitted it becomes null rather than keeping its old value.
 */
internal fun SeasonTabListState.withSubscriptionOutcome(
    outcome: MatchSubscriptionOutcome,
    outcomeMessage: String? = null
): SeasonTabListState = copy(
    outcomeText = OutcomeErrorMapper.map(outcome).text,
    outcomeMessage = outcomeMessage
)
