/*
 * Posts an action's DoAction to the main looper. Asynchronous actions return 1 at once and run
 * Return on the UI thread after DoAction. Synchronous ones block the caller until DoAction
 * finishes, then run Return on the caller's thread and return DoAction's result.
 */
package com.jaltatra.mobile.amp.runtime;

import android.os.Handler;
import android.os.Looper;

import com.jaltatra.mobile.amp.inf.ImplAction;

/**
 * ActionHandler: hands prepared actions from the engine's thread to the UI thread
 */
public class ActionHandler extends Handler
{
	public ActionHandler()
	{
		// Built on the engine's thread, which has no Looper of its own.
		super(Looper.getMainLooper());
	}

	public int SendActionToUIThread(final ImplAction action)
	{
		if (!action.MustSyncCall())
		{
			post(new Runnable()
			{
				@Override
				public void run()
				{
					action.DoAction();
					action.Return();
				}
			});
			return 1;
		}

		final int[] result = new int[1];
		// done is both the flag and the monitor. The finally sets it even when DoAction throws, so
		// the caller never waits forever.
		final boolean[] done = new boolean[1];
		post(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					result[0] = action.DoAction();
				}
				finally
				{
					synchronized (done)
					{
						done[0] = true;
						done.notifyAll();
					}
				}
			}
		});
		// Must not be reached on the main thread, which would then wait on itself.
		synchronized (done)
		{
			while (!done[0])
			{
				try
				{
					done.wait();
				}
				catch (InterruptedException e)
				{
					// On interruption the caller gives up and returns 0 without Return, though the
					// posted DoAction still runs.
					return 0;
				}
			}
		}
		// Return may wait for UI callbacks, so it runs here, off the UI thread.
		action.Return();
		return result[0];
	}
}
