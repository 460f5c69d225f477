package com.ixdalio.rx.network

import com.ixdalio.rx.RxApplication
import com.ixdalio.rx.utils.PreferenceUtils
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * Retrofit services, one Retrofit per base URL and converter. Every request carries the sync config's token. The system
 * property rx.server (e.g. http://127.0.0.1:8099) sends every request to that server, path and query kept.
 */
object Network {
    private val retrofits = HashMap<String, Retrofit>()
    private val gson = GsonConverterFactory.create()
    private val moshi = MoshiConverterFactory.create(Moshi.Builder().add(KotlinJsonAdapterFactory()).build())
    private val client = OkHttpClient.Builder().addInterceptor { chain ->
        val token = PreferenceUtils(RxApplication.context).token
        chain.proceed(if (token == null) chain.request() else chain.request().newBuilder().header("token", token).build())
    }.build()

    @JvmOverloads
    fun <T> load(service: Class<T>, baseUrl: String = "https://api.example/"): T = retrofit(baseUrl, gson).create(service)

    fun <T> createApi(service: Class<T>, baseUrl: String): T = retrofit(baseUrl, moshi).create(service)

    private fun retrofit(baseUrl: String, converter: Converter.Factory): Retrofit = synchronized(retrofits) {
        val url = redirect(baseUrl)
        retrofits.getOrPut("$converter $url") {
            Retrofit.Builder().baseUrl(url).client(client).addConverterFactory(converter).build()
        }
    }

    /** The URL on the rx.server server when that is set, else the URL itself. */
    fun redirect(url: String): String {
        val server = HttpUrl.parse(System.getProperty("rx.server") ?: return url) ?: return url
        val target = HttpUrl.parse(url) ?: return url
        return target.newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build().toString()
    }

    interface OnResponseModelListener<T> {
        fun onSuccess(model: T?)
        fun onFailure(status: Int, message: String)
        fun onError(message: String)
    }

    interface OnResponseListListener<T> {
        fun onSuccess(list: List<T>?)
        fun onFailure(status: Int, message: String)
        fun onError(message: String)
    }

    interface OnResponseBaseListener {
        fun onSuccess()
        fun onFailure(status: Int, message: String)
        fun onError(message: String)
    }

    interface OnResponseStringListener {
        fun onSuccess(data: String)
        fun onFailure(status: Int, message: String)
        fun onError(message: String)
    }
}
