/*
 * Keeps the home pop-up ads as one JSON array under "home_popup" in the "ads" preferences. Reading
 * before anything is saved yields an empty mutable list.
 */
package com.ixdalio.adsmodule

import android.content.Context
import com.google.gson.Gson
import com.ixdalio.rx.RxApplication
import com.ixdalio.rx.network.ad.AdModel

/** The home pop-up ads fetched last, kept for the next start. */
object AdsUtil {
    /**
     * This is a getter, so each call looks the preferences up again through RxApplication.context,
     * which must already be set.
     */
    private val sp get() = RxApplication.context.getSharedPreferences("ads", Context.MODE_PRIVATE)

    @JvmStatic
    fun getHomePopupAd(): MutableList<AdModel> =
        Gson().fromJson(sp.getString("home_popup", "[]"), Array<AdModel>::class.java).toMutableList()

    @JvmStatic
    fun saveHomePopupAd(ads: List<AdModel>) {
        sp.edit().putString("home_popup", Gson().toJson(ads)).apply()
    }
}
