/*
 * Static state shared across the screens: the shop product JSON, the current detail entries, the
 * SIM operator set by MainTabActivity, and the server base URLs, which the tests replace.
 * MobLocation and the WeChat check are lookups that keep no state.
 */
package net.ralrovo.iap_pay;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * State shared by the screens, the number lookup and the shop server settings.
 */
public class Keys
{
	protected static final String TAG = "Keys";

	/**
	 * Index-aligned with the names in GoodsListActivity's list, so a tap position selects the
	 * product's JSON here.
	 */
	public static List<String> mMT_ProductList = new ArrayList<String>();	//商城商品，一个商品一个JSON
	public static List<String> mMTDetailist = new ArrayList<String>();		//当前商品的详情
	public static String Channel = "neteye_w";

	public static double eMoney = 0;	//红包余额
	public static String BindPhone = "";
	public static String Operater = "";	//SIM卡运营商：移动、联通、电信

	// 商城服务器和图片服务器
	public static String ShopServer = "http://203.0.113.78:8060";
	public static String ImgServer = "http://www.shop.example:8060";

	/**
	 * The place of a number from its first 7 digits, e.g. "广东 广州", read from
	 * assets/mob_location.txt; an unlisted segment gives "未知".
	 */
	public static String MobLocation(Context context, String PhoneNum)
	{
		String Result = "未知";
		if(PhoneNum.length() < 7)
			return Result;
		String head_str = PhoneNum.substring(0, 7);
		try
		{
			BufferedReader br = new BufferedReader(new InputStreamReader(context.getAssets().open("mob_location.txt"), "UTF-8"));
			// The asset is reread on every call and scanned line by line until the first match.
			for (String line = null; (line = br.readLine()) != null;)
			{
				if(line.startsWith(head_str + " "))
				{
					// A matching line is the 7-digit head, a space, then the place, so the place
					// starts at index 8. E.g. 13800138000 has head 1380013, and the line "1380013
					// 广东 广州" gives "广东 广州".
					Result = line.substring(8);
					break;
				}
			}
			br.close();
		}
		catch (IOException e)
		{
			Log.e(TAG, "读取号段出错", e);
		}
		return Result;
	}

	public static boolean isWXAppInstalledAndSupported(Context context)
	{
		try
		{
			// Returns true exactly when the package lookup succeeds; nothing beyond the package's
			// presence is checked.
			context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
			return true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}
}
