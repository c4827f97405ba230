/*
 * Shows the templates of one home category as a swipeable pager of previews, and lets the user
 * compare a template with its original or go on to media selection. onCreate reads the
 * BeanHomeItem from the intent and finishes if it is missing. initPager then wires the pager and
 * tab indicator, and starts a coroutine that loads the category's resources, mixes in ad pages and
 * hands them to DetailAdapter. The compare and action buttons both go through getCurrentContent,
 * so they only act on real content pages. The comparing flag links a long press, which shows the
 * original thumb and locks swiping, to the touch-up that undoes it.
 */
package com.pelvenia.color.paint.creationphoto.activity

import ad.loader.AdManager
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.content.repository.ContentRepository
import app.edit.adapter.DetailAdapter
import app.image.loader.ActivityStack
import app.image.loader.Logger
import app.image.loader.ToastHelper
import app.media.DisplayUtil
import com.pelvenia.color.paint.creationphoto.bean.BeanHomeItem
import com.pelvenia.color.paint.creationphoto.db.bean.ResourceContent
import com.pelvenia.color.paint.creationphoto.view.ViewLongClick
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.photoeditor.creationphoto.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 总入口对应的 详情/编辑 的 activity页面
 */
class ActivityHomeDetail(layoutId: Int = R.layout.activity_home_detail) : ActivityBase(layoutId),
    View.OnClickListener, View.OnLongClickListener, ViewLongClick.TouchUpListener {

    //当前的模板效果
    var beanItem: BeanHomeItem? = null

    /**
     * 当前是否正在进行效果对比，控制用户的操作响应
     */
    var comparing = false;

    // 为ViewPager设置的边距，左右各留一点宽度，方便能看到后面的图片
    private val thumbPadding by lazy {
        ((DisplayUtil.getScreenWidth(this) - resources.getDimension(R.dimen.dp_240)) / 2).toInt()
    }

    /**
     * ViewPager的内容适配器
     */
    private val detailAdapter by lazy {
        DetailAdapter()
    }

    /**
     * Creates one tab per adapter page, each with a custom view that starts dimmed at 0.4. The
     * tab-selected listener in initPager raises the current tab to 1. Calling attach rebuilds the
     * tabs from the adapter's current pages.
     */
    private val indicatorHelper by lazy {
        TabLayoutMediator(
            findViewById<TabLayout>(R.id.tl_indicator),
            findViewById<ViewPager2>(R.id.vp_item_detail)
        ) { tab: TabLayout.Tab, _: Int ->
            val indicator =
                LayoutInflater.from(this).inflate(
                    R.layout.tl_home_detail_indicator,
                    findViewById<ConstraintLayout>(R.id.cl_home_detail_container),
                    false
                )
            indicator.alpha = 0.4f
            tab.customView = indicator
        }
    }

    /**
     * Used by the compare flow to dim the three compare controls to 0.5 while they are held, and
     * to set them back to 1.0 on release.
     */
    fun setViewsAlpha(alpha: Float, vararg views: View) {
        views.forEach {
            it.alpha = alpha
        }
    }

    /**
     * 保证资源可用
     */
    fun ensureResourceThen(bean: ResourceContent, invokeOnSuc: () -> Unit) {
        lifecycleScope.launch {
           if (bean.isCopyRight && !Logger.isResourceReady(this@ActivityHomeDetail, bean)
               && !downloadResource(bean)) {
               // 未拷贝成功说明是动态文件需要预下载,预下载如下载失败不能进入编辑
               ToastHelper.show(R.string.network_error)
            } else {
                // Runs the callback on the main thread, because it starts an activity.
                withContext(Dispatchers.Main) {
                    invokeOnSuc()
                }
            }
        }
    }

    /**
     * 退出函数
     */
    fun exit() {
        finish()
    }

    fun getCurrentContent(): ResourceContent? {
        val currentIndex = findViewById<ViewPager2>(R.id.vp_item_detail).currentItem
        // Only itemType 1 pages count as content. Other page types, and no page before the
        // resources arrive, give null, so callers do nothing.
        return detailAdapter.data.getOrNull(currentIndex)?.takeIf { it.itemType == 1 }
    }

    /**
     * Clears the flag the adapter reads to show the original thumb, then redraws only the current
     * page.
     */
    fun restoreCurrentThumb() {
        getCurrentContent()?.let {
            it.enableOriginalThumb = false
            detailAdapter.notifyItemChanged(findViewById<ViewPager2>(R.id.vp_item_detail).currentItem)
        }
    }

    private fun initPager() {
        // Starts the adapter empty, so the pager shows nothing until the fetch below adds the
        // pages.
        detailAdapter.setNewInstance(null)
        findViewById<ViewPager2>(R.id.vp_item_detail).run {
            adapter = detailAdapter
            // Keeps up to five pages on each side bound, so the neighbours visible in the side
            // padding are already laid out.
            offscreenPageLimit = 5
        }
        // TabLayoutMediator refuses a second attach, so it is always detached first; here that
        // also rebuilds the tabs for the empty adapter.
        indicatorHelper.detach()
        indicatorHelper.attach()

        findViewById<ViewPager2>(R.id.vp_item_detail).registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Ignores positions past the loaded list. Ad pages (itemType 0) leave the previous
                // title in place.
                if (position < detailAdapter.data.size) {
                    detailAdapter.data[position].takeIf { it.itemType != 0 }?.let {
                        findViewById<TextView>(R.id.tv_detail_title).text = it.des
                    }
                }
            }
        })

        findViewById<TabLayout>(R.id.tl_indicator).addOnTabSelectedListener(
            object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    tab.customView?.alpha = 1f
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {
                    tab.customView?.alpha = 0.4f
                }

                override fun onTabReselected(tab: TabLayout.Tab) {
                }
            }
        )

        // After the fetch and a 100 ms wait, all pages are added at once on the main thread. The
        // tabs are rebuilt around the add so the indicator ends with one tab per page, ads
        // included.
        lifecycleScope.launch {
            val detailData = fetchResources()
            delay(100)
            withContext(Dispatchers.Main) {
                indicatorHelper.detach()
                indicatorHelper.attach()
                detailAdapter.addData(detailData)
                indicatorHelper.detach()
                indicatorHelper.attach()
            }
        }
    }

    /**
     * Needs beanItem, which onCreate sets before calling initPager. An empty category id is sent
     * as "-1".
     */
    private suspend fun fetchResources(): List<ResourceContent> {
        return ContentRepository.getAllResources(
            beanItem!!.parentCategoryId.ifEmpty { "-1" }
        ).apply {
            // Ad pages (itemType 0 in DetailAdapter), placed as the share page's list places its ads.
            if (AdManager.hasDetailAds(this@ActivityHomeDetail)) {
                // The range is fixed at the original size, and each earlier insertion shifts
                // positions by one. With 9 items, i=3 puts an ad at index 3, then i=6 puts one at
                // 6+2-1=7. This gives three content pages, an ad, three content pages, an ad, and
                // so on, never ending on an ad.
                for (i in 3 until size step 3) add(i + i / 3 - 1, ResourceContent(itemType = 0))
            }
        }
    }

    fun showOriginalThumb() {
        getCurrentContent()?.let {
            it.enableOriginalThumb = true
            detailAdapter.notifyItemChanged(findViewById<ViewPager2>(R.id.vp_item_detail).currentItem)
        }
    }

    /**
     * Finishes any open ActivityCutout first. The chosen resource id is stored on beanItem before
     * navigating, so media select receives it. A resource not yet on disk goes through
     * ensureResourceThen, which may download it first.
     */
    fun onActionClick() {
        ActivityStack.finishActivity(ActivityCutout::class.java.name)
        getCurrentContent()?.let {
            beanItem!!.selResourceId = it.id
            if (Logger.isResourceReady(this, it)) {
                ActivityMediaSelect.startMediaSelect(this, beanItem!!, "itemDetail", true)
            } else {
                ensureResourceThen(it) {
                    ActivityMediaSelect.startMediaSelect(this, beanItem!!, "itemDetail", true)
                }
            }
        }
    }

    /**
     * Fires when the compare button is released. Only a preceding long press sets comparing, so
     * any other release changes nothing here.
     */
    override fun onTouchUp() {
        if (comparing) {
            findViewById<ViewPager2>(R.id.vp_item_detail).isUserInputEnabled = true
            setViewsAlpha(
                1.0f,
                findViewById<ViewLongClick>(R.id.v_effect_compare),
                findViewById<ImageView>(R.id.iv_effect_compare),
                findViewById<TextView>(R.id.tv_effect_compare)
            )
            comparing = false
            restoreCurrentThumb()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_detail_back -> run {
                closeOnBack()
            }

            R.id.v_detail_action -> run {
                onActionClick()
            }

            // The holder is made unclickable in onCreate, so this toast only shows once something
            // enables it.
            R.id.v_click_holder -> run {
                ToastHelper.show(R.string.process_image)
            }

            R.id.v_effect_compare -> run {
                // A tap toggles between the original and template thumbs. Clearing comparing keeps
                // onTouchUp from undoing the toggle, and swiping is locked for 300 ms while the
                // page redraws.
                comparing = false
                getCurrentContent()?.let {
                    it.enableOriginalThumb = !it.enableOriginalThumb
                    detailAdapter.notifyItemChanged(findViewById<ViewPager2>(R.id.vp_item_detail).currentItem)
                    findViewById<ViewPager2>(R.id.vp_item_detail).isUserInputEnabled = false
                    // 切换完成后恢复滑动
                    handler.postDelayed({
                        findViewById<ViewPager2>(R.id.vp_item_detail).isUserInputEnabled = true
                    }, 300)
                }

            }
        }
    }

    /**
     * 返回时关闭
     */
    fun closeOnBack() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        beanItem = intent.getParcelableExtra("editBean")
        if (beanItem == null) {
            exit()
            return
        }

        // 设置当前页面内容左右边距
        val child = findViewById<ViewPager2>(R.id.vp_item_detail).getChildAt(0)
        // Padding on the ViewPager2's inner RecyclerView centres a dp_240-wide page. For example,
        // a 1080 px screen with dp_240 at 720 px leaves 180 px on each side, where the
        // neighbouring pages show because clipToPadding is off.
        child.setPadding(thumbPadding, 0, thumbPadding, 0)
        if (child is RecyclerView) {
            // A zero change duration makes the thumb swaps from notifyItemChanged instant, with no
            // crossfade.
            child.itemAnimator?.changeDuration = 0
            child.clipToPadding = false
        }

        // 重新再取一次设置
        val tempBeanItem = intent.getParcelableExtra<BeanHomeItem>("editBean")
        // The second read replaces beanItem; a missing extra still ends the screen before any
        // listener is set.
        if (tempBeanItem == null) {
            exit()
            return
        }
        beanItem = tempBeanItem

        findViewById<TextView>(R.id.tv_detail_title).text = beanItem!!.parentCategoryName

        findViewById<ImageView>(R.id.iv_detail_back).setOnClickListener(this)
        findViewById<View>(R.id.v_detail_action).setOnClickListener(this)

        findViewById<ViewLongClick>(R.id.v_effect_compare).setOnLongClickListener(this)
        findViewById<ViewLongClick>(R.id.v_effect_compare).setOnClickListener(this)
        findViewById<View>(R.id.v_click_holder).setOnClickListener(this)
        // Must come after setOnClickListener, which makes the view clickable again.
        findViewById<View>(R.id.v_click_holder).isClickable = false
        // 松手事件，取消各种状态
        findViewById<ViewLongClick>(R.id.v_effect_compare).touchUpListener = this

        // Runs last because fetchResources reads beanItem.
        initPager()
    }

    override fun onDestroy() {
        // Releases the adapter's ads before the activity is torn down.
        detailAdapter.destroyAd()
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
            // Handles back directly, so the default handling is skipped.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * A long press starts a comparison: swiping is locked, the controls are dimmed to half and the
     * original thumb is shown until onTouchUp reverses it. Returning true consumes the press.
     */
    override fun onLongClick(v: View): Boolean {
        when (v.id) {
            R.id.v_effect_compare -> run {
                findViewById<ViewPager2>(R.id.vp_item_detail).isUserInputEnabled = false
                setViewsAlpha(
                    0.5f,
                    findViewById<ViewLongClick>(R.id.v_effect_compare),
                    findViewById<ImageView>(R.id.iv_effect_compare),
                    findViewById<TextView>(R.id.tv_effect_compare)
                )
                comparing = true
                showOriginalThumb()
                return true
            }
        }
        return false
    }

    companion object {
        @JvmStatic
        fun start(context: Context, editBean: BeanHomeItem, finish: Boolean) {
            val intent = Intent(context, ActivityHomeDetail::class.java).putExtra(
                "editBean",
                editBean
            )
            context.startActivity(intent)
            // Only an Activity caller can be finished; any other context just starts the screen.
            if (context is Activity) {
                if (finish) {
                    context.finish()
                }
            }
        }
    }
}
