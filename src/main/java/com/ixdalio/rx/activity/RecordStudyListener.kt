/*
 * Ignores the study-record response: success, error and failure are all empty.
 */
package com.ixdalio.rx.activity

import com.ixdalio.rx.network.Network

class RecordStudyListener: Network.OnResponseBaseListener {
    override fun onSuccess() {

    }

    override fun onError(message: String) {

    }

    override fun onFailure(status: Int, message: String) {

    }
}
