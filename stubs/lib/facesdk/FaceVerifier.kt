// Stand-in for the vendor face-verification SDK (camera capture and liveness check), which can't
// be had. It asks the person in front of the screen to pass or refuse the check.
package facesdk

import android.app.Activity
import android.app.AlertDialog
import android.util.Base64

object FaceVerifier {
    /** Calls back with the captured face (Base64) when passed, null when refused or cancelled. */
    fun verify(activity: Activity, bizCode: String, callback: (String?) -> Unit) {
        AlertDialog.Builder(activity)
            .setTitle("Face check (SDK stand-in)")
            .setMessage("No face SDK in this build: pass or refuse the check.")
            .setPositiveButton("Pass") { _, _ ->
                callback(Base64.encodeToString("face:$bizCode".toByteArray(), Base64.NO_WRAP))
            }
            .setNegativeButton("Refuse") { _, _ -> callback(null) }
            .setOnCancelListener { callback(null) }
            .show()
    }
}
