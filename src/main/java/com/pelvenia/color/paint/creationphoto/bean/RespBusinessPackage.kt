/*
 * Holds a nullable list of BeanItem entries that callers can read but not replace.
 */
package com.pelvenia.color.paint.creationphoto.bean

import com.pelvenia.color.paint.creationphoto.db.bean.BeanItem

/**
 * 业务的包的信息
 */
class RespBusinessPackage {
    var businessPackage: List<BeanItem>? = null
        private set
}
