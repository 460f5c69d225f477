/*
 * Fetches the home ads or one category's ads through the Gson service on the default base URL.
 * Each call is enqueued asynchronously, and the answer or failure goes to the given callback.
 */
package com.ixdalio.rx.network.ad

import com.ixdalio.rx.network.Network
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

object ApiAd {
    interface Ads {
        @GET("ad/home")
        fun home(): Call<AdsResp>

        @GET("ad/category")
        fun category(@Query("category_id") categoryId: String): Call<AdResp>
    }

    fun homeAds(callback: GetAdsCallback) {
        Network.load(Ads::class.java).home().enqueue(callback)
    }

    fun categoryAds(categoryId: String, callback: CategoryAdCallback) {
        Network.load(Ads::class.java).category(categoryId).enqueue(callback)
    }
}
