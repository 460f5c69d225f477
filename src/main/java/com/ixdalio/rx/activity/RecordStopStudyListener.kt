package com.ixdalio.rx.activity

import com.ixdalio.rx.network.Network

/**
 * Stop-study responses are ignored, like the start-study ones in RecordStudyListener.
 */
internal class RecordStopStudyListener : Network.OnResponseBaseListener {
    override fun onSuccess() {}

    override fun onError(message: String) {}

    override fun onFailure(status: Int, message: String) {}
}
