/*
 * Holds a nullable mutable list of BeanCategory whose reference is read-only outside the class.
 */
package com.pelvenia.color.paint.creationphoto.bean

import com.pelvenia.color.paint.creationphoto.db.bean.BeanCategory

class RespCategory {
    var category: MutableList<BeanCategory>? = null
        private set
}
