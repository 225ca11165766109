/*
 * Shows a dialog of products read from R.xml.products. Tapping a row buys it through
 * MainTabActivity._instance.AliBuy_NetEye using the price parsed from its text. A separate button
 * routes to IAP_Charge or Tel_Charge depending on Keys.Operater. Parsed products live in the
 * static sProducts, so once it is set, later dialogs reuse the array without reading the XML
 * again. The constructor fills sProducts before building the list, because the adapter reads that
 * array directly.
 */
package net.ralrovo.market;

import android.app.Dialog;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.vip186.neteye_w.R;

import java.io.IOException;
import java.util.ArrayList;

import net.ralrovo.MainTabActivity;
import net.ralrovo.iap_pay.Keys;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PAY_Dialog_Ali extends Dialog implements View.OnClickListener 
{
    protected static final String TAG = "PAY_Dialog_Ali";
    private Context mContext;

    /**
     * Static, so it is shared by every instance and outlives each dialog. Entries keep the order
     * of the product elements in the XML.
     */
    public static Product[] sProducts;
	private String sTips;

    private Button BtnPayByIAP;
	private ImageButton BtnClose;

    public PAY_Dialog_Ali(Context context,String msg)
    {
        super(context, R.style.dialog);

        mContext=context;
		sTips = msg;

        setContentView(R.layout.pay_ali);
		Log.i(TAG,"弹出充值窗口：" + msg);

        // initProducts must run first: initListView attaches an adapter whose getCount reads
        // sProducts.
        initProducts();
        initListView();

		BtnPayByIAP=(Button)findViewById(R.id.btn_iap_pay);
		BtnClose=(ImageButton)findViewById(R.id.btn_close);

		BtnPayByIAP.setOnClickListener(this);
		BtnClose.setOnClickListener(this);

        setCancelable(true);

		// For the "电信" operator label an icon is placed left of the pay button. setBounds is
		// needed because setCompoundDrawables draws using the drawable's existing bounds.
		if(Keys.Operater.equals("电信"))
		{
			Drawable Tips_drawable = context.getResources().getDrawable(R.drawable.china_telecom);
			Tips_drawable.setBounds(0, 0, Tips_drawable.getMinimumWidth(), Tips_drawable.getMinimumHeight());
			BtnPayByIAP.setCompoundDrawables(Tips_drawable, null, null, null);
		}
	}

	public void CloseDlg()
	{
		this.dismiss();
	}

    @Override
    public void onClick(View view) 
    {
        // Dismissing before the switch means every click closes the dialog. The close button falls
        // to default, and for an operator label other than the two checked, the pay button only
        // closes it.
        this.dismiss();

		switch (view.getId())
		{
			case R.id.btn_iap_pay:
				Log.i(TAG,"用话费充值金币");
				if(Keys.Operater.equals("移动"))
				{
					MainTabActivity._instance.IAP_Charge(mContext,sTips);					
				}
				else if(Keys.Operater.equals("电信"))
				{
					MainTabActivity._instance.Tel_Charge(mContext,sTips);
				}
				break;

			default:
				break;
		}
	}
    
    private void initProducts() 
    {
        if(sProducts == null)
        {
            XmlResourceParser parser = mContext.getResources().getXml(R.xml.products);
            ArrayList<Product> products = new ArrayList<Product>();
            
            try
            {
                int eventType = parser.getEventType();
                while(eventType != XmlPullParser.END_DOCUMENT) 
                {
                    // Attributes are read by index, not by name, so each product element must list
                    // product, describe and price in that order.
                    if(eventType == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("product")) 
                    {
                        Product product = new Product();
                        product.product = parser.getAttributeValue(0);
                        product.describe = parser.getAttributeValue(1);
                        product.price = parser.getAttributeValue(2);
                        
                        products.add(product);
                    }
                    
                    eventType = parser.next();
                }
                
                // Reached only when parsing finishes. On a caught exception sProducts stays null,
                // and the next construction tries again.
                sProducts = new Product[products.size()];
                products.toArray(sProducts);
            }
            catch (XmlPullParserException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            // Runs after both a completed parse and a caught exception, so the parser is released
            // either way.
            parser.close();
        }
    }
    
    private void initListView()
    {
        ListView lv = (ListView) findViewById(R.id.list_view);
        lv.setAdapter(new ExternalPartnerAdapter());
        
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent,View view, int position, long id)
            {
            	Log.i(TAG, "onItemClick:" + position + " 金币：" + sProducts[position].product +
            			" 单价：" + sProducts[position].price.replace("￥", "") + " 描述：" + sProducts[position].describe);

			    // The "￥" sign is stripped before parsing the price: "￥6.00" becomes 6.0. Any
			    // other non-numeric text left in the price makes Double.valueOf throw.
			    MainTabActivity._instance.AliBuy_NetEye(sProducts[position].product,Double.valueOf(sProducts[position].price.replace("￥", "")));

				CloseDlg();
            }
        });
    }

    private class ExternalPartnerAdapter extends BaseAdapter 
    {
        @Override
        public int getCount()
        {
            // Count and items come straight from the static array, so the list shows whatever
            // sProducts holds when it is asked.
            return sProducts.length;
        }

        @Override
        public Object getItem(int position) 
        {
            return sProducts[position];
        }

        @Override
        public long getItemId(int position) 
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) 
        {
            if (convertView == null)
            {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.alipay_product_item, null);
            }

            Product product = (Product) getItem(position);
            TextView tv = (TextView) convertView.findViewById(R.id.product);
            tv.setText(product.product);
            
            ImageView pic = (ImageView)convertView.findViewById(R.id.img_pay_icon);
            // The icon follows the list position, not the product data, so reordering products.xml
            // changes which icon each product gets. A recycled row gets the layout's text size back.
            tv.setTextSize(16);
            // Position 7 clears the image so a recycled row does not keep an earlier icon.
            // Positions above 7 all use db_60g.
            switch(position)
            {
            case 0:
            	pic.setImageResource(R.drawable.v380_didi);
            	tv.setTextSize(12);
            	break;
            case 1:
            	pic.setImageResource(R.drawable.v380_ptz);
            	tv.setTextSize(12);
            	break;
            case 2:
            	pic.setImageResource(R.drawable.db_2g);
            	break;
            case 3:
            	pic.setImageResource(R.drawable.db_12g);
            	break;
            case 4:
            	pic.setImageResource(R.drawable.db_12g);
            	break;
            case 5:
            	pic.setImageResource(R.drawable.db_20g);
            	break;
            case 6:
            	pic.setImageResource(R.drawable.db_20g);
            	break;
            case 7:
            	pic.setImageDrawable(null);
            	break;
            default:
            	pic.setImageResource(R.drawable.db_60g);
            	break;
            }
            
            tv = (TextView) convertView.findViewById(R.id.describe);
            tv.setText(product.describe);
            
            tv = (TextView) convertView.findViewById(R.id.price);
            tv.setText(product.price);
            // Recycled rows are recoloured each time, so every price shows in red.
            tv.setTextColor(Color.RED);

            return convertView;
        }
    }

    /**
     * Plain holder for one product element's three attributes, filled in initProducts.
     */
    public static class Product 
    {
        public String product;
        public String describe;
        public String price;
        ImageView pic;
    }
}
