/*
 * Answer of the config sync: the user's token and platform, all nullable, inside the status
 * envelope.
 */
package com.ixdalio.rx.network.app

import com.ixdalio.rx.network.BaseModel

class SyncConfigModel(var token: String? = null, var platformId: String? = null, var platformName: String? = null) : BaseModel()
