/*
 * Wraps a course backend's HTTP endpoints, covering course details, lists, categories,
 * recommendations, study progress, attendance, verification codes and uploads, in static
 * callback-style methods. Each public method gets a Retrofit proxy of the nested Course interface
 * from Network.INSTANCE, either through load or through createApi with an explicit base URL. It
 * enqueues the call and passes RxCallback's onResponse and onFailure on to the caller's Network
 * listener, usually unwrapping one field of the response model. The only shared state is a static
 * category list. It is filled from ApiCourseCache or the network and read by both category
 * overloads and by the recursive subcategory search.
 */
package com.ixdalio.rx.network.course;

import android.text.TextUtils;
import android.util.Log;

import com.ixdalio.rx.network.BaseModel;
import com.ixdalio.rx.network.Network;
import com.ixdalio.rx.network.callback.RxCallback;
import com.ixdalio.rx.network.common.PictureVerificationCodeModel;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public class ApiCourse {

    /**
     * Retrofit service description. Its paths are relative to the base URL of whichever proxy
     * Network builds, so the same interface serves both load and createApi callers.
     */
    interface Course {

        /**
         * info passes one package id as both requestsPackageId and responsePackageId, so the
         * server receives it under both the package_id and packageId query names.
         */
        @GET("course_info")
        Call<CourseInfoModel> info(
                @Query("login_name") String loginName,
                @Query("course_id") String courseId,
                @Query("package_id") String requestsPackageId,
                @Query("packageId") String responsePackageId,
                @Query("from") String from
        );

        /**
         * Retrofit leaves a query parameter out of the URL when its String argument is null, while
         * page_size is a primitive int and so always appears.
         */
        @GET("courses")
        Call<CourseListModel> list(
                @Query("login_name") String loginName,
                @Query("category_id") String categoryId,
                @Query("word") String word,
                @Query("ispackage") String ispackage,
                @Query("sort") String sort,
                @Query("price") String price,
                @Query("from") String from,
                @Query("page_offset") String pageOffset,
                @Query("page_size") int pageSize
        );

        /**
         * The argument named categoryId is sent under the module_id query name, which is why
         * moduleList can reuse the category id of the course list parameter object.
         */
        @GET("module_course_list")
        Call<CourseListModel> moduleList(
                @Query("login_name") String loginName,
                @Query("module_id") String categoryId,
                @Query("page_offset") String pageOffset,
                @Query("page_size") int pageSize
        );

        /**
         * with_sub is sent as the text true or false; category always asks with true and an empty
         * category_id.
         */
        @GET("course/categories")
        Call<CourseCategoryModel> category(
                @Query("category_id") String categoryId,
                @Query("with_sub") boolean with_sub,
                @Query("login_name") String loginName
        );

        @GET("tao_course/recommend4user")
        Call<RecommendCourseResponse> homeRecommend(
                @Query("login_name") String loginName
        );

        /**
         * encoded = true makes Retrofit put the map's names and values into the URL without
         * percent-encoding them, so callers must pass values that are already URL-safe.
         */
        @GET("related_courses")
        Call<CourseRelatedModule> relatedCourse(
                @QueryMap(encoded = true) Map<String, String> parameters
        );

        @FormUrlEncoded
        @POST("course/saveProgress")
        Call<BaseModel> saveProgress(
                @Field("login_name") String loginName,
                @Field("course_id") String courseId,
                @Field("section_id") String sectionId,
                @Field("study_location") double browseTime,
                @Field("startTime") String startTime,
                @Query("package_id") String requestsPackageId,
                @Query("packageId") String responsePackageId
        );

        @FormUrlEncoded
        @POST("course/addFreeGoods")
        Call<BaseModel> addFreeGoods(
                @Field("login_name") String loginName,
                @Field("course_id") String courseId
        );

        @GET("sectionInfo")
        Call<SectionInfoResp> sectionInfo(
                @Query("courseId") String courseId,
                @Query("packageId") String packageId,
                @Query("sectionId") String sectionId
        );

        @FormUrlEncoded
        @POST("third/startStudy")
        Call<BaseModel> startStudy(
                @Field("sectionId") String sectionId,
                @Field("classId") String classId,
                @Field("courseCode") String courseId,
                @Field("chapterId") String chapterId
        );

        @FormUrlEncoded
        @POST("third/endStudy")
        Call<BaseModel> stopStudy(
                @Field("sectionId") String sectionId,
                @Field("classId") String classId
        );

        @FormUrlEncoded
        @POST("third/studyHour")
        Call<BaseModel> recordStudyTime(
                @Field("packageId") String packageId,
                @Field("sectionId") String sectionId,
                @Field("playTime") int time,
                @Field("chapterId") String chapterId,
                @Field("classId") String classId,
                @Field("courseId") String courseId
        );

        @FormUrlEncoded
        @POST("third/whetherAttendance")
        Call<CourseAttendanceModel> checkAttendance(
                @Field("sectionId") String sectionId,
                @Field("classId") String classId
        );

        @FormUrlEncoded
        @POST("third/getVerificationCode")
        Call<PictureVerificationCodeModel> getVerificationCode(
                @Field("sectionId") String sectionId,
                @Field("classId") String classId
        );

        @FormUrlEncoded
        @POST("third/submitVerificationCode")
        Call<BaseModel> submitVerificationCode(
                @Field("bizCode") String bizCode,
                @Field("verificationCode") String verificationCode,
                @Field("videoStudyTime") int videoStudyTime
        );

        /**
         * The leading slash makes Retrofit resolve this path from the host root, so any path
         * segment in the proxy's base URL is dropped for this endpoint only.
         */
        @FormUrlEncoded
        @POST("/third/submitRecordVideoUrl")
        Call<BaseModel> submitVideoUrl(
                @Field("playTime") int playTime,
                @Field("sectionId") String sectionId,
                @Field("chapterId") String chapterId,
                @Field("classId") String classId,
                @Field("courseId") String courseId,
                @Field("recordVideoUrl") String recordVideoUrl
        );

        /**
         * Multipart request: the PartMap entries become named text parts and the Part carries the
         * file with its own form name and filename, as built in uploadFile.
         */
        @Multipart
        @POST("upload_file")
        Call<CourseUploadUFileModel> uploadFile(
                @PartMap Map<String, RequestBody> params,
                @Part MultipartBody.Part file
        );

        @FormUrlEncoded
        @POST("third/updateErcunPhotosUrl")
        Call<BaseModel> updateFacePicture(
                @Field("cardNo") String cardNo,
                @Field("ercunPhotoUrl") String ercunPhotoUrl
        );
    }

    /**
     * 课程信息
     *
     * @param loginName
     * @param courseId
     * @param packageId
     * @param from
     * @param listener
     */
    public static void info(final String loginName,
                            final String courseId,
                            final String packageId,
                            final String from,
                            final Network.OnResponseModelListener<CourseInfoModel.CourseModel> listener) {
        // Turns a null or empty from into the empty string. Retrofit omits null query values, so
        // this always sends a from parameter, possibly as from= with no value.
        String fromTemp = from;
        if (TextUtils.isEmpty(fromTemp)) {
            fromTemp = "";
        }
        // load takes only the interface, unlike the createApi calls further down, which also name
        // a base URL.
        Network.INSTANCE.load(Course.class)
                .info(loginName, courseId, packageId, packageId, fromTemp)
                .enqueue(new RxCallback<CourseInfoModel>() {

                    @Override
                    public void onResponse(CourseInfoModel model) {
                        // Only the nested course object reaches the listener; the rest of the
                        // response envelope is discarded.
                        listener.onSuccess(model.getCourse());
                    }

                    @Override
                    public void onFailure(int status, String message) {
                        listener.onFailure(status, message);
                    }
                });
    }

    /**
     * 课程列表
     *
     * @param parameter
     * @param listener
     */
    public static void list(final RequestCourseListQueryParameter parameter,
                            final Network.OnResponseListListener<CourseListModel.ListModel> listener) {

        // Page size is fixed at 10. The caller advances through results only by changing
        // pageOffset in the parameter object.
        Network.INSTANCE.load(Course.class)
                .list(parameter.getLoginName(),
                        parameter.getCategoryId(),
                        parameter.getWord(),
                        parameter.getIsPackage(),
                        parameter.getSort(),
                        parameter.getPrice(),
                        parameter.getFrom(),
                        parameter.getPageOffset(),
                        10
                )
                .enqueue(new RxCallback<CourseListModel>() {

                    @Override
                    public void onResponse(CourseListModel model) {
                        listener.onSuccess(model.getList());
                    }

                    @Override
                    public void onFailure(int status, String message) {
                        // Failures are reported through onError with the message alone; the status
                        // code is not passed on.
                        listener.onError(message);
                    }
                });
    }

    /**
     * Process-wide memory cache of the category tree. The category overloads read and write it
     * from the calling thread and from the network callback.
     */
    private static List<CourseCategoryModel.ListModel> courseCategoryList;

    /**
     * 课程类别
     *
     * @param loginName
     * @param listener
     */
    public static void category(final String loginName,
                                final Network.OnResponseListListener<CourseCategoryModel.ListModel> listener) {
        // A non-empty in-memory tree answers at once and skips both the disk cache and the
        // network.
        if (courseCategoryList != null
                && !courseCategoryList.isEmpty()) {
            listener.onSuccess(courseCategoryList);
            return;
        }

        // Loads the persisted tree into memory. If it is not empty, the listener is called now and
        // the network request below still runs, so the same listener can get onSuccess twice:
        // first cached, then fresh.
        courseCategoryList = ApiCourseCache.INSTANCE.courseCategory();
        if (!courseCategoryList.isEmpty()) {
            listener.onSuccess(courseCategoryList);
        }

        // An empty category_id with with_sub true requests the whole category tree rather than one
        // branch.
        Network.INSTANCE.load(Course.class)
                .category("", true, loginName)
                .enqueue(new RxCallback<CourseCategoryModel>() {

                    @Override
                    public void onResponse(CourseCategoryModel model) {
                        List<CourseCategoryModel.ListModel> list = model.getList();
                        // Only a non-null list is persisted. The memory cache is still overwritten
                        // with null, so a null response clears it and the listener receives null.
                        if (list != null) {
                            ApiCourseCache.INSTANCE.courseCategory(list);
                        }
                        courseCategoryList = list;
                        listener.onSuccess(courseCategoryList);
                    }

                    @Override
                    public void onFailure(int status, String message) {
                        listener.onError(message);
                    }
                });
    }

    /**
     * Depth-first search that returns the children of the first node whose id equals the given id.
     * id must be non-null because equals is called on it. A null or empty list gives null.
     */
    private static List<CourseCategoryModel.ListModel> findSubcategoryById(String id, List<CourseCategoryModel.ListModel> list) {
        List<CourseCategoryModel.ListModel> returnList = null;
        if (null != list && !list.isEmpty()) {
            for (CourseCategoryModel.ListModel model : list) {
                // A match ends this level's loop at once and returns that node's children, even
                // when those children are null or empty.
                if (id.equals(model.getId())) {
                    returnList = model.getList();
                    break;
                } else {
                    // A non-empty result from a deeper branch stops the scan. Otherwise returnList
                    // is overwritten by the next sibling's search. Example: for top nodes [A{B{}},
                    // C] and id B, the match under A yields an empty list, the scan moves on to C,
                    // and the final result is C's search result.
                    returnList = findSubcategoryById(id, model.getList());
                    if (null != returnList && !returnList.isEmpty()) {
                        break;
                    }
                }
            }
        }
        return returnList;
    }

    /**
     * 课程分类
     *
     * @param loginName
     * @param id
     * @param listener
     */
    public static void category(final String loginName,
                                final String id,
                                final Network.OnResponseListListener<CourseCategoryModel.ListModel> listener) {
        // Reuses the caching overload, so this listener may also be called twice, once from the
        // disk cache and once from the network.
        category(loginName, new Network.OnResponseListListener<CourseCategoryModel.ListModel>() {
            @Override
            public void onSuccess(List<? extends CourseCategoryModel.ListModel> list) {
                // The list argument is ignored and the static courseCategoryList is read instead.
                // Every path in the inner category call assigns that field before it calls
                // onSuccess.
                if (courseCategoryList == null
                        || courseCategoryList.isEmpty() || TextUtils.isEmpty(id)) {
                    // With no tree, or with no id to look up, the whole tree (or null) is returned
                    // unfiltered.
                    listener.onSuccess(courseCategoryList);
                    return;
                }
                // For a non-empty id the caller gets only that category's children; null means no
                // node matched.
                listener.onSuccess(findSubcategoryById(id, courseCategoryList));
            }

            @Override
            public void onFailure(int status, String message) {
                listener.onFailure(status, message);
            }

            @Override
            public void onError(String message) {
                listener.onError(message);
            }
        });
    }

    /**
     * 课程列表
     *
     * @param parameter
     * @param listener
     */
    public static void moduleList(final RequestCourseListQueryParameter parameter,
                                  final Network.OnResponseListListener<CourseListModel.ListModel> listener) {
        // Reads the same parameter object as list but sends only login name, category id as module
        // id, and page offset; the page size is again fixed at 10.
        Network.INSTANCE.load(Course.class)
                .moduleList(parameter.getLoginName(),
                        parameter.getCategoryId(),
                        parameter.getPageOffset(),
                        10
                )
                .enqueue(new RxCallback<CourseListModel>() {

                    @Override
                    public void onResponse(CourseListModel model) {
                        listener.onSuccess(model.getList());
                    }

                    @Override
                    public void onFailure(int status, String message) {
                        // As in list, failures reach onError and the status code is dropped.
                        listener.onError(message);
                    }
                });
    }

    /**
     * 首页推荐课程列表
     *
     * @param loginName
     * @param listener
     */
    public static void homeRecommend(final String loginName,
                                     final Network.OnResponseModelListener<RecommendCourseModel> listener) {
        // Only the module field of the response reaches the listener; failures are again reported
        // without a status code.
        Network.INSTANCE.load(Course.class).homeRecommend(loginName)
                .enqueue(new RxCallback<RecommendCourseResponse>() {
                    @Override
                    public void onResponse(RecommendCourseResponse model) {
                        listener.onSuccess(model.getModule());
                    }

                    @Override
                    public void onFailure(int status, String message) {
                        listener.onError(message);
                    }
                });
    }

    /**
     * 相关课程
     *
     * @param parameters
     * @param listener
     */
    public static void relatedCourse(final HashMap<String, String> parameters,
                                     final Network.OnResponseListListener<CourseEntity> listener) {
        // The map is passed to Retrofit unchanged as encoded query parameters; see the encoded
        // flag on relatedCourse in Course.
        Network.INSTANCE.load(Course.class)
                .relatedCourse(parameters)
                .enqueue(new RxCallback<CourseRelatedModule>() {

                    @Override
                    public void onResponse(CourseRelatedModule model) {
                        listener.onSuccess(model.getList());
                    }

                    @Override
                    public void onFailure(int status, String message) {
                        listener.onError(message);
                    }
                });
    }

    /**
     * 保存浏览进度
     *
     * @param loginName
     * @param courseId
     * @param sectionId
     * @param packageId
     * @param studyLocation
     * @param startTime
     * @param listener
     */
    public static void saveProgress(final String loginName,
                                    final String courseId,
                                    final String sectionId,
                                    final String packageId,
                                    final double studyLocation,
                                    final String startTime,
                                    final Network.OnResponseBaseListener listener) {
        // The argument order differs from this method's parameters: studyLocation comes before
        // startTime, and packageId is passed twice, once for each package query name.
        Network.INSTANCE.load(Course.class)
                .saveProgress(loginName, courseId, sectionId, studyLocation, startTime, packageId, packageId)
                .enqueue(new RxCallback<BaseModel>() {
                    @Override
                    public void onResponse(BaseModel model) {
                        // Success carries no data; any content of BaseModel is dropped.
                        listener.onSuccess();
                    }

                    @Override
                    public void onFailure(int status, String message) {
                        listener.onFailure(status, message);
                    }
                });
    }

    public static void addFreeGoods(final String loginName,
                                    final String userId,
                                    final String courseId,
                                    final Network.OnResponseStringListener listener) {
        // Logs each argument under the tag TAG. userId is only logged; the request below sends
        // login name and course id.
        Log.d("TAG", "addFreeGoods: " + loginName);
        Log.d("TAG", "addFreeGoods: " + userId);
        Log.d("TAG", "addFreeGoods: " + courseId);

        Network.INSTANCE.load(Course.class)
                .addFreeGoods(loginName, courseId)
                .enqueue(new RxCallback<BaseModel>() {
                    @Override
                    public void onResponse(BaseModel model) {
                        // The success callback receives the server's message text instead of a
                        // model.
                        listener.onSuccess(model.getMessage());
                    }

                    @Override
                    public void onFailure(int status, String message) {
                        listener.onFailure(status, message);
                    }
                });
    }

    /**
     * 请求章节信息
     *
     * @param courseId
     * @param packageId
     * @param sectionId
     * @param listener
     */
    public static void sectionInfo(final String courseId,
                                   final String packageId,
                                   final String sectionId,
                                   final Network.OnResponseModelListener<SectionInfoModel> listener) {
        // createApi builds the proxy against an explicitly named base URL. All the third-party
        // study endpoints below use the same call.
        Network.INSTANCE.createApi(Course.class, "https://learning.example/")
                .sectionInfo(courseId, packageId, sectionId)
                .enqueue(new RxCallback<SectionInfoResp>() {
                    @Override
                    public void onResponse(SectionInfoResp model) {
                        // Only the section info field of the response is passed on.
                        listener.onSuccess(model.getSectionInfo());
                    }

                    @Override
                    public void onFailure(int status, String message) {
                        listener.onFailure(status, message);
                    }
                });
    }

    /**
     * 开始学习
     *
     * @param sectionId
     * @param classId
     * @param courseId
     * @param chapterId
     * @param listener
     */
    public static void startStudy(final String sectionId,
                                  final String classId,
                                  final String courseId,
                                  final String chapterId,
                                  final Network.OnResponseBaseListener listener) {
        // courseId is sent as the courseCode form field, as declared on startStudy in Course.
        Network.INSTANCE.createApi(Course.class, "https://learning.example/")
                .startStudy(sectionId, classId, courseId, chapterId)
                .enqueue(new RxCallback<BaseModel>() {
                    @Override
                    public void onResponse(BaseModel model) {
                        listener.onSuccess();
                    }

                    @Override
                    public void onFailure(int status, String message) {
                        listener.onFailure(status, message);
                    }
                });
    }

    /**
     * 结束学习
     *
     * @param userId
     * @param sectionId
     * @param classId
     * @param listener
     */
    public static void stopStudy(final String userId,
                                 final String sectionId,
                                 final String classId,
                                 final Network.OnResponseBaseListener listener) {
        // Only sectionId and classId are sent; userId plays no part in the request.
        Network.INSTANCE.createApi(Course.class, "https://learning.example/")
                .stopStudy(sectionId, classId)
                .enqueue(new RxCallback<BaseModel>() {
                    @Override
                    public void onResponse(BaseModel model) {
                        listener.onSuccess();
                    }

                    @Override
                    public void onFailure(int status, String message) {
                        listener.onFailure(status, message);
                    }
                });
    }

    /**
     * 记录学习时长
     *
     * @param packageId
     * @param sectionId
     * @param playTime
     * @param chapterId
     * @param classId
     * @param courseId
     */
    public static void recordStudyTime(final String packageId,
                                       final String sectionId,
                                       final int playTime,
                                       final String chapterId,
                                       final String classId,
                                       final String courseId) {
        // Takes no listener, so the caller gets no signal of the outcome. playTime is sent as an
        // int form field.
        Network.INSTANCE.createApi(Course.class, "https://learning.example/")
                .recordStudyTime(packageId, sectionId, playTime, chapterId, classId, courseId)
                .enqueue(new RxCallback<BaseModel>() {
                    @Override
                    public void onResponse(BaseModel model) {

                    }

                    @Override
                    public void onFailure(int status, String message) {
                    }
                });
    }

    /**
     * 检查考勤
     *
     * @param userId
     * @param sectionId
     * @param classId
     * @param listener
     */
    public static void checkAttendance(final String userId,
                                       final String sectionId,
                                       final String classId,
                                       final Network.OnResponseModelListener<CourseAttendanceModel> listener) {
        // Unlike most methods here, the whole attendance model is passed to the listener
        // unchanged.
        Network.INSTANCE.createApi(Course.class, "https://learning.example/")
                .checkAttendance(sectionId, classId)
                .enqueue(new RxCallback<CourseAttendanceModel>() {
                    @Override
                    public void onResponse(CourseAttendanceModel model) {
                        listener.onSuccess(model);
                    }

                    @Override
                    public void onFailure(int status, String message) {
                        listener.onFailure(status, message);
                    }
                });
    }

    /**
     * 请求验证码
     *
     * @param sectionId
     * @param classId
     * @param listener
     */
    public static void requestVerificationCode(final String sectionId,
                                               final String classId,
                                               final Network.OnResponseModelListener<PictureVerificationCodeModel> listener) {
        // The whole picture verification model is passed on, so the caller can read whatever the
        // server put in it.
        Network.INSTANCE.createApi(Course.class, "https://learning.example/")
                .getVerificationCode(sectionId, classId)
                .enqueue(new RxCallback<PictureVerificationCodeModel>() {
                    @Override
                    public void onResponse(PictureVerificationCodeModel model) {
                        listener.onSuccess(model);
                    }

                    @Override
                    public void onFailure(int status, String message) {
                        listener.onFailure(status, message);
                    }
                });
    }

    /**
     * 提交验证码
     *
     * @param bizCode
     * @param verificationCode
     * @param videoStudyTime
     * @param listener
     */
    public static void submitVerificationCode(final String bizCode,
                                              final String verificationCode,
                                              final int videoStudyTime,
                                              final Network.OnResponseBaseListener listener) {
        // videoStudyTime goes out as an int form field next to the code the user typed and the
        // bizCode that identifies the challenge.
        Network.INSTANCE.createApi(Course.class, "https://learning.example/")
                .submitVerificationCode(bizCode, verificationCode, videoStudyTime)
                .enqueue(new RxCallback<BaseModel>() {
                    @Override
                    public void onResponse(BaseModel model) {
                        listener.onSuccess();
                    }

                    @Override
                    public void onFailure(int status, String message) {
                        listener.onFailure(status, message);
                    }
                });
    }

    /**
     * 上传录像
     *
     * @param loginName
     * @param file
     * @param listener
     */
    public static void uploadFile(final String loginName,
                                  final File file,
                                  final Network.OnResponseModelListener<CourseUploadUFileModel> listener) {
        // Text parts are made with the multipart/form-data media type. The type part is always
        // video, whatever the file holds.
        Map<String, RequestBody> params = new HashMap<>();
        params.put("type", RequestBody.create(MultipartBody.FORM, "video"));
        params.put("login_name", RequestBody.create(MultipartBody.FORM, loginName));
        // The file is read from disk when OkHttp writes the request body, so it must still exist
        // at send time.
        RequestBody requestFile = RequestBody.create(MultipartBody.FORM, file);
        // The file part uses the form name ufile and keeps the local file name as the uploaded
        // filename.
        MultipartBody.Part body = MultipartBody.Part.createFormData("ufile", file.getName(), requestFile);
        Network.INSTANCE.createApi(Course.class, "https://learning.example/")
                .uploadFile(params, body)
                .enqueue(new RxCallback<CourseUploadUFileModel>() {
                    @Override
                    public void onResponse(CourseUploadUFileModel model) {
                        // The local file is deleted only after a successful upload and before the
                        // listener runs; on failure it is kept, so the caller can retry.
                        file.delete();
                        listener.onSuccess(model);
                    }

                    @Override
                    public void onFailure(int status, String message) {
                        listener.onFailure(status, message);
                    }
                });
    }

    /**
     * 上传地址
     *
     * @param playTime
     * @param sectionId
     * @param chapterId
     * @param classId
     * @param courseId
     * @param url
     */
    public static void submitVideoUrl(final int playTime,
                                      final String sectionId,
                                      final String chapterId,
                                      final String classId,
                                      final String courseId,
                                      final String url) {
        // Reports a recorded video's URL with its play position and ids. No listener is taken, so
        // the outcome is not passed back.
        Network.INSTANCE.createApi(Course.class, "https://learning.example/")
                .submitVideoUrl(playTime, sectionId, chapterId, classId, courseId, url)
                .enqueue(new RxCallback<BaseModel>() {
                    @Override
                    public void onResponse(BaseModel model) {

                    }

                    @Override
                    public void onFailure(int status, String message) {

                    }
                });
    }

    public static void updateFacePicture(final String cardNo,
                                         final String facePictureUrl,
                                         final Network.OnResponseBaseListener listener) {
        // Sends the card number and the picture URL as form fields. Success carries no data back
        // to the caller.
        Network.INSTANCE.createApi(Course.class, "https://learning.example/")
                .updateFacePicture(cardNo, facePictureUrl)
                .enqueue(new RxCallback<BaseModel>() {
                    @Override
                    public void onResponse(BaseModel model) {
                        listener.onSuccess();
                    }

                    @Override
                    public void onFailure(int status, String message) {
                        listener.onFailure(status, message);
                    }
                });
    }
}
