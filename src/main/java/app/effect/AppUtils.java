/*
 * Static helpers: two fixed 4x5 float matrices, cancelling one notification by a fixed id,
 * dp-to-pixel conversion, and the cache directory path with a trailing slash.
 */
package app.effect;

import android.app.NotificationManager;
import android.content.Context;

import com.pelvenia.color.paint.creationphoto.ZApp;

public class AppUtils {

    /**
     * Each of the first three rows doubles its own component and adds -50, so 100 becomes 150; the
     * fourth row multiplies the fourth component by 5.
     */
    public static final float contrastMatrix[] = new float[]{
            2, 0, 0, 0, -50,
            0, 2, 0, 0, -50,
            0, 0, 2, 0, -50,
            0, 0, 0, 5, 0
    };

    public final static float identityMatrix[] = new float[]{
            1, 0, 0, 0, 0,
            0, 1, 0, 0, 0,
            0, 0, 1, 0, 0,
            0, 0, 0, 1, 0
    };

    public static void cancelNotification(Context context) {
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(993400);
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dpToPx(float dp) {
        return dpToPxWithContext(ZApp.Companion.getAppContext(), dp);
    }

    public static int dpToPxWithContext(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds non-negative results to nearest: 10 dp at density
        // 2.75 gives 27.5 + 0.5, which becomes 28.
        return (int) (dp * scale + 0.5f);
    }

    public static String getCachePath(Context context) {
        String path = context.getCacheDir().getAbsolutePath();
        // The trailing slash lets callers append a file name directly.
        if (!path.endsWith("/")) {
            path += "/";
        }
        return path;
    }
}
