/*
 * Drives WorkConstraintsTracker with faked battery broadcasts and records every callback batch in
 * met and notMet. A spec that requires charging starts unmet while discharging, becomes met when
 * charging starts, and after reset no longer reports. A spec with no constraints counts as met
 * throughout and appears in no batch.
 */
package app.work.tracking

import android.content.Intent
import android.os.BatteryManager
import android.os.Looper
import androidx.work.Constraints
import androidx.work.impl.constraints.WorkConstraintsCallback
import androidx.work.impl.model.WorkSpec
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WorkConstraintsTrackerTest {
    private val context = RuntimeEnvironment.getApplication()
    private val met = ArrayList<List<String>>()
    private val notMet = ArrayList<List<String>>()

    /**
     * Sends the sticky ACTION_BATTERY_CHANGED, which a newly registered receiver reads at
     * registration, and then the ACTION_CHARGING or ACTION_DISCHARGING event. It then drains the
     * main looper so the receivers run before the next assertion.
     */
    private fun battery(charging: Boolean) {
        val status = if (charging) BatteryManager.BATTERY_STATUS_CHARGING else BatteryManager.BATTERY_STATUS_DISCHARGING
        context.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, status))
        context.sendBroadcast(Intent(if (charging) BatteryManager.ACTION_CHARGING else BatteryManager.ACTION_DISCHARGING))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun chargingConstraintFollowsTheBatteryUntilReset() {
        battery(false)
        // Runnable::run executes the tracker's tasks on the calling thread, so only the main
        // looper needs idling.
        val tracker = WorkConstraintsTracker(context, WorkManagerTaskExecutor(Runnable::run), object : WorkConstraintsCallback {
            override fun onAllConstraintsMet(workSpecIds: List<String>) { met.add(workSpecIds) }
            override fun onAllConstraintsNotMet(workSpecIds: List<String>) { notMet.add(workSpecIds) }
        })
        val charging = WorkSpec("charging", "Worker").apply { constraints = Constraints.Builder().setRequiresCharging(true).build() }
        tracker.replace(listOf(charging, WorkSpec("plain", "Worker")))
        shadowOf(Looper.getMainLooper()).idle()

        assertFalse(tracker.areConstraintsMet("charging"))
        assertTrue(tracker.areConstraintsMet("plain"))
        // Only the charging spec is reported, in one batch; the plain spec stays out of both
        // lists.
        assertEquals(listOf(listOf("charging")), notMet)

        battery(true)
        assertTrue(tracker.areConstraintsMet("charging"))
        assertEquals(listOf(listOf("charging")), met)

        tracker.reset()
        battery(false)
        // After reset the charging spec counts as met, and the discharge adds no second batch, so
        // notMet still holds one.
        assertTrue(tracker.areConstraintsMet("charging"))
        assertEquals(1, notMet.size)
    }
}
