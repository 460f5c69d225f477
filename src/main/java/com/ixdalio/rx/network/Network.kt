/*
 * Builds Retrofit service proxies over one shared OkHttp client and caches them. load pairs them
 * with Gson, and createApi with Moshi wrapped in Refusals. Both go through retrofit, which first
 * rewrites the base URL with redirect. The listener interfaces let callers tell success from a
 * refusal with a status and from an error.
 */
package com.ixdalio.rx.network

import com.ixdalio.rx.RxApplication
import com.ixdalio.rx.utils.PreferenceUtils
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.moshi.MoshiConverterFactory
import java.io.IOException
import java.lang.reflect.Type

/**
 * Retrofit services, one Retrofit per base URL and converter. Every request carries the sync config's token. The system
 * property rx.server (e.g. http://127.0.0.1:8099) sends every request to that server, path and query kept.
 */
object Network {
    /**
     * Key is the converter's string form plus the redirected URL; every access synchronizes on
     * this map.
     */
    private val retrofits = HashMap<String, Retrofit>()
    private val gson = GsonConverterFactory.create()
    /**
     * KotlinJsonAdapterFactory reads Kotlin classes by reflection, so constructor defaults fill
     * fields that are missing from the JSON.
     */
    private val moshi = Refusals(MoshiConverterFactory.create(Moshi.Builder().add(KotlinJsonAdapterFactory()).build()))
    /**
     * The token is read from preferences on each request, so a token saved later applies without
     * rebuilding the client. With no token, the request goes out unchanged.
     */
    private val client = OkHttpClient.Builder().addInterceptor { chain ->
        val token = PreferenceUtils(RxApplication.context).token
        chain.proceed(if (token == null) chain.request() else chain.request().newBuilder().header("token", token).build())
    }.build()

    /**
     * JvmOverloads gives Java callers a one-argument form that uses the default base URL.
     */
    @JvmOverloads
    fun <T> load(service: Class<T>, baseUrl: String = "https://api.example/"): T = retrofit(baseUrl, gson).create(service)

    fun <T> createApi(service: Class<T>, baseUrl: String): T = retrofit(baseUrl, moshi).create(service)

    private fun retrofit(baseUrl: String, converter: Converter.Factory): Retrofit = synchronized(retrofits) {
        // The redirect is applied before the lookup, so setting rx.server makes the cache key
        // differ and builds a new Retrofit.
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

    /** A refusal, {status != 0, message}, that the model's adapter can't read; RxCallback hands it to onFailure. */
    class RefusedException(val status: Int, message: String) : IOException(message)

    /** Moshi's converters; an answer that the model can't be read from but whose status refuses is a RefusedException. */
    private class Refusals(private val moshi: Converter.Factory) : Converter.Factory() {
        override fun requestBodyConverter(type: Type, parameterAnnotations: Array<Annotation>, methodAnnotations: Array<Annotation>, retrofit: Retrofit) =
            moshi.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit)

        override fun responseBodyConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): Converter<ResponseBody, *>? {
            // A type Moshi cannot convert returns null, so Retrofit tries the next factory.
            val read = moshi.responseBodyConverter(type, annotations, retrofit) ?: return null
            return Converter<ResponseBody, Any?> { body ->
                val text = body.string()
                try {
                    read.convert(ResponseBody.create(body.contentType(), text))
                } catch (e: JsonDataException) {
                    val json = runCatching { JSONObject(text) }.getOrNull()
                    // Text that is not a JSON object, or whose status is 0, rethrows Moshi's
                    // error; optInt gives 0 for a missing status, so that case rethrows too.
                    if (json == null || json.optInt("status") == 0) throw e
                    throw RefusedException(json.optInt("status"), json.optString("message"))
                }
            }
        }
    }

    /**
     * The four listeners differ only in what onSuccess carries; onFailure takes a status or HTTP
     * code with a message, onError only a message.
     */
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
