/*
 * Hosts a camera preview and two image panes split by a draggable divider, and fills the panes one
 * after the other from captured photos. The constructor inflates the layout, derives the square
 * side viewSize, and starts with the divider in the middle. capture() asks CameraView for a
 * picture, and CameraPictureCallback crops it to a centered square, saves a full-size JPEG under
 * ".tmp" and shows a smaller copy in the first pane whose imageLoaded flag is still false.
 * LayoutDragTouchListener reshapes both panes' display rectangles as the divider moves, and
 * getLeftBitmap/getRightBitmap re-render each pane at an output size. Both listeners and the
 * callback share imageLoaded, viewSize, dragging and layoutType.
 */
package com.zenverix.splitcamera.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ImageDisplay;
import com.ImageFileUtils;
import com.ScreenUtils;
import com.zenverix.splitcamera.MainActivity;
import com.zenverix.splitcamera.R;
import com.zenverix.splitcamera.imagezoom.MaskScrollImageViewTouch;
import com.ImageSizeUtils;
import com.BitmapScaleUtils;

public class MainView extends FrameLayout
{
	public CameraView cameraView;
	public MaskScrollImageViewTouch leftImage;
	public MaskScrollImageViewTouch rightImage;
	public ImageView centerFocusImage;
	public View dragLayout;
	public ImageView dragImage;
	
	public int viewHeight;
	/**
	 * Side in pixels of the square area the panes share; recomputed in the constructor and
	 * overwritten with the current width on each touch-listener event that reads it.
	 */
	public int viewSize = 720;
	/**
	 * Thickness of the divider handle used when the divider is placed in the middle; during a drag
	 * the handle's measured size is used instead.
	 */
	public int dragHandleSize = 60;
	/**
	 * Shared by resetFocus(), which zeroes it, and the auto-focus listener, which counts failed
	 * attempts up to 10.
	 */
	public int retryCount = 0;
	public LayoutType layoutType = LayoutType.LEFTRIGHT;
	
