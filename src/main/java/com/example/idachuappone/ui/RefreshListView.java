/*
 * Extends ListView with a footer that loads more items. The footer holds a load button, a loading
 * indicator and a no-more-data image. It is hidden by giving it a negative top padding equal to
 * its measured height. Reaching the bottom and stopping, or tapping the button, reveals the
 * loading view and calls the listener's onLoadMoring. isLoadMoring then blocks further loads until
 * the caller reports back through hideFooterView(boolean). That call also decides whether the
 * button or the no-data image shows next.
 */
package com.example.idachuappone.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.example.idachuappone.R;

public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

	private View footerView;
	private int footerViewHeight;

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// 初始化底部布局
		initFooter();

		// The list listens to its own scrolling. Calling setOnScrollListener from outside would
		// replace this and stop automatic loading.
		setOnScrollListener(this);
	}

	private Button btn_add;
	private ImageView img_none_data;
	private LinearLayout ll_add_data;
	
	private boolean isLoadMoring = false;
	
	// 是否还有更多数据,用于按钮点击 true：还有数据  false：没有数据
	private boolean isadddata=true;

	private void initFooter() {
		footerView = LayoutInflater.from(getContext()).inflate(R.layout.listview_footer, null);
		btn_add = (Button) footerView.findViewById(R.id.btn_add);
		btn_add.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// Ignores taps while a load is already running, so the listener is never asked
				// twice at once.
				if (!isLoadMoring) {
					isLoadMoring = true;
					ll_add_data.setVisibility(View.VISIBLE);
					btn_add.setVisibility(View.GONE);
					img_none_data.setVisibility(View.GONE);
					
					mOnRefreshListener.onLoadMoring();
				}
			}
			
		});
		img_none_data = (ImageView) footerView.findViewById(R.id.img_none_data);
		ll_add_data = (LinearLayout)footerView.findViewById(R.id.ll_add_data);
		
		//手动测量布局控件 设置内边距为 布局高度的负值 即隐藏起来
		footerView.measure(0, 0);
		// Measuring with unspecified specs gives the footer's natural height before layout. That
		// height is used both to hide it here and to hide it again in hideFooter.
		footerViewHeight = footerView.getMeasuredHeight();
		footerView.setPadding(0, -footerViewHeight, 0, 0);
		
		
		addFooterView(footerView);

	}
	
	private boolean isScrollToBottom;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				|| scrollState == OnScrollListener.SCROLL_STATE_FLING) {

			// Even when isadddata is false, this sets isLoadMoring and shows the footer without
			// calling the listener. No more loads start until hideFooterView is called.
			if (isScrollToBottom && !isLoadMoring) {

				isLoadMoring = true;

				// 仍放底部布局 让listview继续展示底部
				footerView.setPadding(0, 0, 0, 0);

				// 设置选中ListView底部
				setSelection(getCount());

				// 回调加载更多
				if (mOnRefreshListener!=null&&isadddata) {
					ll_add_data.setVisibility(View.VISIBLE);
					btn_add.setVisibility(View.GONE);
					img_none_data.setVisibility(View.GONE);
					
					mOnRefreshListener.onLoadMoring();
				}

			}

		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 是否滑动到底部
		if (firstVisibleItem + visibleItemCount == totalItemCount) {
			isScrollToBottom = true;
		} else {
			isScrollToBottom = false;
		}
	}

	private OnRefreshListener mOnRefreshListener;

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.mOnRefreshListener = onRefreshListener;
	}

	// 隐藏FooterView
	public void hideFooter() {
		// 底部布局的上内边距的负值 等于 底部布局的高度
		footerView.setPadding(0, -footerViewHeight, 0, 0);
	}
	/**
	 * Must be called after every load, whether from scrolling or the button, because it is the
	 * only place isLoadMoring is cleared. true shows the button again; false shows the no-data
	 * image and stops later scroll loads. hideFooter only collapses the padding and resets no
	 * flags.
	 */
	public void hideFooterView(boolean isadd){
		isadddata=isadd;
		if (isadd) {
			ll_add_data.setVisibility(View.GONE);
			btn_add.setVisibility(View.VISIBLE);
			img_none_data.setVisibility(View.GONE);
		}else{
			ll_add_data.setVisibility(View.GONE);
			btn_add.setVisibility(View.GONE);
			img_none_data.setVisibility(View.VISIBLE);
		}
		isLoadMoring = false;
	}

}
