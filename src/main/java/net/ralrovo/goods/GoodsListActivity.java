/*
 * Shop list screen. On create it posts a product request to Keys.ShopServer on a worker thread
 * and, on a 200 reply, parses the body on the UI thread. The reply is a '#'-separated run of JSON
 * objects. Each valid object puts its Product name in the ArrayAdapter and its raw JSON in
 * Keys.mMT_ProductList at the same index. That shared index is why the tap handler passes only the
 * position to GoodsDetailListActivity.
 */
package net.ralrovo.goods;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.ralrovo.iap_pay.Keys;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The shop: loads the products from the shop server into Keys.mMT_ProductList and lists their
 * names; a tap opens GoodsDetailListActivity at that position.
 */
public class GoodsListActivity extends Activity
{
	protected static final String TAG = "GoodsList";
	/**
	 * Set on every create and never cleared here.
	 */
	public static GoodsListActivity _instance = null;

	private ArrayAdapter<String> mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		_instance = this;

		ListView mListView = new ListView(this);
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent = new Intent(GoodsListActivity.this, GoodsDetailListActivity.class);
				// These two extras are all this screen hands to GoodsDetailListActivity; position
				// indexes Keys.mMT_ProductList.
				intent.putExtra("UrlType", "mt_market");
				intent.putExtra("position", position);
				startActivity(intent);
			}
		});
		setContentView(mListView);

		new Thread()
		{
			public void run()
			{
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("Option", "Login"));
				params.add(new BasicNameValuePair("Channel", Keys.Channel));
				params.add(new BasicNameValuePair("Offset", "0"));
				params.add(new BasicNameValuePair("PK_Name", getPackageName()));
				try
				{
					HttpPost httpPost = new HttpPost(Keys.ShopServer + "/data_store/get_mt_product_list.php");
					httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					HttpResponse response = new DefaultHttpClient().execute(httpPost);
					// Any other status, like an IOException, leaves the list empty, and nothing is
					// shown to the user.
					if(response.getStatusLine().getStatusCode() == 200)
					{
						final String return_str = EntityUtils.toString(response.getEntity(), "UTF-8");
						// ShowProducts changes the adapter and the shared list, so it runs on the
						// UI thread.
						runOnUiThread(new Runnable()
						{
							public void run()
							{
								ShowProducts(return_str);
							}
						});
					}
				}
				catch (IOException e)
				{
					Log.e(TAG, "读取商品出错", e);
				}
			}
		}.start();
	}

	private void ShowProducts(String return_str)
	{
		// Both lists are cleared first, so a second reply replaces the products rather than
		// appending to them.
		Keys.mMT_ProductList.clear();
		mAdapter.clear();
		for (String product : return_str.split("#"))
		{
			// Java's split drops trailing empty pieces, but a leading or doubled '#' still yields
			// one. E.g. "{a}##{b}" gives {a}, "" and {b}.
			if(product.equals(""))
				continue;
			try
			{
				// getString runs before either add. A piece that is not JSON, or has no Product
				// key, therefore enters neither list, and the two stay index-aligned.
				mAdapter.add(new JSONObject(product).getString("Product"));
				Keys.mMT_ProductList.add(product);
			}
			catch (JSONException e)
			{
				Log.w(TAG, "商品数据出错：" + product);
			}
		}
	}
}
