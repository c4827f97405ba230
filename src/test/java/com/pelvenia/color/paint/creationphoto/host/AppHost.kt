/*
 * Plays the system's part of app navigation under Robolectric, so that tests and command scripts
 * can drive several activities as a user would. launch pushes an activity built through an
 * ActivityController; settle then runs the main looper in a loop, turning each start the app made
 * into a new stack entry and each finishing activity into a teardown whose result goes to the
 * entry below, until a pass changes nothing. waitFor mixes real sleeps with looper time, so posted
 * timers and background threads both move on. find, tap, back and texts work only on shown views
 * across the window roots, topmost first, and run maps text commands onto them.
 */
package com.pelvenia.color.paint.creationphoto.host

import android.app.Activity
import com.pelvenia.color.paint.creationphoto.ZApp
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.io.FileOutputStream

/**
 * The host's part, as a launcher and a window manager do it on a device, for Robolectric: starts an
 * activity, brings each activity the app starts to the front (results go back to the one below),
 * runs the main looper in real time, and acts on the screen by id names. Used by the start example
 * and the tests alike.
 */
class AppHost(private val out: (String) -> Unit = {}) {

    // requestCode is -1 for activities pushed by launch, which then never deliver a result.
    private class Entry(val controller: ActivityController<out Activity>, val intent: Intent, val requestCode: Int)

    // The last element is the front activity; top throws when the stack is empty.
    private val stack = ArrayList<Entry>()
    val app get() = RuntimeEnvironment.getApplication() as ZApp
    val top: Activity get() = stack.last().controller.get()

    fun launch(intent: Intent): AppHost {
        push(intent, -1)
        settle()
        return this
    }

    private fun push(intent: Intent, requestCode: Int) {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        // The current front activity is paused and stopped before the new one is built, as when
        // one screen covers another.
        stack.lastOrNull()?.controller?.pause()?.stop()
        // setup takes the new activity through create, start and resume until it is visible.
        val controller = Robolectric.buildActivity(cls, intent).setup()
        stack.add(Entry(controller, intent, requestCode))
        // The name is reported only after the activity has been fully set up.
        out(cls.simpleName)
    }

    /** Runs what is due on the main looper, starts what was started and closes what finished. */
    fun settle() {
        // One pass handles at most one start and one finish, so chains, such as a new activity
        // that starts another in onCreate, are picked up on the following pass.
        var changed = true
        while (changed) {
            shadowOf(Looper.getMainLooper()).idle()
            changed = false
            // Each start is taken off the recorded list; an intent without a component, such as a
            // browser or chooser intent, is taken but never pushed.
            val started = shadowOf(app).nextStartedActivityForResult
            if (started != null && started.intent.component != null) {
                push(started.intent, started.requestCode)
                changed = true
            }
            // The finishing entry nearest the top is handled first; an entry below the top may
            // finish as well, and then nothing is resumed.
            val finished = stack.lastOrNull { it.controller.get().isFinishing }
            if (finished != null) {
                val index = stack.indexOf(finished)
                val activity = finished.controller.get()
                stack.removeAt(index)
                finished.controller.pause().stop().destroy()
                // index equal to the new size means the removed entry was the top. Example: with
                // [A, B], B finishes at index 1, the size drops to 1, so A gets B's result and is
                // resumed.
                if (index == stack.size && stack.isNotEmpty()) {
                    val below = stack.last().controller
                    // Only activities started for a result, which always carry a code of 0 or
                    // more, send their result code and data back.
                    if (finished.requestCode >= 0) {
                        shadowOf(below.get()).receiveResult(finished.intent, shadowOf(activity).resultCode, shadowOf(activity).resultIntent)
                    }
                    // Restarting and resuming undoes the pause and stop done in push.
                    below.restart().resume()
                    out(below.get().javaClass.simpleName)
                }
                changed = true
            }
        }
    }

