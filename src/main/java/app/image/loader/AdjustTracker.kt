/*
 * Sends an Adjust event built from the given event token.
 */
package app.image.loader

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent

object AdjustTracker {
    fun trackEvent(token: String) {
        Adjust.trackEvent(AdjustEvent(token))
    }
}
