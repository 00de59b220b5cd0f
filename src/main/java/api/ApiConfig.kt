/*
 * Keeps the active API base URL, initially the first api_domains entry, and a Retrofit service
 * built for it on one shared OkHttpClient. setRequestUrl replaces both together, so callers should
 * read service at each use rather than keep it.
 */
package api

import com.jjaa.base.BaseApp
import com.lorsario.xiangcai.R
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiConfig {
    private val client = OkHttpClient()

    fun getDomains(): List<String> = BaseApp.context.resources.getStringArray(R.array.api_domains).toList()

    /**
     * Needs BaseApp.context already set and a non-empty array, and is declared before service so
     * that create(url) receives it.
     */
    private var url: String = getDomains().first()

    val requestUrl: String
        get() = url

    var service: ApiService = create(url)
        private set

    /** 切换域名后重建接口 */
    fun setRequestUrl(url: String) {
        this.url = url
        service = create(url)
    }

    private fun create(url: String): ApiService = Retrofit.Builder()
        .baseUrl(url)
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(ApiService::class.java)
}
