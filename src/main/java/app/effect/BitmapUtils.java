/*
 * Loads a downsampled bitmap from a file, measuring the image first so the full-size picture is
 * never decoded.
 */
package app.effect;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils {

    /**
     * Decodes the file with the smallest power-of-two sample size that fits it in maxWidth x
     * maxHeight, e.g. 4000x3000 into 1080x1080 gives a sample of 4 and 1000x750.
     */
    public static Bitmap decodeFile(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With this flag set, the first decode only fills outWidth and outHeight and allocates no
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Uses integer division; doubling stops at the first sample size at which both scaled
        // sides fit.
        while (options.outWidth / sampleSize > maxWidth || options.outHeight / sampleSize > maxHeight) {
            sampleSize *= 2;
        }
        // Must be reset, or the second decode would also return only the bounds.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
