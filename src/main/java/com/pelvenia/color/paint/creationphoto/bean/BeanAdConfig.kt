/*
 * Per-channel ad switch values; 1 or more enables ads for that channel.
 */
package com.pelvenia.color.paint.creationphoto.bean

data class BeanAdConfig(
    val huawei: Int = 0,
    val vivo: Int = 0
)
