package com.pelvenia.color.paint.creationphoto.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View

/**
 * Draws the scan bitmap as a circle whose diameter is the view width.
 */
class ViewImageCameraScan @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var scanBitmap: Bitmap? = null

    private var bitmapShader: BitmapShader? = null

    private val shaderMatrix = Matrix()

    /**
     * Fixed at the first draw. If the width changes later, the circle keeps its old radius.
     */
    private val mRadius: Float by lazy { width / 2f }

    private val mBitmapPaint: Paint by lazy {
        Paint().apply {
            isAntiAlias = true
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Recycles the bitmap passed to setScanBitmap, so the caller must not draw it after this
        // view detaches; the shader goes with it until the next setScanBitmap.
        scanBitmap?.takeIf { !it.isRecycled }?.recycle()
        scanBitmap = null
        bitmapShader = null
        mBitmapPaint.shader = null
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // The shader is built on the first draw after a bitmap is set, and kept until a new bitmap
        // replaces it.
        if (bitmapShader == null) {
            scanBitmap?.let {
                bitmapShader = BitmapShader(
                    it,
                    Shader.TileMode.CLAMP, Shader.TileMode.CLAMP
                )
                val min: Int = Math.min(it.width, it.height)
                // Scales the shorter side to the view width. For a 400x300 bitmap in a 600px view,
                // the scale is 600/300 = 2.0.
                val scale: Float = width * 1.0f / min
                shaderMatrix.setScale(scale, scale)
                bitmapShader!!.setLocalMatrix(shaderMatrix)
                mBitmapPaint.shader = bitmapShader
            }
        }

        canvas.drawCircle(mRadius, mRadius, mRadius, mBitmapPaint)
    }

    fun setScanBitmap(bitmap: Bitmap) {
        scanBitmap = bitmap
        bitmapShader = null
        invalidate()
    }
}
