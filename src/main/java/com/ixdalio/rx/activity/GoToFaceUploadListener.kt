/*
 * Handles the positive click of the face-verification prompt. With relaunch false it dismisses the
 * dialog and starts face ID straight away. With relaunch true it first requests the face compare
 * config for the current section and package, in a coroutine tied to the activity's lifecycle.
 */
package com.ixdalio.rx.activity

import android.content.DialogInterface
import android.util.Log
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.ixdalio.rx.network.FaceApi
import kotlinx.coroutines.launch

internal class GoToFaceUploadListener(private val activity: TaoCourseInfoActivity, private val relaunch: Boolean) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        if (relaunch) {
            activity.lifecycleScope.launch {
                val model = FaceApi.requestFaceCompareConfig(activity.currentSectionId, activity.packageId)
                // Only status 0 stores the bizCode, closes the dialog and starts face ID. Any
                // other status shows the message and leaves the dialog open, so the user can try
                // again.
                if (model.status == 0) {
                    di.dismiss()
                    activity.bizCode = model.faceIdConfig.bizCode
                    activity.startFaceID()
                } else {
                    Toast.makeText(activity, model.message, Toast.LENGTH_SHORT).show()
                }
                Log.d(activity.tag, "requestFaceConfigValidDate " + activity.currentSectionId + "  " + activity.packageId)
            }
        } else {
            di.dismiss()
            activity.startFaceID()
        }
    }
}
