/*
 * Turns tracking calls into debug log lines and keeps one random id that persists in its own prefs
 * file.
 */
package app.analytics

import android.content.Context
import app.image.loader.Logger
import app.prefs.PrefsStore
import java.util.UUID

/**
 * No analytics service exists for this app: events are written to the log.
 */
object Analytics {

    /**
     * A separate prefs file, so the id is kept apart from the app's other settings.
     */
    private object Ids : PrefsStore() {
        override fun getPrefsName(): String {
            return "creation_photo_analytics"
        }

        var distinctId: String? by stringPref(null)
    }

    /**
     * params are key/value pairs: key1, value1, key2, value2...
     */
    @JvmStatic
    fun track(event: String, context: Context, vararg params: String) {
        // For example, track("x", ctx, "a", "1", "b") logs event==x==a=1, b. chunked(2) pairs the
        // values, and an odd trailing key stands alone.
        Logger.log(msg = "event==$event==" + params.toList().chunked(2).joinToString { it.joinToString("=") })
    }

    /**
     * Logs the event page_view with a single pair, page=<page>.
     */
    fun trackPage(page: String, context: Context) = track("page_view", context, "page", page)

    /**
     * A random id made on first use and kept in the app's prefs.
     */
    fun getDistinctId(context: Context): String =
        Ids.distinctId ?: UUID.randomUUID().toString().also { Ids.distinctId = it }
}
