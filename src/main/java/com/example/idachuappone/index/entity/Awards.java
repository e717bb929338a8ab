/*
 * Holds four reward parts, comment, friend, weixin and alipay, each filled by its own type's
 * parseJson from the matching key of one JSON object.
 */
package com.example.idachuappone.index.entity;

import org.json.JSONObject;

public class Awards {
	private CommentWel comment;

	private Friend friend;

	private Weixin weixin;

	private Alipay alipay;
	
	/**
	 * Only keys present in the JSON are touched: absent keys keep their earlier field values, and
	 * a null json changes nothing. Each field takes the object its parseJson returns, not the
	 * instance created just before.
	 */
	public void parseJson(JSONObject json) {
		if (json != null) {
			if (json.has("comment")) {
				comment = new CommentWel();
				JSONObject jsoncom = json.optJSONObject("comment");
				comment = comment.parseJson(jsoncom);
			}
			if (json.has("friend")) {
				friend = new Friend();
				JSONObject jsoncom = json.optJSONObject("friend");
				friend = friend.parseJson(jsoncom);
			}
			if (json.has("weixin")) {
				weixin = new Weixin();
				JSONObject jsoncom = json.optJSONObject("weixin");
				weixin = weixin.parseJson(jsoncom);
			}
			if (json.has("alipay")) {
				alipay = new Alipay();
				JSONObject jsoncom = json.optJSONObject("alipay");
				alipay = alipay.parseJson(jsoncom);
			}
		}
	}
	
	public CommentWel getComment() {
		return comment;
	}

	public void setComment(CommentWel comment) {
		this.comment = comment;
	}

	public Friend getFriend() {
		return friend;
	}

	public void setFriend(Friend friend) {
		this.friend = friend;
	}

	public Weixin getWeixin() {
		return weixin;
	}

	public void setWeixin(Weixin weixin) {
		this.weixin = weixin;
	}

	public Alipay getAlipay() {
		return alipay;
	}

	public void setAlipay(Alipay alipay) {
		this.alipay = alipay;
	}

	
	
}
