/*
 * A constraint layout that clips its drawing to a rounded rectangle whose corner radius comes from
 * an XML attribute or a default.
 */
package com.pelvenia.color.paint.creationphoto.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import app.media.DisplayUtil
import com.photoeditor.creationphoto.R

class ViewRoundGroup @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    var cornerRadius: Float = DisplayUtil.dpToPx(8f)

    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.ViewRoundGroup)
        // The attribute value wins; without it the default set above stays.
        cornerRadius = array.getDimension(R.styleable.ViewRoundGroup_groupCornerRadius, cornerRadius)
        array.recycle()
        // ViewGroups skip onDraw unless this is cleared, so the clip would never be applied.
        setWillNotDraw(false)
    }

    override fun onDraw(canvas: Canvas) {
        canvas.clipPath(roundPath)
        super.onDraw(canvas)
    }

    /**
     * Built at the first draw from the size and radius current then; e.g. a 300×120 view gives a
     * rectangle from (0,0) to (300,120) with each corner rounded by cornerRadius on both axes.
     * Later size or radius changes do not rebuild it.
     */
    private val roundPath by lazy {
        Path().apply {
            addRoundRect(
                0f,
                0f,
                this@ViewRoundGroup.width.toFloat(), this@ViewRoundGroup.height.toFloat(),
                cornerRadius,
                cornerRadius,
                Path.Direction.CW
            )
        }
    }
}
