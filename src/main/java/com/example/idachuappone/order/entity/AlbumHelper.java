/*
 * Groups phone images into albums from MediaStore. init must be called first because the query
 * uses its context, and the last non-empty result is cached.
 */
package com.example.idachuappone.order.entity;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册帮助类：通过MediaStore按相册读取手机里的图片
 */
public class AlbumHelper {
	private Context context;
	private List<ImageBucket> buckets;

	public void init(Context context) {
		this.context = context;
	}

	/**
	 * 按相册返回图片，refresh为false时用上次的结果；从不返回null
	 */
	public List<ImageBucket> getImagesBucketList(boolean refresh) {
		// An empty result is never reused, so each call queries again until images appear.
		if (!refresh && buckets != null && buckets.size() > 0) {
			return buckets;
		}
		Map<String, ImageBucket> map = new LinkedHashMap<String, ImageBucket>();
		String[] columns = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		Cursor cur = null;
		try {
			// Sorting newest first makes each album list its newest image first. Through the
			// LinkedHashMap, albums keep the order of their newest image.
			cur = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null,
					null, MediaStore.Images.Media.DATE_ADDED + " DESC");
			while (cur != null && cur.moveToNext()) {
				String path = cur.getString(0);
				if (path == null) {
					continue;
				}
				String bucketId = cur.getString(1);
				ImageBucket bucket = map.get(bucketId);
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.bucketName = cur.getString(2) == null ? "" : cur.getString(2);
					map.put(bucketId, bucket);
				}
				bucket.imageList.add(path);
				bucket.count++;
			}
		} catch (Exception e) {
			// Errors are logged, and whatever albums were built so far are still returned.
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		buckets = new ArrayList<ImageBucket>(map.values());
		return buckets;
	}
}
