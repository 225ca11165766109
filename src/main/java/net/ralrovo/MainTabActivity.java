/*
 * Launcher activity that reads the SIM operator into Keys.Operater, shows LiuLiang_Fragment, and
 * opens the shop or the coin-recharge dialog from two buttons. Every payment entry point builds an
 * order string and funnels into Pay. Pay runs the matching billing call on a new thread and posts
 * a 支付成功 or 支付失败 toast back to the UI thread. Data top-up orders share one field layout built by
 * FlowOrder. Coin orders carry only a subject and a fee, and phone-bill orders pass their text
 * through unchanged as the order.
 */
package net.ralrovo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.cmcc.billing.MobileBilling;
import cn.telecom.billing.TelecomBilling;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.pay.WXPay;
import com.vip186.neteye_w.R;

import net.ralrovo.goods.GoodsListActivity;
import net.ralrovo.iap_pay.Keys;
import net.ralrovo.market.LiuLiang_Fragment;
import net.ralrovo.market.PAY_Dialog_Ali;

/**
 * The launcher: the data top-up tab, the shop and the coin recharge, and every payment of the app.
 */
public class MainTabActivity extends FragmentActivity
{
	protected static final String TAG = "MainTab";
	/**
	 * Set to the newest instance in onCreate and never cleared here, so it refers to the last
	 * created activity.
	 */
	public static MainTabActivity _instance = null;

	/**
	 * Selectors for Pay's switch. Any value other than the first three, including Pay_Tel, takes
	 * the default branch.
	 */
	private static final int Pay_Ali = 0;
	private static final int Pay_WeiXin = 1;
	private static final int Pay_IAP = 2;
	private static final int Pay_Tel = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		_instance = this;

		// SIM卡运营商
		String SimOperator = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
		// A code that matches none of the patterns leaves Keys.Operater unchanged, including the
		// empty code reported when no SIM is ready. Because the field is static, a value from an
		// earlier launch survives.
		if(SimOperator.matches("4600[02478]"))
			Keys.Operater = "移动";
		else if(SimOperator.matches("4600[169]"))
			Keys.Operater = "联通";
		else if(SimOperator.matches("46003|46005|46011"))
			Keys.Operater = "电信";
		Log.i(TAG, "SIM卡：" + SimOperator + "," + Keys.Operater);

		setContentView(R.layout.main_tab);
		// On recreation the FragmentManager restores the earlier fragment itself, so adding only
		// on a fresh start keeps a single LiuLiang_Fragment in the container.
		if(savedInstanceState == null)
			getSupportFragmentManager().beginTransaction().add(R.id.tab_container, new LiuLiang_Fragment()).commit();

		findViewById(R.id.btn_shop).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(MainTabActivity.this, GoodsListActivity.class));
			}
		});
		findViewById(R.id.btn_recharge).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				new PAY_Dialog_Ali(MainTabActivity.this, "充值金币").show();
			}
		});
	}

	/** 支付宝充流量 */
	public void ChargeToPhone(String Operator, String Product, String ProductCode, double Price, double RealPay, String Phone, int Area_range)
	{
		// total_fee is RealPay, while Price, the listed price, is sent as an extra field. E.g. 移动,
		// "500", RealPay 30.0, phone 13800138000 and Area_range 0 give subject="移动500M
		// 全国流量"&total_fee="30.0"&phone="13800138000"…, then &price="…".
		Pay(Pay_Ali, FlowOrder(Operator, Product, ProductCode, RealPay, Phone, Area_range) + "&price=\"" + Price + "\"");
	}

	/** 微信充流量 */
	public void ChargeToPhoneWeiXin(String Operator, String Product, String ProductCode, double RealPay, String Phone, int Area_range)
	{
		Pay(Pay_WeiXin, FlowOrder(Operator, Product, ProductCode, RealPay, Phone, Area_range));
	}

	/** 支付宝买金币 */
	public void AliBuy_NetEye(String product, double price)
	{
		// Coin orders carry only these two fields, with no phone or product code.
		Pay(Pay_Ali, "subject=\"" + product + "\"&total_fee=\"" + price + "\"");
	}

	/** 移动话费充金币 */
	public void IAP_Charge(Context context, String tips)
	{
		// tips becomes the whole order text, with no fields added.
		Pay(Pay_IAP, tips);
	}

	/** 电信话费充金币 */
	public void Tel_Charge(Context context, String tips)
	{
		Pay(Pay_Tel, tips);
	}

	private String FlowOrder(String Operator, String Product, String ProductCode, double RealPay, String Phone, int Area_range)
	{
		// Area_range 0 labels the subject 全国流量 and every other value 广东流量. The number itself is
		// also sent as its own area_range field.
		String Subject = Operator + Product + "M " + (Area_range == 0 ? "全国流量" : "广东流量");
		return "subject=\"" + Subject + "\"&total_fee=\"" + RealPay + "\"&phone=\"" + Phone
				+ "\"&product_code=\"" + ProductCode + "\"&area_range=\"" + Area_range + "\"";
	}

	/**
	 * Hands the order to the billing service off the UI thread and shows its answer on the UI thread.
	 */
	private void Pay(final int PayType, final String Order)
	{
		Log.i(TAG, "订单：" + Order);
		// The billing calls run on this worker thread. Only the toast goes back through
		// runOnUiThread, since toasts and views need the main thread.
		new Thread()
		{
			@Override
			public void run()
			{
				boolean Paid;
				switch(PayType)
				{
				case Pay_Ali:
					// Only a result string starting with exactly this prefix counts as paid. Any
					// other status is reported as a failure.
					Paid = new PayTask(MainTabActivity.this).pay(Order, true).startsWith("resultStatus={9000}");
					break;
				case Pay_WeiXin:
					// A return of 0 counts as paid; any other value is a failure.
					Paid = WXPay.pay(MainTabActivity.this, Order) == 0;
					break;
				case Pay_IAP:
					Paid = MobileBilling.order(MainTabActivity.this, Order);
					break;
				default:
					// Reached by Pay_Tel and by any unknown PayType.
					Paid = TelecomBilling.order(MainTabActivity.this, Order);
					break;
				}
				final String Result = Paid ? "支付成功" : "支付失败";
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						Toast.makeText(MainTabActivity.this, Result, Toast.LENGTH_SHORT).show();
					}
				});
			}
		}.start();
	}
}
