/*
 * Static in-memory cart shared by the detail and cart screens. Duplicates are kept, each add shows
 * a toast, and nothing here removes entries.
 */
package net.ralrovo.shoppingcart;

import android.content.Context;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * The cart: the JSON strings of the products in it.
 */
public class ShoppingCanst
{
	public static List<String> ShopCart_List = new ArrayList<String>();

	public static void AddToShopCart(Context context, String product)
	{
		ShopCart_List.add(product);
		Toast.makeText(context, "已加入购物车", Toast.LENGTH_SHORT).show();
	}
}
