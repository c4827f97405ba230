package app.edit.callback

import com.pelvenia.color.paint.creationphoto.bean.MediaSource

/**
 * 媒体资源回调
 */
interface MediaSourceCallback {
    //选中媒体资源
    fun onMediaSourceSelected(mediaSource: MediaSource)

    //取消选中的媒体资源
    fun onMediaSourceRemoved(mediaSource: MediaSource)

}
