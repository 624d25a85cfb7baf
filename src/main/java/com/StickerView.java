/*
 * Holds one bitmap and a matrix from bitmap to view coordinates. setBitmap and onSizeChanged both
 * go through place, which centres the bitmap once the view has a size. Touches then edit that same
 * matrix, and onDraw maps the bitmap's corners through it to draw the border and handles. A down
 * on the top-left handle reports deletion, and one on the bottom-right handle starts scaling and
 * rotating about the bitmap centre. A down on the bitmap body starts a drag and asks the listener
 * to select and raise this view.
 */
package com;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Full-size overlay view that draws one bitmap through its own matrix. In edit mode it shows a
 * border, a red delete handle at the bitmap's top-left corner and a blue scale and rotate handle
 * at its bottom-right corner. Touches off the bitmap and the handles fall through to the views
 * under it.
 */
public class StickerView extends View {

    /** Callbacks for the actions a touch on the sticker can trigger. */
    public interface OnOperationListener {
        void onDelete();

        void onSelected(StickerView stickerView);

        void onBringToFront(StickerView stickerView);
    }

    /**
     * Gesture modes: DRAG pans the matrix, SCALE scales and rotates it about centre, and NONE
     * turns later move events into no-ops.
     */
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int SCALE = 2;

    /** Maps bitmap coordinates to view coordinates. */
    public final Matrix matrix = new Matrix();
    public Bitmap bitmap;
    /** Radius of both handles in pixels. */
    public final float handleRadius;
    public boolean inEdit;

    private OnOperationListener listener;
    /**
     * Set once place has fitted the current bitmap, so later size changes keep the user's moves;
     * setBitmap clears it to force a refit.
     */
    private boolean placed;
    private int mode = NONE;
    private float lastX, lastY;
    private float lastDistance, lastAngle;
    /**
     * View-space centre of the bitmap, captured on the down that starts SCALE and held fixed for
     * the whole gesture.
     */
    private final float[] centre = new float[2];
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint scalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public StickerView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        // Handles are 12dp in radius, and touches within 1.5 times that (18dp) count as hits.
        handleRadius = 12 * density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        borderPaint.setColor(Color.LTGRAY);
        deletePaint.setColor(Color.RED);
        scalePaint.setColor(Color.BLUE);
        markPaint.setColor(Color.WHITE);
        markPaint.setStrokeWidth(2 * density);
    }

    /** Sets the bitmap and centres it, shrunk to fit if larger than the view. */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        placed = false;
        place(getWidth(), getHeight());
        invalidate();
    }

    /** Shows or hides the border and handles. */
    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OnOperationListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        place(w, h);
    }

    /** Centres the bitmap once the view has a size. */
    private void place(int w, int h) {
        // Before layout the view is 0x0, so the fit waits for onSizeChanged to call again.
        if (placed || bitmap == null || w <= 0 || h <= 0) {
            return;
        }
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        // Only shrinks, never enlarges. A 400x200 bitmap in a 1000x1000 view stays at scale 1,
        // translated by (300, 400). A 2000x1000 bitmap gets scale 0.5, translated by (0, 250).
        float scale = Math.min(1f, Math.min((float) w / bw, (float) h / bh));
        matrix.setScale(scale, scale);
        matrix.postTranslate((w - bw * scale) / 2f, (h - bh * scale) / 2f);
        placed = true;
    }

    /** Maps the bitmap point (x, y) to view coordinates. */
    private float[] mapped(float x, float y) {
        float[] p = {x, y};
        matrix.mapPoints(p);
        return p;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        if (!inEdit) {
            return;
        }
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        // Corners as x,y pairs in the order top-left, top-right, bottom-right, bottom-left. After
        // mapping they follow any rotation, so c[0..1] and c[4..5] place the delete and scale
        // handles.
        float[] c = {0, 0, bw, 0, bw, bh, 0, bh};
        matrix.mapPoints(c);
        for (int i = 0; i < 4; i++) {
            // j wraps from 3 back to 0, so the last edge closes the outline.
            int j = (i + 1) % 4;
            canvas.drawLine(c[2 * i], c[2 * i + 1], c[2 * j], c[2 * j + 1], borderPaint);
        }
        float r = handleRadius;
        canvas.drawCircle(c[0], c[1], r, deletePaint);
        float d = r * 0.45f;
        canvas.drawLine(c[0] - d, c[1] - d, c[0] + d, c[1] + d, markPaint);
        canvas.drawLine(c[0] - d, c[1] + d, c[0] + d, c[1] - d, markPaint);
        canvas.drawCircle(c[4], c[5], r, scalePaint);
        canvas.drawCircle(c[4], c[5], r * 0.4f, markPaint);
    }

    private boolean nearHandle(float[] handle, float x, float y) {
        return Math.hypot(x - handle[0], y - handle[1]) <= handleRadius * 1.5f;
    }

    private boolean onBitmap(float x, float y) {
        // Hit-tests in bitmap space: the touch is mapped back through the inverse matrix and
        // checked against the bitmap bounds, which stays correct under rotation. A matrix that
        // cannot be inverted, such as one scaled to zero, counts as a miss.
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] <= bitmap.getWidth() && p[1] <= bitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Handles are tested before the bitmap body and only in edit mode; where both
                // handles overlap, the delete handle wins.
                if (inEdit && nearHandle(mapped(0, 0), x, y)) {
                    mode = NONE;
                    if (listener != null) {
                        listener.onDelete();
                    }
                    return true;
                }
                if (inEdit && nearHandle(mapped(bitmap.getWidth(), bitmap.getHeight()), x, y)) {
                    mode = SCALE;
                    float[] c = mapped(bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
                    centre[0] = c[0];
                    centre[1] = c[1];
                    lastDistance = (float) Math.hypot(x - c[0], y - c[1]);
                    lastAngle = (float) Math.toDegrees(Math.atan2(y - c[1], x - c[0]));
                    return true;
                }
                // Returning false declines the gesture, so the rest of it goes to the views below.
                if (!onBitmap(x, y)) {
                    return false;
                }
                mode = DRAG;
                lastX = x;
                lastY = y;
                if (listener != null) {
                    // onSelected fires only for a sticker not yet in edit mode, while
                    // onBringToFront fires at every drag start.
                    if (!inEdit) {
                        listener.onSelected(this);
                    }
                    listener.onBringToFront(this);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.postTranslate(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                } else if (mode == SCALE) {
                    float distance = (float) Math.hypot(x - centre[0], y - centre[1]);
                    float angle = (float) Math.toDegrees(Math.atan2(y - centre[1], x - centre[0]));
                    // The scale ratio is taken against the previous move: moving from 100px to
                    // 150px from the centre scales by 1.5. A zero distance would divide by zero or
                    // collapse the matrix, so that step is skipped while rotation still applies.
                    if (lastDistance > 0 && distance > 0) {
                        float s = distance / lastDistance;
                        matrix.postScale(s, s, centre[0], centre[1]);
                        lastDistance = distance;
                    }
                    // atan2 jumps from 180 to -180 as the finger crosses the centre's left side.
                    // The resulting delta of about -360 degrees is a full turn, so the sticker
                    // looks unchanged.
                    matrix.postRotate(angle - lastAngle, centre[0], centre[1]);
                    lastAngle = angle;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                return true;
            default:
                // Other actions, such as a second pointer going down, are claimed only while a
                // gesture is running.
                return mode != NONE;
        }
    }
}
