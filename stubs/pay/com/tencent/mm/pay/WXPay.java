/*
 * Stand-in for WeChat Pay, which is not rebuilt here: no money moves. It keeps the last order and
 * answers unpaid (errCode -2) unless a test sets Paid.
 */
package com.tencent.mm.pay;

import android.content.Context;

public class WXPay
{
	public static boolean Paid = false;
	public static String LastOrder;

	public static int pay(Context context, String order)
	{
		LastOrder = order;
		return Paid ? 0 : -2;
	}
}
