/*
 * Room table of resource items that also acts as a MultiItemEntity, so adapters from the com.chad
 * base-adapter library can show it in multi-type lists. ResourcePackageSnapShot is flattened into
 * this row, and the fields marked @Ignore are not stored.
 */
package com.pelvenia.color.paint.creationphoto.db.bean

import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * resourceContents is not loaded by Room and stays null until set elsewhere; itemType is always 1
 * unless passed in. Snapshot columns get the "package_resource_" prefix, and packageId and
 * categoryIds are indexed.
 */
@Entity
data class BeanItem(
    @PrimaryKey
    var id: String = "",    // 唯一标识符
    var deleted: Int = 0, // 是否删除
    var defaultText: String = "", // 默认语言显示
    @ColumnInfo(index = true)
    var packageId: String = "",  // 资源包Id
    var status:String? = "", //  资源数据当前状态
    var includeCountry: String? = null,  // 国家包括
    var excludeCountry: String? = null,  // 国家排除
    var sequence: Int = 0, // 排序
    @ColumnInfo( index = true)
    var categoryIds: String? = "",  // 分类
    @Embedded(prefix = "package_resource_")
    var packageSnapshot: ResourcePackageSnapShot = ResourcePackageSnapShot(),  // 资源包信息
    @Ignore
    var resourceContents:List<ResourceContent>? = null, // 素材资源
    var packagedes:String? = "",
    var categoryNames:String? = "",
    @Ignore
    override val itemType: Int = 1,
):MultiItemEntity
