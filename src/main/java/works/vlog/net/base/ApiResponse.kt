/*
 * Server reply envelope holding status code, error message and nullable payload.
 */
package works.vlog.net.base

data class ApiResponse<T> (var Status: String, var ErrMsg: String, var Data:T?)
