/*
 * Shows, hides, slides, fades and blinks views. Slides and fades are 300 ms property animations,
 * and the blink is a repeating view animation.
 */
package app.media

import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation

object ViewAnimator {
    private const val DURATION = 300L

    fun show(view: View) {
        view.visibility = View.VISIBLE
    }

    fun hide(view: View) {
        view.visibility = View.GONE
    }

    /**
     * The share page slides in from the right, and out again.
     */
    fun slideIn(view: View) {
        view.visibility = View.VISIBLE
        // The view starts one full screen width to the right, so the slide crosses the whole
        // screen.
        view.translationX = view.resources.displayMetrics.widthPixels.toFloat()
        view.animate().translationX(0f).setDuration(DURATION).start()
    }

    fun slideOut(view: View) {
        // Visibility only changes when the animation ends, so the view stays visible while it
        // slides out.
        view.animate().translationX(view.resources.displayMetrics.widthPixels.toFloat()).setDuration(DURATION)
            .withEndAction { view.visibility = View.GONE }.start()
    }

    fun fadeIn(view: View) {
        view.visibility = View.VISIBLE
        // Alpha is reset to 0 first, so a half-faded view still fades in from fully transparent.
        view.alpha = 0f
        view.animate().alpha(1f).setDuration(DURATION).start()
    }

    /**
     * Ends INVISIBLE, so the view keeps its space in the layout.
     */
    fun fadeOut(view: View) {
        view.animate().alpha(0f).setDuration(DURATION).withEndAction { view.visibility = View.INVISIBLE }.start()
    }

    fun highlight(view: View) {
        // Only sets the selected state; nothing is animated, and nothing in this class clears it.
        view.isSelected = true
    }

    /**
     * Blinks the view until stop.
     */
    fun start(view: View) {
        // Alpha runs from 1 to 0.3 over 600 ms and back, with no end. It is a view Animation
        // rather than a property animation, which is why clearAnimation in stop ends it.
        view.startAnimation(AlphaAnimation(1f, 0.3f).apply {
            duration = 600L
            repeatMode = Animation.REVERSE
            repeatCount = Animation.INFINITE
        })
    }

    fun stop(view: View) {
        view.clearAnimation()
    }
}
