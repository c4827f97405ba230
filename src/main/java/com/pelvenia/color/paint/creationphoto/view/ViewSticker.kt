/*
 * Composes a template preview from a background image, the user's photo placed in a region read
 * from a JSON config, and foreground sticker images drawn on top. loadSticker runs on the host's
 * lifecycle scope and reads the config on the IO dispatcher. It scales template pixel coordinates
 * into the fitted background area and shifts them by centering offsets, then caches the results
 * per resource id. onDraw paints the layers, and touch handling lets the user drag the photo,
 * resize it from a corner icon, or tap it to toggle the edit box. getSaveBitmap maps the
 * view-space rects back to the background's pixel size.
 */
package com.pelvenia.color.paint.creationphoto.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.pelvenia.color.paint.creationphoto.bean.BeanCutoutConfig
import com.pelvenia.color.paint.creationphoto.bean.MediaSource
import com.pelvenia.color.paint.creationphoto.db.bean.ResourceContent
import com.photoeditor.creationphoto.R
import app.image.loader.Logger
import app.image.loader.core.common.io.FileTextReader
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.util.LinkedList
import kotlin.math.abs
import kotlin.properties.Delegates

class ViewSticker @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {

    private var backgroundBitmap: Bitmap? = null

    /**
     * Decoded once, on the first load, and kept when another template is loaded, so the same photo
     * is placed into each template.
     */
    private var photoBitmap: Bitmap? = null
    /**
     * Left/top of the displayed background inside the view; every view-space rect includes this
     * shift, and getSaveBitmap subtracts it again.
     */
    private var offsetX = 0.0f
    private var offsetY = 0.0f

    /**
     * Width limits for resizing: 0.5x and 4x of the photo's width right after load or cache
     * restore.
     */
    private var minWidth = 0.0f
    private var maxWidth = 0.0f

	private var downX = 0.0f
	private var downY = 0.0f

	private var movingPhoto = false
	private var scalingBox = false

	/**
	 * Set once a drag passes the 10 px threshold; a gesture that ends with this false counts as a
	 * tap.
	 */
	private var moved = false

    private val borderPaintLazy = lazy {
        Paint().apply {
			style = Paint.Style.STROKE
			color = Color.WHITE
			strokeWidth = resources.getDimension(R.dimen.dp_2)
            isDither = true
        }
    }

	private val borderBoxPaint: Paint
		get() = borderPaintLazy.value

	/**
	 * Redraws only when the value actually changes.
	 */
	private val enableEditProperty = Delegates.observable(false){
		property, old, new ->
		if (old != new){
			invalidate()
		}
	}

	var enableEditImageBox: Boolean by enableEditProperty

	private val viewRect = RectF()

	private var backgroundRect: RectF = RectF()
	private var photoRect :RectF = RectF()

	private val gson = Gson()

	private var iconRect: RectF = RectF()

	private val foregroundStickers = LinkedList<StickerItem>()

	/**
	 * These caches are keyed by resource id. They hold the layout computed at first load, so
	 * restoring one discards any later drags or resizes of the photo.
	 */
	private val cachedBackgroundBitmaps = HashMap<String, Bitmap>()
	private val cachedForegroundStickers = HashMap<String, LinkedList<StickerItem>>()
	private val cachedBackgroundRects = HashMap<String, RectF>()
	private val cachedPhotoRects = HashMap<String, RectF>()
	private val cachedIconRects = HashMap<String, RectF>()
	private val iconBitmap = BitmapFactory.decodeResource(resources, R.drawable.new_android100_13)

	private val scaleIconLazy = lazy {
		context.resources.getDimension(R.dimen.dp_48)
	}

	private val helperRoundRadiusLazy = lazy {
		context.resources.getDimension(R.dimen.dp_6)
	}

	private val helperBoxRoundRadius: Float
		get() = helperRoundRadiusLazy.value


	private val scaleIconDimension: Float
		get() = scaleIconLazy.value

	private val horizontalPadding = resources.getDimension(R.dimen.dp_10)
	private val verticalPadding = resources.getDimension(R.dimen.dp_6)

	private val minScale = 0.5f  // 最小缩放倍率
	private val maxScale = 4.0f  // 最大缩放倍率

