/*
 * Keeps a list of notes in a RecyclerView and wires each row holder's three subjects to debounced
 * handlers on the main thread. These are the text subject, the note subject and the refresh
 * subject. After the user types, the text is copied into the current note 500 ms later and image
 * spans are rebuilt. That note is then written to the database 1000 ms after its last emission.
 * Image refreshes are also debounced by 500 ms. Subscriptions are made when a holder is created,
 * disposed when it is recycled, and made again on the next full bind.
 */
package ui.views.main

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.model.Note
import app.notes.NotesDatabase
import app.ui.binding.ViewMainBinding
import app.util.LockScreenUtility
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import java.io.FileNotFoundException
import java.util.ArrayList
import java.util.concurrent.TimeUnit

class MainViewAdapter(
    private val createWebScreenshot: (String, String) -> Unit,
    private val requestPermissionReadExternalStorage: Unit
) : RecyclerView.Adapter<MainViewHolder>() {
    /**
     * Positions passed to onBindViewHolder index straight into this list, and getItemCount reports
     * its size.
     */
    val items = ArrayList<Note>()

    /**
     * Each call replaces all three subscriptions at once. Rapid emissions collapse into one: two
     * keystrokes 300 ms apart give a single onTextUpdated call with the later text.
     */
    private fun subscribe(holder: MainViewHolder) {
        // Save note changes to database
        holder.textSubscription = holder.noteSubject
            .observeOn(AndroidSchedulers.mainThread())
            .debounce(1000, TimeUnit.MILLISECONDS)
            .subscribe { updateDatabase(holder, it) }

        // Handle text update and refresh spans
        holder.reloadSubscription = holder.noteTextSubject
            .observeOn(AndroidSchedulers.mainThread())
            .debounce(500, TimeUnit.MILLISECONDS)
            .subscribe{ onTextUpdated(holder, this, it) }

        // Handle refresh request and reload images
        holder.imageSubscription = holder.refreshSubject
            .observeOn(AndroidSchedulers.mainThread())
            .debounce(500, TimeUnit.MILLISECONDS)
            .subscribe { refreshImageSpace(holder, it) }
    }

    /**
     * RecyclerView calls this overload for every bind. Each payload in the list is checked, and
     * only Bundle payloads with a known action are acted on.
     */
    override fun onBindViewHolder(holder: MainViewHolder, position: Int, payloads: MutableList<Any>) {
        // The super call only reaches the empty two-argument overload.
        super.onBindViewHolder(holder, position, payloads)

        // Handle payload
        var update = true
        for (payload in payloads) {
            if (payload is Bundle) {
                when (payload["action"]) {
                    "action_insert_note_text" -> {
                        // Text insertion and pin changes alter the row in place, so they skip the
                        // full rebind below.
                        update = false
                        // The text goes in at the cursor position, and a missing key_text inserts
                        // nothing.
                        payload.getString("key_text")?.let { holder.insertText(it) }
                    }
                    "action_pinned_change" -> {
                        // While lock task mode is active the note cannot be edited; otherwise
                        // editing is enabled again.
                        update = false
                        // Ensure no change take place when in Lock Task Mode
                        holder.binding.editNote.isEnabled =
                            !LockScreenUtility.isLockTaskActive(holder.binding.editNote.context as Activity)
                    }
                    "action_span_without_read_permission" -> {
                        // This action leaves update true, so storing the flag is followed by a
                        // full rebind.
                        holder.externalStoragePermission = payload.getBoolean("MainViewAdapter.boolean")
                    }
                }
            }
        }

        // Call update forcefully
        if (update) {
            holder.clearImages()
            // Whichever subscription is found disposed first triggers one subscribe call, and that
            // call renews all three. After onViewRecycled all three are disposed, so the first
            // branch matches.
            when {
                holder.textSubscription?.isDisposed == true -> subscribe(holder)
                holder.reloadSubscription?.isDisposed == true -> subscribe(holder)
                holder.imageSubscription?.isDisposed == true -> subscribe(holder)
            }

            // Notify holder current note received
            holder.setCurrentNote(items[position])
        }
    }

    companion object {
        /**
         * The emitted value is ignored; any emission reloads the images.
         */
        private fun refreshImageSpace(holder: MainViewHolder, any: Any?) {
            holder.reloadImages()
        }

        private fun requestStoragePermission(adapter: MainViewAdapter) {
            adapter.requestPermissionReadExternalStorage
        }

        /**
         * The order here matters: the text is set on the note before the note is emitted, so the
         * debounced write stores the new text.
         */
        private fun onTextUpdated(holder: MainViewHolder, adapter: MainViewAdapter, text: String) {
            // Update text to holder current note and set
            holder.getCurrentNote()?.text = text
            holder.getCurrentNote()?.let { holder.noteSubject.onNext(it) }

            // Try generate spannable
            MainScope().launch {
                try {
                    // Update span image if exist in collector
                    holder.imageCollector?.createSpannable(holder.binding.editNote.editableText)
                } catch (e: FileNotFoundException) {
                    // A null flag requests permission. A true flag logs the error, and a false
                    // flag drops it silently.
                    if (holder.externalStoragePermission == null) {
                        requestStoragePermission(adapter)
                    } else {
                        if (holder.externalStoragePermission == true) {
                            Log.e("SpannableFactory","MainViewAdapter with External Storage Permission", e)
                        }
                    }
                }
            }
        }

        /**
         * Writes the `note` argument, the note that was edited, even when the holder shows another
         * one by now. A null database instance skips the write.
         */
        private fun updateDatabase(holder: MainViewHolder, note: Note) {
            NotesDatabase.getInstance(holder.binding.root.context)
                ?.updateNote(note)
        }
    }



    /**
     * Left empty because all binding happens in the payload overload.
     */
    override fun onBindViewHolder(holder: MainViewHolder, position: Int) {}

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MainViewHolder {
        val binding = ViewMainBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        // The adapter's screenshot callback and permission value are passed to each holder.
        val holder = MainViewHolder(binding, createWebScreenshot, requestPermissionReadExternalStorage)
        // Call subscribe to rx object in holder
        subscribe(holder)

        return holder
    }

    override fun onViewRecycled(holder: MainViewHolder) {
        super.onViewRecycled(holder)

        // Unsubscribe rx object in holder
        if (holder.textSubscription?.isDisposed != true) holder.textSubscription?.dispose()
        if (holder.reloadSubscription?.isDisposed != true) holder.reloadSubscription?.dispose()
        if (holder.imageSubscription?.isDisposed != true) holder.imageSubscription?.dispose()

        // If holder already unsubscribe, call unsubscribe to be safe.
        holder.textSubscription?.dispose()
        holder.reloadSubscription?.dispose()
        holder.imageSubscription?.dispose()
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
