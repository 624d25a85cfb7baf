package com;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Matrix image view. The shown matrix is baseMatrix (the drawable fitted to the view by the
 * display type) followed by the user's pan, zoom and rotation.
 */
public class ImageDisplay extends ImageView {

    /** NONE shows the drawable at its own size; FIT_TO_SCREEN fits it inside the view, centred. */
    public enum DisplayType { NONE, FIT_TO_SCREEN }

    public Matrix baseMatrix = new Matrix();
    public Matrix suppMatrix = new Matrix();
    public boolean enabled;

    // Gesture state used by subclasses.
    public int touchState;
    public PointF lastTouch = new PointF();
    public float lastDistance;
    public float lastAngle;
    public PointF midPoint = new PointF();

    private DisplayType displayType = DisplayType.FIT_TO_SCREEN;
    private boolean layoutChange = true;
    // True while the drawable still waits for a laid-out view to be fitted to.
    private boolean fitPending;

    public ImageDisplay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs, defStyle);
    }

    public void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        setScaleType(ScaleType.MATRIX);
    }

    public void setDisplayType(DisplayType type) {
        displayType = type;
    }

    /**
     * True (default): every layout pass refits the base matrix. False: layouts keep the matrix,
     * except the first fit of a drawable set before the view had a size.
     */
    public void setLayoutChange(boolean layoutChange) {
        this.layoutChange = layoutChange;
    }

    /** User zoom limit, relative to the fitted size. */
    public float getMaxScale() {
        return 4f;
    }

    /** Base matrix followed by the user's matrix; a new copy on each call. */
    public Matrix getImageViewMatrix() {
        Matrix m = new Matrix(baseMatrix);
        m.postConcat(suppMatrix);
        return m;
    }

    /** Drawable bounds in view coordinates; empty when there is no drawable. */
    public RectF getBitmapRect() {
        RectF rect = new RectF();
        Drawable d = getDrawable();
        if (d != null) {
            rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            getImageViewMatrix().mapRect(rect);
        }
        return rect;
    }

    /** Resets matrix to the fit of drawable; a 0x0 view leaves it at identity. */
    public void updateBaseMatrix(Drawable drawable, Matrix matrix) {
        float vw = getWidth();
        float vh = getHeight();
        matrix.reset();
        if (displayType == DisplayType.FIT_TO_SCREEN && vw > 0 && vh > 0) {
            float dw = drawable.getIntrinsicWidth();
            float dh = drawable.getIntrinsicHeight();
            float scale = Math.min(vw / dw, vh / dh);
            matrix.postScale(scale, scale);
            matrix.postTranslate((vw - dw * scale) / 2, (vh - dh * scale) / 2);
        }
        setImageMatrix(getImageViewMatrix());
    }

    /** Fits the new drawable, or defers the fit to the first layout when the view has no size. */
    public void onDrawableSet(Drawable drawable, Matrix matrix, float width, float height) {
        fitPending = width <= 0 || height <= 0;
        updateBaseMatrix(drawable, matrix);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Drawable d = getDrawable();
        if (d != null && (layoutChange || fitPending)) {
            onDrawableSet(d, baseMatrix, getWidth(), getHeight());
        }
    }

    public void translate(float dx, float dy) {
        suppMatrix.postTranslate(dx, dy);
        setImageMatrix(getImageViewMatrix());
    }

    /** Zooms about midPoint, keeping the user scale at most getMaxScale(). */
    public void zoomBy(float factor) {
        float[] v = new float[9];
        suppMatrix.getValues(v);
        float scale = (float) Math.hypot(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y]);
        factor = Math.min(factor, getMaxScale() / scale);
        suppMatrix.postScale(factor, factor, midPoint.x, midPoint.y);
        setImageMatrix(getImageViewMatrix());
    }

    public void rotateBy(float degrees) {
        suppMatrix.postRotate(degrees, midPoint.x, midPoint.y);
        setImageMatrix(getImageViewMatrix());
    }

    /** Shows bitmap fitted, with the user's pan and zoom reset; null clears. */
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        setBitmap(bitmap, false);
    }

    /** Like setImageBitmap, but keeps the user's pan and zoom. */
    public void setImageBitmapWithStatKeep(Bitmap bitmap) {
        setBitmap(bitmap, true);
    }

    private void setBitmap(Bitmap bitmap, boolean keep) {
        setImageDrawable(bitmap == null ? null : new ZoomDrawable(getResources(), bitmap));
        if (!keep) {
            suppMatrix.reset();
        }
        Drawable d = getDrawable();
        if (d != null) {
            onDrawableSet(d, baseMatrix, getWidth(), getHeight());
        }
        setImageMatrix(getImageViewMatrix());
    }

    /** The shown bitmap, or null. */
    public Bitmap getImageBitmap() {
        Drawable d = getDrawable();
        return d instanceof ZoomDrawable ? ((ZoomDrawable) d).getBitmap() : null;
    }
}
