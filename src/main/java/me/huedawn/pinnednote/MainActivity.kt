/*
 * Loads every note from NotesDatabase into a MainViewAdapter behind the view pager. Adding and
 * deleting notes changes both the adapter's list and the database. Changes that concern the pages
 * (pin state, the read-permission answer, an attached image's path) reach them as payload bundles
 * keyed by "action", so the holders update in place instead of being rebound. The WebView takes
 * screenshots for link previews. createWebScreenshot records the target file under the page's URL,
 * and onPageFinished looks that URL up, saves the rendered view and tells the shown pages to
 * reload their images.
 */
package me.huedawn.pinnednote

import android.Manifest
import android.app.AlertDialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import app.notes.NotesDatabase
import app.ui.binding.ActivityMainBinding
import app.util.ImageUtils
import app.util.LockScreenUtility
import ui.views.main.MainViewAdapter
import ui.views.main.MainViewHolder
import kotlin.math.max

/**
 * The main screen: every note of the database as a page of the pager, with the actions to add,
 * delete, pin and attach an image to the shown note.
 */
class MainActivity : AppCompatActivity() {
    lateinit var binding: ActivityMainBinding
    private lateinit var database: NotesDatabase
    private lateinit var adapter: MainViewAdapter

    // Pages waiting for their screenshot, by URL, with the file each one is saved to
    private val screenshots = HashMap<String, String>()

    /**
     * GetContent gives null when the user cancels, and nothing is attached then.
     */
    private val pickImage = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let { attachImage(it) }
    }

    // The answer goes to every page, which keeps it as its externalStoragePermission
    private val requestReadPermission = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        adapter.notifyItemRangeChanged(0, adapter.itemCount,
            bundleOf("action" to "action_span_without_read_permission", "MainViewAdapter.boolean" to granted))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LockScreenUtility.setShowWhenLocked(this)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(findViewById(R.id.toolbar))

        database = NotesDatabase.getInstance(applicationContext)
        // The read-permission launch is evaluated here as an argument, so every onCreate asks for
        // READ_EXTERNAL_STORAGE while building the adapter. The answer arrives later through
        // requestReadPermission's callback.
        adapter = MainViewAdapter(::createWebScreenshot,
            requestReadPermission.launch(Manifest.permission.READ_EXTERNAL_STORAGE))
        // At start the adapter's list mirrors allNotes. Every later change must edit this list and
        // the database together, as addNote and deleteNote do.
        adapter.items.addAll(database.allNotes)
        binding.viewPager.adapter = adapter

        binding.webView.webViewClient = object : WebViewClient() {
            // A finished URL with no pending entry saves nothing. remove also makes each requested
            // screenshot save at most once.
            override fun onPageFinished(view: WebView, url: String) {
                screenshots.remove(url)?.let { saveScreenshot(it) }
            }
        }
        binding.fabAdd.setOnClickListener { addNote() }
        binding.fabDelete.setOnClickListener { deleteNote() }
        findViewById<View>(R.id.fabMore).setOnClickListener { showMore() }
    }

    private fun addNote() {
        // insertNote stores the row and returns its Note, so the appended page already has its id.
        adapter.items.add(database.insertNote())
        adapter.notifyItemInserted(adapter.items.size - 1)
        binding.viewPager.currentItem = adapter.items.size - 1
    }

    private fun deleteNote() {
        val position = binding.viewPager.currentItem
        // With no note at the current position, for example an empty pager, the button does
        // nothing.
        val note = adapter.items.getOrNull(position) ?: return
        // The position is read before removeAt, so the database and the list drop the same note.
        database.deleteNote(note)
        adapter.items.removeAt(position)
        // Every page is bound again, so the holder that showed the note drops its cached images
        adapter.notifyDataSetChanged()
    }

    private fun showMore() {
        // The first item's label follows the current lock-task state, so that one item both pins
        // and unpins.
        val pin = if (LockScreenUtility.isLockTaskActive(this)) R.string.unpin else R.string.pin
        // which is the index of the chosen item: 0 toggles the pin, any other index starts the
        // image picker.
        AlertDialog.Builder(this)
            .setItems(arrayOf(getString(pin), getString(R.string.attach_image))) { _, which ->
                if (which == 0) togglePin() else pickImage.launch("image/*")
            }
            .show()
    }

    private fun togglePin() {
        // Pages are not rebound; each gets the action_pinned_change payload and updates itself.
        LockScreenUtility.setLockTask(this, !LockScreenUtility.isLockTaskActive(this))
        adapter.notifyItemRangeChanged(0, adapter.itemCount, bundleOf("action" to "action_pinned_change"))
    }

    private fun attachImage(uri: Uri) {
        // The page receives the file path that ImageUtils returns, not the content Uri, so the
        // note refers to a file the app can open later.
        val path = ImageUtils.INSTANCE.cacheUriAsJpeg(this, uri)
        adapter.notifyItemChanged(binding.viewPager.currentItem,
            bundleOf("action" to "action_insert_note_text", "key_text" to path))
    }

    // Called from the preview's thread when a linked page has no image of its own
    private fun createWebScreenshot(url: String, path: String) {
        // The map and the WebView are used only on the UI thread, which WebView requires, and
        // onPageFinished runs there too, so the two never touch the map at once.
        runOnUiThread {
            // A second request for the same URL before the first finishes replaces the path, so
            // only the latest file gets the screenshot.
            screenshots[url] = path
            binding.webView.loadUrl(url)
        }
    }

    private fun saveScreenshot(path: String) {
        val webView = binding.webView
        // createBitmap throws IllegalArgumentException for a zero width or height, so an unlaid
        // WebView gives a 1×1 image instead.
        val bitmap = Bitmap.createBitmap(max(webView.width, 1), max(webView.height, 1), Bitmap.Config.ARGB_8888)
        webView.draw(Canvas(bitmap))
        ImageUtils.INSTANCE.saveBitmapAsJpeg(path, bitmap)

        // The pages' attachment rows pick the new file up
        val pages = binding.viewPager.getChildAt(0) as RecyclerView
        // The pager's first child is the RecyclerView holding the pages, and only the holders
        // attached now are told to reload.
        for (i in 0 until pages.childCount) {
            (pages.getChildViewHolder(pages.getChildAt(i)) as MainViewHolder).reloadImages()
        }
    }
}
