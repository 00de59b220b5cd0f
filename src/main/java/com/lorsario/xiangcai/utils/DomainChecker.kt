/*
 * Finds a reachable API domain on the IO dispatcher with short timeouts, and reports the winner
 * together with every domain that failed before it.
 */
package com.lorsario.xiangcai.utils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.TimeUnit

/**
 * 域名检测：先试当前域名，再依次试其它域名，第一个可访问的胜出
 */
object DomainChecker {
    data class Result(val successDomain: String?, val failedDomains: List<String>)

    private val client = OkHttpClient.Builder()
        .connectTimeout(2, TimeUnit.SECONDS)
        .readTimeout(2, TimeUnit.SECONDS)
        .callTimeout(3, TimeUnit.SECONDS)
        .build()

    suspend fun checkDomains(domains: List<String>, current: String): Result = withContext(Dispatchers.IO) {
        val failed = ArrayList<String>()
        /**
         * The current domain goes first and is not tried twice. For example, current B with [A, B,
         * C] tries B, then A, then C.
         */
        for (domain in listOf(current) + domains.filter { it != current }) {
            if (reachable(domain)) return@withContext Result(domain, failed)
            failed.add(domain)
        }
        Result(null, failed)
    }

    private fun reachable(domain: String): Boolean = try {
        // Only 2xx responses count, and any exception, including a timeout, counts as unreachable.
        client.newCall(Request.Builder().url(domain).build()).execute().use { it.isSuccessful }
    } catch (e: Exception) {
        false
    }
}
