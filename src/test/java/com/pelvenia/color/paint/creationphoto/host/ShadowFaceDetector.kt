/*
 * Replaces FaceDetector under Robolectric with a colour count: the constructor keeps maxFaces, and
 * findFaces counts the pixels that pass an RGB skin-tone test, reporting one face when at least a
 * tenth of the bitmap passes.
 */
package com.pelvenia.color.paint.creationphoto.host

import android.graphics.Bitmap
import android.graphics.Color
import android.media.FaceDetector
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Host stand-in for the platform face detector, whose native part Robolectric lacks (it always
 * finds none): a picture holds one face when a sizeable share of its pixels is skin-toned.
 */
@Implements(FaceDetector::class)
class ShadowFaceDetector {

    private var maxFaces = 1

    @Implementation
    protected fun __constructor__(width: Int, height: Int, maxFaces: Int) {
        this.maxFaces = maxFaces
    }

    @Implementation
    protected fun findFaces(bitmap: Bitmap, faces: Array<FaceDetector.Face?>): Int {
        var skin = 0
        for (y in 0 until bitmap.height) for (x in 0 until bitmap.width) {
            val c = bitmap.getPixel(x, y)
            val r = Color.red(c); val g = Color.green(c); val b = Color.blue(c)
            // (230, 180, 150) passes; pure white fails because red is not above green.
            if (r > 95 && g > 40 && b > 20 && r > g && r > b && r - g > 15) skin++
        }
        // Only the count is returned and the faces array is never filled; for 120x160 the bar is
        // 1920 pixels, and a maxFaces of 0 always gives 0.
        return if (skin * 10 >= bitmap.width * bitmap.height) minOf(1, maxFaces) else 0
    }
}
