/*
 * Robolectric tests for how note text is marked up and acted on. The marks checked are image
 * paths, links, phone numbers and email addresses, with their thumbnails, the two-tap actions, the
 * order of marking passes, link previews read from page tags and the deletion of cached files.
 * Before each test, startServer resets the database instance and starts a local HTTP server, and
 * stopServer undoes this after it. All link traffic goes through that server, because the JVM's
 * HTTP proxy properties point to it. The tests share the application context, so they also share
 * its files and cache folders.
 */
package me.huedawn.pinnednote

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.os.Looper
import android.os.SystemClock
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.MotionEvent
import app.notes.NotesDatabase
import app.spannable.DialerSpan
import app.spannable.EmailSpan
import app.spannable.ImagePathSpan
import app.spannable.SpannableFactory
import app.spannable.UrlSpan
import app.util.StorageUtils
import app.util.WebUtils
import com.sun.net.httpserver.HttpServer
import model.LinkPreview
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.math.abs

/**
 * The pages come from an HTTP server on 127.0.0.1 that the test starts. The app's link pattern
 * stops at a port's colon, so links name the host pages.test and reach the server as their proxy.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SmartTextTest {
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var server: HttpServer

    @Before
    fun startServer() {
        // Done before any test code asks for the database, so a test does not start from an
        // instance set by an earlier one.
        NotesDatabase.setInstance(null)
        newDebounceClock()
        // Port 0 lets the system pick a free port, and a backlog of 0 means the system default.
        // The chosen port is read from server.address once the server is bound.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // One handler serves every path. Names ending in .png get a PNG image, /og.html gets a
        // page with both plain and og tags, and any other path gets a page with only a title.
        server.createContext("/") { exchange ->
            val path = exchange.requestURI.path
            val body = when {
                path.endsWith(".png") -> png()
                // The title and og:title differ, og:image is set and there is no og:description.
                // This lets ogTagsOverrideThePlainPageValues tell which source each preview field
                // came from.
                path == "/og.html" -> ("<html><head><title>Plain title</title>" +
                    "<meta name=\"description\" content=\"Plain description\">" +
                    "<meta property=\"og:title\" content=\"OG title\">" +
                    "<meta property=\"og:image\" content=\"http://pages.test/og.png\"></head></html>").toByteArray()
                else -> "<html><head><title>No image</title></head><body>Text</body></html>".toByteArray()
            }
            exchange.responseHeaders.add("Content-Type", if (path.endsWith(".png")) "image/png" else "text/html")
            // The body length is sent up front, so the response has a fixed length and closing the
            // body stream ends it.
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        // These properties send plain http requests to this server whatever host the URL names.
        // This is why pages.test needs no name lookup.
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", server.address.port.toString())
    }

    @After
    fun stopServer() {
        // Cleared so that later tests in the same JVM do not send requests to a server that has
        // stopped.
        System.clearProperty("http.proxyHost")
        System.clearProperty("http.proxyPort")
        server.stop(0)
    }

    /**
     * Encodes a 64 by 48 ARGB bitmap as PNG bytes. These bytes are both the served image and the
     * local image files the tests write.
     */
    private fun png() = ByteArrayOutputStream().also {
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
    }.toByteArray()

    /**
     * single() throws unless the database holds exactly one note. Its text is replaced before the
     * activity is built. setup() then takes the activity through create, start and resume, and
     * idling the main looper runs whatever those steps posted.
     */
    private fun launchWithNote(text: String): MainActivity {
        val database = NotesDatabase.getInstance(context)
        database.updateNote(database.allNotes.single().also { it.text = text })
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return main
    }

    /**
     * Collects every span of type T over the whole text. The type is reified so that its class can
     * be passed to getSpans.
     */
    private inline fun <reified T> Spanned.spansOf(): List<T> = getSpans(0, length, T::class.java).toList()

    @Test
    fun pageMarksEachKindOfTextAndShowsFourThumbnails() {
        val image = File(context.filesDir, "photo.png").apply { writeBytes(png()) }
        val plain = "http://pages.test/plain.html"
        val main = launchWithNote("photo ${image.path} og http://pages.test/og.html plain $plain " +
            "pic http://pages.test/pic.png call +49 1234 5678 90 mail someone@example.com")
        val page = main.page(0)
        val text = page.binding.editNote.text

        // local path, the pattern's match inside the image URL, the og page, the plain page, the image URL
        waitFor("every entry") { page.imageCollector!!.entries.size == 5 }
        // The screenshot path asks the WebView to load the plain page, which has no og:image.
        waitFor("the screenshot request") { shadowOf(main.binding.webView).lastLoadedUrl == plain }
        // Robolectric's WebView renders nothing and calls no client callbacks, so the test
        // finishes the load itself.
        shadowOf(main.binding.webView).webViewClient.onPageFinished(main.binding.webView, plain)
        waitFor("four thumbnails") { page.binding.imagesLayout.childCount == 4 }

        assertEquals(listOf(image.path), text.spansOf<ImagePathSpan>().map { text.substring(text.getSpanStart(it), text.getSpanEnd(it)) })
        // One UrlSpan each for the og page, the plain page and the png link.
        assertEquals(3, text.spansOf<UrlSpan>().size)
        // The spaces inside the number stay within one dialer span.
        assertEquals("+49 1234 5678 90", text.spansOf<DialerSpan>().single().let { text.substring(text.getSpanStart(it), text.getSpanEnd(it)) })
        assertEquals("someone@example.com", text.spansOf<EmailSpan>().single().let { text.substring(text.getSpanStart(it), text.getSpanEnd(it)) })
        // the local image and the phone preview
        assertEquals(2, text.spansOf<ImageSpan>().size)
        // The og page's thumbnail is named after the absolute hash of its URL and kept in the
        // files folder.
        assertTrue(StorageUtils.INSTANCE.getFilesFile(context, "${abs("http://pages.test/og.html".hashCode())}.jpg").exists())
    }

    @Test
    fun secondTapDoesTheSpansAction() {
        val viewer = ComponentName("viewer", "viewer.View")
        shadowOf(context.packageManager).addActivityIfNotPresent(viewer)
        shadowOf(context.packageManager).addIntentFilterForActivity(viewer, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("http")
        })
        shadowOf(context.packageManager).addIntentFilterForActivity(viewer, IntentFilter(Intent.ACTION_VIEW, "image/*").apply {
            addCategory(Intent.CATEGORY_DEFAULT)
        })
        // Android creates the manifest's providers as the app starts; Robolectric on first use.
        context.contentResolver.acquireContentProviderClient("me.huedawn.pinnednote.provider")!!.close()
        // Granted, so the main screen starts no permission request of its own
        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val image = File(context.filesDir, "photo.png").apply { writeBytes(png()) }
        val main = launchWithNote("${image.path} http://pages.test/plain.html 0123456789 someone@example.com")
        val editNote = main.page(0).binding.editNote
        waitFor("the image span") { editNote.text.spansOf<ImagePathSpan>().isNotEmpty() }

        // A finger's tap in the middle of the span, a second after the last one, so no double tap
        fun tap(span: Any) {
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
            val layout = editNote.layout
            // Takes the middle character of the span. For a span from 10 to 20 this is offset 15,
            // so the tap stays clear of the span's edges.
            val middle = (editNote.text.getSpanStart(span) + editNote.text.getSpanEnd(span)) / 2
            val line = layout.getLineForOffset(middle)
            // Converts layout coordinates to view coordinates by adding the total padding and
            // taking off the scroll.
            val x = layout.getPrimaryHorizontal(middle) + editNote.totalPaddingLeft - editNote.scrollX
            val y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + editNote.totalPaddingTop - editNote.scrollY
            // Both events share one down time, as the two halves of a single gesture do.
            val down = SystemClock.uptimeMillis()
            for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
                editNote.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0))
            }
            shadowOf(Looper.getMainLooper()).idle()
        }
        fun tapTwice(span: Any, hint: Int): Intent {
            tap(span)
            // The first tap only shows its hint toast and starts nothing.
            assertEquals(context.getString(hint), ShadowToast.getTextOfLatestToast())
            assertEquals(null, shadowOf(main).peekNextStartedActivity())
            tap(span)
            // nextStartedActivity removes the intent it returns. Each tapTwice call therefore sees
            // only the intent its own second tap started.
            return shadowOf(main).nextStartedActivity
        }
        val text = editNote.text
        assertEquals("tel:0123456789", tapTwice(text.spansOf<DialerSpan>().single(), R.string.tap_again_to_open_dialer).dataString)
        val email = tapTwice(text.spansOf<EmailSpan>().single(), R.string.tap_again_to_compose_email)
        assertEquals(Intent.ACTION_SENDTO, email.action)
        assertEquals(listOf("someone@example.com"), email.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        assertEquals("http://pages.test/plain.html", tapTwice(text.spansOf<UrlSpan>().single(), R.string.tap_again_to_open_link).dataString)
        val view = tapTwice(text.spansOf<ImagePathSpan>().single(), R.string.tap_again_to_open_image)
        // The image is opened through the app's content provider URI, not its file path.
        assertEquals("content", view.data!!.scheme)
        assertEquals("me.huedawn.pinnednote.provider", view.data!!.authority)
    }

    @Test
    fun anEarlierPassWinsOnOverlappingText() {
        val factory = SpannableFactory(context, false, {}) { _, _ -> }
        // The ten digits inside the path take no dialer span. The text is 45 characters long, so
        // the only DialerSpan starts at 35, on the trailing number.
        val text = factory.createSpannable("/sdcard/Pictures/0123456789.jpg or 0123456789")

        val dialed = text.spansOf<DialerSpan>().single()
        assertEquals(text.length - 10, text.getSpanStart(dialed))
        assertEquals(1, factory.entries.size)
    }

    @Test
    fun aLaterPassOverTheSameTextKeepsTheLinksEntry() {
        val link = "http://pages.test/seen.html"
        // Both of the link's cached images exist before the first pass.
        StorageUtils.INSTANCE.getCacheFile(context, "${abs(link.hashCode())}.jpg").writeBytes(png())
        StorageUtils.INSTANCE.getFilesFile(context, "${abs(link.hashCode())}.jpg").writeBytes(png())
        val factory = SpannableFactory(context, false, {}) { _, _ -> }
        val text = factory.createSpannable("read $link")

        // A second pass over text that is already marked must add neither a second entry nor a
        // second UrlSpan.
        factory.createSpannable(text)
        assertEquals(listOf(link), factory.entries.map { it.text })
        assertEquals(1, text.spansOf<UrlSpan>().size)
    }

    @Test
    fun ogTagsOverrideThePlainPageValues() {
        val done = CountDownLatch(1)
        var preview: LinkPreview? = null
        WebUtils.INSTANCE.fetchPreview(context, "http://pages.test/og.html") { preview = it; done.countDown() }
        // The latch waits for the callback, which may come on another thread. The 10-second limit
        // makes a hung fetch fail the test instead of blocking it.
        assertTrue(done.await(10, TimeUnit.SECONDS))

        assertEquals("OG title", preview!!.title)
        // The page has no og:description, so the plain description is kept.
        assertEquals("Plain description", preview!!.description)
        assertEquals("http://pages.test/og.png", preview!!.icon)
        // The preview is also saved as JSON in the cache folder, under the same hashed name.
        val cached = StorageUtils.INSTANCE.getCacheFile(context, "${abs("http://pages.test/og.html".hashCode())}.json")
        assertTrue(cached.readText().contains("OG title"))
    }

    @Test
    fun deleteCachedFilesDeletesOnlyInsideTheAppsFolders() {
        val outside = File.createTempFile("outside", ".jpg")
        val link = "http://pages.test/a.html"
        val thumbnail = StorageUtils.INSTANCE.getFilesFile(context, "${abs(link.hashCode())}.jpg").apply { writeText("x") }
        val cached = StorageUtils.INSTANCE.getCacheFile(context, "a.jpg").apply { writeText("x") }

        // A temp file lies outside the app's folders, so this call must leave it in place.
        StorageUtils.INSTANCE.deleteCachedFiles(context, SpannableFactory.SpanEntry(outside.path, outside.path))
        // An entry for a link removes both the link's hashed thumbnail in the files folder and the
        // cached file the entry names.
        StorageUtils.INSTANCE.deleteCachedFiles(context, SpannableFactory.SpanEntry(link, cached.path))

        assertTrue(outside.exists())
        assertFalse(thumbnail.exists())
        assertFalse(cached.exists())
        outside.delete()
    }
}