    /** Lets [seconds] pass in real time, the main looper's clock with it. */
    fun waitFor(seconds: Double) {
        // Wall-clock time, in 20 ms steps, each moving the looper clock by the same 20 ms; for
        // example, 0.5 s makes about 25 steps, each followed by a settle.
        val end = System.currentTimeMillis() + (seconds * 1000).toLong()
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
            settle()
        }
    }

    /** The window roots, topmost first: popups over the activity. */
    fun windows(): List<View> {
        val global = WindowManagerGlobal.getInstance()
        // viewRootNames is in the order the roots were added, so reversing it puts the newest
        // root, such as a popup, first; hidden roots are dropped.
        return global.viewRootNames.map { global.getRootView(it) }.filter { it.isShown }.reversed()
    }

    fun find(idName: String, n: Int = 1): View {
        // An unknown id name gives 0, which no view has, so the check below fails and names it.
        val id = app.resources.getIdentifier(idName, "id", app.packageName)
        // n counts matches topmost window first, then in depth-first order within each window.
        val found = windows().flatMap { views(it) }.filter { it.id == id && it.isShown }
        check(found.size >= n) { "no shown view $idName #$n" }
        return found[n - 1]
    }

    // Pre-order: a parent comes before its children.
    private fun views(view: View): List<View> =
        if (view is ViewGroup) listOf(view) + (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else listOf(view)

    fun tap(idName: String, n: Int = 1) = press(find(idName, n), 0.0)

    fun longPress(idName: String, n: Int = 1) = press(find(idName, n), 1.0)

    /** Touches the middle of the view through its window, as a finger does. */
    private fun press(view: View, holdSeconds: Double) {
        // The touch is sent to the root at the view's window position, so whichever view lies on
        // top at that point takes it.
        val location = IntArray(2).also { view.getLocationInWindow(it) }
        val x = location[0] + view.width / 2f
        val y = location[1] + view.height / 2f
        // Both events share one down time, so they form a single gesture; the 1.0 s long press
        // lets real and looper time pass between them.
        val time = SystemClock.uptimeMillis()
        view.rootView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        if (holdSeconds > 0) waitFor(holdSeconds)
        val up = SystemClock.uptimeMillis()
        view.rootView.dispatchTouchEvent(MotionEvent.obtain(time, up, MotionEvent.ACTION_UP, x, y, 0))
        settle()
    }

    fun back() {
        // Back goes to the topmost window, so an open popup receives it before the activity.
        val root = windows().first()
        root.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        root.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        settle()
    }

    /** Answers the pending permission request of the front activity. */
    fun answerPermissions(grant: Boolean) {
        // Returns quietly when nothing was requested; the request stays recorded after it has been
        // answered, so calling again answers it again.
        val request = shadowOf(top).lastRequestedPermission ?: return
        // A denial leaves the app's grants as they were.
        if (grant) shadowOf(app).grantPermissions(*request.requestedPermissions)
        val result = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        // Calls the activity's callback directly, with one result for each permission asked.
        top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { result })
        settle()
    }

    fun shot(file: File) {
        val root = windows().first()
        // A root that has not been laid out has zero size, which createBitmap rejects, so the size
        // is raised to at least 1x1.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    fun texts(): List<String> =
        views(windows().first()).filter { it is TextView && it.isShown && it.text.isNotEmpty() }.map { (it as TextView).text.toString() }

    /** One command a line: tap, longpress, back, allow, deny, wait, shot, texts. */
    fun run(command: String) {
        // Words are split on runs of whitespace; a line whose first word starts with # is skipped,
        // and an empty line gives the empty word, which does nothing. The optional third word is
        // the match number for tap and longpress, 1 when absent, and an unknown command is
        // reported through out rather than thrown.
        val words = command.trim().split(Regex("\\s+"))
        if (words[0].startsWith("#")) return
        when (words[0]) {
            "tap" -> tap(words[1], words.getOrNull(2)?.toInt() ?: 1)
            "longpress" -> longPress(words[1], words.getOrNull(2)?.toInt() ?: 1)
            "back" -> back()
            "allow" -> answerPermissions(true)
            "deny" -> answerPermissions(false)
            "wait" -> waitFor(words[1].toDouble())
            "shot" -> shot(File(words[1]))
            "texts" -> texts().forEach(out)
            "" -> {}
            else -> out("unknown command: $command")
        }
    }
}
