/*
 * Runs the shared edit screen: a subclass supplies the content layout, reads its intent and
 * renders the edited bitmap, while this base class handles saving, the share page, the watermark
 * and ad placement. Tapping save plays a timed progress dialog, then shareAfterSave slides in the
 * share page, writes a scaled and optionally watermarked PNG on the IO dispatcher, and fills the
 * recommendation grid. The flags saved, highResolution and watermarkRemoved are set together by
 * updateWatermarkState and then read by the back button and by saveBitmapToFile. A granted reward
 * re-saves the same filePath without the watermark, so a save must already have run.
 */
package com.pelvenia.color.paint.creationphoto.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.photoeditor.creationphoto.R
import com.pelvenia.color.paint.creationphoto.bean.BeanHomeItem
import com.pelvenia.color.paint.creationphoto.db.bean.BeanItem
import com.pelvenia.color.paint.creationphoto.pop.PopExitHint
import com.pelvenia.color.paint.creationphoto.pop.PopMediaSave
import ad.loader.AdManager
import app.edit.adapter.ShareAdapter
import app.content.repository.ContentRepository
import com.photo.creation.editor.common.decoration.SpaceItemDecoration
import app.analytics.Analytics
import app.media.MediaImageUtil
import app.media.ViewAnimator
import app.prefs.AdConfig
import app.image.loader.Logger
import app.image.loader.ToastHelper
import com.photo.creation.editor.common.share.ShareHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Collections
import kotlin.math.min

