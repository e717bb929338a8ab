/* Plain stand-in for ShareSDK's Wechat platform (not the maker's code): see Platform. */
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {
	public static final String NAME = "Wechat";

	public String getName() {
		return NAME;
	}
}
