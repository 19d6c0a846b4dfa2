package de.mivivo.livewallpaper.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;

import de.mivivo.livewallpaper.common.Props;

import java.util.Random;

/**
 * One slot for a floating picture, holding a bitmap, a second bitmap for the Polaroid style, a
 * position and a status. ImageCache fills and reuses slots, while callers move visible slots with
 * update or setOffsetX, draw them and hit-test touches against them. y marks the picture's bottom
 * edge.
 */
public class Image{
	public static final int STATUS_EMPTY=0;
	public static final int STATUS_READY=1;
    public static final int STATUS_VISIBLE=2;

    private int number=0;
    private int status=STATUS_EMPTY; // 0=Empty, 1=Ready, 2=Visible
	private float x=0;
	private float y=0;
	private Uri uri=null;
	private Random random = new Random();
    
    private Bitmap bitmap=null;
    private Bitmap bitmap2=null;
    
	public Image(){
		x=0;
		y=0;
	}
	
	/**
	 * Picks a start left of the edge: for x = 100 the result lies between -199 and -100, and a
	 * negative x gives 0.
	 */
	public void setRandomX(int x){
		if (x < 0) {
			x = 0;
		}
		x = x + (x > 0 ? random.nextInt(x) : 0);
		x *= -1;
		setX(x);
	}
	
	public Bitmap getBitmap() {
		return bitmap;
	}
	public Bitmap getBitmap2() {
		return bitmap2;
	}

	/**
	 * Includes the frame padding, so hit tests cover a box slightly larger than the bitmap.
	 */
	public int getWidth() {
		if (bitmap!=null){
			return bitmap.getWidth() + (int) (Props.ImageFrameWidth * 20);
		}else{
			return 0;
		}
	}
	public int getHeight() {
		if (bitmap!=null){
			return bitmap.getHeight() + (int) (Props.ImageFrameWidth * 20);
		}else{
			return 0;
		}
	}

	public void update(Speed speed, float extraXSpeed) {
		if (status == STATUS_VISIBLE) {
			if (speed.getXDirection() == 1) {
				// The extra speed is rounded to the nearest half pixel, so 1.3 becomes round(2.6)
				// / 2 = 1.5.
				x = x + (speed.getXSpeed() + Math.round(extraXSpeed * 2) / 2.0f);
			} else {
				x = x - (speed.getXSpeed() + Math.round(extraXSpeed * 2) / 2.0f);
			}

			if (speed.getYDirection() == 1) {
				y = y + speed.getYSpeed();
			} else {
				y = y - speed.getYSpeed();
			}	
		}
	}

	
	public void setOffsetX(int x) {
		if (status==STATUS_VISIBLE){
			this.x += x;
		}
	}


	// Draw the image on the surface
	public void draw(Canvas canvas) {
		Paint paint = new Paint();
		paint.setAlpha((int) (Props.Alpha * 255));
		// The top edge is y minus the first bitmap's height, even when the Polaroid copy is the
		// one drawn.
		if (status==STATUS_VISIBLE&& bitmap!=null) {
			if (Props.Bitmap_Style==Props.Bitmap_Style_Polaroid){
				if (bitmap2!=null){
					canvas.drawBitmap(bitmap2, x, y - bitmap.getHeight(), paint);
				}
			}else{
				canvas.drawBitmap(bitmap, x, y - bitmap.getHeight(), paint);
			}
		}
	}
	
	/**
	 * Marking the slot READY lets ImageCache.getNextFreeImage hand it out again with its bitmap
	 * kept.
	 */
	public void clear() {
		setX(0);
		setY(0);
		status=STATUS_READY;
	}
	
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	public void setBitmap2(Bitmap bitmap) {
		this.bitmap2 = bitmap;
	}
	public float getX() {
		return x;
	}
	public void setX(float x) {
		this.x = x;
	}
	public float getY() {
		return y;
	}
	public void setY(float y) {
		this.y = y;
	}
	public Uri getUri() {
		return uri;
	}
	public void setUri(Uri uri) {
		this.uri = uri;
	}
	
	/**
	 * Bounds are exclusive, the box reaches upward from y, and only a visible slot counts.
	 */
	public Image isTouched(float x, float y) {
		if (this.bitmap != null){
			if (x > this.x && x < this.x+ this.getWidth()){
				if (y < this.y && y > this.y - this.getHeight()){		
					if (this.status==Image.STATUS_VISIBLE){
						return this;
					}
				}
			}
		}
		return null;
	}
}
