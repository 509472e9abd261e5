/*
 * Builds the Me tab's list and fills it with a single services row fetched from the backend on
 * each view creation. The row is a MeItemInfo of type TYPE_SERVICES that holds the service list,
 * and the adapter routes it to ServiceMineItemProvider. That provider is created with the
 * fragment, added to each new adapter, and released when the view is destroyed.
 */
package com.transsion.usercenter.me

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseProviderMultiAdapter
import com.tn.lib.net.bean.BaseDto
import com.transsion.usercenter.R
import com.transsion.usercenter.me.adapter.RepositoryHolder
import com.transsion.usercenter.me.adapter.ServiceMineItemProvider
import com.transsion.usercenter.profile.bean.MeItemInfo
import com.transsion.usercenter.profile.bean.ServiceItemInfo
import fh.ServiceLocator
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import logging.AppLogger
import retrofit2.http.GET

/** The Me tab: its rows, here the "More services" grid loaded from the backend. */
class MeFragment : Fragment(R.layout.fragment_me) {
    private val serviceProvider = ServiceMineItemProvider(RepositoryHolder())

    interface MeApi {
        @GET("user/me/services")
        suspend fun getServices(): BaseDto<List<ServiceItemInfo>>
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val adapter = object : BaseProviderMultiAdapter<MeItemInfo>() {
            init {
                addItemProvider(serviceProvider)
            }

            // The row's own type picks the provider, and the services row carries TYPE_SERVICES.
            override fun getItemType(data: List<MeItemInfo>, position: Int): Int = data[position].type
        }
        view.findViewById<RecyclerView>(R.id.me_list).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
        // Scoped to the view's lifecycle, so leaving the page cancels the request and the adapter
        // is not touched after the view is gone.
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val response = ServiceLocator.getNetService().create(MeApi::class.java).getServices()
                val services = response.data
                // A code other than "0", null data or any exception leaves the list empty.
                if (response.code == "0" && services != null) adapter.setList(listOf(MeItemInfo(TYPE_SERVICES, services)))
            } catch (e: CancellationException) {
                // Rethrown so cancellation ends the coroutine instead of being logged as a
                // failure.
                throw e
            } catch (e: Exception) {
                AppLogger.error("MeFragment", "services failed: ${e.message}")
            }
        }
    }

    override fun onDestroyView() {
        serviceProvider.release()
        super.onDestroyView()
    }

    companion object {
        const val TYPE_SERVICES = 12
    }
}
