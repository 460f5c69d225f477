package com.ixdalio.rx.activity

/**
 * Result of the server-side progress save started by TaoCourseInfoActivity.saveProgress.
 */
internal interface OnSaveProgressListener {
    fun onSaveSuccess()
    fun onSaveFail()
}
