/*
 * A full-screen popup that plays two Lottie animations over a scanned bitmap and fades in a staged
 * series of text and icon pairs, ending with a result line. Call showScan first: it resets every
 * stage view to invisible, starts both animations and shows the window. Then showFirstStage
 * through showResultStage each fade their views to fully opaque. Dismissing the popup cancels both
 * animations.
 */
package com.pelvenia.color.paint.creationphoto.pop

import android.content.Context
import android.graphics.Bitmap
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.PopupWindow
import app.analytics.Analytics
import com.airbnb.lottie.LottieAnimationView
import com.pelvenia.color.paint.creationphoto.view.ViewImageCameraScan
import com.photoeditor.creationphoto.R

class PopCameraScan(private val context: Context) : PopupWindow(context) {

    private val circleAnim: LottieAnimationView
    private val scanAnim: LottieAnimationView
    private var firstText: View
    private var firstIcon: View
    private var secondText: View
    private var secondIcon: View
    private var thirdText: View
    private var thirdIcon: View
    private var resultText: View
    private var scanImage: ViewImageCameraScan

    /**
     * Length in milliseconds of every stage fade.
     */
    private val animDuration = 1000L
    /**
     * One linear interpolator is created on first use and shared by all the fade animations.
     */
    private val interpolator by lazy {
        LinearInterpolator()
    }


    init {
        // Disabling clipping lets the full-screen window extend past the screen edges.
        setClippingEnabled(false)
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        setBackgroundDrawable(null)
        contentView = LayoutInflater.from(context).inflate(R.layout.pop_camera_scan, null)

        circleAnim = contentView.findViewById(R.id.lav_circle)
        scanAnim = contentView.findViewById(R.id.lav_scan)
        firstText = contentView.findViewById(R.id.tv_scan_first)
        firstIcon = contentView.findViewById(R.id.iv_scan_first)
        secondText = contentView.findViewById(R.id.tv_scan_second)
        secondIcon = contentView.findViewById(R.id.iv_scan_second)
        thirdText = contentView.findViewById(R.id.tv_scan_third)
        thirdIcon = contentView.findViewById(R.id.iv_scan_third)
        resultText = contentView.findViewById(R.id.tv_scan_res)
        scanImage = contentView.findViewById(R.id.iv_media_scan_pop_container)

        // Both animations are cancelled on dismiss; any exception is swallowed so dismissal always
        // completes.
        setOnDismissListener {
            try {
                circleAnim.cancelAnimation()
                scanAnim.cancelAnimation()
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Fades only ever raise alpha, so this reset to 0 is what lets the stages fade in again each
     * time the same popup is reused through showScan.
     */
    private fun hideViews() {
        firstText.alpha = 0f
        firstIcon.alpha = 0f
        secondText.alpha = 0f
        secondIcon.alpha = 0f
        thirdText.alpha = 0f
        thirdIcon.alpha = 0f
        resultText.alpha = 0f
    }

    fun showScan(parentView: View?,bitmap: Bitmap) {
        // The event is tracked, and the animations are started, even when parentView is null and
        // nothing is shown.
        Analytics.track("loading_page", context)
        hideViews()
        // A failure to start the animations is ignored, so the popup is still shown.
        try {
            circleAnim.playAnimation()
            scanAnim.playAnimation()
        } catch (e: Exception) {

        }

        // With a null parent the window is not shown and the bitmap is not set.
        if (parentView != null) {
            showAtLocation(parentView, Gravity.NO_GRAVITY, 0, 0)
            scanImage.setScanBitmap(bitmap)
        }
    }

    /**
     * Each stage fades both of its views from their current alpha to 1 over animDuration; after
     * hideViews that is a full 0 to 1 fade.
     */
    fun showFirstStage() {
        firstText.animate().alpha(1.0f).setDuration(animDuration).setInterpolator(interpolator).start()
        firstIcon.animate().alpha(1.0f).setDuration(animDuration).setInterpolator(interpolator).start()
    }

    fun showSecondStage() {
        secondText.animate().alpha(1.0f).setDuration(animDuration).setInterpolator(interpolator).start()
        secondIcon.animate().alpha(1.0f).setDuration(animDuration).setInterpolator(interpolator).start()
    }

    fun showThirdStage() {
        thirdText.animate().alpha(1.0f).setDuration(animDuration).setInterpolator(interpolator).start()
        thirdIcon.animate().alpha(1.0f).setDuration(animDuration).setInterpolator(interpolator).start()
    }

    fun showResultStage() {
        resultText.animate().alpha(1.0f).setDuration(animDuration).setInterpolator(interpolator).start()
    }

}
