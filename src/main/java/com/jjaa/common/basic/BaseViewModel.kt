/*
 * Runs ApiService calls in viewModelScope and splits the ApiResponse envelope into success and
 * failure callbacks, which run after the call on the scope's main dispatcher.
 */
package com.jjaa.common.basic

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import api.ApiConfig
import api.ApiResponse
import api.ApiService
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import utils.ToastUtils

open class BaseViewModel : ViewModel() {

    /**
     * 在 viewModelScope 中请求接口：code 0 时把 data 交给 [onSuccess]；
     * 否则提示服务端的 msg（请求异常时提示网络异常）并回调 [onError]。
     */
    fun <T> request(
        call: suspend ApiService.() -> ApiResponse<T>,
        onError: (() -> Unit)? = null,
        onSuccess: (T?) -> Unit
    ) {
        viewModelScope.launch {
            val response = try {
                // ApiConfig.service is read at call time, so a domain switch applies to the next
                // request.
                ApiConfig.service.call()
            } catch (e: CancellationException) {
                // Cancellation is rethrown, so a cleared view model stops without a toast or
                // callbacks.
                throw e
            } catch (e: Exception) {
                null
            }
            if (response?.code == 0) {
                onSuccess(response.data)
            } else {
                ToastUtils.show(response?.msg ?: "网络异常，请稍后重试")
                onError?.invoke()
            }
        }
    }
}
