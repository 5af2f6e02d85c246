/*
 * Wraps a LinkedHashMap from handle to object, and every access holds mLock. Put keys by hashCode,
 * so two objects with equal hash codes share one handle, and the later Put replaces the earlier
 * object.
 */
package com.jaltatra.mobile.amp.runtime;

import java.util.LinkedHashMap;

/**
 * ObjectToIndexMap: gives objects int handles (their hash codes) and finds them again. Callers use the
 * map itself as a wait/notify monitor, so the map locks a private object of its own.
 */
public class ObjectToIndexMap
{
	private final Object mLock = new Object();
	private final LinkedHashMap<Integer, Object> mObjects;

	public ObjectToIndexMap(int capacity)
	{
		// capacity is only the initial size; the map grows past it.
		mObjects = new LinkedHashMap<Integer, Object>(capacity);
	}

	public int Put(Object obj)
	{
		int index = obj.hashCode();
		synchronized (mLock)
		{
			mObjects.put(index, obj);
		}
		return index;
	}

	public Object Get(int index)
	{
		synchronized (mLock)
		{
			return mObjects.get(index);
		}
	}

	public void Remove(int index)
	{
		synchronized (mLock)
		{
			mObjects.remove(index);
		}
	}

	public Object GetFirstObject()
	{
		synchronized (mLock)
		{
			// LinkedHashMap keeps insertion order, and putting an existing key again keeps its
			// first position. This is therefore the earliest-inserted handle still present.
			return mObjects.isEmpty() ? null : mObjects.values().iterator().next();
		}
	}

	/**
	 * A handle as a map key: equal by its value, and hashing to it.
	 */
	public class Index
	{
		private final int mIndex;

		public Index(int index)
		{
			mIndex = index;
		}

		@Override
		public boolean equals(Object o)
		{
			return o instanceof Index && ((Index) o).mIndex == mIndex;
		}

		@Override
		public int hashCode()
		{
			// Hashing to the raw value puts Index(5) in the same bucket as Integer 5, though the
			// two are never equal.
			return mIndex;
		}
	}
}
