/*
 * Follows the same load, scan and ad flow as showMixedPhoto, but it ends in a cutout instead of
 * the album special function. After the scan's first callback, the camera-scan popup is dismissed.
 * Then startCutout runs with the "album" tag, unless ads are allowed and a rewarded video is
 * ready. In that case the mode "cutout" is stored and the video, hint toast and delayed hint task
 * follow. A null bitmap returns without touching any view.
 */
package com.pelvenia.color.paint.creationphoto.activity

import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import app.image.loader.ToastHelper
import app.reward.hint.RewardHintTask
import ad.loader.AdManager
import com.pelvenia.color.paint.creationphoto.bean.MediaSource
import com.photoeditor.creationphoto.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ActivityMediaSelect.showSelectedPhoto(source: MediaSource) {
    // The bitmap is loaded in the Dispatchers.IO context before any view is touched.
    val bitmap = withContext(Dispatchers.IO) {
        loadBitmap(source.photoUri, source.rotation)
    }
    bitmap?.let { bmp ->
        val clMediaSel = findViewById<ConstraintLayout>(R.id.cl_media_sel)
        this.runScan(clMediaSel,
            bmp, {
                // The popup closes in every branch, before the choice between cutout and rewarded
                // video is made.
                this.popCameraScan.dismiss()
                if (!this.canShowAd) {
                    // editBeanOf() must not return null here, because the !! throws a
                    // NullPointerException inside the scan callback before startCutout runs.
                    this.startCutout(
                        source,
                        this.editBeanOf()!!,
                        this.findViewById<ProgressBar>(R.id.pb_media_sel),
                        "album",
                        true
                    )
                }
                else {
                    // Offer a rewarded video first when one is ready
                    if (AdManager.hasRewardVideo(this)) {
                        this.setSourceModeOf("cutout")
                        AdManager.showRewardVideo(this, "loading", this)
                        ToastHelper.show(R.string.photo_scan_reward_hint_1)
                        // RewardHintTask is posted on the activity's handler to run 5000 ms after
                        // the toast is shown.
                        handler.postDelayed(RewardHintTask, 5000)
                    }
                    else {
                        // With no rewarded video ready, this makes the same cutout call as the
                        // ad-free branch.
                        this.startCutout(
                            source,
                            this.editBeanOf()!!,
                            this.findViewById<ProgressBar>(R.id.pb_media_sel),
                            "album",
                            true
                        )
                    }
                }
            }, {

            })
        }
}
