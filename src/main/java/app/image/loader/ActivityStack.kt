/*
 * Keeps a live list of created activities by hooking application lifecycle callbacks, so any
 * activity can be closed by class name. register must run before activities are created, because
 * only creations seen after it are recorded.
 */
package app.image.loader

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.util.LinkedList

object ActivityStack {
    private val activities: LinkedList<Activity> = LinkedList()

    /**
     * Matches the fully qualified runtime class name. finish only requests closing, so removal
     * happens later in onActivityDestroyed rather than during this loop.
     */
    fun finishActivity(clazz: String) {
        for (activity in activities) {
            if (activity.javaClass.name == clazz) {
                activity.finish()
            }
        }
    }

    fun register(app: Application) {
        app.registerActivityLifecycleCallbacks(ActivityLifecycleTracker())
    }

    private class ActivityLifecycleTracker : Application.ActivityLifecycleCallbacks {

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            activities.add(activity)
        }

        override fun onActivityStarted(activity: Activity) {

        }

        override fun onActivityResumed(activity: Activity) {

        }

        override fun onActivityPaused(activity: Activity) {

        }

        override fun onActivityStopped(activity: Activity) {

        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

        }

        override fun onActivityDestroyed(activity: Activity) {
            activities.remove(activity)
        }

    }
}
