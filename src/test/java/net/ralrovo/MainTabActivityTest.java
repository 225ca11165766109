/*
 * Robolectric tests of the launcher's payment paths: SIM operator detection, a grid product bought
 * through PayTask, a coin bought from the recharge dialog, and phone-bill payment routed by the
 * SIM. Each test launches a fresh MainTabActivity. Pay runs on its own thread, so results are
 * awaited with until, which idles the main looper until the toast or the recorded order appears.
 */
package net.ralrovo;

import static net.ralrovo.TestSupport.launch;
import static net.ralrovo.TestSupport.type;
import static net.ralrovo.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.cmcc.billing.MobileBilling;
import cn.telecom.billing.TelecomBilling;

import com.alipay.sdk.app.PayTask;
import com.vip186.neteye_w.R;

import net.ralrovo.iap_pay.Keys;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest
{
	@Before
	public void Reset()
	{
		Keys.Operater = "";
		PayTask.Paid = false;
		PayTask.LastOrder = MobileBilling.LastOrder = TelecomBilling.LastOrder = null;
	}

	private static void SetSim(String SimOperator)
	{
		// Must run before launch, since onCreate reads the SIM operator only once.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimOperator(SimOperator);
	}

	@Test
	public void LauncherShowsTheGridAndReadsTheSim()
	{
		SetSim("46000");
		MainTabActivity activity = launch();
		assertEquals("移动", Keys.Operater);
		GridView grid = (GridView) activity.findViewById(R.id.gridview);
		// Before any number is typed, the grid lists every operator's products.
		assertEquals(7, grid.getAdapter().getCount());
		assertTrue(grid.getChildCount() > 0);
	}

	@Test
	public void GridProductPaidWithAlipay() throws Exception
	{
		MainTabActivity activity = launch();
		type((EditText) activity.findViewById(R.id.edit_mobile_num), "13800138000");
		GridView grid = (GridView) activity.findViewById(R.id.gridview);
		// Typing a 移动 number narrows the grid to that operator's three products.
		until(() -> grid.getAdapter().getCount() == 3);

		// Both answers are checked on the same grid: false expects 支付失败, and true expects 支付成功.
		for (boolean Paid : new boolean[] {false, true})
		{
			PayTask.Paid = Paid;
			grid.getAdapter().getView(0, null, grid).findViewById(R.id.btn_country).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertEquals("500M 全国流量 ￥30.0", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
			dialog.findViewById(R.id.RL_AliPay).performClick();
			String Result = Paid ? "支付成功" : "支付失败";
			until(() -> Result.equals(ShadowToast.getTextOfLatestToast()));
			// The subject and fields come from FlowOrder, with RealPay 30.0 and Area_range 0.
			assertTrue(PayTask.LastOrder.contains("subject=\"移动500M 全国流量\"&total_fee=\"30.0\"&phone=\"13800138000\""));
			// Clearing the toast keeps the next round's wait from matching this round's text.
			ShadowToast.reset();
		}
	}

	@Test
	public void CoinProductPaidWithAlipay() throws Exception
	{
		launch().findViewById(R.id.btn_recharge).performClick();
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
		// Item 3 of the recharge list. PayTask.Paid is still false from Reset, so the wait is for
		// 支付失败, and the order has only AliBuy_NetEye's two fields.
		list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
		until(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("subject=\"12G 流量金币\"&total_fee=\"30.0\"", PayTask.LastOrder);
	}

	@Test
	public void PhoneBillFollowsTheSim() throws Exception
	{
		SetSim("46000");
		launch().findViewById(R.id.btn_recharge).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_iap_pay).performClick();
		// 46000 sets 移动, and the phone-bill button reaches MobileBilling with the dialog's title
		// as the order.
		until(() -> MobileBilling.LastOrder != null);
		assertEquals("充值金币", MobileBilling.LastOrder);

		SetSim("46011");
		launch().findViewById(R.id.btn_recharge).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_iap_pay).performClick();
		until(() -> TelecomBilling.LastOrder != null);

		// Clears both recorded orders so the 联通 case can show that neither billing class is
		// called.
		Reset();
		SetSim("46001");
		launch().findViewById(R.id.btn_recharge).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_iap_pay).performClick();
		// Nothing is expected to happen, so a fixed pause and one idle replace a condition wait.
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(MobileBilling.LastOrder);
		assertNull(TelecomBilling.LastOrder);
	}
}
