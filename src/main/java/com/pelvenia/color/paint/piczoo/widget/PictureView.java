/*
 * An image view that draws its drawable through one shared Matrix: the first global layout centres
 * and scales the image to fit, then touches pan it and pinch gestures zoom it through a
 * ScaleGestureDetector. Each change is applied to the matrix, followed by fitTranslation or
 * clampEdges to keep the image centred or covering the view, then pushed with setImageMatrix.
 * zoomToFill and zoomToFit hand a target scale to ZoomAnimator, which steps toward it every 10 ms.
 * A touch that never turns into a drag is forwarded as a click to the parent.
 */
package com.pelvenia.color.paint.piczoo.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.appcompat.widget.AppCompatImageView;

import app.effect.AppUtils;

public class PictureView extends AppCompatImageView implements ViewTreeObserver.OnGlobalLayoutListener, ScaleGestureDetector.OnScaleGestureListener, View.OnTouchListener {

    public Matrix matrix;
    public ScaleGestureDetector scaleDetector;
    /**
     * Becomes true only after a layout pass that found a drawable, so the initial fit runs once,
     * and is retried on later layouts while there is no image.
     */
    public Boolean laidOut = false;
    /**
     * Pointer count of the previous event; a change re-bases the focus point so adding or lifting
     * a finger doesn't make the image jump.
     */
    public int previousPointerCount;
    public float lastFocusX;
    public float lastFocusY;
    public boolean isDragging;
    public boolean scaleable = true;
    public boolean moveable = true;
    public PointF clickPoint;// 按下坐标点
    /**
     * Set on down and cleared as soon as a drag starts; if still set on up, the touch counts as a
     * tap.
     */
    public boolean mayClick = false;
    public boolean isAnimating = false; // 判断是否正在动画
    public boolean isCheckTopAndBottom;
    public boolean isCheckLeftAndRight;

    public PictureView(Context context) {
        this(context, null);
    }

