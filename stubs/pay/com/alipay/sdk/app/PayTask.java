/*
 * Stand-in for the Alipay app SDK, which is not rebuilt here: no money moves. It keeps the last
 * order and answers unpaid (resultStatus 6001) unless a test sets Paid.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask
{
	public static boolean Paid = false;
	public static String LastOrder;

	/**
	 * Ignores the activity, which the real SDK uses to open its payment screen.
	 */
	public PayTask(Activity activity) {}

	public String pay(String orderInfo, boolean isShowPayLoading)
	{
		LastOrder = orderInfo;
		return Paid ? "resultStatus={9000};memo={};result={" + orderInfo + "}" : "resultStatus={6001};memo={用户取消};result={}";
	}
}
