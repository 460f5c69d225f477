/*
 * Runs the face check in two steps: the SDK's verify with the bizCode extra, then a server
 * comparison of the captured target together with the course extras. The outcome is also kept in a
 * process-wide flag, which others read with is_authorized and can reset with set_authorized.
 */
package com.ixdalio.rx.face

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.ixdalio.rx.network.FaceApi
import com.ixdalio.rx.network.course.CourseFaceCompareData
import com.ixdalio.rx.utils.UserManager
import facesdk.FaceVerifier
import kotlinx.coroutines.launch

/**
 * Runs the face SDK's check, then lets the server compare the captured face. Finishes with
 * RESULT_OK when both pass; a refused or abandoned check leaves RESULT_CANCELED.
 */
class FaceAuthorizeActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bizCode = intent.getStringExtra("bizCode") ?: ""
        // A null target ends the screen with no result set, so the caller gets RESULT_CANCELED and
        // the flag is left unchanged.
        FaceVerifier.verify(this, bizCode) { target ->
            if (target == null) finish() else compare(bizCode, target)
        }
    }

    private fun compare(bizCode: String, target: String) {
        // lifecycleScope cancels the comparison if the activity is destroyed first; in that case
        // neither the result nor finish is reached.
        lifecycleScope.launch {
            val resp = FaceApi.compareFace(
                CourseFaceCompareData(
                    bizCode, intent.getIntExtra("playProcess", 0), intent.getStringExtra("packageId") ?: "",
                    intent.getIntExtra("type", 0), intent.getStringExtra("sectionId") ?: "",
                    UserManager.getUserId(this@FaceAuthorizeActivity), target
                )
            )
            // Status 0 counts as a pass. Any other status sets the flag to false, so an earlier
            // pass doesn't carry over.
            authorized = resp.status == 0
            if (authorized) {
                setResult(RESULT_OK)
            } else {
                Toast.makeText(this@FaceAuthorizeActivity, resp.message, Toast.LENGTH_SHORT).show()
            }
            finish()
        }
    }

    companion object {
        /**
         * Shared by all instances; it lasts until the process ends or set_authorized changes it.
         */
        private var authorized = false

        fun is_authorized() = authorized

        fun set_authorized(authorized: Boolean) {
            this.authorized = authorized
        }
    }
}
