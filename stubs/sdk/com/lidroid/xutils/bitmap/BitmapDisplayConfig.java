/* Stand-in for xUtils 2's display settings (not the maker's code): defaults only. */
package com.lidroid.xutils.bitmap;

/**
 * Holds no settings, unlike xUtils's, which carries the loading drawables and size limits.
 */
public class BitmapDisplayConfig {
}
