/*
 * Converts display sizes and units into pixels as floats.
 */
package app.media

import android.content.Context
import android.content.res.Resources
import android.util.TypedValue
import androidx.fragment.app.Fragment

object DisplayUtil {
    fun getScreenWidth(context: Context): Float = context.resources.displayMetrics.widthPixels.toFloat()

    fun getScreenWidth(fragment: Fragment): Float = getScreenWidth(fragment.requireContext())

    fun getScreenHeight(context: Context): Float = context.resources.displayMetrics.heightPixels.toFloat()

    /**
     * Uses the system's display metrics instead of a context's, so no context is needed; at
     * density 3, 12 dp gives 36 px.
     */
    fun dpToPx(dp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().displayMetrics)

    fun spToPx(sp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, Resources.getSystem().displayMetrics)
}
