/*
 * An Item preset to the background category, optionally given its icon and image.
 */
package com.obtevia.modules;

public class Background extends Item {

	public Background() {
		setCategory(CATEGORY_BACKGROUND);
	}

	public Background(String icon, String image) {
		setCategory(CATEGORY_BACKGROUND);
		setIcon(icon);
		setImage(image);
	}

}
