/*
 * Draws an image view whose four corners are rounded by clipping the canvas before the image is
 * drawn. Each corner radius comes from its own styled attribute. The init block packs the radii
 * into the eight-value array that Path.addRoundRect takes, as an x and y radius per corner,
 * clockwise from top-left.
 */
package com.pelvenia.color.paint.creationphoto.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.photoeditor.creationphoto.R

class ViewImageViewRound @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private var radii: FloatArray = floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f)

    /**
     * Built on the first draw, after init has filled radii and layout has set the size; for
     * example, a 200 by 100 view gives a 200 by 100 rounded rectangle.
     */
    private val roundPath: Path by lazy {
        Path().apply {
            addRoundRect(0f, 0f, width.toFloat(), height.toFloat(), radii, Path.Direction.CW)
        }
    }

    init {
        // A missing attribute falls back to dp_8.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ViewImageViewRound)
        val topLeft = typedArray.getDimension(
            R.styleable.ViewImageViewRound_radiusTopLeft,
            context.resources.getDimension(R.dimen.dp_8)
        )
        val topRight = typedArray.getDimension(
            R.styleable.ViewImageViewRound_radiusTopRight,
            context.resources.getDimension(R.dimen.dp_8)
        )
        val bottomRight = typedArray.getDimension(
            R.styleable.ViewImageViewRound_radiusBottomRight,
            context.resources.getDimension(R.dimen.dp_8)
        )
        val bottomLeft = typedArray.getDimension(
            R.styleable.ViewImageViewRound_radiusBottomLeft,
            context.resources.getDimension(R.dimen.dp_8)
        )
        radii = floatArrayOf(
            topLeft, topLeft,
            topRight, topRight,
            bottomRight, bottomRight,
            bottomLeft, bottomLeft
        )
        typedArray.recycle()
    }

    override fun onDraw(canvas: Canvas) {
        // Clipping comes first so the image drawn by super.onDraw stays inside the rounded
        // outline.
        canvas.clipPath(roundPath)
        super.onDraw(canvas)
    }
}
