/*
 * Home screen that builds a vertical list of sections and sends taps on their items to the camera,
 * media picker or detail screens. onCreate first fills the adapter with local sections, then
 * either shows the protocol pop or, once consent is stored, fetches remote categories and appends
 * them. Remote data goes through ContentRepository: fetched lists are inserted, then everything is
 * read back from the repository to build the pages. After remote loading, a one-time
 * recommendation pop is chosen from the channel name. Taps on an item and taps from the
 * recommendation pop both end in openByEditType, which switches on editType.
 */
package com.pelvenia.color.paint.creationphoto.activity

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.photoeditor.creationphoto.R.id as ViewIds
import com.pelvenia.color.paint.creationphoto.bean.BeanHomeItem
import com.pelvenia.color.paint.creationphoto.bean.BeanHomePageItem
import com.pelvenia.color.paint.creationphoto.camera.ActivityCameraPreView
import com.pelvenia.color.paint.creationphoto.decoration.DecorationHomePage
import com.pelvenia.color.paint.creationphoto.pop.PopHomeNative
import com.pelvenia.color.paint.creationphoto.pop.PopHomeRecommend
import com.pelvenia.color.paint.creationphoto.pop.PopProtocol
import com.pelvenia.color.paint.creationphoto.pop.PopSetting
import com.photoeditor.creationphoto.R
import ad.loader.AdManager
import app.edit.adapter.HomePageAdapter
import app.net.api.ContentApi
import app.analytics.Analytics
import app.prefs.AdConfig
import app.prefs.UserPrefs
import app.image.loader.ChannelHelper
import kotlinx.coroutines.launch
import java.util.LinkedList
import java.util.Random
import kotlin.system.exitProcess

/**
 * 应用程序，主页（首页）
 */
