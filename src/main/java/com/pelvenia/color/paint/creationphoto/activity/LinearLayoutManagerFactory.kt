/*
 * Each call returns a new horizontal, non-reversed LinearLayoutManager built on the context from
 * ZApp.getAppContext().
 */
package com.pelvenia.color.paint.creationphoto.activity

import androidx.recyclerview.widget.LinearLayoutManager
import com.pelvenia.color.paint.creationphoto.ZApp

object LinearLayoutManagerFactory: () -> LinearLayoutManager {
    override fun invoke(): LinearLayoutManager {
        return LinearLayoutManager(ZApp.getAppContext(), LinearLayoutManager.HORIZONTAL, false)
    }
}
