package th.zenbeno.loginsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// Loads banner images off the main thread into their ImageViews, keeping each one in a cache.
public class ImageLoaderBanner {
	private final Map<String, Bitmap> cache = new ConcurrentHashMap<>();
	private final ExecutorService executor = Executors.newFixedThreadPool(2);
	private final Activity mActivity;

	public ImageLoaderBanner(Context context, Activity activity) {
		mActivity = activity;
	}

	// bLanScape is set for a banner placed on the left; the image is loaded the same way for both.
	public void DisplayImage(final String strUrl, final ImageView imageView, boolean bLanScape) {
		Bitmap bitmap = cache.get(strUrl);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection con = (HttpURLConnection) new URL(strUrl).openConnection();
					con.setConnectTimeout(Consts.CONNECTION_TIME_OUT);
					con.setReadTimeout(Consts.READ_TIME_OUT);
					InputStream in = con.getInputStream();
					final Bitmap loaded = BitmapFactory.decodeStream(in);
					in.close();
					if (loaded == null) {
						return;
					}
					cache.put(strUrl, loaded);
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							imageView.setImageBitmap(loaded);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void clearCache() {
		cache.clear();
	}
}
