/*
 * Downloads an image into a cache file on a worker thread, then decodes it and hands it to the
 * OnImageDownload callback on the UI thread. The cache file is named by the URL's last path
 * segment, so URLs ending in the same name under one path share a file and skip the download.
 * Delivery is skipped unless the view's tag still equals the URL. Callers therefore set the tag to
 * the URL before calling.
 */
package net.ralrovo.goods;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Loads an image off the UI thread into a cache file under the activity's cache folder + path,
 * where the next call finds it, and hands it back on the UI thread while the view still wants it.
 */
public class ImageDownloader
{
	protected static final String TAG = "ImageDownloader";

	public void imageDownload(final String url, final ImageView mImageView, final String path,
			final Activity mActivity, final OnImageDownload download)
	{
		new Thread()
		{
			public void run()
			{
				// path is joined to the cache folder as plain text, so it must begin with a
				// separator. E.g. path "/mt_market/tea" and a URL ending in /longjing.png give
				// cache/mt_market/tea/longjing.png.
				final File cacheFile = new File(mActivity.getCacheDir() + path, url.substring(url.lastIndexOf('/') + 1));
				try
				{
					if(!cacheFile.exists())
					{
						cacheFile.getParentFile().mkdirs();
						InputStream is = new URL(url).openStream();
						OutputStream os = new FileOutputStream(cacheFile);
						byte[] buffer = new byte[4096];
						for (int len; (len = is.read(buffer)) > 0;)
						{
							os.write(buffer, 0, len);
						}
						os.close();
						is.close();
					}
				}
				catch (IOException e)
				{
					Log.e(TAG, "下载图片出错：" + url, e);
					// The partial file is removed so the exists check does not later take it for a
					// finished download.
					cacheFile.delete();
					return;
				}
				// decodeFile gives null for a file it cannot decode, and then no callback is made.
				final Bitmap mBitmap = BitmapFactory.decodeFile(cacheFile.getPath());
				mActivity.runOnUiThread(new Runnable()
				{
					public void run()
					{
						if(mBitmap != null && url.equals(mImageView.getTag()))
						{
							download.onDownloadSucc(mBitmap, cacheFile.getPath(), mImageView);
						}
					}
				});
			}
		}.start();
	}
}
