/*
 * Plain holder, with no Room annotations, for a content's id, code and resource strings.
 */
package com.pelvenia.color.paint.creationphoto.db.bean

class ContentSnapShot(
    var id: String = "",
    var code: String = "",
    var resource: String = "",
    var thumbnail: String = "",
    var otherResource: String = "",
    var background: String = "",


    ) {

}
