/* Stand-in for xUtils 2's image source kinds (not the maker's code). */
package com.lidroid.xutils.bitmap.callback;

public enum BitmapLoadFrom {
	MEMORY_CACHE, DISK_CACHE, URI
}
