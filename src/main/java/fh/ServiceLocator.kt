package fh

import config.AppConfig
import java.util.concurrent.ConcurrentHashMap
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** Retrofit services on the API host (AppConfig), one per interface. */
class ServiceLocator private constructor() {
    private val client by lazy { OkHttpClient() }
    private val services = ConcurrentHashMap<Class<*>, Any>()

    @Suppress("UNCHECKED_CAST")
    fun <T> create(service: Class<T>): T = services.getOrPut(service) {
        Retrofit.Builder().baseUrl(AppConfig.getApiHost()).client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build().create(service) as Any
    } as T

    companion object {
        private val instance = ServiceLocator()

        fun getInstance(): ServiceLocator = instance
    }
}
