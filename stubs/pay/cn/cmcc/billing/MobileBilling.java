/*
 * Stand-in for China Mobile's phone-bill billing, which is not rebuilt here: nothing is charged.
 * It keeps the last order and answers unpaid unless a test sets Paid.
 */
package cn.cmcc.billing;

import android.content.Context;

public class MobileBilling
{
	public static boolean Paid = false;
	public static String LastOrder;

	public static boolean order(Context context, String tips)
	{
		LastOrder = tips;
		return Paid;
	}
}
