/* Plain stand-in for ShareSDK's SinaWeibo platform (not the maker's code): see Platform. */
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {
	public static final String NAME = "SinaWeibo";

	public String getName() {
		return NAME;
	}

	public static class ShareParams extends Platform.ShareParams {
		private static final long serialVersionUID = 1L;
	}
}
