/*
 * Keeps rewards-center data in a model that loads it in the view model's coroutine scope, so
 * requests end when the view model is cleared; refresh replaces the user, pay type, lottery and
 * items only when the backend answers with code "0" and data, and otherwise keeps the last values.
 */
package viewmodel

import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.transsion.rewardscenter.redeem.RedeemItem
import com.transsion.rewardscenter.utils.LotteryInfo
import com.transsion.rewardscenter.utils.RewardsCenterApiHelper
import com.transsion.rewardscenter.utils.RewardsUser
import java.lang.ref.WeakReference
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import logging.AppLogger

/** The rewards center page's state: the model, the scope its requests run in, and the page. */
class RewardsCenterViewModel : ViewModel() {
    val model = RewardsCenterModel(viewModelScope)
    val scope: CoroutineScope get() = viewModelScope
    /**
     * Weak, so the view model, which outlives the fragment's views, does not keep the page in
     * memory; it is empty until a page sets it.
     */
    var fragmentRef: WeakReference<Fragment> = WeakReference(null)
}

/** The user's points, the lottery state and the redeem list, as the backend last answered. */
class RewardsCenterModel(private val scope: CoroutineScope) {
    var user: RewardsUser? = null
        private set
    var payType: String? = null
        private set
    val lottery = MutableLiveData<LotteryInfo?>()
    val loading = MutableLiveData(false)
    val items = MutableLiveData<List<RedeemItem>>(emptyList())

    fun refresh() {
        scope.launch {
            try {
                val response = RewardsCenterApiHelper.api().getRewardsCenter()
                val data = response.data
                if (response.code == "0" && data != null) {
                    user = data.user
                    payType = data.payType
                    // setValue needs the main thread, so the scope given to the model must resume
                    // there, as viewModelScope does.
                    lottery.value = data.lottery
                    // Null skus give an empty list.
                    items.value = data.skus.orEmpty().map { RedeemItem.SkuItem(it.toSkuPoint(), it.isPaid) }
                }
            } catch (e: CancellationException) {
                // Rethrown so that cancelling the scope ends the coroutine instead of being logged
                // as a failure.
                throw e
            } catch (e: Exception) {
                AppLogger.error("RewardsCenter", "refresh failed: ${e.message}")
            }
        }
    }
}
