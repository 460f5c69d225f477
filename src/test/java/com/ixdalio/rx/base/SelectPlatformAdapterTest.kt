/*
 * Checks the rows that SelectPlatformAdapter builds for a list of platforms. The test asserts each
 * row's name, a check mark shown only on the current id, and row backgrounds with rounded top,
 * middle and bottom corners. It also asserts that the last platform's divider is hidden and that a
 * final cancel row has no name view and a null item.
 */
package com.ixdalio.rx.base

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.ixdalio.rx.R
import com.ixdalio.rx.adapter.SelectPlatformAdapter
import com.ixdalio.rx.network.user.UserModel.PlatformIdsModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SelectPlatformAdapterTest {

    @Test
    fun listsPlatformsWithCurrentCheckedCornersAndCancelLast() {
        // A bare Activity is enough to host the ListView.
        val a = Robolectric.buildActivity(Activity::class.java).setup().get()
        val list = ListView(a)
        a.setContentView(list)
        val platforms = listOf(PlatformIdsModel("p1", "Rx Learning"), PlatformIdsModel("p2", "Rx Partner"), PlatformIdsModel("p3", "Rx School"))
        // "p2" is the current platform, so only the second row shows its check mark.
        list.adapter = SelectPlatformAdapter(a, platforms, "p2")
        // Idling the main looper lets the list lay out its rows.
        shadowOf(Looper.getMainLooper()).idle()

        // Three platform rows plus a trailing cancel row.
        assertEquals(4, list.childCount)
        val rows = (0..2).map { list.getChildAt(it) }
        assertEquals(platforms.map { it.platformName }, rows.map { it.findViewById<TextView>(R.id.platform_name).text.toString() })
        assertEquals(listOf(View.GONE, View.VISIBLE, View.GONE), rows.map { it.findViewById<View>(R.id.checked).visibility })
        assertEquals(
            listOf(R.drawable.dialog_bottom_item_corners_top_selector, R.drawable.dialog_item_corners_selector,
                R.drawable.dialog_bottom_item_corners_bottom_selector),
            rows.map { shadowOf(it.background).createdFromResId })
        // The divider is INVISIBLE rather than GONE, so the last row keeps its height.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.INVISIBLE), rows.map { it.findViewById<View>(R.id.divider).visibility })
        assertNull(list.getChildAt(3).findViewById(R.id.platform_name))
        assertNull(list.adapter.getItem(3))
    }
}
