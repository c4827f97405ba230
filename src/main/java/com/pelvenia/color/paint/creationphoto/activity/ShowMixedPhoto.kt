/*
 * Loads the chosen photo on the IO dispatcher, then runs a scan over it on the media-select
 * layout. When the scan's first callback fires, the album special function starts directly, unless
 * ads are allowed and a rewarded video is ready. In that case the source mode is set to "mix"
 * first, the video is shown, a hint toast appears and a delayed task is posted. A null bitmap ends
 * the call with nothing shown.
 */
package com.pelvenia.color.paint.creationphoto.activity

import ad.loader.AdManager
import app.image.loader.ToastHelper
import app.reward.hint.RewardHintTask
import androidx.constraintlayout.widget.ConstraintLayout
import com.pelvenia.color.paint.creationphoto.bean.MediaSource
import com.photoeditor.creationphoto.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ActivityMediaSelect.showMixedPhoto(source: MediaSource) {
    val bitmap = withContext(Dispatchers.IO) {
        loadBitmap(source.photoUri, source.rotation)
    }
    bitmap?.let { bmp ->
        val clMediaSel = findViewById<ConstraintLayout>(R.id.cl_media_sel)
        this.runScan(clMediaSel,
            bmp, {
                // With ads disallowed, or with no rewarded video loaded, both paths end in the
                // same startAlbumSpecialFuncOf call.
                if (!this.canShowAd) {
                    this.startAlbumSpecialFuncOf(source)
                }
                else {
                    // Offer a rewarded video first when one is ready
                    if (AdManager.hasRewardVideo(this)) {
                        // The mode is recorded before the video starts, so it is already set by
                        // the time the video is shown.
                        this.setSourceModeOf("mix")
                        AdManager.showRewardVideo(this, "loading", this)
                        ToastHelper.show(R.string.photo_scan_reward_hint_1)
                        // RewardHintTask runs 5000 ms later.
                        handler.postDelayed(RewardHintTask, 5000)
                    }
                    else {
                        this.startAlbumSpecialFuncOf(source)
                    }
                }
            }, {

            })
    }
}
