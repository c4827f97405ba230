/*
 * Lets the user apply a server-side photo effect, either an age change (editType 0) or a template
 * fusion (editType 1), to one image and keep the result. onCreate reads the MediaSource and
 * BeanHomeItem from saved state or the intent and fills the horizontal list. After layout it
 * measures heights and calls loadMediaAndProcess, then layoutPreview, which fits and decodes the
 * image and may auto-select an entry. Selecting an entry shows a cached result, or covers the
 * preview with a blurred thumbnail and runs startProcessing, directly or after a rewarded ad. The
 * shown result lives in resultBitmap, and all bitmaps are recycled in onDestroy.
 */
package com.pelvenia.color.paint.creationphoto.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.util.Size
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.photoeditor.creationphoto.R
import com.pelvenia.color.paint.creationphoto.bean.BeanHomeItem
import com.pelvenia.color.paint.creationphoto.bean.BeanSpecialFunc
import com.pelvenia.color.paint.creationphoto.bean.MediaSource
import com.pelvenia.color.paint.creationphoto.camera.ActivityCameraPreView

import ad.loader.AdManager
import app.analytics.Analytics
import app.edit.adapter.SpecialFuncAdapter
import app.image.loader.BitmapLoader
import app.image.loader.DeviceIdHelper
import app.image.loader.Logger
import app.image.loader.ToastHelper
import app.media.DisplayUtil
import app.media.MediaImageUtil
import app.media.ViewAnimator
import app.net.api.ApiManager

import com.google.gson.JsonArray
import com.google.gson.JsonObject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import kotlin.jvm.JvmStatic

/**
 * List taps arrive through OnItemClickListener in onItemClick, and rewarded-ad outcomes arrive
 * through AdManager.AdCallback in onRewardResult.
 */
