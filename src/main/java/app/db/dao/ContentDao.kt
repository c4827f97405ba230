/*
 * Declares suspend calls that store categories, items and contents in bulk and read them back by
 * category or by package.
 */
package app.db.dao

import com.pelvenia.color.paint.creationphoto.db.bean.BeanCategory
import com.pelvenia.color.paint.creationphoto.db.bean.BeanItem
import com.pelvenia.color.paint.creationphoto.db.bean.ResourceContent

/**
 * The content DAO; ResourceDao is its Room implementation, with the SQL of each call.
 */
interface ContentDao {

    suspend fun insertCategories(categories: List<BeanCategory>)

    suspend fun insertItems(items: List<BeanItem>)

    suspend fun insertContents(contentList: List<ResourceContent>)

    suspend fun getCategories(): List<BeanCategory>

    /**
     * Only this getter's result is nullable; the list getters return lists.
     */
    suspend fun getFirstContentByPackage(packageId: String): ResourceContent?

    suspend fun getContentsByPackage(packageId: String): List<ResourceContent>

    suspend fun getItemsByCategory(categoryId: String): List<BeanItem>
}
