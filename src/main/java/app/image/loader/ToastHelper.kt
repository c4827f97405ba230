/*
 * Shows a short toast of a string resource through the application context, so no activity is
 * needed.
 */
package app.image.loader

import android.widget.Toast
import androidx.annotation.StringRes
import com.pelvenia.color.paint.creationphoto.ZApp

object ToastHelper {
    fun show(@StringRes resId: Int) {
        Toast.makeText(ZApp.getAppContext(), resId, Toast.LENGTH_SHORT).show()
    }
}
