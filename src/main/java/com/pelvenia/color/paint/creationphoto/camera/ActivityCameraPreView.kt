/*
 * Runs a CameraX photo screen: once the camera permission is granted, it binds preview, capture
 * and analysis use cases to the activity lifecycle. A tap on the shutter detaches the viewfinder
 * and saves a photo to a fixed path. The photo is then loaded into a preview ImageView and its
 * faces are counted. With at least one face, a scan animation runs, then an optional reward video,
 * then editing in another activity. With no face, a hint is shown instead. Mutable camera state
 * (provider, lens, use cases) is shared between the click handlers, the permission flow and the
 * provider callback.
 */
package com.pelvenia.color.paint.creationphoto.camera

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.camera.core.AspectRatio
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.lifecycle.lifecycleScope
import com.photoeditor.creationphoto.R
import com.pelvenia.color.paint.creationphoto.activity.ActivityBase
import com.pelvenia.color.paint.creationphoto.activity.ActivityMediaSelect
import com.pelvenia.color.paint.creationphoto.activity.ActivitySpecialFunc
import com.pelvenia.color.paint.creationphoto.bean.BeanHomeItem
import com.pelvenia.color.paint.creationphoto.bean.MediaSource
import com.google.android.material.snackbar.Snackbar
import app.GlideApp
import ad.loader.AdManager
import app.analytics.Analytics
import app.media.MediaImageUtil
import app.media.ViewAnimator
import app.image.loader.Logger
import app.image.loader.ToastHelper
import app.reward.hint.RewardHintTask
import com.bumptech.glide.load.engine.DiskCacheStrategy
import java.io.File
import java.nio.ByteBuffer
import java.util.ArrayDeque
import java.util.concurrent.Executors
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The default layout id is passed to the base activity; the class also receives view clicks and ad
 * callbacks.
 */
class ActivityCameraPreView(contentLayoutId: Int = R.layout.activity_camera_preview) : ActivityBase(contentLayoutId),View.OnClickListener, AdManager.AdCallback{

    companion object {
        /**
         * Reference ratios of long side to short side, compared in chooseAspectRatio.
         */
        private const val RATIO_4_3_VALUE = 4.0 / 3.0
        private const val RATIO_16_9_VALUE = 16.0 / 9.0

        @JvmStatic
        fun start(context: Context, startFrom : String, editBean : BeanHomeItem, finishCurrent: Boolean = false){
            // The extra keys "editBean" and "from" must match the lazy readers of editBean and
            // startFrom below.
            context.startActivity(Intent(context,ActivityCameraPreView::class.java).putExtra("editBean",editBean).putExtra("from",startFrom))
            if(finishCurrent && context is Activity){
                context.finish()
            }
        }
    }

    private var faceDetected = false
    private var noFaceDetected = false
    /**
     * Guards showNoFaceHint so a second no-face result does not restart the fade while one hint is
     * still on screen.
     */
    private var notDetectedHintShown = false
    private var previewBitmap: Bitmap? = null

    override fun onRewardOpened() {

    }

    override fun onInterstitialOpened() {
    }

    override fun onInterstitialClosed() {
    }

    private fun showFaceHint(){
        // Fades the hint in over 150 ms and schedules the fade-out 3000 ms later; unlike
        // showNoFaceHint it has no guard.
        findViewById<TextView>(R.id.tv_camera_hint).text = getString(R.string.camera_face_hint)
        findViewById<TextView>(R.id.tv_camera_hint).animate().alpha(1f).setDuration(150).start()
        findViewById<TextView>(R.id.tv_camera_hint).postDelayed({
            findViewById<TextView>(R.id.tv_camera_hint).animate().alpha(0f)
                .setDuration(150)
                .start()
        },3000L)
    }

    private fun showNoFaceHint(){
        // While a no-face hint is showing, further calls return at once.
        if(notDetectedHintShown){
            return
        }
        notDetectedHintShown = true
        findViewById<TextView>(R.id.tv_camera_hint).text = getString(R.string.camera_face_not_detected)
        findViewById<TextView>(R.id.tv_camera_hint).animate().alpha(1f).setDuration(150).start()
        findViewById<TextView>(R.id.tv_camera_hint).postDelayed({
            findViewById<TextView>(R.id.tv_camera_hint).animate().alpha(0f)
                .setDuration(150)
                .start()
            // Cleared only inside the delayed fade-out, so the next no-face hint can appear only
            // after about 3 seconds.
            notDetectedHintShown = false
        },3000L)
    }

