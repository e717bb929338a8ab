package com.example.idachuappone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.example.idachuappone.order.action.OrderAction;
import com.example.idachuappone.person.entity.Order;
import com.example.idachuappone.person.entity.OrderState;
import com.example.idachuappone.utils.NetUtil;

/** Orders as the order and pay screens read them, and OrderAction's state text. */
@RunWith(RobolectricTestRunner.class)
public class OrderEntityTest {

	private static Order order(String json) throws Exception {
		return new Order().parseJson(new JSONObject(NetUtil.unescapeUnicode(json)));
	}

	@Test
	public void orderWithCouponAndPriceItemsTravelsWhole() throws Exception {
		Order order = order("{\"id\":\"21\",\"status\":5,\"package_type\":\"1\",\"package_id\":2,"
				+ "\"pay_price\":\"99\",\"pay_type\":2,\"pay_method\":\"weixin_pay\","
				+ "\"coupon\":{\"id\":\"8\",\"status\":\"2\",\"to\":\"2030-01-01\",\"coupon\":"
				+ "{\"name\":\"新人券\",\"discount\":\"20\",\"description\":\"\"}},"
				+ "\"price_item\":[{\"item_id\":\"1\",\"item_name\":\"优惠券\",\"price\":\"20\","
				+ "\"act\":-1},{\"item_id\":4,\"item_name\":\"加菜\",\"price\":30,\"act\":1}],"
				+ "\"recipes\":[{\"name\":\"宫保鸡丁\"}],\"kitchener\":{\"id\":\"7\",\"name\":\"王师傅\","
				+ "\"work_day\":{\"2030-01-01\":[\"11\"]},\"packages\":[{\"id\":\"1\",\"price\":\"69\"}]},"
				+ "\"parti_item\":{\"first_img\":\"http:\\/\\/x\\/p.png\"}}");
		// the pay screens parse pay_type, and add the held coupon's discount back
		assertEquals(2, Integer.parseInt(order.getPay_type()));
		assertEquals(119.0, Double.valueOf(order.getPay_price())
				+ Double.valueOf(order.getQuanResults().getCoupon().getDiscount()), 0);
		assertEquals("省20元(新人券)", "省" + order.getQuanResults().getDiscount() + "元("
				+ order.getQuanResults().getCoupon().getName() + ")");
		// the list row shows the first extra-dish item
		assertEquals("4", order.getPrice_item().get(1).getItem_id());
		assertEquals("30", order.getPrice_item().get(1).getPrice());
		assertEquals("http://x/p.png", order.getParti_item().getFirst_img());

		// an order travels in an Intent, with its cook, coupon and items
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(order);
		Order copy = (Order) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))
				.readObject();
		assertEquals("11", copy.getKitchener().getWork_day().get(0).getHh()[0]);
		assertEquals("8", copy.getQuanResults().getId());
		assertEquals("宫保鸡丁", copy.getRecipes().get(0).getName());
	}

	@Test
	public void orderWithoutCouponAndPriceItems() throws Exception {
		for (String payType : new String[] { "", ",\"pay_type\":\"\"", ",\"pay_type\":null" }) {
			Order order = order("{\"id\":\"22\",\"status\":\"1\",\"kitchener\":null" + payType + "}");
			assertEquals(0, Integer.parseInt(order.getPay_type()));
			assertNull(order.getQuanResults());
			assertNull(order.getPrice_item());
			assertNull(order.getKitchener());
			assertNull(order.getIs_commented());
			assertEquals("", order.getPay_method());
			assertEquals(0, Integer.parseInt(order.getPackage_id()));
		}
	}

	@Test
	public void stateTextIsTheStatusThenTheNewestStep() throws Exception {
		OrderAction action = new OrderAction();
		OrderState step = new OrderState().parseJson(new JSONObject(
				"{\"name\":\"厨师已接单 请保持电话畅通\",\"dateline\":\"2030-01-01 10:00:00\"}"));
		String state = action.getOrderTimeState(step, order("{\"status\":\"2\"}"));
		// the detail screen splits the text at its first space
		assertEquals("已处理", state.substring(0, state.indexOf(" ")));
		assertEquals("厨师已接单 请保持电话畅通", state.substring(state.indexOf(" ") + 1));
		OrderState empty = new OrderState().parseJson(new JSONObject("{}"));
		assertEquals("待支付 请尽快完成支付", action.getOrderTimeState(empty, order("{\"status\":5}")));
		assertEquals("已完成 服务已完成，欢迎下次使用",
				action.getOrderTimeState(empty, order("{\"status\":\"3\"}")));
	}
}
