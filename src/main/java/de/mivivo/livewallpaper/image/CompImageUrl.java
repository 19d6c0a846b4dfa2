package de.mivivo.livewallpaper.image;

import java.util.Comparator;

/**
 * Orders entries newest first: a later date sorts before an earlier one, and equal dates compare
 * as 0.
 */
public class CompImageUrl implements Comparator<ImageUrl> {

	@Override
	public int compare(ImageUrl first, ImageUrl second) {
		if (first.getDate().after(second.getDate())){
			return -1;
		}
		if (first.getDate().before(second.getDate())){
			return 1;
		}
		return 0;	
	}

}
