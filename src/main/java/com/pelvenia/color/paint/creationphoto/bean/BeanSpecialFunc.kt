/*
 * Immutable record pairing an integer thumbnail id with relation and description strings.
 */
package com.pelvenia.color.paint.creationphoto.bean

data class BeanSpecialFunc(val thumbnailId: Int, val funcRelation: String, val funcDes: String)
