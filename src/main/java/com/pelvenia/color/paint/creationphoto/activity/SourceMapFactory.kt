/*
 * Each call returns a new, empty HashMap of MediaSource lists keyed by string, so callers get
 * separate maps.
 */
package com.pelvenia.color.paint.creationphoto.activity

import com.pelvenia.color.paint.creationphoto.bean.MediaSource
import java.util.LinkedList

object SourceMapFactory: () -> HashMap<String, LinkedList<MediaSource>> {
    override fun invoke(): HashMap<String, LinkedList<MediaSource>> {
        return HashMap<String, LinkedList<MediaSource>>()
    }
}
