/*
 * Hosts the order screen: three tab buttons above a ViewPager whose pages are the FragOrderAll,
 * FragOrderPay and FragOrderComment fragments. Button clicks move the pager, and page changes call
 * initButtonLine so the highlight follows the visible page. Buttons are numbered 1 to 3 for pages
 * 0 to 2. Pages are added only when a UID is stored. On resume, a static AppShareData flag decides
 * whether to show a one-time dialog leading to the app market or IdeaActivity, or just closing.
 */
package com.example.idachuappone.order;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.idachuappone.R;
import com.example.idachuappone.order.frag.FragOrderAll;
import com.example.idachuappone.order.frag.FragOrderComment;
import com.example.idachuappone.order.frag.FragOrderPay;
import com.example.idachuappone.person.activity.IdeaActivity;
import com.example.idachuappone.utils.AppShareData;
import com.example.idachuappone.utils.MainToast;
import com.example.idachuappone.utils.PrefUtil;
import com.example.idachuappone.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class OrderFragTwo extends Fragment implements View.OnClickListener {
	private ViewPager viewPager;
	private OrderAdapter orderAdapter;
	private Button btn_all;
	public Button btn_pay, btn_comment;
	/**
	 * Tab number of the last clicked button, from 1 to 3. It is set by initView and onClick;
	 * swiping pages does not change it.
	 */
	public int index;
	private int loginRequest = 0xff;
	public FragOrderAll fragOrderAll;
	public FragOrderPay fragOrderPay;
	public FragOrderComment fragOrderComment;
	private List<Fragment> lists;

	private Dialog dialogComment;
	private TextView tv_ok;
	private TextView tv_no;
	private TextView tv_next;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.order_two, null);
		// initView must run first, because initData uses the adapter and pager that initView
		// creates.
		initView(view);
		// With no stored UID the adapter keeps a null list, so getCount returns 0 and no order
		// page is created.
		if (PrefUtil.getInstance(getActivity()).getUID() != null) {
			initData();
		}
		return view;
	}

	private void initData() {
		lists = new ArrayList<Fragment>();
		fragOrderAll = new FragOrderAll();
		fragOrderPay = new FragOrderPay();
		fragOrderComment = new FragOrderComment();
		lists.add(fragOrderAll);
		lists.add(fragOrderPay);
		lists.add(fragOrderComment);
		orderAdapter.setList(lists);
		orderAdapter.notifyDataSetChanged();
		// The adapter is notified before page 0 is selected, so the pager already sees all three
		// pages.
		viewPager.setCurrentItem(0);
	}

	/**
	 * 当fragment可见时执行。
	 */
	@Override
	public void onResume() {
		super.onResume();
		showCommentDialog();// 评论弹框
	}

	private void showCommentDialog() {
		if (AppShareData.ISSHOWDIALOGORDERCOMMENT) {
			// The static flag is cleared before the dialog is built, so one setting of it yields a
			// single dialog even across later resumes.
			AppShareData.ISSHOWDIALOGORDERCOMMENT = false;
			dialogComment = new Dialog(getActivity(),
					R.style.cusProgressDialog_has_dim);
			View view = LinearLayout.inflate(getActivity(),
					R.layout.dialog_order_comment, null);
			tv_ok = (TextView) view.findViewById(R.id.tv_ok);
			tv_ok.setOnClickListener(this);

			tv_no = (TextView) view.findViewById(R.id.tv_no);
			tv_no.setOnClickListener(this);

			tv_next = (TextView) view.findViewById(R.id.tv_next);
			tv_next.setOnClickListener(this);

			// The dialog takes 87.5% of the screen width. On a 1080-pixel-wide screen that is
			// (int)(1080 * 0.875) = 945 pixels.
			int width = (int) (Utils.getScreenWidth(getActivity()) * 0.875);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
			dialogComment.setContentView(view, params);
			// Touching outside does not close it; each of its three text buttons dismisses it in
			// onClick.
			dialogComment.setCanceledOnTouchOutside(false);
			dialogComment.show();
		}
	}

	private void initView(View view) {
		btn_all = (Button) view.findViewById(R.id.btn_all);
		btn_all.setOnClickListener(this);
		index = 1;
		btn_pay = (Button) view.findViewById(R.id.btn_pay);
		btn_pay.setOnClickListener(this);
		btn_comment = (Button) view.findViewById(R.id.btn_comment);
		btn_comment.setOnClickListener(this);
		initButtonLine(index);
		viewPager = (ViewPager) view.findViewById(R.id.vp_order);
		// With three pages, a limit of 3 keeps every page alive whichever one is shown.
		viewPager.setOffscreenPageLimit(3);
		orderAdapter = new OrderAdapter(getFragmentManager());
		viewPager.setAdapter(orderAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Page position p is highlighted as tab p + 1, and any position past 1 maps to tab
				// 3.
				if (arg0 == 0) {
					initButtonLine(1);
				} else if (arg0 == 1) {
					initButtonLine(2);
				} else {
					initButtonLine(3);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_all:
				index = 1;
				// false jumps without the scroll animation. onPageSelected then updates the
				// highlight when the page actually changes.
				viewPager.setCurrentItem(0, false);
				break;
			case R.id.btn_pay:
				index = 2;
				viewPager.setCurrentItem(1, false);
				break;
			case R.id.btn_comment:
				index = 3;
				viewPager.setCurrentItem(2, false);
				break;
			case R.id.tv_ok:
				dialogComment.dismiss();
				// startActivity throws when no app handles the market link; the catch turns that
				// into a toast instead of a crash.
				try {
					Uri uri = Uri.parse("market://details?id=com.example.idachuappone");
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				} catch (Exception e) {
					MainToast.show(getActivity(), "没有找到应用市场", Toast.LENGTH_SHORT);
				}

				break;
			case R.id.tv_no:

				dialogComment.dismiss();

				Intent intentIdea = new Intent(getActivity(),
						IdeaActivity.class);
				startActivity(intentIdea);

				break;
			case R.id.tv_next:
				dialogComment.dismiss();
				break;
		}
	}

	// 改变按钮背景
	public void initButtonLine(int index) {
		// All three buttons are first reset to the plain colour and background, then only the
		// chosen one is highlighted. An index outside 1 to 3 leaves none highlighted.
		btn_all.setTextColor(getResources().getColor(
				R.color.color_two_title_txt));
		btn_pay.setTextColor(getResources().getColor(
				R.color.color_two_title_txt));
		btn_comment.setTextColor(getResources().getColor(
				R.color.color_two_title_txt));
		btn_all.setBackgroundResource(R.drawable.img_order_left);
		btn_pay.setBackgroundResource(R.drawable.img_order_middle);
		btn_comment.setBackgroundResource(R.drawable.img_order_right);
		switch (index) {
			case 1:
				btn_all.setTextColor(getResources().getColor(R.color.white));
				btn_all.setBackgroundResource(R.drawable.img_order_left_p);
				break;
			case 2:
				btn_pay.setTextColor(getResources().getColor(R.color.white));
				btn_pay.setBackgroundResource(R.drawable.img_order_middle_p);
				break;
			case 3:
				btn_comment
						.setTextColor(getResources().getColor(R.color.white));
				btn_comment.setBackgroundResource(R.drawable.img_order_right_p);
				break;
			default:
				break;
		}
	}

	private class OrderAdapter extends FragmentStatePagerAdapter {
		private List<Fragment> list;

		public OrderAdapter(FragmentManager fm) {
			super(fm);
		}

		public void setList(List<Fragment> list) {
			this.list = list;
		}

		@Override
		public Fragment getItem(int arg0) {
			// 列表未设置时返回null
			return list == null ? null : list.get(arg0);
		}

		@Override
		public int getCount() {
			// A count of 0 while the list is unset means the pager asks getItem for no pages
			// before initData runs.
			return list == null ? 0 : list.size();
		}
	}
}
