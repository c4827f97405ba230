/*
 * Carries one media item's URIs, size, rotation, edit type and filter settings, and can travel in
 * a Parcel. Comparison orders items by dateModify so that sorting a list puts the newest first.
 */
package com.pelvenia.color.paint.creationphoto.bean

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the Parcel read and write code from the constructor properties.
 */
@Parcelize
data class MediaSource(
    var videoUri: String = "",
    var photoUri: String = "",
    val type: String = "",
    val dateModify: Long = 0,
    var duration: Long = 0,
    var width: Int = 0,
    var height: Int = 0,
    var rotation: Int = 0,
    var beanType: String = "normal",  //bean的类型，"normal":没有任何编辑操作的的图片
    var editType: String = "", //编辑类型
    var filterIsDynamic: Boolean = false,
    var isSelectInAlbum: Boolean = false,
    var photoConvert: Boolean = false,
    var filterAutoApplyPackageName: String? = "",   //自动应用时，存放包名
    var filterAutoApplyName: String? = "",          //自动应用时，滤镜名字
    var filterType: String? = ""        //滤镜类型

    ) : Comparable<MediaSource?>,
    Parcelable {
        // Newer items (larger dateModify) sort first; null sorts after this
        override fun compareTo(other: MediaSource?): Int =
            if (other == null || other.dateModify > this.dateModify)
                /**
                 * A null other also returns 1, so dateModify 5 compared with 9, or with null, both
                 * give 1.
                 */
                1
            else if (other.dateModify < this.dateModify)
                -1
            else
                0
    }
