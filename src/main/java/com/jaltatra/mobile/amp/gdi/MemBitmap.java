/*
 * Keeps a bitmap of a fixed size and start color that can be moved into a native buffer and back.
 * doSwap passes the bitmap to nativeSwap and keeps the returned address, doReload creates a new
 * bitmap through GDI and either swaps that buffer back in or fills it with the start color, and
 * freeSwap drops the buffer.
 */
package com.jaltatra.mobile.amp.gdi;

import android.util.Log;

/**
 * Support a bitmap object which is created in memory.
 */
public final class MemBitmap extends BitmapEx {
	private int mInitColor = 0;
	private int mNativeBuf = 0; // native buffer address holding the swapped bitmap
	public MemBitmap(int w, int h, int initColor) {
		mWidth = w;
		mHeight = h;
		mInitColor = initColor;
	}
	
	/**
	 * A held native buffer counts as set up, because doReload can rebuild the bitmap from it.
	 */
	public boolean hasInited() { //bitmap pointer <> 0 or need to reload
		return mBitmap != null || mNativeBuf != 0;
	}

	/* free the swapped native buffer */
	@Override
	protected void freeSwap() {
		if (mNativeBuf != 0) {
			nativeSwap(null, mNativeBuf);
			// Cleared after release so a later freeSwap or doReload does not pass the same address
			// again.
			mNativeBuf = 0;
		}
	}

	@Override
	protected boolean doSwap(GDI gdi) {
		boolean ok = false;
		mNativeBuf = nativeSwap(mBitmap, 0);
		if (mNativeBuf == 0) {
			Log.e(Tag, "swap bitmap to native buffer failed!");
		} else {
			ok = true;
		}
		return ok;
	}

	@Override
	protected boolean doReload(GDI gdi, boolean bCreateNeeded) {
		boolean ok = true;

		// With no create request and no swapped buffer, nothing is rebuilt and the result stays
		// true.
		if (bCreateNeeded || mNativeBuf != 0) {
			mBitmap = gdi.createBitmap(mWidth, mHeight, false);
			if (mBitmap != null) {
				if (mNativeBuf != 0) {
					mNativeBuf = nativeSwap(mBitmap, mNativeBuf);
					if (mNativeBuf != 0) {
						Log.e(Tag,
								"swap bitmap from native buffer failed!");

						mNativeBuf = 0;
						recycle();
					}
				} else if (mInitColor != 0) {
					mBitmap.eraseColor(mInitColor);
				}
			} else {
				ok = false;
			}
		}

		return ok;
	}

	private native int nativeSwap(Object bitmap, int nativeBuf);
}
