package com.example.idachuappone.cook.entity;

import java.io.Serializable;

/**
 * One row of the dish picker: the recipe and whether the user chose it.
 */
public class CookGreedItem implements Serializable {
	/**
	 * Serializable, so it can be put in an Intent or Bundle.
	 */
	private String id, img_small, name, num;
	private boolean isok;

	public CookGreedItem(String id, String img_small, String name, String num, boolean isok) {
		this.id = id;
		this.img_small = img_small;
		this.name = name;
		this.num = num;
		this.isok = isok;
	}

	public String getId() {
		return id;
	}

	public String getImg_small() {
		return img_small;
	}

	public String getName() {
		return name;
	}

	public boolean isIsok() {
		// True when the user chose this dish. The adapter draws the tick from it.
		return isok;
	}

	public void setIsok(boolean isok) {
		this.isok = isok;
	}
}
