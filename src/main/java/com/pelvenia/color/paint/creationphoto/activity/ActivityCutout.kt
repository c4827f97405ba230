/*
 * Lets the user pick a cutout resource from category pages and apply it as a sticker over a media
 * source. onCreate takes mediaSource and editBean from the intent or, failing that, from saved
 * state, and finishes if either is missing. It then scans categories and their resources in a
 * coroutine to find the category holding the preselected resource id, builds the pager and tabs,
 * and jumps to that page. takeSelectedResourceId hands that id out once to the matching page.
 * Selecting a resource either loads it straight away or downloads and unzips it first, while
 * v_click_holder turns taps into a processing toast.
 */
package com.pelvenia.color.paint.creationphoto.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import com.photoeditor.creationphoto.R
import app.edit.adapter.CategoryPagerAdapter
import app.analytics.Analytics
import com.pelvenia.color.paint.creationphoto.bean.BeanHomeItem
import com.pelvenia.color.paint.creationphoto.bean.MediaSource
import app.edit.callback.ResourceHandler
import com.pelvenia.color.paint.creationphoto.camera.ActivityCameraPreView
import com.pelvenia.color.paint.creationphoto.db.bean.ResourceContent
import app.media.picker.ResourceContentFragment
import app.media.FileUtil
import app.media.ViewAnimator
import app.net.api.ApiManager
import app.content.repository.ContentRepository
import app.image.loader.Logger
import app.image.loader.ToastHelper
import com.pelvenia.color.paint.creationphoto.view.ViewSticker
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import kotlin.jvm.JvmStatic
import retrofit2.awaitResponse

class ActivityCutout : ActivityEdit(), ResourceHandler {
    private var mediaSource: MediaSource? = null
    private var editBean: BeanHomeItem? = null
    /**
     * Stays empty until the coroutine in onCreate finds a match; if the preselected id is in no
     * category, it stays empty and page 0 is shown.
     */
    private var selectedCategoryId = ""
    /**
     * Makes the preselection single-use, so a recreated page fragment does not reapply it.
     */
    private var selectionApplied = false
    /**
     * Chooses where onConfirm goes: finish, camera or album.
     */
    private var fromSource = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Intent extras win over saved state; the bundle is only read for values the intent lacks.
        mediaSource = intent.getParcelableExtra("mediaSource")
        editBean = intent.getParcelableExtra("editBean")
        fromSource = intent.getStringExtra("from") ?: ""

        if (mediaSource == null)
            mediaSource = savedInstanceState?.getParcelable("mediaSource")

        if (editBean == null)
            editBean = savedInstanceState?.getParcelable("editBean")

        if (mediaSource == null || editBean == null) {
            finish()
            return
        }

        // The listener is attached now, but the holder stays non-clickable until a resource is
        // selected, so taps pass through until then.
        findViewById<View>(R.id.v_click_holder).setOnClickListener(this)

        findViewById<View>(R.id.v_click_holder).isClickable = false

        lifecycleScope.launch {
            ViewAnimator.show(findViewById<ProgressBar>(R.id.pb_cutout))
            val categoryList = ContentRepository.getCategories()
            // Read once before the loops; the loops may overwrite editBean's id when it is "-1",
            // but the comparison keeps using this copy.
            val selectResourceId = editBean!!.selResourceId
            // The labelled break leaves both loops at the first match. With an empty category
            // list, or an id found nowhere, nothing is set.
            loop@ for (categoryContent in categoryList) {
                val contentList = ContentRepository.getAllResources(categoryContent.id)
                for (contentBean in contentList) {
                    // "-1": nothing preselected, take the first resource found
                    if (selectResourceId == "-1") {
                        editBean!!.selResourceId = contentBean.id
                        selectedCategoryId = categoryContent.id
                        break@loop
                    }

                    if (contentBean.id == selectResourceId) {
                        selectedCategoryId = categoryContent.id
                        break@loop
                    }
                }
            }

            // Maps the category id to a pager index. For example, if the match is the third
            // category, selectedPage becomes 2.
            var selectedPage = 0
            for (index in categoryList.indices) {
                if (categoryList[index].id == selectedCategoryId) {
                    selectedPage = index
                    break
                }
            }

            Logger.log(message = "sel category == $selectedCategoryId")
            Logger.log(message = "sel page == $selectedPage")
            // Swiping is off, so pages change only through tab taps or setCurrentItem.
            findViewById<ViewPager2>(R.id.vp_cutout).isUserInputEnabled = false
            findViewById<ViewPager2>(R.id.vp_cutout).adapter = CategoryPagerAdapter(categoryList, supportFragmentManager, lifecycle)

            findViewById<TabLayout>(R.id.tl_cutout_category).addOnTabSelectedListener(object :
                TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    // Tab labels show full opacity when selected and 0.3 otherwise; onConfigureTab
                    // starts every tab at 0.3.
                    tab.customView?.findViewById<TextView>(R.id.tv_cutout_category)?.alpha = 1f
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {
                    tab.customView?.findViewById<TextView>(R.id.tv_cutout_category)?.alpha = 0.3f
                }

                override fun onTabReselected(tab: TabLayout.Tab) {
                }
            })

