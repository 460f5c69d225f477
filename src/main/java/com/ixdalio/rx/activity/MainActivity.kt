/*
 * Runs the app's main screen: three fragments in a pager that cannot be swiped, kept in step both
 * ways with three radio buttons, and a popup ad overlay drawn on top. On creation it re-runs the
 * sync config and registers a receiver for login, logout and push broadcasts. It then reports the
 * current login to analytics and hands any stored push content to the dispatcher before starting
 * push. Resume and back presses both run a progress check when a login name is stored, and leaving
 * takes a second back press within three seconds.
 */
package com.ixdalio.rx.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.ImageButton
import android.widget.RadioButton
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.ixdalio.adsmodule.AdsUtil
import com.ixdalio.planmodulekotlin.utils.ProgressUtil
import com.ixdalio.qx.download.Download
import com.ixdalio.rx.R
import com.ixdalio.rx.RxApplication
import com.ixdalio.rx.adapter.AdAdapter
import com.ixdalio.rx.dialog.UserCategoryEntryDialog
import com.ixdalio.rx.fragment.CourseCategoryFragment
import com.ixdalio.rx.fragment.TaoCourseHomeFragment
import com.ixdalio.rx.fragment.UserFragment
import com.ixdalio.rx.message.MessageDispatcher
import com.ixdalio.rx.network.ad.AdModel
import com.ixdalio.rx.network.user.ApiUser
import com.ixdalio.rx.push.Push
import com.ixdalio.rx.rongxueanalytics.RXAnalyties
import com.ixdalio.rx.scan.ScanManager
import com.ixdalio.rx.utils.DisplayUtil
import com.ixdalio.rx.utils.PreferenceUtils
import com.ixdalio.rx.utils.ToastUtils
import com.ixdalio.rx.utils.UserManager
import com.ixdalio.rx.view.NoScrollViewPager
import com.leaf.library.StatusBarUtil

class MainActivity : AppCompatActivity() {

    /**
     * Time in milliseconds of the back press that last showed the toast; starting at 0 makes the
     * first press always count as more than 3000 ms after it.
     */
    private var exitTime: Long = 0
    private var syncConfigChangeRecevier:SyncConfigChangeReceiver?=null
    /**
     * Set once the receiver is registered in initData, and cleared after unregistering, so
     * onDestroy unregisters at most once.
     */
    private var isReg :Boolean=false
    /**
     * Filled by initData before showAds runs; showAds dereferences it with !!, so that order must
     * hold.
     */
    private var adEntities: MutableList<AdModel>? = null

