package com.pelvenia.color.paint.creationphoto.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import ad.loader.AdManager
import app.edit.adapter.FragmentTypeAdapter
import app.edit.adapter.MediaSelBottomAdapter
import app.edit.callback.MediaSourceCallback
import app.edit.callback.MediaSourceProvider
import app.edit.callback.MediaSourceSink
import app.editor.core.common.ui.viewmodel.MediaViewModel
import app.image.loader.BitmapLoader
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.pelvenia.color.paint.creationphoto.bean.BeanHomeItem
import com.pelvenia.color.paint.creationphoto.bean.MediaSource
import com.pelvenia.color.paint.creationphoto.camera.ActivityCameraPreView
import com.pelvenia.color.paint.piczoo.ImageEffectActivity
import com.photoeditor.creationphoto.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.util.LinkedList

class ActivityMediaSelect : ActivityBase(R.layout.activity_media_sel), MediaSourceProvider, MediaSourceCallback,
    MediaSourceSink, AdManager.AdCallback {

    companion object MediaSelectLauncher {
        @JvmStatic
        fun startMediaSelect(context: Context, editBean: BeanHomeItem, from: String, finish: Boolean, multiple: Boolean = false) {
            context.startActivity(Intent(context, ActivityMediaSelect::class.java).putExtra("editBean", editBean)
                .putExtra("from", from).putExtra("multiple", multiple))
            if (finish && context is Activity) {
                context.finish()
            }
        }
    }

    private val editBean: BeanHomeItem? by lazy { intent.getParcelableExtra<BeanHomeItem>("editBean") }

    private val multiple by lazy { intent.getBooleanExtra("multiple", false) }

    /**
     * Set by EffectPanel, which starts this screen for one photo and reads it back under "imagePath".
     */
    private val forResult by lazy { intent.getBooleanExtra("forResult", false) }

    /**
     * Album name to its photos, newest first; "all" holds every photo.
     */
    private val mediaMap = SourceMapFactory()

    private val bottomAdapter by lazy { MediaSelBottomAdapter(itemDimension = resources.displayMetrics.widthPixels / 5) }

    /**
     * The picked photo and what a finished reward video then does with it ("cutout" or "mix").
     */
    private var selectedSource: MediaSource? = null
    private var sourceMode = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<View>(R.id.ll_bottom_photo_select).visibility = if (multiple) View.VISIBLE else View.GONE
        findViewById<RecyclerView>(R.id.rv_bottom_photo_display).apply {
            layoutManager = LinearLayoutManager(this@ActivityMediaSelect, RecyclerView.HORIZONTAL, false)
            adapter = bottomAdapter
        }
        findViewById<View>(R.id.tv_bottom_start_jigsaw).setOnClickListener {
            ImageEffectActivity.launch(this, bottomAdapter.data.map { it.photoUri }.toTypedArray())
            finish()
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            loadMedia()
        } else {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), 100)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 100 && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            loadMedia()
        }
    }

    /**
     * Reads the device's photos, groups them by folder and shows one tab per album, "all" first.
     */
    private fun loadMedia() {
        lifecycleScope.launch {
            val sources = withContext(Dispatchers.IO) {
                val list = LinkedList<MediaSource>()
                contentResolver.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    arrayOf(MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_MODIFIED, MediaStore.Images.Media.ORIENTATION),
                    null, null, null
                )?.use {
                    while (it.moveToNext()) {
                        list.add(MediaSource(photoUri = it.getString(0), type = "photo", dateModify = it.getLong(1), rotation = it.getInt(2)))
                    }
                }
                list.apply { sort() }
            }
            mediaMap["all"] = sources
            sources.forEach { mediaMap.getOrPut(File(it.photoUri).parentFile?.name ?: "") { LinkedList() }.add(it) }
            val titles = LinkedList(mediaMap.keys.sortedBy { it != "all" })
            findViewById<ViewPager2>(R.id.vp_media).adapter =
                FragmentTypeAdapter(supportFragmentManager, lifecycle, titles, multiple, !multiple && !forResult)
            TabLayoutMediator(findViewById(R.id.vp_media_tabs), findViewById(R.id.vp_media), MediaTabConfigurator(this@ActivityMediaSelect, titles)).attach()
            findViewById<TabLayout>(R.id.vp_media_tabs).addOnTabSelectedListener(MediaTabListener())
        }
    }

    /**
     * A copy, since the page adds its camera tile to the list and clears it when destroyed.
     */
    override fun queryMediaSources(albumName: String): LinkedList<MediaSource>? = mediaMap[albumName]?.let { LinkedList(it) }

    override fun onMediaSourceSelected(mediaSource: MediaSource) {
        if (mediaSource.type == "camera") {
            ActivityCameraPreView.start(this, "album", editBean!!, true)
            return
        }
        if (forResult) {
            ImageEffectActivity.returnImagePaths(this, arrayOf(mediaSource.photoUri))
            return
        }
        selectedSource = mediaSource
        lifecycleScope.launch {
            when (editBean?.editType) {
                2 -> showSelectedPhoto(mediaSource)
                0, 1 -> showMixedPhoto(mediaSource)
            }
        }
    }

    override fun onMediaSourceRemoved(mediaSource: MediaSource) {
    }

    /**
     * Multi mode: the page has already flipped isSelectInAlbum, so the strip follows it.
     */
    override fun onMediaSourceClicked(mediaSource: MediaSource) {
        if (mediaSource.isSelectInAlbum) bottomAdapter.addData(mediaSource) else bottomAdapter.remove(mediaSource)
        ViewModelProvider(this).get(MediaViewModel::class.java).selectedCountData().value = bottomAdapter.data.size
        findViewById<TextView>(R.id.tv_bottom_select_photo_num).text = getString(R.string.media_sel_num, bottomAdapter.data.size)
    }

    suspend fun loadBitmap(path: String, rotation: Int) = BitmapLoader.loadRotatedBitmap(this, path, angle = rotation)

    fun startAlbumSpecialFuncOf(source: MediaSource) = ActivitySpecialFunc.start(this, source, editBean!!, "album", true)

    fun setSourceModeOf(mode: String) {
        sourceMode = mode
    }

    fun editBeanOf() = editBean

    override fun onRewardResult(rewarded: Boolean) {
        val source = selectedSource ?: return
        if (rewarded) {
            when (sourceMode) {
                "cutout" -> startCutout(source, editBean!!, findViewById(R.id.pb_media_sel), "album", true)
                "mix" -> startAlbumSpecialFuncOf(source)
            }
        }
    }

    override fun onRewardOpened() {
    }

    override fun onInterstitialOpened() {
    }

    override fun onInterstitialClosed() {
    }
}
