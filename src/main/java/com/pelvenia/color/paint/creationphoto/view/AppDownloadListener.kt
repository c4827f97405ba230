/*
 * Implements the SDK download listener with empty bodies, so every download and install event is
 * received and ignored; ViewNativeAdHolder attaches it only to download-type native ads.
 */
package com.pelvenia.color.paint.creationphoto.view

import com.bytedance.sdk.openadsdk.TTAppDownloadListener

class AppDownloadListener : TTAppDownloadListener {
    override fun onIdle() {
    }

    override fun onDownloadActive(totalBytes: Long, currBytes: Long, fileName: String, appName: String) {
    }

    override fun onDownloadPaused(totalBytes: Long, currBytes: Long, fileName: String, appName: String) {
    }

    override fun onDownloadFailed(totalBytes: Long, currBytes: Long, fileName: String, appName: String) {
    }

    override fun onDownloadFinished(totalBytes: Long, fileName: String, appName: String) {
    }

    /**
     * Unlike the other callbacks, fileName may be null here.
     */
    override fun onInstalled(fileName: String?, appName: String) {
    }
}