            TabLayoutMediator(
                findViewById(R.id.tl_cutout_category),
                findViewById(R.id.vp_cutout),
                object : TabLayoutMediator.TabConfigurationStrategy {
                    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
                        // Inflated with the container only for layout params and not attached,
                        // since the tab owns the view.
                        val tabView = LayoutInflater.from(this@ActivityCutout).inflate(
                            R.layout.tl_cutout_category,
                            findViewById<RelativeLayout>(R.id.rl_cutout_container),
                            false
                        )
                        val tv = tabView.findViewById<TextView>(R.id.tv_cutout_category)
                        tv.alpha = 0.3f
                        // Keeps the text before the first dash. For example, "Animals-Cute"
                        // becomes "Animals"; text with no dash is kept whole.
                        tv.text = categoryList[position].defaultText.substringBefore("-")
                        tab.customView = tabView
                    }
                }).attach()

            // Posted so the jump happens after the adapter and mediator are set up. The jump is
            // not animated, and the page callback is registered only afterwards.
            findViewById<ViewPager2>(R.id.vp_cutout).post {
                findViewById<ViewPager2>(R.id.vp_cutout).setCurrentItem(selectedPage, false)
                findViewById<ViewPager2>(R.id.vp_cutout).registerOnPageChangeCallback(object :
                    ViewPager2.OnPageChangeCallback() {
                    override fun onPageSelected(position: Int) {
                        super.onPageSelected(position)
                        (supportFragmentManager.findFragmentByTag("f${position}") as? ResourceContentFragment)?.scrollToTop()
                    }
                })
            }
        }
        // Runs as soon as onCreate continues, without waiting for the category coroutine.
        Analytics.track("edit_source", this, "source", "cutout", "entrance", editBean!!.editEntrance)
    }

    // Hands out the preselected resource id only once, for the page of the selected category
    override fun takeSelectedResourceId(pageCategoryId: String): String {
        // Only the page whose category matches gets the real id, and only on its first call. A
        // second call, or a call from any other category, gets "-1".
        return if (selectedCategoryId == pageCategoryId && !selectionApplied) {
            selectionApplied = true
            editBean!!.selResourceId
        } else {
            "-1"
        }
    }

    override fun shareAfterSave() {
        Analytics.track("save_source", this, "source", "cutout", "entrance", editBean!!.editEntrance)
        // Turned off before the parent save-and-share runs.
        findViewById<ViewSticker>(R.id.v_sticker_container).enableEditImageBox = false
        super.shareAfterSave()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.v_click_holder -> ToastHelper.show(R.string.process_image)
            else -> super.onClick(v)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved so that onCreate can recover both values if the intent no longer carries them.
        outState.putParcelable("editBean", editBean)
        outState.putParcelable("mediaSource", mediaSource)
    }

    override fun handleIntent(intent: Intent) {
    }

    override fun getContentLayoutId(): Int {
        return R.layout.activity_edit
    }

    override fun getEditBitmap(): Bitmap? {
        // Whatever the sticker view renders for saving is what the parent edit flow saves.
        return (findViewById<ViewSticker>(R.id.v_sticker_container)).getSaveBitmap()
    }

    override fun onConfirm() {
        // An empty source simply finishes. "camera" and "album" reopen their screens with
        // finishSelf true, and any other value does nothing.
        when (fromSource) {
            "" -> finish()
            "camera" -> {
                ActivityCameraPreView.start(this, "cutout", editBean!!, true)
            }
            "album" -> {
                ActivityMediaSelect.startMediaSelect(this, editBean!!, "cutout", true)
            }
        }
    }

    override fun onResourceSelected(item: ResourceContent) {
        // Made clickable before loading starts, so taps during loading or downloading only show
        // the processing toast.
        findViewById<View>(R.id.v_click_holder).isClickable = true
        // Resources already on disk skip the download.
        if (Logger.isResourceReady(this, item)) {
            loadSticker(item)
        } else {
            downloadResource(item) {
                loadSticker(item)
            }
        }
    }

    private fun loadSticker(content: ResourceContent) {
        // Posted to the sticker view's queue so it runs after pending layout. The progress bar is
        // hidden as soon as the loadSticker call returns, while the holder is released only in its
        // completion callback.
        findViewById<ViewSticker>(R.id.v_sticker_container).post {
            ViewAnimator.show(findViewById<ProgressBar>(R.id.pb_cutout))
            findViewById<ViewSticker>(R.id.v_sticker_container).loadSticker(
                content,
                mediaSource!!
            ) {
                findViewById<View>(R.id.v_click_holder).isClickable = false
            }
            ViewAnimator.hide(findViewById<ProgressBar>(R.id.pb_cutout))
        }
    }

    private fun downloadResource(item: ResourceContent, invokeOnSuc: () -> Unit) {
        lifecycleScope.launch {
            ViewAnimator.show(findViewById<ProgressBar>(R.id.pb_cutout))
            // Network and file work run on the IO dispatcher. A null body, a failed write or any
            // exception all yield false.
            val success = withContext(Dispatchers.IO) {
                try {
                    ApiManager.getService().downloadFile(item.contentSnapshot.resource).awaitResponse().body()?.let {
                        // Cached under the item id in cacheDir, then copied to the resource path
                        // that Logger.isResourceReady checks.
                        val savePath = cacheDir.absolutePath + File.separator + item.id
                        val saveFile = File(savePath)
                        // The empty lambda passed to writeResponseBody ignores the data it is
                        // given; only a true result from writeResponseBody leads to the unzip.
                        if (FileUtil.writeResponseBody(saveFile, it) {}) {
                            val editedFilePath = Logger.getResourceDir(
                                this@ActivityCutout,
                                item
                            )
                            // Extracts the archive into the directory Logger.getResourceDir gives
                            // for this item, so a later Logger.isResourceReady check can find it.
                            FileUtil.unzipTo(
                                saveFile,
                                editedFilePath
                            )
                            true
                        } else false
                    } ?: false
                } catch (e: Exception) {
                    Logger.log(message = "downLoadError==${item.contentSnapshot.resource}==${e.message}")
                    false
                }
            }
            // Hidden on both success and failure, before the result is handled.
            ViewAnimator.hide(findViewById<ProgressBar>(R.id.pb_cutout))

            // On failure the click holder is unblocked again, since onResourceSelected set it
            // clickable before the download.
            if (success)
                invokeOnSuc()
            else {
                findViewById<View>(R.id.v_click_holder).isClickable = false
                Toast.makeText(
                    this@ActivityCutout,
                    R.string.net_work_error_please_try_again_later,
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    companion object Launcher {
        @JvmStatic
        fun launch(context: Context, mediaItem: MediaSource, editBean: BeanHomeItem, from: String, finishSelf: Boolean) {
            context.startActivity(
                Intent(context, ActivityCutout::class.java)
                    .putExtra("mediaSource", mediaItem)
                    .putExtra("editBean", editBean)
                    .putExtra("from", from)
            )
            if (context is Activity && finishSelf)
                context.finish()
        }
    }
}
