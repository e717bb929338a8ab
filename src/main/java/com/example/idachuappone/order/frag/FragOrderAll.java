/*
 * Loads the order list from getUrl into MyOrderAdapter and handles its row buttons for cancel,
 * pay, finish and comment. Reloads are driven by onResume and by static AppShareData flags, which
 * takeRefresh reads and clears. A successful cancel or finish raises all three order flags and
 * asks the lists held by the OrderFragTwo tagged "order" to refresh. Subclasses override the
 * protected hooks getLayout, getUrl, takeRefresh and showCount.
 */
package com.example.idachuappone.order.frag;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.idachuappone.R;
import com.example.idachuappone.cook.activity.PayPromptlyActivity;
import com.example.idachuappone.cook.activity.PayPromptlyPrivateActivity;
import com.example.idachuappone.cook.entity.CookResult;
import com.example.idachuappone.order.OrderFragTwo;
import com.example.idachuappone.order.activity.MyOrderDetailTwoActivity;
import com.example.idachuappone.order.activity.OrderClearOkActivity;
import com.example.idachuappone.order.activity.SubmitCommentActivity;
import com.example.idachuappone.order.adapter.MyOrderAdapter;
import com.example.idachuappone.person.entity.Order;
import com.example.idachuappone.person.method.OrderMethod;
import com.example.idachuappone.utils.AppShareData;
import com.example.idachuappone.utils.CheckUtil;
import com.example.idachuappone.utils.Constant;
import com.example.idachuappone.utils.CusProSmallBgDialog;
import com.example.idachuappone.utils.MainToast;
import com.example.idachuappone.utils.NetUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 全部订单列表；待支付、待评价两页继承本类，只换接口、布局、刷新标记和按钮上的数量
 */
public class FragOrderAll extends Fragment implements MyOrderAdapter.CallBack, AdapterView.OnItemClickListener {
	private ListView lv_order;
	private TextView tv_data_no;
	private MyOrderAdapter adapter;
	/**
	 * Last loaded orders, null until the first successful load; onItemClick indexes into it by
	 * row.
	 */
	private List<Order> list;
	private CusProSmallBgDialog dialog;
	/**
	 * True once a load has started; cleared on an error code or HTTP failure so the next refresh
	 * retries.
	 */
	private boolean loaded;

	protected int getLayout() {
		return R.layout.frag_order_all;
	}

	protected String getUrl() {
		return Constant.PROMPTLY_ALL;
	}

	/** 读取并清除本页的刷新标记 */
	protected boolean takeRefresh() {
		boolean refresh = AppShareData.isRefreshOrderAll;
		AppShareData.isRefreshOrderAll = false;
		return refresh;
	}

	/** 订单数显示在页签按钮上（全部订单页不显示） */
	protected void showCount(int count) {
	}