abstract class ActivityEdit : ActivityBase(R.layout.activity_edit_base), View.OnClickListener,
    PopExitHint.ExitCallback, AdManager.AdCallback,
    OnItemClickListener {

    /**
     * Inflated in onCreate into fl_edit_layout_container, before handleIntent runs.
     */
    @LayoutRes
    abstract fun getContentLayoutId(): Int
    fun isAdReady() = AdManager.hasDetailAds(this)
    /**
     * Set to "watermark" just before the reward video is shown.
     */
    var pendingAction: String = ""

    private val shareHelper: ShareHelper by lazy {
        ShareHelper()
    }

    private val adapter: ShareAdapter by lazy {
        val adapter =
            ShareAdapter(resources.getDimension(R.dimen.dp_8).toInt())
        adapter.setOnItemClickListener(this)
        adapter
    }

    /**
     * When true, saveBitmapToFile skips the watermark and the remove button only shows a toast.
     */
    private var watermarkRemoved = false

    val mainHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Read by onInterstitialClosed: true only for the back and home exits, so closing the save
     * interstitial leaves the screen open.
     */
    private var finishAfterAd = false
    private var recommendList: RecyclerView? = null
    /**
     * Set only by updateWatermarkState(true), not by writing the file; while false, back opens the
     * exit hint instead of leaving.
     */
    private var saved = false
    private var saveAdShown = false
    /**
     * Filled by the last saveBitmapToFile; the share buttons do nothing while it is null.
     */
    private var shareUri: Uri? = null
    /**
     * Set by shareAfterSave and reused by onRewardResult so the watermark-free image overwrites
     * the same file.
     */
    private var filePath: String = ""
    /**
     * Chooses the 1440 rather than the 800 target size in saveBitmapToFile.
     */
    private var highResolution = false
    var thumbnailView: ImageView? = null


    private val exitHint: PopExitHint by lazy {
        PopExitHint(this)
    }

    private val mediaSave: PopMediaSave by lazy {
        PopMediaSave(this)
    }
    private var watermarkView: View? = null
    private var watermarkText: TextView? = null
    private var watermarkIcon: ImageView? = null

    /**
     * Inflating the stub on first access also wires the share buttons and fills recommendList,
     * thumbnailView and the watermark views, which stay null until then.
     */
    private val shareView: View by lazy {
        val inflatedView = findViewById<ViewStub>(R.id.vs_edit_save).inflate()
        inflatedView.findViewById<View>(R.id.iv_share_back).setOnClickListener(this)
        inflatedView.findViewById<View>(R.id.iv_share_home).setOnClickListener(this)
        inflatedView.findViewById<View>(R.id.v_remove_watermark).setOnClickListener(this)
        inflatedView.findViewById<View>(R.id.tv_share_wechat_friend).setOnClickListener(this)
        inflatedView.findViewById<View>(R.id.iv_share_wechat_friend).setOnClickListener(this)
        inflatedView.findViewById<View>(R.id.iv_share_wechat_moment).setOnClickListener(this)
        inflatedView.findViewById<View>(R.id.tv_share_wechat_moment).setOnClickListener(this)
        inflatedView.findViewById<View>(R.id.tv_share_more).setOnClickListener(this)
        inflatedView.findViewById<View>(R.id.iv_share_more).setOnClickListener(this)
        recommendList = inflatedView.findViewById<RecyclerView>(R.id.rl_share_recommend)
        thumbnailView = inflatedView.findViewById<ImageView>(R.id.iv_share_thumbnail)
        watermarkView = inflatedView.findViewById(R.id.v_remove_watermark)
        watermarkText = inflatedView.findViewById(R.id.tv_remove_watermark)
        watermarkIcon = inflatedView.findViewById(R.id.iv_remove_watermark)
        inflatedView
    }

    override fun onInterstitialClosed() {
        if (finishAfterAd) finish()
    }

    override fun onInterstitialOpened() {
    }

    override fun onRewardOpened() {
    }

    /**
     * Successful removal switches the save to high resolution and marks the screen saved; the
     * false branch resets both resolution and watermark but leaves saved as it was.
     */
    fun updateWatermarkState(removeSuc: Boolean) {
        if (removeSuc) {
            highResolution = true
            saved = true
            watermarkRemoved = true
            watermarkView?.setAlpha(0.1f)
            watermarkView?.setBackgroundResource(R.drawable.bg_remove_water_mark_suc)
            watermarkIcon?.setImageResource(R.drawable.new_android100_20)
            watermarkText?.setAlpha(0.3f)
            watermarkText?.setTextColor(Color.BLACK)
            watermarkText?.setText(R.string.save_suc)
        } else {
            highResolution = false
            watermarkRemoved = false
            watermarkView?.setAlpha(1.0f)
            watermarkText?.setAlpha(1.0f)
            watermarkView?.setBackgroundResource(R.drawable.bg_share_wm)
            watermarkIcon?.setImageResource(R.drawable.new_android100_16)
            watermarkText?.setTextColor(Color.WHITE)
            watermarkText?.setText(R.string.share_remove_watermark)
        }
    }

    /**
     * Only a granted reward updates state and re-renders the bitmap off the main thread, now at
     * 1440 and without the watermark.
     */
    override fun onRewardResult(rewardUser: Boolean) {
        if (rewardUser) {
            updateWatermarkState(true)
            lifecycleScope.launch {
                withContext(Dispatchers.IO) {
                    getEditBitmap()?.let { saveBitmapToFile(it, filePath) }
                }
            }
        }
    }

    override fun onConfirm() {
        finish()
    }

    /**
     * Dispatches every click from the edit toolbar and the inflated share page by view id.
     */
    override fun onClick(v: View) {
        when (v.id) {
            // A saved screen may show a back interstitial, with finishAfterAd letting
            // onInterstitialClosed finish it; every other saved path finishes at once.
            R.id.iv_edit_back -> {
                if (saved) {
                    if (isAdReady()) {
                        if (AdManager.hasInterstitial(this)) {
                            if (AdConfig.showBackInterAd) {
                                finishAfterAd = true
                                AdManager.showInterstitial(this, "edit_back", this)
                            } else {
                                onConfirm()
                            }
                        } else {
                            onConfirm()
                        }
                    } else {
                        onConfirm()
                    }
                } else {
                    // Unsaved work asks first; the hint's onConfirm callback finishes the
                    // activity.
                    exitHint.showAtCenter(findViewById<ConstraintLayout>(R.id.cl_edit_container))
                }
            }

            R.id.iv_edit_save -> {
                mediaSave.show(findViewById<ConstraintLayout>(R.id.cl_edit_container))
                // A fake progress bar: value goes 0, 1, 2 with a 30 ms pause each, so progress is
                // value/100. At value 36 the save interstitial may show once; at value 99 progress
                // snaps to 1 and the loop stops, roughly three seconds in all, before
                // shareAfterSave runs.
                lifecycleScope.launch {
                    var value = 0

                    delay(30)

                    while (true) {
                        var progress = value / 100f

                        // 检查广告是否准备好
                        if (progress >= 0.36f && !saveAdShown && isAdReady()) {
                            if (AdManager.hasInterstitial(this@ActivityEdit)) {
                                saveAdShown = true
                                finishAfterAd = false
                                // A null callback means closing this ad triggers no finish.
                                AdManager.showInterstitial(
                                    this@ActivityEdit,
                                    "save",
                                    null
                                )
                                ToastHelper.show(R.string.save_hint)
                            }
                        }

                        // 更新进度
                        if (progress >= 0.99f) progress = 1f
                        mediaSave.setProgress(progress)

                        value++
                        if (progress == 1f || value >= 100) break
                        delay(30)  // 等待 30ms
                    }
                    shareAfterSave()
                }
            }

            R.id.iv_share_back -> {
                // Re-enables save and resets the watermark state so the next save starts over with
                // the watermark.
                ViewAnimator.slideOut(shareView)
                findViewById<TextView>(R.id.iv_edit_save).setClickable(true)
                updateWatermarkState(false)
            }

            // Same pattern as the back button, but without the saved check or the showBackInterAd
            // switch.
            R.id.iv_share_home -> {
                if (isAdReady()) {
                    if (AdManager.hasInterstitial(this)) {
                        finishAfterAd = true
                        AdManager.showInterstitial(this, "share_home", this)
                    } else {
                        finish()
                    }
                } else {
                    finish()
                }
            }

            R.id.iv_share_more, R.id.tv_share_more -> {
                shareUri?.let { shareHelper.shareToSystem(this, "", it, "photo") }
            }

            R.id.iv_share_wechat_friend, R.id.tv_share_wechat_friend -> {
                // Both share targets check that this package is installed before calling the share
                // helper, and toast otherwise.
                if (ShareHelper.isAppInstalled(this, "com.tencent.mm")) {
                    shareUri?.let { shareHelper.shareToWeChat(this, it, false) }
                } else {
                    ToastHelper.show(R.string.not_install_wechat)
                }
            }

            R.id.iv_share_wechat_moment, R.id.tv_share_wechat_moment -> {
                if (ShareHelper.isAppInstalled(this, "com.tencent.mm")) {
                    shareUri?.let { shareHelper.shareToWeChat(this, it, true) }
                } else {
                    ToastHelper.show(R.string.not_install_wechat)
                }
            }

            R.id.v_remove_watermark -> {
                // Once the shown save has its watermark removed, further taps only show a toast.
                if (watermarkRemoved) {
                    ToastHelper.show(R.string.saved)
                } else {
                    // The reward result arrives in onRewardResult, which removes the watermark and
                    // saves again.
                    if (AdManager.hasRewardVideo(this)) {
                        pendingAction = "watermark"
                        AdManager.showRewardVideo(this, "watermark", this)
                    } else ToastHelper.show(R.string.ad_load_fail_please_try_again_later)
                }


            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Attaches the subclass layout to the container, so its views exist before handleIntent
        // reads the intent.
        LayoutInflater.from(this)
            .inflate(getContentLayoutId(), findViewById<FrameLayout>(R.id.fl_edit_layout_container), true)
        handleIntent(intent)
        findViewById<ImageView>(R.id.iv_edit_back).setOnClickListener(this)
        findViewById<TextView>(R.id.iv_edit_save).setOnClickListener(this)
        // Without detail ads the banner holder is hidden but keeps its space in the layout.
        if (isAdReady()) {
            AdManager.showBanner(this, findViewById<ViewGroup>(R.id.fl_banner_sub_holder))
        } else {
            findViewById<FrameLayout>(R.id.fl_banner_holder).visibility = View.INVISIBLE
        }
        AdConfig.showHomeNativePop = true

    }

    override fun onDestroy() {
        AdManager.hideBanner()
        exitHint.dismiss()
        adapter.destroyAds()
        // Drops any pending runnables posted by subclasses so none run after destroy.
        mainHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * Only itemType 1 entries open a detail page; the itemType 0 slots inserted in
     * loadRecommendList are ignored here.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val item: BeanItem = adapter.getItem(position) as? BeanItem ?: return
        if(item.itemType == 1){
            Analytics.track(
                "content_click", this,
                "name", item.packagedes ?: "",
                "package_name", item.defaultText.substringBefore("-"),
                "source", "share"
            )

            ActivityHomeDetail.start(this,BeanHomeItem().apply {
                editType = 2
                parentPackageId = item.id
                parentCategoryId = item.categoryIds ?: ""
                editEntrance = "cutout"
            }, false)
        }
    }

    abstract fun handleIntent(intent: Intent)

    abstract fun getEditBitmap(): Bitmap?

    fun loadRecommendList() {
        // Loads the items for category "-1", shuffles them and binds them to the two-column grid;
        // it does nothing if the share page was never inflated.
        lifecycleScope.launch {
            val list = ContentRepository.getItemsByCategory("-1")
            Collections.shuffle(list)
            recommendList?.let {
                // One decoration, however often the share page is opened.
                if (it.itemDecorationCount == 0) it.addItemDecoration(SpaceItemDecoration())
                it.setAdapter(adapter)

                it.setLayoutManager(GridLayoutManager(this@ActivityEdit, 2, GridLayoutManager.VERTICAL, false))

                if (isAdReady()) {
                    // Each insertion shifts later positions, so offset by the number already inserted
                    var inserted = 0
                    // The range is fixed from the starting size. For 10 items i is 3, 6, 9, giving
                    // slots at 3, 7 and 11, so one ad slot follows every three content items.
                    for (i in 3 until list.size step 3) {
                        list.add(i + inserted, BeanItem(itemType = 0))
                        inserted++
                    }
                }

                adapter.setNewInstance(list)
            }
        }
    }

    /**
     * Opening the share page disables the save button until share back re-enables it, and the old
     * thumbnail is cleared until the new save sets it.
     */
    open fun shareAfterSave() {
        Analytics.trackPage("share_page", this)
        ViewAnimator.slideIn(shareView)
        findViewById<TextView>(R.id.iv_edit_save).setClickable(false)
        thumbnailView?.setImageBitmap(null)

        // Without ads there is no reward to earn, so the first save is already watermark-free and
        // high resolution.
        if(!isAdReady()) {
            updateWatermarkState(true)
        }

        // A new timestamped file path is made for each save; the file itself is written on the IO
        // dispatcher.
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                filePath = Logger.createFilePath(this@ActivityEdit, "创意P图_${System.currentTimeMillis()}.png")
                getEditBitmap()?.let {
                    saveBitmapToFile(it, filePath)
                }
            }
        }

        loadRecommendList()
    }

    /**
     * Scales the bitmap, stamps the watermark unless it was removed, writes it to filePath, then
     * shows it as the thumbnail on the main thread.
     */
    suspend fun saveBitmapToFile(src: Bitmap, filePath: String) {
        val matrix = Matrix()
        if (highResolution) {
            // Taking the larger factor brings the shorter side to the target: a 720x1080 source
            // gives max(2.0, 1.333) = 2.0, so the output is 1440x2160. Larger sources are scaled
            // down the same way.
            val scale = maxOf(1440 / src.width.toFloat(), 1440 / src.height.toFloat())
            matrix.postScale(scale, scale)
        } else {
            val scale = maxOf(800 / src.width.toFloat(), 800 / src.height.toFloat())
            matrix.postScale(scale, scale)
        }
        var bitmap =
            Bitmap.createBitmap(src, 0, 0, src.width, src.height, matrix, true)
        // createBitmap can hand back the source or an immutable bitmap, and Canvas needs a mutable
        // one; the intermediate is recycled only when it is neither the source nor the copy.
        if (bitmap == src || !bitmap.isMutable) {
            val mutable =
                bitmap.copy(bitmap.config, true)
            if (mutable != bitmap && bitmap != src && !bitmap.isRecycled) {
                bitmap.recycle()
            }
            bitmap = mutable
        }
        if (!watermarkRemoved) {
            val canvas = Canvas(bitmap)
            val drawable: Drawable? = ContextCompat.getDrawable(this, R.drawable.new_android100_23)
            // The drawable is rasterized one pixel larger than its intrinsic size in each
            // direction.
            val waterMark =
                drawable?.toBitmap(
                    drawable.intrinsicWidth + 1,
                    drawable.intrinsicHeight + 1,
                    Bitmap.Config.ARGB_8888
                )
            if (waterMark != null) {
                // The watermark is fitted within 30% of both sides: on a 1440x2160 image a 200x100
                // mark gets min(2.16, 6.48) = 2.16, so it becomes 432x216.
                val widthRatio = bitmap.width * 0.3f / waterMark.width
                val heightRatio = bitmap.height * 0.3f / waterMark.height
                val waterMarkRatio = min(widthRatio, heightRatio)
                val waterMarkRight = bitmap.width * 0.03f
                val waterMarkBottom = bitmap.height * 0.03f
                val waterMarkBitmap = waterMark.let {
                    Bitmap.createScaledBitmap(
                        it,
                        (it.width * waterMarkRatio).toInt(),
                        (it.height * waterMarkRatio).toInt(),
                        true
                    )
                }
                // Placed with a 3% margin from the right and bottom edges: on the 1440x2160
                // example it is drawn at x = 1440 − 432 − 43.2 = 964.8 and y = 2160 − 216 − 64.8 =
                // 1879.2.
                canvas.drawBitmap(
                    waterMarkBitmap,
                    bitmap.width - waterMarkBitmap.width - waterMarkRight,
                    bitmap.height - waterMarkBitmap.height - waterMarkBottom,
                    null
                )
                if (!waterMarkBitmap.isRecycled) {
                    waterMarkBitmap.recycle()
                }
                if (!waterMark.isRecycled) {
                    waterMark.recycle()
                }
            }
        }
        Logger.log("saveBitmap invoke")

        // The share buttons use this URI, so sharing only works after at least one save has
        // finished.
        shareUri = MediaImageUtil
            .saveBitmap(bitmap, this, filePath, true)
        withContext(Dispatchers.Main){
            thumbnailView?.setImageBitmap(bitmap)
            // Only after a finished save can the back button show its interstitial.
            AdConfig.showBackInterAd = true
        }
    }
}
