/*
 * Serializable album passed through intents; AlbumHelper increments count with each path added.
 */
package com.example.idachuappone.order.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一个相册：名称、图片数和图片的本地路径
 */
public class ImageBucket implements Serializable {
	private static final long serialVersionUID = 1L;
	public int count = 0;
	public String bucketName;
	public List<String> imageList = new ArrayList<String>();
}
