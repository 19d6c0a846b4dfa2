/*
 * Static helpers that turn a source bitmap into a new styled bitmap: grayscale or tinted copies,
 * rounded-corner and circle crops, a polaroid frame with a drop shadow, random or fixed rotation
 * onto a larger canvas, and a decode sample size. Each helper creates a fresh bitmap, wraps it in
 * a Canvas and draws the source into it. getPolaroidEffect passes its framed result on to
 * drawShadow. Only convertingEffect recycles its input, so a bitmap passed to it must not be
 * reused when a known effect id is given.
 */
package de.mivivo.livewallpaper.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import de.mivivo.livewallpaper.common.Props;

import java.util.Random;

public class ImageUtils {
	
	private static final int RADIUS_RANGE = 15;
    /**
     * Shared by every call to getPolaroidEffect, which only reads it; the filter flag smooths the
     * scaled draw.
     */
    private static final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG 
	        | Paint.DITHER_FLAG 
	        | Paint.FILTER_BITMAP_FLAG);
    /**
     * Shared by both rotation helpers so rotated edges are antialiased and filtered.
     */
    private static final Paint sPaint = new Paint(Paint.ANTI_ALIAS_FLAG
            | Paint.FILTER_BITMAP_FLAG);
	
    /**
     * Each tint first removes saturation and then scales channels; setConcat(scale, gray) applies
     * the scale after the gray step. For sepia, a gray value of 200 becomes R 200, G 190, B 164.
     * An unknown id returns the input untouched and not recycled.
     */
    public static Bitmap convertingEffect(int i, Bitmap bmp){

        ColorMatrixColorFilter cmf ; 
        switch (i) {
                case Props.Color_Effect_Grayscale:
                        ColorMatrix grayMatrix = new ColorMatrix();
                        grayMatrix.setSaturation(0);
                        cmf = new ColorMatrixColorFilter(grayMatrix);
                        break;

                case Props.Color_Effect_Sepia:
                        grayMatrix = new ColorMatrix();
                        grayMatrix.setSaturation(0);
                        ColorMatrix scaleMatrix = new ColorMatrix();
                        scaleMatrix.setScale(1, 0.95f, 0.82f, 1.0f);
                        grayMatrix.setConcat(scaleMatrix, grayMatrix);
                        cmf = new ColorMatrixColorFilter(grayMatrix);
                        break;
                case Props.Color_Effect_Red:
                        grayMatrix = new ColorMatrix();
                        grayMatrix.setSaturation(0);
                        scaleMatrix = new ColorMatrix();
                        scaleMatrix.setScale(1, 0, 0, 1.0f);
                        grayMatrix.setConcat(scaleMatrix, grayMatrix);
                        cmf = new ColorMatrixColorFilter(grayMatrix);
                        break;
                case Props.Color_Effect_Yellow:
                        grayMatrix = new ColorMatrix();
                        grayMatrix.setSaturation(0);
                        scaleMatrix = new ColorMatrix();
                        scaleMatrix.setScale(1, 1, 0, 1.0f); 
                        grayMatrix.setConcat(scaleMatrix, grayMatrix);
                        cmf = new ColorMatrixColorFilter(grayMatrix);
                        break;
                case Props.Color_Effect_Magenta:
                        grayMatrix = new ColorMatrix();
                        grayMatrix.setSaturation(0);
                        scaleMatrix = new ColorMatrix();
                        // Blue is boosted past 1, so gray 200 gives blue 300, which the color
                        // matrix clamps to 255.
                        scaleMatrix.setScale(1, 0, 1.5f, 1.0f);
                        grayMatrix.setConcat(scaleMatrix, grayMatrix);
                        cmf = new ColorMatrixColorFilter(grayMatrix);
                        break;
                default:
                	return bmp;
	    }
        
        
        Bitmap bitmapResult = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint ();
        paint.setColorFilter(cmf);
        Canvas canvasResult = new Canvas(bitmapResult);
        canvasResult.drawBitmap(bmp, 0, 0, paint);
        // The source is recycled once drawn, so the caller owns only the returned bitmap.
        bmp.recycle();
        return bitmapResult;
	}
	
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
 
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        // The corner radius grows linearly with Props.ImageFrameWidth: a width of 0.5 would give a
        // 20 px radius.
        final float roundPxFill = Props.ImageFrameWidth * 20.0f * 2.0f;
 
        paint.setAntiAlias(true);
        // Starts fully transparent, so the corners outside the round rect stay see-through.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPxFill, roundPxFill, paint);
 
        // SRC_IN keeps source pixels only where the round rect set alpha; the grey color matters
        // only for being opaque.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
 
        return output;
	}

	public static Bitmap getCircleBitmap(Bitmap sourceBmp) {
		int width = sourceBmp.getWidth();
		int height = sourceBmp.getHeight();
		int radiusY = height / 2;
		int radiusX = width / 2;
		// r is half the shorter side, so the circle is inscribed. For 100x60, radiusX is 50,
		// radiusY is 30 and r is 30, which cuts off the ends of the wider axis.
		int r = (radiusY > radiusX ? radiusX : radiusY);
		// 4px padding on each side leaves room for the white border stroke
		Bitmap targetBmp = Bitmap.createBitmap(width + 8, height + 8, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Canvas canvas = new Canvas(targetBmp);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setStyle(Paint.Style.FILL);
		// The center is shifted by 4 to match the padding, and the bitmap is drawn at (4, 4) to
		// line up with it.
		canvas.drawCircle(radiusX + 4, radiusY + 4, r, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(sourceBmp, 4, 4, paint);
		// Clearing the mode lets the white ring draw over the masked image instead of being masked
		// itself.
		paint.setXfermode(null);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(3);
		canvas.drawCircle(radiusX + 4, radiusY + 4, r, paint);
		return targetBmp;
	}

	/**
	 * Center-crops a square from the shorter side and scales it so that side becomes size. For
	 * 400x300 with size 150, scalar is 0.5 and the crop starts at x 50 and is 300x300, giving
	 * about 150x150. pad is 9, so the frame is about 168x195, with the bottom margin four pads
	 * deep.
	 */
	public static Bitmap getPolaroidEffect(Bitmap b, float size) {

		boolean isWidthLarger = b.getWidth() > b.getHeight();

		float scalar = size / (isWidthLarger ? b.getHeight() : b.getWidth());
		Matrix matrix = new Matrix();
		matrix.postScale(scalar, scalar);
		Bitmap scaledBitmap;

		if (isWidthLarger) {
			scaledBitmap = Bitmap.createBitmap(b, (b.getWidth() - b.getHeight()) / 2, 0, b.getHeight(),b.getHeight(), matrix, true);
		} else {
			scaledBitmap = Bitmap.createBitmap(b, 0, (b.getHeight() - b.getWidth()) / 2, b.getWidth(),b.getWidth(), matrix, true);
		}

		int pad = (int) (size * 0.06f);
		Bitmap finalBitmap = Bitmap.createBitmap(scaledBitmap.getWidth() + pad * 2, scaledBitmap.getHeight() + pad * 5,scaledBitmap.getConfig());
		Canvas canvas = new Canvas(finalBitmap);
		canvas.drawColor(Color.WHITE);
		canvas.drawBitmap(scaledBitmap, pad, pad, paint);
		return drawShadow(finalBitmap);
	}
	
	/**
	 * Output has the input's size. The input is shrunk to (w-4)x(h-7) and drawn at x 2, so only
	 * about 2 px of each side gradient and 7 px of the bottom gradient stay visible around it.
	 */
	public static Bitmap drawShadow(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int mw = w - 4;
		int mh = h - 7;
		Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Bitmap childBitmap = Bitmap.createScaledBitmap(bitmap, mw, mh, false);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Canvas shadowCanvas = new Canvas(result);
		// draw a shadow on the left side
		paint.setShader(new LinearGradient(0, 0, 4, 0, Color.TRANSPARENT,
				Color.BLACK, Shader.TileMode.CLAMP));
		shadowCanvas.drawRect(0, 0, 4, mh, paint);

		// draw a shadow on the right side
		paint.setShader(new LinearGradient(mw, 0, w, 0, Color.BLACK,
				Color.TRANSPARENT, Shader.TileMode.CLAMP));
		shadowCanvas.drawRect(mw, 0, w, mh, paint);

		// draw a shadow on the bottom
		paint.setShader(new LinearGradient(0, mh, 0, bitmap.getHeight(),
				Color.BLACK, Color.TRANSPARENT, Shader.TileMode.CLAMP));
		shadowCanvas.drawRect(1, mh, mw + 4 + 3, bitmap.getHeight(), paint);

		// draw the bitmap over the shadow
		shadowCanvas.drawBitmap(childBitmap, 2, 0, null);
		shadowCanvas.drawLine(0, 0, bitmap.getWidth(), 0, paint);
		return result;
	}
	 /**
	  * Degrees are a whole number from -15 to 14. The canvas grows to the rotated bounding box,
	  * w·|cos| + h·|sin| by w·|sin| + h·|cos|. A 100x50 image at 10° gets 107x66; the int casts
	  * truncate, which can trim a pixel at the corners.
	  */
	 public static Bitmap rotateRandom(Bitmap bitmap) {
	     float degrees = new Random().nextInt(30) - 15;
	     double radians = Math.toRadians(degrees);
	     int oldWidth = bitmap.getWidth();
	     int oldHeight = bitmap.getHeight();
	     double cos = Math.abs(Math.cos(radians));
	     double sin = Math.abs(Math.sin(radians));
	     int newWidth = (int) (oldWidth * cos + oldHeight * sin);
	     int newHeight = (int) (oldWidth * sin + oldHeight * cos);
	     Bitmap newImage = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
	     Canvas canvas = new Canvas(newImage);
	     // Rotating about the new center and then drawing the image centered makes it turn about
	     // its own middle.
	     canvas.rotate(degrees, newWidth / 2.0f, newHeight / 2.0f);
	     canvas.drawBitmap(bitmap, (newWidth - oldWidth) / 2.0f, (newHeight - oldHeight) / 2.0f, sPaint);
	     return newImage;
	 }
	 
	 /**
	  * Uses the same bounding-box math at 270°, where |cos| is near 0 and |sin| near 1, so width
	  * and height roughly swap: 100x50 gives 50x100.
	  */
	 public static Bitmap rotate90(Bitmap bitmap) {
	     float degrees = 270;
	     double radians = Math.toRadians(degrees);
	     int oldWidth = bitmap.getWidth();
	     int oldHeight = bitmap.getHeight();
	     double cos = Math.abs(Math.cos(radians));
	     double sin = Math.abs(Math.sin(radians));
	     int newWidth = (int) (oldWidth * cos + oldHeight * sin);
	     int newHeight = (int) (oldWidth * sin + oldHeight * cos);
	     Bitmap newImage = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
	     Canvas canvas = new Canvas(newImage);
	     canvas.rotate(degrees, newWidth / 2.0f, newHeight / 2.0f);
	     canvas.drawBitmap(bitmap, (newWidth - oldWidth) / 2.0f, (newHeight - oldHeight) / 2.0f, sPaint);
	     return newImage;
	 }

	/**
	 * options.outHeight must already be set, as by a bounds-only decode. The rounded height ratio
	 * is multiplied by 1.5 and truncated: 3000 over 1000 gives 3 and then 4, while a height within
	 * visibleHeight gives 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int visibleHeight) {
         final int height = options.outHeight;
         int inSampleSize = 1;

        if (height > visibleHeight) {
	        inSampleSize = Math.round((float)height / (float)visibleHeight);
        }
        return (int)(1.5f * inSampleSize);
    }
}
