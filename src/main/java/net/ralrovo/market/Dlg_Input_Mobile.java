/*
 * Collects and checks a phone number for a data top-up package, shows the prices, and hands the
 * order to MainTabActivity's charge methods. The constructor fixes both prices (nationwide and
 * in-province) from the price, the deduction and Keys.eMoney, and the province option starts
 * hidden. As the user types, the text watcher enforces the operator prefix and the 11-digit
 * length, and starts a location lookup on a background thread. The handler then shows the province
 * option for matching locations, and that choice sets area_range. onClick validates through
 * CheckPhone and passes the price that matches area_range.
 */
package net.ralrovo.market;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.vip186.neteye_w.R;

import net.ralrovo.MainTabActivity;
import net.ralrovo.iap_pay.Keys;

public class Dlg_Input_Mobile extends Dialog implements View.OnClickListener 
{
	
	protected static final String TAG = "Dlg_Input_Mobile";

	private Context mContext;
	private int OperatorCode;
	private String gOperator;
	private int gProduct;
	private String gProductCode;
	private double gPrice;
	private double gDeductions;
	/**
	 * Nationwide price after any deduction, rounded to cents; it is set in every constructor path.
	 */
	private double gRealPay_QG;
	/**
	 * In-province price, set only for operator codes 10086 and 10000; for other codes it stays
	 * 0.0.
	 */
	private double gRealPay_GD;
	private String myBindPhone;
	private TextView TextView_Location;
	private EditText Edit_PhoneNum;
	private RadioGroup RangeGroup;
	private RadioButton Radio_provinceBtn;
	private RadioButton Radio_countryBtn;
	private RadioButton SelectBtn;
	private int area_range = 0;	//0 = 全国，1= 省域
	
	private Button BtnPayByAlipay;
	private Button BtnPayByWeiXin;
	private Button BtnPayByMcode;
	private Button BtnClose;

