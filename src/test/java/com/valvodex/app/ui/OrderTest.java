/*
 * Walks the order flow for a bound phone: the order list, the detail screen opened from a row, and
 * the rating screen that sends stars, tags and text to the backend. orders binds a phone that has
 * seeded orders and waits for the list adapter, which is set only once the orders arrive. The
 * rating test reads the current order shared on MapApplication, checks the visit the backend
 * stored, then resets the count and sends the same order again, expecting the server to refuse it.
 */
package com.valvodex.app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valvodex.app.entity.MyView;
import com.valvodex.app.util.OrderBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class OrderTest extends AppTestBase {
	private static ListView orders() throws Exception {
		bindPhone("13812345678");
		MYOrderActivity activity = Robolectric.setupActivity(MYOrderActivity.class);
		final ListView list = (ListView) activity.findViewById(R.id.list_order);
		// The adapter stays null until the orders have loaded, so waiting for it shows the request
		// has finished.
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void ordersOfTheBoundPhoneAreListed() throws Exception {
		ListView list = orders();
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("消费79元", text(row, R.id.order_item_name));
		assertEquals("福田区深南大道6008号", text(row, R.id.tv_start));
		assertEquals("未评价", text(row, R.id.order_item_status));
		assertEquals("已评价", text(list.getAdapter().getView(1, null, list), R.id.order_item_status));
	}

	@Test
	public void phoneWithoutOrdersShowsNoData() throws Exception {
		bindPhone("13000000000");
		final MYOrderActivity activity = Robolectric.setupActivity(MYOrderActivity.class);
		// A phone with no orders gets the nodata view instead of rows.
		waitFor(() -> activity.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
	}

	@Test
	public void unratedOrderIsRatedWithTagsOnceOnly() throws Exception {
		ListView list = orders();
		list.performItemClick(null, 0, 0);
		// The list's context is the activity that owns it, which is the activity nextStarted
		// needs.
		Intent details = nextStarted((android.app.Activity) list.getContext());
		OrderDatailActivit detail = Robolectric.buildActivity(OrderDatailActivit.class, details).setup().get();
		assertEquals("王建国", text(detail.getWindow().getDecorView(), R.id.userorder_item_name));
		detail.findViewById(R.id.start_envaluate).performClick();
		Intent rate = nextStarted(detail);
		assertEquals(EnvaluateActivity.class.getName(), rate.getComponent().getClassName());

		EnvaluateActivity envaluate = Robolectric.buildActivity(EnvaluateActivity.class, rate).setup().get();
		// Four stars, an attitude tag and a fee tag are chosen; the stored content below shows the
		// tag texts in click order, followed by the typed text.
		envaluate.findViewById(R.id.four).performClick();
		MyView attitude = (MyView) envaluate.findViewById(R.id.no_attitude);
		attitude.performClick();
		envaluate.findViewById(R.id.much_money).performClick();
		// One click leaves MyView's own checked flag set.
		assertTrue(attitude.isChecked_flag());
		((TextView) envaluate.findViewById(R.id.feedback)).setText("希望准时");
		envaluate.findViewById(R.id.commit_envaluate).performClick();
		waitForToast("评价成功，感谢您的评价!");
		OrderBean bean = ((MapApplication) envaluate.getApplication()).curentBean;
		// A successful rating raises the shared order's count to 1, which is what makes the detail
		// screen refuse a second rating.
		assertEquals(1, bean.getEnvaluationCount());
		String visits = backendGet("/returnVisits/KX1001");
		assertTrue(visits, visits.contains("\"content\":\"服务态度差多收代驾费希望准时\",\"starLevel\":4"));

		// the same order again, as an earlier screen still holding it unrated would send it
		bean.setEnvaluationCount(0);
		// The same rate intent builds a fresh screen, so only the server can tell that the order
		// has already been rated.
		EnvaluateActivity again = Robolectric.buildActivity(EnvaluateActivity.class, rate).setup().get();
		again.findViewById(R.id.commit_envaluate).performClick();
		waitForToast("提交失败，该订单已经被评价!");
	}

	@Test
	public void ratedOrderAndOverlongTextAreRefused() throws Exception {
		ListView list = orders();
		list.performItemClick(null, 1, 0);
		OrderDatailActivit detail = Robolectric.buildActivity(OrderDatailActivit.class,
				nextStarted((android.app.Activity) list.getContext())).setup().get();
		detail.findViewById(R.id.start_envaluate).performClick();
		assertEquals("此订单已评价!", ShadowToast.getTextOfLatestToast());

		// Started without an order, the screen still checks the text length on commit.
		EnvaluateActivity envaluate = Robolectric.setupActivity(EnvaluateActivity.class);
		TextView text = (TextView) envaluate.findViewById(R.id.feedback);
		// 121 copies of one character exceed the 100-character limit, so the field gets an error.
		text.setText(new String(new char[121]).replace('\0', '好'));
		envaluate.findViewById(R.id.commit_envaluate).performClick();
		assertEquals("字数不能超过100!", text.getError().toString());
	}
}
