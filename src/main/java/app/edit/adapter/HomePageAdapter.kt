/*
 * Builds the home page as a vertical list of sections, each holding its own nested RecyclerView.
 * Type 0 is a top block of TopItemAdapter items, and type 1 is a titled horizontal row of
 * HomeItemAdapter items. Nested adapters are created once per view holder and only get new data on
 * rebind. They reuse this adapter's item click listener, so clicks in any section reach one
 * handler. Taps on the settings icon arrive as child clicks.
 */
package app.edit.adapter

import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelvenia.color.paint.creationphoto.bean.BeanHomePageItem
import com.pelvenia.color.paint.creationphoto.component.LayoutManagerForbiddenScroll
import com.pelvenia.color.paint.creationphoto.decoration.DecorationNormalItem
import com.photoeditor.creationphoto.R

class HomePageAdapter(private val roundRadius: Int) : BaseMultiItemQuickAdapter<BeanHomePageItem, BaseViewHolder>(null) {

    init {
        addItemType(0, R.layout.adapter_home_page_top)
        addItemType(1, R.layout.adapter_home_page_normal)
        addChildClickViewIds(R.id.iv_home_setting)
    }

    override fun convert(holder: BaseViewHolder, item: BeanHomePageItem) {
        when (item.itemType) {
            0 -> {
                bindTopSection(holder, item)
            }
            1 -> {
                bindNormalSection(holder, item)
            }
        }
    }

    private fun bindNormalSection(holder: BaseViewHolder, item: BeanHomePageItem) {
        val tvTitle = holder.getView<TextView>(R.id.tv_home_normal_title)
        tvTitle.text = item.categoryName
        val rvNormal = holder.getView<RecyclerView>(R.id.rv_home_normal_list)
        val homeItemAdapter = rvNormal.adapter
        // A null adapter marks a fresh holder. A recycled holder already has its adapter,
        // decoration and layout manager, so only the data is swapped, which also keeps a second
        // DecorationNormalItem from being added.
        if (homeItemAdapter == null) {
            val bindAdapter = HomeItemAdapter(roundRadius,R.layout.adapter_home_normal_item, item.dataList)
            // The listener is read at bind time, so it must be set on this adapter before sections
            // first bind. Nested adapters created earlier keep whatever listener they were given.
            bindAdapter.setOnItemClickListener(getOnItemClickListener())
            rvNormal.adapter = bindAdapter
            rvNormal.addItemDecoration(DecorationNormalItem(rvNormal.context))
            rvNormal.layoutManager = LinearLayoutManager(rvNormal.context, RecyclerView.HORIZONTAL, false)
        } else if (homeItemAdapter is HomeItemAdapter) {
            homeItemAdapter.setNewInstance(item.dataList)
        }

    }

    private fun bindTopSection(holder: BaseViewHolder, item: BeanHomePageItem) {
        val rvTop = holder.getView<RecyclerView>(R.id.rv_home_top_list)
        val homeItemAdapter = rvTop.adapter
        if (homeItemAdapter == null) {
            val bindAdapter = TopItemAdapter(itemList = item.dataList)
            bindAdapter.setOnItemClickListener(getOnItemClickListener())
            rvTop.adapter = bindAdapter
            rvTop.layoutManager = LayoutManagerForbiddenScroll(rvTop.context,2,LinearLayoutManager.VERTICAL,false)
        } else if (homeItemAdapter is TopItemAdapter) {
            homeItemAdapter.setNewInstance(item.dataList)
        }
    }

}
