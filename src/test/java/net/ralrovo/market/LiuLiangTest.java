/*
 * Robolectric tests for the market tab of MainTabActivity. Typing a phone number fills the
 * operator and place labels and narrows the GridAdapter's cells, and CheckPhone rejects bad
 * numbers with a toast. A cell's button opens Dlg_Input_Mobile, whose price labels and number
 * checks are tested and whose Alipay button sends an order through the PayTask stub. Launch runs
 * before every test, so each test gets a fresh activity and grid. Keys.eMoney, Keys.BindPhone and
 * PayTask.LastOrder are static, so a value left by one test is seen by the next unless it is
 * reset.
 */
package net.ralrovo.market;

import static net.ralrovo.TestSupport.launch;
import static net.ralrovo.TestSupport.type;
import static net.ralrovo.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.vip186.neteye_w.R;

import net.ralrovo.MainTabActivity;
import net.ralrovo.iap_pay.Keys;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LiuLiangTest
{
	private MainTabActivity activity;
	private EditText Edit_PhoneNum;
	private GridView grid;
	private View root;

	@Before
	public void Launch()
	{
		// AddOnDialogPriceRules sets the static eMoney to 5 and then 1, so it is zeroed here to
		// keep the ￥27.0 prices expected by the other tests.
		Keys.eMoney = 0;
		activity = launch();
		root = activity.getWindow().getDecorView();
		Edit_PhoneNum = (EditText) activity.findViewById(R.id.edit_mobile_num);
		grid = (GridView) activity.findViewById(R.id.gridview);
	}

	/**
	 * Throws ClassCastException if the id is not a TextView, and NullPointerException if it is
	 * absent under root.
	 */
	private String Text(View root, int id)
	{
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private View Cell(int position)
	{
		// Builds a new cell from the adapter's current data with no recycled view, rather than
		// reading the grid's children.
		return grid.getAdapter().getView(position, null, grid);
	}

	@Test
	public void TypingChangesOperatorPlaceAndGrid() throws Exception
	{
		type(Edit_PhoneNum, "1380013");
		// The location label is polled with until instead of being read at once, since it may be
		// filled after typing returns.
		until(() -> Text(root, R.id.tv_location).equals("广东 广州"));
		assertEquals("移动", Text(root, R.id.tv_operator));
		// A China Mobile prefix leaves 3 products, and an empty field shows all 7, as the check
		// after clearing expects.
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals(View.VISIBLE, Cell(0).findViewById(R.id.btn_province).getVisibility());
		assertEquals("省内 ￥27.0", Text(Cell(0), R.id.btn_province));

		activity.findViewById(R.id.img_btn_clear_mobile).performClick();
		// Runs the work posted to the main looper by the click before the labels are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", Text(root, R.id.tv_operator));
		assertEquals(7, grid.getAdapter().getCount());

		// The number is already invalid at its third digit, so a warning dialog opens; confirming
		// it empties the field and leaves the full grid of 7.
		type(Edit_PhoneNum, "120");
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("输入的手机号码不正确", shadowOf(warning).getTitle().toString());
		warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", Edit_PhoneNum.getText().toString());
		assertEquals(7, grid.getAdapter().getCount());
	}

	@Test
	public void GridRulesFollowOperatorAndPlace()
	{
		Context context = RuntimeEnvironment.getApplication();
		// In Guangdong, telecom (10000) and mobile show the provincial button, while unicom
		// (10010) in Guangdong and mobile (10086) in Beijing hide it.
		GridAdapter telecom = new GridAdapter(context, null, 10000, "广东 深圳");
		View cell = telecom.getView(1, null, null);
		assertEquals("电信 1G", Text(cell, R.id.tv_product));
		assertEquals("省内 ￥44.91", Text(cell, R.id.btn_province));
		assertEquals(View.GONE, new GridAdapter(context, null, 10010, "广东 广州").getView(0, null, null).findViewById(R.id.btn_province).getVisibility());
		assertEquals(View.GONE, new GridAdapter(context, null, 10086, "北京").getView(0, null, null).findViewById(R.id.btn_province).getVisibility());
	}

	@Test
	public void CheckPhoneRules()
	{
		LiuLiang_Fragment fragment = (LiuLiang_Fragment) activity.getSupportFragmentManager().findFragmentById(R.id.tab_container);
		// Each case pairs an input with the toast it must raise: empty, a 17 prefix, 10 digits,
		// and a 120 prefix; an 11-digit 147 number passes.
		String[][] cases = {{"", "请输入充值手机号码"}, {"17012345678", "不支持17开头的号码"}, {"1380013800", "输入的手机号码不正确"}, {"12012345678", "输入的手机号码不正确"}};
		for (String[] c : cases)
		{
			assertFalse(fragment.CheckPhone(c[0]));
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
		}
		assertTrue(fragment.CheckPhone("14712345678"));
	}

	@Test
	public void AddOnDialogChargesTheProvincialPrice() throws Exception
	{
		// With the field empty the grid holds all 7 products, and cell 0 is the mobile 500M pack.
		Cell(0).findViewById(R.id.btn_country).performClick();
		Dlg_Input_Mobile dialog = (Dlg_Input_Mobile) ShadowDialog.getLatestDialog();
		assertEquals("移动500M 叠加包", Text(dialog.getWindow().getDecorView(), R.id.tv_pay_title));
		EditText charge_phone = (EditText) dialog.findViewById(R.id.charge_phone);

		type(charge_phone, "130");
		// 130 is not accepted for a mobile pack, so the toast appears and the third digit is
		// dropped, leaving 13.
		assertEquals("移动流量叠加包，请输入移动号码", ShadowToast.getTextOfLatestToast());
		assertEquals("13", charge_phone.getText().toString());
		// deleting the first digit of 1348 leaves 348 with the cursor at the start
		type(charge_phone, "48");
		charge_phone.setSelection(1);
		charge_phone.getText().delete(0, 1);
		assertEquals("348", charge_phone.getText().toString());
		// Resets the field so that the next typing builds 13800138000.
		charge_phone.setText("13");

		type(charge_phone, "800138000");
		RadioButton province = (RadioButton) dialog.findViewById(R.id.radio_province);
		// Once the number is complete, the dialog looks up 广东 广州 and checks the provincial radio
		// at ￥27.0, the same price shown on grid cell 0.
		until(() -> province.isChecked());
		assertEquals("广东 广州", Text(dialog.getWindow().getDecorView(), R.id.tv_mob_location));
		assertEquals("省内流量：￥27.0", province.getText().toString());

		dialog.findViewById(R.id.btn_alipay).performClick();
		until(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		// The stub answers 6001 because PayTask.Paid is false, hence the failure toast; the order
		// still records the provincial price, the number, YD_500M and area_range "1", and
		// BindPhone is set even though payment failed.
		assertTrue(PayTask.LastOrder.contains("total_fee=\"27.0\"&phone=\"13800138000\"&product_code=\"YD_500M\"&area_range=\"1\""));
		assertEquals("13800138000", Keys.BindPhone);
	}

	@Test
	public void AddOnDialogPriceRules()
	{
		Context context = RuntimeEnvironment.getApplication();
		Keys.eMoney = 5;
		// The price labels depend on Keys.eMoney, so it is set before each dialog is built: with
		// 5, the 10-yuan pack shows 8.5 nationwide and 8.0 provincial.
		Dlg_Input_Mobile dialog = new Dlg_Input_Mobile(context, 10086, "移动", 2048, "YD_2G", 10, 1.5);
		assertEquals("全国流量：￥8.5", ((RadioButton) dialog.findViewById(R.id.radio_country)).getText().toString());
		assertEquals("省内流量：￥8.0", ((RadioButton) dialog.findViewById(R.id.radio_province)).getText().toString());
		// At 2048 MB the title shows 2G with the megabytes in brackets, while the grid's 500M pack
		// title has no brackets.
		assertEquals("移动2G (2048M) 叠加包", ((TextView) dialog.findViewById(R.id.tv_pay_title)).getText().toString());

		Keys.eMoney = 1;
		dialog = new Dlg_Input_Mobile(context, 10000, "电信", 500, "DX_500M", 9.996, 1.5);
		// With eMoney 1, the 9.996 price is shown to one decimal place as 10.0.
		assertEquals("全国流量：￥10.0", ((RadioButton) dialog.findViewById(R.id.radio_country)).getText().toString());
		assertEquals("省内流量：￥9.0", ((RadioButton) dialog.findViewById(R.id.radio_province)).getText().toString());

		dialog = new Dlg_Input_Mobile(context, 10010, "联通", 500, "LT_500M", 30, 0);
		// A unicom pack rejects a mobile number with a unicom-specific toast and accepts a 130
		// number.
		assertFalse(dialog.CheckPhone("13800138000"));
		assertEquals("联通流量叠加包，请输入联通号码", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.CheckPhone("13012345678"));
	}
}
