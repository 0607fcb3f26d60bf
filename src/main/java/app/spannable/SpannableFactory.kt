/*
 * Turns note text into a Spannable with image, link, phone and email spans, and records in
 * `entries` which matched text maps to which cached image file. createSpannable runs the passes in
 * a fixed order: local image paths, then web links, then phone numbers, then emails. Before each
 * pass it removes the span types that pass owns, and each pass skips any match that already
 * carries a CharacterStyle span. Missing images are made in the background by coroutines, Glide
 * listeners and WebUtils callbacks. These write JPEGs to files named from the absolute hash of the
 * path or URL, then call reloadImages so the caller can redraw.
 */
package app.spannable

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.CharacterStyle
import android.text.style.ImageSpan
import android.util.Log
import android.util.Patterns
import androidx.core.graphics.drawable.toBitmap
import me.huedawn.pinnednote.R
import app.thumbnail.ThumbnailCache
import app.util.ImageUtils
import app.util.StorageUtils
import app.util.WebUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import java.io.File
import java.util.Vector
import java.util.regex.Pattern
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * useLocalIcons shows a resource icon for phone numbers instead of a SpanFactory preview.
 * reloadImages runs at the end of createSpannable and again after background image work.
 * createWebScreenshot gets the URL and the target cache path when a link preview has no icon.
 */
