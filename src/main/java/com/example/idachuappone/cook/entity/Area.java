package com.example.idachuappone.cook.entity;

/**
 * A service area of the city, used as the cook search's area filter.
 */
public class Area {
	/**
	 * Both fields are strings as sent, unlike City's int id.
	 */
	private String id, name;

	public Area(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
