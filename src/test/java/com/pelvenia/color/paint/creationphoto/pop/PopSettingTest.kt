/*
 * Walks through the settings popup of ActivityMain with consent already given, checking what each
 * row opens. The started helper taps a view and returns the next recorded activity start, so each
 * call must follow a tap that starts exactly one activity. Popups are checked through find, which
 * throws once a popup's views are no longer shown.
 */
package com.pelvenia.color.paint.creationphoto.pop

import android.content.Intent
import android.widget.TextView
import app.prefs.UserPrefs
import com.pelvenia.color.paint.creationphoto.activity.ActivityMain
import com.pelvenia.color.paint.creationphoto.host.AppHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class PopSettingTest {
    @Test
    fun eachRowOpensItsPageOrPopup() {
        val app = RuntimeEnvironment.getApplication()
        // Consent is stored before the launch so the consent popup does not cover the home screen.
        UserPrefs.agreeProtocol = true
        UserPrefs.firstOpen = false
        val host = AppHost().launch(Intent(app, ActivityMain::class.java))
        host.tap("iv_home_setting")
        assertEquals("创意P图 V1.0", (host.find("tv_setting_version") as TextView).text.toString())
        // AppHost.settle does not push intents without a component, so the popup stays in front
        // while the test reads what was started.
        fun started(id: String): Intent = host.tap(id).let { shadowOf(app).nextStartedActivity }

        val share = started("tv_setting_share")
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        // The chooser wraps the share intent, whose EXTRA_TEXT carries the text checked.
        assertEquals("创意P图 market://details?id=com.photoeditor.creationphoto",
            share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals(listOf("termsofuse", "privacypolicy", "copyright").map { "android.intent.action.VIEW http://resource.cdn.example/file/docs/$it.html" },
            listOf("rl_setting_terms_of_use", "rl_setting_privacy_policy", "rl_setting_copyright").map { started(it).let { page -> "${page.action} ${page.dataString}" } })

        // Feedback opens its own popup over the settings.
        host.tap("rl_setting_feedback")
        val mail = started("v_email_action")
        assertEquals(Intent.ACTION_CHOOSER, mail.action)
        assertEquals("feedback@creationphoto.example", mail.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())
        host.tap("iv_feedback_back")
        // Its back button closes the feedback popup.
        assertTrue(runCatching { host.find("v_email_action") }.isFailure)

        host.tap("v_hide_holder")
        // The hidden holder only writes a log line beginning with deviceId==.
        assertTrue(ShadowLog.getLogs().any { it.msg.startsWith("deviceId==") })
        host.tap("iv_setting_back")
        // The settings back button closes the settings popup.
        assertTrue(runCatching { host.find("tv_setting_version") }.isFailure)
    }
}
