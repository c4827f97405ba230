package app.edit.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.media.picker.MediaPickerFragment
import java.util.LinkedList

class FragmentTypeAdapter(
    fm: FragmentManager,
    lifecycle: Lifecycle,
    var typeList: LinkedList<String>,
    var isPreview: Boolean,
    val isFullscreen: Boolean,
) : FragmentStateAdapter(fm, lifecycle) {
    /**
     * One page per type string, in list order.
     */
    override fun getItemCount(): Int = typeList.size

    /**
     * Reads typeList and isPreview at creation time, so later changes reach only newly created
     * pages.
     */
    override fun createFragment(position: Int): Fragment =
        MediaPickerFragment.newInstance(typeList[position], isPreview, isFullscreen)
}
