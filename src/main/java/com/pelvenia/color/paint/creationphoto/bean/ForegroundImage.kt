/*
 * Bundles an editable flag, file name and PhotoLocation, all read-only to callers.
 */
package com.pelvenia.color.paint.creationphoto.bean

class ForegroundImage {
    var editable: Boolean = false
        private set
    val filename: String = ""
    val location = PhotoLocation()
}
