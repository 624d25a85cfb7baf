/*
 * A matrix-based image view that turns touch gestures into moves, zooms and rotations.
 * onTouchEvent runs a small state machine in touchState: 1 drags with one finger, 2 waits after a
 * finger lifts, and 3 pinches. Each move is measured against lastTouch, lastDistance or lastAngle,
 * which are then updated, so each change applies in steps. The align methods shift the image so
 * that one edge of getBitmapRect() meets the matching view edge.
 */
package com.zenverix.splitcamera.imagezoom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.ImageDisplay;

public class ImageViewTouch extends ImageDisplay {
	
	/**
	 * onTouchEvent returns this on every path; if it is false for a down event, Android stops
	 * sending the rest of that gesture to this view.
	 */
	public boolean touchBack = false;
	public boolean touchLocked = false;
	public boolean canRotate = true;

	public ImageViewTouch(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ImageViewTouch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public final void computeMidPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * Angle in degrees of the line from pointer 1 to pointer 0, between -180 and 180; for example,
	 * pointer 0 at (0,10) and pointer 1 at (0,0) gives 90.
	 */
	public final float computeAngle(MotionEvent event) {
		double deltaX = (event.getX(0) - event.getX(1));
		double deltaY = (event.getY(0) - event.getY(1));
		double radians = Math.atan2(deltaY, deltaX);

		return (float) Math.toDegrees(radians);
	}

	public void alignBottom() {
		float height = getHeight();
		RectF bitmapRect = getBitmapRect();
		// Moves the image by the gap between the view's bottom and the bitmap's bottom; a height
		// of 800 and a bottom of 750 moves it down 50.
		translate(0, height - bitmapRect.bottom);
	}

	public void alignLeft() {
		RectF bitmapRect = getBitmapRect();
		translate(-bitmapRect.left, 0);
	}

	public void alignRight() {
		float width = getWidth();
		RectF bitmapRect = getBitmapRect();
		translate(width - bitmapRect.right, 0);
	}

	public void alignTop() {
		RectF bitmapRect = getBitmapRect();
		translate(0, -bitmapRect.top);
	}

	public final float computeSpacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	public void alignTopLeft() {
		// Each align step reads a fresh getBitmapRect(), so the second step sees the first step's
		// shift.
		updateBaseMatrix(getDrawable(), baseMatrix);
		alignTop();
		alignLeft();
	}

	public void alignBottomRight() {
		updateBaseMatrix(getDrawable(), baseMatrix);
		alignRight();
		alignBottom();
	}

	@Override
	public void onDrawableSet(Drawable drawable, Matrix matrix, float width, float height) {
		super.onDrawableSet(drawable, matrix, width, height);
		getMaxScale();
	}

	@Override
	public void initAttributes(Context context, AttributeSet attrs, int defStyle) {
		super.initAttributes(context, attrs, defStyle);
		ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(touchLocked) {
			return touchBack;
		}
		
		try {
			int action = event.getAction();
			switch (action & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					touchState = 1;
					lastTouch.set(event.getX(), event.getY());
					break;
				case MotionEvent.ACTION_MOVE:
					if (touchState == 1) {
						translate(event.getX() - lastTouch.x, event.getY() - lastTouch.y);
						lastTouch.set(event.getX(), event.getY());
					}
					// The first move after a finger lifts only resets lastTouch, so the image does
					// not jump by the distance between the two fingers.
					if (touchState == 2) {
						touchState = 1;
						lastTouch.set(event.getX(), event.getY());
					}
					if (touchState == 3) {
						float newDistance = computeSpacing(event);
						// Example: a spacing that goes from 100 to 150 zooms by 1.5, and an angle
						// that goes from 10 to 25 rotates by 15 degrees.
						zoomBy(newDistance / lastDistance);
						lastDistance = newDistance;
						if (canRotate) {
							float newAngle = computeAngle(event);
							rotateBy(newAngle - lastAngle);
							lastAngle = newAngle;
						}
					}
					break;
				case MotionEvent.ACTION_POINTER_UP:
					// The lifted pointer is still in this event, so the pinch set-up below is
					// skipped; the next move picks up the remaining finger.
					touchState = 2;
					return touchBack;
			}
			// Any action that reaches this point, including a second finger going down, records
			// the pinch baseline and enters state 3. If reading the second pointer throws, the
			// catch leaves touchState as the switch set it.
			lastDistance = computeSpacing(event);
			lastAngle = computeAngle(event);
			touchState = 3;
			computeMidPoint(midPoint, event);
		} catch (Exception ex) {
			System.out.println("error:" + ex.getMessage());
		}
		return touchBack;
	}

	public void setCanRotationValue(boolean canRotate) {
		this.canRotate = canRotate;
	}

	public void setLockTouch(boolean lock) {
		touchLocked = lock;
	}

	public void setTouchBackValue(boolean touchBack) {
		this.touchBack = touchBack;
	}

}
