package helper

import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import android.graphics.drawable.Drawable
import kotlin.math.min

/**
 * Pinch-zoom and pan an image by manipulating its own draw matrix.
 */
class ZoomImageView(
    context: Context,
) : AppCompatImageView(context) {

    private val drawMatrix = Matrix()
    private val values = FloatArray(9)
    private var fitScale = 1f

    private val maxZoom = 5f

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            zoomBy(detector.scaleFactor, detector.focusX, detector.focusY)
            return true
        }
    })

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean = true

        override fun onDoubleTap(e: MotionEvent): Boolean {
            // A double-tap on a zoomed image returns it to fit; on an unzoomed one it
            // zooms in at the tapped point.
            if (currentScale() > fitScale * 1.05f) {
                fitToView()
            } else {
                zoomBy(2.5f, e.x, e.y)
            }
            return true
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            // Panning only while zoomed.
            if (currentScale() > fitScale * 1.01f) {
                // The distances run opposite to the finger's motion, so they are negated to move
                // the image with the finger.
                drawMatrix.postTranslate(-distanceX, -distanceY)
                keepInside()
                imageMatrix = drawMatrix
            }
            return true
        }
    })

    init {
        // ImageView applies imageMatrix only in MATRIX scale type, so any other type would ignore
        // every change made here.
        scaleType = ImageView.ScaleType.MATRIX
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        fitToView()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Width and height are 0 before layout, and fitToView returns early then. Refitting here
        // catches the first real size.
        fitToView()
    }

    private fun currentScale(): Float {
        drawMatrix.getValues(values)
        // Scaling here is always uniform and unrotated, so the x scale stands for the whole zoom.
        return values[Matrix.MSCALE_X]
    }

    private fun fitToView() {
        val d = drawable ?: return
        if (width == 0 || height == 0 || d.intrinsicWidth <= 0 || d.intrinsicHeight <= 0) return

        // A 1080x1920 view and a 2000x1000 image give fitScale 0.54, so the image is drawn
        // 1080x540 and centred 690 px down.
        fitScale = min(width.toFloat() / d.intrinsicWidth, height.toFloat() / d.intrinsicHeight)
        drawMatrix.reset()
        drawMatrix.postScale(fitScale, fitScale)
        drawMatrix.postTranslate(
            (width - d.intrinsicWidth * fitScale) / 2f,
            (height - d.intrinsicHeight * fitScale) / 2f
        )
        imageMatrix = drawMatrix
    }

    private fun zoomBy(factor: Float, focusX: Float, focusY: Float) {
        // Keeps the resulting scale between fit and maxZoom times fit.
        val target = (currentScale() * factor).coerceIn(fitScale, fitScale * maxZoom)
        // This turns the clamped target into a relative step. With fit 0.5, scale 2.0 and factor
        // 1.5, the target 3.0 clamps to 2.5, so 1.25 is applied.
        val applied = target / currentScale()
        drawMatrix.postScale(applied, applied, focusX, focusY)

        keepInside()
        imageMatrix = drawMatrix
    }

    /**
     * Keeps the image on the visible area: centred along an axis where it is smaller
     * than the view, and with no gap at the view's edges where it is larger.
     */
    private fun keepInside() {
        val d = drawable ?: return
        val rect = RectF(0f, 0f, d.intrinsicWidth.toFloat(), d.intrinsicHeight.toFloat())
        drawMatrix.mapRect(rect)

        val dx = when {
            rect.width() <= width -> (width - rect.width()) / 2f - rect.left
            rect.left > 0 -> -rect.left
            // A 1000 px view with the image spanning -300 to 850 shifts it right by 150 to close
            // the gap.
            rect.right < width -> width - rect.right
            else -> 0f
        }
        val dy = when {
            rect.height() <= height -> (height - rect.height()) / 2f - rect.top
            rect.top > 0 -> -rect.top
            rect.bottom < height -> height - rect.bottom
            else -> 0f
        }
        drawMatrix.postTranslate(dx, dy)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        gestureDetector.onTouchEvent(event)

        // While pinching or zoomed in, the parent must not intercept the drag so that
        // panning works; at fit the parent may take it.
        parent?.requestDisallowInterceptTouchEvent(
            scaleDetector.isInProgress || currentScale() > fitScale * 1.01f
        )
        // This always returns true so the view keeps receiving the rest of each gesture.
        return true
    }
}
