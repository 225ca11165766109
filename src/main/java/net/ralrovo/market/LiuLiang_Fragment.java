/*
 * Runs a phone top-up screen: a fragment with a number field, operator and location labels, and a
 * product grid. A TextWatcher on the field posts messages to a main-thread Handler at certain
 * lengths. Empty resets the screen, three digits look up the operator from the prefix, and seven
 * digits start a background location lookup whose result rebuilds the grid. The same handler is
 * passed to GridAdapter. Its Msg_Buy_CN and Msg_Buy_GD cases read product fields from the message,
 * validate the full number and open a payment-choice dialog that calls into
 * MainTabActivity._instance. OperatorCode is shared state: the handler writes it, and it is read
 * each time a GridAdapter is built.
 */
package net.ralrovo.market;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vip186.neteye_w.R;

import net.ralrovo.MainTabActivity;
import net.ralrovo.iap_pay.Keys;

public class LiuLiang_Fragment extends Fragment
{
	protected static final String TAG = "Grid_Product";
	protected static final String Gravity = null;
	protected View view;
	protected AlertDialog dialog;
	
	/**
	 * Set by the handler to 10086, 10000 or 10010 for the three known operator labels. It is 0
	 * until then, and it is read only when a GridAdapter is constructed.
	 */
	private int OperatorCode;
	
	private EditText Edit_PhoneNum;
	private ImageButton Btn_ClearMobile;
	private TextView Tv_Operator;
	private TextView Tv_Location;
	private ProductGridView gridview; 
	private GridAdapter myGridAdapter;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		View contextView = inflater.inflate(R.layout.grid_product,container, false);  
		
		Log.i(TAG, "OprationCode = " + OperatorCode);
		
		Tv_Operator = (TextView) contextView.findViewById(R.id.tv_operator);
		Tv_Location = (TextView) contextView.findViewById(R.id.tv_location);
		
		Tv_Operator.requestFocus();  
		
		Edit_PhoneNum = (EditText)contextView.findViewById(R.id.edit_mobile_num);
		Edit_PhoneNum.addTextChangedListener(mTextWatcher);
		
