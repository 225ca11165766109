/*
 * Callback from ImageDownloader, made on the UI thread with the decoded bitmap, its cache file
 * path and the target view.
 */
package net.ralrovo.goods;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface OnImageDownload
{
	void onDownloadSucc(Bitmap bitmap, String cacheUrl, ImageView imageView);
}
