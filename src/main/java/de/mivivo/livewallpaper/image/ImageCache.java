/*
 * Keeps a list of Image slots whose bitmaps are decoded and styled ahead of use. reinitImageArray
 * frees every bitmap, derives the slot count and target height from Props, then fills the list.
 * getNextFreeImage hands out a READY slot or loads a new one, and a background AsyncTask reloads
 * non-visible slots. Each load asks Props.ImgFileManager for a file path or resource id, then
 * decodes, scales to the target height, rotates, and applies contrast, brightness, color effect
 * and style. An OutOfMemoryError sets a flag that the calling method checks and clears.
 */
package de.mivivo.livewallpaper.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import de.mivivo.livewallpaper.common.Props;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class ImageCache extends ArrayList<Image>{
	/**
	 * True for the whole of reinitImageArray; it is public and static so other code can see a
	 * rebuild in progress.
	 */
	public static boolean LOCK = false;	
	private static final long serialVersionUID = 1L;	
	private static final int MAX_MEMORY = 90;
	private int maxImageCache = Props.MAX_IMAGE_CACHE;
    private int height = 300;
	/**
	 * Stays false during a rebuild, so startRebuildImageArrayAsync does nothing until the list is
	 * filled.
	 */
	private boolean isLoadingAsyncOK = false;
	private boolean outOfMemoryError = false;
	
    
    public ImageCache(){
    	reinitImageArray();
    }
    
    public void sort(){
        Collections.shuffle(this);
    }
    
    /**
     * Recycles bitmaps to free their pixel memory at once, and the isRecycled checks skip a bitmap
     * already recycled through another slot that shares it.
     */
    private void _clear(){
    	for (Image image : this){
    	    if (image.getBitmap()!=null) {
    	    	if (!(image.getBitmap().isRecycled())) {
    	    		image.getBitmap().recycle();
    	    		image.setBitmap(null);
    	    	}
    	    }
    	    if (image.getBitmap2()!=null) {
    	    	if (!(image.getBitmap2().isRecycled())) {
    	    		image.getBitmap2().recycle();
    	    		image.setBitmap2(null);
    	    	}
    	    }
    	}
    	this.clear();
    }
    
    public void reinitImageArray(){
    	LOCK = true;
    	isLoadingAsyncOK =false;
    	this._clear();
    	Props.ImgFileManager.checkImages();
    	
    	// Set Image Number depending the Output resolution and number of available images
    	float ratioHeight=Props.RelativeImageHeight * 30 + 25;

        // With the default RelativeImageHeight of 0.5, ratioHeight is 40, giving 40 * -0.25 + 25 =
        // 15 slots; 0 gives 18 and 1 gives 11 after truncation. The count is then capped by the
        // number of images known.
        maxImageCache = (int)((ratioHeight * -0.25f) + 25);
        if (Props.ImgFileManager.getSize()< maxImageCache){
            maxImageCache = Props.ImgFileManager.getSize();
        }      
    	
		// The height is a percentage of the larger side, multiplied before dividing: on a 1080 x
		// 1920 surface with ratio 40 it is 40 * 1920 / 100 = 768.
		if (Props.VisibleHeight > 0) {
	    	if (Props.VisibleHeight>Props.VisibleWidth){
	            height = (int)(ratioHeight) * Props.VisibleHeight/100;            	
	    	}else{
	            height = (int)(ratioHeight) * Props.VisibleWidth/100;             	
	    	}
        }
	    
    	setImageCache();
        isLoadingAsyncOK=true;
        LOCK = false;    	
    }
    
    /**
     * Reuses the first READY slot in list order; otherwise it loads and styles a new Image and
     * appends it.
     */
    public Image getNextFreeImage(){
    	for (Image image: this){
    		if (image.getStatus()==Image.STATUS_READY){
    			return image;
    		}
    	}
   		Image image = new Image();
    	loadBitmap(image);
    	setImageStyle(image);
   		image.setStatus(Image.STATUS_READY);
   		
   		// After an out-of-memory failure, the new slot borrows the first entry's bitmaps instead
   		// of being appended, so both slots share the same bitmap objects; on an empty list it is
   		// appended as is.
   		if (outOfMemoryError) {
            Log.e(Props.TAG, "getNextFreeImage: OutOfMemoryError or null");
            outOfMemoryError = false;
            
    		//return first available Bitmap
    		for (Image myImage: this){
    			if (myImage != null) {
    				image.setBitmap(myImage.getBitmap());
    				image.setBitmap2(myImage.getBitmap2()); 				
    				return image;
    			}
    		}
   		}
   		this.add(image);

		return image;
    }

    
    public void setImageCache(){
    	// Creates maxImageCache - 1 slots, which is 14 for the default 15.
    	for (int i=0; i <(maxImageCache-1); i++){
    		Image image = new Image();
    		loadBitmap(image);

    		// An out-of-memory failure in either step ends the fill and drops the current slot,
    		// keeping those added so far.
    		if (outOfMemoryError){
                Log.e(Props.TAG, "getBitmap: OutOfMemoryError");
                outOfMemoryError = false;
            	return;
    		}

    		image.setStatus(Image.STATUS_READY);
    		setImageStyle(image);

    		if (outOfMemoryError){
                Log.e(Props.TAG, "setImageStyle: OutOfMemoryError or null");
                outOfMemoryError = false;
            	break;
    		}
        	Log.e(Props.TAG, "setImageCache: Picture Nr: " + i);
    		this.add(image);
    	}
    }
    
    /**
     * Applies the color effect first, then the style. For Polaroid the framed picture becomes the
     * first bitmap and ImageUtils.rotateRandom's copy of it the second. A NullPointerException is
     * ignored, leaving whatever bitmaps were already set.
     */
    private void setImageStyle(Image image){
    	if (null != image){
    		try{
    			image.setBitmap(ImageUtils.convertingEffect(Props.Color_Effect,image.getBitmap()));
    			switch (Props.Bitmap_Style){
    			case Props.Bitmap_Style_RoundedCorner:
    				image.setBitmap(ImageUtils.getRoundedCornerBitmap(image.getBitmap()));
                    break;
    			case Props.Bitmap_Style_Circle:
    				image.setBitmap(ImageUtils.getCircleBitmap(image.getBitmap()));
                    break;
    			case Props.Bitmap_Style_Polaroid:
    				image.setBitmap(ImageUtils.getPolaroidEffect(image.getBitmap(),height));
    				image.setBitmap2(ImageUtils.rotateRandom(image.getBitmap()));
                    break;
    			default:
    			}
    		}catch (OutOfMemoryError e) {
                outOfMemoryError=true;
            }catch (NullPointerException e) {
            }
    	}
    }
    
    private LoadImageTask loadImageTask;
    /**
     * Only one task reference is kept, so stopRebuildImageArrayAsync cancels the most recently
     * started task.
     */
    public void startRebuildImageArrayAsync() {
    	if (!isLoadingAsyncOK){
    		return;
    	}
        loadImageTask = new LoadImageTask();
        loadImageTask.execute(this);
    }
    
    public void stopRebuildImageArrayAsync() {
    	if (loadImageTask!=null){
    		loadImageTask.cancel(true);
    	}
    }    
    
    private class LoadImageTask extends AsyncTask<ImageCache, Integer, Long> {

        protected Long doInBackground(ImageCache... caches) {
  			Log.i(Props.TAG,"LoadImageTask Progress: doInBackground");
  			Props.ImgFileManager.checkImages();
	        // Refreshes at most Props.MAX_IMAGE_RELOAD slots, or fewer on a shorter list, and
	        // skips visible slots.
	        int max= Props.MAX_IMAGE_RELOAD;
	        if (caches[0].size()<max){
	        	max = caches[0].size();
	        }
	        int j=0;
	        for (int i=0; i <(caches[0].size()) && (j<max); i++){
	        	try{
	        		if (caches[0].get(i).getStatus()!=Image.STATUS_VISIBLE){
	        			Log.i(Props.TAG,"LoadImageTask Progress: Bitmap old: "+caches[0].get(i).getUri().getPath());
	        			loadBitmap(caches[0].get(i));
	        			setImageStyle(caches[0].get(i));
	        			j++;
	        			Log.i(Props.TAG,"LoadImageTask Progress: Bitmap new: "+caches[0].get(i).getUri().getPath());
	        		}
	        	}catch  (IndexOutOfBoundsException e){
	        		//Fatal: Array has been changed meanwhile
	        		break;
	        	}
	        	if (caches[0].size() > 0) {
	        		// Progress is the share of slots scanned, so i = 3 of 15 gives 20.
	        		publishProgress ((int) (((float) i / (float) caches[0].size()) * 100));
	        	}
	        	if (isCancelled()) break;
			}
	        return 0L;
        }

        protected void onProgressUpdate(Integer... progress) {
        	Log.i(Props.TAG,"LoadImageTask Progress: "+ progress[0]);
        }

        protected void onPostExecute(Long result) {
        	Log.i(Props.TAG,"Finish!");
        }
    }
    
    private void loadBitmap(Image image){
    	// The manager returns either a String file path or an Integer resource id, and the Uri is
    	// set to match as a file Uri or an android.resource Uri.
    	Object obj=Props.ImgFileManager.getPath();
    	if (obj!=null && obj instanceof String){
    		image.setBitmap(loadFromFile(image.getBitmap(), (String)obj, height));
    		File f = new File ((String)obj);
  		    image.setUri(Uri.fromFile(f));
     	}else{
        	 if (obj!=null && obj instanceof Integer){
        		 image.setBitmap(loadFromRes(image.getBitmap(), Props.AppContext, (Integer)obj, height));
        		 image.setUri(Uri.parse("android.resource://"+Props.AppContext.getPackageName()+"/"+ obj));
        	 }
    	}
    	// When no path or id comes back, the method calls itself again, returning only once one
    	// does.
    	if (obj==null){
    		//No Image available, try again
    		loadBitmap(image);
    	}    	
    }
    
    /**
     * Decodes twice: first the bounds alone, for the aspect ratio (height / width) and a sample
     * size, then the pixels. The result is scaled to imageHeight tall, so a 4000 x 3000 photo at
     * 768 becomes 1024 x 768.
     */
    private Bitmap loadFromFile(Bitmap bitmap, String file, int imageHeight){
        try{
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

		    File f = new File (file);

		    BitmapFactory.decodeFile(f.getAbsolutePath(),options);
		    float aspectRatio = (float) options.outHeight
						        	/ (float) options.outWidth;

            options.inSampleSize = ImageUtils.calculateInSampleSize(options, imageHeight);
            options.inJustDecodeBounds = false;
		    bitmap = BitmapFactory.decodeFile(f.getAbsolutePath(), options);

		    float reqHeight = imageHeight;
		    float reqWidth = Math.round(reqHeight / aspectRatio);
		

			bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(reqWidth),
			    Math.round(reqHeight), true);

		    ExifInterface exif = new ExifInterface(f.getAbsolutePath());
    		int exifRotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
		
			int rotationInDegrees = ExifToDegrees(exifRotation);
		
			Matrix matrix = new Matrix();
			// After a rotation the bitmap is rescaled so its height is again imageHeight: 1024 x
			// 768 turned 90 degrees is 768 x 1024, which then becomes 576 x 768.
			if (exifRotation != 0.0f) {
			    matrix.preRotate(rotationInDegrees);
		
			    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
			    			        bitmap.getHeight(), matrix, true);
		
			    // Rescale after rotation
				aspectRatio = (float) bitmap.getHeight() / (float) bitmap.getWidth();
				reqHeight = imageHeight;
				reqWidth = Math.round(reqHeight / aspectRatio);
		
				bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(reqWidth),
						        Math.round(reqHeight), true);
			}

            bitmap = changeBitmapContrastBrightness(bitmap,Props.Contrast,Props.Brightness);
            Log.i(Props.TAG, "Used Memory: " + getUsedMemoryPercent() + "%");
        }catch (OutOfMemoryError e) {
        	e.printStackTrace();
            outOfMemoryError=true;
        }catch (Exception e) {
			e.printStackTrace();
        }
        return bitmap;
    }
    
    /**
     * From KitKat on, the whole allocation is counted, which can exceed the pixels in use when a
     * bitmap is reused.
     */
    public static int sizeOfBitmap(Bitmap bitmap) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return bitmap.getByteCount();
        } else {
            return bitmap.getAllocationByteCount();
        }
    }
    
    /**
     * Uses the same two-pass decode and height scaling as loadFromFile, without EXIF rotation,
     * with unfiltered scaling and a 16 KB temporary decode buffer.
     */
    private Bitmap loadFromRes(Bitmap bitmap, Context context, int res, int imageHeight){
        try{
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inTempStorage = new byte[16384];
            options.inJustDecodeBounds = true;
            bitmap = BitmapFactory.decodeResource(context.getResources(), res,options);
            float aspectRatio = (float) options.outHeight
					        	/ (float) options.outWidth;
            options.inSampleSize = ImageUtils.calculateInSampleSize(options, imageHeight);
            options.inJustDecodeBounds = false;
		    bitmap = BitmapFactory.decodeResource(context.getResources(), res,options);
		    
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(imageHeight / aspectRatio),
		    		imageHeight, false);
		    
            bitmap = changeBitmapContrastBrightness(bitmap,Props.Contrast,Props.Brightness);
        }catch (OutOfMemoryError e) {
            outOfMemoryError=true;
        }catch (Exception e) {
        	
        }
        return bitmap;
    }
    
    /**
     * Scales each RGB channel by contrast * 9 + 1, adds brightness * 200 - 100, and leaves alpha
     * as it is. The defaults 0 and 0.5 give factor 1 and offset 0, an unchanged copy, while
     * brightness 1 adds 100. The result is a new bitmap of the same size and config.
     */
    public static Bitmap changeBitmapContrastBrightness(Bitmap bmp, float contrast, float brightness) {
	    ColorMatrix cm = new ColorMatrix(new float[] {
	        contrast * 9 + 1, 0, 0, 0, brightness * 200f - 100f,
	        0, contrast * 9 + 1, 0, 0, brightness * 200f - 100f,
	        0, 0, contrast * 9 + 1, 0, brightness * 200f - 100f,
	        0, 0, 0, 1, 0
	    });
	    Bitmap ret = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());
	    Canvas canvas = new Canvas(ret);
	    Paint paint = new Paint();
	    paint.setColorFilter(new ColorMatrixColorFilter(cm));
	    canvas.drawBitmap(bmp, 0, 0, paint);
	    return ret;
	}
	
	/**
	 * Returns the first slot in list order whose visible box holds the point.
	 */
	public Image isTouched(float x, float y) {
		for (Image image: this){
			if (image.isTouched(x, y)!=null){
				return image;
			}
		}
		return null;
	}
	
	/**
	 * Measured against the heap the runtime has claimed so far, not its maximum, so 48 MB used of
	 * 64 MB gives 75.
	 */
	private int getUsedMemoryPercent(){
	    long total;
	    long used;
	    try{
            final Runtime runtime = Runtime.getRuntime();
            long free  = runtime.freeMemory();
            total = runtime.totalMemory();         
            used = total - free; 
	    } catch (Exception e) {
            e.printStackTrace();
            total = 0;
            used = -1;
        }        
	    return (int)(used * 100 / total);
	}
	
	/**
	 * Maps only the three rotation tags; any other value, including normal and the flips, gives 0.
	 */
	public static int ExifToDegrees(int exifOrientation) { 
		   
		    if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) { return 90; } 
		    else 
		    if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {  return 180; } 
		    else 
		    if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {  return 270; }          
		    return 0;     
	} 

}
