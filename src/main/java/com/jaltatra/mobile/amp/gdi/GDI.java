/*
 * Keeps every drawing object in an ObjectToIndexMap under its hash-code handle. Bitmaps are also
 * listed in mBitmaps, so swap can walk them in insertion order. Both addObject and swap lock
 * mBitmaps, so a swap never sees the list change mid-walk. createBitmap turns an out-of-memory
 * failure into null.
 */
package com.jaltatra.mobile.amp.gdi;

import android.graphics.Bitmap;
import android.util.Log;

import com.jaltatra.mobile.amp.runtime.ObjectToIndexMap;

import java.util.ArrayList;

/**
 * GDI: the drawing objects the engine creates (bitmaps, regions, ...) under int handles, the bitmaps'
 * factory, and the memory keeper that swaps bitmaps out when memory runs short.
 */
public class GDI
{
	private final ObjectToIndexMap mObjects = new ObjectToIndexMap(256);
	private final ArrayList<BitmapEx> mBitmaps = new ArrayList<BitmapEx>();

	/**
	 * Keeps a drawing object and gives its handle.
	 */
	public int addObject(Object obj)
	{
		if (obj instanceof BitmapEx)
		{
			synchronized (mBitmaps)
			{
				mBitmaps.add((BitmapEx) obj);
			}
		}
		// The handle is obj.hashCode(), as ObjectToIndexMap.Put forms it.
		return mObjects.Put(obj);
	}

	public Object getObject(int handle)
	{
		// Handle 0 means no object and is answered with null, without a lookup.
		if (handle == 0)
			return null;
		return mObjects.Get(handle);
	}

	public Bitmap createBitmap(int w, int h, boolean bTemp)
	{
		try
		{
			// ARGB_8888 takes 4 bytes a pixel, so a 100 x 100 bitmap needs 40000 bytes.
			return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		}
		catch (OutOfMemoryError e)
		{
			Log.e(BitmapEx.Tag, "create bitmap " + w + " x " + h + " failed!");
			return null;
		}
	}

	/**
	 * Swaps unlocked bitmaps out until at least the given number of bytes is freed.
	 * @return the bytes freed
	 */
	public int swap(int bytes)
	{
		int freed = 0;
		synchronized (mBitmaps)
		{
			// Stops once the running total reaches bytes. Asking for 1000 when the first bitmap
			// frees 1200 swaps only that one. The result is smaller than asked when the list runs
			// out.
			for (int i = 0; i < mBitmaps.size() && freed < bytes; i++)
				freed += mBitmaps.get(i).swap(this);
		}
		return freed;
	}
}
