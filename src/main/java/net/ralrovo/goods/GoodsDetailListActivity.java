/*
 * Shows one product's details, parsed from the JSON entry in Keys.mMT_ProductList at the list
 * position passed in the launching intent, loads its picture, and wires the buttons that add it to
 * the shared ShoppingCanst cart or open the cart screen. It then posts a form request from a
 * background thread and refills the shared Keys.mMTDetailist from the '#'-separated reply. Results
 * come back as message codes to the handler on the UI thread. The first successful load builds the
 * dynamic list view, later pages only refresh it, and an IOException raises a retry dialog. The
 * adapter and list view stay null until that first load arrives.
 */
package net.ralrovo.goods;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.vip186.neteye_w.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import net.ralrovo.iap_pay.Keys;
import net.ralrovo.shoppingcart.ShopCartActivity;
import net.ralrovo.shoppingcart.ShoppingCanst;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.json.JSONObject;

public class GoodsDetailListActivity extends Activity implements
		DynamicListView.DynamicListViewListener {
	protected static final String TAG = "TeaDetail";
	/**
	 * Static handle to the most recently created instance, assigned in onCreate.
	 */
	public static GoodsDetailListActivity _instance = null;

	private String UrlType = "";
	private int ProductPosition = 0;

	// 获取远程图片的路径地址
	// 例如：http://192.168.0.103:8060/mt_market/ + /黄色/
 
	
	private String ImgServer = Keys.ImgServer;
	private String Img_Sub_Path = "/mt_market/";
	/**
	 * Page counter sent as Offset: raised before each "more" request and reset to 0 when the user
	 * retries after a timeout.
	 */
	private int myOffset = 0;

	/**
	 * Message codes for the handler. The handler also reacts to the literals 0 (start a reload)
	 * and -1 (request failed).
	 */
	private static final int Init_Down = 1;

	private static final int Reflash_Begin = 10;
	private static final int Reflash_Down = 11;
	private static final int LoadData_Down = 12;

	public ProgressDialog myDialog = null;
	private static AlertDialog m_AlertDlg;

	DetailAdapter adapter;
	private Context mContext;
	private DynamicListView mListview;
	private ImageButton BtnClose, BtnReload, BtnGoBack;
	private TextView title_center, title_left;

	private Button Btn_ShopCart, Btn_Collection, Btn_Add_to_cart,	Btn_Buy_now;
	
	private TextView mTextView_Spec, mTextView_Brand, mTextView_Product,
			mTextView_OrgPrice, mTextView_DisPrice, mTextView_TestPrice,
			mTextView_TestSpec;


	String SellerID = "", ProductID = "", Product = "", Sub_Path = "",
			Pic_File = "", Depiction = "", Type = "", Level = "", Spec = "",
			TestSpec = "", Brand = "";

	/**
	 * Selects which image view shows the picture: 0 uses the square view, 1 the banner view, and
	 * any other value changes neither view's visibility.
	 */
	int Banner = 0;

	double TestPrice = 0, OrgPrice = 0, DisPrice = 0;

	ImageDownloader mDownloader;
	public String PK_Name;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.goods_list_detail);
		_instance = this;
		mContext = this;
		PK_Name = getPackageName();

		// The launching intent must carry extras; "position" must be a valid index into
		// Keys.mMT_ProductList, or get() below throws.
		Bundle bunde = this.getIntent().getExtras();
		UrlType = bunde.getString("UrlType");
		ProductPosition = bunde.getInt("position");

		// 用来显示标题栏的TitleBar
		title_center = (TextView) findViewById(R.id.title_center);
		title_left = (TextView) findViewById(R.id.title_left);
		title_left.setText(R.string.detail);
		title_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// 自定义控件
		mTextView_Product = (TextView) findViewById(R.id.product_name);
		mTextView_Brand = (TextView) findViewById(R.id.tv_WeiXinPay);
		
		mTextView_DisPrice = (TextView) findViewById(R.id.tv_DisPrice);
		mTextView_OrgPrice = (TextView) findViewById(R.id.tv_OrgPrice);
		
		mTextView_Spec = (TextView) findViewById(R.id.tv_Spec);
		mTextView_TestPrice = (TextView) findViewById(R.id.tv_TestPrice);
		mTextView_TestSpec = (TextView) findViewById(R.id.tv_TestSpec);

		
		// append(Object) stores the entry's toString(), so the entry can be any object whose text
		// is a JSON object. If parsing fails part way, fields read before the failure keep their
		// parsed values and the rest keep their empty or zero defaults.
		StringBuilder builder = new StringBuilder();
		builder.append(Keys.mMT_ProductList.get(ProductPosition));
		try {
			JSONObject jsonObject = new JSONObject(builder.toString());

			ProductID = jsonObject.getString("ProductID");
			Product = jsonObject.getString("Product");
			Sub_Path = jsonObject.getString("Sub_Path");
			
			Pic_File = jsonObject.getString("Pic");
			Type = jsonObject.getString("Type");
			Level = jsonObject.getString("Level");
			Spec = jsonObject.getString("Spec");
			TestSpec = jsonObject.getString("TestSpec");
			TestSpec = jsonObject.getString("TestSpec");
			Brand = jsonObject.getString("Brand");
			
			TestPrice = jsonObject.getDouble("TestPrice");
			OrgPrice = jsonObject.getDouble("OrgPrice");
			DisPrice = jsonObject.getDouble("DisPrice");

		} catch (Exception err) {
			Log.w(TAG, "解释 Agent Json数据出错");
			err.printStackTrace();
		}

		Log.i(TAG, "Product = " + Product + ",UrlType = " + UrlType
				+ ",ProductPosition = " + ProductPosition);
		
		Log.i(TAG,"规格 = "+Spec+",TestPrice = "+TestPrice+",TestSpec = "+TestSpec);


		if (mDownloader == null) {
			mDownloader = new ImageDownloader();
		}

		final ImageView mImageView_square = (ImageView) findViewById(R.id.imageView_product);
		final ImageView mImageView_banner = (ImageView) findViewById(R.id.imageView_product_banner);

		// Joins image server, market folder, the product's sub-path and picture file name; the
		// same sub-path under "/mt_market/" is passed to the downloader as its cache folder.
		final String full_url = ImgServer + Img_Sub_Path + "/" + Sub_Path + "/"
				+ Pic_File;

		Log.i(TAG, "Banner = " + Banner + "," + full_url);

		if (Banner == 0) {
			mImageView_square.setVisibility(View.VISIBLE);
			mImageView_banner.setVisibility(View.GONE);

			mImageView_square.setTag(full_url);
			mDownloader.imageDownload(full_url, mImageView_square,
					"/mt_market/" + Sub_Path,
					GoodsListActivity._instance, new OnImageDownload() {
						public void onDownloadSucc(Bitmap mBitmap,
								String cacheUrl, ImageView mImageView) {
							mImageView_square.setImageBitmap(mBitmap);

						}
					});

		} else if (Banner == 1) {
			mImageView_square.setVisibility(View.GONE);
			mImageView_banner.setVisibility(View.VISIBLE);

			mImageView_banner.setTag(full_url);
			mDownloader.imageDownload(full_url, mImageView_banner,
					"/mt_market/" + Sub_Path,
					GoodsListActivity._instance, new OnImageDownload() {
						public void onDownloadSucc(Bitmap mBitmap,
								String cacheUrl, ImageView mImageView) {
							mImageView_banner.setImageBitmap(mBitmap);
						}
					});
		}

	
		mTextView_Product.setText(Product);

		// Shrinks long names: a 15-character name gets 12sp, a 25-character name 10sp, and names
		// of 10 or fewer characters keep the layout's size.
		int Product_name_len = Product.length();
		Log.i(TAG, "名称长度：" + Product_name_len + "," + Product);

		if (Product_name_len > 10 && Product_name_len < 20) {
			mTextView_Product.setTextSize(12);

		} else if (Product_name_len >= 20) {
			mTextView_Product.setTextSize(10);
		}

		mTextView_Brand.setText("品牌：" + Brand);
		
		mTextView_OrgPrice.setText("￥" + OrgPrice);
		// setFlags replaces all existing paint flags, so the original price is drawn anti-aliased
		// and struck through next to the red discounted price.
		mTextView_OrgPrice.getPaint().setFlags(
				Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);

		mTextView_DisPrice.setText("￥" + DisPrice);
		mTextView_DisPrice.setTextColor(Color.RED);

		mTextView_Spec.setText(Spec);
		
		mTextView_TestPrice.setText("￥"+ TestPrice);
		mTextView_TestSpec.setText(TestSpec);
		
		Btn_ShopCart = (Button) findViewById(R.id.btn_shop_cart);
		Btn_Collection = (Button) findViewById(R.id.btn_collection);
		Btn_Add_to_cart = (Button) findViewById(R.id.btn_add_to_cart);
		Btn_Buy_now = (Button) findViewById(R.id.btn_buy_now);

		// The cart button doubles as a badge showing how many entries the shared cart list holds.
		Btn_ShopCart.setText(String.valueOf(ShoppingCanst.ShopCart_List.size()));

		Btn_ShopCart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				Log.i(TAG, "点击购物车");

				Intent Intent_Shoppingcart = new Intent();
				Intent_Shoppingcart.setClass(mContext, ShopCartActivity.class);

				Bundle Bundle_Shoppingcart = new Bundle();
				Intent_Shoppingcart.putExtras(Bundle_Shoppingcart);

				startActivity(Intent_Shoppingcart);
			}
		});

		Btn_Collection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

			}
		});
		
		Btn_Add_to_cart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// Adds the raw product entry, then re-reads the cart size rather than adding one,
				// so the badge matches whatever AddToShopCart actually stored.
				ShoppingCanst.AddToShopCart(mContext, Keys.mMT_ProductList.get(ProductPosition));
				int buys = ShoppingCanst.ShopCart_List.size() ;

				Btn_ShopCart.setText(String.valueOf(buys));

			}
		});

		Btn_Buy_now.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				Log.i(TAG, "立刻购买，先添加到购物车，再转入购物车界面");

				// 加入购物车后，再跳转到购物车界面
				ShoppingCanst.AddToShopCart(mContext, Keys.mMT_ProductList.get(ProductPosition));
				int buys = ShoppingCanst.ShopCart_List.size() ;
				Btn_ShopCart.setText(String.valueOf(buys));

				Intent Intent_Shoppingcart = new Intent();
				Intent_Shoppingcart.setClass(mContext, ShopCartActivity.class);
				startActivity(Intent_Shoppingcart);
			}
		});

	
		
		// Initial request with Offset 0; its reply posts Init_Down, which is what creates the list
		// view and adapter.
		Post_Info(GoodsDetailListActivity.this, "Login", 0);
	}

	/**
	 * Runs only from the handler, on the first successful load or when the user cancels the
	 * timeout dialog, and builds the adapter over the current contents.
	 */
	private void setupViews() {
		mListview = (DynamicListView) findViewById(R.id.main_lv_list);
		adapter = new DetailAdapter(this, mListview);

		mListview.setAdapter(adapter);
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});

		// 底部不自动加载
		mListview.setDoMoreWhenBottom(false);
		// 向上翻页时激活底部加载功能
		mListview.setOnRefreshListener(this);
		mListview.setOnMoreListener(this);
	}

	/**
	 * A pull-to-refresh fetches nothing; it just posts Reflash_Begin, which redraws the list and
	 * ends the refresh animation.
	 */
	@Override
	public boolean onRefreshOrMore(DynamicListView dynamicListView,
			boolean isRefresh) {
		if (isRefresh) {
			// 模拟提交数据
			new Thread(new Runnable() {
				public void run() {
					Message message = new Message();
					message.what = Reflash_Begin;
					handler.sendMessage(message);
				}
			}).start();
		} else {
			// 加载下一页数据
			new Thread(new Runnable() {
				public void run() {
					// The first "more" asks for page 1, the next for page 2.
					Post_Info(mContext, "Login",
							++myOffset);
					// Post_Info starts its own thread and returns at once, so this message fires
					// before the reply arrives. The reply later posts LoadData_Down, which runs
					// the same redraw again with the new data.
					handler.sendEmptyMessage(Reflash_Down);
				}
			}).start();
		}
		return false;
	}

	/**
	 * Created on the UI thread, so every message posted by the worker threads is handled there,
	 * where touching views is allowed.
	 */
	Handler handler = new Handler() {
		public void handleMessage(final Message msg) {
			switch (msg.what) {
	
			case Reflash_Begin:
				// 模拟提交数据
				adapter.notifyDataSetChanged();
				mListview.doneRefresh();
				break;
			case Reflash_Down:
			case LoadData_Down:
				adapter.notifyDataSetChanged();
				mListview.doneMore();
				break;

			case Init_Down:
				setupViews();

				if (myDialog != null) {
					myDialog.dismiss();
				}
				break;
			// Posted on any IOException from the request. "Retry" posts 0 to reload from offset 0.
			// "Cancel" builds the list from whatever Keys.mMTDetailist already holds.
			case -1:
				Log.e(TAG, "读取数据超时");
				if (myDialog != null) {
					myDialog.dismiss();
				}
				AlertDialog.Builder builder2 = new AlertDialog.Builder(
						GoodsDetailListActivity.this);
				builder2.setIcon(R.drawable.icon32);

				builder2.setTitle("提示");
				builder2.setMessage("读取数据超时");
				builder2.setPositiveButton("再试一次",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								handler.sendEmptyMessage(0);
							}
						});
				builder2.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								setupViews();
							}
						});
				builder2.show();
				break;
			case 0:
				myDialog = ProgressDialog.show(GoodsDetailListActivity.this,
						null, "连接服务器，请稍后……", true);
				// Restarting at offset 0 makes the reply go through Init_Down, which rebuilds the
				// list and dismisses the progress dialog shown just above.
				myOffset = 0;
				Post_Info(GoodsDetailListActivity.this, "Reload", 0);
				break;
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * Sends Option, Channel, Offset, package name and the current ProductID as a UTF-8 form POST.
	 * Connect and read timeouts are each 3000 ms, so a stalled server ends in the IOException
	 * branch.
	 */
	public void Post_Info(final Context mContext, final String Option,
			final int Offset) {

		new Thread() {
			public void run() {

				String url = Keys.ShopServer + "/data_store/get_mt_product_detailed.php";

				List<NameValuePair> params = new ArrayList<NameValuePair>();

				params.add(new BasicNameValuePair("Option", Option));
				params.add(new BasicNameValuePair("Channel", Keys.Channel));
				params.add(new BasicNameValuePair("Offset", String
						.valueOf(Offset)));

				params.add(new BasicNameValuePair("PK_Name", PK_Name));
				params.add(new BasicNameValuePair("ProductID", ProductID));

				try {
					UrlEncodedFormEntity uefe = new UrlEncodedFormEntity(
							params, "UTF-8");

					HttpPost httpPost = new HttpPost(url);
					httpPost.setEntity(uefe);

					HttpClient mHttpClient = new DefaultHttpClient();
					mHttpClient.getParams().setParameter(
							CoreConnectionPNames.CONNECTION_TIMEOUT, 3000);
					mHttpClient.getParams().setParameter(
							CoreConnectionPNames.SO_TIMEOUT, 3000);
					HttpResponse response = mHttpClient.execute(httpPost);

					// The body is read only for status 200. Any other status posts no message, so
					// no dialog is dismissed and the list is left as it was.
					if (response.getStatusLine().getStatusCode() == 200) {
						HttpEntity het = response.getEntity();
						InputStream is = het.getContent();

						BufferedReader br = new BufferedReader(
								new InputStreamReader(is));

						String return_str = "";
						
						// 读取结果字符串
						for (String line = null; (line = br.readLine()) != null;) {
							return_str += line;
						}
						is.close();
						br.close();

				

						// The shared list is cleared before each reply is added, so it holds only
						// the latest page, not the pages so far.
						Keys.mMTDetailist.clear();
						// Empty pieces are skipped: "a#b##c#" splits to "a","b","","c" (split
						// drops the trailing empty), and only a, b and c are stored.
						String MyList[] = return_str.split("#");

						for (int i = 0; i < MyList.length; i++) {

							if (!MyList[i].equals("")) {
								Keys.mMTDetailist.add(MyList[i]);
							}
						}

						// Only the initial load (Offset 0) rebuilds the list. Later pages post
						// LoadData_Down, which refreshes it.
						if (Offset == 0) {
							Message m = new Message();
							m.what = Init_Down;
							handler.sendMessage(m);
							
						} else {
							handler.sendEmptyMessage(LoadData_Down);
						}

					}
				} catch (IOException e) {
					// Timeouts from the limits set above arrive here too; the handler turns -1
					// into the timeout dialog.
					handler.sendEmptyMessage(-1);
					Log.e("IOException 出错", e.getMessage().toString());
					if (Option.equals("Login")) {

					} else if (Option.equals("Reload")) {

					}
					e.printStackTrace();
				}
			}

		}.start();
	}

	public void ShowLog(String Tag, String Msg) {

	}
}
