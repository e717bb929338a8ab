package com.example.idachuappone.index.action;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.example.idachuappone.cook.activity.CookDetailActivity;
import com.example.idachuappone.cook.activity.CookSearchBreedActivity;
import com.example.idachuappone.cook.activity.PrompTwoCookActivity;
import com.example.idachuappone.index.activity.FamilyFeastActivity;
import com.example.idachuappone.index.activity.FamilyFeastDetailActivity;
import com.example.idachuappone.index.activity.HotDetailActivity;
import com.example.idachuappone.index.entity.Hot;
import com.example.idachuappone.index.entity.PersonExpands;
import com.example.idachuappone.index.entity.Tags;
import com.example.idachuappone.index.entity.Top;
import com.example.idachuappone.index.entity.WelcomeUri;
import com.example.idachuappone.person.activity.MemberDetailActivity;
import com.example.idachuappone.person.activity.MemberTypeActivity;
import com.example.idachuappone.person.activity.WebViewActivity;

/**
 * 首页入口、通知和推送的跳转：网址用内置浏览器打开，idachu:// 链接打开对应界面
 */
public class IndexTwoAction {

	/**
	 * When isUrl is true, uri is ignored and a null or empty url does nothing. When it is false,
	 * url and title are ignored and a null uri or link does nothing.
	 */
	public void activityGoUriorUrl(Context context, WelcomeUri uri, String url, String title, boolean isUrl) {
		if (isUrl) {
			if (url != null && url.length() > 0) {
				Intent intent = new Intent(context, WebViewActivity.class);
				intent.putExtra("url", url);
				intent.putExtra("title", title);
				context.startActivity(intent);
			}
		} else if (uri != null && uri.getUrl() != null) {
			activityGoUri(context, uri.getUrl());
		}
	}

	public void activityGoHot(Context context, Hot hot) {
		activityGoUriorUrl(context, hot.getUri(), hot.getUrl(), hot.getTitle(), hot.isUrl());
	}

	public void activityGoTop(Context context, Top top) {
		activityGoUriorUrl(context, top.getUri(), top.getUrl(), top.getTitle(), top.isUrl());
	}

	public void activityGoTags(Context context, Tags tags) {
		activityGoUriorUrl(context, tags.getUri(), tags.getUrl(), tags.getTitle(), tags.isUrl());
	}

	public void activityGoExpands(Context context, PersonExpands expands) {
		activityGoUriorUrl(context, expands.getUri(), expands.getUrl(), expands.getTitle(), expands.isUrl());
	}

	/** 与 WebViewActivity 拦截的 idachu:// 链接相同 */
	private void activityGoUri(Context context, String link) {
		// Parsed only to read query parameters; the matching below uses the raw string.
		Uri uri = Uri.parse(link);
		Intent intent;
		if (link.contains("idachu://bespeak")) {
			intent = new Intent(context, PrompTwoCookActivity.class);
		} else if (link.contains("idachu://feature/info")) {
			intent = new Intent(context, FamilyFeastDetailActivity.class);
			// getQueryParameter returns null when the parameter is absent, so the id extra is then
			// null.
			intent.putExtra("id", uri.getQueryParameter("id"));
		} else if (link.contains("idachu://feature")) {
			intent = new Intent(context, FamilyFeastActivity.class);
		} else if (link.contains("idachu://party/info")) {
			intent = new Intent(context, HotDetailActivity.class);
			intent.putExtra("id", uri.getQueryParameter("id"));
		} else if (link.contains("idachu://member/list")) {
			intent = new Intent(context, MemberTypeActivity.class);
		} else if (link.contains("idachu://member/info")) {
			intent = new Intent(context, MemberDetailActivity.class);
			intent.putExtra("id", uri.getQueryParameter("id"));
		} else if (link.contains("idachu://kitchener/info")) {
			intent = new Intent(context, CookDetailActivity.class);
			intent.putExtra("id", uri.getQueryParameter("id"));
		} else if (link.contains("idachu://kitchener/search")) {
			intent = new Intent(context, CookSearchBreedActivity.class);
			String tag = uri.getQueryParameter("tag");
			// A missing tag becomes an empty title, while a missing tag_id stays null.
			intent.putExtra("title", tag == null ? "" : tag);
			intent.putExtra("tag_id", uri.getQueryParameter("tag_id"));
		} else {
			// Returns before startActivity when no pattern matches.
			return;
		}
		context.startActivity(intent);
	}
}
