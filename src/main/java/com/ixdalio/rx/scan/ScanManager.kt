package com.ixdalio.rx.scan

object ScanManager {
    /** Results of the permissions a QR scan asks for; no screen of this app starts a scan, so none is pending. */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
    }
}