class ActivitySpecialFunc : ActivityEdit(), OnItemClickListener, AdManager.AdCallback {
    override fun getContentLayoutId(): Int = R.layout.activity_speical_func
    private var mediaSource: MediaSource? = null
    /**
     * Built on first use on the main thread. The spacing is the dp_8 dimension in whole pixels,
     * and the adapter reports taps back to onItemClick.
     */
    private val funcAdapter: SpecialFuncAdapter by lazy(LazyThreadSafetyMode.NONE) { SpecialFuncAdapter(resources.getDimension(R.dimen.dp_8).toInt()).also { it.setOnItemClickListener(this) } }
    private val layoutManager: LinearLayoutManager by lazy { LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false) }
    /**
     * screenWidth and availableHeight bound the preview box, and layoutPreview sets both before
     * any fitting.
     */
    private var screenWidth = 0f
    private var availableHeight = 0f
    /**
     * The fitted image size in pixels, computed in layoutPreview and reused as the decode bounds.
     */
    private var contentWidth = 0
    private var contentHeight = 0
    /**
     * Only the first uncached selection skips the ad step in selectFunc, and it is cleared there.
     */
    private var isFirstLoad = true
    /**
     * Results are keyed by list position, not funcRelation. This works because the list is built
     * once per screen.
     */
    private val processImageCache = HashMap<Int, Bitmap>()
    /**
     * Blurred thumbnails, keyed by list position like processImageCache, so each mask is blurred
     * once.
     */
    private val maskBitmapCache = HashMap<Int, Bitmap>()
    /**
     * The decoded, flipped and rotated source image. It is what gets sent for processing and what
     * the "0" entry shows.
     */
    private var originalBitmap: Bitmap? = null
    private var editBean: BeanHomeItem? = null
    /**
     * The image currently shown and returned by getEditBitmap. It starts as originalBitmap and is
     * replaced on each successful or cached selection.
     */
    private var resultBitmap: Bitmap? = null
    /**
     * onItemClick checks this to reject taps while a request is running.
     */
    private var processJob: Job? = null
    /**
     * Holds the request launcher. It is cleared on success and kept on failure so the retry button
     * can run it again.
     */
    private var retryTask: Runnable? = null

    /**
     * Computed once. It falls back to the analytics distinct id, then to an empty string.
     */
    private val androidIdLazy: String by lazy {
        var androidId = DeviceIdHelper.getDeviceId(this)
        if (androidId.isEmpty()) {
            androidId = Analytics.getDistinctId(this) ?: ""
        }
        androidId
    }
    /**
     * The funcRelation of the entry being processed. buildRequestParams reads it when the request
     * is built, not when the entry is tapped.
     */
    private var templateKey = ""
    /**
     * The cache key onProcessSuccess stores under. It is -1 until something is selected.
     */
    private var selectedPosition = -1
    private var editSource = ""
    /**
     * Set by setupRecyclerView when an entry matches editBean.autoApplyRelation. layoutPreview
     * selects it once the bitmap exists.
     */
    private var autoApplyPosition = -1

    private var startFrom = ""

    /**
     * Only the three inputs are saved. Caches and bitmaps are not, so a recreated screen decodes
     * and processes again.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("mediaSource", mediaSource)
        outState.putParcelable("editBean", editBean)
        outState.putString("startFrom", startFrom)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saved state wins over the intent for all three values, so a restore ignores the
        // launching extras.
        mediaSource = if (savedInstanceState != null) {
            savedInstanceState.getParcelable("mediaSource")
        } else {
            intent.getParcelableExtra("mediaSource")
        }
        editBean = if (savedInstanceState != null) {
            savedInstanceState.getParcelable("editBean")
        } else {
            intent.getParcelableExtra("editBean")
        }
        startFrom = if (savedInstanceState != null) {
            savedInstanceState.getString("startFrom") ?: ""
        } else {
            intent.getStringExtra("startFrom") ?: ""
        }
        // All later code uses !! on both values, so the screen closes before wiring any view if
        // either is missing.
        if (mediaSource == null || editBean == null) {
            exitPage()
            return
        }

        findViewById<View>(R.id.v_special_func_action).setOnClickListener(this)
        findViewById<TextView>(R.id.v_process_error_retry).setOnClickListener(this)

        setupRecyclerView()

        // The outer post waits for the container's layout and the inner one for the list's, so
        // layoutPreview subtracts a measured list height rather than the zero seen before layout.
        findViewById<FrameLayout>(R.id.fl_edit_layout_container).post {
            findViewById<RecyclerView>(R.id.rv_cutout).post {
                loadMediaAndProcess(findViewById<RecyclerView>(R.id.rv_cutout).height)
            }
        }

        // This label becomes the analytics source and the ad placement name in onClick. For
        // example, editType 1 with subEditType 3 gives "sex", and any other editType gives an
        // empty label.
        val modeSource = when(editBean!!.editType){
            0->{
                when(editBean!!.subEditType){
                    0-> {
                        "young"
                    }
                    1->{
                        "old"
                    }
                    else ->{
                        ""
                    }
                }
            }
            1->{
                when(editBean!!.subEditType){
                    2->{
                        "face"
                    }
                    3->{
                        "sex"
                    }
                    else ->{
                        "retro"
                    }
                }
            }
            else ->{
                ""
            }
        }
        editSource = modeSource
        Analytics.track("edit_source", this, "source", modeSource,"entrance",editBean!!.editEntrance)
    }

    private fun exitPage() {
        finish()
    }

    /**
     * Runs on the main thread and moves only the file reads to IO. It writes back into the shared
     * MediaSource so that later code sees display-oriented sizes.
     */
    private fun loadMediaAndProcess(listHeight: Int) {
        lifecycleScope.launch {
            val mediaSource = mediaSource!!
            val uri = mediaSource.photoUri
            val rotation = withContext(Dispatchers.IO) { BitmapLoader.getRotationAngle(uri, this@ActivitySpecialFunc) }
            mediaSource.rotation = rotation

            // The image size is read from the file only when the source did not supply it.
            if (mediaSource.width == 0 || mediaSource.height == 0) {
                val size: Size = withContext(Dispatchers.IO) { BitmapLoader.getImageSize(uri) }
                mediaSource.width = size.width
                mediaSource.height = size.height
            }

            // A zero side after the lookup means the size could not be read. Stopping here also
            // keeps layoutPreview from dividing by zero.
            if (mediaSource.width == 0) {
                exitPage()
                return@launch
            }
            if (mediaSource.height == 0) {
                exitPage()
                return@launch
            }
            // Quarter turns swap the sides. For example, 4000x3000 with rotation 90 becomes 3000
            // wide and 4000 high.
            if (rotation == 90 || rotation == 270) {
                val rawWidth = mediaSource.width
                mediaSource.width = mediaSource.height
                mediaSource.height = rawWidth
            }

            layoutPreview(mediaSource.width, mediaSource.height, listHeight)
        }
    }

    private fun setupRecyclerView() {
        with(findViewById<RecyclerView>(R.id.rv_cutout)) {
            adapter = funcAdapter
            layoutManager = this@ActivitySpecialFunc.layoutManager
            (itemAnimator)?.changeDuration = 0
        }
        // Built once, so list positions stay stable as keys for both caches.
        val funcItems = createFuncItems()
        funcAdapter.setNewInstance(funcItems)
        val index = funcItems.indexOfFirst {
            it.funcRelation == editBean!!.autoApplyRelation
        }
        // indexOfFirst returns -1 when no entry matches, and then nothing is auto-applied.
        if (index != -1) {
            // Scrolls the auto-applied entry to the left edge of the list.
            layoutManager.scrollToPositionWithOffset(index, 0)
            autoApplyPosition = index
        }
    }

    /**
     * Landscape images fit the width first and shrink to the height if needed; others fit the
     * height first and shrink to the width. With a 1080 screen and 1500 free, 4000x3000 gives
     * scale 0.27 and 1080x810 centred 345 from the top. A 3000x4000 image gives 0.375, then 1125 >
     * 1080 shrinks it to 0.36, for 1080x1440 with a 30 top margin.
     */
    private suspend fun layoutPreview(width: Int, height: Int, listHeight: Int) {
        // The field becomes the container height minus the list height, i.e. the space left above
        // the list for the preview.
        this@ActivitySpecialFunc.availableHeight = (findViewById<FrameLayout>(R.id.fl_edit_layout_container).height - listHeight).toFloat()
        screenWidth = DisplayUtil.getScreenWidth(this@ActivitySpecialFunc)
        val mediaRatio = width.toFloat() / height
        var scale: Float
        if (mediaRatio > 1) {
            scale = screenWidth / width
            val scaledHeight = scale * height
            if (scaledHeight > this@ActivitySpecialFunc.availableHeight) {
                scale *= this@ActivitySpecialFunc.availableHeight / scaledHeight
            }
        } else {
            scale = this@ActivitySpecialFunc.availableHeight / height
            val scaledWidth = width * scale
            if (scaledWidth > screenWidth) {
                scale *= screenWidth / scaledWidth
            }
        }

        // toInt truncates, so the box can be a pixel smaller than the exact product.
        contentWidth = (width * scale).toInt()
        contentHeight = (height * scale).toInt()
        val offsetX = ((screenWidth - contentWidth) / 2f).toInt()
        val offsetY = ((this@ActivitySpecialFunc.availableHeight - contentHeight) / 2f).toInt()
        // Content and mask get the same params, so the blurred mask covers the photo exactly.
        val params = RelativeLayout.LayoutParams(contentWidth, contentHeight)
        params.leftMargin = offsetX
        params.rightMargin = offsetX
        params.topMargin = offsetY
        params.bottomMargin = offsetY

        findViewById<ImageView>(R.id.iv_special_func_content).layoutParams = params
        findViewById<ImageView>(R.id.iv_special_func_mask).layoutParams = params

        // The decode is bounded by the fitted box, capped at 1920 per side, in RGB_565 to halve
        // memory against ARGB_8888.
        val bitmap = BitmapLoader.loadSampledBitmap(this, mediaSource!!.photoUri, true,contentWidth.coerceAtMost(1920),contentHeight.coerceAtMost(1920),Bitmap.Config.RGB_565)
        if (bitmap != null) {
            // The mirror check runs on IO, and the flip is applied before the rotation.
            val mirror = withContext(Dispatchers.IO) { BitmapLoader.needsMirror(mediaSource!!.photoUri) }
            val original = if (mirror == 1) {
                //需要水平翻转
                MediaImageUtil.flipHorizontal(bitmap)
            } else bitmap
            val rotated = MediaImageUtil.rotate(original, mediaSource!!.rotation)
            findViewById<ImageView>(R.id.iv_special_func_content).setImageBitmap(rotated)
            originalBitmap = rotated
            // The save path has an image before any effect is applied. If the decode returns null,
            // both fields stay null.
            resultBitmap = originalBitmap
        }
        // Auto-apply waits until here because processing encodes originalBitmap.
        if (autoApplyPosition != -1){
            val funcBean = funcAdapter.getItemOrNull(autoApplyPosition)
            if (funcBean is BeanSpecialFunc) {
                selectFunc(funcBean, autoApplyPosition)
            }
        }
    }

    /**
     * The second argument is funcRelation. For editType 0 it is the age sent in the "age" array,
     * and for editType 1 it is a key into templateImageMap. The "0" entry is the unmodified photo.
     * Any editType other than 0 or 1 leaves the list empty.
     */
    private fun createFuncItems(): MutableList<BeanSpecialFunc> {
        val items = mutableListOf<BeanSpecialFunc>()
        when(editBean!!.editType){
            0->{
                when(editBean!!.subEditType){
                    0->{
                        items.add(BeanSpecialFunc(R.drawable.child_timetravel01_thumb, "0", "现在"))
                        items.add(BeanSpecialFunc(R.drawable.child_timetravel02_thumb, "30", "年轻"))
                        items.add(BeanSpecialFunc(R.drawable.child_timetravel03_thumb, "18", "少年"))
                        items.add(BeanSpecialFunc(R.drawable.child_timetravel04_thumb, "10", "童颜"))
                    }
                    1->{
                        items.add(BeanSpecialFunc(R.drawable.old_timetravel01_thumb, "0", "现在"))
                        items.add(BeanSpecialFunc(R.drawable.old_timetravel02_thumb, "50", "10年后"))
                        items.add(BeanSpecialFunc(R.drawable.old_timetravel03_thumb, "60", "20年后"))
                        items.add(BeanSpecialFunc(R.drawable.old_timetravel04_thumb, "80", "老年"))
                    }
                    else ->{
                        items.add(BeanSpecialFunc(R.drawable.child_timetravel01_thumb, "0", "现在"))
                        items.add(BeanSpecialFunc(R.drawable.child_timetravel02_thumb, "30", "年轻"))
                        items.add(BeanSpecialFunc(R.drawable.child_timetravel03_thumb, "18", "少年"))
                        items.add(BeanSpecialFunc(R.drawable.child_timetravel04_thumb, "10", "童颜"))
                        items.add(BeanSpecialFunc(R.drawable.old_timetravel02_thumb, "50", "10年后"))
                        items.add(BeanSpecialFunc(R.drawable.old_timetravel03_thumb, "60", "20年后"))
                        items.add(BeanSpecialFunc(R.drawable.old_timetravel04_thumb, "80", "老年"))
                    }
                }
            }
            1->{
                when(editBean!!.subEditType){
                    2->{
                        items.add(BeanSpecialFunc(R.drawable.gufengf01_thumb, "ancient1", ""))
                        items.add(BeanSpecialFunc(R.drawable.gufengm02_thumb, "ancient2", ""))
                        items.add(BeanSpecialFunc(R.drawable.gufengf03_thumb, "ancient3", ""))
                        items.add(BeanSpecialFunc(R.drawable.gufengm04_thumb, "ancient4", ""))
                        items.add(BeanSpecialFunc(R.drawable.gufengf05_thumb, "ancient5", ""))
                        items.add(BeanSpecialFunc(R.drawable.gufengm06_thumb, "ancient6", ""))
                        items.add(BeanSpecialFunc(R.drawable.gufengf07_thumb, "ancient7", ""))
                        items.add(BeanSpecialFunc(R.drawable.gufengm08_thumb, "ancient8", ""))
                        items.add(BeanSpecialFunc(R.drawable.gufengf09_thumb, "ancient9", ""))
                        items.add(BeanSpecialFunc(R.drawable.gufengf011_thumb, "ancient11", ""))
                    }
                    3->{
                        items.add(BeanSpecialFunc(R.drawable.transgenderf01_thumb, "gender1", ""))
                        items.add(BeanSpecialFunc(R.drawable.transgenderm02_thumb, "gender2", ""))
                        items.add(BeanSpecialFunc(R.drawable.transgenderf03_thumb, "gender3", ""))
                        items.add(BeanSpecialFunc(R.drawable.transgenderm04_thumb, "gender4", ""))
                    }
                    else ->{
                        items.add(BeanSpecialFunc(R.drawable.childf01_thumb, "childf01", ""))
                        items.add(BeanSpecialFunc(R.drawable.childf02_thumb, "childf02", ""))
                        items.add(BeanSpecialFunc(R.drawable.marriedf01_thumb, "marriedf01", ""))
                        items.add(BeanSpecialFunc(R.drawable.marriedf02_thumb, "marriedf02", ""))
                        items.add(BeanSpecialFunc(R.drawable.studentf01_thumb, "studentf01", ""))
                        items.add(BeanSpecialFunc(R.drawable.studentf02_thumb, "studentf02", ""))
                        items.add(BeanSpecialFunc(R.drawable.youthf01_thumb, "youthf01", ""))
                        items.add(BeanSpecialFunc(R.drawable.youthf02_thumb, "youthf02", ""))
                    }
                }
            }
        }
        return items
    }

    /**
     * The launch is wrapped in a Runnable so retry runs the same steps again, with templateKey
     * read fresh at that moment. errorMsg is written on the IO thread and read only after
     * withContext returns.
     */
    private fun startProcessing() {
        retryTask = Runnable {
            var errorMsg: String? = null
            processJob = lifecycleScope.launch {
                findViewById<ConstraintLayout>(R.id.cl_special_func_container).visibility = View.GONE
                ViewAnimator.show(findViewById<ProgressBar>(R.id.pb_process_image))
                val bitmap = withContext(Dispatchers.IO) {
                    try {
                        // A null originalBitmap throws here inside the try, so it ends in
                        // onProcessError with that exception's message.
                        val base64String = MediaImageUtil.encodeBase64(originalBitmap!!)
                        val response = ApiManager.getService().processImage(
                            getServerUrl(),
                            buildRequestParams(base64String)
                        )
                        // An unsuccessful response or empty body yields null with no message, so
                        // the toast falls back to its fixed text.
                        val body = if (response.isSuccessful) response.body() else null
                        var bitmap: Bitmap? = null
                        if (body != null) {
                            Logger.log(msg = "process res : ${body.code}==${body.msg}")
                            // Only code 6000 leads to decoding. The records text is turned into
                            // UTF-8 bytes for the base64 decoder, and any other code yields null.
                            if (body.code == 6000) {
                                val dataBytes = body.records!!.toByteArray(Charsets.UTF_8)
                                bitmap = MediaImageUtil.decodeBase64(dataBytes)
                            }
                        }
                        bitmap
                    } catch (e: Exception) {
                        errorMsg = e.message
                        Logger.log(msg = "process image : ${e.message}")
                        null
                    }
                }
                // This runs back on the main thread because withContext has returned.
                if (bitmap != null) {
                    onProcessSuccess(bitmap)
                } else {
                    onProcessError(errorMsg)
                }
            }
        }
        retryTask?.run()
    }

    /**
     * The result is cached under selectedPosition, so selecting that entry again skips the
     * request.
     */
    private fun onProcessSuccess(bitmap: Bitmap) {
        Logger.log(msg = "process finish : ${bitmap.width} ${bitmap.height}")
        retryTask = null
        ViewAnimator.show(findViewById<TextView>(R.id.iv_edit_save))
        ViewAnimator.hide(findViewById<RelativeLayout>(R.id.rl_special_func_container))
        ViewAnimator.hide(findViewById<ImageView>(R.id.iv_special_func_mask))
        findViewById<ImageView>(R.id.iv_special_func_content).apply {
            ViewAnimator.show(this)
            processImageCache[selectedPosition] = bitmap
            setImageBitmap(bitmap)
            resultBitmap = bitmap
        }
    }

    /**
     * retryTask is kept so the retry button shown here can rerun the request.
     */
    private fun onProcessError(errorMsg: String?) {
        Logger.log(msg = "process error==$errorMsg")
        ViewAnimator.hide(findViewById<ProgressBar>(R.id.pb_process_image))
        ViewAnimator.show(findViewById<TextView>(R.id.v_process_error_retry))
        Toast.makeText(this, if (errorMsg.isNullOrEmpty()) "图片处理失败" else errorMsg, Toast.LENGTH_SHORT).show()
    }

    override fun handleIntent(intent: Intent) {}

    /**
     * Processing starts only when the reward is granted and the pending action is "func". Other
     * granted actions go to super, and a refused reward does nothing here.
     */
    override fun onRewardResult(rewardUser: Boolean) {
        if (rewardUser) {
            if (pendingAction == "func") {
                startProcessing()
            }else{
                super.onRewardResult(rewardUser)
            }
        }
    }

    override fun onRewardOpened() {
    }

    override fun onInterstitialOpened() {
    }

    /**
     * The action button needs a loaded reward video and passes editSource as the placement. Retry
     * runs the kept retryTask, which is null after a success.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.v_special_func_action -> {
                if (AdManager.hasRewardVideo(this)) {
                    pendingAction = "func"
                    AdManager.showRewardVideo(this, editSource, this)
                } else {
                    ToastHelper.show(R.string.ad_load_fail_please_try_again_later)
                }
            }

            R.id.v_process_error_retry -> {
                ViewAnimator.show(findViewById<ProgressBar>(R.id.pb_process_image))
                ViewAnimator.hide(findViewById<TextView>(R.id.v_process_error_retry))
                retryTask?.run()
            }

            else -> super.onClick(v)
        }
    }

    /**
     * Three paths: the "0" entry, a cached result, or a new request. The request is immediate on
     * the first load and goes through the ad step after that.
     */
    private fun selectFunc(editItem: BeanSpecialFunc, position: Int) {
        lifecycleScope.launch {
            selectedPosition = position
            funcAdapter.selPosition = position
            // An earlier failure's retry would rerun its request for this entry.
            ViewAnimator.hide(findViewById<TextView>(R.id.v_process_error_retry))
            // "0" is the unmodified entry. It shows and saves originalBitmap again with no request
            // and no caching.
            if (editItem.funcRelation == "0") {
                ViewAnimator.show(findViewById<TextView>(R.id.iv_edit_save))
                ViewAnimator.hide(findViewById<ImageView>(R.id.iv_special_func_mask))
                ViewAnimator.hide(findViewById<ConstraintLayout>(R.id.cl_special_func_container))
                findViewById<ImageView>(R.id.iv_special_func_content).apply {
                    ViewAnimator.show(this)
                    resultBitmap = originalBitmap
                    setImageBitmap(originalBitmap)
                }
                return@launch
            }
            // A cache hit shows the stored result with no request and no ad.
            val bitmap = processImageCache[position]
            if (bitmap != null) {
                ViewAnimator.show(findViewById<TextView>(R.id.iv_edit_save))
                ViewAnimator.hide(findViewById<ImageView>(R.id.iv_special_func_mask))
                ViewAnimator.hide(findViewById<ConstraintLayout>(R.id.cl_special_func_container))
                findViewById<ImageView>(R.id.iv_special_func_content).apply {
                    ViewAnimator.show(this)
                    resultBitmap = bitmap
                    setImageBitmap(resultBitmap)
                }
            } else {
                templateKey = editItem.funcRelation
                // The first uncached selection shows the mask and spinner and processes
                // immediately, with no ad.
                if (isFirstLoad) {
                    isFirstLoad = false
                    showMask(position, editItem)
                    ViewAnimator.hide(findViewById<ConstraintLayout>(R.id.cl_special_func_container))
                    ViewAnimator.show(findViewById<RelativeLayout>(R.id.rl_special_func_container))

                    ViewAnimator.show(findViewById<ProgressBar>(R.id.pb_process_image))
                    startProcessing()
                } else {
                    ViewAnimator.hide(findViewById<TextView>(R.id.iv_edit_save))
                    ViewAnimator.hide(findViewById<ImageView>(R.id.iv_special_func_mask))
                    ViewAnimator.hide(findViewById<TextView>(R.id.v_process_error_retry))
                    ViewAnimator.hide(findViewById<ConstraintLayout>(R.id.cl_special_func_container))
                    ViewAnimator.show(findViewById<ImageView>(R.id.iv_special_func_content))
                    ViewAnimator.show(findViewById<RelativeLayout>(R.id.rl_special_func_container))
                    ViewAnimator.show(findViewById<ProgressBar>(R.id.pb_process_image))
                    // After a 500 ms spinner the mask appears. If ads can be shown, the action
                    // container waits for a tap and a reward; otherwise the reward is simulated to
                    // start processing.
                    mainHandler.postDelayed({
                        showMask(position, editItem)
                        ViewAnimator.hide(findViewById<ProgressBar>(R.id.pb_process_image))
                        if (canShowAd){
                            ViewAnimator.show(findViewById<ConstraintLayout>(R.id.cl_special_func_container))
                        }else{
                            pendingAction = "func"
                            onRewardResult(true)
                        }
                    }, 500)
                }
            }
        }
    }

    /**
     * Taps are ignored while a request runs (with a toast) and on the entry that is already
     * selected.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val item = adapter.getItem(position)
        if (item is BeanSpecialFunc) {
            if (processJob?.isActive == true) {
                ToastHelper.show(R.string.process_image)
                return
            }
            if (funcAdapter.selPosition == position) {
                return
            }
            selectFunc(item, position)
        } else {
            super.onItemClick(adapter, view, position)
        }
    }

    /**
     * Returns whatever is on screen: the original until an effect or cached result replaces it.
     */
    override fun getEditBitmap(): Bitmap? {
        return resultBitmap
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key is consumed on this screen
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    /**
     * resultBitmap always refers to the original or a cached result, so it is recycled through
     * these and not separately.
     */
    override fun onDestroy() {
        recycleBitmaps(originalBitmap)
        processImageCache.values.forEach { recycleBitmaps(it) }
        maskBitmapCache.values.forEach { recycleBitmaps(it) }
        maskBitmapCache.clear()
        processImageCache.clear()
        super.onDestroy()
    }

    /**
     * Null and already-recycled bitmaps are skipped, so passing the same bitmap twice is harmless.
     */
    private fun recycleBitmaps(vararg bitmapList: Bitmap?) {
        for (bitmap in bitmapList) {
            if (bitmap == null || bitmap.isRecycled) {
                continue
            }
            bitmap.recycle()
        }
    }

    /**
     * On a cache miss the thumbnail is drawn one pixel larger on each side, blurred twice at
     * radius 25, then cached. The mask is shown and the content hidden either way, even when the
     * drawable is null.
     */
    private fun showMask(position: Int, item: BeanSpecialFunc) {
        val bitmap = maskBitmapCache[position]
        if (bitmap == null) {
            val drawable = ContextCompat.getDrawable(this, item.thumbnailId)
            val newBitmap = drawable?.toBitmap(drawable.intrinsicWidth + 1, drawable.intrinsicHeight + 1, Bitmap.Config.ARGB_8888)
            if (newBitmap != null) {
                blurBitmap(this, newBitmap, 25)
                blurBitmap(this, newBitmap, 25)
                maskBitmapCache[position] = newBitmap
                findViewById<ImageView>(R.id.iv_special_func_mask).setImageBitmap(newBitmap)
            }
        } else {
            findViewById<ImageView>(R.id.iv_special_func_mask).setImageBitmap(bitmap)
        }
        ViewAnimator.show(findViewById<ImageView>(R.id.iv_special_func_mask))
        ViewAnimator.hide(findViewById<ImageView>(R.id.iv_special_func_content))
    }

    companion object {
        @JvmField
        val templateImageMap: HashMap<String, String> = hashMapOf(
            "childf01" to "fusion/childf01.jpg",
            "childf02" to "fusion/childf02.jpg",
            "marriedf01" to "fusion/marriedf01.jpg",
            "marriedf02" to "fusion/marriedf02.jpg",
            "studentf01" to "fusion/studentf01.jpg",
            "studentf02" to "fusion/studentf02.jpg",
            "youthf01" to "fusion/youthf01.jpg",
            "youthf02" to "fusion/youthf02.jpg",
            "ancient1" to "fusion/gufengf01.jpg",
            "ancient2" to "fusion/gufengm02.jpg",
            "ancient3" to "fusion/gufengf03.jpg",
            "ancient4" to "fusion/gufengm04.jpg",
            "ancient5" to "fusion/gufengf05.jpg",
            "ancient6" to "fusion/gufengm06.jpg",
            "ancient7" to "fusion/gufengf07.jpg",
            "ancient8" to "fusion/gufengm08.jpg",
            "ancient9" to "fusion/gufengf09.jpg",
            "ancient11" to "fusion/gufengf011.jpg",
            "gender1" to "fusion/transgenderf01_thumb.jpg",
            "gender2" to "fusion/transgenderm02_thumb.jpg",
            "gender3" to "fusion/transgenderf03_thumb.jpg",
            "gender4" to "fusion/transgenderm04_thumb.jpg"
        )

        /**
         * Puts the three extras under the keys onCreate reads. The caller is finished only when it
         * is an Activity and finish is true.
         */
        @JvmStatic
        fun start(context: Context,mediaItem: MediaSource,editBean: BeanHomeItem,from:String,finish: Boolean) {
            val intent = Intent(context, ActivitySpecialFunc::class.java)
            intent.putExtra("mediaSource",mediaItem)
            intent.putExtra("editBean",editBean)
            intent.putExtra("startFrom",from)
            context.startActivity(intent)
            if (context is Activity && finish) {
                context.finish()
            }
        }

        /**
         * Blurs source in place: the output allocation is copied back into source, which is
         * returned. ScriptIntrinsicBlur accepts radii above 0 up to 25. Each call creates and
         * destroys its own RenderScript context.
         */
        private fun blurBitmap(context: Context, source: Bitmap, radius: Int): Bitmap {
            val renderScript = RenderScript.create(context)
            val inputAllocation = Allocation.createFromBitmap(renderScript, source)
            val outputAllocation = Allocation.createTyped(renderScript, inputAllocation.type)
            val scriptIntrinsicBlur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript))
            scriptIntrinsicBlur.setInput(inputAllocation)
            scriptIntrinsicBlur.setRadius(radius.toFloat())
            scriptIntrinsicBlur.forEach(outputAllocation)
            outputAllocation.copyTo(source)
            renderScript.destroy()
            return source
        }
    }

    /**
     * Called from the IO block in startProcessing. Every request carries image, androidId,
     * packageName and deviceType. editType 0 adds templateKey as a one-element "age" array.
     * editType 1 decodes the mapped template asset at full size, adds it as base64 and recycles
     * it.
     */
    private fun buildRequestParams(imageBase64: String): JsonObject {
        return JsonObject().apply {
            addProperty("image", imageBase64)
            addProperty("androidId", androidIdLazy)
            addProperty("packageName", "YOUR_PACKAGE_NAME")
            addProperty("deviceType", "android")
            when(editBean!!.editType){
                0->{
                    add("age", JsonArray().apply {
                        add(templateKey)
                    })
                }
                1->{
                    val options = BitmapFactory.Options().apply { inSampleSize = 1 }
                    val templateBitmap: Bitmap? = assets.open(templateImageMap[templateKey] ?: "").use { BitmapFactory.decodeStream(it, null, options) }
                    if (templateBitmap != null) {
                        addProperty("imageTemplate", MediaImageUtil.encodeBase64(templateBitmap))
                        templateBitmap.recycle()
                    }
                }
            }
        }
    }

    /**
     * The endpoint is chosen by editType, and any other type gives an empty string.
     */
    private fun getServerUrl(): String {
        return when(editBean!!.editType){
            0-> "https://photo-api.example/image/style/open/change/age"
            1-> "https://photo-api.example/image/style/open/fusion"
            else ->""
        }

    }

    /**
     * Goes back to the camera or the album according to startFrom, both with "cutout". An empty
     * startFrom finishes the screen, and any other value does nothing.
     */
    override fun onConfirm() {
        when(startFrom){
            "camera"->{
                ActivityCameraPreView.start(this, "cutout",editBean!!, true)
            }
            "album"->{
                ActivityMediaSelect.startMediaSelect(this,editBean!!, "cutout", true)
            }
            ""->{
                finish()
            }
        }
    }

    /**
     * Logs the save with the same source and entrance as the edit_source event from onCreate,
     * before the base behaviour runs.
     */
    override fun shareAfterSave() {
        Analytics.track("save_source", this, "source", editSource,"entrance",editBean!!.editEntrance)
        super.shareAfterSave()
    }

}
