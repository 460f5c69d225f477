/*
 * Reports the app's own installed version name and version code. The code is read through
 * PackageInfoCompat as a long on every API level.
 */
package com.ixdalio.rx.utils

import android.content.Context
import androidx.core.content.pm.PackageInfoCompat

object UpdateUtils {

    /** The installed version: curVersionName and curVersionCode. */
    fun getCurrentVersion(context: Context): Map<String, Any?> {
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        return mapOf("curVersionName" to info.versionName, "curVersionCode" to PackageInfoCompat.getLongVersionCode(info))
    }
}