	protected OrderFragTwo getOrderFrag() {
		// Null when there is no FragmentManager or no fragment carries the tag "order".
		return getFragmentManager() == null ? null : (OrderFragTwo) getFragmentManager().findFragmentByTag("order");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(getLayout(), null);
		lv_order = (ListView) view.findViewById(R.id.lv_order_list_all);
		tv_data_no = (TextView) view.findViewById(R.id.tv_data_no);
		lv_order.setEmptyView(tv_data_no);
		adapter = new MyOrderAdapter(getActivity(), this);
		// list may still be null here; the adapter receives it again after each load.
		adapter.setList(list);
		lv_order.setAdapter(adapter);
		lv_order.setOnItemClickListener(this);
		dialog = new CusProSmallBgDialog(getActivity());
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	/** 首次显示或刷新标记被置位时重新加载 */
	public void refresh() {
		boolean refresh = takeRefresh();
		// The flag is consumed even when adapter is still null before onCreateView. The first
		// resume still loads because loaded is false.
		if ((refresh || !loaded) && adapter != null) {
			loadData();
		}
	}

	private void loadData() {
		if (!CheckUtil.checkNet(getActivity())) {
			MainToast.show(getActivity(), getResources().getString(R.string.txt_network), Toast.LENGTH_SHORT);
			return;
		}
		// Set before the request so another refresh during the request does not start a second
		// load.
		loaded = true;
		dialog.show();
		OrderMethod.getOrderList(getActivity(), getUrl(), new OrderMethod.SetOrderList() {
			@Override
			public void onSuccess(List<Order> orderList, String result) {
				// The dialog is dismissed first; if the fragment has lost its activity, nothing
				// else is touched.
				dialog.dismiss();
				if (getActivity() == null) {
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(NetUtil.unescapeUnicode(result));
					if (jsonObject.getInt("code") != Constant.RESULT_OK) {
						loaded = false;
						MainToast.show(getActivity(), jsonObject.optString("error"), Toast.LENGTH_SHORT);
						return;
					}
				} catch (Exception e) {
					// A parse error only logs, then falls through and still shows orderList.
					e.printStackTrace();
				}
				list = orderList;
				adapter.setList(list);
				adapter.notifyDataSetChanged();
				// showCount receives 0 when the list is null.
				showCount(list == null ? 0 : list.size());
			}

			@Override
			public void onFail() {
				dialog.dismiss();
				loaded = false;
				if (getActivity() != null) {
					MainToast.show(getActivity(), getResources().getString(R.string.netFail), Toast.LENGTH_SHORT);
				}
			}
		});
	}

	/** 订单变动后三个列表都按标记刷新 */
	private void refreshAll() {
		OrderFragTwo orderFrag = getOrderFrag();
		// Only fragOrderAll is checked before fragOrderPay and fragOrderComment are called.
		// Without the container, only this list refreshes.
		if (orderFrag != null && orderFrag.fragOrderAll != null) {
			orderFrag.fragOrderAll.refresh();
			orderFrag.fragOrderPay.refresh();
			orderFrag.fragOrderComment.refresh();
		} else {
			refresh();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Order order = list.get(position);
		Intent intent = new Intent(getActivity(), MyOrderDetailTwoActivity.class);
		intent.putExtra("id", order.getId());
		// The detail screen treats package_type "3" as a private order.
		intent.putExtra("isPrivate", "3".equals(order.getPackage_type()));
		startActivity(intent);
	}

	@Override
	public void btnClear(final Order order) {
		new AlertDialog.Builder(getActivity()).setMessage("亲，您确定要取消订单吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						post(Constant.PROMPTLY_CLEAR, order.getId(), order);
					}
				}).setNegativeButton("取消", null).create().show();
	}

	@Override
	public void btnPayOk(String id, boolean isPrivate) {
		// Private orders pay through PayPromptlyPrivateActivity; the extras mark this as paying an
		// existing order by id.
		Intent intent = new Intent(getActivity(), isPrivate ? PayPromptlyPrivateActivity.class : PayPromptlyActivity.class);
		intent.putExtra("isorder", true);
		intent.putExtra("isprom", false);
		intent.putExtra("orderid", id);
		startActivity(intent);
	}

	@Override
	public void btnFinish(String id) {
		post(Constant.PROMPTLY_OK, id, null);
	}

	@Override
	public void btnComment(CookResult cookResult, String orderId) {
		Intent intent = new Intent(getActivity(), SubmitCommentActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("cookResult", cookResult);
		bundle.putString("id", orderId);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/** 取消（PROMPTLY_CLEAR）或完成（PROMPTLY_OK）订单 */
	private void post(final String url, String id, final Order order) {
		if (!CheckUtil.checkNet(getActivity())) {
			MainToast.show(getActivity(), getResources().getString(R.string.txt_network), Toast.LENGTH_SHORT);
			return;
		}
		// A non-null order means a cancel and a null order means a finish; either way the id is
		// posted under "id".
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", id);
		dialog.show();
		NetUtil.post(getActivity(), url, map, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialog.dismiss();
				if (getActivity() == null) {
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(NetUtil.unescapeUnicode(responseInfo.result));
					if (jsonObject.getInt("code") == Constant.RESULT_OK) {
						// All three flags are raised before refreshAll so each list reloads once.
						AppShareData.isRefreshOrderAll = true;
						AppShareData.isRefreshOrderPay = true;
						AppShareData.isRefreshOrderComment = true;
						if (order != null) {
							// A cancel also flags isPersonFrag and opens the cancellation screen
							// with the order.
							AppShareData.isPersonFrag = true;
							MainToast.show(getActivity(), "订单已取消", Toast.LENGTH_LONG);
							Intent intent = new Intent(getActivity(), OrderClearOkActivity.class);
							intent.putExtra("order", order);
							startActivity(intent);
						} else {
							MainToast.show(getActivity(), "欢迎下次使用", Toast.LENGTH_LONG);
						}
						refreshAll();
					} else {
						MainToast.show(getActivity(), jsonObject.optString("error"), Toast.LENGTH_SHORT);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dialog.dismiss();
				if (getActivity() != null) {
					MainToast.show(getActivity(), getResources().getString(R.string.netFail), Toast.LENGTH_SHORT);
				}
			}
		});
	}
}