	/**
	 * Returns false when the id was never loaded, and the caller then does a full load. Stickers
	 * are appended, so foregroundStickers must be cleared first, as loadSticker does.
	 */
	private fun restoreFromCache(selRes: ResourceContent): Boolean {
		val key = selRes.id
		if (cachedBackgroundBitmaps.containsKey(key)) {
			backgroundBitmap = cachedBackgroundBitmaps[key]
			cachedBackgroundRects[key]?.let {
				backgroundRect.set(it)
				// The offsets belong to this background, as a fresh load computes them.
				offsetX = (viewRect.width() - it.width()) / 2
				offsetY = (viewRect.height() - it.height()) / 2
			}
			cachedPhotoRects[key]?.let {
				photoRect.set(it)
				minWidth = photoRect.width() * minScale
				maxWidth = photoRect.width() * maxScale
			}
			cachedIconRects[key]?.let { iconRect.set(it) }
			cachedForegroundStickers[key]?.let { foregroundStickers.addAll(it) }
			return true
		}
		return false
	}

	/**
	 * Recycles cached stickers and backgrounds; backgroundBitmap is one of the cached bitmaps, so
	 * it is covered too.
	 */
	private fun releaseBitmaps(){
		cachedForegroundStickers.values.forEach {
			it.forEach { item ->
				recycleBitmap(item.bitmap)
			}
		}
		cachedBackgroundBitmaps.values.forEach {
			recycleBitmap(it)
		}
		// 战后清理
		recycleBitmap(this.photoBitmap)
		recycleBitmap(this.iconBitmap)
		cachedForegroundStickers.clear()
		cachedBackgroundBitmaps.clear()
	}

	/**
	 * Skips already-recycled bitmaps, so the same bitmap reached twice is recycled only once.
	 */
	private fun recycleBitmap(bitmap: Bitmap?){
		bitmap?.run {
			if (!isRecycled) recycle()
		}
	}

	/**
	 * The icon drawn here is centred on the bottom-right corner of this padded box, as set up in
	 * loadSticker.
	 */
	private fun drawBorderBox(canvas: Canvas){
		// 四周预留一定空间
		canvas.drawRoundRect(photoRect.left - horizontalPadding, photoRect.top - verticalPadding,
			photoRect.right + horizontalPadding, photoRect.bottom + verticalPadding, helperBoxRoundRadius, helperBoxRoundRadius,
        borderBoxPaint)

		canvas.drawBitmap(this.iconBitmap, null, this.iconRect, null)
	}

	/**
	 * bounds is in view coordinates, including the centering offset.
	 */
	private class StickerItem {
		var bitmap: Bitmap? = null
		val bounds = RectF()
	}

