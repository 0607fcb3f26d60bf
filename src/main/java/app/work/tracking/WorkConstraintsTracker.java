/*
 * Combines seven constraint controllers into one verdict per work spec: charging, battery not low,
 * storage not low, network connected, unmetered, not roaming and metered. replace hands the
 * current work specs to every controller and registers this tracker as their callback. When a
 * controller reports that constraints are met, onConstraintMet rechecks each reported spec against
 * every controller and forwards only the specs that no controller still constrains.
 * onConstraintNotMet forwards the reported specs without rechecking. Every method that touches the
 * controllers or the callback holds the single lock, so updates, queries, replacement and reset
 * never interleave.
 */
package app.work.tracking;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import androidx.work.impl.constraints.controllers.BatteryChargingController;
import androidx.work.impl.constraints.controllers.BatteryNotLowController;
import androidx.work.impl.constraints.controllers.ConstraintController;
import androidx.work.impl.constraints.controllers.NetworkConnectedController;
import androidx.work.impl.constraints.controllers.NetworkMeteredController;
import androidx.work.impl.constraints.controllers.NetworkNotRoamingController;
import androidx.work.impl.constraints.controllers.NetworkUnmeteredController;
import androidx.work.impl.constraints.controllers.StorageNotLowController;

import androidx.work.impl.utils.taskexecutor.TaskExecutor;

import androidx.work.Logger;
import androidx.work.impl.constraints.WorkConstraintsCallback;

import androidx.work.impl.model.WorkSpec;

public class WorkConstraintsTracker implements ConstraintController.OnConstraintUpdatedCallback {
    private static final String TAG = Logger.tagWithPrefix("WorkConstraintsTracker");

    private final WorkConstraintsCallback callback;
    /**
     * Fixed set of controllers; a spec counts as met only when none of them constrains it.
     */
    private final ConstraintController[] trackers;
    /**
     * One monitor shared by all methods; since Java monitors are reentrant, a callback raised on
     * the same thread while the lock is held does not deadlock.
     */
    private final Object lock;

    public WorkConstraintsTracker(Context context,
                                  TaskExecutor taskExecutor,
                                  WorkConstraintsCallback callback) {
        Context appContext = context.getApplicationContext();
        this.callback = callback;
        trackers = new ConstraintController[]{
                new BatteryChargingController(appContext, taskExecutor),
                new BatteryNotLowController(appContext, taskExecutor),
                new StorageNotLowController(appContext, taskExecutor),
                new NetworkConnectedController(appContext, taskExecutor),
                new NetworkUnmeteredController(appContext, taskExecutor),
                new NetworkNotRoamingController(appContext, taskExecutor),
                new NetworkMeteredController(appContext, taskExecutor)
        };
        lock = new Object();
    }

    @Override
    public void onConstraintMet(List<String> workSpecs) {
        synchronized (lock) {
            List<String> eligibleWorkSpecs = new ArrayList<>();
            for (String workSpecId : workSpecs) {
                // One controller being met is not enough: a spec that also needs charging is left
                // out here while the device is unplugged, even if the network just came up.
                if (areConstraintsMet(workSpecId)) {
                    Logger.get().debug(TAG, String.format("Constraints met for %s", workSpecId));
                    eligibleWorkSpecs.add(workSpecId);
                }
            }
            // callback may be null, in which case the scan still runs and its result is discarded;
            // an empty list is forwarded when no spec qualifies.
            if (callback != null) {
                callback.onAllConstraintsMet(eligibleWorkSpecs);
            }
        }
    }

    @Override
    public void onConstraintNotMet(List<String> workSpecs) {
        synchronized (lock) {
            // Not rechecked, because one controller failing is enough to make the specs unmet.
            if (callback != null) {
                callback.onAllConstraintsNotMet(workSpecs);
            }
        }
    }

    /**
     * @param workSpecId The id to check
     * @return Indicates if all the trackers are not constrained by the
     * constraints for {@link WorkSpec} with {@code workSpecId}
     */
    public boolean areConstraintsMet(String workSpecId) {
        synchronized (lock) {
            for (ConstraintController tracker : trackers) {
                // Stops at the first controller that constrains the spec, so the log names only
                // that controller.
                if (tracker.isWorkSpecConstrained(workSpecId)) {
                    Logger.get().debug(TAG,
                            String.format("Work %s constrained by %s",
                                    workSpecId,
                                    tracker.getClass().getSimpleName()));
                    return false;
                }
            }
            // Reached only when no controller constrains the spec.
            return true;
        }
    }

    /**
     * @param workSpecs The new workSpecs
     */
    public void replace(Iterable<WorkSpec> workSpecs) {
        synchronized (lock) {
            // Detaching first means no controller reports to this tracker while others still hold
            // the old specs.
            for (ConstraintController controller : trackers) {
                controller.setCallback(null);
            }
            for (ConstraintController controller : trackers) {
                controller.replace(workSpecs);
            }
            // Reattached only after every controller holds the new specs, so the first callback
            // sees a consistent set.
            for (ConstraintController controller : trackers) {
                controller.setCallback(this);
            }
        }
    }

    /**
     * Resets all the trackers being tracked
     */
    public void reset() {
        // Resets each controller under the lock; callbacks stay registered as they were.
        synchronized (lock) {
            for (ConstraintController controller : trackers) {
                controller.reset();
            }
        }
    }
}
