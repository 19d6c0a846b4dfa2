/*
 * One picture entry: a file path String or a drawable resource id, with an active flag that is
 * mirrored into preferences for paths, and a used flag for picking rounds.
 */
package de.mivivo.livewallpaper.image;

import de.mivivo.livewallpaper.common.Props;

import java.io.File;
import java.util.Date;

public class ImageUrl {
	private Object object;
	private boolean active;
	private boolean used;
	private String url;
	private Date date;

	public ImageUrl(Object o, boolean select) {
		// For a missing file, lastModified gives 0, so the date becomes the epoch; non-String
		// objects always get the epoch.
		File f = new File(o.toString());

		if (o instanceof String) {
			url = (String) o;
			date = new Date(f.lastModified());
		} else {
			date = new Date(0);
		}

		object = o;
		setActive(select);
	}

	public Date getDate() {
		return date;
	}

	public Object getObject() {
		return object;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		// active starts false, so constructing a path entry with select true writes true under its
		// path, while select false writes nothing.
		if (this.active != active && object instanceof String)
			Props.editor.putBoolean(object.toString(), active);

		this.active = active;
	}

	public boolean isUsed() {
		return used;
	}

	public void setUsed(boolean used) {
		this.used = used;
	}

	@Override
	public boolean equals(Object obj) {
		// Equality and hashCode depend only on url, which is set only for path entries.
		if (obj instanceof ImageUrl) {
			return java.util.Objects.equals(((ImageUrl) obj).url, this.url);
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		int hash = 7;
		hash = 17 * hash + (this.url != null ? this.url.hashCode() : 0);
		return hash;
	}
}
