/*
 * Binds each special-function item to a row with a rounded thumbnail, a border on the selected row
 * and an optional description. Assigning a new selPosition redraws every row through
 * notifyDataSetChanged, and convert compares each holder's adapter position with it to set or
 * clear the border.
 */
package app.edit.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.GlideApp
import app.media.ViewAnimator
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelvenia.color.paint.creationphoto.bean.BeanSpecialFunc
import com.photoeditor.creationphoto.R
import kotlin.properties.Delegates

class SpecialFuncAdapter(
    private val roundRadius: Int,
    layoutResId: Int = R.layout.adapter_edit,
    data: MutableList<BeanSpecialFunc>? = null,
) : BaseQuickAdapter<BeanSpecialFunc, BaseViewHolder>(layoutResId, data) {
    /**
     * Starts at -1, which matches no row, so no border shows at first; assigning the current value
     * again skips the full redraw.
     */
    var selPosition: Int by Delegates.observable(-1) { _, oldValue, newValue ->
        //change事件
        if (oldValue != newValue) {
            notifyDataSetChanged()
        }
    }

    override fun convert(holder: BaseViewHolder, item: BeanSpecialFunc) {
        val resId = item.thumbnailId
        val content: ImageView = holder.getView(R.id.iv_edit_content_thumb)
        GlideApp.with(content.context).load(resId).transform(RoundedCorners(roundRadius)).into(content)
        /**设置默认背景色**/
        val position = holder.adapterPosition
        val container: View = holder.getView(R.id.cl_edit_content_container)
        if (position == selPosition) {
            container.setBackgroundResource(R.drawable.bg_border_content_sel)
        } else {
            container.background = null
        }
        var des = item.funcDes
        val funcDesTextView: TextView = holder.getView(R.id.tv_func_des)
        // An empty funcDes hides the text view; because rows are recycled, the other branch must
        // show it again before setting the text.
        if (des.isEmpty()) ViewAnimator.hide(funcDesTextView) else {
            ViewAnimator.show(funcDesTextView)
            funcDesTextView.text = des
        }
    }
}
