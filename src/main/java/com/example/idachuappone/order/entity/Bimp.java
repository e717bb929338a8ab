/*
 * Static list of chosen comment image paths shared between screens.
 */
package com.example.idachuappone.order.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论时已选择的本地图片路径（最多10张），选图页写入，评论页读取。
 */
public class Bimp {
	public static List<String> drr = new ArrayList<String>();
}
