/*
 * Returns ApiConfig's current request URL for every value of type.
 */
package com.jjaa.common.net

import api.ApiConfig

object BaseUrlConstants {
    fun getHost(type: Int): String = ApiConfig.requestUrl
}
