/*
 * One pending icon load: the index into the icon array and the callback to notify.
 */
package com.mivorio.dev304875.app305576;

final class IconRequest {

	final IconLoader loader;
	
	public int iconIndex;
	public DrawableCallback target;

	IconRequest(IconLoader loader) {
		this.loader = loader;
	}
}
