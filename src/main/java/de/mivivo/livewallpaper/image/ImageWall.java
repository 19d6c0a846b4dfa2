/*
 * Keeps a vertical stack of ImageStrip rows as the list itself, filled from y 0 downward until a
 * strip starts at or below Props.VisibleHeight. Each update moves every strip, with strip i
 * getting i times NonLinearXSpeedFactor. Strips that leave the screen in the Y direction are then
 * dropped, and a new one is added at the edge that opens up. Every instance shares one static
 * ImageCache, and updates are skipped while ImageCache.LOCK is set.
 */
package de.mivivo.livewallpaper.image;

import android.graphics.Canvas;

import de.mivivo.livewallpaper.common.Props;

import java.util.ArrayList;

public class ImageWall extends ArrayList<ImageStrip>	
{
	private static final long serialVersionUID = 1L;
	public static ImageCache imageCache;


	public ImageWall()
	{
		if (imageCache == null) { imageCache = new ImageCache(); }
		
		init();
	}
	
	public void reinitWall(boolean reloadImageArray)
	{	
		if(reloadImageArray) { imageCache.reinitImageArray(); }
		for (ImageStrip imageStrip : this)
		{
			imageStrip.clear();
		}
		this.clear();
		init();
	}


	private void init() {
		imageCache.sort();
		float yTemp = 0;
		ImageStrip imageStrip;
		// do-while always adds at least one strip, which getFirstItem and getLastItem rely on.
		do 
		{
			imageStrip = new ImageStrip(yTemp);
			add(imageStrip);
			yTemp += imageStrip.getHeight();
		} while (imageStrip.getY() < Props.VisibleHeight);
	}


	public void update(Canvas c, Speed speed) {
		if(!ImageCache.LOCK){
			
			// Rebuilds an emptied wall before get(0) or get(size-1) could fail on it.
			if(this.isEmpty()){
				this.reinitWall(true);	
			}
			
			int i =0 ;
			for (ImageStrip imageStrip : this)
			{
				imageStrip.update(c,speed,i*Props.NonLinearXSpeedFactor);
				i++;
			}
			if (speed.getYDirection() == 1 )
			{
				// When moving down, a strip is dropped once its y minus its height reaches the
				// bottom, and a strip is inserted at y 0 once a gap opens at the top.
				if (getLastItem().getY() - getLastItem().getHeight() >= Props.VisibleHeight)
				{
					getLastItem().clear();
					this.remove(getLastItem());
				}
				if (getFirstItem().getY() - getFirstItem().getHeight() >= 0)
				{
					ImageStrip imageStrip = new ImageStrip(0);
					this.add(0,imageStrip);
				}
			}
			if (speed.getYDirection() == -1 )
			{
				if (getFirstItem().getY() < 0)
				{
					getFirstItem().clear();
					this.remove(getFirstItem());
				}
				if (getLastItem().getY() <= Props.VisibleHeight)
				{
					ImageStrip imageStrip = new ImageStrip(getLastItem().getY() + getLastItem().getHeight());
					this.add(size(),imageStrip);
				}
			}
		}
	}

	public void setOffsetX(int offsetX) 
	{
		for (ImageStrip imageStrip : this)
		{
			imageStrip.setOffsetX(offsetX);
		}
	}
	
	private ImageStrip getLastItem() 
	{
		 return this.get(this.size()-1);
	}
	
	private ImageStrip getFirstItem() 
	{
		 return this.get(0);
	}
}
