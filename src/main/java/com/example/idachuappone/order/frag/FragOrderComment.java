/*
 * Shows orders awaiting review through FragOrderAll, supplying this list's endpoint, a one-shot
 * refresh flag from AppShareData and the count label on the parent's review tab.
 */
package com.example.idachuappone.order.frag;

import com.example.idachuappone.R;
import com.example.idachuappone.order.OrderFragTwo;
import com.example.idachuappone.utils.AppShareData;
import com.example.idachuappone.utils.Constant;

/**
 * 待评价订单列表，数量显示在"待评价"页签上
 */
public class FragOrderComment extends FragOrderAll {

	@Override
	protected int getLayout() {
		return R.layout.frag_order_state;
	}

	@Override
	protected String getUrl() {
		return Constant.PROMPTLY_COMMENT;
	}

	@Override
	protected boolean takeRefresh() {
		// Returns the shared flag and clears it, so each refresh request is reported once and
		// later calls return false until it is set again.
		boolean refresh = AppShareData.isRefreshOrderComment;
		AppShareData.isRefreshOrderComment = false;
		return refresh;
	}

	@Override
	protected void showCount(int count) {
		OrderFragTwo orderFrag = getOrderFrag();
		if (orderFrag != null) {
			// A count of 3 gives 待评价(3); zero or less gives the bare label.
			orderFrag.btn_comment.setText(count > 0 ? "待评价(" + count + ")" : "待评价");
		}
	}
}
