/*
 * Builds the custom view for each media tab when TabLayoutMediator links the tab strip to the
 * media ViewPager2. Tab 0 always reads the "all" string, and every other tab takes the title at
 * the same index in the list. The tab that matches the pager's current page starts at full
 * opacity, and the rest start dimmed, using the same alpha values that MediaTabListener applies on
 * selection.
 */
package com.pelvenia.color.paint.creationphoto.activity

import android.view.LayoutInflater
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.photoeditor.creationphoto.R
import java.util.LinkedList

class MediaTabConfigurator(
    private val activity: ActivityMediaSelect,
    private val titles: LinkedList<String>
): TabLayoutMediator.TabConfigurationStrategy {
    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        try {
            // The TabLayout is passed as parent only so the inflated view gets fitting layout
            // params; attachToRoot is false because the view is set on the tab instead.
            val tabView = LayoutInflater.from(activity).inflate(
                R.layout.media_tab_select_view,
                activity.findViewById<TabLayout>(R.id.vp_media_tabs),
                false
            )
            val tv = tabView.findViewById<TextView>(R.id.media_tab_tv)
            if (position == 0) {
                tv.text = activity.getString(R.string.all)
            }
            else {
                // Titles are indexed by tab position, so the first entry is never shown; a list
                // shorter than the tab count throws here and the catch leaves that tab plain.
                tv.text = titles[position]
            }
            val vpMedia = activity.findViewById<ViewPager2>(R.id.vp_media)
            // Only the starting alpha is set here, since the pager's current page decides which
            // tab looks selected before any selection event.
            if (position == vpMedia.currentItem) {
                tv.alpha = 1.0f
            }
            else {
                tv.alpha = 0.3f
            }
            tab.customView = tabView
        }
        catch (e: Exception) {
            // A tab whose view fails to build keeps its default look
        }
    }
}
