/*
 * Draws a sticky header over a RecyclerView after its children are drawn. It reads the adapter
 * item at the first visible position, and when that item is a BeanHomePageItem of type 1 it paints
 * a white full-width band at the canvas top with the item's bold category name. The paints, font
 * metrics and band rectangle are built lazily once and reused on every frame. Any other layout
 * manager or adapter draws nothing.
 */
package com.pelvenia.color.paint.creationphoto.decoration

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.text.TextPaint
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.edit.adapter.HomePageAdapter
import app.media.DisplayUtil
import com.pelvenia.color.paint.creationphoto.bean.BeanHomePageItem
import com.photoeditor.creationphoto.R

class DecorationHomePage(private val context: Context) : RecyclerView.ItemDecoration() {
    private val backgroundPaint by lazy {
        Paint().apply {
            isDither = true
            color = Color.WHITE
            style = Paint.Style.FILL
        }
    }
    private val textPaint by lazy {
        TextPaint().apply {
            typeface = Typeface.DEFAULT_BOLD
            isAntiAlias = true
            textSize = DisplayUtil.spToPx(18F)
            color = Color.BLACK
        }
    }

    private val fontMetrics by lazy {
        textPaint.fontMetrics
    }
    private val textOffset by lazy {
        context.resources.getDimension(R.dimen.dp_16)
    }
    /**
     * The height is bottom minus top of the font metrics, so one line of 18sp text fits exactly.
     * The width is read once from the screen, so later width changes are not followed.
     */
    private val backgroundRect by lazy {
        RectF().apply {
            set(
                0F,
                0F,
                DisplayUtil.getScreenWidth(context).toFloat(),
                fontMetrics.bottom - fontMetrics.top
            )
        }
    }

    fun drawCategoryLabel(canvas: Canvas, categoryName: String) {
        canvas.drawRect(backgroundRect, backgroundPaint)
        // fontMetrics.top is negative, so -top puts the baseline low enough that the text starts
        // at y 0. For example, top -20 gives baseline 20.
        canvas.drawText(
            categoryName,
            textOffset,
            -fontMetrics.top,
            textPaint
        )
    }

    // Pins the category name of the first visible item to the top of the list
    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)
        val layoutManager = parent.layoutManager
        if (layoutManager is LinearLayoutManager) {
            // An empty list yields NO_POSITION, so no BeanHomePageItem is found and nothing is
            // drawn.
            val firstPosition = layoutManager.findFirstVisibleItemPosition()
            val adapter = parent.adapter
            if (adapter is HomePageAdapter) {
                val item = adapter.getItemOrNull(firstPosition)
                if (item is BeanHomePageItem) {
                    // When the top item has any other type, no label is drawn.
                    if (item.itemType == 1) {
                        drawCategoryLabel(c, item.categoryName)
                    }
                }
            }
        }
    }
}
