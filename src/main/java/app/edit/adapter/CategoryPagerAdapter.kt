/*
 * Feeds a ViewPager2 with one page per category. The page count is the size of categoryList, and
 * each page is a ResourceContentFragment built from that category's id.
 */
package app.edit.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.media.picker.ResourceContentFragment
import com.pelvenia.color.paint.creationphoto.db.bean.BeanCategory

class CategoryPagerAdapter(val categoryList: List<BeanCategory>, fragmentManager: FragmentManager, lifecycle: Lifecycle) :
    FragmentStateAdapter(fragmentManager, lifecycle) {

    override fun getItemCount(): Int {
        return categoryList.size
    }

    override fun createFragment(position: Int): Fragment {
        // Position indexes categoryList directly, so it must stay below getItemCount.
        return ResourceContentFragment.newInstance(categoryList[position].id)
    }
}
