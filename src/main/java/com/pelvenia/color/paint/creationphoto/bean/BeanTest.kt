/*
 * Wraps a single integer color value in an immutable data class.
 */
package com.pelvenia.color.paint.creationphoto.bean

data class BeanTest(val color:Int)
