package api

/** 接口返回的外层，code 0 成功 */
data class ApiResponse<T>(val code: Int, val msg: String?, val data: T?)
