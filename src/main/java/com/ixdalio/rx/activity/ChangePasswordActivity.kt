/*
 * Lets the logged-in user change their password. initData binds the save button, which reads the
 * three fields and checks them in a fixed order; the first failing check shows a toast and focuses
 * the offending field, and only when every check passes does it call changePasswordByNet. That
 * method shows a loading indicator and sends the login name with the old and new passwords through
 * ApiUser.updatePassword. Every callback hides the indicator; success stores the returned user and
 * closes the screen, while failure and error show the server message. onResume and onPause open
 * and close the page in both analytics services.
 */
package com.ixdalio.rx.activity

import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import com.ixdalio.rx.R
import com.ixdalio.rx.base.BaseActivity
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.user.ApiUser
import com.ixdalio.rx.network.user.UserModel
import com.ixdalio.rx.rongxueanalytics.RXAnalyties
import com.ixdalio.rx.utils.UserManager
import com.umeng.analytics.MobclickAgent

class ChangePasswordActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.changepassword
    override fun initTitleBar() {
    }
    override fun initSubView() {

    }

    override fun initData() {
        // The title is set here because initTitleBar is left empty.
        commonTitleTv?.text = "修改密码"
        findViewById<Button>(R.id.setpassword_save_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val old = findViewById<EditText>(R.id.oldpassword_edit).editableText.toString()
                val new = findViewById<EditText>(R.id.newpassword_edit).editableText.toString()
                val surePassword = findViewById<EditText>(R.id.setpassword_surepassword_edit).editableText.toString()
                // Checks run in order: empty old, empty new, new shorter than 6, then mismatch.
                // For example, old "abc" with new "12345" stops at the length check, so the
                // confirmation field is never compared.
                when {
                    TextUtils.isEmpty(old) -> {
                        Toast.makeText(context, R.string.old_pwd_null_tips, Toast.LENGTH_SHORT)
                            .show()
                        findViewById<EditText>(R.id.oldpassword_edit).requestFocus()
                    }
                    TextUtils.isEmpty(new) -> {
                        Toast.makeText(context, R.string.new_pwd_null_tips, Toast.LENGTH_SHORT)
                            .show()
                        findViewById<EditText>(R.id.newpassword_edit).requestFocus()
                    }
                    new.length < 6 -> {
                        Toast.makeText(context, "密码不能小于6位", Toast.LENGTH_SHORT)
                            .show()
                        findViewById<EditText>(R.id.newpassword_edit).requestFocus()
                    }
                    // Exact string comparison, so spaces count; a valid new password with an empty
                    // confirmation stops here.
                    new != surePassword -> {
                        Toast.makeText(context, R.string.sure_pwd_null_tips, Toast.LENGTH_SHORT)
                            .show()
                        findViewById<EditText>(R.id.setpassword_surepassword_edit).requestFocus()
                    }
                    else -> {
                        changePasswordByNet(old, new)
                    }
                }
            }
        })
    }


    companion object {
        private const val TAG = "ChangePasswordActivity"
    }


    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart("修改密码页面")
        RXAnalyties.onResume(this, "修改密码页面")
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("修改密码页面")
        RXAnalyties.onPuase(this, "修改密码页面")
    }

    private fun changePasswordByNet(oldPassword: String, newPassword: String) {
        showLoading()
        ApiUser.updatePassword(
            UserManager.getLoginName(this),
            oldPassword,
            newPassword,
            object : Network.OnResponseModelListener<UserModel.UserInfoModel> {
                override fun onSuccess(model: UserModel.UserInfoModel?) {
                    hideLoading()
                    // Success expects a non-null model, because the !! throws if the response
                    // delivers null.
                    UserManager.setUser(context, model!!)
                    Toast.makeText(
                        applicationContext, getString(R.string.save_pwd_success),
                        Toast.LENGTH_SHORT
                    ).show()
                    // The screen closes only after the updated user has been stored, so the
                    // previous screen sees the new account data.
                    finish()
                }

                override fun onFailure(status: Int, message: String) {
                    // Failure carries a status code, which is logged together with the message;
                    // only the message is shown to the user.
                    Log.d(TAG, "onFailure: $status $message")
                    hideLoading()
                    Toast.makeText(applicationContext, message, Toast.LENGTH_SHORT).show()
                }

                // Unlike onFailure this callback has no status code, so only the message is logged
                // and shown.
                override fun onError(message: String) {
                    Log.d(TAG, "onError: $message")
                    hideLoading()
                    Toast.makeText(applicationContext, message, Toast.LENGTH_SHORT).show()
                }
            }
        )
    }

}