    public PictureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PictureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        clickPoint = new PointF();
        matrix = new Matrix();
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, this);
        setOnTouchListener(this);
    }

    /**
     * Maps the drawable's intrinsic bounds through the matrix to get where the image currently
     * sits in view coordinates; with no drawable it returns an empty rect at the origin.
     */
    private RectF getMatrixRectF() {
        RectF rect = new RectF();
        Drawable d = getDrawable();

        if (d != null) {
            rect.set(0, 0, d.getIntrinsicWidth(),  d.getIntrinsicHeight());
            matrix.mapRect(rect);
        }
        return rect;
    }

    /**
     * Per axis, an image at least as large as the view is shifted so no gap shows at either edge,
     * and a smaller one is centred.
     */
    public final void fitTranslation() {
        RectF rect = getMatrixRectF();

        float deltaX = 0, deltaY = 0;
        final int viewWidth = getViewWidth();
        final int viewHeight = getViewHeight();

        float width = rect.width();
        if (width >= viewWidth) {
            if (rect.left > 0) {
                deltaX = -rect.left;
            }

            if (rect.right < viewWidth) {
                deltaX = viewWidth - rect.right;
            }
        }

        float height = rect.height();
        if (height >= viewHeight) {
            if (rect.top > 0) {
                deltaY = -rect.top;
            }

            if (rect.bottom < viewHeight) {
                deltaY = viewHeight - rect.bottom;
            }
        }

        // 如果宽度小于屏幕宽度，则禁止左右移动
        if (rect.width() < viewWidth) {
            // Example: view width 1000, image spanning 100..700 (width 600): deltaX = 500 - 700 +
            // 300 = 100, moving it to 200..800, centred.
            deltaX = viewWidth / 2 - rect.right + rect.width() / 2;
        }

        // 如果高度小于屏幕高度，则禁止上下移动
        if (rect.height() < viewHeight) {
            deltaY = viewHeight / 2 - rect.bottom + rect.height() / 2;
        }

        matrix.postTranslate(deltaX, deltaY);
    }

    /**
     * Unlike fitTranslation this never centres and only acts on axes whose check flag is set; when
     * both edges of an axis are inside the view, the second test wins and the image is pinned to
     * the bottom or right edge.
     */
    public final void clampEdges() {
        RectF rect = getMatrixRectF();

        float deltaX = 0f, deltaY = 0f;
        final int viewWidth = getViewWidth();
        final int viewHeight = getViewHeight();
        // 判断移动或缩放后，图片显示是否超出屏幕边界
        if (rect.top > 0f && isCheckTopAndBottom) {
            deltaY = -rect.top;
        }
        if (rect.bottom < viewHeight && isCheckTopAndBottom) {
            deltaY = viewHeight - rect.bottom;
        }
        if (rect.left > 0f && isCheckLeftAndRight) {
            deltaX = -rect.left;
        }
        if (rect.right < viewWidth && isCheckLeftAndRight) {
            deltaX = viewWidth - rect.right;
        }

        matrix.postTranslate(deltaX, deltaY);
    }

    /**
     * The checks run in order and later matches override earlier ones; an image equal to the view
     * on an axis keeps scale 1. Example: view 1080x1920, image 2000x1000 gives 1920 / 1000 = 1.92.
     * The result is a target for the whole matrix scale, not a factor applied on top.
     */
    public void zoomToFill() {
        float scale = 0f;

        final float width = getViewWidth();
        final float height = getViewHeight();

        Drawable image = getDrawable();

        if (image == null) return;

        final int imageWidth = image.getIntrinsicWidth();   // 图片原来的宽度
        final int imageHeight = image.getIntrinsicHeight();

        if (imageWidth > width && imageHeight < height) { // 宽度超出屏幕，高度小于屏幕
            scale = height / imageHeight;
        }else {
            scale = 1f;
        }

        if (imageHeight > height && imageWidth < width) { // 高度超出屏幕，宽度小于屏幕
            scale = width / imageWidth;
        }

        // Image 2000x4000 in a 1000x1000 view: ratios 0.5 and 0.25, the larger one shrinks it to
        // 1000x2000, which still covers the view.
        if (imageWidth > width && imageHeight > height) { // 宽高都超出屏幕
            // 宽高缩放比例取大的
            scale = Math.max(width/imageWidth, height/imageHeight);
        }

        // The larger ratio enlarges the image until both sides at least cover the view.
        if (imageWidth < width && imageHeight < height) { // 宽高都小于屏幕
            scale = Math.max(width/imageWidth, height/imageHeight);
        }

        final float desiredScale = scale;   // 目标放大比例
        final float centerX = width / 2;
        final float centerY = height / 2;

        postDelayed(new ZoomAnimator(desiredScale, centerX, centerY), 10);
    }

    /**
     * The smaller ratio makes the whole image visible: image 2000x1000 in a 1000x1000 view gives
     * min(0.5, 1.0) = 0.5, so 1000x500.
     */
    public void zoomToFit() {
        final float width = getViewWidth();
        final float height = getViewHeight();
        Drawable image = getDrawable();

        if(image == null)
            return;

        final int imageWidth = image.getIntrinsicWidth();
        final int imageHeight = image.getIntrinsicHeight();

        // 宽高缩放比例取小的，使图片完整显示
        final float minScale = Math.min(width / imageWidth, height / imageHeight);

        final float centerX = width / 2;
        final float centerY = height / 2;

        postDelayed(new ZoomAnimator(minScale, centerX, centerY), 10);
    }

    /**
     * Multiplies the scale by 1.07 or 0.93 about the pivot every 10 ms until it passes the target,
     * then applies one correcting scale that lands on it exactly. Example: from 1.0 to 1.2, steps
     * give 1.07, 1.1449, 1.225; the overshoot stops the loop and 1.2 / 1.225 brings it back to
     * 1.2.
     */
    public class ZoomAnimator implements Runnable {
        public float targetScale;
        public float pivotX;
        public float pivotY;
        public float scaleStep;

        public ZoomAnimator(float targetScale, float pivotX, float pivotY) {
            this.targetScale = targetScale;
            this.pivotX = pivotX;
            this.pivotY = pivotY;

            if (getScale() < this.targetScale) {
                this.scaleStep = 1.07f;
            } else if (getScale() > this.targetScale) {
                this.scaleStep = 0.93f;
            } else {
                // When already at the target, the step equals the target itself: at 2.0 the first
                // run scales to 4.0, neither repeat test passes, and the correction 2.0 / 4.0
                // returns it to 2.0.
                this.scaleStep = this.targetScale;
            }
        }

        @Override public void run() {
            matrix.postScale(this.scaleStep, this.scaleStep, this.pivotX, this.pivotY);
            fitTranslation();
            setImageMatrix(matrix);
            float currentScale = getScale();
            if ((this.scaleStep > 1f && currentScale < this.targetScale)
                    || (this.scaleStep < 1f && currentScale > this.targetScale)) {
                postDelayed(this, 10);
            } else {
                final float deltaScale = this.targetScale / currentScale;
                matrix.postScale(deltaScale, deltaScale, this.pivotX, this.pivotY);
                fitTranslation();
                setImageMatrix(matrix);
                isAnimating = false;
            }
        }
    }

    public PointF getClickPoint () {
        return clickPoint;
    }

    public Boolean getIsCheckLeftAndRight () {
        return isCheckLeftAndRight;
    }

    public Boolean getIsCheckTopAndBottom () {
        return isCheckTopAndBottom;
    }

    /**
     * Reads only the horizontal scale entry; since this class applies only uniform scales and
     * translations, it equals the current zoom.
     */
    public float getScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Before the view is measured the height is 0, so the display height is used to keep fit
     * calculations from dividing into a zero size.
     */
    public int getViewHeight() {
        int height = getHeight();
        if (height <= 0) {
            height = getContext().getResources().getDisplayMetrics().heightPixels;
        }
        return height;
    }

    public int getViewWidth() {
        int width = getWidth();
        if (width <= 0) {
            width = getContext().getResources().getDisplayMetrics().widthPixels;
        }
        return width;
    }

    /**
     * A 5 dp move on either axis separates a drag from finger jitter during a tap.
     */
    public final boolean moveLongEnough(float dx, float dy) {
        return (Math.abs(dx) > AppUtils.dpToPx(5f) ||
                Math.abs(dy) > AppUtils.dpToPx(5f));
    }

    // // Scale Detector

    @Override public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning true lets the detector go on to deliver onScale calls.
        return true;
    }

    @Override public void onScaleEnd(ScaleGestureDetector detector) {
    }

    // // Layout observer

    @Override public void onGlobalLayout() {
        // Translates the image centre to the view centre, then scales about the view centre.
        // Example: view 1080x1920, image 2160x1000: scale = 1080 / 2160 = 0.5, deltaX = 540 - 1080
        // = -540, deltaY = 960 - 500 = 460, leaving a centred 1080x500 image.
        if (!laidOut) {
            float scale = 1f;
            float minScaleToFitWidth = 1f;
            float minScaleToFitHeight = 1f;
            final int width = getViewWidth();
            final int height = getViewHeight();
            Drawable image = getDrawable();

            if(image == null)
                return;

            final int imageWidth = image.getIntrinsicWidth();
            final int imageHeight = image.getIntrinsicHeight();


            if (imageWidth > width && imageHeight < height) { // 宽度超出屏幕，高度小于屏幕
                scale = 1.0f * width / imageWidth;
            }

            if (imageHeight > height && imageWidth < width) { // 高度超出屏幕，宽度小于屏幕
                scale = 1.0f * height / imageHeight;
            }

            if (imageWidth > width && imageHeight > height) { // 宽高都超出屏幕
                // 宽高缩放比例取小的
                minScaleToFitWidth = 1.0f * width / imageWidth;
                minScaleToFitHeight = 1.0f * height / imageHeight;
                scale = Math.min(minScaleToFitWidth, minScaleToFitHeight);
            }

            if (imageWidth < width && imageHeight < height) { // 宽高都小于屏幕
                // 宽高缩放比例取小的
                minScaleToFitWidth = 1.0f * width / imageWidth;
                minScaleToFitHeight = 1.0f * height / imageHeight;
                scale = Math.min(minScaleToFitWidth, minScaleToFitHeight);
            }

            // Integer halves; an odd size leaves the image up to a pixel off centre.
            int deltaX = getViewWidth() / 2 - imageWidth / 2;
            int deltaY = getViewHeight() / 2 - imageHeight / 2;

            matrix.postTranslate(deltaX, deltaY);
            matrix.postScale(scale, scale, width / 2, height / 2);
            setImageMatrix(matrix);
            laidOut = true;
        }
    }

    /**
     * The layout listener is registered only while attached, and removed on detach, so
     * onGlobalLayout fires only for an attached view.
     */
    @Override public void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewTreeObserver observer = getViewTreeObserver();
        observer.addOnGlobalLayoutListener(this);
    }

    @Override public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ViewTreeObserver observer = getViewTreeObserver();
        observer.removeGlobalOnLayoutListener(this);
    }

    /**
     * Applies the incremental pinch factor about the finger focus; nothing here bounds the
     * resulting scale, only fitTranslation repositions it.
     */
    @Override public boolean onScale(ScaleGestureDetector detector) {
        float scaleFactor = detector.getScaleFactor();

        Drawable drawable = getDrawable();
        if (drawable == null) return true;

        {
            matrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
            fitTranslation();
            setImageMatrix(matrix);
            return true;
        }
    }

    @Override public boolean onTouch(View v, MotionEvent motionEvent) {
        if(scaleable)
            scaleDetector.onTouchEvent(motionEvent);

        int pointerCount = motionEvent.getPointerCount();
        float x = 0;
        float y = 0;
        // Averages all pointers into one focus: fingers at (100,200) and (300,400) give (200,300),
        // so a pan follows the centre of the fingers.
        for (int i = 0; i < pointerCount; i++) {
            x += motionEvent.getX(i);
            y += motionEvent.getY(i);
        }
        x /= pointerCount;
        y /= pointerCount;
        if (previousPointerCount != pointerCount) {
            isDragging = false;
            lastFocusX = x;
            lastFocusY = y;
        }
        previousPointerCount = pointerCount;
        RectF rect = getMatrixRectF();
        // getAction() is not masked, so secondary-pointer down and up events match no case; the
        // pointer-count check above covers them.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                isDragging = false;
                mayClick = true;
                clickPoint.set(motionEvent.getRawX(), motionEvent.getRawY());
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                float dx = x - lastFocusX;
                float dy = y - lastFocusY;

                if (!isDragging) {
                    isDragging = moveLongEnough(dx , dy);
                }

                if (isDragging) {
                    mayClick = false;
                    if(moveable && getDrawable() != null) {
                        // With checks on, an axis where the image is smaller than the view is not
                        // panned.
                        if(isCheckLeftAndRight && rect.width() < getViewWidth())
                            dx = 0;
                        if(isCheckTopAndBottom && rect.height() < getViewHeight())
                            dy = 0;

                        matrix.postTranslate(dx, dy);
                        // Run after the move so the image cannot be dragged past the enabled
                        // edges.
                        clampEdges();
                        setImageMatrix(matrix);
                    }
                }

                lastFocusX = x;
                lastFocusY = y;
                break;
            }

            case MotionEvent.ACTION_CANCEL:
                previousPointerCount = 0;
                break;

            case MotionEvent.ACTION_UP:
                previousPointerCount = 0;
                // The tap goes to the parent's click handling rather than this view's.
                if(mayClick) {
                    ((ViewGroup) getParent()).performClick();
                }
                break;
        }
        // Consuming every event keeps the rest of the gesture coming to this listener.
        return true;
    }

    public void setIsCheckLeftAndRight (Boolean t) {
        isCheckLeftAndRight = t;
    }

    public void setIsCheckTopAndBottom (Boolean t) {
        isCheckTopAndBottom = t;
    }

    public void setMoveable(boolean moveable) {
        this.moveable = moveable;
    }

    public void setScaleable(boolean scaleable) {
        this.scaleable = scaleable;
    }
}
