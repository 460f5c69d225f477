/*
 * Binds each AdModel to one ImageView that fills its item. Taps go to a single optional listener,
 * together with the tapped ad.
 */
package com.ixdalio.rx.adapter

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.ixdalio.rx.network.ad.AdModel
import com.longsichao.app.rx.base.image.BaseImage

/** The home pop-up ads, one image each, as wide as the list. */
class AdAdapter(private val context: Activity, private val list: ArrayList<AdModel>) :
    RecyclerView.Adapter<AdAdapter.ViewHolder>() {
    /**
     * Null until setOnItemClickListener is called; taps before that do nothing.
     */
    private var onItemClickListener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun onItemClick(view: View, adEntity: AdModel)
    }

    class ViewHolder(val imageView: ImageView) : RecyclerView.ViewHolder(imageView)

    fun setOnItemClickListener(l: OnItemClickListener) {
        onItemClickListener = l
    }

    /**
     * The holder's view is the image itself. MATCH_PARENT in both directions with FIT_XY stretches
     * the picture to fill the item without keeping its aspect ratio.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val imageView = ImageView(context)
        imageView.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        imageView.scaleType = ImageView.ScaleType.FIT_XY
        return ViewHolder(imageView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val ad = list[position]
        BaseImage.showImage(ad.image, holder.imageView)
        // The listener is looked up at tap time, so one set after binding still gets taps. The ad
        // is captured at each bind, so a recycled view reports the ad it now shows.
        holder.imageView.setOnClickListener { onItemClickListener?.onItemClick(it, ad) }
    }

    override fun getItemCount(): Int = list.size
}
