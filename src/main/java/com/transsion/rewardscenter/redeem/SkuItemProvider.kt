/*
 * Binds a redeemable SKU row in a multi-type list adapter and runs the redeem flow when its button
 * is clicked. Binding formats the price and compares it with the user's points from the view model
 * to style the button as enabled or disabled. A click either opens top-up or calls the redeem API,
 * and then tracks an event. On success the code hides loading, refreshes the model and asks the
 * premium API for member detail. After a delay it checks membership again and opens the user
 * center if the user is now a member. The view model supplies the coroutine scope, the model state
 * and a reference to the hosting fragment.
 */
package com.transsion.rewardscenter.redeem

import android.content.res.ColorStateList
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.therouter.TheRouter
import com.transsion.memberapi.IPremiumApi
import com.transsion.memberapi.MemberDetail
import com.transsion.rewardscenter.R
import com.transsion.rewardscenter.ui.RewardsCenterFragment
import com.transsion.rewardscenter.utils.EventTracker
import com.transsion.rewardscenter.utils.RewardsCenterApiHelper
import com.transsion.rewardscenter.utils.ToastUtils
import com.transsion.rewardscenter.utils.TopUpNavigator
import com.transsion.rewardscenterapi.SkuPoint
import com.transsion.rewardscenterapi.TopUpType
import com.transsion.usercenterapi.IUserCenterApi
import java.math.BigDecimal
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import listener.MemberDetailListener
import th.AdManager
import viewclick.clickThrottled
import viewmodel.RewardsCenterViewModel

