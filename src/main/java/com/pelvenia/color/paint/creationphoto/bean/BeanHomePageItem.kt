/*
 * Pairs a category name with a nullable item list; itemType, default 1, tells a multi-type adapter
 * which row layout to use.
 */
package com.pelvenia.color.paint.creationphoto.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

data class BeanHomePageItem(
    var categoryName: String = "",
    var dataList: MutableList<BeanHomeItem>? = null,
    override val itemType: Int = 1
) : MultiItemEntity