	public Dlg_Input_Mobile(Context context, int OpCode, String Operator,int Product,String ProductCode,double Price,double Deductions)
	{
		super(context, R.style.dialog);
		
		mContext = context;
		OperatorCode = OpCode;
		gOperator = Operator;
		gProduct = Product;
		gProductCode = ProductCode;
		gPrice = Price;
		gDeductions = Deductions;
		
		this.setContentView(R.layout.input_charge_mobile);
		
		Log.i(TAG,"弹出输入充值号码窗口："+Operator+",Product = "+Product+",代码："+gProductCode+"，价格："+Price+"元,红包可抵扣："+gDeductions+"元");
		
		ImageView ImgOptionLogo = (ImageView)findViewById(R.id.imageView_tag);
		switch( OperatorCode )
		{
			case 10000:
				ImgOptionLogo.setImageResource(R.drawable.china_tele_yellow);
				break;
			case 10010:
				ImgOptionLogo.setImageResource(R.drawable.china_unicom);
				break;
			case 10086:
				ImgOptionLogo.setImageResource(R.drawable.china_mobile);
				break;
			default:
				break;
		}

		TextView text_msg = (TextView)findViewById(R.id.tv_pay_title);
		
		final TextView text_saleprice = (TextView)findViewById(R.id.tv_saleprice);
		// Multiplying by 100, rounding and dividing gives two decimals: 9.999 becomes
		// round(999.9)=1000, shown as 10.0.
		text_saleprice.setText("原价："+(double)Math.round(gPrice * 100)/100);	
		
		TextView_Location  = (TextView)findViewById(R.id.tv_mob_location);	
		
		// Integer division truncates the gigabyte figure: 2048 shows "2G (2048M)" and 1536 shows
		// "1G (1536M)".
		if(gProduct >= 1024) {	
			text_msg.setText(Operator+ gProduct/1024 + "G (" + gProduct + "M)" + " 叠加包");		
		}else {
			text_msg.setText(Operator+ gProduct + "M 叠加包");			
		}
		
		Edit_PhoneNum = (EditText)findViewById(R.id.charge_phone);
		Edit_PhoneNum.addTextChangedListener(mTextWatcher);
		Edit_PhoneNum.setHint("输入"+Operator+"手机号码");		
		
		Radio_provinceBtn = (RadioButton)findViewById(R.id.radio_province);
		Radio_countryBtn = (RadioButton)findViewById(R.id.radio_country);
		Radio_countryBtn.setChecked(true);

		// The deduction applies only if Keys.eMoney is strictly greater than it. With price 10,
		// deduction 2 and eMoney 5, the price is 8.0; with eMoney 2 it stays 10.0.
		if(gDeductions >0)
		{
			if(Keys.eMoney > gDeductions)
			{
				gRealPay_QG = (double)Math.round( (gPrice - gDeductions)*100)/100;
				Radio_countryBtn.setText( "全国流量：￥" + gRealPay_QG);
			}
			else
			{
				gRealPay_QG = (double)Math.round( gPrice * 100)/100;
				Radio_countryBtn.setText( "全国流量：￥" + gRealPay_QG);
			}
		}
		else
		{
			gRealPay_QG = (double)Math.round( gPrice * 100)/100;
			Radio_countryBtn.setText( "全国流量：￥" + gRealPay_QG);
		}
		

		if(OperatorCode == 10086 || OperatorCode ==10000)
		{
			if(gDeductions >0)
			{
				if(Keys.eMoney > gDeductions)
				{
					// A usable deduction gives 80% of the price here rather than price minus
					// deduction: price 10 gives 8.0. Otherwise the price is 90%, giving 9.0.
					gRealPay_GD = (double)Math.round( gPrice * 0.8 *100)/100;
					Radio_provinceBtn.setText( "省内流量：￥" + gRealPay_GD); 				
				}
				else
				{
					gRealPay_GD = (double)Math.round( gPrice * 0.9 *100)/100;
					Radio_provinceBtn.setText( "省内流量：￥" + gRealPay_GD); 
				}
			}
			else
			{
				gRealPay_GD = (double)Math.round( gPrice * 0.9 *100)/100;
				Radio_provinceBtn.setText( "省内流量：￥" + gRealPay_GD); 			
			}
			Radio_provinceBtn.setTextColor(Color.RED);
		}

		// The province option stays hidden until the handler learns the number's location, so a
		// new dialog always starts with the nationwide price.
		Radio_provinceBtn.setVisibility(View.GONE);

		RangeGroup = (RadioGroup)findViewById(R.id.RangeGroup);
		
		RangeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) 
			{
				int radioButtonId = group.getCheckedRadioButtonId();
				String SelectType;
				
				SelectBtn = (RadioButton)findViewById(radioButtonId);
				SelectType = SelectBtn.getText().toString();
				// area_range is chosen from the label prefix, so it depends on the radio texts set
				// in the constructor starting with "全国" or "省内".
				if(SelectType.startsWith("全国"))
				{
					area_range = 0;
				}
				else
				{
					area_range = 1;
				}
				
				Log.e(TAG,"您选择的是："+SelectType + " checkedId="+checkedId);
			}
		});

		BtnPayByAlipay = (Button)findViewById(R.id.btn_alipay);
		BtnPayByWeiXin = (Button)findViewById(R.id.btn_weixin);
		BtnPayByMcode = (Button)findViewById(R.id.btn_mcode);
		BtnClose = (Button)findViewById(R.id.btn_close);

		if(gProduct >30)
		{
			BtnPayByMcode.setVisibility(View.GONE);
		}
		else
		{
			BtnPayByMcode.setVisibility(View.VISIBLE);
		}
		BtnPayByMcode.setVisibility(View.GONE);		//强制不显示流量红包购买按钮
		
		BtnPayByAlipay.setOnClickListener(this);
		BtnPayByWeiXin.setOnClickListener(this);
		BtnPayByMcode.setOnClickListener(this);
		BtnClose.setOnClickListener(this);

		setCancelable(true);
	}

	/* 显示手机号码归属地信息*/
	Handler handler = new Handler() {
		// Runs on the thread whose looper was current when the dialog was built, so the views are
		// updated there rather than on the lookup thread. Only what==0 is handled.
		public void handleMessage(Message msg) 
		{
			String mob_location;
			Bundle msgBundle = msg.getData();
			switch (msg.what) 
			{
				case 0:
					mob_location = msgBundle.getString("mob_location");
					TextView_Location.setText(mob_location);
					// The province option needs both a location starting with "广东" and operator
					// code 10086 or 10000, the same codes that got a province price. Otherwise the
					// nationwide button is rechecked, so a hidden option can't stay selected.
					if(mob_location.startsWith("广东") && (OperatorCode==10086 || OperatorCode==10000))
					{
						Radio_provinceBtn.setVisibility(View.VISIBLE);	//广东移动和电信号码支持省内流量充值
						Radio_provinceBtn.setChecked(true);
					}
					else
					{
						Radio_provinceBtn.setVisibility(View.GONE);
						Radio_countryBtn.setChecked(true);
					}
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};	



	/////////////////文本框内容改变监听////////////
	private CharSequence temp;
	private int editStart ;
	private int editEnd ;
	TextWatcher mTextWatcher = new TextWatcher() 
	{

		public void onTextChanged(CharSequence s, int start, int before,int count) 
		{
			// temp keeps the latest text, so afterTextChanged can branch on its length.
			temp = s;
		}
		
		public void beforeTextChanged(CharSequence s, int start, int count,int after) 
		{
			
		}
		
		public void afterTextChanged(Editable s) 
		{
			// Each branch removes the character before the cursor. At three characters the check
			// waits while the cursor is at the start, as when the first digit was just deleted.
			editStart = Edit_PhoneNum.getSelectionStart();
			editEnd = Edit_PhoneNum.getSelectionEnd();
			
			// At the third digit the prefix can first be looked up; a prefix of another operator
			// is removed and the cursor restored.
			if(temp.length()==3)
			{
				String Str = s.toString();
				if(editStart > 0 && !getOperaterByPhonNun(Str).equals(gOperator))
				{
					Toast.makeText(mContext, gOperator+"流量叠加包，请输入"+gOperator+"号码", Toast.LENGTH_LONG).show(); 
					// Setting the text again calls this watcher again, and with the shortened text
					// the other branches then run.
					s.delete(editStart-1, editEnd); 
					int tempSelection = editStart;
					Edit_PhoneNum.setText(s);
					Edit_PhoneNum.setSelection(tempSelection);
				}
			}
			else if (temp.length() > 11) 
			{
				Toast.makeText(mContext, "手机号只有11位", Toast.LENGTH_SHORT).show();					
				s.delete(editStart - 1, editEnd);
				int tempSelection = editStart;
				Edit_PhoneNum.setText(s);
				Edit_PhoneNum.setSelection(tempSelection);
			}
			else if(temp.length() == 11)
			{
				// Each time the length becomes exactly 11 a new thread calls Keys.MobLocation and
				// posts the result through handler. So a user who edits back to 11 digits starts
				// another lookup.
				new Thread() 
				{
					public void run() 
					{
						String mob_location =Keys.MobLocation(mContext,s.toString());
						Log.i(TAG, "手机归属地："+mob_location);
						//发送消息，显示在界面上
						Message m = new Message();
						m.what = 0;
						Bundle bundle = new Bundle();
						bundle.putString("mob_location", mob_location);
						m.setData(bundle);
						handler.sendMessage(m);
					}
				}.start();					
			}			
		}
	};	
	
	
	/////////////////点击事件处理////////////
	@Override
	public void onClick(View v) {
		String sPhone;

		// The number is trimmed before checking, so spaces at either end don't make it fail the
		// length test.
		sPhone = Edit_PhoneNum.getText().toString().trim();
		Log.i(TAG, "充值号码："+sPhone);

		switch(v.getId())
		{
			case R.id.btn_alipay:	//支付宝支付按钮
				if(CheckPhone(sPhone))
				{
					// The dialog is dismissed before the charge call, and Keys.BindPhone is set to
					// the checked number for later use.
					dismiss();
					Keys.BindPhone = sPhone;
										
					// area_range picks the price: 0 sends gRealPay_QG and 1 sends gRealPay_GD. The
					// btn_alipay call also passes the original gPrice; the btn_weixin call passes
					// only the price to pay.
					if(area_range == 0)
					{
						MainTabActivity._instance.ChargeToPhone(gOperator,String.valueOf(gProduct),gProductCode,gPrice,gRealPay_QG,sPhone,area_range);
					}
					else
					{
						MainTabActivity._instance.ChargeToPhone(gOperator,String.valueOf(gProduct),gProductCode,gPrice,gRealPay_GD,sPhone,area_range);
					}
					
				}
				break;				
					
			case R.id.btn_weixin:	//微信支付按钮
				if(CheckPhone(sPhone))
				{
					dismiss();
					Keys.BindPhone = sPhone;
										
					if(area_range ==0)
					{
						MainTabActivity._instance.ChargeToPhoneWeiXin(gOperator,String.valueOf(gProduct),gProductCode,gRealPay_QG,sPhone,area_range);
					}
					else
					{
						MainTabActivity._instance.ChargeToPhoneWeiXin(gOperator,String.valueOf(gProduct),gProductCode,gRealPay_GD,sPhone,area_range);
					}
					
				}
				break;

			case R.id.btn_mcode:	//点流量红包编码按钮
				if(CheckPhone(sPhone))
				{
					dismiss();
					final EditText inputServer = new EditText(mContext);
					inputServer.setHint("输入流量红包编码");
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setTitle("用流量红包充值").setIcon(R.drawable.weixin_icon_48).setView(inputServer).setNegativeButton("取消", null);
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						inputServer.getText().toString();
					}
					});
					builder.show();
				}
				break;
			
			case R.id.btn_close:	//放弃
				dismiss();
				break;
		}		

	}

	/* 总校验方法 */
	public boolean CheckPhone(String sPhone)
	{
		// Returns true only for a non-empty 11-character number with an accepted prefix whose
		// operator equals gOperator. Each failure shows its own toast and returns false.
		boolean ret = false;
		
		Log.i(TAG, "输入号码："+sPhone);
		
		if(sPhone.equals(""))
		{
			Toast.makeText(mContext, "请输入充值手机号码", Toast.LENGTH_SHORT).show(); 
		}
		else if(sPhone.startsWith("17"))
		{
			Toast.makeText(mContext, "不支持17开头的号码", Toast.LENGTH_SHORT).show(); 
		}
		else
		{
			if((sPhone.length()==11) && ( sPhone.startsWith("13") || sPhone.startsWith("14") || sPhone.startsWith("15") ||sPhone.startsWith("18")))
			{
				// gOperator must equal one of the table's result strings exactly, or no number can
				// pass. For example, "13812345678" maps 138 to "移动" and passes only when gOperator
				// is "移动".
				if(!getOperaterByPhonNun(sPhone).equals(gOperator))
				{
					Toast.makeText(mContext, gOperator+"流量叠加包，请输入"+gOperator+"号码", Toast.LENGTH_LONG).show(); 
				}
				else
				{
					ret = true;
				}
			}		
			else
			{
				Toast.makeText(mContext, "输入的手机号码不正确", Toast.LENGTH_SHORT).show(); 
			}
		}		
		
		return ret;
	}	

	public String getOperaterByPhonNun(String PhonNum) 
	{	//根据手机号段获取运营商

		// Needs at least three leading digits, because substring and parseInt throw otherwise.
		// Both callers meet this: the watcher calls it at length 3 and CheckPhone after the
		// 11-character check.
		int head_str = Integer.parseInt(PhonNum.substring(0, 3));
		String Result;
		switch (head_str) {

		case 134: // 中国移动
		case 135:
		case 136:
		case 137:
		case 138:
		case 139:
		case 147:
		case 150:
		case 151:
		case 152:
		case 157:
		case 158:
		case 159:
		case 178:
		case 182:
		case 183:
		case 184:
		case 187:
		case 188:
			Result = "移动";
			break;

		case 130: // 这是联通的号段
		case 131:
		case 132:
		case 145:
		case 155:
		case 156:
		case 176:
		case 185:
		case 186:
			Result = "联通";
			break;

		case 133: // 电信的号段
		case 153:
		case 177:
		case 180:
		case 181:
		case 189:

			Result = "电信";
			break;

		default:
			// Any prefix not listed gives "未知", which matches no operator, so such numbers are
			// rejected by CheckPhone and the watcher.
			Result = "未知";
			break;
		}

		return Result;
	}

}