		Btn_ClearMobile = (ImageButton)contextView.findViewById(R.id.img_btn_clear_mobile);
		Btn_ClearMobile.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Edit_PhoneNum.setText("");
			}
		});  

		gridview = (ProductGridView) contextView.findViewById(R.id.gridview);
		// The first grid uses the current OperatorCode (0 on a fresh fragment) and the fixed
		// location "中国". The handler swaps in a new adapter as lookups finish.
		myGridAdapter = new GridAdapter(getActivity(),handler,OperatorCode,"中国");
		gridview.setAdapter(myGridAdapter);

		return contextView;  
	}
	
	/**
	 * Returns true only for an 11-character string starting with 13, 14, 15 or 18; every rejection
	 * shows a toast and returns false. The checks run in order: empty first, then "17" gets its
	 * own message before the general test. Example: "17012345678" gets the 17 message, while
	 * "1381234567" (10 characters) gets the generic one. sPhone must be non-null.
	 */
	public boolean CheckPhone(String sPhone)
	{
		boolean bResult = false;
		
		Log.i(TAG, "输入号码：" + sPhone);
		
    	if(sPhone.equals(""))//输入为空
    	{
    		Toast.makeText(getActivity(), "请输入充值手机号码", Toast.LENGTH_SHORT).show();
    	}
    	else if(sPhone.startsWith("17"))
    	{
    		Toast.makeText(getActivity(), "不支持17开头的号码", Toast.LENGTH_SHORT).show();
    	}
    	else if(sPhone.length() != 11 || (!sPhone.startsWith("13") && 
    		!sPhone.startsWith("14") && !sPhone.startsWith("15") 
    		&& !sPhone.startsWith("18")))
    	{
    		Toast.makeText(getActivity(), "输入的手机号码不正确", Toast.LENGTH_SHORT).show();
    	}
    	else
    	{
    		bResult = true;
    	}
    	
    	return bResult;
	}
	

	/**
	 * onTextChanged keeps the latest text in temp, and afterTextChanged acts on its length. Only
	 * lengths of exactly 0, 3 and 7, or more than 11, do anything, so pasting a whole 11-digit
	 * number at once skips both the operator and the location steps.
	 */
	TextWatcher mTextWatcher = new TextWatcher()
	{
		private CharSequence temp;
		private int editStart;
		private int editEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count)
		{
			temp = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {}

		@Override
		public void afterTextChanged(final Editable s)
		{
			// The selection is captured before any edit so the over-length branch knows where the
			// cursor was.
			editStart = Edit_PhoneNum.getSelectionStart();
			editEnd = Edit_PhoneNum.getSelectionEnd();
			
			if(temp.length() == 0)
			{
				Message m=new Message();
				m.what=Msg_Reset;
				handler.sendMessage(m);
			}
			else if(temp.length() == 3)
			{
				String Str = s.toString();
				Message m = new Message();
				m.what = Msg_Operator;
				Bundle bundle = new Bundle();
				bundle.putString("mob_head", Str);
				m.setData(bundle);
				handler.sendMessage(m);
			}
			else if(temp.length() > 11)
			{
				Toast.makeText(getActivity(), "手机号只有11位", Toast.LENGTH_SHORT).show();
				// Deletes from one before the selection start to the selection end. Example:
				// typing a 12th digit at the end gives editStart = editEnd = 12, so the range
				// 11..12 (the new digit) is removed. The setText that follows re-enters the
				// watcher with length 11, which matches no branch.
				s.delete(editStart-1, editEnd);
				int tempSelection = editStart;
				Edit_PhoneNum.setText(s);
		        Edit_PhoneNum.setSelection(tempSelection);
			}
			else if(temp.length() == 7)//输入了7位号码,开线程查询归属地
			{
				// Keys.MobLocation runs on a worker thread, and its result goes back through the
				// handler because views may only be changed on the main thread. s is read inside
				// run(), so the lookup uses whatever the field holds when the thread runs.
				Thread thread = new Thread()
				{
					@Override
				    public void run() 
				    {
						String mob_location = Keys.MobLocation(getActivity(),s.toString());
						
						Log.i(TAG, "手机归属地：" + mob_location);
						
						Message m = new Message();
						m.what = Msg_Location;
						Bundle bundle = new Bundle();
						bundle.putString("mob_location", mob_location);
						m.setData(bundle);
						handler.sendMessage(m);
				    }
				};
				thread.start();
			}
		}
	};
	
	/**
	 * Message codes shared by the watcher, the handler and the adapter that receives the handler.
	 * Msg_Buy_CN and Msg_Buy_GD fall through to the same handling.
	 */
	private static final int Msg_Reset = 0;
	private static final int Msg_Operator = 1;
	private static final int Msg_Location = 2;
	private static final int Msg_Buy_CN = 3;
	private static final int Msg_Buy_GD = 4;
	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the fragment, so
	 * handleMessage runs there.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			Bundle msgBundle = msg.getData(); 
			switch(msg.what)
			{
			case Msg_Reset:
				Tv_Operator.setText("");
				Tv_Location.setText("");
				// The reset grid is built with operator code 0 and "中国"; the OperatorCode field
				// itself is not cleared here.
				myGridAdapter = new GridAdapter(getActivity(),handler,0,"中国");
				gridview.setAdapter(myGridAdapter);
				break;
			case Msg_Operator:
				// mob_head holds the three-character text. "未知" means the prefix is not in the
				// table, and the dialog's button empties the field, which makes the watcher post
				// Msg_Reset.
				String Operater = getOperaterByPhonNun(msgBundle.getString("mob_head"));
				if(Operater.equals("未知"))
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setIcon(R.drawable.warning);
					builder.setTitle("输入的手机号码不正确");
					builder.setPositiveButton("确定",new DialogInterface.OnClickListener() 
					{		
						public void onClick(DialogInterface dialog, int whichButton) 
						{
							Edit_PhoneNum.setText("");
						}
					});
					builder.show();
				}
				else
				{
					Tv_Operator.setText(Operater);
					// Only the label and OperatorCode change here; the grid keeps its old adapter
					// until the seven-digit location result arrives.
					if(Operater.equals("移动"))
						OperatorCode = 10086;
					else if(Operater.equals("电信"))
						OperatorCode = 10000;
					else if(Operater.equals("联通"))
						OperatorCode = 10010;
				}
				break;
			case Msg_Location:
				String mob_location = msgBundle.getString("mob_location");
				Log.i(TAG, "收到消息1：" + mob_location);
				Tv_Location.setText(mob_location);
				myGridAdapter = new GridAdapter(getActivity(),handler,OperatorCode,mob_location);
				gridview.setAdapter(myGridAdapter);
				break;
			case Msg_Buy_CN:
			case Msg_Buy_GD:
				// The number comes from the field at the moment the message is handled, not from
				// the bundle. If CheckPhone fails, the return skips the dialog and
				// super.handleMessage.
				final String MobileNum = Edit_PhoneNum.getText().toString().trim();
				if(!CheckPhone(MobileNum))
					return;
				final String Product = msgBundle.getString("Product");
				final String ProductCode = msgBundle.getString("ProductCode");
				final double RealPay = msgBundle.getDouble("RealPay");
				final int Area_range = msgBundle.getInt("Area_range");
				
				Log.i(TAG, "收到消息：3,Product = " + Product + ",ProductCode = " + ProductCode + ",RealPay = " + RealPay + ",Area_range = " + Area_range);
				
				String str_Area_range;
				// 0 selects the nationwide label and any other value the Guangdong one. Example:
				// Product "100", RealPay 10.0 and range 0 build the Subject "100M 全国流量 ￥10.0".
				if(Area_range == 0)
					str_Area_range = "全国流量";
				else
					str_Area_range = "广东流量";
				String Subject = Product + "M" + " " + str_Area_range + " " + "￥" + RealPay;
				
				// view and dialog are fields overwritten on each buy message. The click listeners
				// below dismiss whichever dialog the field holds when they run.
				view = LayoutInflater.from(getActivity()).inflate(R.layout.select_pay_type, null);  
				dialog = new AlertDialog.Builder(getActivity()).create();  
				
			
				TextView Tv_Title = (TextView) view.findViewById(R.id.tv_title);
				Tv_Title.setText(Subject);
				TextView Tv_AttachMsg = (TextView) view.findViewById(R.id.tv_AttachMsg);
				Tv_AttachMsg.setText("");
				Tv_AttachMsg.setVisibility(View.GONE);
				
				RelativeLayout WeiXinPay_RL = (RelativeLayout)view.findViewById(R.id.RL_WeiXinPay);
				WeiXinPay_RL.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// If the check fails, only a toast is shown and the dialog stays open so
						// the other option can still be picked.
						if(!Keys.isWXAppInstalledAndSupported(getActivity()))
						{
							Log.i(TAG, "没有安装微信，不显示微信支付");
			        		Toast.makeText(getActivity(),"请先开通微信，或者用支付宝", Toast.LENGTH_SHORT).show();
						}
						else
						{
							MainTabActivity._instance.ChargeToPhoneWeiXin(getOperaterByPhonNun(MobileNum),Product,ProductCode,RealPay,MobileNum,Area_range);
				        	dialog.dismiss();
						}
					}
				});
				
				
				RelativeLayout AliPay_RL = (RelativeLayout)view.findViewById(R.id.RL_AliPay);
				AliPay_RL.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// The operator is recomputed from the full validated number, and RealPay
						// is passed for two consecutive arguments of ChargeToPhone.
						MainTabActivity._instance.ChargeToPhone(getOperaterByPhonNun(MobileNum),Product,ProductCode,RealPay,RealPay,MobileNum,Area_range);
			        	dialog.dismiss();
					}
				});
				
				// The content view is set after show() because AlertDialog installs its own layout
				// when first shown, which would replace one set earlier.
				dialog.show();
				dialog.getWindow().setContentView(view);  
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	
	/**
	 * Parses the first three characters as an int and maps known prefixes to one of three labels,
	 * or "未知" for any other. Example: "186…" gives 186, which maps to the "联通" label. The input
	 * needs at least three leading digits, or substring or parseInt throws.
	 */
	public String getOperaterByPhonNun(String PhonNum)
	{
		String Result;
		
		int head_str = Integer.parseInt(PhonNum.substring(0, 3));
		
		switch (head_str)
		{
		case 130://联通
		case 131:
		case 132:
		case 155:
		case 156:
		case 145:
		case 176:
		case 185:
		case 186:
			Result = "联通";
			break;
		case 133://电信
		case 153:
		case 189:
		case 180:
		case 181:
		case 177:
			Result = "电信";
			break;
		case 134://移动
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
		case 182:
		case 183:
		case 184:
		case 187:
		case 188:
		case 178:
			Result = "移动";
			break;
		default:
			Result = "未知";
			break;
		}
		
		return Result;
	}
}
