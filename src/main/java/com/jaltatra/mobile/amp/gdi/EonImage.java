package com.jaltatra.mobile.amp.gdi;

import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.jaltatra.mobile.amp.runtime.MobServiceApp;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * To support multi-resolution images. Image named card.png, if it also support
 * hdpi devices, should name a hdpi image card@2x.png. It has the same content with
 * the original one, but the resolution is two times as much. On hdpi devices,
 * card@2x.png is loaded if it exists, otherwise card.png is loaded.
 */
public final class EonImage extends BitmapEx {
	private static final String FAIL = "Unable to decode stream: ";
	private static final String x2 = "@2x";
	private static final int x2scale = 2; //twice zoom for hdpi device
	
	static private final int baseDensity = 240;
	static private final int hdpiDensity = baseDensity * x2scale;

	private static AssetManager mAm = null;

	private String mFile = null;
	private float mScale = 1.0f;
	private boolean mFromAsset = false;
	private boolean mIsHdpiImage = false;
	
	EonImage(String s, boolean bFromAsset, boolean bHasHdpi, float scale) {
		if (mAm == null) {
			mAm = MobServiceApp.Instance().getMainActivity().getResources()
					.getAssets();
		}
		mFromAsset = bFromAsset;
		mIsHdpiImage = bHasHdpi && scale > 1.001f;
		mScale = scale;
		
		if (mIsHdpiImage) {
			int len = s.length();
			mFile = s.substring(0, len - 4) + x2 + s.substring(len - 4);
			
			if (decode(true))
				return;
			
			// If the @2x file cannot be read, the plain name is used at base density.
			mIsHdpiImage = false;
		}
		
		mFile = s;
		decode(true); //only get the image size
	}

	@Override
	protected void freeSwap() {
	}

	@Override
	protected boolean doSwap(GDI gdi) {
		return true; // Bitmap image, need nothing
	}

	@Override
	protected boolean doReload(GDI gdi, boolean bCreateNeeded) {
		// Rebuilds the pixels at full scaled size; the constructor read only the bounds.
		return decode(false);
	}

	private InputStream getStreamFromURL(String sURL) throws IOException{
		URL url = new URL(sURL);

		HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();

		// A non-OK status is only logged; the stream is still opened.
		if (httpConn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			Log.e(Tag, "Get stream from url fail.");
		}
			
		return new BufferedInputStream(httpConn.getInputStream());
	}
	
	private boolean decode(boolean inJustDecodeBounds) {
		boolean ok;
		InputStream is = null;
		
		mBitmap = null;
		
		final BitmapFactory.Options opts = new BitmapFactory.Options();
		
		opts.inJustDecodeBounds = inJustDecodeBounds;
		
		if (inJustDecodeBounds) {
			opts.inJustDecodeBounds = true;
		} else {
			// BitmapFactory scales by inTargetDensity / inDensity. At scale 2 an @2x file gives
			// 480/480 and keeps its pixel size. At scale 1.5 a plain file gives 360/240 and grows
			// by 1.5.
			opts.inTargetDensity = (int)(baseDensity * mScale + 0.5f);
			opts.inScaled = true;
			opts.inDensity = mIsHdpiImage ? hdpiDensity : baseDensity;
		}
        
		try {
			if (mFile.contains("http://") || mFile.contains("https://")) {
				is = getStreamFromURL(mFile);
			} else if (mFromAsset) {
				is = mAm.open(mFile);
			} else {
				is = new FileInputStream(mFile);
			}

			mBitmap = BitmapFactory.decodeStream(is, null, opts);

		} catch (FileNotFoundException e) {
			// A missing @2x file is expected, so only a missing plain file is logged.
			if (!mIsHdpiImage)
				Log.w(Tag, "file not found " + mFile);
		} catch (OutOfMemoryError e) {
			opts.outWidth = opts.outHeight = -1; //wrong result
			Log.e(Tag, FAIL, e);			
		} catch (Exception e) {
			opts.outWidth = opts.outHeight = -1;
			Log.e(Tag, FAIL, e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					// out of luck
				}
			}
		}
		
		// BitmapFactory sets outWidth and outHeight to -1 when decoding fails, and the catch
		// blocks do the same.
		if (is == null || opts.outHeight == -1 || opts.outWidth == -1) {
			ok = false;
		} else {
			ok = true;
			if (inJustDecodeBounds) {
				// A 200 px wide @2x file at scale 2 gives mWidth 200. A plain 100 px file at scale
				// 1.5 gives 150.
				if (mIsHdpiImage) { //The bounds of the bitmap file is two times width and height
					mWidth = (int)(opts.outWidth  * mScale / x2scale + 0.5f);
					mHeight = (int)(opts.outHeight * mScale / x2scale + 0.5f);
				} else {
					mWidth = (int)(opts.outWidth  * mScale + 0.5f);
					mHeight = (int)(opts.outHeight * mScale + 0.5f);
				}
			} else {
				mWidth = opts.outWidth;
				mHeight = opts.outHeight;
			}
		}
		
		return ok;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(super.toString());
		sb.append(" ");
		sb.append(mFile);
		return sb.toString();
	}
}