    private fun enableCameraPreview(){
        findViewById<LinearLayout>(R.id.ll_permission).visibility = View.GONE
        // Posting defers this work until after the view finder is laid out, so its logged width
        // and height are the measured ones.
        findViewById<PreviewView>(R.id.view_finder).post {
            Logger.log(msg = "view finder info : ${findViewById<PreviewView>(R.id.view_finder).width}  ${findViewById<PreviewView>(R.id.view_finder).height}")
            // Listeners are attached before the provider is requested so the switch button starts
            // disabled; the provider callback then enables it.
            setupClickListeners()
            initCameraProvider()
            showFaceHint()
        }
    }

    /**
     * editType 0 or 1 opens ActivitySpecialFunc and 2 uses startCutout. Any other value does
     * nothing.
     */
    private fun startEdit(){
        // The captured file at photoPath is the source handed to the editor.
        val mediaSource = MediaSource(photoUri = photoPath)
        Logger.log(msg = "startEdit===${editBean!!.editType}")

        // editBean is not null here because onCreate finishes the activity when it is missing.
        when(editBean!!.editType){
            0,1 ->{
                ActivitySpecialFunc.start(this,mediaSource,editBean!!, "camera", true)
            }
            2 -> {
                // The loading bar from this layout is passed so the cutout step can show progress.
                startCutout(mediaSource,editBean!!, findViewById(R.id.pb_camera_loading), "camera",true)
            }
        }
    }

    override fun onRewardResult(rewardUser: Boolean) {
        // Editing starts whatever rewardUser is, so closing the video early still proceeds.
        startEdit()
    }

    private fun updateSwitchCameraState(){
        try {
            // Switching needs both lenses; if the query throws, the button stays disabled.
            findViewById<LinearLayout>(R.id.ll_switch_camera).isEnabled =  hasBackCamera() && hasFrontCamera()
        }catch (e : Exception){
            findViewById<LinearLayout>(R.id.ll_switch_camera).isEnabled = false
        }
    }

    private fun setupClickListeners() {
        // Listener for button used to capture photo
        findViewById<View>(R.id.v_camera_capture).setOnClickListener(PhotoCaptureClickListener(this@ActivityCameraPreView))

        // Listener for button used to switch cameras
        findViewById<LinearLayout>(R.id.ll_switch_camera).apply {
            // Starts disabled until updateSwitchCameraState runs in the provider callback; this
            // listener replaces the one set in onCreate.
            isEnabled = false
            setOnClickListener {
                // Toggles FRONT to BACK and anything else to FRONT, so an UNKNOWN lens becomes
                // FRONT.
                lensFacing = if (CameraSelector.LENS_FACING_FRONT == lensFacing) {
                    CameraSelector.LENS_FACING_BACK
                } else {
                    CameraSelector.LENS_FACING_FRONT
                }
                // Rebuilds and rebinds every use case for the new lens.
                bindCameraUseCases()
            }
        }
    }

    /**
     * Holds the activity explicitly and reads its private camera fields, because the class is
     * nested and not inner.
     */
    class PhotoCaptureClickListener(private val activity: ActivityCameraPreView) : View.OnClickListener{
        override fun onClick(v: View) {
            // Get a stable reference of the modifiable image capture use case
            activity.imageCapture?.let { imageCapture ->

                activity.findViewById<View>(R.id.v_camera_capture).isClickable = false

                // Create output file to hold the image
                val photoFile = File(activity.photoPath)
                val metadata = ImageCapture.Metadata().apply {
                    // Mirror image when using the front camera
                    isReversedHorizontal = activity.lensFacing == CameraSelector.LENS_FACING_FRONT
                }

                // Create output options object which contains file + metadata
                val outputOptions = ImageCapture.OutputFileOptions.Builder(photoFile)
                    .setMetadata(metadata)
                    .build()

                // Detaches the viewfinder from the preview stream; it is re-attached on error or
                // by the recapture branch.
                activity.preview?.setSurfaceProvider(null)

                // Set up image capture listener, which is triggered after photo has
                // been taken
                imageCapture.takePicture(
                    outputOptions, activity.analysisExecutor, PhotoSaveCallback(activity.photoPath))
            }
        }

