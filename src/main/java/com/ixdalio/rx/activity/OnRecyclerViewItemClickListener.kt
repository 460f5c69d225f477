/*
 * Reports taps on a row as its section and its position within that section.
 */
package com.ixdalio.rx.activity

interface OnRecyclerViewItemClickListener {
    fun onClick(section: Int, position: Int)
}
