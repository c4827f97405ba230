/*
 * Checks ContentRepository's queries against categories, items and resource contents inserted in
 * one batch. The expected lists pin down the rules. Rows with deleted 1 are dropped, and only
 * items with status "1" appear. A category id must match exactly. Categories, items and contents
 * each come back in ascending sequence.
 */
package app.content.repository

import com.pelvenia.color.paint.creationphoto.db.bean.BeanCategory
import com.pelvenia.color.paint.creationphoto.db.bean.BeanItem
import com.pelvenia.color.paint.creationphoto.db.bean.ResourceContent
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ContentRepositoryTest {

    /**
     * Each item's text is "text-" plus its id, so a content's des in the results shows which item
     * it came from.
     */
    private fun item(id: String, category: String, sequence: Int, status: String = "1", deleted: Int = 0, vararg contents: ResourceContent) =
        BeanItem(id, deleted, "text-$id", id, status, sequence = sequence, categoryIds = category, resourceContents = contents.toList())

    private fun content(id: String, item: String, sequence: Int, deleted: Int = 0) = ResourceContent(id, item, deleted, sequence)

    /** Rows the service never sends: deleted ones, another status, a category id that only starts alike, sequences out of order. */
    @Test
    fun queriesSkipDeletedRowsKeepSequenceAndMatchStatusAndCategory() = runBlocking {
        // Category "3" is deleted. "2" has sequence 1 and "1" has sequence 2, so the order is "2",
        // "1".
        ContentRepository.insertCategories(listOf(BeanCategory("1", 0, 2), BeanCategory("2", 0, 1), BeanCategory("3", 1, 0)))
        ContentRepository.insertItems(listOf(
            item("a", "1", 2, contents = arrayOf(content("a1", "a", 2), content("a2", "a", 1), content("a0", "a", 0, deleted = 1))),
            item("b", "1", 1, contents = arrayOf(content("b1", "b", 0))),
            item("c", "1", 0, status = "0"),
            item("d", "1", 0, deleted = 1),
            item("e", "11", 0),
            item("f", "2", 5, contents = arrayOf(content("f1", "f", 0))),
        ))
        assertEquals(listOf("2", "1"), ContentRepository.getCategories().map { it.id })
        // "b" (sequence 1) comes before "a" (sequence 2). "c" has status "0" and "d" is deleted.
        // "e" belongs to "11", which only begins like "1".
        assertEquals(listOf("b", "a"), ContentRepository.getItemsByCategory("1").map { it.id })
        // Contents follow their items' order and then their own sequence: b1, then a2 (1) before
        // a1 (2). a0 is deleted. Each content carries its item's text as des.
        assertEquals(listOf("b1" to "text-b", "a2" to "text-a", "a1" to "text-a"), ContentRepository.getResourcesByCategory("1").map { it.id to it.des })
        // a2 has the lowest sequence among a's remaining contents, since a0 is deleted.
        assertEquals("a2", ContentRepository.getFirstResourceByPackage("a")?.id)
        // "-1" is every category, in the categories' order.
        assertEquals(listOf("f", "b", "a"), ContentRepository.getItemsByCategory("-1").map { it.id })
        assertEquals(listOf("f1", "b1", "a2", "a1"), ContentRepository.getAllResources("-1").map { it.id })
    }
}
