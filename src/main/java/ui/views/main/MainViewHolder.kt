package ui.views.main

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.text.Editable
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ImageSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import app.model.Note
import app.notes.NotesDatabase
import app.spannable.SpannableFactory
import app.spannable.SpannableFactory.SpanEntry
import app.ui.binding.ViewAttachmentBinding
import app.ui.binding.ViewMainBinding
import app.util.StorageUtils
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import me.huedawn.pinnednote.ImageActivity
import me.huedawn.pinnednote.R
import java.io.File
import java.util.Vector
import kotlin.concurrent.thread
import kotlin.math.abs

/**
 * Holds the note subjects and their subscriptions, the image entries on screen and the note being
 * edited. The subscription fields are set by the adapter.
 */
class MainViewHolder(
    val binding: ViewMainBinding,
    var webScreenshot: (url: String, path: String) -> Unit,
    requestPermissionReadExternalStorage: Unit
) : RecyclerView.ViewHolder(binding.root) {
    // Subject for image refresh requests
    var refreshSubject = PublishSubject.create<Any>()

    // Subscription for note text change
    var noteTextSubject = PublishSubject.create<String>()

    // Subject for note change
    var noteSubject = PublishSubject.create<Note>()

    // Rx subscriptions held by the holder
    var textSubscription: Disposable? = null
    var reloadSubscription: Disposable? = null
    var imageSubscription: Disposable? = null

    // Image entries currently shown in the holder
    private val shownEntries = Vector<SpanEntry>()

    // Factory that builds image spans for the note text
    var imageCollector : SpannableFactory? = null

    // Current note receiving in holder
    private var currentNote: Note? = null

    // External Storage Read Permission Flag
    var externalStoragePermission: Boolean? = null

    private class ImageClickListener(
        private val image: SpanEntry,
        private val holder: MainViewHolder
    ) : (View) -> Unit {
        fun openImage(view: View) {
            // Loading Image
            var file = File(image.text)
            if (!file.exists()) {
                file = StorageUtils.INSTANCE.getFilesFile(holder.itemView.context,
                    "${abs(image.text.hashCode())}.jpg")
            }

            // Start Activity
            val intent = Intent(holder.itemView.context, ImageActivity::class.java)
            intent.putExtra("ImageActivity.images", file.path)
            (holder.itemView.context as Activity).startActivity(intent)

            // Zoom Animation
            (holder.itemView.context as Activity)
                .overridePendingTransition(R.anim.zoom_in, R.anim.none)
        }

        override fun invoke(view: View) {
            openImage(view)
        }
    }

    init {
        // Create main Collector and call back to update UI
        imageCollector =
            SpannableFactory(binding.root.context, false, {
                // Any emission triggers reloadImages through the adapter, so the 0 carries no
                // meaning.
                refreshSubject.onNext(0)
            }) { url, path ->
                webScreenshot(url, path)
            }

        // Hands a tap on a span to its ClickableSpan, so the tap-again spans are reachable
        binding.editNote.movementMethod = LinkMovementMethod.getInstance()
        binding.editNote.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Check images whose text is no longer in the edit text
                for (entry in shownEntries) {
                    // A null editable counts as not containing the entry.
                    if ((s?.indexOf(entry.text) ?: -1) == -1) {
                        // This is fetching note start location instead of span
                        val start =
                            currentNote?.text?.indexOf(entry.text)
                        if (start != null) {
                            // End index of the image text
                            val end = start+entry.text.length-1

                            // Image spans inside the image text range
                            val spans = s?.getSpans(start, end, ImageSpan::class.java)
                            if (spans != null) {
                                for (span in spans) {
                                    s!!.removeRange(s.getSpanStart(span), s.getSpanEnd(span))
                                }
                            }

                            // Delete local file
                            StorageUtils.INSTANCE.deleteCachedFiles(itemView.context, entry)
                        }
                    }
                }

                // Notify text changed
                noteTextSubject.onNext(s.toString())
            }
        })
    }

    fun clearImages() {
        binding.imagesLayout.removeAllViews()
    }

    fun insertText(text: String) {
        binding.editNote.text?.insert(binding.editNote.selectionStart, text)
    }

    /**
     * Rebuilds only when the counts differ or a factory entry is not shown. A null factory counts
     * as 0 entries that all match.
     */
    fun reloadImages() {
        // Evaluate the entries on a background thread
        thread {
            // Check change in factory before refresh,
            // Skipping jobs if not needed refresh action
            // Evaluate map size:
            val factoryEvaluate =
                (imageCollector?.entries?.size ?: 0) == shownEntries.size

            // Evaluate every entry is already shown
            val equalEvaluate =
                imageCollector?.entries?.all { shownEntries.indexOf(it) != -1 } ?: true

            // Perform refresh action if Evaluate unsatisfied
            if (!factoryEvaluate || !equalEvaluate) {
                // Entries with a missing file are still recorded as shown, so later checks will
                // not retry them.
                MainScope().launch {
                    // Clear old content
                    shownEntries.removeAllElements()
                    binding.imagesLayout.removeAllViews()

                    imageCollector?.entries?.forEach { image ->
                        shownEntries.add(image)
                        val imageFile = File(image.path)
                        if (imageFile.exists()) {
                            addImageView(image, imageFile)
                        } else {
                            // Invalid Image
                            Log.w("MainFragment", "Invalid image")
                            imageFile.delete()
                        }
                    }

                    // Request Layout
                    if (shownEntries.count() != 0) binding.imagesLayout.requestLayout()
                }
            }
        }
    }

    /**
     * If the previous note is no longer in the database, its cached image files are deleted first.
     * A null database instance also leads to deletion.
     */
    fun setCurrentNote(note: Note) {
        // Clean up previous note
        if (currentNote != null) {
            // Delete local image before finishing
            if (NotesDatabase.getInstance(binding.root.context)?.getNote(currentNote!!.id) == null) {
                for (entry in shownEntries) {
                    StorageUtils.INSTANCE.deleteCachedFiles(itemView.context, entry)
                }
            }
        }

        // The adapter's clearImages has emptied the layout, so no entry is shown now. The same
        // note's unchanged text brings no new smart-text pass, so its images are reloaded here.
        shownEntries.removeAllElements()
        if (note === currentNote) refreshSubject.onNext(0)
        currentNote = note

        // Bind Note
        bindNote(note)
    }

    fun getCurrentNote() = currentNote

    private fun bindNote(note: Note) {
        binding.setVariable(1, note)
        binding.executePendingBindings()
    }

    /**
     * decodeFile returns null for an unreadable file, which leaves the attachment view empty.
     */
    private fun addImageView(
        image: SpanEntry,
        file: File
    ) {
        // Inflate binding
        val imageBinding = ViewAttachmentBinding.inflate(LayoutInflater.from(itemView.context))

        // Set image background
        imageBinding.root.background = ResourcesCompat.getDrawable(
            itemView.resources, R.drawable.note_background, itemView.context?.theme)

        // ImageView Case Click Listener
        imageBinding.attachmentImageView.setOnClickListener(ImageClickListener(image, this))

        // Add view
        binding.imagesLayout.addView(imageBinding.root)

        // Set ImageView bitmap
        imageBinding.attachmentImageView.setImageBitmap(BitmapFactory.decodeFile(file.path))
    }

}
