/*
 * Generic response wrapper holding a code, a message and typed records.
 */
package com.pelvenia.color.paint.creationphoto.bean

class BaseResponse<T> {

    var code = 0
        private set
    val msg = ""
    var records: Record<T>? = null
        private set

}
