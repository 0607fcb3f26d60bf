/*
 * Starts the app the way the launcher would: it resolves the package's launch activity, runs it
 * through the splash delay, then builds the main screen from the intent the splash started. It
 * prints the text of each note page that is laid out and saves the drawn window as a PNG.
 */
package me.huedawn.pinnednote

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import app.notes.NotesDatabase
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import ui.views.main.MainViewHolder
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The start, run by the README's start command: the launcher as Android finds it, then the main
 * screen, whose note pages are printed and whose picture is saved as target/main-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        NotesDatabase.setInstance(null)
        val context = RuntimeEnvironment.getApplication()
        // The launch intent comes from the merged manifest's launcher entry, and !! fails the run
        // if there is none.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<Activity>
        val splash = Robolectric.buildActivity(launcher, launch).setup().get()
        // Advancing the clock by the splash time runs the splash's delayed start of the main
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(SplashscreenActivity.SPLASH_MILLIS, TimeUnit.MILLISECONDS)

        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity)
            .setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // A ViewPager2 keeps its pages in a RecyclerView, which is its first child.
        val pages = main.binding.viewPager.getChildAt(0) as RecyclerView
        // Only attached pages are children, so off-screen pages are not printed.
        for (i in 0 until pages.childCount) {
            val page = pages.getChildViewHolder(pages.getChildAt(i)) as MainViewHolder
            println("note page ${page.bindingAdapterPosition}: \"${page.binding.editNote.text}\"")
        }

        val screen = main.window.decorView
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        // The path is relative to the working directory, and the target folder must already exist.
        File("target/main-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("main screen saved as target/main-screen.png")
    }
}
