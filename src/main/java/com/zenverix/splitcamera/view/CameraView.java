/*
 * A SurfaceView that shows a live preview from the legacy android.hardware.Camera API and takes
 * still pictures. The surface callbacks run the camera's life: surfaceCreated opens it,
 * surfaceChanged sets it up again and surfaceDestroyed releases it. configureAndStartPreview is
 * the shared set-up step. It picks a picture size and a preview size with the same aspect ratio,
 * applies the flash and focus modes and the display orientation, and starts the preview. Along the
 * way it updates the support flags and tells supportChangeListener when one of them flips.
 * takePicture ends in pictureCallback, which closes the camera, hands a scaled and rotated Bitmap
 * to pictureListener and reopens the camera unless cameraClosed is set.
 */
package com.zenverix.splitcamera.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;

import com.ImageSizeUtils;
import com.BitmapScaleUtils;

import java.io.IOException;
import java.util.List;

@SuppressLint("NewApi")
@TargetApi(9)
public class CameraView extends SurfaceView implements Callback {
	
	public static interface PictureListener {
		void onBitmapReady(Bitmap bitmap);
	}
	
	public static interface AutoFocusListener {
		void onFocusResult(boolean success);
	}
	
	public static interface SupportChangeListener {
		void onSupportChanged();
	}
	
	public static interface SizeMismatchListener {
		void onSizeMismatch();
	}

	public int cameraId = 0;
	public Camera camera = null;
	/**
	 * When true, pictureCallback leaves the camera closed after a capture instead of reopening it.
	 */
	public boolean cameraClosed = false;
    /**
     * cycleFlashMode compares this with ==, which matches because every assignment in this class
     * uses the same Parameters constant objects.
     */
    public String flashMode = Camera.Parameters.FLASH_MODE_OFF;

	/**
	 * Set by closeCamera and cleared by openCamera; while it is set, configureAndStartPreview and
	 * takePicture do nothing. releaseCamera does not touch it.
	 */
	public boolean released = false;
	/**
	 * Recorded by configureAndStartPreview; pictureCallback rotates the capture only when this is
	 * not landscape.
	 */
	public int orientation;

	public SurfaceHolder surfaceHolder = getHolder();

	public PictureListener pictureListener;
	public AutoFocusListener autoFocusListener;
	public SupportChangeListener supportChangeListener;
	public SizeMismatchListener sizeMismatchListener;

	public Context context;
	public Size pictureSize, previewSize;
	public int cameraCount = 1;
	public boolean flashSupported = false;
	public boolean focusSupported = false;
	public boolean switchSupported = false;

