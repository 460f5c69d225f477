/*
 * Gives each screen a shared frame. The subclass layout goes into the base content area, the back
 * button finishes the screen, and the share button, made visible by setShares, sends plain text
 * through the system chooser.
 */
package com.ixdalio.rx.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.ixdalio.loading.hideLoading
import com.ixdalio.loading.listPageLoading
import com.ixdalio.rx.R

/**
 * Puts getLayoutId()'s layout under the common title bar (back, title, share) with a loading
 * overlay, then calls initTitleBar, initSubView and initData.
 */
abstract class BaseActivity : AppCompatActivity() {

    val context: Context
        get() = this
    /**
     * Null if activity_base lacks the view; subclasses can set the title in initTitleBar.
     */
    var commonTitleTv: TextView? = null
    var shareIb: ImageButton? = null
    private lateinit var content: ViewGroup
    private var shareTitle = ""
    private var shareText = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base)
        content = findViewById(R.id.baseContent)
        // Passing content as parent, with attachToRoot false, keeps the layout's own layout params
        // until addView attaches it.
        content.addView(layoutInflater.inflate(getLayoutId(), content, false))
        commonTitleTv = findViewById(R.id.commonTitleTv)
        shareIb = findViewById(R.id.shareIb)
        findViewById<View>(R.id.commonBackIb).setOnClickListener { onBaseClick(it) }
        shareIb?.setOnClickListener { onBaseClick(it) }
        // The three hooks run in this order after every view is found, so initSubView can use the
        // title bar and initData can call showLoading.
        initTitleBar()
        initSubView()
        initData()
    }

    abstract fun getLayoutId(): Int

    abstract fun initTitleBar()

    abstract fun initSubView()

    abstract fun initData()

    /**
     * The loading state applies to the content container, not to the title bar's views.
     */
    fun showLoading() {
        content.listPageLoading()
    }

    fun hideLoading() {
        content.hideLoading()
    }

    /** Keeps what the share button sends; imagePath and miniMarket served only the share SDK. */
    fun setShares(title: String, desc: String, linkUrl: String, imagePath: String, miniMarket: Boolean) {
        shareTitle = title
        // With an empty link the text is the description alone. Description "Intro" and link "u"
        // give "Intro u".
        shareText = if (linkUrl.isEmpty()) desc else "$desc $linkUrl"
        shareIb?.visibility = View.VISIBLE
    }

    /**
     * Both title bar listeners call this; any other id is ignored.
     */
    fun onBaseClick(view: View) {
        when (view.id) {
            R.id.commonBackIb -> finish()
            R.id.shareIb -> {
                // The subject carries the title and the text carries what setShares kept; before
                // setShares both are empty strings.
                val send = Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_SUBJECT, shareTitle)
                    .putExtra(Intent.EXTRA_TEXT, shareText)
                startActivity(Intent.createChooser(send, shareTitle))
            }
        }
    }
}
