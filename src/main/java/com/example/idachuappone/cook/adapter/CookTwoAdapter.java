/*
 * Binds CookResult rows for cook lists, reusing row views through a ViewHolder stored as the
 * view's tag. The cuisine text comes from tags, which joins tag names and colours the one equal to
 * breed. The distance text comes from ComUtil.getTwoSum with location and the cook's "lng,lat"
 * from coordinate. The star icon is picked from the rating in whole-number bands. setList,
 * setBreed and setLocation only store values, so the caller refreshes the view afterwards.
 */
package com.example.idachuappone.cook.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.idachuappone.R;
import com.example.idachuappone.cook.entity.CookResult;
import com.example.idachuappone.cook.entity.Tags;
import com.example.idachuappone.utils.ComUtil;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * Cook rows of the search and favourite lists: head, name, stars, cuisines (the one being searched
 * for stands out), distance from the user's coordinate and bookings.
 */
public class CookTwoAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Supplied by the caller rather than built here.
	 */
	private BitmapUtils bu;
	private List<CookResult> list;
	/**
	 * Cuisine name to highlight; null or empty highlights nothing.
	 */
	private String breed;
	/**
	 * The user's coordinate, passed to ComUtil.getTwoSum together with the cook's "lng,lat".
	 */
	private String location;

	public CookTwoAdapter(Context context, BitmapUtils bu) {
		this.context = context;
		this.bu = bu;
	}

	public void setBreed(String breed) {
		this.breed = breed;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setList(List<CookResult> list) {
		this.list = list;
	}

	public int getCount() {
		return list == null ? 0 : list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.simple_cook_plv_item_two, parent, false);
			holder = new ViewHolder();
			holder.img_cook_head = (ImageView) convertView.findViewById(R.id.img_cook_head);
			holder.img_star = (ImageView) convertView.findViewById(R.id.img_star);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_breed = (TextView) convertView.findViewById(R.id.tv_breed);
			holder.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
			holder.tv_yuding_num = (TextView) convertView.findViewById(R.id.tv_yuding_num);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CookResult cook = list.get(position);
		// The default head is set first so a recycled row does not keep another cook's photo while
		// the new one loads.
		holder.img_cook_head.setImageResource(R.drawable.head);
		bu.display(holder.img_cook_head, cook.getHead_small());
		holder.tv_name.setText(cook.getName());
		holder.img_star.setImageResource(starImage(cook.getStar()));
		holder.tv_breed.setText(tags(cook.getTags()));
		holder.tv_distance.setText(ComUtil.getTwoSum(location, coordinate(cook)));
		// bespeak_num is "0" when the JSON value is null, as set by CookResult.parseJson.
		holder.tv_yuding_num.setText("已预订" + cook.getBespeak_num() + "次");
		return convertView;
	}

	// 菜系用"、"连接, 当前搜索的菜系高亮
	private CharSequence tags(List<Tags> tags) {
		// A cook with no tags is shown as 家常菜.
		if (tags == null || tags.size() == 0) {
			return "家常菜";
		}
		SpannableStringBuilder text = new SpannableStringBuilder();
		for (Tags tag : tags) {
			// The separator goes before every name except the first, e.g. 川菜、粤菜、湘菜.
			if (text.length() > 0) {
				text.append("、");
			}
			// start is taken after the separator, so only the name itself is coloured.
			int start = text.length();
			text.append(tag.getName());
			if (breed != null && breed.length() > 0 && breed.equals(tag.getName())) {
				text.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_two_main)), start,
						text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return text;
	}

	private static String coordinate(CookResult cook) {
		// If either part is missing, an empty string is passed on instead of half a coordinate.
		if (cook.getLng() == null || cook.getLng().length() == 0 || cook.getLat() == null
				|| cook.getLat().length() == 0) {
			return "";
		}
		return cook.getLng() + "," + cook.getLat();
	}

	private static int starImage(String star) {
		// star is "0" when the JSON value is null (CookResult.parseJson), which gives one star.
		double s = Double.valueOf(star);
		// The bands are strict: 4.5 gives five stars, exactly 4.0 gives four, and 1.0 or less
		// gives one.
		if (s > 4) {
			return R.drawable.icon_star05;
		} else if (s > 3) {
			return R.drawable.icon_star04;
		} else if (s > 2) {
			return R.drawable.icon_star03;
		} else if (s > 1) {
			return R.drawable.icon_star02;
		}
		return R.drawable.icon_star01;
	}

	private class ViewHolder {
		ImageView img_cook_head, img_star;
		TextView tv_name, tv_breed, tv_distance, tv_yuding_num;
	}
}