    /**
     * On every broadcast it deletes the stored token, re-runs the sync config and clears the
     * app-wide info at the end. Login also reports the login name and saves the user title with an
     * empty value, and logout reports an empty name. PUSH_ACTION has no branch of its own, so it
     * gets only the shared steps.
     */
    class SyncConfigChangeReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.i("Home", "[SyncConfigChangeReceiver]")
            PreferenceUtils(context).delToken()
            WelcomeActivity.initSyncConfig(context, false)
            when {
                LOGIN_ACTION == intent.action -> {
                    RXAnalyties.onLogIn(context, UserManager.getLoginName(context))
                    ApiUser.saveUserTitle(context, UserManager.getUserId(context), "", UserTitleListener(context))
                }
                LOGOUT_ACTION == intent.action -> {
                    RXAnalyties.onLogIn(context, "")
                }
            }
            RxApplication.setRxInfo(null,null)
        }

        companion object {
            const val LOGIN_ACTION:String = "LOGIN_ACTION"
            const val LOGOUT_ACTION:String = "LOGOUT_ACTION"
            const val PUSH_ACTION:String = "PUSH_ACTION"
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initData, because initData looks up every view by id.
        setContentView(R.layout.activity_main)
        StatusBarUtil.setTransparentForWindow(this)
        WelcomeActivity.initSyncConfig(this@MainActivity, false)
        initData()
        showUserCategory()
    }

    private fun showUserCategory() {
        if(UserCategory.isShowUserCategory(this)){
            UserCategoryEntryDialog(this).showDialog()
        }
    }

    private fun initData() {

        isReg = true
        syncConfigChangeRecevier = SyncConfigChangeReceiver()
        val filter = IntentFilter()
        filter.addAction(SyncConfigChangeReceiver.LOGIN_ACTION)
        filter.addAction(SyncConfigChangeReceiver.LOGOUT_ACTION)
        filter.addAction(SyncConfigChangeReceiver.PUSH_ACTION)

        // RECEIVER_NOT_EXPORTED lets only this app's own broadcasts reach the receiver; it is
        // bound to this activity and released in onDestroy.
        ContextCompat.registerReceiver(this, syncConfigChangeRecevier, filter, ContextCompat.RECEIVER_NOT_EXPORTED)

        if(TextUtils.isEmpty(UserManager.getLoginName(this))){
            RXAnalyties.onLogIn(this, "")
        }else{
            // Pending push content is read only when someone is logged in. It is reset to an empty
            // string after dispatch, so the same message is not shown again on the next creation.
            run {
                val buser = RxApplication.getbDPushCustomContent()
                if (!TextUtils.isEmpty(buser)) {
                    MessageDispatcher.notificationMessage(this@MainActivity, buser)
                    RxApplication.setbDPushCustomContent("")
                }
            }
            RXAnalyties.onLogIn(this, UserManager.getLoginName(this))
        }
        Push.initPush(this@MainActivity)
        adEntities = AdsUtil.getHomePopupAd()

        // Each radio button selects one pager index (0, 1 or 2); onPageSelected checks the
        // matching button, keeping the two controls in sync.
        findViewById<RadioButton>(R.id.home_rb).setOnCheckedChangeListener { buttonView, isChecked ->
            if(isChecked){
                findViewById<NoScrollViewPager>(R.id.fragment_content_vp).currentItem = 0
            }
        }
        findViewById<RadioButton>(R.id.course_category).setOnCheckedChangeListener { buttonView, isChecked ->
            if(isChecked){
                findViewById<NoScrollViewPager>(R.id.fragment_content_vp).currentItem = 1
            }
        }
        findViewById<RadioButton>(R.id.mine_rb).setOnCheckedChangeListener { buttonView, isChecked ->
            if(isChecked){
                findViewById<NoScrollViewPager>(R.id.fragment_content_vp).currentItem = 2
            }
        }
        val manager = supportFragmentManager
        val adapter = PageAdapter(manager)
        findViewById<NoScrollViewPager>(R.id.fragment_content_vp).setNoScroll(true)
        findViewById<NoScrollViewPager>(R.id.fragment_content_vp).adapter = adapter
        // A limit of 4 is above the three pages, so no page is ever dropped from memory after
        // first being created.
        findViewById<NoScrollViewPager>(R.id.fragment_content_vp).offscreenPageLimit = 4
        findViewById<NoScrollViewPager>(R.id.fragment_content_vp).addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // The local helper skips a null view, so a fragment whose toolbar is not yet built
            // leaves the status bar color unchanged.
            override fun onPageSelected(position: Int) {
                fun setBarColor(view:View?) {
                    if (view != null) {
                        StatusBarUtil.setGradientColor(this@MainActivity, view)

                    }
                }
                // getItem returns the instance held in pageList. After a recreation it has no view
                // (null toolbar, skipped), and ToolbarFragment.onResume pads the page on screen.
                val fragment = adapter.getItem(position)
                if(fragment is TaoCourseHomeFragment){
                    setBarColor(fragment.fragmentToolbar)
                }else if (fragment is CourseCategoryFragment){
                    setBarColor(fragment.fragmentToolbar)
                }else if(fragment is UserFragment){
                    setBarColor(fragment.fragmentToolbar)
                }
                // Only positions 0 to 2 exist, matching the three fragments in PageAdapter.
                when(position){
                    0->{
                        findViewById<RadioButton>(R.id.home_rb).isChecked = true
                    }
                    1->{
                        findViewById<RadioButton>(R.id.course_category).isChecked = true
                    }
                    2->{
                        findViewById<RadioButton>(R.id.mine_rb).isChecked = true
                    }
                }
            }

        })
        showAds()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Any failure while unregistering is printed and swallowed, so destroying the activity
        // never throws from here.
        try {
            if(syncConfigChangeRecevier!=null&&isReg){
                unregisterReceiver(syncConfigChangeRecevier)
                isReg = false
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showAds() {
        // The overlay is shown only when the stored popup list has entries. Either way, getAdByNet
        // runs at the end to fetch ads from the network.
        if (adEntities!!.isNotEmpty()) {
            val linearLayoutManager = LinearLayoutManager(this@MainActivity)
            linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
            findViewById<RecyclerView>(R.id.home_ads).layoutManager = linearLayoutManager
            val adEntities = ArrayList<AdModel>()
            adEntities.addAll(AdsUtil.getHomePopupAd())
            val adAdapter = AdAdapter(this, adEntities)
            findViewById<RecyclerView>(R.id.home_ads).adapter = adAdapter
            findViewById<RelativeLayout>(R.id.ad_rl).visibility = View.VISIBLE
            // Width is the screen width minus 60 dp, and height is width / 3 * 4 with integer
            // division first. For example, 1080 px at 3x density gives 1080 - 180 = 900, so the
            // height is 300 * 4 = 1200. A width of 901 also gives a height of 1200.
            val width: Int = DisplayUtil.getScreenWidth(this@MainActivity) - DisplayUtil.dip2px(this@MainActivity, 60f)
            val layoutParams = findViewById<RecyclerView>(R.id.home_ads).layoutParams as RelativeLayout.LayoutParams
            layoutParams.width = width
            layoutParams.height = width / 3 * 4
            findViewById<RecyclerView>(R.id.home_ads).layoutParams = layoutParams
            // Clicking an ad hands it to WelcomeActivity.adClick and then hides the whole overlay.
            adAdapter.setOnItemClickListener(object : AdAdapter.OnItemClickListener {
                override fun onItemClick(view: View, adEntity: AdModel) {
                    WelcomeActivity.adClick(adEntity, this@MainActivity)
                    findViewById<RelativeLayout>(R.id.ad_rl).visibility = View.GONE
                }

            })
            findViewById<ImageButton>(R.id.close_ads).setOnClickListener { findViewById<RelativeLayout>(R.id.ad_rl).visibility = View.GONE }
            findViewById<RelativeLayout>(R.id.ad_rl).visibility = View.VISIBLE
            // Swallow clicks on the ad overlay so they don't reach the views below
            findViewById<RelativeLayout>(R.id.ad_rl).setOnClickListener { }
        } else {
            findViewById<RelativeLayout>(R.id.ad_rl).visibility = View.GONE
        }

        WelcomeActivity.getAdByNet(this@MainActivity)
    }

    /**
     * Holds three fixed fragments created once with the adapter; positions outside 0 until 3 get a
     * blank Fragment. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the page on screen reaches
     * the resumed state.
     */
    inner class PageAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT){
        private val pageList = ArrayList<Fragment>().apply {
            add(TaoCourseHomeFragment.newInstance())
            add(CourseCategoryFragment.newInstance())
            add(UserFragment.newInstance())
        }
        override fun getItem(position: Int): Fragment {
            return if (position < 0 || pageList.size <= position) {
                Fragment()
            } else pageList[position]
        }
        override fun getCount(): Int {
            return pageList.size
        }
    }

    /**
     * The progress check runs on every return to this screen, not only on first creation, followed
     * by Download.reset.
     */
    override fun onResume() {
        super.onResume()
        checkProgress()
        Download.reset()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            // The first back press, or one more than 3000 ms after the last toast, shows the
            // toast, stores the time and consumes the event. A second press within 3000 ms goes to
            // the default handling.
            if (System.currentTimeMillis() - exitTime > 3000) {
                ToastUtils.showToast(this@MainActivity, "再按一次就退出啦")
                exitTime = System.currentTimeMillis()
                true
            } else {
                super.onKeyDown(keyCode, event)
            }
        } else super.onKeyDown(keyCode, event)

    }

    /**
     * Sends the task to the background and records on the application that the user left, along
     * with the time, before the default back handling runs.
     */
    override fun onBackPressed() {
        checkProgress()
        moveTaskToBack(false)
        RxApplication.isBack = true
        RxApplication.quitTime = System.currentTimeMillis()
        super.onBackPressed()
    }

    /**
     * Skipped when no login name is stored, since the check is keyed by that name.
     */
    private fun checkProgress() {
        if(!TextUtils.isEmpty(UserManager.getLoginName(this@MainActivity))){
            ProgressUtil.checkProgress(this, UserManager.getLoginName(this@MainActivity))
        }
    }

    /**
     * Passes permission results on to ScanManager, so scan features started from this screen get
     * their grant results.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        ScanManager.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

}
