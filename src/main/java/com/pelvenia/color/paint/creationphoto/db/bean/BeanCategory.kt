/*
 * Room table of categories keyed by string id, with deletion flag, ordering value and default
 * text.
 */
package com.pelvenia.color.paint.creationphoto.db.bean

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
class BeanCategory(
    @PrimaryKey
    var id: String = "",
    var deleted: Int = 0,  // 是否删除
    var sequence: Int = 0,  // 排序
    var defaultText: String = ""
)
