package com.pelvenia.color.paint.creationphoto.activity

import android.content.Intent
import com.pelvenia.color.paint.creationphoto.host.AppHost
import com.pelvenia.color.paint.creationphoto.host.StandInServer
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ActivitySplashTest {
    private val shown = ArrayList<String>()
    private val host = AppHost { shown.add(it) }

    @Before
    fun server() = StandInServer.start()

    @Test
    fun opensHomeAfterThreeSecondsWithoutSplashAd() {
        host.launch(Intent(RuntimeEnvironment.getApplication(), ActivitySplash::class.java))
        host.waitFor(2.5)
        assertEquals(listOf("ActivitySplash"), shown)
        host.waitFor(1.0)
        assertEquals(listOf("ActivitySplash", "ActivityMain"), shown)
    }
}
