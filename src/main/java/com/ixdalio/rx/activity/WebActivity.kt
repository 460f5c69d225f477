package com.ixdalio.rx.activity

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.ixdalio.rx.network.Network

/**
 * Shows the web page of the "Url" extra; links open in the same view.
 */
class WebActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        setContentView(webView)
        webView.webViewClient = WebViewClient()
        webView.loadUrl(Network.redirect(intent.getStringExtra("Url") ?: ""))
    }
}
