/*
 * Builds the cart list once, in onCreate, from ShoppingCanst.ShopCart_List. Items added later
 * appear only when the screen is created again.
 */
package net.ralrovo.shoppingcart;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The cart screen: each product in ShoppingCanst.ShopCart_List with its name and price.
 */
public class ShopCartActivity extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		ArrayList<String> Items = new ArrayList<String>();
		for (String product : ShoppingCanst.ShopCart_List)
		{
			try
			{
				JSONObject json = new JSONObject(product);
				// E.g. Product 西湖龙井 with DisPrice 128 gives "西湖龙井  ￥128.0". A string missing
				// either key, or not JSON at all, is shown raw.
				Items.add(json.getString("Product") + "  ￥" + json.getDouble("DisPrice"));
			}
			catch (JSONException e)
			{
				Items.add(product);
			}
		}
		ListView mListView = new ListView(this);
		mListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, Items));
		setContentView(mListView);
	}
}