        /**
         * Inner so that it can reach the enclosing listener's activity; path is the file the
         * capture was written to.
         */
        inner class PhotoSaveCallback(private val path: String) : ImageCapture.OnImageSavedCallback {
            override fun onError(exc: ImageCaptureException) {
                Logger.log(msg = "Photo capture failed: ${exc.message}")
                // Posts to the main thread because view and use-case calls must not run on the
                // executor.
                activity.findViewById<View>(R.id.v_camera_capture).post {
                    // The viewfinder was detached for the capture; the live feed comes back.
                    activity.preview?.setSurfaceProvider(activity.findViewById<PreviewView>(R.id.view_finder).surfaceProvider)
                    activity.findViewById<View>(R.id.v_camera_capture).isClickable = true
                }
            }

            override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                Logger.log(msg = "take photo success==")
                // The viewfinder stays detached on success; only a recapture or a failed scan
                // brings the live feed back.
                activity.findViewById<ImageView>(R.id.iv_preview).post {
                    activity.findViewById<View>(R.id.v_camera_capture).isClickable = true
                    activity.loadPreviewAndDetectFaces(path)
                }
            }
        }
    }

    private fun loadPreviewAndDetectFaces(previewFilePath : String){
        // The coroutine is tied to the activity lifecycle, so it is cancelled if the screen is
        // destroyed mid-load.
        lifecycleScope.launch {
            previewBitmap = withContext(Dispatchers.IO){
                // Decodes the saved file at the ImageView's size with center crop and blocks on
                // get() inside the IO dispatcher. Memory and disk caches are skipped because the
                // same path is rewritten on each capture, and a cached entry would show the
                // previous photo.
                GlideApp.with(findViewById<ImageView>(R.id.iv_preview)).load(previewFilePath).skipMemoryCache(true).override(findViewById<ImageView>(R.id.iv_preview).width, findViewById<ImageView>(R.id.iv_preview).height).centerCrop().diskCacheStrategy(DiskCacheStrategy.NONE).submit(findViewById<ImageView>(R.id.iv_preview).width,findViewById<ImageView>(R.id.iv_preview).height).get().toBitmap()
            }
            // Back on the main dispatcher here, so the bitmap can be set directly.
            findViewById<ImageView>(R.id.iv_preview).setImageBitmap(previewBitmap)

            // 0 when there is no bitmap or no result, 10 when detection fails
            val faceNum = withContext(Dispatchers.IO){
                // Worked cases: no bitmap gives 0, so the no-face hint is shown; a null count
                // gives 0; a thrown exception gives 10, which is at least 1, so the scan path
                // runs.
                runCatching {(previewBitmap ?: return@runCatching 0).let { MediaImageUtil.detectFaceCount(it) } ?: 0 }.getOrDefault(10)
            }

            Logger.log(msg = "detect face num : $faceNum")

            // Any count below one is treated as "no face"; the user must tap recapture.
            if(faceNum < 1){
                noFaceDetected = true
                showNoFaceHint()
            }else {
                faceDetected = true
                noFaceDetected = false
                // The scan animation runs over the container; one of the two callbacks decides
                // what happens next.
                runScan(
                    parent = findViewById<ConstraintLayout>(R.id.cl_camera_container),
                    bitmap = previewBitmap!!,
                    invokeSuc = {
                        if (canShowAd) {
                            // With ads allowed and a reward video loaded, editing waits for
                            // onRewardResult; otherwise it starts immediately.
                            if(AdManager.hasRewardVideo(this@ActivityCameraPreView)) {
                                AdManager.showRewardVideo(this@ActivityCameraPreView, "loading", this@ActivityCameraPreView)
                                ToastHelper.show(R.string.photo_scan_reward_hint_1)
                                // Posts the hint task 5 seconds later on the base activity's
                                // handler.
                                handler.postDelayed(RewardHintTask, 5000L)
                            }else {
                                startEdit()
                            }
                        }else {
                            startEdit()
                        }
                    },
                    invokeFailed = {
                        findViewById<LinearLayout>(R.id.ll_recapture).performClick()
                    }
                )
            }
        }
    }

    /**
     * Clicks on views with no branch here, such as ll_confirm, fall through and do nothing.
     */
    override fun onClick(v: View) {
        when(v.id){
            R.id.iv_camera_cancel -> {
                // When opened from the album, cancel goes back to media selection; otherwise it
                // just finishes.
                if(startFrom == "album"){
                    ActivityMediaSelect.MediaSelectLauncher.startMediaSelect(this, editBean!!,"",true)
                }else{
                    finish()
                }
            }
            R.id.v_click_holder -> {
                ToastHelper.show(R.string.process_image)
            }
            R.id.ll_album -> {
                ActivityMediaSelect.MediaSelectLauncher.startMediaSelect(this, editBean!!,"camera",true)
            }
            R.id.ll_recapture -> {
                // Re-attaches the viewfinder detached at capture time; an exception is ignored so
                // the UI reset below still runs.
                try {
                    preview?.run {
                        setSurfaceProvider(findViewById<PreviewView>(R.id.view_finder).surfaceProvider)
                    }
                }catch (e : Exception){
                }
                // Restores the capture controls and clears the frozen preview image, returning the
                // screen to its state after onCreate.
                findViewById<Group>(R.id.group_capture_component).visibility = View.VISIBLE
                findViewById<Group>(R.id.group_edit_start_component).visibility = View.GONE
                findViewById<View>(R.id.v_camera_capture).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_preview).setImageBitmap(null)
            }
        }
    }

    /**
     * Resolved once per instance, so the capture listener, the save callback and startEdit all use
     * the same file.
     */
    private val photoPath : String by lazy { Logger.getCameraPhotoPath(this) }

    /**
     * Built once, so the isShown check refers to the same snackbar each time.
     */
    private val permissionSnackbar: Snackbar by lazy {
        Snackbar.make(window.decorView, R.string.camera_permission_des, Snackbar.LENGTH_LONG)
            .setAction(R.string.permission_req) { Logger.openPermissionSettings(this) }
    }

    /**
     * Compared with "album" in onCreate and in the cancel branch; it may be null when the extra is
     * absent.
     */
    private val startFrom: String? by lazy { intent.getStringExtra("from") }

    private val editBean: BeanHomeItem? by lazy { intent.getParcelableExtra<BeanHomeItem>("editBean") }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Every later editBean!! depends on this early exit.
        if(editBean == null){
            finish()
            return
        }

        Analytics.track("camera_page",this)

        findViewById<Group>(R.id.group_capture_component).visibility = View.VISIBLE
        findViewById<Group>(R.id.group_edit_start_component).visibility = View.GONE
        findViewById<View>(R.id.v_camera_capture).visibility = View.VISIBLE

        findViewById<LinearLayout>(R.id.ll_album).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_switch_camera).setOnClickListener(this)
        // The capture and switch listeners set here are replaced in setupClickListeners once the
        // preview starts.
        findViewById<View>(R.id.v_camera_capture).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_recapture).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_confirm).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_camera_cancel).setOnClickListener(this)
        findViewById<View>(R.id.v_click_holder).setOnClickListener(this)
        // The holder view is attached but set not clickable, so its toast branch fires only if
        // another part of the code enables it.
        findViewById<View>(R.id.v_click_holder).isClickable = false

        findViewById<TextView>(R.id.tv_permission_req).setOnClickListener { Logger.openPermissionSettings(this) }

        // Draws attention to the album button when the user came from the album.
        if(startFrom == "album"){
            ViewAnimator.highlight(findViewById<LinearLayout>(R.id.ll_album))
        }
    }

    override fun onDestroy() {
        // Stops the thread used by the analyzer and the capture callback.
        analysisExecutor.shutdown()
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key is consumed, so the only exit is the cancel button.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 100 is the request code used in onResume.
        if(requestCode == 100){
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED){
                // cameraSetupDone keeps onResume and this callback from both starting the camera.
                if(!cameraSetupDone){
                    enableCameraPreview()
                    cameraSetupDone = true
                }
            }else{
                // A denial leaves the permission panel visible and offers a shortcut to the app's
                // settings.
                if(!permissionSnackbar.isShown){
                    permissionSnackbar.show()
                }
            }
        }
    }

    /**
     * Reset in onResume when the permission is missing, so a later grant starts the preview again.
     */
    private var cameraSetupDone = false

    /**
     * Limits the system dialog to one automatic request per activity instance; later attempts go
     * through the settings shortcut.
     */
    private var permissionRequested = false

    override fun onResume() {
        super.onResume()
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED){
            if(!cameraSetupDone){
                enableCameraPreview()
                cameraSetupDone = true
            }
        }else{
            // Returning from settings with the permission still off re-shows the permission panel.
            cameraSetupDone = false
            findViewById<LinearLayout>(R.id.ll_permission).visibility = View.VISIBLE
            if(!permissionRequested) {
                permissionRequested = true
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.CAMERA),
                    100
                )
            }
        }
    }

    /** Analyzer that reports the average luma of each frame to its listeners */
    class BrightnessAnalyzer internal constructor(
        listener: ((luma: Double) -> Unit)? = null): ImageAnalysis.Analyzer{

        // When the number of frame samples reaches this number, the oldest timestamp is discarded
        val maxFrameCount = 8
        // Timestamps of the last frames
        val frameTimestamps = ArrayDeque<Long>(5)
        // List of external listeners that are interested in the luma value from the analyzer
        val listeners = ArrayList<(luma: Double) -> Unit>().apply { listener?.let { add(it) } }

        /**
         * Copies the whole buffer from position zero, whatever earlier reads left behind.
         */
        fun ByteBuffer.readBytes(): ByteArray {
            rewind()    // Rewind the buffer to zero
            val data = ByteArray(remaining())
            get(data)   // Copy the buffer into a byte array
            return data // Return the byte array
        }

        override fun analyze(image: ImageProxy) {

            // Closing is required even when skipping, because CameraX delivers no new frame until
            // the previous one is closed.
            if (listeners.isEmpty()) {
                image.close()
                return
            }

            // Add current frame timestamp to queue, make sure we don't go over maxFrameCount samples
            frameTimestamps.push(System.currentTimeMillis())
            // push adds at the head and removeLast drops the oldest. Example: pushing an eighth
            // timestamp makes the size 8, so one is removed and at most 7 remain.
            while(frameTimestamps.size >= maxFrameCount) frameTimestamps.removeLast()
            val timestampFirst = frameTimestamps.peekFirst() ?: System.currentTimeMillis()
            val timestampLast = frameTimestamps.peekLast() ?: System.currentTimeMillis()
            val framesPerSecond = 1.0 / ((timestampFirst - timestampLast) /
                    frameTimestamps.size.coerceAtLeast(1).toDouble()) * 1000.0

            // Plane 0 of the default YUV_420_888 analysis format is the Y (luma) plane.
            val buffer = image.planes[0].buffer
            val data = buffer.readBytes()
            // Bytes are signed, so masking maps, for example, -1 to 255 before averaging.
            val pixels = data.map { it.toInt() and 0xFF }
            val luma = pixels.average()
            listeners.forEach { it(luma) }

            // Closing releases the frame so the next one can arrive.
            image.close()
        }
    }

    /**
     * Single-threaded, so analyzer calls and the capture callback run one at a time.
     */
    private val analysisExecutor = Executors.newSingleThreadExecutor()

    private var imageCapture: ImageCapture? = null

    /**
     * Front is only a starting value; initCameraProvider replaces it based on the lenses it finds.
     */
    private var lensFacing: Int = CameraSelector.LENS_FACING_FRONT
    private var imageAnalysis: ImageAnalysis? = null
    private var camera: Camera? = null
    private var cameraProvider: ProcessCameraProvider? = null
    private var preview: Preview? = null

    /**
     * Rebuilds every use case with the display's aspect ratio and rotation, so both a first start
     * and a lens switch go through here.
     */
    private fun bindCameraUseCases() {

        // Get screen metrics used to setup camera for full screen resolution
        val metrics = DisplayMetrics().also { findViewById<PreviewView>(R.id.view_finder).display.getRealMetrics(it) }
        Logger.log(msg = "Screen metrics: ${metrics.widthPixels} x ${metrics.heightPixels}")

        // The choice depends only on the real display size, not the view finder's size.
        val screenAspectRatio = chooseAspectRatio(metrics.widthPixels, metrics.heightPixels)
        Logger.log(msg = "Preview aspect ratio: $screenAspectRatio")

        // Rotation is shared by all three use cases so that preview, capture and analysis agree on
        // orientation.
        val rotation = findViewById<PreviewView>(R.id.view_finder).display.rotation

        // CameraProvider
        val cameraProvider = cameraProvider
            ?: throw IllegalStateException("Camera initialization failed.")

        // Preview
        preview = Preview.Builder()
            .setTargetAspectRatio(screenAspectRatio)
            .setTargetRotation(rotation)
            .build()

        // ImageCapture
        imageCapture = ImageCapture.Builder()
            .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
            .setTargetAspectRatio(screenAspectRatio)
            .setTargetRotation(rotation)
            .build()

        // ImageAnalysis
        imageAnalysis = ImageAnalysis.Builder()
            .setTargetAspectRatio(screenAspectRatio)
            .setTargetRotation(rotation)
            .build()
            .also{
                // A non-null no-op listener keeps the analyzer's listener list non-empty.
                it.setAnalyzer(analysisExecutor,  BrightnessAnalyzer { })
            }

        // Unbind the use-cases before rebinding them
        cameraProvider.unbindAll()

        // A binding failure, or no camera (lensFacing unknown, which the selector rejects), is only logged,
        // leaving no use case bound.
        try {
            // A variable number of use-cases can be passed here -
            // camera provides access to CameraControl & CameraInfo
            camera = cameraProvider.bindToLifecycle(
                this, CameraSelector.Builder().requireLensFacing(lensFacing).build(), preview, imageCapture, imageAnalysis)

            // Attach the viewfinder's surface provider to preview use case
            preview?.setSurfaceProvider(findViewById<PreviewView>(R.id.view_finder).surfaceProvider)
        } catch (exc: Exception) {
            Logger.log(msg = "Use case binding failed")
        }
    }

    private fun hasBackCamera(): Boolean {
        // False until the provider has been obtained.
        return cameraProvider?.hasCamera(CameraSelector.DEFAULT_BACK_CAMERA) ?: false
    }

    private fun hasFrontCamera(): Boolean {
        return cameraProvider?.hasCamera(CameraSelector.DEFAULT_FRONT_CAMERA) ?: false
    }

    private fun  chooseAspectRatio(width: Int, height: Int): Int {
        // Worked example: 1080x2400 gives 2.22, which is 0.44 from 16:9 and 0.89 from 4:3, so 16:9
        // is chosen; 1200x1600 gives exactly 4:3.
        val previewRatio = max(width, height).toDouble() / min(width, height)
        // An exact tie picks 4:3.
        if (abs(previewRatio - RATIO_4_3_VALUE) <= abs(previewRatio - RATIO_16_9_VALUE)) {
            return AspectRatio.RATIO_4_3
        }
        return AspectRatio.RATIO_16_9
    }

    private fun initCameraProvider(){
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)

        // The listener runs on the main executor, so the view updates and the binding below happen
        // on the UI thread.
        cameraProviderFuture.addListener(Runnable {
            cameraProvider = cameraProviderFuture.get()

            // Unknown when neither a front nor a back camera is available
            lensFacing = when {
                // Front is preferred; unknown is kept when neither lens exists.
                hasFrontCamera() -> CameraSelector.LENS_FACING_FRONT
                hasBackCamera() -> CameraSelector.LENS_FACING_BACK
                else -> CameraSelector.LENS_FACING_UNKNOWN
            }

            // The provider is now set, so the lens queries return real answers.
            updateSwitchCameraState()

            // Binding happens only after the provider is stored, which is what bindCameraUseCases
            // requires.
            bindCameraUseCases()
        }, ContextCompat.getMainExecutor(this))
    }

}
