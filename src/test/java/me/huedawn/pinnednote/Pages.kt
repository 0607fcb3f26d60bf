/*
 * Helpers for the activity tests. page finds the holder of a laid-out page. newDebounceClock
 * installs a fresh virtual clock for Rx computation work. waitFor polls for up to 15 seconds,
 * alternating runs of the main looper with 100 ms steps of that clock.
 */
package me.huedawn.pinnednote

import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import ui.views.main.MainViewHolder
import java.util.concurrent.TimeUnit

/** The holder of the main screen's page at this position, once laid out. */
fun MainActivity.page(position: Int): MainViewHolder {
    val pages = binding.viewPager.getChildAt(0) as RecyclerView
    // Throws when the page isn't laid out, because the null holder cannot be cast.
    return pages.findViewHolderForAdapterPosition(position) as MainViewHolder
}

private var debounceClock = TestScheduler()

/**
 * The adapter's debounces run on Rx's computation scheduler: here a new clock for each test, which
 * waitFor moves, so that no subscription of an earlier test fires into a later one.
 */
fun newDebounceClock() {
    debounceClock = TestScheduler()
    RxJavaPlugins.setComputationSchedulerHandler { debounceClock }
}

/** Runs the main looper and the debounce clock until the condition holds, while the app's threads go on. */
fun waitFor(what: String, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 15_000
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        // Idling before the step lets posted work start its debounce; idling after it delivers
        // what the debounce emitted on the main thread.
        debounceClock.advanceTimeBy(100, TimeUnit.MILLISECONDS)
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(50)
    }
    assertTrue("timed out waiting for $what", condition())
}
