package works.vlog.module.upload

import android.graphics.Bitmap

/**
 * Receives the result of one thumbnail extraction.
 */
interface OnThumbnailExtractListener {
    /**
     * 缩略图提取完毕后回调
     * @param bitmap null 表示提取异常
     */
    fun onThumbnailExtract(bitmap: Bitmap?)
}
