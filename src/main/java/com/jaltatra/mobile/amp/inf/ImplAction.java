/*
 * Base for actions. Its two flags are fixed at construction and tell the dispatcher where DoAction
 * runs and whether the caller waits for its result.
 */
package com.jaltatra.mobile.amp.inf;

/**
 * ImplAction: one action: Prepare reads its arguments on the caller's thread, DoAction does the work
 * (on the UI thread when StrideThread), Return hands the results back on the caller's thread.
 */
public abstract class ImplAction implements Cloneable
{
	protected boolean StrideThread;
	protected boolean MustSyncCall;

	public ImplAction(boolean MustStrideThread, boolean MustSyncCall)
	{
		StrideThread = MustStrideThread;
		this.MustSyncCall = MustSyncCall;
	}

	public boolean StrideThread()
	{
		return StrideThread;
	}

	public boolean MustSyncCall()
	{
		return MustSyncCall;
	}

	public abstract boolean Prepare();

	public abstract int DoAction();

	public void Return()
	{
	}

	@Override
	public ImplAction clone()
	{
		try
		{
			// Shallow copy: fields are copied and referenced objects are shared.
			return (ImplAction) super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			// Reached only if cloning is refused, which Cloneable rules out here.
			return this;
		}
	}
}
