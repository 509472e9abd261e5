/*
 * Shows the rewards center's redeem list. Each time the view is created, it gets the fragment's
 * view model and registers itself there through a weak reference. It then builds a multi-type
 * adapter whose only row type is a sku, binds the view model's item list and loading flag to the
 * list and the loading view, and asks for a refresh. Both observers follow the view's lifecycle,
 * so a recreated view gets fresh ones.
 */
package com.transsion.rewardscenter.ui

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseProviderMultiAdapter
import com.transsion.rewardscenter.R
import com.transsion.rewardscenter.redeem.RedeemItem
import com.transsion.rewardscenter.redeem.RedeemType
import com.transsion.rewardscenter.redeem.SkuItemProvider
import java.lang.ref.WeakReference
import viewmodel.RewardsCenterViewModel

/** The rewards center: the redeem list of skus the user's points buy. */
class RewardsCenterFragment : Fragment(R.layout.fragment_rewards_center) {
    /**
     * Set in onViewCreated; calling showLoading before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: RewardsCenterViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewModel = ViewModelProvider(this)[RewardsCenterViewModel::class.java]
        // Held weakly, so the view model does not keep the fragment reachable; TopUpNavigator gets
        // null once the fragment is gone and then does nothing.
        viewModel.fragmentRef = WeakReference(this)
        val adapter = object : BaseProviderMultiAdapter<RedeemItem>() {
            init {
                addItemProvider(SkuItemProvider(viewModel))
            }

            // The when over the sealed RedeemItem needs no else, so a new subclass fails to
            // compile here until it gets a type; the adapter picks the provider registered for the
            // returned type.
            override fun getItemType(data: List<RedeemItem>, position: Int): Int = when (data[position]) {
                is RedeemItem.SkuItem -> RedeemType.SKU.value
            }
        }
        view.findViewById<RecyclerView>(R.id.rv_redeem).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
        val loadingView = view.findViewById<View>(R.id.loading_view)
        viewModel.model.items.observe(viewLifecycleOwner) { adapter.setList(it) }
        viewModel.model.loading.observe(viewLifecycleOwner) { loadingView.isVisible = it }
        // Runs on every view creation, so coming back to the page reloads the list.
        viewModel.model.refresh()
    }

    /**
     * Only valid once the view exists; the loading observer above then shows the loading view.
     */
    fun showLoading() {
        viewModel.model.loading.value = true
    }
}
