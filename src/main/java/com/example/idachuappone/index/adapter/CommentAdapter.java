/*
 * Shows user comments as list rows, each with the author's name and level badge, a star icon
 * picked from the rating, a formatted time, the text and a grid of attached images. Data arrives
 * through setDataForLoader, which replaces or extends the adapter's own list and then redraws.
 * Rows are recycled through a ViewHolder kept in the view tag. Each image grid gets a fresh
 * CommentImgAdapter carrying the title set by setTitle, and tapping a level badge opens
 * MemberTypeActivity.
 */
package com.example.idachuappone.index.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.idachuappone.R;
import com.example.idachuappone.index.entity.Comment;
import com.example.idachuappone.person.activity.MemberTypeActivity;
import com.example.idachuappone.utils.ComUtil;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends BaseAdapter {
	/**
	 * Handed to each image adapter at bind time; set it before rows bind, as rows bound earlier
	 * keep the old value.
	 */
	private String title ;
	private Context context;
	private List<Comment> list;
	private BitmapUtils bu;
	/**
	 * A shared field rather than a local; getView reassigns it before every use.
	 */
	ViewHolder holder = null;

	public void setTitle(String title) {
		this.title = title;
	}

	public CommentAdapter(Context context,BitmapUtils bu) {
		this.context = context;
		this.bu = bu;
		list = new ArrayList<Comment>();
	}

	/**
	 * Copies the entries into the adapter's own list, so later changes to the argument are not
	 * seen, and passing null throws in addAll. Pass true for a first page or refresh, false to
	 * append the next page.
	 */
	public void setDataForLoader(List<Comment> list, boolean isClear) {
		if (isClear)
			this.list.clear();
		this.list.addAll(list);
		notifyDataSetChanged();
	}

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

		if (convertView == null) {
			convertView = LinearLayout.inflate(context,R.layout.simple_comment_item, null);
			holder = new ViewHolder();
			holder.gv=(GridView)convertView.findViewById(R.id.gv_list);
			holder.img_star = (ImageView) convertView.findViewById(R.id.img_star);
			holder.img_degree = (ImageView) convertView.findViewById(R.id.img_degree);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
			holder.ll_gv_isvis = (LinearLayout) convertView.findViewById(R.id.ll_gv_isvis);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Comment c = list.get(position);
		// Without a user or with a blank name, the row shows a fixed placeholder name and no
		// badge. Levels 0 to 5 are mapped; any other value leaves the badge as the recycled row
		// had it.
		if(c.getUser()!=null&&c.getUser().getName()!=null&&c.getUser().getName().trim().length()>0){
			holder.tv_name.setText(c.getUser().getName());
			if(c.getUser().getDegree() == 0){
				holder.img_degree.setVisibility(View.GONE);
			}else if(c.getUser().getDegree() ==1 ){
				holder.img_degree.setVisibility(View.VISIBLE);
				holder.img_degree.setImageResource(R.drawable.name_experience_vip);
			}else if(c.getUser().getDegree() ==2 ){
				holder.img_degree.setVisibility(View.VISIBLE);
				holder.img_degree.setImageResource(R.drawable.name_general_vip);
			}else if(c.getUser().getDegree() ==3 ){
				holder.img_degree.setVisibility(View.VISIBLE);
				holder.img_degree.setImageResource(R.drawable.name_sliver_vip);
			}else if(c.getUser().getDegree() ==4 ){
				holder.img_degree.setVisibility(View.VISIBLE);
				holder.img_degree.setImageResource(R.drawable.name_god_vip);
			}else if(c.getUser().getDegree() ==5 ){
				holder.img_degree.setVisibility(View.VISIBLE);
				holder.img_degree.setImageResource(R.drawable.name_diamond_vip);
			}
		}else{
			holder.tv_name.setText("匿名");
			holder.img_degree.setVisibility(View.GONE);
		}
		// The thresholds are strict greater-than: a rating of 4.5 shows five stars, exactly 4
		// shows four, 3.0 shows three, and anything up to 1 shows one. The rating must parse as a
		// number.
		if(Double.valueOf(c.getStar())>4){
			holder.img_star.setImageResource(R.drawable.icon_star05);
		}else if(Double.valueOf(c.getStar())>3){
			holder.img_star.setImageResource(R.drawable.icon_star04);
		}else if(Double.valueOf(c.getStar())>2){
			holder.img_star.setImageResource(R.drawable.icon_star03);
		}else if(Double.valueOf(c.getStar())>1){
			holder.img_star.setImageResource(R.drawable.icon_star02);
		}else{
			holder.img_star.setImageResource(R.drawable.icon_star01);
		}
		holder.tv_time.setText(ComUtil.FormatCalenderTime2(c.getDateline()));
		holder.tv_comment.setText(c.getContent());
		// A new image adapter is built on every bind, so a recycled grid never shows the previous
		// comment's pictures.
		if(c.getImgs()!=null&&c.getImgs().size()>0){
			holder.ll_gv_isvis.setVisibility(View.VISIBLE);
			holder.ll_gv_isvis.setFocusable(false);
			CommentImgAdapter adapter =new CommentImgAdapter(context,bu);
			adapter.setList(c.getImgs());
			adapter.setTitle(title);
			holder.gv.setAdapter(adapter);
		}else{
			holder.ll_gv_isvis.setVisibility(View.GONE);
		}
		
		holder.img_degree.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent  = new Intent(context, MemberTypeActivity.class);
        		context.startActivity(intent);
			}
		});

		return convertView;
	}

	private class ViewHolder {
		TextView tv_name,tv_time,tv_comment;
		GridView gv;
		ImageView img_star,img_degree;
		LinearLayout ll_gv_isvis;
	}
}
