/*
 * Binds a list of QuanResults coupons to list rows, reusing each row's child views through a
 * ViewHolder stored as the row tag. For each row, getView reads the coupon's discount and status.
 * The discount picks the price text size and one of two background sizes. The status picks the
 * colors and the wording of the expiry line. The screen width, read once in the constructor,
 * chooses between a smaller and a larger text size; until setList is called the adapter reports
 * zero rows.
 */
package com.example.idachuappone.index.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.idachuappone.R;
import com.example.idachuappone.person.entity.QuanResults;
import com.example.idachuappone.utils.Constant;
import com.example.idachuappone.utils.Utils;

import java.util.List;

public class AdapterYouHui  extends BaseAdapter {

	private Context context;
	private List<QuanResults> list;

	/**
	 * Keeps the caller's list by reference, so later changes to it show on the next redraw;
	 * nothing here calls notifyDataSetChanged.
	 */
	public void setList(List<QuanResults> list) {
		this.list = list;
	}

	/**
	 * The context must be an Activity, because it is cast to one to read the screen width; any
	 * other Context throws ClassCastException.
	 */
	public AdapterYouHui(Context context) {
		this.context = context;
		screenWidth = Utils.getScreenWidth((Activity)context);
	}
	/**
	 * Its zero initializer runs before the constructor body, so the width read in the constructor
	 * is the value that stays.
	 */
	int screenWidth = 0;

	public int getCount() {
		return list == null ? 0 : list.size();
	}

	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LinearLayout.inflate(context,R.layout.simple_my_youhui_list, null);
			holder.tv_quan_name = (TextView) convertView.findViewById(R.id.tv_quan_name);
			holder.tv_time_to = (TextView) convertView.findViewById(R.id.tv_time_to);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.ll_quan_bg = (LinearLayout) convertView.findViewById(R.id.ll_quan_bg);
			holder.tv_quan_desc = (TextView) convertView.findViewById(R.id.tv_quan_desc);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
	    // The price view gets the asset font and fake bold on every bind, whether the row is new
	    // or recycled.
	    Typeface typeface=Typeface.createFromAsset(context.getAssets(), "fonts/Helvetica LT 25 Ultra Light.ttf");
	    TextPaint tp = holder.tv_price.getPaint(); 
	    tp.setFakeBoldText(true); 
	    holder.tv_price.setTypeface(typeface);
	    // The discount must be an integer string, or parseInt throws NumberFormatException. Three
	    // or more digits get smaller text and the wider background: for example, 150 on a
	    // 480-pixel-wide screen is drawn at 40sp, while 50 on a 720-pixel screen is drawn at 70sp.
	    int price=Integer.parseInt(list.get(position).getCoupon().getDiscount());
	    if(price>=100){
	    	if(screenWidth<=480){
	    		holder.tv_price.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
	    	}else{
	    		holder.tv_price.setTextSize(TypedValue.COMPLEX_UNIT_SP, 46);
	    	}
			
		}else{
			if(screenWidth<=480){
				holder.tv_price.setTextSize(TypedValue.COMPLEX_UNIT_SP, 60);
	    	}else{
	    		holder.tv_price.setTextSize(TypedValue.COMPLEX_UNIT_SP, 70);
	    	}
			
		}
		holder.tv_price.setText(price+"");
		
		// A status equal to none of the three checked constants leaves the background, colors and
		// expiry text as the recycled row last had them.
		if (Integer.parseInt(list.get(position).getStatus()) == Constant.COUPON_STATUS_VALID) {
			if(price>=100){
				holder.ll_quan_bg.setBackgroundResource(R.drawable.box_3num);
			}else{
				holder.ll_quan_bg.setBackgroundResource(R.drawable.img_youhui_item_bg_list);
			}
			holder.tv_price.setTextColor(Color.parseColor("#ffffff"));
			holder.tv_time_to.setTextColor(Color.parseColor("#ffffff"));
			holder.tv_quan_name.setTextColor(Color.parseColor("#574a13"));
			holder.tv_time_to.setText("有效期至 "+list.get(position).getTo());
		}else if (Integer.parseInt(list.get(position).getStatus()) == Constant.COUPON_STATUS_LOCKED||Integer.parseInt(list.get(position).getStatus()) == Constant.COUPON_STATUS_USED) {
			if(price>=100){
				holder.ll_quan_bg.setBackgroundResource(R.drawable.box_3num_used);
			}else{
				holder.ll_quan_bg.setBackgroundResource(R.drawable.img_youhui_item_bg_list_ed);
			}
			holder.tv_price.setTextColor(Color.parseColor("#eeeeee"));
			holder.tv_time_to.setTextColor(Color.parseColor("#eeeeee"));
			holder.tv_quan_name.setTextColor(Color.parseColor("#717171"));
			holder.tv_time_to.setText("有效期至 "+list.get(position).getTo()+"（已使用）");
		}else if (Integer.parseInt(list.get(position).getStatus()) == Constant.COUPON_STATUS_EXPIRED) {
			if(price>=100){
				holder.ll_quan_bg.setBackgroundResource(R.drawable.box_3num_used);
			}else{
				holder.ll_quan_bg.setBackgroundResource(R.drawable.img_youhui_item_bg_list_ed);
			}
			holder.tv_price.setTextColor(Color.parseColor("#eeeeee"));
			holder.tv_time_to.setTextColor(Color.parseColor("#eeeeee"));
			holder.tv_quan_name.setTextColor(Color.parseColor("#717171"));
			holder.tv_time_to.setText(list.get(position).getTo()+"（已过期）");
		}
		holder.tv_quan_name.setText(list.get(position).getCoupon().getName());
		// The description must not be null; an empty one hides the view so it takes no space.
		if(list.get(position).getCoupon().getDescription().length()>0){
			holder.tv_quan_desc.setText(list.get(position).getCoupon().getDescription());
			holder.tv_quan_desc.setVisibility(View.VISIBLE);
		}else{
			holder.tv_quan_desc.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class ViewHolder {
		TextView tv_price, tv_time_to, tv_quan_name,tv_quan_desc;
		LinearLayout ll_quan_bg;
	}
}
