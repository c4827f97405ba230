/*
 * One cutout template's settings: background file name, photo alpha and location, version, plus
 * cutout and foreground image lists.
 */
package com.pelvenia.color.paint.creationphoto.bean

/**
 * 抠图模版 JSON 配置数据类
 */
class BeanCutoutConfig {
    val backgroundImageFilename: String = ""
    val photoAlpha: Int = 100
    var photoLocation: PhotoLocation? = null
        private set
    var version: Int = 0
        private set
    var cutoutImage: List<CutoutImage>? = null
        private set
    var foregroundImage: List<ForegroundImage>? = null
        private set
}
