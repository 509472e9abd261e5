/*
 * Loads the betting advertisers for one match on the IO dispatcher and exposes them as LiveData.
 * Each load ends by posting a list, which is empty when the request throws or the response carries
 * no data or list.
 */
package com.transsion.livesports.detail.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.transsion.livesports.bean.BettingCenterAdvertiserItem
import fh.ServiceLocator
import livesportsapi.LiveSportsApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class LiveSportsBetViewModel : ViewModel() {
    private val bettingApi = ServiceLocator.getNetService().create(LiveSportsApi::class.java)

    private val mutableResult = MutableLiveData<List<BettingCenterAdvertiserItem>>()
    val result: LiveData<List<BettingCenterAdvertiserItem>> = mutableResult

    fun loadAdvertisers(matchId: String) {
        // The request runs off the main thread, so results go out through postValue rather than
        // setValue.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val dto = bettingApi.getAdvertisers(matchId)
                val list = dto.data?.list
                mutableResult.postValue(list ?: emptyList())
            } catch (_: Exception) {
                mutableResult.postValue(emptyList())
            }
        }
    }
}
