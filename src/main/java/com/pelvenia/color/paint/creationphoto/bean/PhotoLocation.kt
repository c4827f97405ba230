/*
 * Four float edges, left, top, right and bottom, start at zero and are read-only to callers.
 */
package com.pelvenia.color.paint.creationphoto.bean

class PhotoLocation {
    var left: Float = 0f
        private set
    var top: Float = 0f
        private set
    var right: Float = 0f
        private set
    var bottom: Float = 0f
        private set
}
