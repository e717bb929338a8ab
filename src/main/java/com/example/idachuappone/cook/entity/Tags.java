package com.example.idachuappone.cook.entity;

import java.io.Serializable;

/**
 * A cuisine tag of the cook filters and of a cook (keys id, name, icon).
 */
public class Tags implements Serializable {
	/**
	 * Serializable, so a cook's tags travel with CookResult. CookFragTwo uses an empty id for its
	 * "全部" row.
	 */
	private String id, name, icon;

	public Tags(String id, String name, String icon) {
		this.id = id;
		this.name = name;
		this.icon = icon;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
