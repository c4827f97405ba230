package app.edit.callback

import com.pelvenia.color.paint.creationphoto.db.bean.ResourceContent

/**
 * 资源处理
 */
interface ResourceHandler {
    /**
     * Returns the resource id to select on the page of this category, or "-1" for none.
     */
    fun takeSelectedResourceId(categoryId: String): String
    fun onResourceSelected(content: ResourceContent)
}
