/*
 * Hands the storing of a preview bitmap to ImageUtils.saveBitmapAsJpeg, so that method decides the
 * format and how the path is handled.
 */
package app.thumbnail

import android.graphics.Bitmap
import app.util.ImageUtils

/**
 * Keeps a link's preview image as the JPEG file at the entry's path, where reloadImages reads it.
 */
object ThumbnailCache {
    fun store(path: String, bitmap: Bitmap) {
        ImageUtils.INSTANCE.saveBitmapAsJpeg(path, bitmap)
    }
}
