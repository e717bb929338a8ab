/*
 * Binds a list of Order objects into rows of an order list, showing the package, meal time,
 * amount, cook and a status label, plus action buttons that depend on status. getView inflates or
 * recycles a row and caches its views in a ViewHolder. It resets every button through hideButton,
 * then reveals only the ones the order's status allows. Cancel, pay, finish and comment taps go
 * back to the host through CallBack. Taps on the cook's name or avatar, and on the refund buttons,
 * start activities directly from the adapter's Context. setList only stores the reference, so the
 * caller must refresh the list view itself.
 */
package com.example.idachuappone.order.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.idachuappone.R;
import com.example.idachuappone.cook.action.CookAction;
import com.example.idachuappone.cook.activity.CookDetailActivity;
import com.example.idachuappone.cook.entity.CookResult;
import com.example.idachuappone.cook.entity.Recipe;
import com.example.idachuappone.order.activity.OrderClearTimeActivity;
import com.example.idachuappone.person.activity.WebViewActivity;
import com.example.idachuappone.person.entity.Order;
import com.example.idachuappone.person.entity.OrderPriceItem;
import com.example.idachuappone.utils.BitmapUtilHelper;
import com.example.idachuappone.utils.ComUtil;
import com.example.idachuappone.utils.Constant;
import com.example.idachuappone.utils.MainToast;
import com.example.idachuappone.utils.Utils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.util.List;

/**
 * 我的订单适配器
 *
 */
public class MyOrderAdapter extends BaseAdapter{

	/**
	 * The order rows; while null, getCount reports zero rows and getItem returns null.
	 */
	private List<Order> list;
	private Context context;
	private CallBack callBack;
	/**
	 * Image loader, created in the constructor, used for the dish image and the cook avatar.
	 */
	private BitmapUtils bu;
	/**
	 * Decides whether a cook's detail screen may open; a non-null result is shown as a toast
	 * instead.
	 */
	private CookAction cookAction;
	
	public MyOrderAdapter(Context context,CallBack callBack) {
		this.context = context;
		this.callBack = callBack;
		bu = BitmapUtilHelper.createBitmapUtil(context);
		cookAction = new CookAction();
	}
	