class SpannableFactory(
    private val context: Context,
    private val useLocalIcons: Boolean,
    private val reloadImages: () -> Unit,
    private val createWebScreenshot: (String, String) -> Unit
) {
    /**
     * Holds text-to-image-path pairs. createSpannable clears it, and it is then filled both during
     * the passes and by later background callbacks, so it can keep growing after createSpannable
     * returns.
     */
    val entries = Vector<SpanEntry>()

    // Preview threads and the main thread add entries at the same time, so the Vector stays locked
    // while it is searched.
    private fun insertEntry(text: String, path: String, spannable: Spannable, idx: Int): Unit = synchronized(entries) {
        // Example: existing entries whose text sits at offsets 5 and 40, new URL at idx 20: offset
        // 5 is not past 20, offset 40 is, so index becomes 1 and the order ends up 5, 20, 40.
        val entry = SpanEntry(text, path)

        // Stays -1 unless some entry's indexOf result exceeds idx. The first such entry's
        // position is used, so the new entry goes before it. Otherwise the new entry is appended.
        var index = -1
        entries.forEachIndexed { i, e ->
            if (spannable.indexOf(e.text) > idx) {
                if (index == -1)
                    index = i
                return@forEachIndexed
            }
        }

        if (index == -1)
            entries.add(entry)
        else
            entries.insertElementAt(entry, index)
    }

    private fun setImageSpans(spannable: Spannable, start: Int, end: Int, path: String) {
        // ImagePathSpan records the cached file path on the same range that the picture replaces.
        val bmp = BitmapFactory.decodeFile(path)
        spannable.setSpan(ImageSpan(context, bmp), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannable.setSpan(ImagePathSpan(path), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    private fun applyLinkSpan(spannable: Spannable, start: Int, end: Int, url: String) {
        // A span needs end > start, so empty or reversed ranges get no UrlSpan.
        if (end - start <= 0)
            return

        spannable.setSpan(UrlSpan(url), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    private fun applyEmailSpans(spannable: Spannable) {
        val emailMatcher = Patterns.EMAIL_ADDRESS.matcher(spannable)
        while (emailMatcher.find()) {

            val start = emailMatcher.start()
            val end = emailMatcher.end()
            val email = spannable.subSequence(start, end).toString()

            // ImageSpan extends CharacterStyle, so text already replaced by an image, or styled by
            // an earlier pass, gets no email span.
            val spans = spannable.getSpans(start, end, CharacterStyle::class.java)
            if (spans.isNotEmpty())
                continue

            spannable.setSpan(EmailSpan(email), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    private fun applyLocalImageSpans(spannable: Spannable) {
        // Matches a slash followed by word characters, slashes, hyphens, spaces and dots, ending
        // in an image extension in any case, e.g. "/sdcard/Pictures/a b.PNG".
        val imagePathMatcher = Pattern.compile("(/[\\w\\/\\-_\\ \\.]+(\\.(?i)(jpg|jpeg|png|gif|bmp)))").matcher(spannable)
        while (imagePathMatcher.find()) {

            val start = imagePathMatcher.start()
            val end = imagePathMatcher.end()
            val relativeImagePath = spannable.subSequence(start, end).toString()
            val imagePath = relativeImagePath.trim()

            val spans = spannable.getSpans(start, end, CharacterStyle::class.java)
            if (spans.isNotEmpty())
                continue

            // Cache name is the absolute hash of the path, e.g. a hash of -12345 gives
            // "12345.jpg".
            val cacheImagePath = StorageUtils.INSTANCE.getCacheFile(context, "${abs(imagePath.hashCode())}.jpg").path

            // Added before any image exists, so the text-to-cache mapping is known while the copy
            // is still loading.
            entries.add(SpanEntry(relativeImagePath, cacheImagePath))

            // Image exists in cache / display
            if (File(cacheImagePath).exists()) {
                setImageSpans(spannable, start, end, cacheImagePath)
            } else {
                if (File(imagePath).exists()) {
                    // Decoding and writing the JPEG run off the main thread, and the span is set
                    // back on the main thread because the spannable is shown by the UI. Any
                    // exception is swallowed.
                    GlobalScope.launch {
                        try {
                            val bitmap = ImageUtils.INSTANCE.loadBitmap(imagePath)
                            bitmap?.let {
                                ImageUtils.INSTANCE.saveBitmapAsJpeg(cacheImagePath, it)
                                MainScope().launch {
                                    setImageSpans(spannable, start, end, cacheImagePath)
                                }
                            }
                        } catch(e: Exception) {}
                        // Called whether or not the copy succeeded, and it can run before the
                        // MainScope job has set the span.
                        reloadImages()
                    }
                }
            }
        }
    }

    private fun applyPhoneSpans(spannable: Spannable) {
        // Needs at least ten digits with optional single hyphen or space separators, e.g. "+49
        // 1234 5678 90" splits as +49, 1234, 5678, 90.
        val phonePattern = Pattern.compile("((\\+?\\d{2,3})[\\-\\s]?\\d{3,4}[\\-\\s]?\\d{3,4}[\\-\\s]?\\d{2,4})")
        val phoneMatcher = phonePattern.matcher(spannable)

        while (phoneMatcher.find()) {
            val start = phoneMatcher.start()
            val end = phoneMatcher.end()
            val phone = spannable.subSequence(start, end).toString()

            val spans = spannable.getSpans(start, end, CharacterStyle::class.java)
            if (spans.isNotEmpty())
                continue

            var skipped = false
            entries.forEach { entry ->
                val idx = spannable.indexOf(entry.text)
                val eidx = idx + entry.text.length - 1
                if (idx <= start && eidx >= end) {
                    skipped = true
                    return@forEach
                }
            }

            if (skipped)
                continue

            // With local icons only the image replaces the number; otherwise the preview image and
            // a DialerSpan share the range.
            if (useLocalIcons) {
                val icon = BitmapFactory.decodeResource(context.resources, R.drawable.ic_outline_phone_24)
                spannable.setSpan(ImageSpan(context, icon), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            } else {
                spannable.setSpan(
                    SpanFactory.instance.createPreview(context, phone).imageSpan,
                    start,
                    end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                spannable.setSpan(DialerSpan(phone), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
    }

    /**
     * Handles direct image URLs: writes a scaled JPEG to path, then records the entry in text
     * order using start. Returning true marks the result as handled by the listener.
     */
    private inner class GlideImageListener(
        private val path: String,
        private val url: String,
        private val spannable: Spannable,
        private val start: Int
    ) : RequestListener<Drawable> {
        override fun onResourceReady(
            resource: Drawable?,
            model: Any,
            target: Target<Drawable>,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {
            // Keeps the aspect ratio at 320 px wide, e.g. 1280x720 gives 720 / 1280 * 320 = 180.
            // With no drawable, the fallback 240/320 gives 240.
            val targetWidth = 320
            val targetHeight: Int = (((resource?.minimumHeight
                ?: 240).toFloat() / (resource?.minimumWidth ?: 320).toFloat()) * targetWidth).roundToInt()
            ImageUtils.INSTANCE.saveBitmapAsJpeg(path, resource?.toBitmap(targetWidth, targetHeight))
            insertEntry(url, path, spannable, start)
            return true
        }

        override fun onLoadFailed(
            e: GlideException?,
            model: Any,
            target: Target<Drawable>,
            isFirstResource: Boolean
        ): Boolean {
            // On failure, only a log line is written under "OG"; no file or entry is recorded.
            e?.message?.let { Log.e("OG", it) }
            return true
        }
    }

    /**
     * Handles preview icons: writes the icon to the files-dir thumbnail, then hands the bitmap to
     * ThumbnailCache under the cache image path and asks for a redraw.
     */
    private inner class GlideWebListener(
        private val file: File,
        private val path: String
    ) : RequestListener<Drawable> {
        override fun onResourceReady(
            resource: Drawable?,
            model: Any,
            target: Target<Drawable>,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {
            GlobalScope.launch {
                val bitmap = resource?.toBitmap()
                ImageUtils.INSTANCE.saveBitmapAsJpeg(file.path, bitmap)

                // Reads back the JPEG just written, so the cache gets the stored version;
                // reloadImages runs only if that decode succeeds.
                val bmp = ImageUtils.INSTANCE.loadBitmap(file.path)
                if (bmp != null) {
                    ThumbnailCache.store(path, bmp)
                    reloadImages()
                }
            }
            return true
        }

        override fun onLoadFailed(
            e: GlideException?,
            model: Any,
            target: Target<Drawable>,
            isFirstResource: Boolean
        ): Boolean {
            e?.message?.let { Log.e("OG", it) }
            return true
        }
    }

    private fun applyWebLinkSpans(spannable: Spannable) {
        val linkMatcher = Pattern.compile("(https?://[a-zA-Z0-9./-]+(\\?[\\w=]+)?)")
            .matcher(spannable)
        while (linkMatcher.find()) {

            val start = linkMatcher.start()
            val end = linkMatcher.end()
            val url = spannable.subSequence(start, end).toString()

            val spans = spannable.getSpans(start, end, CharacterStyle::class.java)
            if (spans.isNotEmpty())
                continue

            // Both names come from the same URL hash: one file in the cache dir for the preview
            // image or screenshot, one in the files dir for the icon thumbnail.
            val cacheImagePath = StorageUtils.INSTANCE.getCacheFile(context, "${abs(url.hashCode())}.jpg")
            val cacheThumbnailPath = StorageUtils.INSTANCE.getFilesFile(context, "${abs(url.hashCode())}.jpg")

            // URLs that contain an image path are linked and downloaded as images unless both
            // files already exist.
            if (Regex("(/[\\w\\/\\-_\\ \\.]+(\\.(?i)(jpg|jpeg|png|gif|bmp)))").containsMatchIn(url)) {
                applyLinkSpan(spannable, start, end, url)

                // Skip if screenshot & image exists in cache
                if (!cacheThumbnailPath.exists() || !cacheImagePath.exists()) {
                    Glide.with(context).load(url).listener(GlideImageListener(cacheImagePath.path, url, spannable, start)).submit()
                }

                continue
            }

            applyLinkSpan(spannable, start, end, url)

            // Skip if screenshot exists in cache
            if (cacheThumbnailPath.exists() && cacheImagePath.exists()) {
                insertEntry(url, cacheImagePath.path, spannable, start)
                continue
            }

            // A null preview leaves just the link span. Otherwise the entry is recorded first, so
            // it exists on both the screenshot path and the icon path.
            WebUtils.INSTANCE.fetchPreview(context, url) { preview ->
                if (preview == null)
                    return@fetchPreview

                insertEntry(url, cacheImagePath.path, spannable, start)

                // Skip link preview and create screenshot if image is empty
                if (preview.icon == null) {
                    createWebScreenshot(url, cacheImagePath.path)
                    return@fetchPreview
                }

                Glide.with(context).load(preview.icon)
                    .listener(GlideWebListener(cacheThumbnailPath, cacheImagePath.path))
                    .submit()
            }
        }
    }

    /**
     * A Spannable argument is changed in place; anything else is copied into a builder, and null
     * becomes empty. Pass order matters, because spans that earlier passes set and that are
     * CharacterStyle, such as ImageSpan, block later passes on the same range.
     */
    fun createSpannable(text: CharSequence?): Spannable {
        val spannable = if (text is Spannable) text else SpannableStringBuilder(text ?: "")
        // Background callbacks from an earlier call can still add entries after this clear.
        entries.removeAllElements()

        spannable.getSpans(
            0,
            spannable.length,
            ImageSpan::class.java
        ).forEach { spannable.removeSpan(it) }
        spannable.getSpans(
            0,
            spannable.length,
            ImagePathSpan::class.java
        ).forEach { spannable.removeSpan(it) }
        applyLocalImageSpans(spannable)

        spannable.getSpans(
            0,
            spannable.length,
            PreviewSpan::class.java
        ).forEach { spannable.removeSpan(it) }
        spannable.getSpans(
            0,
            spannable.length,
            UrlSpan::class.java
        ).forEach { spannable.removeSpan(it) }
        applyWebLinkSpans(spannable)

        spannable.getSpans(
            0,
            spannable.length,
            DialerSpan::class.java
        ).forEach { spannable.removeSpan(it) }
        spannable.getSpans(
            0,
            spannable.length,
            SpanFactory::class.java
        ).forEach { spannable.removeSpan(it) }
        applyPhoneSpans(spannable)

        spannable.getSpans(
            0,
            spannable.length,
            EmailSpan::class.java
        ).forEach { spannable.removeSpan(it) }
        applyEmailSpans(spannable)

        // Runs once after all passes, even while background loads are still pending.
        reloadImages()
        return spannable
    }

    /**
     * text is the matched note text; path is the cache image file tied to it.
     */
    class SpanEntry(val text: String, val path: String)
}
