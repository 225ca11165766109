/*
 * A plain GridView subclass; its two-argument constructor is the one layout inflation calls, so it
 * can be named in XML.
 */
package net.ralrovo.market;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The product grid of LiuLiang_Fragment.
 */
public class ProductGridView extends GridView
{
	public ProductGridView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
