/*
 * Room entity that links a business package to a content item and stores the content's snapshot
 * inline under prefixed columns. The fields marked Ignore are not saved; they hold list-display
 * state, and itemType lets a multi-type adapter choose the row layout.
 */
package com.pelvenia.color.paint.creationphoto.db.bean

import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.chad.library.adapter.base.entity.MultiItemEntity

@Entity
class ResourceContent constructor(
    @PrimaryKey var id: String = "", @ColumnInfo(index = true) var businessPackageId: String = "",
    var deleted: Int = 0,
    var sequence: Int = 0,
    @ColumnInfo(index = true) var contentId: String = "",
    @Embedded(prefix = "content_resource_") var contentSnapshot: ContentSnapShot = ContentSnapShot(),
    @Ignore var enableOriginalThumb: Boolean = false,
    @Ignore override val itemType: Int = 1,
    @Ignore var des: String = ""
) : MultiItemEntity {
    // The template has files to fetch when its snapshot names a resource.
    @get:Ignore val isCopyRight: Boolean get() = contentSnapshot.resource.isNotEmpty()
}
