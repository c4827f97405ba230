/*
 * Stores and reads resource categories, packages (items) and their contents through the app
 * database's resource DAO. Reads are cached in memory: categories once, and packages and contents
 * per category ID. Content lookups build on package lookups, and the ID "-1" means every category.
 * Inserts do not touch the caches, so a category already read keeps returning its earlier lists.
 */
package app.content.repository

import app.image.loader.Logger
import com.pelvenia.color.paint.creationphoto.db.AppDatabase
import com.pelvenia.color.paint.creationphoto.db.bean.BeanCategory
import com.pelvenia.color.paint.creationphoto.db.bean.BeanItem
import com.pelvenia.color.paint.creationphoto.db.bean.ResourceContent
import java.util.LinkedList

object ContentRepository {

    /**
     * Null until the first getCategories call, then reused from then on.
     */
    private var categories: List<BeanCategory>? = null
    private val resourceCache = HashMap<String, List<ResourceContent>>()
    private val itemCache = HashMap<String, List<BeanItem>>()

    //插入分类数据
    suspend fun insertCategories(categories: List<BeanCategory>) {
        AppDatabase.getInstance().getResourceDao().insertCategories(categories)
    }

    //插入 item 数据，以及下挂 resource 素材
    suspend fun insertItems(items: List<BeanItem>?) {
        try {
            // Each item's contents are inserted before the items themselves. An exception ends the
            // whole insert and is only logged, so rows written before it remain.
            items?.let { items ->
                for (item in items) {
                    item.resourceContents?.let {
                        AppDatabase.getInstance().getResourceDao().insertContents(it)
                    }
                }
                AppDatabase.getInstance().getResourceDao().insertItems(items)
            }
        }catch (e: Exception) {
            Logger.log(null, "insert item error ${e.message}", 1,null)
        }

    }

    //获取资源分类
    suspend fun getCategories():List<BeanCategory> {
        if(categories == null) {
            categories = AppDatabase.getInstance().getResourceDao().getCategories()
        }

        return categories!!
    }

    //根据分类ID，获取分类下所有的资源
    suspend fun getResourcesByCategory(categoryId: String): List<ResourceContent>{

        if (resourceCache.containsKey(categoryId)) {
            // A cache hit returns the stored list itself.
            resourceCache[categoryId]?.let { return it }
        }

        val dao = AppDatabase.getInstance().getResourceDao()
        // Called with "-1", this gathers packages of all categories and caches the merged list
        // under "-1".
        val items = getItemsByCategory(categoryId)
        val result = LinkedList<ResourceContent>()
        for (item in items) {
            val list = dao.getContentsByPackage(item.id)
            // Every content of a package gets that package's defaultText in des, so two contents
            // from one package carry the same text.
            result.addAll(list.onEach { it.des = item.defaultText })
        }

        resourceCache[categoryId] = result

        return result
    }

    //获取资源，分类ID 为 -1 时获取所有分类的资源
    suspend fun getAllResources(categoryId: String): LinkedList<ResourceContent>{

        val result = LinkedList<ResourceContent>()

        // The result is a new list, so callers can change it without altering the cache.
        if (categoryId != "-1") {
            result.addAll(getResourcesByCategory(categoryId))

            return result
        }

        for (category in getCategories()) {
            result.addAll(getResourcesByCategory(category.id))
        }

        return result
    }

    //根据分类ID，获取分类下所有的资源包
    suspend fun getItemsByCategory(categoryId: String): LinkedList<BeanItem>{

        val result = LinkedList<BeanItem>()

        if (categoryId != "-1") {

            result.addAll(getItemsByCategoryId(categoryId))

            return result
        }

        // Packages are concatenated in the order getCategories returns categories.
        for (category in getCategories()) {
            result.addAll(getItemsByCategoryId(category.id))
        }

        return result
    }

    //按分类ID 从缓存或数据库获取资源包
    private suspend fun getItemsByCategoryId(categoryId: String): List<BeanItem> {

        if (itemCache.containsKey(categoryId)) {
            // An empty list from the DAO is cached too, so it is not queried again.
            itemCache[categoryId]?.let { return it }
        }
        val items = AppDatabase.getInstance().getResourceDao().getItemsByCategory(categoryId)

        itemCache[categoryId] = items

        return items
    }

    //根据资源包ID，获取包内第一个资源
    suspend fun getFirstResourceByPackage(packageId: String): ResourceContent? {
        // Not cached; each call queries the DAO.
        return AppDatabase.getInstance().getResourceDao().getFirstContentByPackage(packageId)
    }
}
