/*
 * Adds a full-size loading overlay to a ViewGroup and later removes it, finding it again by its
 * tag.
 */
package com.ixdalio.loading

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar

private const val LOADING_TAG = "page_loading"

/**
 * Covers the receiver (a ViewGroup) with a loading overlay that also swallows touches.
 */
fun View.listPageLoading() {
    // A receiver that is not a ViewGroup throws ClassCastException here.
    val group = this as ViewGroup
    // At most one overlay per group, so a second call while loading does nothing.
    if (group.findViewWithTag<View>(LOADING_TAG) != null) return
    val overlay = FrameLayout(context).apply {
        tag = LOADING_TAG
        // Being clickable, the overlay takes taps that would otherwise reach the views below it.
        isClickable = true
        setBackgroundColor(0x66FFFFFF)
        addView(ProgressBar(context), FrameLayout.LayoutParams(-2, -2, Gravity.CENTER))
    }
    group.addView(overlay, ViewGroup.LayoutParams(-1, -1))
}

fun View.hideLoading() {
    val group = this as ViewGroup
    group.findViewWithTag<View>(LOADING_TAG)?.let { group.removeView(it) }
}
