/*
 * Asks the server for course categories and shows their names on the first non-empty answer, as a
 * grid with a confirm button that can't be dismissed any other way. Confirming stores the selected
 * tags locally and sends them with ApiUser.saveUserTitle. Failures are only logged, so no dialog
 * appears.
 */
package com.ixdalio.rx.dialog

import android.app.Activity
import android.util.Log
import android.widget.GridView
import androidx.appcompat.app.AlertDialog
import com.ixdalio.rx.R
import com.ixdalio.rx.activity.UserTitleListener
import com.ixdalio.rx.adapter.TagsAdapter
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.course.ApiCourse
import com.ixdalio.rx.network.course.CourseCategoryModel
import com.ixdalio.rx.network.user.ApiUser
import com.ixdalio.rx.utils.PreferenceUtils
import com.ixdalio.rx.utils.UserManager

/** The first-start choice of the user's course categories. */
class UserCategoryEntryDialog(private val activity: Activity) {
    /**
     * Null until the first usable answer. Once it is set, later answers can't build a second
     * dialog.
     */
    private var dialog: AlertDialog? = null

    fun showDialog() {
        ApiCourse.category(UserManager.getLoginName(activity), object : Network.OnResponseListListener<CourseCategoryModel.ListModel> {
            override fun onSuccess(list: List<CourseCategoryModel.ListModel>?) {
                // The categories may come twice (cache, then server): the first answer builds the dialog.
                if (dialog != null || list.isNullOrEmpty() || activity.isFinishing) return
                val adapter = TagsAdapter(activity, list.map { it.name })
                val grid = GridView(activity)
                // Five names per row; the adapter tracks which tags are selected.
                grid.numColumns = 5
                grid.adapter = adapter
                // Because of setCancelable(false), back and outside taps don't close the dialog;
                // the confirm button is the way out.
                dialog = AlertDialog.Builder(activity)
                    .setTitle(R.string.user_category_title)
                    .setView(grid)
                    .setCancelable(false)
                    .setPositiveButton(R.string.user_category_confirm) { _, _ -> confirm(adapter.select_tags.joinToString("")) }
                    .show()
            }

            // A server refusal is handled like a request error: it is logged, with no dialog and
            // no retry.
            override fun onFailure(status: Int, message: String) {
                onError(message)
            }

            override fun onError(message: String) {
                Log.w("UserCategory", message)
            }
        })
    }

    /** Keeps the chosen tags ("a|b|"), so the dialog no longer shows, and sends them as the user's title. */
    private fun confirm(title: String) {
        // This is written before the request, so a failed save still stops the dialog from
        // returning on later starts (see UserCategory.isShowUserCategory).
        PreferenceUtils(activity).userTags = title
        ApiUser.saveUserTitle(activity, UserManager.getUserId(activity), title, UserTitleListener(activity))
    }
}
