/*
 * Runs MainActivity and the screens around it end to end under Robolectric, against a new
 * NotesDatabase and a new debounce clock for each test. The tests reach pages through page. They
 * drain the main looper for steps that finish at once, and use waitFor where work leaves the main
 * thread or waits on the debounce: saving typed text, loading thumbnails and deleting cached
 * images. Together they cover the splash hand-off, page order, adding and deleting notes, opening
 * an image, pinning, attaching a picked image, and passing the read-permission answer to every
 * page.
 */
package me.huedawn.pinnednote

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.WindowManager
import app.notes.NotesDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Native graphics make bitmaps real, so the PNGs written here decode to their true size, which the
 * 64-pixel width check relies on.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest {
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var database: NotesDatabase

    @Before
    fun newDatabase() {
        // With the singleton cleared, getInstance builds a new database holding one empty note, so
        // each test starts with a single page.
        NotesDatabase.setInstance(null)
        newDebounceClock()
        database = NotesDatabase.getInstance(context)
    }

    private fun launch(intent: Intent? = null): MainActivity {
        // setup takes the activity through create, start, resume and visible. Idling afterwards
        // lets the pager lay out its first page, so page(0) finds a holder.
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return main
    }

    /**
     * The text is written back with updateNote before any launch, so the activity loads the row
     * with its text.
     */
    private fun noteWith(text: String) = database.insertNote().also { it.text = text; database.updateNote(it) }

    @Test
    fun launcherShowsSplashThenMainScreen() {
        val splash = Robolectric.buildActivity(SplashscreenActivity::class.java).setup().get()
        // No activity starts before the delay has passed.
        assertNull(shadowOf(splash).nextStartedActivity)
        assertNotNull(splash.findViewById<View>(R.id.imageView))

        // Idling exactly SPLASH_MILLIS runs the delayed switch.
        shadowOf(Looper.getMainLooper()).idleFor(SplashscreenActivity.SPLASH_MILLIS, TimeUnit.MILLISECONDS)
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun pagerShowsEveryNoteInSortOrder() {
        noteWith("second")
        noteWith("third")
        val main = launch()

        assertEquals(3, main.binding.viewPager.adapter!!.itemCount)
        // The initial note has null text, which shows as an empty editor.
        assertEquals("", main.page(0).binding.editNote.text.toString())
        // Jumping without smooth scroll and then idling binds page 2, so page can find its holder.
        main.binding.viewPager.setCurrentItem(2, false)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("third", main.page(2).binding.editNote.text.toString())
    }

    @Test
    fun typedTextIsSavedAfterTheDebounceAndShownAfterARestart() {
        val main = launch()
        val note = database.allNotes.single()
        main.page(0).binding.editNote.setText("buy milk")

        // The save waits on the debounce, so the test polls for it. The second launch then reads
        // the text back from the database.
        waitFor("the note to be saved") { database.getNote(note.id)?.text == "buy milk" }
        assertEquals("buy milk", launch().page(0).binding.editNote.text.toString())
    }

    @Test
    fun fabAddInsertsAnEmptyNoteAndShowsIt() {
        val main = launch()
        main.binding.fabAdd.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val notes = database.allNotes
        assertEquals(2, notes.size)
        // The new note is appended at index 1, after the initial note, and the pager moves to it.
        assertEquals(1, main.binding.viewPager.currentItem)
        assertEquals(notes[1].id, main.page(1).getCurrentNote()!!.id)
        assertEquals("", main.page(1).binding.editNote.text.toString())
    }

    @Test
    fun fabDeleteRemovesTheShownNoteAndItsCachedImages() {
        // A real PNG in filesDir, named in the note's text, gives the page an image path to turn
        // into a thumbnail.
        val image = File(context.filesDir, "photo.png").apply { writePng(this) }
        noteWith("see ${image.path}")
        val main = launch()
        main.binding.viewPager.setCurrentItem(1, false)
        waitFor("the image thumbnail") { main.page(1).binding.imagesLayout.childCount == 1 }
        // The thumbnail's cached file is taken from imageCollector, so the test can check after
        // the delete that the file is gone.
        val cached = main.page(1).imageCollector!!.entries.single().path
        assertTrue(File(cached).exists())

        main.binding.fabDelete.performClick()
        // Deleting one of two notes leaves one page and one row.
        waitFor("the page to go") { main.binding.viewPager.adapter!!.itemCount == 1 }
        assertEquals(1, database.allNotes.size)
        waitFor("the cached image to be deleted") { !File(cached).exists() }
    }

    @Test
    fun thumbnailOpensTheImageScreen() {
        val image = File(context.filesDir, "photo.png").apply { writePng(this) }
        database.updateNote(database.allNotes.single().also { it.text = image.path })
        val main = launch()
        waitFor("the image thumbnail") { main.page(0).binding.imagesLayout.childCount == 1 }
        // The read permission's answer binds the page again in full, and its thumbnail comes back
        val request = shadowOf(main).lastRequestedPermission
        // Feeding the answer through the activity's own result path fires requestReadPermission's
        // callback, which sends the payload to every page.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        waitFor("the image thumbnail again") { main.page(0).binding.imagesLayout.childCount == 1 }

        // Clicking the thumbnail records an intent for ImageActivity, and the test builds that
        // screen from it.
        main.page(0).binding.imagesLayout.getChildAt(0).findViewById<View>(R.id.attachmentImageView).performClick()
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(ImageActivity::class.java.name, opened.component!!.className)
        val imageScreen = Robolectric.buildActivity(ImageActivity::class.java, opened).setup().get()
        val shown = imageScreen.findViewById<android.widget.ImageView>(R.id.image_view).drawable
        // 64 is the width of the written PNG, so the shown drawable was decoded from that file.
        assertEquals(64, shown.intrinsicWidth)
        assertTrue(imageScreen.onSupportNavigateUp())
        assertTrue(imageScreen.isFinishing)
    }

    @Test
    fun pinningLocksTheTaskAndDisablesEditing() {
        val main = launch()
        // Opens the More dialog and picks an item: 0 pins or unpins, 1 attaches an image.
        fun chooseMore(item: Int) {
            main.findViewById<View>(R.id.fabMore).performClick()
            shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).clickOnItem(item)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // A plain launch does not show over the lock screen.
        assertFalse(main.window.attributes.flags and WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED != 0)

        chooseMore(0)
        // While pinned the editor is disabled; pinning again unpins and enables it.
        assertFalse(main.page(0).binding.editNote.isEnabled)
        chooseMore(0)
        assertTrue(main.page(0).binding.editNote.isEnabled)

        // The "LockScreenUtility.isLockTask" extra set to "true" makes the relaunched window show
        // when locked.
        val relaunched = launch(Intent(context, MainActivity::class.java).putExtra("LockScreenUtility.isLockTask", "true"))
        assertTrue(relaunched.window.attributes.flags and WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED != 0)
    }

    @Test
    fun attachedImageIsCachedAndItsPathInsertedAtTheCursor() {
        val main = launch()
        val uri = Uri.parse("content://media/external/images/media/7")
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Registering the Uri with the shadow content resolver makes opening it return these PNG
        // bytes.
        shadowOf(context.contentResolver).registerInputStream(uri, ByteArrayInputStream(png.toByteArray()))

        main.findViewById<View>(R.id.fabMore).performClick()
        shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).clickOnItem(1)
        // Item 1 starts a GET_CONTENT pick for a result, and receiveResult returns the Uri as if
        // the user had chosen it.
        val pick = shadowOf(main).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri))
        shadowOf(Looper.getMainLooper()).idle()

        val text = main.page(0).binding.editNote.text.toString()
        // The editor now holds the path of a JPEG file that exists on disk, not the content Uri.
        assertTrue(text, text.endsWith(".jpg"))
        assertTrue(File(text).exists())
        waitFor("the attached image's thumbnail") { main.page(0).binding.imagesLayout.childCount == 1 }
    }

    @Test
    fun theReadPermissionsAnswerReachesEveryPage() {
        // RequestPermission answers at once when the permission is already granted, so page 0
        // already holds true.
        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        assertEquals(true, launch().page(0).externalStoragePermission)

        shadowOf(context).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val main = launch()
        val request = shadowOf(main).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.READ_EXTERNAL_STORAGE), request.requestedPermissions.toList())
        // The denial reaches the pages as false through the same payload.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(false, main.page(0).externalStoragePermission)
    }

    /**
     * A 64×48 PNG, whose width the image-screen test checks.
     */
    private fun writePng(file: File) = file.outputStream().use {
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
    }
}
