/*
 * Retrofit interface in which each suspend method maps one endpoint, resolved against ApiConfig's
 * current base URL, and returns the ApiResponse envelope. GET methods send query parameters, and
 * POST methods marked FormUrlEncoded send form fields.
 */
package api

import com.lorsario.xiangcai.model.HomeTab
import com.lorsario.xiangcai.model.IntimacyStageBean
import com.lorsario.xiangcai.model.InviteBean
import com.lorsario.xiangcai.model.MsgBean
import com.lorsario.xiangcai.model.ScriptBean
import com.lorsario.xiangcai.model.ScriptUserInfoBean
import com.lorsario.xiangcai.model.UserInfo
import com.lorsario.xiangcai.model.VersionData
import com.lorsario.xiangcai.model.VitalityBean
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Paths have no leading slash, so Retrofit appends them to the base URL's path instead of
 * replacing it.
 */
interface ApiService {
    @GET("user/info")
    suspend fun userInfo(): ApiResponse<UserInfo>

    @POST("user/logout")
    suspend fun logout(): ApiResponse<Any>

    @GET("invite/info")
    suspend fun inviteInfo(): ApiResponse<InviteBean>

    @FormUrlEncoded
    @POST("invite/submit")
    suspend fun submitInvite(@Field("code") code: String): ApiResponse<InviteBean>

    /**
     * needUpdateShow on the returned VersionData decides whether an update is offered.
     */
    @GET("app/version")
    suspend fun version(): ApiResponse<VersionData>

    @GET("home/category")
    suspend fun homeCategory(): ApiResponse<List<HomeTab>>

    @GET("home/scripts")
    suspend fun homeScripts(@Query("tabId") tabId: Int): ApiResponse<List<ScriptBean>>

    @GET("role/config")
    suspend fun roleConfig(): ApiResponse<Map<String, Any>>

    @FormUrlEncoded
    @POST("domain/report")
    suspend fun reportDomains(@Field("domains") domains: String): ApiResponse<Any>

    /**
     * Retrofit leaves out a query parameter whose value is null, so a null email sends only ver.
     */
    @GET("home/pop")
    suspend fun homePop(@Query("email") email: String?, @Query("ver") ver: String): ApiResponse<Any>

    @GET("vitality/detail")
    suspend fun vitalityDetail(): ApiResponse<VitalityBean>

    /**
     * A null scriptId drops the parameter from the query, as with the other nullable script
     * queries.
     */
    @GET("script/info")
    suspend fun scriptInfo(@Query("scriptId") scriptId: String?): ApiResponse<ScriptBean>

    @GET("script/user")
    suspend fun scriptUser(@Query("scriptId") scriptId: String?): ApiResponse<ScriptUserInfoBean>

    /**
     * Null scriptId or avatar fields are left out of the form body, while name is always sent.
     */
    @FormUrlEncoded
    @POST("script/user/save")
    suspend fun saveScriptUser(@Field("scriptId") scriptId: String?, @Field("name") name: String,
                               @Field("avatar") avatar: String?): ApiResponse<ScriptUserInfoBean>

    @GET("script/contact")
    suspend fun scriptContact(@Query("scriptId") scriptId: String?): ApiResponse<IntimacyStageBean>

    /** 20 条，旧的在前；before 为空时取最新一页 */
    @GET("script/chat")
    suspend fun scriptChat(@Query("scriptId") scriptId: String?, @Query("before") before: String?): ApiResponse<List<MsgBean>>

    /** msg 为空时角色继续剧情 */
    @FormUrlEncoded
    @POST("script/send")
    suspend fun send(@Field("scriptId") scriptId: String?, @Field("msg") msg: String?,
                     @Field("msgId") msgId: String?): ApiResponse<MsgBean>

    @FormUrlEncoded
    @POST("script/tips")
    suspend fun tips(@Field("msg") msg: String?): ApiResponse<List<String>>

    /**
     * Both rewrite and rebuild identify a message by its id and return the resulting MsgBean.
     */
    @FormUrlEncoded
    @POST("script/rewrite")
    suspend fun rewrite(@Field("id") id: String, @Field("content") content: String): ApiResponse<MsgBean>

    @FormUrlEncoded
    @POST("script/rebuild")
    suspend fun rebuild(@Field("scriptId") scriptId: String?, @Field("id") id: String): ApiResponse<MsgBean>

    /**
     * revoke and clear answer with data of type Any, so callers can rely only on code and msg.
     */
    @FormUrlEncoded
    @POST("script/revoke")
    suspend fun revoke(@Field("scriptId") scriptId: String?, @Field("id") id: String): ApiResponse<Any>

    @FormUrlEncoded
    @POST("script/clear")
    suspend fun clear(@Field("scriptId") scriptId: String?): ApiResponse<Any>

    /**
     * Retrofit writes the Boolean into the form body as the text true or false.
     */
    @FormUrlEncoded
    @POST("script/like")
    suspend fun like(@Field("scriptId") scriptId: String?, @Field("like") like: Boolean): ApiResponse<Any>
}
