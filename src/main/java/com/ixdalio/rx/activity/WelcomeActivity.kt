package com.ixdalio.rx.activity

import android.app.Activity
import android.content.Context
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.ixdalio.adsmodule.AdsUtil
import com.ixdalio.rx.RxApplication
import com.ixdalio.rx.message.MessageDispatcher
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.ad.AdModel
import com.ixdalio.rx.network.ad.ApiAd
import com.ixdalio.rx.network.ad.GetAdsCallback
import com.ixdalio.rx.network.app.ApiApp
import com.ixdalio.rx.network.app.SyncConfigModel
import com.ixdalio.rx.utils.PreferenceUtils
import com.ixdalio.rx.utils.ToastUtils
import com.ixdalio.rx.utils.UserManager

class WelcomeActivity : AppCompatActivity() {

    companion object {
        /** Fetches the signed-in user's sync config: its token and platform. showTips shows a failure's message. */
        fun initSyncConfig(context: Context, showTips: Boolean) {
            ApiApp.syncConfig(UserManager.getLoginName(context), object : Network.OnResponseModelListener<SyncConfigModel> {
                override fun onSuccess(model: SyncConfigModel?) {
                    PreferenceUtils(context).saveToken(model?.token)
                    RxApplication.setRxInfo(model?.platformId, model?.platformName)
                }

                override fun onFailure(status: Int, message: String) {
                    onError(message)
                }

                override fun onError(message: String) {
                    Log.w("SyncConfig", message)
                    if (showTips) ToastUtils.showToast(context, message)
                }
            })
        }

        /** Fetches the home ads and keeps them for the next start; a failure keeps the old ones. */
        fun getAdByNet(context: Context) {
            ApiAd.homeAds(GetAdsCallback({ _, message -> Log.w("HomeAds", message) }, { AdsUtil.saveHomePopupAd(it) }))
        }

        /** Opens the ad's course, or else its link. */
        fun adClick(ad: AdModel, activity: Activity) {
            MessageDispatcher.openTarget(activity, ad.courseId, ad.url)
        }
    }
}
