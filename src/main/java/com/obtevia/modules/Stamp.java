/*
 * An Item preset to the stamp category, optionally given icon and image.
 */
package com.obtevia.modules;

public class Stamp extends Item {

	public Stamp() {
		setCategory(CATEGORY_STAMP);
	}

	public Stamp(String icon, String image) {
		setCategory(CATEGORY_STAMP);
		setIcon(icon);
		setImage(image);
	}
}