	/**
	 * Keeps the given reference and does not notify the list view, so callers must trigger the
	 * refresh.
	 */
	public void setList(List<Order> list){
		this.list = list;
	}
	
	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids do not follow an order across setList calls.
		return position;
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflation and the view lookups happen only for a new row; a recycled row reuses the
		// holder kept in its tag.
		if(convertView == null){
			convertView = LinearLayout.inflate(context, R.layout.simple_my_order_two, null);
			holder = new ViewHolder();
			holder.tv_package = (TextView) convertView.findViewById(R.id.tv_package);
			holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.img_greed = (ImageView) convertView.findViewById(R.id.img_greed);
			holder.img_head = (ImageView) convertView.findViewById(R.id.img_head);
			holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
			holder.tv_add_greed = (TextView) convertView.findViewById(R.id.tv_add_greed);
			holder.ll_private = (LinearLayout) convertView.findViewById(R.id.ll_private);
			holder.btn_order_back_money = (Button) convertView.findViewById(R.id.btn_order_back_money);
			holder.btn_order_back_money_ok = (Button) convertView.findViewById(R.id.btn_order_back_money_ok);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		final Order order = list.get(position);
		// Cleared first because a recycled row may still show the previous order's text. Then the
		// first price item with id "4" fills it and the loop stops; a price of 30 gives "加菜/30元".
		holder.tv_add_greed.setText("");
		if(order.getPrice_item() != null && order.getPrice_item().size() > 0){
			for(int i = 0; i < order.getPrice_item().size(); i++){
				OrderPriceItem orderPriceItem = order.getPrice_item().get(i);
				if(orderPriceItem.getItem_id().equals("4")){
					holder.tv_add_greed.setText("加菜/"+orderPriceItem.getPrice() + "元");
					break;
				}
			}
		}
		Log.v("AAA", order.getPackage_type());
		//支付
		holder.ll_pay = (LinearLayout) convertView.findViewById(R.id.ll_pay);
		holder.btn_pay_clear = (Button) convertView.findViewById(R.id.btn_pay_clear);
		// Listeners are reattached on each bind so the captured final order belongs to the current
		// position, not to an order the recycled view showed earlier.
		holder.btn_pay_clear.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				callBack.btnClear(order);
			}
		});
		holder.btn_pay_ok = (Button) convertView.findViewById(R.id.btn_pay_ok);
		holder.btn_pay_ok.setOnClickListener(new OnClickListener() {
			 
			@Override
			public void onClick(View v) {
				// The second callback argument is true only when package_type is "3".
				boolean privateParty = false;
				if(order.getPackage_type().equals("3")){
					privateParty = true;
				}
				callBack.btnPayOk(order.getId(),privateParty);
			}
		});
		holder.btn_daichuli_clear = (Button) convertView.findViewById(R.id.btn_daichuli_clear);
		holder.btn_daichuli_clear.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				callBack.btnClear(order);
			}
		});
		holder.btn_chulizhong_clear = (Button) convertView.findViewById(R.id.btn_chulizhong_clear);
		holder.btn_chulizhong_clear.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				callBack.btnClear(order);
			}
		});
		holder.ll_fuwuzhong = (LinearLayout) convertView.findViewById(R.id.ll_fuwuzhong);
		holder.btn_fuwuzhong_ok = (Button) convertView.findViewById(R.id.btn_fuwuzhong_ok);
		holder.btn_fuwuzhong_ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				callBack.btnFinish(order.getId());
			}
		});
		holder.btn_comment = (Button) convertView.findViewById(R.id.btn_comment);
		holder.btn_comment.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				callBack.btnComment(order.getKitchener(),order.getId());
			}
		});
		// Resets every action button so state from a recycled row does not leak; the status
		// branches below then reveal only what the current order needs.
		hideButton(holder);
		
		String state = "";
		// The status must parse as an integer or parseInt throws. A status matching none of the
		// constants leaves the label empty and every button hidden.
		if(Integer.parseInt(order.getStatus()) == Constant.BESPEAK_CREATED){//待处理
			holder.btn_daichuli_clear.setVisibility(View.VISIBLE);
			state = "处理中";
		}else if(Integer.parseInt(order.getStatus()) == Constant.BESPEAK_DOING){//处理中
			holder.btn_chulizhong_clear.setVisibility(View.VISIBLE);
			state = "已处理";
		}else if(Integer.parseInt(order.getStatus()) == Constant.BESPEAK_FINISHED){//已完成
			// The comment button appears only when the order has a cook whose id is neither null
			// nor the string "null" and is_commented parses to 0. Every other finished case shows
			// just the label.
			if(order.getKitchener() == null || order.getKitchener().getId() == null || order.getKitchener().getId().equals("null")){
				state = "已完成";
			}else{
				if(order.getIs_commented() == null){
					state = "已完成";
				}else{
					if(Integer.parseInt(order.getIs_commented()) == 0){
						holder.btn_comment.setVisibility(View.VISIBLE);
						state = "已完成";
					}else{
						//已评论
						state = "已完成";
					}
				}
			}
		}else if(Integer.parseInt(order.getStatus()) == Constant.BESPEAK_CANCELED){//已取消
			state = "已取消";
			//退款按钮
			if (order.getPay_method().equals("alipay_pay") || order.getPay_method().equals("weixin_pay")) {
				holder.btn_order_back_money.setVisibility(View.VISIBLE);
				if(order.getRefund_status().equals("4")){
					holder.btn_order_back_money.setVisibility(View.GONE);
					holder.btn_order_back_money_ok.setVisibility(View.VISIBLE);
				}
			}
		}else if(Integer.parseInt(order.getStatus()) == Constant.BESPEAK_WAITING_PAY){//待支付
			holder.ll_pay.setVisibility(View.VISIBLE);
			state = "待支付";
		}else if(Integer.parseInt(order.getStatus()) == Constant.BESPEAK_WORKING){//服务中
			holder.ll_fuwuzhong.setVisibility(View.VISIBLE);
			state = "服务中";
		}
		holder.tv_state.setText(state);
		
		// Cleared so a row without a cook does not keep the click listener of the order that used
		// this view before.
		holder.tv_name.setOnClickListener(null);
		holder.img_head.setOnClickListener(null);
		// Package id 6, and any order lacking a real cook id, get the placeholder text and default
		// avatar. Only the else path loads images and sets click handling.
		if(Integer.parseInt(order.getPackage_id())==6){
			holder.tv_name.setText("客服联系并推荐厨师");
			holder.img_greed.setImageResource(-1);
			holder.img_head.setImageResource(R.drawable.order_two_chief);
		}else{
				//头像和名字
			if(order.getKitchener() == null || order.getKitchener().getId() == null || order.getKitchener().getId().equals("null")){
				holder.tv_name.setText("客服联系并推荐厨师");
				holder.img_greed.setImageResource(-1);
				holder.img_head.setImageResource(R.drawable.order_two_chief);
			}else{
				holder.tv_name.setText(order.getKitchener().getName());
				// For package type "3" the dish image comes from parti_item's first image;
				// otherwise it comes from the first recipe's small image, so that recipe list must
				// not be empty.
				if(order.getPackage_type().equals("3")){
					bu.display(holder.img_greed, order.getParti_item().getFirst_img());
				}else{
					bu.display(holder.img_greed, order.getKitchener().getRecipe().get(0).getImg_small());
				}
				// The avatar loads asynchronously. On success it is replaced by a rounded crop,
				// passing 16 dp converted to pixels; on failure the view is left unchanged.
				bu.display(holder.img_head, order.getKitchener().getHead_small(), new BitmapLoadCallBack<View>() {
					
					@Override
					public void onLoadFailed(View arg0, String arg1, Drawable arg2) {
						
					}
					@Override
					public void onLoadCompleted(View arg0, String arg1, Bitmap bitmap,
							BitmapDisplayConfig arg3, BitmapLoadFrom arg4) {
						((ImageView)arg0).setImageBitmap(BitmapUtilHelper.
								getCroppedRoundBitmap(bitmap, Utils.dip2px(context, 16)));
					}
				});
				
				holder.tv_name.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Type "3" opens a web page titled with the cook's name. Other types open
						// the cook detail screen only when isCookService returns null; otherwise
						// its message is toasted. The avatar handler below repeats this logic.
						if(order.getPackage_type().equals("3")){
							Intent goWebView = new Intent();
							goWebView.putExtra("title", order.getKitchener().getName() + "");
							goWebView.putExtra("url", "http://www.dinner-service.example/document/view/62");
							goWebView.setClass(context, WebViewActivity.class);
							context.startActivity(goWebView);
						}else{
							String errorStr = cookAction.isCookService(order.getKitchener());
							if(errorStr == null){
								Intent toRecipe = new Intent(context, CookDetailActivity.class);
								toRecipe.putExtra("id", order.getKitchener().getId());
								context.startActivity(toRecipe);
							}else{
								MainToast.show(context, errorStr, Toast.LENGTH_SHORT);
							}
						}
					}
				});
				holder.img_head.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(order.getPackage_type().equals("3")){
							Intent goWebView = new Intent();
							goWebView.putExtra("title", order.getKitchener().getName() + "");
							goWebView.putExtra("url", "http://www.dinner-service.example/document/view/62");
							goWebView.setClass(context, WebViewActivity.class);
							context.startActivity(goWebView);
						}else{
							String errorStr = cookAction.isCookService(order.getKitchener());
							if(errorStr == null){
								Intent toRecipe = new Intent(context, CookDetailActivity.class);
								toRecipe.putExtra("id", order.getKitchener().getId());
								context.startActivity(toRecipe);
							}else{
								MainToast.show(context, errorStr, Toast.LENGTH_SHORT);
							}
						}
					}
				});
			}
		}

		// The price string must parse as a double. A zero price shows the name alone, so "0" gives
		// just the name, while "188" gives "name/188元".
		if(Double.valueOf(order.getPackage_price()) == 0){
			holder.tv_package.setText(order.getPackage_name());
		}else{
			holder.tv_package.setText(order.getPackage_name() + "/" + order.getPackage_price() + "元");
		}
		
		// The order date goes through ComUtil.FormatCalenderTime1 and is prefixed with the
		// meal-time label.
		holder.tv_time.setText("用餐时间：" + ComUtil.FormatCalenderTime1(order.getDate()));
		holder.tv_money.setText("￥" + order.getPay_price());
		//待退款页面
		holder.btn_order_back_money.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,OrderClearTimeActivity.class);
				intent.putExtra("order", order);
				context.startActivity(intent);
			}
		});
		holder.btn_order_back_money_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,OrderClearTimeActivity.class);
				intent.putExtra("order", order);
				context.startActivity(intent);
			}
		});
		// Ingredient status "1" makes the three cancel buttons INVISIBLE, keeping their layout
		// space. This check runs after the status logic, so it overrides any button that logic
		// revealed.
		if(order.getIngredient_status()!=null){
			if(order.getIngredient_status().equals("1")){
				holder.btn_pay_clear.setVisibility(View.INVISIBLE);
				holder.btn_chulizhong_clear.setVisibility(View.INVISIBLE);
				holder.btn_daichuli_clear.setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}
	
	/**
	 * 隐藏所有按钮
	 * @param holder
	 */
	private void hideButton(ViewHolder holder){
		// btn_pay_clear is set visible while its parent ll_pay is gone. Whenever ll_pay is shown
		// for a waiting-pay order, the cancel button appears with it unless the ingredient check
		// hides it.
		holder.ll_pay.setVisibility(View.GONE);
		holder.btn_pay_clear.setVisibility(View.VISIBLE);
		holder.btn_daichuli_clear.setVisibility(View.GONE);
		holder.btn_chulizhong_clear.setVisibility(View.GONE);
		holder.ll_fuwuzhong.setVisibility(View.GONE);
		holder.btn_comment.setVisibility(View.GONE);
		holder.btn_order_back_money.setVisibility(View.GONE);
		holder.btn_order_back_money_ok.setVisibility(View.GONE);
	}
	
	/**
	 * Holds one row's views and is stored as that row's tag, so findViewById is skipped when the
	 * row is recycled.
	 */
	private class ViewHolder{
		private TextView tv_package,tv_state,tv_time,tv_name,tv_add_greed;
		private ImageView img_greed,img_head;
		private TextView tv_money;
		private LinearLayout ll_pay,ll_fuwuzhong,ll_private;
		private Button btn_comment,btn_pay_clear,btn_daichuli_clear,btn_chulizhong_clear,btn_fuwuzhong_ok,btn_pay_ok,btn_order_back_money,btn_order_back_money_ok;
	}
	
	/**
	 * Implemented by the host screen, which performs the cancel, payment, finish and comment
	 * actions for the tapped order.
	 */
	public interface CallBack{
		public void btnClear(Order order);
		public void btnPayOk(String id,boolean isPrivate);
		public void btnFinish(String id);
		public void btnComment(CookResult cookResult,String orderId);
	}
}
