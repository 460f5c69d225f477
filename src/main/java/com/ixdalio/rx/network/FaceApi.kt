package com.ixdalio.rx.network

import com.ixdalio.rx.network.course.CourseFaceCompareData
import com.ixdalio.rx.network.face.FaceIdConfigModel
import kotlinx.coroutines.CancellationException
import retrofit2.HttpException
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** Face checks while studying. A call that fails still answers, with a status and message that say why. */
object FaceApi {
    interface Face {
        @FormUrlEncoded
        @POST("third/getFaceConfig")
        suspend fun config(@Field("sectionId") sectionId: String, @Field("packageId") packageId: String): FaceIdConfigModel

        @POST("third/faceCompare")
        suspend fun compare(@Body data: CourseFaceCompareData): BaseResp
    }

    /**
     * 人脸比对配置: the bizCode of one face check for the section.
     */
    suspend fun requestFaceCompareConfig(sectionId: String, packageId: String): FaceIdConfigModel =
        call(FaceIdConfigModel()) { config(sectionId, packageId) }

    /**
     * 人脸比对结果上报
     */
    suspend fun compareFace(data: CourseFaceCompareData): BaseResp = call(BaseResp()) { compare(data) }

    private suspend fun <T : BaseResp> call(failed: T, request: suspend Face.() -> T): T = try {
        Network.createApi(Face::class.java, "https://learning.example/").request()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        failed.apply {
            status = (e as? HttpException)?.code() ?: -1
            message = "网络连接失败 ${e.message ?: e.javaClass.simpleName}"
        }
    }
}
