/*
 * Holds one item's thumbnail, text, category, package, resource and edit-type values as a mutable
 * record in which every field has a default.
 */
package com.pelvenia.color.paint.creationphoto.bean

import android.os.Parcelable
import com.pelvenia.color.paint.creationphoto.appAnnotation.EditSubType
import com.pelvenia.color.paint.creationphoto.appAnnotation.EditType
import kotlinx.android.parcel.Parcelize

@Parcelize
data class BeanHomeItem(
    var localThumbnail: Int = -1,
    var des: String = "",
    var onLineThumbnail: String = "",
    var parentCategoryId: String = "-1",
    var parentPackageId: String = "",
    var parentCategoryName: String = "",
    var selResourceId: String = "",
    @EditType var editType: Int = -1,
    @EditSubType var subEditType: Int = -1,
    var autoApplyRelation: String = "",
    var editEntrance: String = "",
    var tag: String = "",
) : Parcelable
