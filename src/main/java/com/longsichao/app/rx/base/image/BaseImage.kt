package com.longsichao.app.rx.base.image

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import java.net.URL
import java.util.concurrent.Executors

/**
 * Loads images over HTTP on a worker thread and sets them on the main thread. A view that was
 * given another url meanwhile (a recycled list row) keeps the newer image.
 */
object BaseImage {
    interface Listener {
        fun success(bmp: Bitmap?)
    }

    private val executor = Executors.newFixedThreadPool(3)
    private val mainHandler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun showImage(url: String?, view: ImageView?) {
        showImage(view, url, 0, null)
    }

    @JvmStatic
    fun showImage(view: ImageView?, url: String?, placeholder: Int, l: Listener?) {
        if (placeholder != 0) view?.setImageResource(placeholder)
        view?.tag = url
        if (url.isNullOrBlank()) return
        executor.execute {
            val bmp = try {
                URL(url).openStream().use { BitmapFactory.decodeStream(it) }
            } catch (e: Exception) {
                null
            }
            mainHandler.post {
                if (bmp != null && view != null && view.tag == url) view.setImageBitmap(bmp)
                l?.success(bmp)
            }
        }
    }
}