	public Context context;
	/**
	 * Set on ACTION_DOWN by either touch listener; the layout listener only reshapes panes on
	 * ACTION_MOVE while this is true.
	 */
	public Boolean dragging = false;
	public ImagesReadyListener readyListener;
	public static enum BlurDirection {LEFT, RIGHT, TOP, BOTTOM}
	public static enum LayoutType {LEFTRIGHT, TOPBOTTOM}
    /**
     * Index 0 is the left (or top) pane and index 1 the right (or bottom) pane; onBitmapReady sets
     * them strictly in that order.
     */
    public boolean[] imageLoaded = new boolean[2];

	
	public MainView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.view_main, this, true);
		
		cameraView = (CameraView)findViewById(R.id.cameraView);
		cameraView.setZOrderOnTop(false);
		cameraView.setZOrderMediaOverlay(false);
		if(cameraView != null){
			cameraView.pictureListener = new CameraPictureCallback();
			cameraView.autoFocusListener = new CameraView.AutoFocusListener() {
				
				@Override
				public void onFocusResult(boolean isAutoFocus) {
					// retry focusing up to 10 times before hiding the focus marker
					if(!isAutoFocus){
						if(retryCount<10){
							retryCount++;
							cameraView.autoFocus();
						}
					}
					// Reached after ten failed retries or on success. No further autoFocus calls
					// are made until resetFocus() zeroes retryCount.
					if(retryCount == 10 || isAutoFocus){
						setCenterFocusVisibility(View.INVISIBLE);
					}
					
				}
			};
			cameraView.sizeMismatchListener = new CameraView.SizeMismatchListener() {
				
				@Override
				public void onSizeMismatch() {
				}
			};
		}
	
		
		dragLayout = findViewById(R.id.layout_drag);
		dragLayout.setOnTouchListener(new LayoutDragTouchListener());
		
		
		dragImage = (ImageView)findViewById(R.id.img_drag);
		dragImage.setOnTouchListener(new ImageDragTouchListener());
		

		centerFocusImage = (ImageView)findViewById(R.id.img_center_focus);
		centerFocusImage.setVisibility(View.GONE);
		
		leftImage = (MaskScrollImageViewTouch)findViewById(R.id.img_left);
		// The left pane starts with display type NONE and receives FIT_TO_SCREEN only when the
		// first picture arrives.
		leftImage.setDisplayType(ImageDisplay.DisplayType.NONE);
		leftImage.setBlurDirection(BlurDirection.RIGHT);
		rightImage = (MaskScrollImageViewTouch)findViewById(R.id.img_right);
		rightImage.setDisplayType(ImageDisplay.DisplayType.FIT_TO_SCREEN);
		leftImage.setIndentifier("left");
		rightImage.setIndentifier("right");
		leftImage.setCanRotationValue(false);
		rightImage.setCanRotationValue(false);
		
		// viewSize is the smaller of (screen height - 220dp) and the screen width, so the square
		// panes fit both ways.
		int defaultViewHeight = ScreenUtils.getScreenHeight(context)-ScreenUtils.dpToPx(context, 220);
		int screenWidth = ScreenUtils.getScreenWidth(context);
		// The preview keeps a 3:4 portrait shape from the chosen width: a width of 720 gives a
		// height of (int)(960 + 0.5) = 960.
		if(defaultViewHeight > screenWidth){
			if(cameraView != null){
				cameraView.getLayoutParams().width = screenWidth;
				cameraView.getLayoutParams().height = (int) (screenWidth * 4f/ 3f + 0.5f);
			}
			viewSize = screenWidth;
		}else{
			if(cameraView != null){
				cameraView.getLayoutParams().width = defaultViewHeight;
				cameraView.getLayoutParams().height = (int) (defaultViewHeight * 4f/ 3f + 0.5f);
			}
			viewSize = defaultViewHeight;
		}
		
		RectF leftDisplay = new RectF();
		leftDisplay.set(0, 0, viewSize/2f, viewSize);
		leftImage.setDisplayLayout(leftDisplay);
		
		RectF rightDisplay = new RectF();
		rightDisplay.set(viewSize/2f, 0, viewSize, viewSize);
		rightImage.setDisplayLayout(rightDisplay);
		// The right pane starts locked behind a white placeholder; onBitmapReady unlocks it once
		// the first picture is shown.
		rightImage.setLockTouch(true);
		
		Bitmap placeholder = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_white_bk);
		rightImage.setImageBitmap(placeholder);
		
		leftImage.invalidate();
		rightImage.invalidate();

		
		// Centers the handle on the divider: with viewSize 720 and a 60px handle, the margin is
		// (720 - 60) / 2 = 330, so it spans 330 to 390 around 360.
		int dragImageLeftPos = (viewSize - dragHandleSize)/2;
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(dragHandleSize, viewSize);
		flp.setMargins(dragImageLeftPos, 0, 0, 0);
		flp.gravity = Gravity.LEFT;

		dragImage.setLayoutParams(flp);
		dragImage.invalidate();	
	}

	/**
	 * Zeroing the counter lets the focus listener retry up to ten more times; the marker shown
	 * here is hidden by that listener on success or after the tenth failure.
	 */
	public void resetFocus(){
		retryCount = 0;
		cameraView.autoFocus();
		setCenterFocusVisibility(View.VISIBLE);
	}
	public void cycleFlashMode(){
		cameraView.cycleFlashMode();
	}
	
	/**
	 * Clears the right pane once the first picture exists, otherwise the left one; the imageLoaded
	 * flags are not changed here.
	 */
	public void clearImages() {
		if (imageLoaded[0]) {
			rightImage.setImageBitmap(null);
		} else {
			leftImage.setImageBitmap(null);
		}
		System.gc();
	}
	
	public void switchCamera(){
		cameraView.switchCamera();
		
	}
	public void setCenterFocusVisibility(int visibility){
		centerFocusImage.setVisibility(visibility);
	}
	public void capture(){
		cameraView.takePicture();
	}
	
	/**
	 * A pane's bitmaps are left alone while its original bitmap is the same object as the one held
	 * statically in MainActivity, so that shared bitmap is not recycled from here.
	 */
	public void recycleImages(){
		if(MainActivity.leftBitmap != leftImage.getOriBitmap()){
			leftImage.recycleBitmaps();
		}
		if(MainActivity.rightBitmap != rightImage.getOriBitmap()){
			rightImage.recycleBitmaps();
		}
	}
	
	public int getCameraInfoFacing(){
		return cameraView.getCameraInfoFacing();	
	}
	
	/**
	 * True only when both imageLoaded entries are true; after a single capture it returns false.
	 */
	public boolean getCameraState(){
		boolean loaded = true;
		for (boolean b: imageLoaded) {
			if (!b) {
				loaded = false;
				break;
			}
		}
		return loaded;
	}

	public CameraView getCameraView() {
		return cameraView;
		
	}
	
	public String getFlashMode() {	
		return cameraView.getFlashMode();
	}

	public MainView.LayoutType getLayoutType()
	{		
		return layoutType;
	}
	
	public LayoutType getViewLayoutType(){
		return layoutType;
	}
	
	/**
	 * Scales by destWidth over the crop width. For example, 4000x3000 with destWidth 1500 scales
	 * by 0.5, so the 3000x3000 crop becomes 1500x1500. The source is recycled whenever a new
	 * bitmap is returned, so callers must not touch source afterwards.
	 */
	public Bitmap cropScaleBitmap(Bitmap source, Rect cropRect, int destWidth){
		int w = cropRect.width();
		Matrix matrix = new Matrix();
		float scaleWidth = ((float)destWidth)/w;
		matrix.postScale(scaleWidth, scaleWidth);
		Bitmap scaled = Bitmap.createBitmap(source, cropRect.left, cropRect.top, cropRect.width(), cropRect.height(), matrix, true);
		if(scaled!=source){
			source.recycle();
		}
		return scaled;
	}
	
	/**
	 * Maps a rectangle in view coordinates onto an output of destWidth pixels, rounding left, top,
	 * width and height separately so right and bottom come from the rounded size. With viewSize
	 * 720, destWidth 1440 and a layout of (360, 0, 720, 720), scale is 2 and the result is (720,
	 * 0, 1440, 1440).
	 */
	public final Rect toRect(int destWidth, RectF layoutRect){
		
		float scale = ((float)destWidth)/viewSize;
		int l = (int) (layoutRect.left*scale+0.5f);
		int t = (int) (layoutRect.top*scale+0.5f);
		int w = (int) ((layoutRect.right-layoutRect.left)*scale+0.5f);
		int h = (int) ((layoutRect.bottom-layoutRect.top)*scale+0.5f);
		
		Rect ret = new Rect();
		ret.left = l;
		ret.top = t;
		ret.right = l+w;
		ret.bottom = t+h;
		return ret;
	}
	/**
	 * Square output of desiredWidth. The pane's view matrix is scaled by desiredWidth over the
	 * bitmap width, as on the right side. If the pane has no bitmap, the output is returned
	 * transparent, without the white fill.
	 */
	public Bitmap getLeftBitmap(int desiredWidth){
		Bitmap output = Bitmap.createBitmap(desiredWidth, desiredWidth, Bitmap.Config.ARGB_8888);
		ImageFileUtils.getFolderPath(".tmp");
		
		Bitmap bitmap = leftImage.getImageBitmap();
		if (bitmap != null) {
			Canvas canvas = new Canvas(output);
			canvas.drawColor(Color.WHITE);

			// The pane matrix is copied into m2 so the extra postScale below works on the copy,
			// not on the matrix object the pane returned.
			Matrix m = leftImage.getImageViewMatrix();
			Matrix m2 = new Matrix();
			m2.set(m);
			// With a 720px display bitmap and desiredWidth 1500, the scale is about 2.083, mapping
			// the pane's on-screen placement onto the larger square.
			float scale = ((float)desiredWidth)/bitmap.getWidth();
			m2.postScale(scale, scale);
			m2.postTranslate(0,0);
			canvas.drawBitmap(bitmap, m2, null);		
		}
		return output;
	}
	
	/**
	 * The right pane's current display rectangle expressed in output pixels via toRect.
	 */
	public Rect getRightRect(int desiredWidth){
		return toRect(desiredWidth, rightImage.getDisplayLayout());
	}
	
	/**
	 * Same rendering as getLeftBitmap for the right pane: a white-filled square of desiredWidth,
	 * or a transparent one when the pane has no bitmap.
	 */
	public Bitmap getRightBitmap(int desiredWidth){
		Bitmap output = Bitmap.createBitmap(desiredWidth, desiredWidth, Bitmap.Config.ARGB_8888);
		ImageFileUtils.getFolderPath(".tmp");
		
		Bitmap bitmap = rightImage.getImageBitmap();
		if (bitmap != null) {
			Canvas canvas = new Canvas(output);
			canvas.drawColor(Color.WHITE);
			Matrix m = rightImage.getImageViewMatrix();
			Matrix m2 = new Matrix();
			m2.set(m);
			// As on the left side, the pane matrix is additionally scaled by desiredWidth over
			// the bitmap width.
			float scale = ((float)desiredWidth)/bitmap.getWidth();
			m2.postScale(scale, scale);
			m2.postTranslate(0, 0);
			canvas.drawBitmap(bitmap, m2, null);		
		}
		return output;
	}
	
	public void setLeftImageWithStatKeep(Bitmap bitmap){
		leftImage.setImageBitmapWithStatKeep(bitmap);
	}
	
	public void setRightImageWithStatKeep(Bitmap bitmap){
		rightImage.setImageBitmapWithStatKeep(bitmap);
	}
		
	/**
	 * Puts the divider back in the middle for the chosen orientation, discarding any dragged
	 * position; in TOPBOTTOM leftImage becomes the top pane and rightImage the bottom one.
	 */
	public void setViewLayout(MainView.LayoutType newViewType){
		layoutType = newViewType;
		
		if(newViewType == MainView.LayoutType.LEFTRIGHT)
		{				
			RectF leftDisplay = new RectF();
			leftDisplay.set(0, 0, viewSize/2f, viewSize);
			leftImage.setDisplayLayout(leftDisplay);
			
			RectF rightDisplay = new RectF();
			rightDisplay.set(viewSize/2f, 0, viewSize, viewSize);
			rightImage.setDisplayLayout(rightDisplay);
			
			leftImage.invalidate();
			rightImage.invalidate();
	
			// In LEFTRIGHT the handle is a dragHandleSize-wide strip the full height of the view;
			// the TOPBOTTOM branch swaps this to a full-width strip dragHandleSize tall.
			int dragImageLeftPos = (viewSize - dragHandleSize)/2;
			dragImage.setImageResource(R.drawable.img_drog_vertical);
			FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(dragHandleSize, viewSize);
			flp.setMargins(dragImageLeftPos, 0, 0, 0);
			flp.gravity = Gravity.LEFT;


			dragImage.setLayoutParams(flp);
			dragImage.invalidate();	
		}
		else if(newViewType == MainView.LayoutType.TOPBOTTOM)
		{					
			RectF topDisplay = new RectF();
			topDisplay.set(0, 0, viewSize, viewSize/2f);
			leftImage.setDisplayLayout(topDisplay);
			
			RectF bottomDisplay = new RectF();
			bottomDisplay.set(0, viewSize/2f, viewSize, viewSize);
			rightImage.setDisplayLayout(bottomDisplay);
			
			leftImage.invalidate();
			rightImage.invalidate();		
			
			
			int dragImageTopPos = (viewSize - dragHandleSize)/2;
			dragImage.setImageResource(R.drawable.img_drog_horizontal);
			FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(viewSize, dragHandleSize);
			flp.setMargins(0, dragImageTopPos, 0, 0);
			flp.gravity = Gravity.TOP;

			dragImage.setLayoutParams(flp);
			dragImage.invalidate();
			
		}
		
	}

	/**
	 * Handles touches on the drag layout: a press locks pane panning, moves resize both panes
	 * around the finger, and release unlocks them again.
	 */
	public class LayoutDragTouchListener implements OnTouchListener
	{
		public int lastX = 0;
		public int lastY = 0;
			
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			try
			{
			 	// Masking strips the pointer index bits so multi-touch events still compare equal
			 	// to the plain action constants.
			 	int action = event.getAction() & MotionEvent.ACTION_MASK;
				switch(action)
				{
					case MotionEvent.ACTION_DOWN:
						
						leftImage.setTouchBackValue(false);
						leftImage.setLockTouch(true);
						// The right pane is only locked and later unlocked here once the second
						// picture is loaded, leaving its lock state to onBitmapReady before that.
						if(imageLoaded[1]){
							rightImage.setLockTouch(true);
						}
						rightImage.setTouchBackValue(false);
						
						dragging = true;
						break;
						
					case MotionEvent.ACTION_MOVE:
						lastX = (int)event.getX();
						lastY = (int)event.getY();
						
						// The clamps below use the drag layout's width measured on every move.
						viewSize = v.getWidth();
						viewHeight = v.getHeight();
						
						if(dragging){
							// The condition holds for every layout type except TOPBOTTOM, so the
							// else branch below runs only for TOPBOTTOM.
							if(layoutType == MainView.LayoutType.LEFTRIGHT || layoutType != MainView.LayoutType.TOPBOTTOM)
							{		
								int handleWidth = dragImage.getWidth();
								
								// keep the divider between 1/5 and 4/5 of the view
								int dividerX = lastX;
								int dragImageRight = lastX + handleWidth;
								// With viewSize 720, the divider stays between 144 and 576.
								if(dividerX < viewSize/5){
									dividerX = viewSize/5;
									dragImageRight = viewSize/5 + handleWidth;
								}
								// Since the handle width is on both sides, this is true when lastX
								// exceeds 4/5 of viewSize: with 720, a touch at 700 gives 760 >
								// 636, so the divider snaps to 576.
								if(dragImageRight > viewSize*4/5+handleWidth){
									dividerX = viewSize*4/5;
								}
								
								
								RectF leftDisplay = new RectF();
								leftDisplay.set(0, 0, dividerX, viewSize);
								leftImage.setDisplayLayout(leftDisplay);
								
								RectF rightDisplay = new RectF();
								rightDisplay.set(dividerX, 0, viewSize, viewSize);
								rightImage.setDisplayLayout(rightDisplay);
								
						
								// Centers the handle on the divider: dividerX 300 with a 60px
								// handle gives a left margin of 270.
								int dragImageLeftPos = dividerX-handleWidth/2;
								FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(handleWidth, viewSize);
								flp.setMargins(dragImageLeftPos, 0, 0, 0);
								flp.gravity = Gravity.LEFT;

								dragImage.setLayoutParams(flp);
								dragImage.invalidate();
							}
							else if(layoutType == MainView.LayoutType.TOPBOTTOM)
							{					
								int handleHeight = dragImage.getHeight();
								
								// keep the divider between 1/5 and 4/5 of the view
								int dividerY = lastY;
								int dragImageBottom = lastY + handleHeight;
								// The vertical bounds are also taken from viewSize, the width,
								// because the pane area is square.
								if(dividerY < viewSize/5){
									dividerY = viewSize/5;
									dragImageBottom = viewSize/5 + handleHeight;
								}
								if(dragImageBottom > viewSize*4/5 + handleHeight){
									dividerY = viewSize*4/5;
								}
								
								RectF topDisplay = new RectF();
								topDisplay.set(0, 0, viewSize, dividerY);
								leftImage.setDisplayLayout(topDisplay);
								
								RectF bottomDisplay = new RectF();
								bottomDisplay.set(0, dividerY, viewSize, viewSize);
								rightImage.setDisplayLayout(bottomDisplay);
								
								int dragImageTopPos = dividerY-handleHeight/2;
								FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(viewSize, handleHeight);
								flp.setMargins(0, dragImageTopPos, 0, 0);
								flp.gravity = Gravity.TOP;

								dragImage.setLayoutParams(flp);
								dragImage.invalidate();
								
							}
						}
						break;
					case MotionEvent.ACTION_UP:
						dragging = false;
						leftImage.setTouchBackValue(true);
						leftImage.setLockTouch(false);
						rightImage.setTouchBackValue(true);
						if(imageLoaded[1]){
							rightImage.setLockTouch(false);
						}
						break;
				}
			}
			catch (Exception e)
			{
				System.out.println("error:"+e.getMessage());
			}
			leftImage.invalidate();
			
			// Consuming the event keeps the gesture's MOVE and UP events coming to this listener.
			return true;
		}
	}
	
	public float touchDownX;
	public float touchDownY;
	
	/**
	 * Handles touches on the handle image itself: a press locks both panes and release unlocks
	 * both; moves change nothing here.
	 */
	public class ImageDragTouchListener implements OnTouchListener
	{				
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			try
			{

				// Reads MainView's own size, not that of the touched handle view.
				viewSize = getWidth();
				viewHeight =  getHeight();
				
				
			 	int action = event.getAction() & MotionEvent.ACTION_MASK;
				
				switch(action)
				{
					case MotionEvent.ACTION_DOWN:
						dragging = true;
						touchDownX = event.getX();
						touchDownY = event.getY();	
						leftImage.setLockTouch(true);
						rightImage.setLockTouch(true);
						leftImage.setTouchBackValue(false);
						rightImage.setTouchBackValue(false);

						break;
						
					case MotionEvent.ACTION_MOVE:						
						break;
					case MotionEvent.ACTION_UP:

						dragging = false;
						leftImage.setLockTouch(false);
						rightImage.setLockTouch(false);
						leftImage.setTouchBackValue(true);
						rightImage.setTouchBackValue(true);
						break;
				}
			}
			catch (Exception e)
			{
				System.out.println("error:"+e.getMessage());
			}
			
			// Returning false leaves the event to the handle view's own touch handling.
			return false;
		}
	};

	
	public class CameraPictureCallback implements CameraView.PictureListener {

		@SuppressLint("NewApi")
		@Override
		public void onBitmapReady(Bitmap bitmap) {
			Rect cropRect = new Rect();
			// Crops the middle square of the photo: a 3000x4000 portrait frame gives top 500 and
			// bottom 3500, and a 4000x3000 landscape frame gives left 500 and right 3500, both
			// 3000x3000.
			if (bitmap.getHeight() > bitmap.getWidth()) {
				cropRect.top = Math.abs(bitmap.getHeight() - bitmap.getWidth())
						/ 2;
				cropRect.left = 0;
				cropRect.bottom = bitmap.getHeight() - cropRect.top;
				cropRect.right = bitmap.getWidth();
			} else {
				cropRect.top = 0;
				cropRect.left = Math.abs(bitmap.getWidth() - bitmap.getHeight())
						/ 2;
				cropRect.bottom = bitmap.getHeight();
				cropRect.right = bitmap.getWidth() - cropRect.left;
			}
			
	
	
			String folder = ImageFileUtils.getFolderPath(".tmp"); 
					
			// Marks the camera as open while the picture is processed; the second-capture branch
			// sets it back to true after closing the camera.
			cameraView.setCameraCloseValue(false);


			// The first picture always goes to the left pane and the second to the right; once
			// both flags are set neither branch runs and only the listener below is called.
			if (!imageLoaded[0]) {
				// cropScaleBitmap recycles the camera bitmap when it returns a new one, so only
				// currentBitmap is used from here on; the full-size square is saved and its path
				// stored for MainActivity.
				Bitmap currentBitmap = cropScaleBitmap(bitmap, cropRect,ImageSizeUtils.getMaxImageWidth());
				ImageFileUtils.saveBitmap(context, ".tmp", "tmppictureleft", currentBitmap,
						Bitmap.CompressFormat.JPEG);
				MainActivity.imagePaths[0] = folder + "/" + "tmppictureleft";

				
				// The pane gets a copy scaled to viewSize; the full-size bitmap is recycled only
				// when scaling made a new object and only after it has been saved.
				Bitmap tempBitmap = BitmapScaleUtils.scaleBitmap(currentBitmap, viewSize);
				if(tempBitmap != currentBitmap && currentBitmap != null && !currentBitmap.isRecycled()){
					currentBitmap.recycle();
					currentBitmap = null;
				}
				
				try {
					leftImage.setAlpha(1f);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				leftImage.setImageBitmap(null);
				leftImage.setDisplayType(ImageDisplay.DisplayType.FIT_TO_SCREEN);
				leftImage.setImageBitmap(tempBitmap);		
				leftImage.setTouchBackValue(true);
				leftImage.setLayoutChange(false);
				// The first picture is aligned to the top left, the second (below) to the bottom
				// right.
				leftImage.alignTopLeft();

				imageLoaded[0] = true;

				// Drops the right pane's white placeholder and lets it take touches after the
				// first capture.
				rightImage.setImageBitmap(null);
				rightImage.setLockTouch(false);

				
			} else if (!imageLoaded[1]) {
				Bitmap currentBitmap = cropScaleBitmap(bitmap, cropRect,ImageSizeUtils.getMaxImageWidth());
				ImageFileUtils.saveBitmap(context, ".tmp", "tmppictureright", currentBitmap,
						Bitmap.CompressFormat.JPEG);
				MainActivity.imagePaths[1] = folder + "/" + "tmppictureright";

				Bitmap tempBitmap = BitmapScaleUtils.scaleBitmap(currentBitmap, viewSize);
				if(tempBitmap != currentBitmap && currentBitmap != null && !currentBitmap.isRecycled()){
					currentBitmap.recycle();
					currentBitmap = null;
				}				
				
				try {
					rightImage.setAlpha(1f);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				rightImage.setImageBitmap(null);
				rightImage.setDisplayType(ImageDisplay.DisplayType.FIT_TO_SCREEN);
				rightImage.setLockTouch(false);
				rightImage.setImageBitmap(tempBitmap);		
				rightImage.setTouchBackValue(true);
				rightImage.setLayoutChange(false);
				
				rightImage.alignBottomRight();

				imageLoaded[1] = true;
				
				// With both panes filled the camera is closed and both panes are enabled.
				cameraView.closeCamera();
				cameraView.setCameraCloseValue(true);	
				
				rightImage.enabled = true;
				leftImage.enabled = true;
			}
			
			// Called after every delivered picture, including when both panes were already filled.
			if (readyListener != null) {
				readyListener.onPictureReady();
			}	
		}

	}
	

	/**
	 * Notified through readyListener at the end of every onBitmapReady call.
	 */
	public interface ImagesReadyListener
	{
		void onPictureReady();
	}


}
