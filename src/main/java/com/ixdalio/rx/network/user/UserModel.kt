package com.ixdalio.rx.network.user

import com.ixdalio.rx.network.BaseModel

/** The user, the platforms the user belongs to, and the URL of the coin ("virtual system") rules. */
class UserModel(
    val userInfo: UserInfoModel? = null,
    val virtualSystem: VirtualSystem? = null,
    val platformIds: List<PlatformIdsModel>? = null
) : BaseModel() {

    class UserInfoModel(var userId: String = "", var loginName: String = "", var nickName: String = "")

    class PlatformIdsModel(var platformId: String = "", var platformName: String = "")

    class VirtualSystem(val rule: String = "")
}
