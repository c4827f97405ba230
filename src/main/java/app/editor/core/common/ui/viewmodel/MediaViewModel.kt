/*
 * Holds the picked media item and the picked count as two separate live values.
 */
package app.editor.core.common.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.pelvenia.color.paint.creationphoto.bean.MediaSource

/**
 * The album's selection state, shared by the host activity and its picker pages.
 */
class MediaViewModel : ViewModel() {
    private val selectedMedia = MutableLiveData<MediaSource>()
    private val selectedCount = MutableLiveData<Int>()

    /**
     * Both getters hand out the MutableLiveData itself, so callers can observe it and also set it.
     */
    fun selectedMediaData() = selectedMedia

    fun selectedCountData() = selectedCount
}
