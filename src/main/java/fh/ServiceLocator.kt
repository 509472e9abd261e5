package fh

import config.AppConfig
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** The app's Retrofit services on the API host ([AppConfig]); one Retrofit per host. */
object ServiceLocator {
    private val client by lazy { OkHttpClient() }
    private var retrofit: Retrofit? = null

    @Synchronized
    fun getNetService(): Retrofit {
        val host = AppConfig.getApiHost()
        retrofit?.takeIf { it.baseUrl().toString() == host }?.let { return it }
        return Retrofit.Builder().baseUrl(host).client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build().also { retrofit = it }
    }
}
