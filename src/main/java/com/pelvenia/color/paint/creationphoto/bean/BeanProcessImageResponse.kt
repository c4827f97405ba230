/*
 * Holds a reply's integer status code, with nullable message and records strings.
 */
package com.pelvenia.color.paint.creationphoto.bean

data class BeanProcessImageResponse(
    val code: Int,
    val msg: String?,
    val records: String?
)
