/*
 * Pairs a timestamp string with a nullable T payload, both read-only to callers.
 */
package com.pelvenia.color.paint.creationphoto.bean

class Record<T> {
    val timestamp : String = ""
    var data : T? = null
        private set
}