	/**
	 * Nothing happens unless the context is a LifecycleOwner. viewRect takes the view's current
	 * size, so this should run after layout.
	 */
	fun loadSticker(selRes: ResourceContent, mediaBean: MediaSource, invokeSuc: ()-> Unit){
		val activity = context
		if (activity is LifecycleOwner){
			activity.lifecycleScope.launch {
				foregroundStickers.clear()
				viewRect.set(0.0f, 0.0f, width.toFloat(), height.toFloat())
				if (restoreFromCache(selRes)) {
					invalidate()
					invokeSuc()
					return@launch
				}
				val dir = Logger.getResourceDir(activity, selRes)
				val file = File(Logger.getConfigFilePath(activity, selRes))
				// 将耗时操作移到IO线程
				val configJson = withContext(Dispatchers.IO){
					FileTextReader.readText(file, false)
				}
				val config = gson.fromJson(configJson, BeanCutoutConfig::class.java)
				val fileName = config.backgroundImageFilename
				backgroundBitmap = BitmapFactory.decodeFile(
					dir + File.separator + fileName
				)
				val backgroundBitmap = backgroundBitmap!!
				// 原始背景区域
				val originBackgroundRect = RectF(0.0f, 0.0f, backgroundBitmap.width.toFloat(),
					backgroundBitmap.height.toFloat())
				// scaleX/scaleY turn background-pixel coordinates into displayed size. For
				// example, a 1000 px wide bitmap shown 250 px wide gives 0.25.
				val content = Logger.fitCenter(originBackgroundRect.width(), originBackgroundRect.height(),viewRect)

				val scaleX = content.width() / originBackgroundRect.width()
				val scaleY = content.height() / originBackgroundRect.height()

				backgroundRect.set(content.left, content.top, content.right, content.bottom)

				val initPhotoRect = RectF()
				val cutoutImage = config.cutoutImage
				// The first cutout entry gives the photo area as x, y plus width and height.
				// Otherwise photoLocation holds insets from each edge: a 1000 px wide bitmap with
				// right inset 150 puts the right edge at 850.
				if (!cutoutImage.isNullOrEmpty()) {
					val item = cutoutImage[0]
					initPhotoRect.set(item.x, item.y, item.x + item.areaWidth, item.y + item.areaHeight)
				} else {
					val location = config.photoLocation!!
					val left = location.left.toFloat()
					val top = location.top.toFloat()
					val right = backgroundBitmap.width - location.right.toFloat()
					val bottom = backgroundBitmap.height - location.bottom.toFloat()
					initPhotoRect.set(left, top, right, bottom)
				}
				if (this@ViewSticker.photoBitmap == null){
					this@ViewSticker.photoBitmap = BitmapFactory.decodeFile(mediaBean.photoUri)
					photoRect = RectF(0.0f, 0.0f, this@ViewSticker.photoBitmap!!.width.toFloat(),
						this@ViewSticker.photoBitmap!!.height.toFloat())
				}
				// Fits the photo's aspect ratio into the template area, still in background
				// pixels.
				photoRect = Logger.fitCenter(photoRect.width(), photoRect.height(), initPhotoRect)

				// 记录偏移量
				offsetX = (viewRect.width() - content.width()) / 2
				offsetY = (viewRect.height() - content.height()) / 2
				// Maps to view space. With scaleX 0.25 and offsetX 125, a template x of 400 lands
				// at 125 + 100 = 225.
				val newLeft = offsetX + photoRect.left * scaleX
				val newTop = offsetY + photoRect.top * scaleY
				photoRect.set(newLeft, newTop, photoRect.width() * scaleX + newLeft, photoRect.height() * scaleY + newTop)

				// Places the resize icon, dp_48 square, centred on the padded border's
				// bottom-right corner.
				val dimension = scaleIconDimension
				iconRect.set(photoRect.right + horizontalPadding - dimension/2f,
					photoRect.bottom + verticalPadding - dimension/2f,
					photoRect.right + horizontalPadding + dimension/2f,
					photoRect.bottom + verticalPadding+ dimension/2f)

				config.foregroundImage?.forEach {
					val stickerBitmap = BitmapFactory.decodeFile(dir + File.separator + it.filename)
					val left = it.location.left.toFloat()
					val top = it.location.top.toFloat()
					val right = backgroundBitmap.width - it.location.right
					val bottom = backgroundBitmap.height - it.location.bottom

					val sticker = StickerItem()
					sticker.bitmap = stickerBitmap
					// Sticker locations use the same edge-inset form as photoLocation.
					sticker.bounds.set(left * scaleX, top * scaleY, right * scaleX, bottom * scaleY)
					// 位置进行偏移!
					sticker.bounds.offset(offsetX, offsetY)
					foregroundStickers.add(sticker)
				}

				// Copies are cached so later touch edits of the live rects don't change the stored
				// layout.
				val key = selRes.id
				cachedBackgroundBitmaps[key] = backgroundBitmap
				cachedBackgroundRects[key] = RectF(backgroundRect)
				cachedPhotoRects[key] = RectF(photoRect)
				cachedForegroundStickers[key] = LinkedList(foregroundStickers)
				cachedIconRects[key] = RectF(this@ViewSticker.iconRect)
				this@ViewSticker.minWidth = photoRect.width() * minScale
				this@ViewSticker.maxWidth = photoRect.width() * maxScale

				invokeSuc.invoke()
				invalidate()
			}
		}
	}

