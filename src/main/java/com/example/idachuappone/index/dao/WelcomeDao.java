package com.example.idachuappone.index.dao;

import com.example.idachuappone.index.entity.InitData;

/**
 * 首页数据的本地缓存，按名字一条
 */
public interface WelcomeDao {
	/**
	 * add is for a name not stored yet and update for one that is. Call selectByName first to tell
	 * which.
	 */
	void add(InitData initData);

	void update(InitData initData);

	/** null when there is no row of that name */
	InitData selectByName(String name);
}