class ActivityMain : ActivityBase(R.layout.activity_main), OnItemClickListener, OnItemChildClickListener,
    PopHomeRecommend.RecommendCallback, PopProtocol.ProtocolCallback {
    /**
     * Not synchronized; it is read only from main-thread callbacks and the posted
     * ShowRecommendRunnable.
     */
    private val recommendPop by lazy(LazyThreadSafetyMode.NONE) {
        PopHomeRecommend(this)
    }
    /**
     * The dp_8 dimension is converted to pixels and truncated to Int before it reaches the
     * adapter. Item and child clicks both come back to this activity.
     */
    private val homeAdapter by lazy {
        HomePageAdapter(this.resources.getDimension(R.dimen.dp_8).toInt()).apply {
            setOnItemClickListener(this@ActivityMain)
            setOnItemChildClickListener(this@ActivityMain)
        }
    }

    private val protocolPop by lazy { PopProtocol(this) }
    private val settingPop by lazy { PopSetting(this) }
    private val nativePop by lazy { PopHomeNative(this) }
    /**
     * Declining the protocol ends the whole process, not just this activity.
     */
    override fun onRefuse() {
        exitProcess(0)
    }

    /**
     * Agreement is saved before the pop closes, so the next onCreate skips the protocol and loads
     * the pages at once.
     */
    override fun onAgree() {
        AdManager.requestPermission(this)
        UserPrefs.agreeProtocol = true
        protocolPop.dismiss()
        loadCategoryPages()
    }

    /**
     * All four items share editType 1, so openByEditType sends them to the camera preview. Each
     * autoApplyRelation key names the template the camera applies.
     */
    fun buildTemplateItems(): MutableList<BeanHomeItem> = mutableListOf<BeanHomeItem>().apply {
        add(
            BeanHomeItem(
                R.drawable.childf01_cover, "90年代童年照",
                tag = "重返20岁", editType = 1, autoApplyRelation = "childf01"
            )
        )
        add(
            BeanHomeItem(
                R.drawable.studentf02_cover, "80年代学生照",
                tag = "重返20岁", editType = 1, autoApplyRelation = "studentf02"
            )
        )
        add(
            BeanHomeItem(
                R.drawable.marriedf02_cover, "90年代婚纱照",
                tag = "重返20岁", editType = 1, autoApplyRelation = "marriedf02"
            )
        )
        add(
            BeanHomeItem(
                R.drawable.youthf01_cover, "青年学生照",
                tag = "重返20岁", editType = 1, autoApplyRelation = "youthf01"
            )
        )
    }

    /**
     * The creative section is always first, and its third argument is 0. The old-photo template
     * section is added only when ChannelHelper.isPermitted returns false, so the list holds one or
     * two local sections.
     */
    fun buildPageItems(): MutableList<BeanHomePageItem> = mutableListOf<BeanHomePageItem>().apply {
        add(BeanHomePageItem("创意P图", buildEntryItems(), 0))
        if (!ChannelHelper.isPermitted(this@ActivityMain)) {
            add(
                BeanHomePageItem(
                    "一键制作专属老照片,留住美好回忆",
                    buildTemplateItems()
                )
            )
        }
    }

    /**
     * Runs in lifecycleScope, so it is cancelled with the activity. A null result from either
     * fetch skips that insert. The pages are then built from whatever the repository returns.
     */
    fun loadCategoryPages() {
        lifecycleScope.launch {
            val categories = ContentApi.fetchCategories()
            val packages = ContentApi.fetchBusinessPackages()
            categories?.let {
                app.content.repository.ContentRepository.insertCategories(it)
            }
            packages?.let {
                app.content.repository.ContentRepository.insertItems(it)
            }
            val list = LinkedList<BeanHomePageItem>()
            // A category with no items yields no section.
            app.content.repository.ContentRepository.getCategories().forEach { category ->
                val item = BeanHomePageItem()
                val datalist = LinkedList<BeanHomeItem>()
                app.content.repository.ContentRepository.getItemsByCategory(category.id).let { items ->
                    if (items.isNotEmpty()) {
                        items.forEach {
                            val homeItem = BeanHomeItem()
                            // The section title comes from the first item only. With categoryNames
                            // "A-B" it becomes "B". When categoryNames is null,
                            // category.defaultText is used.
                            if (item.categoryName.isEmpty()) {
                                item.categoryName = it.categoryNames?.substringAfter("-") ?: category.defaultText
                            }
                            homeItem.onLineThumbnail = it.packageSnapshot.thumbnail
                            homeItem.des = it.packagedes ?: ""
                            // editType 2 with no selResourceId of "-1" makes openByEditType open
                            // ActivityHomeDetail for these items.
                            homeItem.editType = 2
                            homeItem.parentCategoryId = category.id
                            homeItem.parentPackageId = it.id
                            homeItem.parentCategoryName = category.defaultText
                            datalist.add(homeItem)
                        }
                        item.dataList = datalist
                        list.add(item)
                    }
                }
            }

            // Remote sections are appended after the local ones; an empty result leaves the list
            // untouched.
            if (list.isNotEmpty()) {
                homeAdapter.data.addAll(list)
                homeAdapter.notifyDataSetChanged()
            }
            // Called even when nothing was fetched, so the first-open prompt does not depend on
            // the network.
            showEntryPrompt()
        }

    }

    /**
     * Four entries are always present, and two more are added when ChannelHelper.isPermitted is
     * false, giving 4 or 6. The des strings here must match the keys in onItemClick, or the entry
     * is logged as "content".
     */
    fun buildEntryItems(): MutableList<BeanHomeItem> {
        val items = mutableListOf<BeanHomeItem>()
        items.add(
            BeanHomeItem(
                R.drawable.new_android100_28, des = "一键\n变老",
                editType = 0, subEditType = 1, autoApplyRelation = "80",
            )
        )
        items.add(
            BeanHomeItem(
                R.drawable.new_android100_29, des = "童颜\n相机",
                editType = 0, subEditType = 0, autoApplyRelation = "30"
            )
        )
        // selResourceId "-1" is what sends this entry to media selection instead of the detail
        // screen.
        items.add(
            BeanHomeItem(
                R.drawable.new_android100_30, des = "一键\n抠图",
                editType = 2, selResourceId = "-1"
            )

        )
        items.add(
            BeanHomeItem(
                R.drawable.new_android100_33, des = "快速\n拼图",
                editType = 3
            )
        )
        if (!ChannelHelper.isPermitted(this)) {
            items.add(
                BeanHomeItem(
                    R.drawable.new_android100_32,
                    des = "古装\n变脸", editType = 1, subEditType = 2, autoApplyRelation = "ancient1",
                )
            )
            items.add(
                BeanHomeItem(
                    R.drawable.new_android100_31, des = "性别\n转变",
                    editType = 1, subEditType = 3, autoApplyRelation = "gender1",
                )
            )
        }
        return items
    }

    /**
     * The flag is cleared before the pop is shown, so the prompt appears at most once per install
     * even if showing fails.
     */
    fun showEntryPrompt() {
        if (UserPrefs.firstOpen) {
            UserPrefs.firstOpen = false
            val data = when (ChannelHelper.getChannelName(this)) {
                "cutout" -> BeanHomeItem(
                    R.drawable.new_android100_25, des = "抠人像随心换背景",
                    editType = 2
                )

                "gender" -> BeanHomeItem(
                    R.drawable.new_android100_27, des = "转换性别后你长什么样？",
                    editType = 1, subEditType = 3
                )

                "ancient" -> BeanHomeItem(
                    R.drawable.new_android100_26, des = "古装变脸，一键穿越",
                    editType = 1, subEditType = 2
                )

                "children" -> BeanHomeItem(
                    R.drawable.new_android100_24, des = "神奇！童颜相机，看看年轻的自己",
                    editType = 0, subEditType = 0, autoApplyRelation = "30"
                )

                else -> when (Random().nextInt(4)) {
                    // For an unknown channel, nextInt(4) yields 0 to 3. So 2 or 3 picks the cutout
                    // prompt and 0 or 1 the young-face camera, each half the time.
                    3, 2 -> BeanHomeItem(
                        R.drawable.new_android100_25, des = "抠人像随心换背景",
                        editType = 2
                    )

                    1, 0 -> BeanHomeItem(
                        R.drawable.new_android100_24, des = "神奇！童颜相机，看看年轻的自己",
                        editType = 0, subEditType = 0, autoApplyRelation = "30"
                    )

                    else -> BeanHomeItem(
                        R.drawable.new_android100_25, des = "抠人像随心换背景",
                        editType = 2
                    )
                }
            }
            // Posting to the container delays showing until the view is attached, which the pop
            // needs as its parent.
            findViewById<ConstraintLayout>(ViewIds.cl_main_container).post(
                ShowRecommendRunnable(
                    data,
                    this@ActivityMain
                )
            )
        }
    }

    /**
     * A null item leaves the pop open and does nothing.
     */
    override fun onRecommendAction(item: BeanHomeItem?) {
        if (item != null) {
            recommendPop.dismiss()
            openByEditType(item)
        }
    }

    /**
     * editType 0 or 1 opens the camera preview, and 3 opens media selection with its last flag
     * true. Any other value does nothing.
     */
    fun openByEditType(item: BeanHomeItem) {
        when (item.editType) {
            0, 1 -> {
                ActivityCameraPreView.start(this, "main", item)
            }

            // Example: the cutout entry has selResourceId "-1" and goes to media selection, while
            // a remote package item goes to ActivityHomeDetail.
            2 -> {
                if (item.selResourceId == "-1") {
                    ActivityMediaSelect.startMediaSelect(
                        this,
                        item,
                        "main",
                        false,
                        false
                    )
                } else {
                    ActivityHomeDetail.start(this, item, false)
                }
            }

            3 -> {
                ActivityMediaSelect.startMediaSelect(
                    this, item, "main", false, true
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Analytics.track("home_page", this)
        findViewById<RecyclerView>(ViewIds.rv_home_main).apply {
            adapter = homeAdapter
            layoutManager = LinearLayoutManager(this@ActivityMain, RecyclerView.VERTICAL, false)
            addItemDecoration(DecorationHomePage(this@ActivityMain))
        }
        // Local sections are set before any remote loading, so the appends in loadCategoryPages
        // land after them.
        homeAdapter.setNewInstance(buildPageItems())
        // The remote load and the home native pop run only after consent. Without it, only the
        // protocol pop is shown.
        if (UserPrefs.agreeProtocol) {
            loadCategoryPages()
            if (AdConfig.showHomeNativePop) {
                Analytics.track("native_should_show", this)
                findViewById<ConstraintLayout>(ViewIds.cl_main_container).post {
                    // If no ad is ready, nothing is shown and only the "should show" event has
                    // been tracked.
                    val nativeData = AdManager.getHomePopAd(this)
                    if (nativeData != null) {
                        Analytics.track("native_im", this, "source", "home")
                        nativePop.show(findViewById<ConstraintLayout>(ViewIds.cl_main_container), nativeData)
                    }
                }
            }
        } else {
            findViewById<ConstraintLayout>(ViewIds.cl_main_container).post {
                protocolPop.show(findViewById<ConstraintLayout>(ViewIds.cl_main_container))
            }
        }
    }

    /**
     * Only the setting and recommendation pops are dismissed here; reading either lazy property
     * creates that pop if it was never used.
     */
    override fun onDestroy() {
        settingPop.dismiss()
        recommendPop.dismiss()
        super.onDestroy()
    }

    /**
     * Only the settings icon is handled; other child views are ignored.
     */
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        when (view.id) {
            R.id.iv_home_setting -> {
                settingPop.showAtParent(findViewById<ConstraintLayout>(ViewIds.cl_main_container))
            }
        }
    }

    /**
     * Time of the last accepted item tap, used to drop taps within 1000 ms of it.
     */
    private var lastClickTime = 0L
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (System.currentTimeMillis() - lastClickTime < 1000) {
            return
        }
        lastClickTime = System.currentTimeMillis()
        // Only BeanHomeItem values go on; any other item type is ignored after the timestamp is
        // updated.
        val item = adapter.getItem(position)
        if (item is BeanHomeItem) {
            // Example: des "一键\n抠图" maps to "cutout". A remote item's description matches no key
            // and becomes "content".
            val entrance = when (item.des) {
                "一键\n变老" -> "old"
                "快速\n拼图" -> "collage"
                "古装\n变脸" -> "face"
                "一键\n抠图" -> "cutout"
                "性别\n转变" -> "sex"
                "童颜\n相机" -> "young"
                else -> "content"
            }
            when (entrance) {
                "content" -> Analytics.track( "content_click", this, "name", item.des, "package_name", item.parentCategoryName.substringBefore("-"), "source", "home")
            }
            Analytics.track( "entrance_click", this, "entrance", entrance)
            // Set before openByEditType reads the item.
            item.editEntrance = entrance
            openByEditType(item)
        }
    }

    /**
     * Back is always consumed: it closes the native pop if it is showing and never passes the key
     * on.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (nativePop.isShowing) {
                nativePop.dismiss()
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * A nested, not inner, class, so it gets the activity passed in and can still read the private
     * recommendPop.
     */
    class ShowRecommendRunnable(private val item: BeanHomeItem, private val main: ActivityMain) : Runnable {
        override fun run() {
            main.recommendPop.show(main.findViewById<ConstraintLayout>(ViewIds.cl_main_container), item)
        }
    }
}
