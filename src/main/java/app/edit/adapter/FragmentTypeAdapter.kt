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
    var albumNames: LinkedList<String>,
    var multipleSelect: Boolean,
    val showCameraEntrance: Boolean,
) : FragmentStateAdapter(fm, lifecycle) {
    /**
     * One page per album name, in list order.
     */
    override fun getItemCount(): Int = albumNames.size

    /**
     * Reads albumNames and multipleSelect at creation time, so later changes reach only newly created
     * pages.
     */
    override fun createFragment(position: Int): Fragment =
        MediaPickerFragment.newInstance(albumNames[position], multipleSelect, showCameraEntrance)
}
