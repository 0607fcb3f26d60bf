/*
 * Starts and stops Android lock task mode and reports whether it is active. On Lollipop and later
 * it uses the Activity and ActivityManager APIs. On older versions it relaunches the activity with
 * a "true" or "false" string extra, which setShowWhenLocked reads to toggle FLAG_SHOW_WHEN_LOCKED,
 * so the flag changes only once setShowWhenLocked runs on the relaunched activity.
 */
package app.util

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.WindowManager

object LockScreenUtility {

    private fun startLockTask(activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.startLockTask()
        } else {
            // Backward compatible solution
            val intent = activity.intent
            intent.putExtra("LockScreenUtility.isLockTask", "true")
            activity.startActivity(intent)
        }
    }

    private fun stopLockTask(activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.stopLockTask()
        } else {
            // Backward compatible solution
            val intent = activity.intent
            intent.putExtra("LockScreenUtility.isLockTask", "false")
            activity.startActivity(intent)
        }
    }

    // Check if it's in kiosk mode, backward compatible solution
    fun isLockTaskActive(context: Context): Boolean {
        val mActivityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

        // Target 23
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return mActivityManager.lockTaskModeState != ActivityManager.LOCK_TASK_MODE_NONE
        }

        // Target 21 API 21, 22
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return mActivityManager.isInLockTaskMode
        }

        // Below API 21 this returns false, even when the extra says "true".
        return false
    }

    fun setShowWhenLocked(activity: Activity) {
        val intent = activity.intent
        val isLockTask = intent.getStringExtra("LockScreenUtility.isLockTask")
        // A missing extra or any value other than "true" clears the flag.
        if ("true" == isLockTask) {
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
        } else {
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
        }
    }

    fun setLockTask(activity: Activity, isLockTask: Boolean) {
        if (isLockTask) {
            startLockTask(activity)
        } else {
            stopLockTask(activity)
        }
    }
}