	public AutoFocusCallback autoFocusCallback = new AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			if (autoFocusListener != null) {
				autoFocusListener.onFocusResult(success);
			}
		}
	};

	public void autoFocus() {
		if (focusSupported) {
			try {
				camera.autoFocus(autoFocusCallback);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * The camera that surfaceCreated opens. switchCamera keeps it in step with cameraId, so a
	 * recreated surface reopens the camera chosen there.
	 */
	public int defaultCameraId = 0;

	public PictureCallback pictureCallback = new PictureCallback() {

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			try {
				System.gc();
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				options.inTempStorage = new byte[16 * 1024];

				Camera.Parameters params = camera.getParameters();
				Size size = params.getPictureSize();
				int imageTotalPixels = size.width * size.height;
				// The division is done in integers before the float conversion, so the result is
				// truncated: 2592 by 1944 gives 5,038,848 / 720000 = 6, which selects a sample
				// size of 4.
				float megaPixels = imageTotalPixels / 720000;

				options.inSampleSize = 1;
				if (megaPixels > 8f) {
					options.inSampleSize = 5;
				} else if (megaPixels > 4f) {
					options.inSampleSize = 4;
				} else if (megaPixels > 3f) {
					options.inSampleSize = 2;
				}
				//Note: The stop preview must be after caltulate exact image size
				closeCamera();

				Bitmap out = null;
				try {
					options.inJustDecodeBounds = false;
					// The sample size is raised by one before decoding, so the example above
					// requests 5.
					options.inSampleSize = options.inSampleSize + 1;
					out = BitmapFactory.decodeByteArray(data, 0, data.length, options);
				} catch (Exception e) {
				}

				Bitmap scaledBitmap = BitmapScaleUtils.scale(out, ImageSizeUtils.getMaxSize());
				if (scaledBitmap != out && null != out && !out.isRecycled()) {
					out.recycle();
				}

				Matrix rotationMatrix = new Matrix();
				Camera.CameraInfo info = new Camera.CameraInfo();
				Camera.getCameraInfo(cameraId, info);
				// In portrait the capture is turned 90 degrees to match the preview, and a front
				// camera is mirrored horizontally first. In landscape the matrix stays the
				// identity.
				if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
					if (info.facing != Camera.CameraInfo.CAMERA_FACING_BACK) {
						rotationMatrix.postScale(-1f, 1f);
						rotationMatrix.postRotate(90f);
					} else {
						rotationMatrix.postRotate(90f);
					}
				}

				pictureListener.onBitmapReady(Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(),
						scaledBitmap.getHeight(), rotationMatrix, true));

				if (!cameraClosed) {
					// openCamera's own set-up call returns early because closeCamera left released
					// set, so this second call is the one that configures and restarts the
					// preview.
					openCamera();
					configureAndStartPreview();
				}
			} catch (Exception e) {
				releaseCamera();
				e.printStackTrace();
			}
		}
	};

	public PictureCallback rawCallback = new PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
		}
	};

	public ShutterCallback shutterCallback = new ShutterCallback() {
		@Override
		public void onShutter() {
		}
	};

	public CameraView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		this.context = context;
		setZOrderOnTop(false);
		setZOrderMediaOverlay(false);
	}

	public void releaseCamera() {
		// Clears camera even when stopPreview or release throws. Unlike closeCamera, it leaves
		// released and the background unchanged.
		if (camera != null) {
			try {
				camera.stopPreview();
				camera.release();
				camera = null;
			} catch (Exception e) {
				camera = null;
			}
		}
	}

    public void cycleFlashMode() {
        // Cycles auto, then off, then on, then back to auto; each setter does nothing while
        // flashSupported is false.
        if (flashMode == Camera.Parameters.FLASH_MODE_AUTO) setFlashOff();
        else if (flashMode == Camera.Parameters.FLASH_MODE_OFF) setFlashOn();
        else setFlashAuto();
    }

    @SuppressLint("NewApi")
	@TargetApi(9)
	public void switchCamera() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		cameraCount = Camera.getNumberOfCameras();
		// Each front-facing camera found moves cameraId on by one, modulo the camera count, and
		// reopens the camera. With back camera 0 and front camera 1, cameraId 0 becomes 1 and 1
		// becomes 0. With no front camera, nothing changes.
		for (int i = 0; i < cameraCount; i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				try {
					defaultCameraId = (cameraId + 1) % cameraCount;
					if (camera != null) {
						camera.stopPreview();
						camera.release();
						camera = null;
					}
					Camera cameraFront = camera = Camera.open((cameraId + 1) % cameraCount);
					cameraId = (cameraId + 1) % cameraCount;
					// bindCamera attaches the preview surface before configureAndStartPreview
					// applies sizes and modes and starts the preview.
					bindCamera(cameraFront);
					configureAndStartPreview();

				} catch (Exception exception) {
					exception.printStackTrace();
					releaseCamera();
				}
			}
		}
	}

	public void setFlashAuto() {
		if (flashSupported) {
			flashMode = Camera.Parameters.FLASH_MODE_AUTO;
			configureAndStartPreview();
		}
	}

	public void setFlashOff() {
		if (flashSupported) {
            flashMode = Camera.Parameters.FLASH_MODE_OFF;
			configureAndStartPreview();
		}
	}

	public void setFlashOn() {
		if (flashSupported) {
            flashMode = Camera.Parameters.FLASH_MODE_ON;
			configureAndStartPreview();
		}
	}

	public int getCameraInfoFacing() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		return info.facing;
	}

	public boolean getCameraSuportFlash() {
		return flashSupported;
	}

	public boolean getCameraSuportFocus() {
		return focusSupported;
	}

	public boolean getCameraSuportSwitch() {
		return switchSupported;
	}

    public String getFlashMode()
    {
        return flashMode;
    }

	/**
	 * Tries picture sizes from the widest to the narrowest and, for each one, preview sizes widest
	 * first, until the aspect ratios agree within 0.01. The reverse flags detect lists sorted by
	 * ascending width, so both sort orders are walked from the wide end. On a match, the
	 * pictureSize and previewSize fields hold the pair and the preview size is returned. With no
	 * match, null is returned and the fields hold the narrowest entries. Example: picture
	 * 4000x3000 (1.333) skips preview 1920x1080 (1.778) and matches 1440x1080.
	 */
	public final Size findMatchingSize(final List<Size> rawPreviewSizes, List<Size> rawPictureSizes) {
		Size selectedSize = null;
		pictureSize = rawPictureSizes.get(rawPictureSizes.size() - 1);
		previewSize = rawPreviewSizes.get(rawPreviewSizes.size() - 1);
		boolean reversePictures = pictureSize.width > rawPictureSizes.get(0).width;
		boolean reversePreviews = previewSize.width > rawPreviewSizes.get(0).width;
		for (int pictureSizeIndex = rawPictureSizes.size() - 1; pictureSizeIndex >= 0; pictureSizeIndex--) {
			pictureSize = reversePictures ? rawPictureSizes.get(pictureSizeIndex)
					: rawPictureSizes.get(rawPictureSizes.size() - 1 - pictureSizeIndex);
			for (int previewSizeIndex = rawPreviewSizes.size() - 1; previewSizeIndex >= 0; previewSizeIndex--) {
				previewSize = reversePreviews ? rawPreviewSizes.get(previewSizeIndex) : rawPreviewSizes
						.get(rawPreviewSizes.size() - 1 - previewSizeIndex);
                if (Math.abs(pictureSize.width/(float)pictureSize.height - previewSize.width/(float)previewSize.height) < 0.01) {
                    //picture aspect equals preview aspect preview ok valid
                    selectedSize = previewSize;
                    return selectedSize;
                }
			}
		}
		return selectedSize;
	}

	public void configureAndStartPreview () {
		if (!released && camera != null) {
			Camera.Parameters parameters = camera.getParameters();
			parameters.setPictureFormat(ImageFormat.JPEG);

			List<Camera.Size> rawPreviewSizes = parameters.getSupportedPreviewSizes();
			List<Camera.Size> rawPictureSizes = parameters.getSupportedPictureSizes();


			pictureSize = rawPictureSizes.get(0);
			previewSize = rawPreviewSizes.get(0);


			// The fields now hold the matched pair. When nothing matches, no size is set and the
			// camera keeps its current sizes.
			Camera.Size selectedSize = findMatchingSize(rawPreviewSizes, rawPictureSizes);
			previewSize = selectedSize;
			if (previewSize != null) {
				parameters.setPreviewSize(selectedSize.width, selectedSize.height);
				parameters.setPictureSize(pictureSize.width, pictureSize.height);
			}
			Size prSize = parameters.getPreviewSize();

			// A mismatch is reported only when the preview ratio is more than 0.01 away from both
			// width/height and height/width. A 1440x1080 preview (1.333) in a 1080x1920 view
			// (0.5625 and 1.778) fires the listener.
			if (Math.abs(prSize.width / (float) prSize.height - getWidth() / (float) getHeight()) > 0.01) {
				if (Math.abs(prSize.width / (float) prSize.height - getHeight() / (float) getWidth()) > 0.01) {
					if (sizeMismatchListener != null) {
						sizeMismatchListener.onSizeMismatch();
					}
				}
			}

			parameters.set("jpeg-quality", 90);

			List<String> supportedFlashModes = parameters.getSupportedFlashModes();
			// Flash counts as supported only when off, auto and on are all offered.
			if (supportedFlashModes != null && supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_OFF)
					&& supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_AUTO)
					&& supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
				// The flag is changed before the listener runs, so the listener reads the new
				// value. The listener is told only on a change, and the flag is still set when
				// there is no listener.
				if (!flashSupported) {
					if (supportChangeListener != null) {
						flashSupported = true;
						supportChangeListener.onSupportChanged();
					}
				}
				flashSupported = true;

                parameters.setFlashMode(flashMode);

			} else {
				if (flashSupported) {
					if (supportChangeListener != null) {
						flashSupported = false;
						supportChangeListener.onSupportChanged();
					}
				}
				flashSupported = false;
			}

			List<String> supportedFocusModes = parameters.getSupportedFocusModes();
			if (supportedFocusModes == null || !supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
				try {
					if (focusSupported) {
						if (supportChangeListener != null) {
							focusSupported = false;
							supportChangeListener.onSupportChanged();
						}
					}
					focusSupported = false;
				} catch (Exception ex) {
					ex.printStackTrace();
					releaseCamera();
					return;
				}
			} else {
				if (!focusSupported) {
					if (supportChangeListener != null) {
						focusSupported = true;
						supportChangeListener.onSupportChanged();
					}
				}
				focusSupported = true;
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			}

			// In portrait the preview display is turned 90 degrees; in landscape the camera's
			// default orientation is kept.
			if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				orientation = Configuration.ORIENTATION_LANDSCAPE;
			} else {
				orientation = context.getResources().getConfiguration().orientation;
				try {
					camera.setDisplayOrientation(90);
				} catch (Exception e) {
					e.printStackTrace();
					releaseCamera();
				}
			}

			camera.setParameters(parameters);

			try {
				camera.setPreviewDisplay(surfaceHolder);
			} catch (IOException exception) {
				exception.printStackTrace();
			}
            camera.startPreview();
		}
	}

	public boolean openCamera() {
		boolean success = false;
		try {
			// An open camera is reused. The transparent background lets the preview show through,
			// undoing the white that closeCamera sets.
			if (camera == null) {
				camera = Camera.open(cameraId);
			}
			configureAndStartPreview();
			setBackgroundColor(Color.TRANSPARENT);
			released = false;
			success = true;
			if (focusSupported) {
				try {
					camera.autoFocus(autoFocusCallback);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} catch (Exception e) {

		}

		return success;
	}

	public void closeCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			// Opaque white covers the surface while the camera is closed.
			setBackgroundColor(Color.WHITE);
			released = true;
		}
		camera = null;
	}

	public void bindCamera(Camera newCamera) {
		setCamera(newCamera);
		try {
			newCamera.setPreviewDisplay(surfaceHolder);
		} catch (IOException exception) {
			// camera is the same object as newCamera here, because setCamera has just stored it.
			camera.release();
			camera = null;
		}

		Parameters parameters = newCamera.getParameters();
		requestLayout();
		newCamera.setParameters(parameters);
		setZOrderOnTop(false);
		setZOrderMediaOverlay(false);
	}

	public void takePicture() {
		if (camera != null && !released) {
			try {
                camera.takePicture(shutterCallback, rawCallback, pictureCallback);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void setCamera(Camera camera) {
		this.camera = camera;
		if (camera != null) {
			requestLayout();
		}
	}

	public void setCameraCloseValue(boolean closed) {
		cameraClosed = closed;
	}

	public void setHandle(Handler handler) {
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// After setting up for the new surface, the preview and auto focus are restarted once for
		// each back-facing camera the device reports, whichever camera is open.
		if (!released && camera != null) {
			configureAndStartPreview();

			int numberOfCameras = Camera.getNumberOfCameras();
			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			for (int i = 0; i < numberOfCameras; i++) {
				Camera.getCameraInfo(i, cameraInfo);
				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					camera.startPreview();
					if (focusSupported) {
						try {
							camera.autoFocus(autoFocusCallback);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
			}
		}
	}

	@Override
	@SuppressLint("NewApi")
	public void surfaceCreated(SurfaceHolder holder) {
        // Opens the default camera only when none is held; if opening fails, the view stays
        // without a camera.
        if (null == camera) {
            try {
                camera = Camera.open(defaultCameraId);
            } catch (Exception exception) {
                releaseCamera();
                return;
            }
        }
        try {
            configureAndStartPreview();
            // Flash is set to auto only for a back camera, and only after set-up has updated
            // flashSupported, which setFlashAuto checks.
            if (getCameraInfoFacing() == Camera.CameraInfo.CAMERA_FACING_BACK) {
                setFlashAuto();
            }

            // switchSupported follows whether the device has more than one camera, using the same
            // notify-on-change pattern as flash and focus.
            cameraCount = Camera.getNumberOfCameras();
            if (cameraCount > 1) {
                if (!switchSupported) {
                    if (supportChangeListener != null) {
                        switchSupported = true;
                        supportChangeListener.onSupportChanged();
                    }
                }
                switchSupported = true;
            } else {
                if (switchSupported) {
                    if (supportChangeListener != null) {
                        switchSupported = false;
                        supportChangeListener.onSupportChanged();
                    }
                }
                switchSupported = false;
            }
        } catch (Exception ex) {
            releaseCamera();
            ex.printStackTrace();
        }
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// camera is cleared but released is left as it was, so the next surfaceCreated opens a new
		// camera.
		releaseCamera();
	}
}
