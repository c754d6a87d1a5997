// Stand-in for PhotoView (com.bm.library.PhotoView): an ImageView that, once enable() is called, zooms
// with pinch and double tap and pans when zoomed. A single tap is a click.
package com.bm.library;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    private static final float MAX_SCALE = 2.5f;

    private final Matrix mZoom = new Matrix();
    private final Matrix mDraw = new Matrix();
    private final float[] mValues = new float[9];
    private boolean mEnabled;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Turns zooming on. */
    public void enable() {
        mEnabled = true;
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (currentZoom() > 1.01f) {
                    mZoom.reset();
                    applyMatrix();
                } else {
                    zoomBy(2f, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (currentZoom() > 1.01f) {
                    mZoom.postTranslate(-dx, -dy);
                    applyMatrix();
                }
                return true;
            }
        });
        applyMatrix();
    }

    private float currentZoom() {
        mZoom.getValues(mValues);
        return mValues[Matrix.MSCALE_X];
    }

    /**
     * The new zoom takes effect at once in this stub, while the library's PhotoView animates
     * double-tap zooming.
     */
    private void zoomBy(float factor, float fx, float fy) {
        float target = Math.max(1f, Math.min(MAX_SCALE, currentZoom() * factor));
        float f = target / currentZoom();
        mZoom.postScale(f, f, fx, fy);
        applyMatrix();
    }

    /** Fits the drawable into the view, applies the zoom, and keeps the image over the view. */
    private void applyMatrix() {
        Drawable d = getDrawable();
        int vw = getWidth(), vh = getHeight();
        if (!mEnabled || d == null || vw == 0 || vh == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        float dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
        float s = Math.min(vw / dw, vh / dh);
        mDraw.setScale(s, s);
        mDraw.postTranslate((vw - dw * s) / 2f, (vh - dh * s) / 2f);
        mDraw.postConcat(mZoom);
        RectF r = new RectF(0, 0, dw, dh);
        mDraw.mapRect(r);
        float tx = r.width() <= vw ? (vw - r.width()) / 2f - r.left : (r.left > 0 ? -r.left : (r.right < vw ? vw - r.right : 0));
        float ty = r.height() <= vh ? (vh - r.height()) / 2f - r.top : (r.top > 0 ? -r.top : (r.bottom < vh ? vh - r.bottom : 0));
        mZoom.postTranslate(tx, ty);
        mDraw.postTranslate(tx, ty);
        setImageMatrix(mDraw);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (mZoom != null) { // null while ImageView's constructor sets android:src
            mZoom.reset();
            applyMatrix();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mEnabled) {
            return super.onTouchEvent(event);
        }
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(currentZoom() > 1.01f || event.getPointerCount() > 1);
        }
        return true;
    }
}
