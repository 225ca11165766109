/*
 * ListView with a pull-to-refresh header and a load-more footer, both plain TextViews made in the
 * constructor. The owner registers listeners and must call doneRefresh or doneMore when its work
 * ends. Until then isRefreshing or isMoring blocks further triggers and the bar shows a busy text.
 * Refresh is detected from raw touch events. Load-more comes from a footer tap or, when enabled,
 * from onScroll reaching the bottom.
 */
package net.ralrovo.goods;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list with a header that refreshes when pulled down at the top, and a footer "加载更多" that
 * loads more when tapped (or on reaching the bottom, with setDoMoreWhenBottom(true)).
 */
public class DynamicListView extends ListView implements AbsListView.OnScrollListener
{
	public interface DynamicListViewListener
	{
		boolean onRefreshOrMore(DynamicListView dynamicListView, boolean isRefresh);
	}

	private static final String Header_Text = "下拉刷新";
	private static final String Footer_Text = "加载更多";
	private static final int Pull_Distance = 80;	//下拉多少像素算刷新

	/**
	 * Both use the same interface; isRefresh is true for a refresh and false for a load-more.
	 */
	private DynamicListViewListener onRefreshListener, onMoreListener;
	private boolean doMoreWhenBottom = false;
	private boolean isRefreshing = false, isMoring = false;
	private TextView mHeader, mFooter;
	private float mDownY;

	public DynamicListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mHeader = NewBar(context, Header_Text);
		mFooter = NewBar(context, Footer_Text);
		mFooter.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				More();
			}
		});
		// Added in the constructor, before any adapter is set. Passing false for selectable marks
		// both bars as disabled items, and the data rows start at adapter position 1 because of
		// the header.
		addHeaderView(mHeader, null, false);
		addFooterView(mFooter, null, false);
		setOnScrollListener(this);
	}

	private static TextView NewBar(Context context, String text)
	{
		TextView bar = new TextView(context);
		bar.setGravity(Gravity.CENTER);
		bar.setPadding(0, 24, 0, 24);
		bar.setText(text);
		return bar;
	}

	public void setOnRefreshListener(DynamicListViewListener listener)
	{
		onRefreshListener = listener;
	}

	public void setOnMoreListener(DynamicListViewListener listener)
	{
		onMoreListener = listener;
	}

	public void setDoMoreWhenBottom(boolean doMoreWhenBottom)
	{
		this.doMoreWhenBottom = doMoreWhenBottom;
	}

	public void doneRefresh()
	{
		isRefreshing = false;
		mHeader.setText(Header_Text);
	}

	public void doneMore()
	{
		isMoring = false;
		mFooter.setText(Footer_Text);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if(ev.getAction() == MotionEvent.ACTION_DOWN)
		{
			mDownY = ev.getY();
		}
		else if(ev.getAction() == MotionEvent.ACTION_UP && getFirstVisiblePosition() == 0
				&& ev.getY() - mDownY > Pull_Distance && !isRefreshing && onRefreshListener != null)
		{
			isRefreshing = true;
			mHeader.setText("正在刷新……");
			onRefreshListener.onRefreshOrMore(this, true);
		}
		// The event always goes on to ListView, so a pull also scrolls the list normally.
		return super.onTouchEvent(ev);
	}

	private void More()
	{
		// Shared by the footer tap and onScroll, so either one starts at most one load until
		// doneMore.
		if(!isMoring && onMoreListener != null)
		{
			isMoring = true;
			mFooter.setText("正在加载……");
			onMoreListener.onRefreshOrMore(this, false);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// totalItemCount includes the header and footer, so this fires once the footer comes into
		// view. An empty adapter (total 0) never fires. isMoring inside More stops the repeated
		// onScroll calls from loading again.
		if(doMoreWhenBottom && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount)
		{
			More();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {}
}
