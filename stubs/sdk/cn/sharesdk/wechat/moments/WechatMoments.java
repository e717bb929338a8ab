/* Plain stand-in for ShareSDK's WechatMoments platform (not the maker's code): see Platform. */
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {
	public static final String NAME = "WechatMoments";

	public String getName() {
		return NAME;
	}
}
