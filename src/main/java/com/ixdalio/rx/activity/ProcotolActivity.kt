/*
 * Shows a server-hosted agreement page, with a title chosen from the "ProtocolType" extra.
 */
package com.ixdalio.rx.activity

import android.webkit.WebView
import com.ixdalio.rx.R
import com.ixdalio.rx.base.BaseActivity
import com.ixdalio.rx.network.Network

/** Shows the user agreement (ProtocolType 9992) or the privacy policy (9993) as the server serves it. */
class ProcotolActivity : BaseActivity() {

    /**
     * With no extra the type defaults to 9992; any value other than 9993 gets the service-protocol
     * title, while the URL passes the value on as given.
     */
    private val type get() = intent.getIntExtra("ProtocolType", 9992)

    override fun getLayoutId(): Int = R.layout.activity_procotol

    override fun initTitleBar() {
        commonTitleTv?.setText(if (type == 9993) R.string.about_private_policies else R.string.about_service_protocol)
    }

    override fun initSubView() {
    }

    override fun initData() {
        findViewById<WebView>(R.id.procotolWebView).loadUrl(Network.redirect("https://api.example/app/protocol?type=$type"))
    }
}
