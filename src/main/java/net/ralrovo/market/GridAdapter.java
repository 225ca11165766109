/*
 * Grid adapter for the data top-up products, read from res/xml/liuliang.xml once in the
 * constructor. Each row shows the operator and size with a nationwide price button. A provincial
 * button at 90% of the price appears only for a 广东 location on operator 10086 or 10000. A button
 * tap goes to Buy, which either packs the choice into a Message for the owner's Handler or asks
 * for a number first.
 */
package net.ralrovo.market;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.vip186.neteye_w.R;

import java.util.ArrayList;

/**
 * The data top-up products of res/xml/liuliang.xml for one operator (OperatorCode 0: all of them).
 * A buy button sends the handler Msg_Buy_CN (3) or Msg_Buy_GD (4); while no number is typed
 * (OperatorCode 0) it opens Dlg_Input_Mobile instead.
 */
public class GridAdapter extends BaseAdapter
{
	protected static final String TAG = "GridAdapter";

	private Context mContext;
	private Handler mHandler;
	private int OperatorCode;
	private boolean bProvince;
	private ArrayList<String[]> mProducts = new ArrayList<String[]>();	//运营商代码，流量(M)，产品代码，价格，红包抵扣

	public GridAdapter(Context context, Handler handler, int OperatorCode, String location)
	{
		mContext = context;
		mHandler = handler;
		this.OperatorCode = OperatorCode;
		// location must not be null. E.g. "广东 广州" with 10086 shows the provincial button, while
		// any location with 10010 never does.
		bProvince = location.startsWith("广东") && (OperatorCode == 10086 || OperatorCode == 10000);

		XmlResourceParser parser = context.getResources().getXml(R.xml.liuliang);
		try
		{
			for (int eventType = parser.getEventType(); eventType != XmlResourceParser.END_DOCUMENT; eventType = parser.next())
			{
				if(eventType == XmlResourceParser.START_TAG && parser.getName().equals("product")
						&& (OperatorCode == 0 || Integer.parseInt(parser.getAttributeValue(0)) == OperatorCode))
				{
					mProducts.add(new String[] {parser.getAttributeValue(0), parser.getAttributeValue(1),
							parser.getAttributeValue(2), parser.getAttributeValue(3), parser.getAttributeValue(4)});
				}
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "读取流量产品出错", e);
		}
		parser.close();
	}

	@Override
	public int getCount()
	{
		return mProducts.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mProducts.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if(convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_item, null);
		}
		final String[] product = mProducts.get(position);
		final int Size = Integer.parseInt(product[1]);
		final double Price = Double.parseDouble(product[3]);
		// Rounds to cents. 30 gives 27.0, and 9.99 gives 8.991, which rounds to 8.99.
		final double Price_GD = (double)Math.round(Price * 0.9 * 100) / 100;

		TextView Tv_Product = (TextView) convertView.findViewById(R.id.tv_product);
		// Integer division: 2048 shows "2G", and 500 shows "500M".
		Tv_Product.setText(OperatorName(product[0]) + " " + (Size >= 1024 ? Size / 1024 + "G" : Size + "M"));

		Button Btn_Country = (Button) convertView.findViewById(R.id.btn_country);
		Btn_Country.setText("全国 ￥" + Price);
		// Listeners and the visibility below are set again on every call, because a recycled view
		// may have shown another product.
		Btn_Country.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Buy(product, 0, Price);
			}
		});

		Button Btn_Province = (Button) convertView.findViewById(R.id.btn_province);
		Btn_Province.setVisibility(bProvince ? View.VISIBLE : View.GONE);
		Btn_Province.setText("省内 ￥" + Price_GD);
		Btn_Province.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Buy(product, 1, Price_GD);
			}
		});
		return convertView;
	}

	private void Buy(String[] product, int Area_range, double RealPay)
	{
		if(OperatorCode == 0)	//还没有输入号码，弹出输入号码窗口
		{
			// The dialog gets the list price and the 红包 deduction, not the rounded provincial
			// price, whichever button was tapped.
			new Dlg_Input_Mobile(mContext, Integer.parseInt(product[0]), OperatorName(product[0]), Integer.parseInt(product[1]),
					product[2], Double.parseDouble(product[3]), Double.parseDouble(product[4])).show();
			return;
		}
		Message m = new Message();
		// 3 is the nationwide choice and 4 the provincial one. The bundle carries the size string,
		// the product code and the price already chosen for that button.
		m.what = Area_range == 0 ? 3 : 4;
		Bundle bundle = new Bundle();
		bundle.putString("Product", product[1]);
		bundle.putString("ProductCode", product[2]);
		bundle.putDouble("RealPay", RealPay);
		bundle.putInt("Area_range", Area_range);
		m.setData(bundle);
		mHandler.sendMessage(m);
	}

	private static String OperatorName(String code)
	{
		// 10086 maps to 移动 and 10010 to 联通. Any other code, including an unknown one, maps to 电信.
		return code.equals("10086") ? "移动" : code.equals("10010") ? "联通" : "电信";
	}
}
