package com.ixdalio.rx.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Point
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.ixdalio.rx.R
import com.ixdalio.rx.base.BaseActivity
import com.ixdalio.rx.rongxueanalytics.RXAnalyties
import com.ixdalio.rx.utils.UpdateUtils
import com.umeng.analytics.MobclickAgent

class AboutActivity : BaseActivity(), View.OnClickListener {

    //二维码点击状态
    private var isQrCodeClicked: Boolean = false
    /**
     * Recorded in initData so that a second QR tap can restore the image's original layout size.
     */
    private var oldQrCodeWidth: Int = 0
    private var oldQrCodeHeight: Int = 0
    /**
     * Restored both when the QR view is shrunk back and in onPause, so leaving while zoomed does
     * not keep the window at full brightness; a negative value such as the default lets the system
     * setting apply.
     */
    private var oldScreenBrightness: Float = 0.0f
    /**
     * Display width in pixels, used as both width and height of the zoomed QR image so it stays
     * square.
     */
    private var qrCodeViewSize: Int = 0
    //底部布局点击次数
    private var hideClickCount:Int = 0

    override fun initTitleBar() {
        commonTitleTv?.text = "关于"
    }

    override fun initSubView() {
        findViewById<TextView>(R.id.aboutCopyright).text =
            getString(R.string.about_copyright, 2021)
        findViewById<TextView>(R.id.aboutVersion).text =
            getString(R.string.version_lable, "1.0.4")
        // Runs after the fixed version label is set and replaces it whenever UpdateUtils supplies
        // a version name.
        getCurrentVersion()
    }

    override fun initData() {
        val aboutQrCode = findViewById<ImageView>(R.id.aboutQrCode)
        val layoutParams = aboutQrCode.layoutParams
        oldQrCodeWidth = layoutParams.width
        oldQrCodeHeight = layoutParams.height
        val point = Point()
        // getSize fills the point with the display size in pixels; only the x value is kept.
        windowManager.defaultDisplay.getSize(point)
        qrCodeViewSize = point.x
        oldScreenBrightness = window.attributes.screenBrightness
    }

    override fun getLayoutId(): Int = R.layout.activity_about_layout

    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart("关于页面")
        RXAnalyties.onResume(this, "关于页面")
    }

    override fun onPause() {
        super.onPause()
        val attributes = window.attributes
        attributes.screenBrightness = oldScreenBrightness
        // Assigning the attributes back to the window is what makes the new brightness take
        // effect.
        window.attributes = attributes;
        MobclickAgent.onPageEnd("关于页面")
        RXAnalyties.onPuase(this, "关于页面")
    }

    private fun getCurrentVersion() {
        val versionMap = UpdateUtils.getCurrentVersion(context)
        // A missing or null entry leaves the label as initSubView set it.
        val version = versionMap["curVersionName"] as String?
        version?.let {
            findViewById<TextView>(R.id.aboutVersion).text = version
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.aboutCheckUpdateLayout -> {
                Toast.makeText(this, R.string.latest_version, Toast.LENGTH_LONG).show()
            }
            R.id.aboutShareLayout -> {
                setShares(
                    title = "分享",
                    desc = "工作用电脑,学习用手机",
                    linkUrl = "",
                    imagePath = "",
                    miniMarket = false
                )
                onBaseClick(shareIb as View)
            }
            com.ixdalio.app.zyjnts.jin1.R.id.aboutQrCode -> {
                // Each tap flips the state: the first tap hides the top and bottom layouts, sizes
                // the image to qrCodeViewSize by qrCodeViewSize and sets brightness 1.0; the next
                // tap shows them again and restores the recorded size and brightness.
                isQrCodeClicked = !isQrCodeClicked
                findViewById<LinearLayout>(R.id.aboutBottomLayout).visibility =
                    if (isQrCodeClicked) View.GONE else View.VISIBLE
                findViewById<LinearLayout>(R.id.aboutTopLayout).visibility =
                    if (isQrCodeClicked) View.GONE else View.VISIBLE
                findViewById<LinearLayout>(R.id.aboutCenterLayout).visibility =
                    if (!isQrCodeClicked) View.VISIBLE else View.GONE
                val aboutQrCode = findViewById<ImageView>(R.id.aboutQrCode)
                val layoutParams = aboutQrCode.layoutParams
                layoutParams.width = if (isQrCodeClicked) qrCodeViewSize else oldQrCodeWidth
                layoutParams.height = if (isQrCodeClicked) qrCodeViewSize else oldQrCodeHeight
                aboutQrCode.layoutParams = layoutParams
                val attributes = window.attributes
                attributes.screenBrightness = if (isQrCodeClicked) 1.0f else oldScreenBrightness
                window.attributes = attributes;
            }
            com.ixdalio.app.zyjnts.jin1.R.id.aboutBottomLayout -> {
                // The count is never reset, so RESULT_OK is set on the sixth tap and on every tap
                // after it; the caller receives it only once this activity finishes.
                hideClickCount++
                if (hideClickCount>5){
                    setResult(Activity.RESULT_OK)
                }
            }
            R.id.aboutServiceProtocol -> {
                //用户协议
                val intent = Intent(context, ProcotolActivity::class.java)
                intent.putExtra("ProtocolType", 9992)
                context.startActivity(intent)

            }
            R.id.aboutPrivatePolicies -> {
                //协议-隐私政策
                val intent = Intent(context, ProcotolActivity::class.java)
                intent.putExtra("ProtocolType", 9993)
                context.startActivity(intent)

            }
        }
    }

}
