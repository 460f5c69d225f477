/*
 * Wraps the document REST endpoints in callback functions. Each companion function obtains the
 * Document Retrofit service from Network.load with SPECIAL_URL, starts an asynchronous call, and
 * turns the RxCallback result into a listener call. The paged functions add a fixed page size, and
 * most unwrap the response model so the listener receives only its payload.
 */
package com.ixdalio.rx.network.document

import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.callback.RxCallback
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

class ApiDocument {
    companion object {
        /**
         * Each paged request asks for 10 items; page_offset is passed through exactly as the
         * caller gives it.
         */
        private const val PAGE_SIZE: Int = 10

        /**
         * Relative paths in Document such as categories and read resolve against this base, which
         * Retrofit requires to end in a slash.
         */
        private const val SPECIAL_URL : String =  "https://api.example/document/"

        /**
         * 获取文档分类
         *
         * @param category_id 分类id
         */
        fun getCategory(
            login_name: String?,
            category_id: String,
            page_offset: Int,
            listener: Network.OnResponseListListener<DocumentCategory>
        ) {
            Network.load(Document::class.java, SPECIAL_URL).categories(login_name, category_id, page_offset, PAGE_SIZE)
                .enqueue(object : RxCallback<DocumentCategoryModel>() {
                    override fun onResponse(model: DocumentCategoryModel) {
                        // Only the category list reaches the listener; the rest of the model is
                        // dropped.
                        listener.onSuccess(model.list)
                    }

                    override fun onFailure(errorCode: Int, message: String) {
                        // The error code is dropped here; only the message reaches the listener.
                        listener.onError(message)
                    }
                })
        }

        /**
         * 获取专栏
         */
        fun getColumns(
            login_name: String,
            type: String,
            listener: Network.OnResponseListListener<DocumentColumn>
        ) {
            // Same pattern as getCategory but unpaged, forwarding only the column list.
            Network.load(Document::class.java, SPECIAL_URL).columns(login_name, type).enqueue(object : RxCallback<ColumnModel>() {
                override fun onFailure(errorCode: Int, message: String) {
                    listener.onError(message)
                }

                override fun onResponse(model: ColumnModel) {
                    listener.onSuccess(model.list)
                }
            })
        }

        /**
         * 获取文档列表
         *
         * @param category_id 分类id
         * @param column_id 专栏id
         */
        fun getDocuments(
            login_name: String?,
            category_id: String,
            column_id: String,
            type: String,
            page_offset: Int,
            listener: Network.OnResponseModelListener<DocumentModel>
        ) {
            // Unlike the other requests, the whole DocumentModel is forwarded so the caller sees
            // more than the list.
            Network.load(Document::class.java, SPECIAL_URL).documents(
                login_name,
                category_id,
                column_id,
                type,
                page_offset,
                PAGE_SIZE
            )
                .enqueue(object : RxCallback<DocumentModel>() {
                    override fun onFailure(errorCode: Int, message: String) {
                        listener.onError(message)
                    }

                    override fun onResponse(model: DocumentModel) {
                        listener.onSuccess(model)
                    }
                })
        }

        /**
         * 提交文档阅读
         */
        fun getDocumentRead(
            login_name: String?,
            id: String,
            column_id: String,
            action: String,
            listener: Network.OnResponseModelListener<DocumentReadEntity>
        ) {
            Network.load(Document::class.java, SPECIAL_URL).readDocument(login_name, id, column_id, action)
                .enqueue(object : RxCallback<DocumentReadModel>() {
                override fun onFailure(errorCode: Int, message: String) {
                    // This is the only request that passes errorCode on, through onFailure instead
                    // of onError.
                    listener.onFailure(errorCode, message)
                }

                override fun onResponse(model: DocumentReadModel) {
                    // Only the document entity inside the read model reaches the listener.
                    listener.onSuccess(model.document)
                }
            })
        }
    }

    /**
     * Retrofit service description: the three GET methods send their arguments as query parameters
     * and readDocument posts them as form fields; Retrofit leaves out a null login_name in both
     * forms.
     */
    interface Document {
        /**
         * 文档分类
         *
         * @return Call<DocumentCategoryModel>
         */
        @GET("categories")
        fun categories(
            @Query("login_name") login_name: String?,
            @Query("category_id") category_id: String,
            @Query("page_offset") page_offset: Int,
            @Query("page_size") page_size: Int
        ): Call<DocumentCategoryModel>

        /**
         * 专栏
         *
         * @return Call<ColumnModel>
         */
        @GET("columns")
        fun columns(
            @Query("login_name") login_name: String,
            @Query("type") type: String
        ): Call<ColumnModel>

        /**
         * 文档列表
         *
         * @param category_id 分类id
         * @param column_id 专栏id
         * @return Call<DocumentModel>
         */
        @GET("documents")
        fun documents(
            @Query("login_name") login_name: String?,
            @Query("category_id") category_id: String,
            @Query("column_id") column_id: String,
            @Query("type") type: String,
            @Query("page_offset") page_offset: Int,
            @Query("page_size") page_size: Int
        ): Call<DocumentModel>

        /**
         * 文档阅读
         *
         * @return Call<DocumentReadModel>
         */
        @FormUrlEncoded
        @POST("read")
        fun readDocument(
            @Field("login_name") login_name: String?,
            @Field("id") id: String,
            @Field("column_id") column_id: String,
            @Field("action") action: String
        ): Call<DocumentReadModel>
    }
}
