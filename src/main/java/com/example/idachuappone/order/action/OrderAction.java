package com.example.idachuappone.order.action;

import com.example.idachuappone.person.entity.Order;
import com.example.idachuappone.person.entity.OrderState;

/**
 * Texts of an order's state.
 */
public class OrderAction {
	/** Labels of the order status 1..6, as the order list shows them. */
	private static final String[] STATES = { "处理中", "已处理", "已完成", "已取消", "待支付", "服务中" };
	/**
	 * Indexed in step with STATES. Keep both arrays the same length and order.
	 */
	private static final String[] DETAILS = { "订单已提交，客服专员稍后会联系您", "已为您安排厨师，请保持电话畅通",
			"服务已完成，欢迎下次使用", "订单已取消", "请尽快完成支付", "厨师正在为您服务" };

	/**
	 * @return "state detail": the order status label, a space, then the newest timeline step (or
	 *         the status's default text when the step has none)
	 */
	public String getOrderTimeState(OrderState newest, Order order) {
		// A non-numeric status throws NumberFormatException.
		int status = Integer.parseInt(order.getStatus());
		// Example: status 5 with a blank step name gives "待支付 请尽快完成支付". Statuses outside 1..6 get
		// "订单" and keep the step name as it is, even when blank.
		boolean known = status >= 1 && status <= STATES.length;
		String detail = newest.getName().trim();
		if (detail.length() == 0 && known) {
			detail = DETAILS[status - 1];
		}
		return (known ? STATES[status - 1] : "订单") + " " + detail;
	}
}
