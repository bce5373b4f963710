/*
 * Holder for one legend row; Legend reads text and image through the getters, while tipo is stored
 * and has no getter.
 */
package com.brirezo.Model;

/**
 * A row of a map legend: its text, the drawable that stands for it and what kind of thing it is.
 */
public class entrylegend {
	String text;
	int image;
	String tipo;

	public entrylegend(String text, int image, String tipo) {
		this.text = text;
		this.image = image;
		this.tipo = tipo;
	}

	public String gettext() {
		return text;
	}

	public int getimage() {
		return image;
	}
}
