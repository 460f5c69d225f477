package com.ixdalio.rx.face

import android.app.Activity
import android.content.Intent

/**
 * Opens the face check for a playing course video; the result comes back to the activity under
 * request code 123 (RESULT_OK when the check passed).
 */
object FaceKit {
    fun courseVideoPlayingVerify(
        activity: Activity, bizCode: String, playProcess: Int, courseId: String, sectionId: String,
        packageId: String, type: Int
    ) {
        activity.startActivityForResult(
            Intent(activity, FaceAuthorizeActivity::class.java)
                .putExtra("bizCode", bizCode)
                .putExtra("playProcess", playProcess)
                .putExtra("sectionId", sectionId)
                .putExtra("packageId", packageId)
                .putExtra("type", type),
            123
        )
    }
}
