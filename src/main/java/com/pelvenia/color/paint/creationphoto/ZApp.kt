package com.pelvenia.color.paint.creationphoto

import android.app.Application
import android.content.Context
import app.image.loader.ActivityStack
import java.io.File
import kotlin.math.min

class ZApp : Application() {

    override fun onCreate() {
        super.onCreate()
        app = this
        ActivityStack.register(this)
    }

    companion object {
        private lateinit var app: ZApp

        @JvmStatic
        fun getInstance(): ZApp = app

        @JvmStatic
        fun getAppContext(): Context = app.applicationContext

        /**
         * The collage's temporary save file, TEMP.jpg in the cache dir.
         */
        fun getCacheFile(): File = File(app.cacheDir, "TEMP.jpg")

        /**
         * The shorter screen side in px.
         */
        fun getScreenMinSize(): Int = app.resources.displayMetrics.run { min(widthPixels, heightPixels) }
    }
}
