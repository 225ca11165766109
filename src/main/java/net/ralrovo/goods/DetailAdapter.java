package net.ralrovo.goods;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.ralrovo.iap_pay.Keys;

/**
 * The detail entries of the current product, Keys.mMTDetailist, one a row.
 */
public class DetailAdapter extends BaseAdapter
{
	private Context mContext;

	public DetailAdapter(Context context, DynamicListView listView)
	{
		mContext = context;
	}

	@Override
	public int getCount()
	{
		return Keys.mMTDetailist.size();
	}

	@Override
	public Object getItem(int position)
	{
		return Keys.mMTDetailist.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		TextView tv = (TextView) convertView;
		if(tv == null)
		{
			tv = new TextView(mContext);
			tv.setPadding(16, 16, 16, 16);
		}
		tv.setText(Keys.mMTDetailist.get(position));
		return tv;
	}
}
