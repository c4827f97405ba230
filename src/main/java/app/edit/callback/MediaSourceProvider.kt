/*
 * Supplies the media sources of one album by name; the result may be null.
 */
package app.edit.callback

import com.pelvenia.color.paint.creationphoto.bean.MediaSource
import java.util.LinkedList

/**
 * 媒体资源提供
 */
interface MediaSourceProvider {

    fun queryMediaSources(albumName: String): LinkedList<MediaSource>?
}
