/*
 * Restyles a tab's custom view as selection changes: the selected label goes to full opacity, and
 * an unselected one drops to 0.3 with its container background cleared. Tabs without a custom view
 * are skipped, and reselection does nothing.
 */
package com.pelvenia.color.paint.creationphoto.activity

import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.photoeditor.creationphoto.R

class MediaTabListener: TabLayout.OnTabSelectedListener {
    override fun onTabSelected(tab: TabLayout.Tab?) {
        tab?.customView?.findViewById<TextView>(R.id.media_tab_tv)?.alpha = 1.0f
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        tab?.customView?.findViewById<FrameLayout>(R.id.media_tab_container)?.background = null
        tab?.customView?.findViewById<TextView>(R.id.media_tab_tv)?.alpha = 0.3f
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {

    }

}
