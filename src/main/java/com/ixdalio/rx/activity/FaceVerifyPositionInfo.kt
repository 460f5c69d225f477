package com.ixdalio.rx.activity

/**
 * Declared for TaoCourseInfoActivity's unused faceVerifyPositionInfo field.
 */
internal class FaceVerifyPositionInfo