class SkuItemProvider(
    private val viewModel: RewardsCenterViewModel
) : BaseItemProvider<RedeemItem>() {

    /**
     * Returns RedeemType.SKU, so the adapter sends only SKU rows to this provider.
     */
    override val itemViewType: Int  get() = RedeemType.SKU.value
    override val layoutId: Int get() = R.layout.redeem_sku_item

    override fun convert(helper: BaseViewHolder, item: RedeemItem) {
        bindSkuItem(helper, item)
    }

    private fun bindSkuItem(helper: BaseViewHolder, item: RedeemItem) {
        // Any other item type is skipped without touching the view.
        if (item !is RedeemItem.SkuItem) return

        val point = item.point
        helper.setText(R.id.title, point.description)
        // Goes through the string form so BigDecimal keeps the printed digits; a price of 100.0
        // shows as "-100" and 12.50 as "-12.5", never in scientific notation.
        val pointValue = BigDecimal(point.price.toString()).stripTrailingZeros().toPlainString()
        helper.setText(R.id.point, "-$pointValue")

        // A missing user counts as zero points, so the button stays disabled unless the price is
        // zero or less.
        val hasEnoughPoint = (viewModel.model.user?.point ?: 0) >= point.price
        val btnRedeem = helper.getView<TextView>(R.id.action)

        if (hasEnoughPoint) {
            btnRedeem.isEnabled = true
            btnRedeem.setBackgroundResource(R.mipmap.ic_redeem_btn_bg_orange)
            // Clears the tint that the disabled branch sets, because a recycled view may still
            // carry it.
            btnRedeem.backgroundTintList = null
            btnRedeem.setTextColor(context.getColor(com.tn.lib.widget.R.color.white))
        } else {
            btnRedeem.isEnabled = false
            btnRedeem.setBackgroundResource(R.drawable.shape_r6_tint)
            btnRedeem.backgroundTintList = ColorStateList.valueOf(
                context.getColor(R.color.redeem_disable_bg)
            )
            btnRedeem.setTextColor(context.getColor(com.tn.lib.widget.R.color.white_80))
        }
        // The flag is captured at bind time, so a click acts on the balance seen when the row was
        // last bound.
        btnRedeem.clickThrottled { handleRedeemClick(hasEnoughPoint,item, point) }
    }


    private fun handleRedeemClick(
        hasEnoughPoint: Boolean,
        item: RedeemItem.SkuItem,
        point: SkuPoint
    ) {
        if (!hasEnoughPoint) return
        if (!AdManager.isConnected()) {
            ToastUtils.showToast(false, context.getString(com.tn.lib.widget.R.string.no_network_toast))
            return
        }
        // Top-up opens instead of redeeming when the activityId is anything but "0", including a
        // null lottery value, and the item is unpaid.
        if (viewModel.model.lottery.value?.activityId != "0" && !item.isPaid) {
            TopUpNavigator.open(viewModel, TopUpType.REDEEM, viewModel.model.payType)
        } else {
            redeemSku(point)
        }
        // Runs in both branches, before any redeem result arrives.
        trackRedeemEvent(item.isPaid)
    }

    private fun redeemSku(point: SkuPoint) {
        // A null skuId shows the failure toast and never starts loading.
        val productId = point.skuId ?: run {
            ToastUtils.showToast(false, context.getString(R.string.redeem_failed_tips))
            return
        }

        viewModel.scope.launch {
            val fragment = viewModel.fragmentRef.get() as? RewardsCenterFragment
            // Loading shows only while the fragment reference still resolves; both result
            // callbacks later post false to model.loading.
            fragment?.showLoading()

            RewardsCenterApiHelper.redeemProduct(
                productId,
                { _, errorMsg ->
                    showRedeemFailure(errorMsg)
                },
                { _ ->
                    showRedeemSuccess()
                }
            )
        }
    }

    private fun showRedeemFailure(errorMsg: String?) {
        viewModel.model.loading.postValue(false)
        // A null or blank server message falls back to the generic failure text.
        val msg = errorMsg?.takeIf { it.isNotBlank() }
            ?: context.getString(R.string.redeem_failed_tips)
        ToastUtils.showToast(false, msg)
    }

    private fun showRedeemSuccess() {
        viewModel.model.loading.postValue(false)
        ToastUtils.showToast(true, context.getString(R.string.redeem_success))


        var isMemberBefore = false
        TheRouter.get(IPremiumApi::class.java)?.let { api ->
            isMemberBefore = api.isMember()
            // Only non-members trigger this fetch, so the callback always receives false and
            // reacts to the detail's active flag alone.
            if (!isMemberBefore) {
                api.fetchMemberDetail(MemberActivationCallback(isMemberBefore))
            }
        }

        viewModel.model.refresh()
        viewModel.scope.launch {
            // Waits 3800 ms in the view model scope before checking membership again; if that
            // scope is cancelled, the check never runs.
            delay(3800)
            observeMemberStatus()
        }
    }

    private fun observeMemberStatus() {
        TheRouter.get(IPremiumApi::class.java)?.let { api ->
            api.fetchMemberDetail(
                MemberDetailCallback( api)
            )
        }
    }

    /**
     * Declared inner so that onSuccess can reach openUserCenter on the enclosing provider.
     */
    private inner class MemberDetailCallback(
        private val api: IPremiumApi
    ) : MemberDetailListener {

        override fun onFailure(code: String?, msg: String?) {}

        override fun onSuccess(detail: MemberDetail?) {
            // Decides by api.isMember() after the fetch, not by the fields of the returned detail.
            if (detail != null && api.isMember()) {
                openUserCenter()
            }
        }
    }

    private fun trackRedeemEvent(hasPaid: Boolean) {
        val param = hashMapOf<String, String>().apply {
            // Sends the paid state as "1" or "0", since the parameters are string-only.
            put("has_paid", if (hasPaid) "1" else "0")
            put("source", "sku")
        }
        EventTracker.track("redeem_rewards", param)
    }

    /**
     * Opens the user center only when the hosting activity is neither destroyed nor finishing,
     * because this runs from a delayed callback.
     */
    private fun openUserCenter() {
        (viewModel.fragmentRef.get() as? Fragment)
            ?.activity
            ?.takeIf { !it.isDestroyed && !it.isFinishing }
            ?.let { activity ->
                TheRouter.get(IUserCenterApi::class.java)?.open(activity)
            }
    }

}
