/*
 * Backs the detail screen's DynamicListView with one plain TextView row per detail string. Rows
 * always come from mList, a private snapshot of Keys.mMTDetailist, so getCount and getView agree
 * between refreshes.
 */
package net.ralrovo.goods;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.ralrovo.iap_pay.Keys;

/**
 * The detail entries of the current product, Keys.mMTDetailist, one a row. Post_Info refills that
 * list on its own thread, so the rows come from a copy taken on the UI thread at each refresh.
 */
public class DetailAdapter extends BaseAdapter
{
	private Context mContext;
	private List<String> mList = new ArrayList<String>(Keys.mMTDetailist);

	public DetailAdapter(Context context, DynamicListView listView)
	{
		mContext = context;
	}

	@Override
	public void notifyDataSetChanged()
	{
		// The copy must be taken before super notifies the list, so the list sees the new count.
		// If Keys.mMTDetailist changes without this call, the old rows stay on screen.
		mList = new ArrayList<String>(Keys.mMTDetailist);
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return mList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Recycled rows are always TextViews made here, so the padding is set only once, at
		// creation.
		TextView tv = (TextView) convertView;
		if(tv == null)
		{
			tv = new TextView(mContext);
			tv.setPadding(16, 16, 16, 16);
		}
		tv.setText(mList.get(position));
		return tv;
	}
}