	/**
	 * Renders at the background's native pixel size and returns null before anything is loaded.
	 */
	fun getSaveBitmap(): Bitmap? {
		val backgroundBitmap = backgroundBitmap ?: return null
		val bitmap = Bitmap.createBitmap(backgroundBitmap.width, backgroundBitmap.height, Bitmap.Config.ARGB_8888)
		val canvas = Canvas(bitmap)

		canvas.drawBitmap(backgroundBitmap, 0.0f, 0.0f, null)

		// Ratio from displayed background size back to bitmap pixels, the inverse of loadSticker's
		// scaleX/scaleY.
		val unionScaleX = bitmap.width / backgroundRect.width()
		val unionScaleY = bitmap.height / backgroundRect.height()

		photoBitmap?.let {
			val rect = RectF(photoRect)
			// Removing the centering offset first makes the rect relative to the background's
			// top-left before scaling.
			rect.offset(-offsetX, -offsetY)
			rect.left *= unionScaleX
			rect.right *= unionScaleX
			rect.top *= unionScaleY
			rect.bottom *= unionScaleY
			canvas.drawBitmap(it, null, rect, null)
		}

		foregroundStickers.forEach {
			it.bitmap?.run {
				val rect = RectF(it.bounds)
				rect.offset(-offsetX, -offsetY)
				rect.left *= unionScaleX
				rect.right *= unionScaleX
				rect.top *= unionScaleX
				rect.bottom *= unionScaleX
				canvas.drawBitmap(this, null, rect, null)
			}
		}

		return bitmap
	}

    override fun onDetachedFromWindow() {
		super.onDetachedFromWindow()
		releaseBitmaps()
    }

    /**
     * Order sets layering: background, photo, edit box, then stickers above the photo.
     */
    override fun onDraw(canvas: Canvas) {
		super.onDraw(canvas)
		backgroundBitmap?.run {
			canvas.drawBitmap(this, null, backgroundRect, null)
		}
		photoBitmap?.run {
			canvas.drawBitmap(this, null, photoRect, null)
			if (enableEditImageBox){
				drawBorderBox(canvas)
			}
		}
		foregroundStickers.forEach { sticker ->
			sticker.bitmap?.let {
				canvas.drawBitmap(it, null, sticker.bounds, null)
			}
		}
    }

    /**
     * Returns true for every event so that MOVE and UP keep arriving after DOWN.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
			MotionEvent.ACTION_DOWN -> {
				moved = false
				scalingBox = false
				movingPhoto = false
				downX = event.x
				downY = event.y

				// The icon is tested first because it overlaps the photo's corner; a touch there
				// resizes instead of dragging.
				if (iconRect.contains(downX, downY)){
					scalingBox = true
				}else if (photoRect.contains(downX, downY)){
					movingPhoto = true
				}
			}
            MotionEvent.ACTION_MOVE -> {
				if (scalingBox || movingPhoto){
					val moveX = event.x
					val moveY = event.y

					if (scalingBox){
						var dx = moveX - this.downX
						var dy = moveY - this.downY
						// 按图片宽高比等比缩放
						if (dx > dy){
							dy = photoRect.height() / photoRect.width() * dx
						}else{
							dx = photoRect.width() / photoRect.height() * dy
						}

						// The photo grows by dx on both sides, so its width changes by 2·dx; a
						// step that would leave the width limits is dropped for this event.
						if (photoRect.right + dx - (photoRect.left - dx) < minWidth){
							dx = 0.0f
							dy = 0.0f
						}
						// 放大有极限
						if (photoRect.right + dx  - (photoRect.left - dx) > this.maxWidth){
							dx = 0.0f
							dy = 0.0f
						}
						photoRect.set(photoRect.left - dx, photoRect.top - dy,
							photoRect.right + dx, photoRect.bottom + dy)

						// Moves the icon by the same amount as the photo's bottom-right corner,
						// keeping it on the corner.
						iconRect.set(iconRect.left + dx, iconRect.top + dy, iconRect.right + dx,
							iconRect.bottom + dy)

					}else if (movingPhoto){
						val dx = moveX - this.downX
						val dy = moveY - this.downY
						if (moved){
							photoRect.offset(dx, dy)
							iconRect.offset(dx, dy)
						}else{
							// 屏幕放滑动误差
							if (abs(dx) > 10 || abs(dy) > 10){
								moved = true
								photoRect.offset(dx, dy)
								iconRect.offset(dx, dy)
							}
						}
					}
					// Deltas are measured from the previous event, so each move applies only its
					// increment.
					this.downX = moveX
					this.downY = moveY
				}
			}
            MotionEvent.ACTION_UP -> {
				// A touch that started on the photo and never dragged toggles the edit box.
				if (!moved){
					if (movingPhoto){
						enableEditImageBox = !enableEditImageBox
					}
				}
				movingPhoto = false
				scalingBox = false

				moved = false
			}
        }
		invalidate()
        return true
    }
}
