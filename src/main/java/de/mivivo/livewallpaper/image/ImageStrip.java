/*
 * Builds one horizontal row of images taken from the shared ImageCache, placed side by side from a
 * random start until they reach past the visible width. Each frame, update moves and draws every
 * image, then adds images at an edge that has come into view and releases images that have moved
 * past an edge. Images taken from the cache are marked visible, and images given back ready.
 */
package de.mivivo.livewallpaper.image;

import android.graphics.Canvas;

import de.mivivo.livewallpaper.common.Props;

import java.util.ArrayList;

public class ImageStrip extends ArrayList<Image> {
	private static final long serialVersionUID = 1L;
	private Image im_new;
	/**
	 * The margin past each screen edge where images are added or released.
	 */
	private static final int EDGE_MARGIN = 100;

	public ImageStrip(float newy) {
		if (ImageWall.imageCache == null)
			ImageWall.imageCache = new ImageCache();

		getNewStrip(newy);
	}

	private void getNewStrip(float newy) {

		/* marks that the first image of the strip is not placed yet */
		float incx = -2.6843546E08F;

		// The row grows until its right edge reaches VisibleWidth*(1+OffsetChangedFactor). For
		// example, with width 1000 and factor 0.5, images are added until incx is at least 1500,
		// so at least one image is always added.
		do {
			im_new = ImageWall.imageCache.getNextFreeImage();
			im_new.setStatus(Image.STATUS_VISIBLE);

			// Only the first image gets a random x; each later one starts where the previous one
			// ends.
			if (incx == -2.6843546E08F) {
				im_new.setRandomX(Props.VisibleWidth);
				incx = im_new.getX();
				incx += im_new.getWidth();
			} else {
				im_new.setX(incx);
				incx += im_new.getWidth();
			}

			im_new.setY(newy);
			add(im_new);

		} while (incx < Props.VisibleWidth
				+ (Props.VisibleWidth * Props.OffsetChangedFactor));
	}

	public float getY() {
		if (size() == 0)
			return 0f;

		return get(0).getY();
	}

	/**
	 * Reads the first image, so the strip must not be empty.
	 */
	public float getHeight() {
		return get(0).getHeight();
	}

	@Override
	public void clear() {
		// Lets each image release its own data before the list drops its references.
		for (Image im : this)
			im.clear();

		super.clear();
	}

	private Image getLastItem() {
		return get(size() - 1);
	}

	private Image getFirstItem() {
		return get(0);
	}

	private void clearItemRight() {
		getLastItem().setStatus(Image.STATUS_READY);
		remove(getLastItem());
	}

	private void clearItemLeft() {
		getFirstItem().setStatus(Image.STATUS_READY);
		remove(getFirstItem());
	}

	private void addNewItemLeft() {
		im_new = ImageWall.imageCache.getNextFreeImage();
		im_new.setStatus(Image.STATUS_VISIBLE);
		// Puts the new image's right edge at -100, just left of the left margin.
		im_new.setX(ImageStrip.EDGE_MARGIN * -1 - im_new.getWidth());
		im_new.setY(get(0).getY());
		add(0, im_new);
	}

	private void addNewItemRight() {
		im_new = ImageWall.imageCache.getNextFreeImage();
		im_new.setStatus(Image.STATUS_VISIBLE);
		im_new.setX(Props.VisibleWidth + ImageStrip.EDGE_MARGIN);
		im_new.setY(get(0).getY());
		add(size(), im_new);
	}

	/**
	 * Movement and drawing happen first, and then the edges are checked, at most one add and one
	 * removal per side each frame. New images take their y from the first image, so the row stays
	 * level.
	 */
	public void update(Canvas c, Speed s, float extraXSpeed) {
		if (isEmpty())
			return;

		for (Image i : this) {
			i.update(s, extraXSpeed);
			i.draw(c);
		}

		if (getFirstItem().getX() > (-1) * ImageStrip.EDGE_MARGIN)
			this.addNewItemLeft();

		if (getLastItem().getX() > Props.VisibleWidth + ImageStrip.EDGE_MARGIN)
			this.clearItemRight();

		// A new right image is placed with its left edge at VisibleWidth+100. That is not greater
		// than VisibleWidth+100, so the removal check above does not release it until it moves
		// further right.
		if (getLastItem().getX() + getLastItem().getWidth() < Props.VisibleWidth
				+ ImageStrip.EDGE_MARGIN)
			this.addNewItemRight();

		if (getFirstItem().getX() + getFirstItem().getWidth() < (-1)
				* ImageStrip.EDGE_MARGIN)
			this.clearItemLeft();
	}

	public void setOffsetX(int offsetX) {
		for (Image i : this)
			i.setOffsetX(offsetX);

	}

}
