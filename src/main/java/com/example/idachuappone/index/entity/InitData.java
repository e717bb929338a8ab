package com.example.idachuappone.index.entity;

/**
 * 一条本地缓存: name and the raw JSON text kept under it.
 */
public class InitData {
	private String name, init;

	/**
	 * name is the cache key, and init is the raw JSON stored under it.
	 */
	public InitData(String name, String init) {
		this.name = name;
		this.init = init;
	}

	public String getName() {
		return name;
	}

	public String getInit() {
		return init;
	}
}
