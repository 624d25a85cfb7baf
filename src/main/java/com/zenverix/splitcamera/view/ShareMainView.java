package com.zenverix.splitcamera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.ImageDisplay;
import com.zenverix.splitcamera.R;
import com.zenverix.splitcamera.imagezoom.ImageViewTouch;
import com.BitmapScaleUtils;

/**
 * Shows a background picture with an overlay on top. The overlay holds the right image from a
 * split position onward, with the seam feathered by a blur.
 */
public class ShareMainView extends FrameLayout {

    public Bitmap rightImageBitmap;
    public BitmapShader rightShader;
    public BlurMaskFilter blurFilter;
    public Canvas overlayCanvas;
    public Bitmap overlayBitmap;
    public Bitmap leftImageBitmap;
    public int rightImageSize;

    public int featherPercent = 50;

    public Paint paint;

    public int location = 0;
    // 1: split along the x axis, 2: split along the y axis
    public int splitMode = 1;

    public ImageViewTouch picView;
    public ImageViewTouch foregroundView;

    public ShareMainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_share_main, this, true);
        picView = (ImageViewTouch) findViewById(R.id.img_pic);
        picView.setDisplayType(ImageDisplay.DisplayType.FIT_TO_SCREEN);
        picView.setLockTouch(true);
        foregroundView = (ImageViewTouch) findViewById(R.id.img_fg);
        foregroundView.setDisplayType(ImageDisplay.DisplayType.FIT_TO_SCREEN);
        foregroundView.setLockTouch(true);
    }

    /**
     * @param width side length of the square result
     * @return a square bitmap holding only the foreground
     */
    public Bitmap renderForeground(int width) {
        Bitmap bitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        Bitmap fg = BitmapScaleUtils.scaleBitmap(foregroundView.getImageBitmap(), width);
        if (fg != null) {
            Canvas canvas = new Canvas(bitmap);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            // The feather width is at most 1/20 of the side, scaled by featherPercent (0 to 100).
            // Example: width 1000 and featherPercent 50 give maxMargin 50 and margin 25.
            int maxMargin = width / 20;
            int margin = maxMargin * featherPercent / 100;

            // location is in right-image pixels, so it is rescaled to the output size. Example:
            // location 300, rightImageSize 600, width 1080 gives 540. rightImageSize must be
            // nonzero, so a right image has to be set first.
            int startIndex = location * width / rightImageSize;
            // The sharp copy starts half a margin past the split, leaving room for the blurred
            // band.
            int l = startIndex + (margin / 2);
            int top = 0;
            int r = width;
            int b = width;

            Rect dstRect = new Rect(l, top, r, b);
            if (splitMode == 2) {
                l = 0;
                top = startIndex + (margin / 2);
                r = width;
                b = width;

                dstRect = new Rect(l, top, r, b);
            }

            Paint bitmapPaint = new Paint();
            // The same rect is used as source and destination, which relies on fg having been
            // scaled to width so its pixels line up 1:1 with the output.
            canvas.drawBitmap(fg, dstRect, dstRect, bitmapPaint);

            if (featherPercent > 0 && margin > 0) {
                BitmapShader tShader = new BitmapShader(fg, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                bitmapPaint.setMaskFilter(new BlurMaskFilter(margin, BlurMaskFilter.Blur.NORMAL));
                bitmapPaint.setShader(tShader);
                // The blurred band starts half a margin before the split. It overlaps the sharp
                // part, so the edge fades across a band centred on the split.
                int m = startIndex - margin / 2;
                l = m;
                top = 0;
                r = width;
                b = width;
                Rect curTemplateRect = new Rect(l, top, r, b);
                if (splitMode == 2) {
                    l = 0;
                    top = m;
                    r = width;
                    b = width;
                    curTemplateRect = new Rect(l, top, r, b);
                }
                canvas.drawRect(curTemplateRect, bitmapPaint);
            }

            fg.recycle();
        }
        return bitmap;
    }

    /**
     * @param width side length of the square result
     * @return the background picture drawn with the view's current matrix
     */
    public Bitmap renderPicture(int width) {
        Bitmap result = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        Bitmap picBitmap = picView.getImageBitmap();
        if (picBitmap != null) {
            Canvas canvas = new Canvas(result);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            Matrix startMatrix = picView.getImageViewMatrix();

            Matrix matrix = new Matrix();
            matrix.set(startMatrix);
            // The view matrix is copied before scaling so the view's own matrix is left unchanged.
            // It already fits the bitmap to the view, so only view to output is scaled. Example:
            // a 500-pixel-wide view with width 1000 gives scale 2.
            float scale = width / (float) picView.getWidth();
            matrix.postScale(scale, scale);

            canvas.drawBitmap(picBitmap, matrix, null);
        }
        return result;
    }

    /**
     * @param width side length of the square result
     * @return the picture with the foreground drawn over it on a black background
     */

    public Bitmap renderComposite(int width) {
        Paint paint = new Paint();
        Bitmap result = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // Layers go in this order: black, then the picture, then the foreground on top. Each
        // intermediate bitmap is recycled once it has been drawn.
        canvas.drawColor(Color.BLACK);

        Bitmap realPic = renderPicture(width);
        canvas.drawBitmap(realPic, 0, 0, paint);
        realPic.recycle();

        Bitmap foreground = renderForeground(width);
        canvas.drawBitmap(foreground, 0, 0, paint);
        foreground.recycle();
        return result;
    }

    public void drawOverlay() {
        // Does nothing until both a right image and the overlay from setLeftImageBitmap exist.
        if (rightImageBitmap == null || rightImageBitmap.isRecycled() || overlayCanvas == null) {
            return;
        }
        // Wipes the overlay. The xfermode must be reset afterwards, or every later draw with this
        // paint would erase too.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        overlayCanvas.drawPaint(paint);
        paint.setXfermode(null);
        // Clears any blur left from the previous call, so the sharp part is drawn unblurred.
        paint.setMaskFilter(null);
        int maxMargin = rightImageSize / 20;

        int margin = maxMargin * featherPercent / 100;

        // Unlike renderForeground, location is used unscaled here, in right-image pixels.
        int startIndex = location;
        int l = startIndex + (margin / 2);
        int top = 0;
        int r = rightImageSize;
        int b = rightImageSize;
        Rect dstRect = new Rect(l, top, r, b);
        if (splitMode == 2) {
            l = 0;
            top = startIndex + (margin / 2);
            r = rightImageSize;
            b = rightImageSize;
            dstRect = new Rect(l, top, r, b);
        }
        // The paint carries rightShader, so both this draw and the rect below paint right-image
        // pixels.
        overlayCanvas.drawBitmap(rightImageBitmap, dstRect, dstRect, paint);

        if (featherPercent != 0 && margin != 0) {
            blurFilter = new BlurMaskFilter(margin, BlurMaskFilter.Blur.NORMAL);
            paint.setMaskFilter(blurFilter);
            int m = startIndex - margin / 2;
            l = m;
            top = 0;
            r = rightImageSize;
            b = rightImageSize;
            Rect curTemplateRect = new Rect(l, top, r, b);
            if (splitMode == 2) {
                l = 0;
                top = m;
                r = rightImageSize;
                b = rightImageSize;
                curTemplateRect = new Rect(l, top, r, b);
            }
            overlayCanvas.drawRect(curTemplateRect, paint);
        }
        invalidate();
    }

    public void setSplitMode(int splitMode) {
        if (this.splitMode == splitMode) {
            return;
        }
        // Values other than 1 and 2 are ignored.
        if (splitMode == 1 || splitMode == 2) {
            this.splitMode = splitMode;
            drawOverlay();
        }
    }

    public void setFeatherPercent(int featherPercent) {
        this.featherPercent = featherPercent;
        if (splitMode == 1 || splitMode == 2) {
            drawOverlay();
        }
    }

    public void setLeftImageBitmap(Bitmap leftImageBitmap) {
        if (leftImageBitmap == null) {
            return;
        }

        // The view is detached before the old bitmap is recycled, so it never draws a recycled
        // bitmap.
        picView.setImageBitmap(null);
        // recycle old bitmap
        if (this.leftImageBitmap != null && this.leftImageBitmap != leftImageBitmap) {
            this.leftImageBitmap.recycle();
            this.leftImageBitmap = null;
        }

        this.leftImageBitmap = leftImageBitmap;
        picView.setImageBitmap(leftImageBitmap);

        // The overlay matches the left image's size and is rebuilt for each new left image.
        overlayBitmap = Bitmap.createBitmap(leftImageBitmap.getWidth(), leftImageBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        overlayCanvas = new Canvas(overlayBitmap);
        foregroundView.setImageBitmap(overlayBitmap);

        drawOverlay();
    }

    public void setLocation(int location) {
        // Does not redraw. The new location takes effect on the next drawOverlay call.
        this.location = location;
    }

    public void setRightImageBitmap(Bitmap rightImageBitmap) {
        if (rightImageBitmap == null) {
            return;
        }
        // recycle old bitmap
        if (this.rightImageBitmap != null && this.rightImageBitmap != rightImageBitmap) {
            this.rightImageBitmap.recycle();
            this.rightImageBitmap = null;
        }
        this.rightImageBitmap = rightImageBitmap;
        rightShader = new BitmapShader(this.rightImageBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // A new paint is created so it carries the new shader that drawOverlay relies on.
        paint = new Paint();
        paint.setShader(rightShader);

        // The split axis is fixed from splitMode at the moment the image is set.
        rightImageSize = splitMode == 1 ? rightImageBitmap.getWidth()
                : rightImageBitmap.getHeight();
        int maxMargin = rightImageSize / 20;
        blurFilter = new BlurMaskFilter(maxMargin, BlurMaskFilter.Blur.NORMAL);
        drawOverlay();
    }
}
