/*
 * Converts bitmaps to and from Base64 PNG, saves them as PNG files, flips and rotates them, and
 * counts faces. saveBitmap writes on the calling thread, then, when publishing, suspends until the
 * media scan calls back. detectFaceCount moves its work to the Default dispatcher.
 */
package app.media

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.media.FaceDetector
import android.net.Uri
import android.util.Base64
import com.pelvenia.color.paint.creationphoto.util.SingleMediaScanner
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.ByteArrayOutputStream
import java.io.File
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

object MediaImageUtil {
    /**
     * The results array is sized to this, so the count returned never exceeds 10.
     */
    private const val MAX_FACES = 10

    /**
     * The picture as PNG in Base64, the image payload of the image service.
     */
    fun encodeBase64(bitmap: Bitmap): String {
        val stream = ByteArrayOutputStream()
        // PNG is lossless, so the quality value has no effect here.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
        // NO_WRAP keeps the whole encoding on one line with no line breaks.
        return Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP)
    }

    fun decodeBase64(bytes: ByteArray): Bitmap? {
        // decodeByteArray returns null when the bytes are not an image.
        val data = Base64.decode(bytes, Base64.DEFAULT)
        return BitmapFactory.decodeByteArray(data, 0, data.size)
    }

    /**
     * Writes the picture as PNG to path. With publish it is scanned into the gallery and the
     * scanned Uri comes back (null when the scan gives none); otherwise the file's Uri.
     */
    suspend fun saveBitmap(bitmap: Bitmap, context: Context, path: String, publish: Boolean): Uri? {
        val file = File(path)
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        if (!publish) return Uri.fromFile(file)
        return suspendCoroutine { continuation ->
            val scanner = SingleMediaScanner(context)
            // The scanner's connection is closed before resuming, so the coroutine only continues
            // after that cleanup.
            scanner.setMediaScanFinishListener { uri ->
                scanner.conn.disconnect()
                continuation.resume(uri)
            }
            scanner.scanPath(path, null)
        }
    }

    /**
     * preScale(-1, 1) mirrors across the vertical axis; the new bitmap keeps the same size, with
     * filtering on.
     */
    fun flipHorizontal(bitmap: Bitmap): Bitmap =
        Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, Matrix().apply { preScale(-1f, 1f) }, true)

    /**
     * Returns the bitmap itself when degrees is a whole turn.
     */
    fun rotate(bitmap: Bitmap, degrees: Int): Bitmap {
        // -360 and 720 also count as whole turns, since their remainder is 0.
        if (degrees % 360 == 0) return bitmap
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, Matrix().apply { postRotate(degrees.toFloat()) }, true)
    }

    /**
     * How many faces the picture holds, by android.media.FaceDetector, which needs an RGB_565
     * bitmap of even width.
     */
    suspend fun detectFaceCount(bitmap: Bitmap): Int = withContext(Dispatchers.Default) {
        // Clearing the lowest bit rounds an odd width down, so 1081 becomes 1080 and the last
        // column is cut off in the copy.
        val width = bitmap.width and 1.inv()
        val copy = Bitmap.createBitmap(width, bitmap.height, Bitmap.Config.RGB_565)
        Canvas(copy).drawBitmap(bitmap, 0f, 0f, null)
        // The copy is recycled once findFaces has returned its count.
        FaceDetector(width, bitmap.height, MAX_FACES).findFaces(copy, arrayOfNulls(MAX_FACES)).also { copy.recycle() }
    }
}
