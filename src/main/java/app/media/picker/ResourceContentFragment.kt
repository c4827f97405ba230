/*
 * Shows one category's resources in a horizontal list and keeps its highlighted row in step with a
 * shared selection. Once the fragment resumes, loadResources attaches the adapter, fetches the
 * category's items, and restores the selection handed back by the hosting ResourceHandler. It then
 * observes the activity-scoped ResourceViewModel's selectedId, so any id written there moves the
 * highlight. Taps go through selectItem, which updates the view model, the adapter and the host.
 */
package app.media.picker

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.photoeditor.creationphoto.R
import com.pelvenia.color.paint.creationphoto.db.bean.ResourceContent
import app.content.repository.ContentRepository
import app.edit.adapter.SelectableContentAdapter
import app.edit.callback.ResourceHandler
import app.edit.viewmodel.ResourceViewModel
import kotlin.LazyThreadSafetyMode

class ResourceContentFragment(contentLayoutId: Int = R.layout.frag_resource_content) : Fragment(contentLayoutId), OnItemClickListener {

    /**
     * Item spacing is the dp_8 dimension converted to whole pixels. NONE mode skips locking, so
     * this must only be read on the main thread.
     */
    private val resourceAdapter by lazy(LazyThreadSafetyMode.NONE) {
        SelectableContentAdapter(resources.getDimension(R.dimen.dp_8)
                .toInt()).apply { setOnItemClickListener(this@ResourceContentFragment) }
    }

    /**
     * Null when no arguments were set, which makes loadResources stop before fetching. The "-1"
     * default applies only when the bundle lacks the key.
     */
    private val categoryId by lazy {
        arguments?.getString(CATEGORY, "-1")
    }

    /**
     * Looked up on every access, and requireView throws before the view exists or after it is
     * destroyed.
     */
    private val rv_cutout get() = requireView().findViewById<RecyclerView>(R.id.rv_cutout)

    private val layoutManager: LinearLayoutManager by lazy {
        LinearLayoutManager(null, LinearLayoutManager.HORIZONTAL, false)
    }

    /**
     * Null if first read while detached, which is why every use is null-safe.
     */
    private val viewModel by lazy {
        activity?.let {
            ViewModelProvider(it).get(ResourceViewModel::class.java)
        }
    }

    companion object {

        private const val CATEGORY = "category"

        fun newInstance(categoryId: String): ResourceContentFragment {

            val args = Bundle()
            args.putString(CATEGORY, categoryId)
            val fragment = ResourceContentFragment()
            fragment.arguments = args
            return fragment
        }
    }

    init {
        // Registered once per instance. The block suspends whenever the fragment drops below
        // resumed.
        lifecycleScope.launchWhenResumed { loadResources() }
    }

    private suspend fun loadResources() {
        rv_cutout.adapter = resourceAdapter
        rv_cutout.layoutManager = layoutManager
        val category = categoryId ?: return
        val data = ContentRepository.getAllResources(category)
        resourceAdapter.setNewInstance(data)
        //滚动到之前选择的item
        (context as? ResourceHandler)?.let { handler ->
            val resourceId = handler.takeSelectedResourceId(category)
            // "-1" means nothing was chosen in this category.
            if (resourceId != "-1") {
                var index = -1
                for ((i, item) in data.withIndex()) {
                    if (item.id == resourceId) {
                        index = i
                        break
                    }
                }
                if (index != -1) {
                    // The scroll waits for the next layout pass, and selection follows 300 ms
                    // later. For example, a match at index 5 scrolls row 5 to the start, then
                    // calls selectItem(5).
                    rv_cutout.post {
                        layoutManager.scrollToPositionWithOffset(index, 0)
                        rv_cutout.postDelayed({ selectItem(index) }, 300)
                    }
                }
            }
        }

        // An id from another category gives -1, which clears the highlight here.
        viewModel?.selectedId?.observe(this, Observer {
            var index = -1
            for (i in resourceAdapter.data.indices) {
                if (resourceAdapter.data[i].id == it) {
                    index = i
                    break
                }
            }
            resourceAdapter.selPosition = index
        })
    }

    fun scrollToTop() {
        (rv_cutout.layoutManager as? LinearLayoutManager)?.let { lm ->
            lm.scrollToPositionWithOffset(0, 0)
        }
    }

    /**
     * getItemOrNull yields null for out-of-range positions, so those are ignored.
     */
    private fun selectItem(position: Int) {
        val item = resourceAdapter.getItemOrNull(position)
        if (item is ResourceContent) {
            viewModel?.selectedId?.value = item.id
            resourceAdapter.selPosition = position
            (context as? ResourceHandler)?.let { handler ->
                handler.onResourceSelected(item)
            }
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Tapping the already-selected row does nothing, so the host is not notified twice.
        if (resourceAdapter.selPosition != position) {
            selectItem(position)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
