/*
 * Plain holder of a snapshot id and three resource strings.
 */
package com.pelvenia.color.paint.creationphoto.db.bean

class ResourcePackageSnapShot constructor(
    var id: String = "",
    var resource: String = "",
    var thumbnail: String = "",
    var otherResource: String = ""
)
