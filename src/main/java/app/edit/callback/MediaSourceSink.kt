/*
 * Takes click events on a media source, one source per call.
 */
package app.edit.callback

import com.pelvenia.color.paint.creationphoto.bean.MediaSource

/**
分发点击事件
 */
interface MediaSourceSink {
    fun onMediaSourceClicked(mediaSource: MediaSource)
}
