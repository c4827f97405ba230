package app.image.loader

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.util.Size
import androidx.exifinterface.media.ExifInterface
import app.media.MediaImageUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import java.io.FileInputStream
import java.io.InputStream
import kotlin.coroutines.resume

object BitmapLoader {

    /**
     * EXIF orientation → rotation in degrees.
     * Wrapped in try/catch: a parse failure must not abort callers.
     */
    @JvmStatic
    fun readExifRotation(inputStream: InputStream): Int {
        // The caller owns the stream and must close it. Any parse error falls through to 0 instead
        // of propagating.
        try {
            // Initialize EXIF interface with the image input stream
            val exif = ExifInterface(inputStream)

            // Read image orientation attribute
            val orientation = exif.getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL
            )

            // Convert EXIF orientation to rotation angle
            when (orientation) {
                // Mirrored orientations map to the rotation left after a horizontal flip.
                // needsMirror flags these same values, so loadRotatedBitmap flips first and then
                // rotates. FLIP_HORIZONTAL maps to 0 here and relies on the flip alone.
                ExifInterface.ORIENTATION_ROTATE_90, ExifInterface.ORIENTATION_TRANSVERSE -> return 90
                ExifInterface.ORIENTATION_ROTATE_180, ExifInterface.ORIENTATION_FLIP_VERTICAL -> return 180
                ExifInterface.ORIENTATION_ROTATE_270, ExifInterface.ORIENTATION_TRANSPOSE -> return 270
            }
        } catch (error: Exception) {
            Logger.log("read picture exif error==" + error.message)
        }
        // Default to no rotation
        return 0
    }

    /**
     * Load + rotate/mirror a bitmap.
     * Original bitmap is recycled if a new one is produced via the rotation pipeline.
     */
    suspend fun loadRotatedBitmap(
        context: Context,
        path: String,
        width: Int = 1024,
        height: Int = 1024,
        angle: Int
    ): Bitmap? {
        // Decoded as RGB_565, so any alpha is dropped. If decoding fails, EXIF is never read. The
        // angle comes from the caller and is not read from the file here.
        val base = loadScaledBitmap(context, path, width, height, Bitmap.Config.RGB_565) ?: return null

        // Decide whether the image needs mirroring based on EXIF metadata
        val mirror = withContext(Dispatchers.IO) { needsMirror(path) }

        // Apply horizontal mirroring if EXIF orientation requires flipping
        val mirrored = if (mirror == 1) MediaImageUtil.flipHorizontal(base) else base

        // Rotate the (possibly mirrored) bitmap according to the calculated angle
        val rotated = MediaImageUtil.rotate(mirrored, angle)

        // Release original bitmap if a new one was created by mirroring/rotating
        if (rotated != base && !base.isRecycled) base.recycle()
        // Only base is recycled. The result is base itself when neither mirroring nor rotation
        // produced a new bitmap.
        return rotated
    }

    /** Whether EXIF orientation requires mirroring: 1 if so, else 0. */
    suspend fun needsMirror(path: String): Int = suspendCancellableCoroutine { cont ->
        var stream: FileInputStream? = null
        try {
            stream = FileInputStream(path)
            val orientation = ExifInterface(stream)
                .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            // Check EXIF orientation values that require mirroring
            cont.resume(
                if (orientation == ExifInterface.ORIENTATION_FLIP_HORIZONTAL ||
                    orientation == ExifInterface.ORIENTATION_TRANSVERSE ||
                    orientation == ExifInterface.ORIENTATION_FLIP_VERTICAL ||
                    orientation == ExifInterface.ORIENTATION_TRANSPOSE
                ) 1 else 0
            )
        } catch (e: Exception) {
            // A missing file or unreadable EXIF counts as no mirroring.
            cont.resume(0)
        } finally {
            // Runs on every path, including after a successful resume.
            StreamCloser.close(stream)
        }
    }

    /** EXIF rotation of the file at [path] in degrees, 0 when it can't be read. */
    suspend fun getRotationAngle(path: String, context: Context): Int =
        suspendCancellableCoroutine { cont ->
            var stream: FileInputStream? = null
            try {
                stream = FileInputStream(path)
                // readExifRotation leaves the stream open, and the finally below closes it.
                cont.resume(readExifRotation(stream))
            } catch (e: Exception) {
                cont.resume(0)
            } finally {
                StreamCloser.close(stream)
            }
        }

    /** Image size by decoding the file, retrying with a .jpg path if decoding throws. */
    fun getImageSize(path: String): Size {
        // Try loading the image at the specified path
        val newImage = try {
            BitmapFactory.decodeFile(path)
        } catch (error: Exception) {
            // Retried only when decoding throws. Every ".png" in the path is replaced, not just
            // the extension.
            BitmapFactory.decodeFile(path.replace(".png", ".jpg"))
        }
        // Falls back to 1x1 when decoding returns null, so callers never get a zero size.
        val width = newImage?.width ?: 1
        val height = newImage?.height ?: 1

        // Release bitmap from memory
        newImage?.recycle()
        Logger.log("getImageSizePath==$path==$width==$height")

        // Return the image dimensions as a Size object
        return Size(width, height)
    }

    /**
     * Sample-size based bitmap decode.
     * When [downsample] is false the image is decoded at inSampleSize = 1.
     */
    suspend fun loadSampledBitmap(
        context: Context,
        path: String,
        downsample: Boolean,
        maxWidth: Int,
        maxHeight: Int,
        config: Bitmap.Config
    ): Bitmap? = withContext(Dispatchers.IO) {
        suspendCancellableCoroutine<Bitmap?> { cont ->
            var stream: FileInputStream? = null
            try {
                stream = FileInputStream(path)

                // First pass: read image dimensions only (do not decode pixels)
                val options = BitmapFactory.Options()
                options.inJustDecodeBounds = true

                BitmapFactory.decodeStream(stream, null, options)
                // The bounds pass consumes the stream, so a fresh one is opened for the pixel
                // decode.
                StreamCloser.close(stream)

                var imageWidth = options.outWidth
                var imageHeight = options.outHeight
                var sample = 1

                // Increase sample size (power-of-two) until image fits within max bounds.
                while (downsample && (imageWidth > maxWidth || imageHeight > maxHeight)) {
                    sample *= 2
                    imageWidth /= 2
                    imageHeight /= 2
                }
                // Apply calculated sample size
                options.inSampleSize = sample

                // Second pass: decode the bitmap using selected sampling and preferred pixel format
                options.inJustDecodeBounds = false
                options.inPreferredConfig = config
                stream = FileInputStream(path)
                cont.resume(BitmapFactory.decodeStream(stream, null, options))
            } catch (error: Exception) {
                Logger.log("image edit error==" + error.message)
                cont.resume(null)
            } finally {
                // Ensure file stream is closed to avoid memory/resource leaks
                StreamCloser.close(stream)
            }
        }
    }

    /**
     * Decode + scale a bitmap.
     */
    suspend fun loadScaledBitmap(
        context: Context,
        path: String,
        maxWidth: Int,
        maxHeight: Int,
        config: Bitmap.Config
    ): Bitmap? = withContext(Dispatchers.IO) {
        suspendCancellableCoroutine<Bitmap?> { cont ->
            var stream: FileInputStream? = null
            try {
                stream = FileInputStream(path)
                // First decode pass: read image bounds only (do not allocate bitmap pixels)
                val options = BitmapFactory.Options()
                options.inJustDecodeBounds = true

                BitmapFactory.decodeStream(stream, null, options)
                // The bounds pass consumes the stream, so it is reopened below.
                StreamCloser.close(stream)

                var imageWidth = options.outWidth
                var imageHeight = options.outHeight
                var sample = 1
                var needsFurtherScaling = false

                // Determine sample size (power-of-two) until both dimensions fit max bounds
                while (imageWidth > maxWidth || imageHeight > maxHeight) {
                    sample *= 2
                    imageWidth /= 2
                    imageHeight /= 2
                    needsFurtherScaling = true
                }

                // Apply sample size to decode a memory-efficient bitmap
                options.inSampleSize = sample
                options.inJustDecodeBounds = false

                // Set preferred pixel format (provided by caller)
                options.inPreferredConfig = config

                // Reopen the file stream for the actual decode pass
                stream = FileInputStream(path)
                // Decode the bitmap using the calculated downsampling options
                var bitmap = BitmapFactory.decodeStream(stream, null, options)
                // Sampling leaves the bitmap within the bounds, and this step then scales its
                // longest side to the smaller bound. Example: 4000x3000 with 1024x1024 bounds
                // samples by 4 to 1000x750, then scales by 1.024 to 1024x768. An image already
                // within bounds is returned at its decoded size.
                if (needsFurtherScaling) {
                    val scaleTo = Math.min(maxHeight.toFloat(), maxWidth.toFloat())
                    // If the decode fails, bitmap is null, and the NullPointerException from !! is
                    // caught below and returned as null.
                    val scale = scaleTo / Math.max(bitmap!!.width, bitmap.height)
                    val matrix = Matrix()
                    matrix.postScale(scale, scale)

                    // Create a new bitmap using the transformation matrix (actual pixel resize)
                    val scaledBitmap = Bitmap.createBitmap(
                        bitmap,
                        0,
                        0,
                        bitmap.width,
                        bitmap.height,
                        matrix,
                        true
                    )
                    // Release original bitmap to free memory after creating scaled bitmap
                    if (scaledBitmap != bitmap && !bitmap.isRecycled) bitmap.recycle()
                    bitmap = scaledBitmap
                }
                cont.resume(bitmap)
            } catch (error: Exception) {
                Logger.log("image edit error==" + error.message)
                cont.resume(null)
            } finally {
                // Ensure file stream is closed to avoid memory/resource leaks
                StreamCloser.close(stream)
            }
        }
    }

}
