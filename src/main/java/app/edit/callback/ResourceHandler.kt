package app.edit.callback

import com.pelvenia.color.paint.creationphoto.db.bean.ResourceContent

/**
 * 资源处理
 */
interface ResourceHandler {
    /**
     * Returns a non-null path for every info string, including empty ones.
     */
    fun resolvePath(info: String): String
    fun saveResourceContent(content: ResourceContent)
}
