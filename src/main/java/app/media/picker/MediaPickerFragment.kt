/*
 * Shows the media of one album, named in the fragment arguments, as a three-column grid and passes
 * taps on to the hosting activity. When the fragment first resumes, initData loads the album
 * through the activity acting as MediaSourceProvider. It also observes the activity-scoped
 * MediaViewModel: a change to the selected item redraws the grid, and the selected count limits
 * multi-select. A photo tap either toggles selection for a MediaSourceSink host or hands the photo
 * straight to a MediaSourceCallback host. newInstance fills the argument keys that the lazy fields
 * read.
 */
package app.media.picker

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.edit.adapter.MediaSourceAdapter
import app.edit.callback.MediaSourceCallback
import app.edit.callback.MediaSourceProvider
import app.edit.callback.MediaSourceSink
import app.ui.decoration.GridSpacingDecoration
import app.media.DisplayUtil
import app.editor.core.common.ui.viewmodel.MediaViewModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.pelvenia.color.paint.creationphoto.bean.MediaSource
import com.photoeditor.creationphoto.R
import kotlinx.coroutines.launch

class MediaPickerFragment(
    @LayoutRes contentLayoutId: Int = R.layout.frag_media_sel
) : Fragment(contentLayoutId), OnItemClickListener {

    private val handler = Handler(Looper.getMainLooper())

    /**
     * The key must match newInstance. The value is read lazily, so arguments set after
     * construction are seen, and missing arguments or a missing key give false.
     */
    private val multipleSelectLazy = lazy { arguments?.getBoolean("multiple_select", false) ?: false }

    private val cameraEntranceLazy = lazy { arguments?.getBoolean("showCameraEntrance", false) ?: false }

    /**
     * Taken from the activity's ViewModelProvider, so fragments of the same activity share one
     * MediaViewModel. It is null if the fragment is detached when first read.
     */
    private val viewModelLazy = lazy { activity?.let { ViewModelProvider(it).get(MediaViewModel::class.java) } }

    private val isMultipleSelect: Boolean get() = multipleSelectLazy.value

    private val isCameraEntranceShown: Boolean get() = cameraEntranceLazy.value

    private val viewModel: MediaViewModel? get() = viewModelLazy.value

    /**
     * The view is looked up on every access and works only while the fragment has a view, since
     * requireView throws otherwise.
     */
    private val rl_media get() = requireView().findViewById<RecyclerView>(R.id.rl_media)

    private val pb_media_loading get() = requireView().findViewById<View>(R.id.pb_media_loading)

    private var adapter: MediaSourceAdapter? = null

    /**
     * Cell edge in pixels, one third of the screen width: a 1080-pixel screen gives 360.
     */
    private var itemSize: Int = 1

    private val maxSelectCount = 4

    /**
     * Updated only by the observer in initData, so it follows the view model's count.
     */
    private var selectedCount = 0

    init {
        // lifecycleScope exists at construction, and launchWhenResumed defers the work until the
        // view exists, so the view lookups in loadAlbum succeed.
        lifecycleScope.launchWhenResumed {
            initData()
        }
    }

    private fun initData() {

        // With no album_name argument, no album is loaded and the grid is never set up.
        arguments?.getString("album_name")?.let(::loadAlbum)

        lifecycleScope.launch {

            // Any change to the selected item redraws the whole grid so the selection marks match
            // each item's isSelectInAlbum flag.
            viewModel?.selectedMediaData()?.observe(this@MediaPickerFragment, Observer {
                adapter?.notifyDataSetChanged()
            })

            viewModel?.selectedCountData()?.observe(this@MediaPickerFragment, Observer {
                selectedCount = it
            })
        }
    }

    private fun loadAlbum(albumName: String) {

        // The grid is built only when the adapter is null; later loads reuse the adapter,
        // decoration and layout manager.
        when (adapter) {
            null -> {
                itemSize = (DisplayUtil.getScreenWidth(this@MediaPickerFragment) / 3.0f).toInt()
                adapter = MediaSourceAdapter(itemDimension = itemSize)
                adapter?.setOnItemClickListener(this)
                rl_media.addItemDecoration(GridSpacingDecoration())
                val gridLayoutManager = GridLayoutManager(context, 3, RecyclerView.VERTICAL, false)
                // Items whose beanType is not "normal" (ignoring case) fill the whole row of 3
                // columns; normal or missing items take one cell.
                gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        val item = adapter?.getItemOrNull(position)
                        return if (item != null && !item.beanType.equals("normal", true)) {
                            gridLayoutManager.spanCount
                        } else {
                            1
                        }
                    }
                }
                rl_media.layoutManager = gridLayoutManager
                rl_media.adapter = adapter
                // The whole list is handed over at once, with no paging.
                adapter?.loadMoreModule?.isEnableLoadMore = false
            }
        }

        adapter?.removeEmptyView()

        pb_media_loading.visibility = View.VISIBLE

        // A host that is not a MediaSourceProvider ends the load here, before any data is set.
        val provider = context as? MediaSourceProvider ?: return

        val mediaSources = provider.queryMediaSources(albumName)

        // The camera tile is added only to the "all" album, and only when enabled; its "camera"
        // type routes its taps in onItemClick.
        if (albumName.equals("all", true) && isCameraEntranceShown && mediaSources != null) {
            mediaSources.addFirst(MediaSource("", "", "camera"))
        }

        when {
            // A null or empty result clears the data and shows the empty-state layout.
            mediaSources == null || mediaSources.isEmpty() -> {
                adapter?.setNewInstance(null)
                adapter?.setEmptyView(R.layout.adapter_media_empty)
            }
            mediaSources.size > 0 -> {
                adapter?.setNewInstance(mediaSources)
            }
            else -> {
                adapter?.setNewInstance(null)
                adapter?.setEmptyView(R.layout.adapter_media_empty)
            }
        }

        pb_media_loading.visibility = View.GONE
    }

    /**
     * Inserts the items in place at the head of the adapter's list; nothing is added if the
     * adapter was never created.
     */
    fun prependMedia(dirtyList: List<MediaSource>) {
        rl_media.scrollToPosition(0)
        val original = adapter?.data
        original?.addAll(0, dirtyList)
        adapter?.notifyDataSetChanged()
    }

    override fun onDestroy() {
        adapter?.data?.clear()
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops any callbacks still queued on the main-thread handler once the view is gone.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {

        // Positions without a MediaSource are ignored.
        val item = adapter.getItemOrNull(position) as? MediaSource ?: return
        val activity = activity ?: return

        when (item.type) {

            "photo" -> {
                when {
                    isMultipleSelect && activity is MediaSourceSink -> {
                        when {
                            // A selected photo can always be deselected. An unselected one is
                            // selected only while selectedCount is below maxSelectCount, and at
                            // the cap the tap does nothing. Setting the view model value triggers
                            // the redraw observer.
                            item.isSelectInAlbum -> {
                                item.isSelectInAlbum = false
                                viewModel?.selectedMediaData()?.value = item
                                activity.onMediaSourceClicked(item)
                            }
                            selectedCount != maxSelectCount -> {
                                item.isSelectInAlbum = true
                                viewModel?.selectedMediaData()?.value = item
                                activity.onMediaSourceClicked(item)
                            }
                        }
                    }
                    // In single-select mode the photo goes to the host at once.
                    !isMultipleSelect && activity is MediaSourceCallback -> {
                        activity.onMediaSourceSelected(item)
                    }
                }
            }

            "camera" -> {
                // The camera tile goes to a MediaSourceCallback host in either selection mode.
                if (activity is MediaSourceCallback) {
                    activity.onMediaSourceSelected(item)
                }
            }

            else -> Unit
        }
    }

    companion object {
        /**
         * Builds the fragment with its arguments set, since the lazy fields read these keys.
         */
        fun newInstance(albumName: String, multipleSelect: Boolean, showCameraEntrance: Boolean): MediaPickerFragment {
            val bundle = Bundle()
            bundle.putString("album_name", albumName)
            bundle.putBoolean("multiple_select", multipleSelect)
            bundle.putBoolean("showCameraEntrance", showCameraEntrance)
            return MediaPickerFragment().also {
                it.arguments = bundle
            }
        }
    }
}
