/*
 * Robolectric tests of the shop path, from launcher to product list to detail to cart, against a
 * local shop server started before and stopped after each test. Each screen is reached by reading
 * the intent the previous activity started and building the target with it, so extras such as
 * position arrive as they do in the app. Product lists, details and images all arrive from worker
 * threads, so the tests wait for them with until.
 */
package net.ralrovo.goods;

import static net.ralrovo.TestSupport.launch;
import static net.ralrovo.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.vip186.neteye_w.R;

import java.io.File;
import java.util.Arrays;

import net.ralrovo.MainTabActivity;
import net.ralrovo.iap_pay.Keys;
import net.ralrovo.shoppingcart.ShopCartActivity;
import net.ralrovo.shoppingcart.ShoppingCanst;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import shopstub.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class ShopTest
{
	private GoodsListActivity goods;

	@Before
	public void StartServer() throws Exception
	{
		Keys.ShopServer = Keys.ImgServer = ShopServer.start();
		// The cart is static, so it is emptied to keep the counts per test.
		ShoppingCanst.ShopCart_List.clear();
	}

	@After
	public void StopServer()
	{
		ShopServer.stop();
	}

	private static <T extends Activity> T Next(Activity from, Class<T> type)
	{
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Building with the captured intent delivers its extras, such as position.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static ListView Content(Activity activity)
	{
		// setContentView with a bare view makes it the only child of the content frame.
		return (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static String Text(Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** 商城 on the launcher, then a tap on the product at that position, with the server stopped or not. */
	private GoodsDetailListActivity OpenDetail(int position, boolean ServerDown) throws Exception
	{
		MainTabActivity main = launch();
		main.findViewById(R.id.btn_shop).performClick();
		goods = Next(main, GoodsListActivity.class);
		ListView list = Content(goods);
		// The local server returns three products, and the list stays empty until the reply
		// arrives, so the tap must wait for them.
		until(() -> list.getAdapter().getCount() == 3);
		// Stopping the server after the list has loaded but before the tap makes the detail
		// screen's request fail.
		if(ServerDown)
			ShopServer.stop();
		// The click listener reads only the position, so no row view is needed.
		list.performItemClick(null, position, position);
		return Next(goods, GoodsDetailListActivity.class);
	}

	private static ListView Entries(GoodsDetailListActivity detail) throws Exception
	{
		ListView list = (ListView) detail.findViewById(R.id.main_lv_list);
		// Waits until the detail screen has set an adapter on its list.
		until(() -> list.getAdapter() != null);
		return list;
	}

	@Test
	public void ListOpensTheDetail() throws Exception
	{
		GoodsDetailListActivity detail = OpenDetail(0, false);
		assertEquals(3, Keys.mMT_ProductList.size());
		assertEquals("西湖龙井", Text(detail, R.id.product_name));
		assertEquals("品牌：狮峰", Text(detail, R.id.tv_WeiXinPay));
		assertEquals("￥128.0", Text(detail, R.id.tv_DisPrice));
		assertEquals("￥168.0", Text(detail, R.id.tv_OrgPrice));
		assertEquals("规格：250克/罐", Text(detail, R.id.tv_Spec));
		// The five rows are the header, three entries and the footer added by DynamicListView.
		assertEquals(5, Entries(detail).getAdapter().getCount());
		assertEquals(Arrays.asList("产地：杭州西湖狮峰山", "采摘：明前头采，一芽一叶", "工艺：手工炒制"), Keys.mMTDetailist);
		until(() -> ((ImageView) detail.findViewById(R.id.imageView_product)).getDrawable() != null);
		// The image lands in the shop activity's cache folder under mt_market/tea, the path and
		// URL name that ImageDownloader joined.
		assertTrue(new File(goods.getCacheDir(), "mt_market/tea/longjing.png").isFile());
	}

	@Test
	public void LoadMoreAndPullToRefresh() throws Exception
	{
		ListView list = Entries(OpenDetail(0, false));
		// The footer is the last adapter position, after the header and the entries.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		footer.performClick();
		// Child 0 is the header, so child 1 is the first entry after the load.
		until(() -> list.getChildCount() > 1 && ((TextView) list.getChildAt(1)).getText().toString().equals("汤色：嫩绿明亮"));
		footer.performClick();
		// After the second load, a count of 3 is the header, one entry and the footer.
		until(() -> list.getAdapter().getCount() == 3 && list.getAdapter().getItem(1).equals("保存：密封冷藏"));

		TextView header = (TextView) list.getAdapter().getView(0, null, list);
		long now = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// A 190 px pull from y 10 to y 200 exceeds Pull_Distance with the first row visible, so
		// the header text changes at once. It returns to 下拉刷新 only after doneRefresh.
		list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 200, 0));
		assertEquals("正在刷新……", header.getText().toString());
		until(() -> header.getText().toString().equals("下拉刷新"));
	}

	@Test
	public void TimeoutDialogRetries() throws Exception
	{
		GoodsDetailListActivity detail = OpenDetail(1, true);
		// The detail screen reports the failed request with an alert dialog.
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog timeout = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("读取数据超时", shadowOf(timeout).getMessage().toString());

		// The server is started again and the shop URL set before the retry button is pressed.
		Keys.ShopServer = ShopServer.start();
		timeout.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(5, Entries(detail).getAdapter().getCount());
		assertEquals("工艺：渥堆发酵", Keys.mMTDetailist.get(1));
	}

	@Test
	public void ReplySplitAndNameSizes() throws Exception
	{
		// Expected product_name text sizes for positions 0, 1 and 2.
		float[] sizes = {16, 12, 10};
		for (int position = 0; position < 3; position++)
		{
			GoodsDetailListActivity detail = OpenDetail(position, false);
			assertEquals(sizes[position], ((TextView) detail.findViewById(R.id.product_name)).getTextSize(), 0.01);
			// Waiting for each screen's entries makes the list assertion below see the last
			// product's details.
			Entries(detail);
		}
		// 1003 has an empty entry between its two: the empty piece of the reply is skipped
		assertEquals(Arrays.asList("产地：福建安溪", "工艺：半发酵，炭焙"), Keys.mMTDetailist);
	}

	@Test
	public void CartCollectsAndShowsTheProducts() throws Exception
	{
		GoodsDetailListActivity detail = OpenDetail(0, false);
		detail.findViewById(R.id.btn_add_to_cart).performClick();
		detail.findViewById(R.id.btn_add_to_cart).performClick();
		// Each add-to-cart tap raises the count shown on the cart button.
		assertEquals("2", Text(detail, R.id.btn_shop_cart));

		detail.findViewById(R.id.btn_buy_now).performClick();
		// Buy now also adds the product, then opens the cart.
		assertEquals("3", Text(detail, R.id.btn_shop_cart));
		ListView cart = Content(Next(detail, ShopCartActivity.class));
		assertEquals(3, cart.getAdapter().getCount());
		// ShopCartActivity builds the first row from the product's JSON name and discount price.
		assertEquals("西湖龙井  ￥128.0", cart.getAdapter().getItem(0));

		detail.findViewById(R.id.btn_shop_cart).performClick();
		// The cart button opens the cart screen as well.
		Next(detail, ShopCartActivity.class);
	}
}
