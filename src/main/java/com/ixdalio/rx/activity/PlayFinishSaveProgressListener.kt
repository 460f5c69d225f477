/*
 * Called when saving progress after playback finishes. Both callbacks clear the activity's
 * listener so that it fires only once. Success goes on to the next video if the course is bought,
 * and to the free video if not.
 */
package com.ixdalio.rx.activity

import android.widget.Toast
import com.ixdalio.rx.network.course.CourseInfoModel

internal class PlayFinishSaveProgressListener(
    private val model: CourseInfoModel.CourseModel,
    private val activity: TaoCourseInfoActivity
) : OnSaveProgressListener {
    override fun onSaveSuccess() {
        activity.onSaveProgressListener = null
        if(model.isBuy) {
            activity.playNextVideo()
        } else {
            activity.playFreeVideo()
        }
    }

    override fun onSaveFail() {
        activity.onSaveProgressListener = null
        Toast.makeText(activity, "进度提交失败", Toast.LENGTH_SHORT).show()
    }
}
