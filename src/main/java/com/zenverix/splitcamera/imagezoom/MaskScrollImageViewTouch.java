/*
 * An ImageViewTouch that shows its image only inside displayLayout. Each draw renders the
 * ZoomDrawable's bitmap through the current image matrix into a bitmap the size of the view. It
 * then copies the displayLayout rectangle into a second bitmap and draws that at the rectangle's
 * position. The newest pair is kept in renderedBitmap and displayBitmap, and the earlier pair is
 * recycled. originalBitmap follows the last bitmap set and only decides whether anything is drawn.
 * Touches still drive the inherited pan, zoom and rotate.
 */
package com.zenverix.splitcamera.imagezoom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.ZoomDrawable;
import com.zenverix.splitcamera.view.MainView;

public class MaskScrollImageViewTouch extends ImageViewTouch {

	public Bitmap originalBitmap;
	public Bitmap renderedBitmap;
	public Bitmap displayBitmap;

	public Paint filterPaint;
	public Paint antiAliasPaint = new Paint();

	public RectF displayLayout = new RectF();
	public RectF layoutRect = new RectF();

	public MaskScrollImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public void recycleBitmaps() {
		if (null != originalBitmap && !originalBitmap.isRecycled()) {
			originalBitmap.recycle();
			originalBitmap = null;
		}
		if (null != renderedBitmap && !renderedBitmap.isRecycled()) {
			renderedBitmap.recycle();
			renderedBitmap = null;
		}
		if (null != displayBitmap && !displayBitmap.isRecycled()) {
			displayBitmap.recycle();
			displayBitmap = null;
		}
	}

	// render one view into one bitmap. 
	public Bitmap renderViewBitmap(int width, int height) {
		Bitmap renderedView = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(renderedView);

		// The current drawable must be a ZoomDrawable. The matrix is copied, so this render uses
		// the view's matrix as it is now.
		Bitmap viewBitmap = ((ZoomDrawable) getDrawable()).getBitmap();

		Paint viewPaint = new Paint();
		viewPaint.setFilterBitmap(true);

		Matrix currentMatrix = new Matrix(getImageViewMatrix());

		canvas.drawBitmap(viewBitmap, currentMatrix, viewPaint);
		return renderedView;
	}

	public void initView() {
		setScaleType(ScaleType.MATRIX);
		filterPaint = new Paint();
		filterPaint.setFilterBitmap(true);
		antiAliasPaint.setAntiAlias(true);
	}

	public RectF getDisplayLayout() {
		return displayLayout;
	}

	public Bitmap getOriBitmap() {
		return originalBitmap;
	}

	@Override
	@SuppressLint("DrawAllocation")
	public void onDraw(Canvas canvas) {
		final int viewWidth = getWidth();
		final int viewHeight = getHeight();

		if (null != originalBitmap && viewWidth > 0 && viewHeight > 0) {

			Bitmap renderedView = renderViewBitmap(viewWidth, viewHeight);

			// Example: a displayLayout of (100, 50, 400, 350) crops a 300 by 300 area out of the
			// rendered view and draws it back at (100, 50), so nothing outside the rectangle is
			// painted.
			RectF destRect = new RectF(0, 0, (int) displayLayout.width(), (int) displayLayout.height());

			Bitmap cropedBitmap = Bitmap.createBitmap((int) displayLayout.width(),
					(int) displayLayout.height(), Bitmap.Config.ARGB_8888);

			Canvas cropedcanvas = new Canvas(cropedBitmap);
			cropedcanvas.drawBitmap(renderedView,
					new Rect((int) displayLayout.left, (int) displayLayout.top, (int) displayLayout.right,
							(int) displayLayout.bottom), destRect, filterPaint);
			canvas.drawBitmap(cropedBitmap, displayLayout.left, displayLayout.top, filterPaint);
			//recycle the bitmap that created moments ago. 
			if (renderedView != renderedBitmap && null != renderedBitmap && !renderedBitmap.isRecycled()) {
				renderedBitmap.recycle();
			}
			renderedBitmap = renderedView;
			if (cropedBitmap != displayBitmap && null != displayBitmap && !displayBitmap.isRecycled()) {
				displayBitmap.recycle();
			}
			displayBitmap = cropedBitmap;

		}

	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		layoutRect.set(0, 0, right - left, bottom - top);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(touchLocked) {
			return false;
		}
		// The gesture is always handled first. The event is then claimed only when the point is
		// strictly inside displayLayout; a point on an edge counts as outside.
		super.onTouchEvent(event);   
		if ((event.getX() >= displayLayout.right 
				|| event.getX() <= displayLayout.left 
				|| event.getY() >= displayLayout.bottom 
				|| event.getY() <= displayLayout.top )) {
			return false;
		}
		return true;
	}

	public void setBlurDirection(MainView.BlurDirection direction) {
	}

	public void setDisplayLayout(RectF rect) {
		// Keeps the caller's RectF object itself, so any later change the caller makes to it shows
		// at the next draw.
		displayLayout = rect;
		invalidate();
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		super.setImageBitmap(bitmap);
		// A null bitmap recycles the current original; a non-null bitmap replaces it without
		// recycling it.
		if (bitmap == null && originalBitmap != null && !originalBitmap.isRecycled()) {
			originalBitmap.recycle();
			originalBitmap = null;
		}
		this.originalBitmap = bitmap;
	}

	@Override
	public void setImageBitmapWithStatKeep(Bitmap bitmap) {
		super.setImageBitmapWithStatKeep(bitmap);
		// Unlike setImageBitmap, this recycles the previous original whenever it is still live,
		// including when a new bitmap is given.
		if (originalBitmap != null && !originalBitmap.isRecycled()) {
			originalBitmap.recycle();
			originalBitmap = null;
		}
		this.originalBitmap = bitmap;
	}

	public void setIndentifier(String id) {

	}
}
