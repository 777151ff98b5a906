/*
 * Fits a drawable centred in the view, then lets a pinch zoom it between 1x and 4x and a finger
 * drag it only while zoomed. Every event goes first to the ScaleGestureDetector, which updates
 * scale, while moves add to the pan offsets; both paths end in moved(), which rebuilds the matrix
 * through fitImage and notifies the listener.
 */
package com.evlevan.customview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image view that fits its image to the view, zooms it with a pinch and drags it while zoomed.
 */
public class TouchImageView extends ImageView {

    /**
     * 1 is the plain fit, so a scale above MIN_SCALE means the image is zoomed.
     */
    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;

    private ScaleGestureDetector scaleDetector;
    private OnTouchImageViewListener touchImageViewListener;
    private float scale = MIN_SCALE;
    /**
     * Pan in view pixels, applied after the zoom; lastX and lastY hold the previous pointer
     * position.
     */
    private float panX, panY, lastX, lastY;

    public interface OnTouchImageViewListener {
        void onMove();
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setImageMatrix only takes effect under the MATRIX scale type.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // For example, 3.5 times a factor of 1.5 is 5.25, which is kept at 4.
                scale = Math.max(MIN_SCALE, Math.min(scale * detector.getScaleFactor(), MAX_SCALE));
                moved();
                return true;
            }
        });
    }

    public void setOnTouchImageViewListener(OnTouchImageViewListener listener) {
        touchImageViewListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                // While zoomed, the parent may not intercept, so the drag stays with the image.
                getParent().requestDisallowInterceptTouchEvent(scale > MIN_SCALE);
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a zoomed image is dragged; at full fit the pager takes the swipe.
                if (scale > MIN_SCALE && !scaleDetector.isInProgress()) {
                    panX += event.getX() - lastX;
                    panY += event.getY() - lastY;
                    moved();
                }
                // Updated on every move so that a drag after a pinch starts without a jump.
                lastX = event.getX();
                lastY = event.getY();
                break;
        }
        return true;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    private void moved() {
        fitImage();
        if (touchImageViewListener != null) {
            touchImageViewListener.onMove();
        }
    }

    /** Fits the image to the view, then applies the zoom and the drag, kept inside the zoomed edges. */
    private void fitImage() {
        Drawable drawable = getDrawable();
        // Before layout, or for a drawable with no intrinsic size, the old matrix stays.
        if (drawable == null || getWidth() == 0 || drawable.getIntrinsicWidth() <= 0) {
            return;
        }
        // Zooming about the centre pushes each edge out by (scale-1)*size/2, so at scale 2 in a
        // 320 px wide view the pan is held within ±160.
        float maxPanX = (scale - 1) * getWidth() / 2;
        float maxPanY = (scale - 1) * getHeight() / 2;
        panX = Math.max(-maxPanX, Math.min(panX, maxPanX));
        panY = Math.max(-maxPanY, Math.min(panY, maxPanY));
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        matrix.postScale(scale, scale, getWidth() / 2f, getHeight() / 2f);
        matrix.postTranslate(panX, panY);
        setImageMatrix(matrix);
    }
}
