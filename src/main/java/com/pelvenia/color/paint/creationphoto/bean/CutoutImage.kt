/*
 * Every property is a read-only val fixed at zero, except alpha at 100.
 */
package com.pelvenia.color.paint.creationphoto.bean

class CutoutImage {
    val areaWidth = 0f
    val areaHeight = 0f

    //x、y是左上角坐标
    val x = 0f
    val y = 0f
    val alpha = 100

    val degree = 0
}
