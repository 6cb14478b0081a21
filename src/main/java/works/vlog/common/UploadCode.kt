/*
 * Integer codes for upload stages, numbered from zero in listed order.
 */
package works.vlog.common

object UploadCode {
    const val PREPARING = 0
    const val COMPRESSING = 1
    const val UPLOADING = 2
    const val UPLOAD_PAUSE = 3
}
