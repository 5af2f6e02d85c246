/*
 * Abstracts how an AsyncTask is started with its typed parameters.
 */
package com.jaltatra.mobile.amp.barcode;

import android.os.AsyncTask;

/**
* @desc     : 异步AsyncTask执行接口，用于执行异步AsyncTask
*/

public interface AsyncTaskExecInterface {
	
	public abstract <T> void execute(AsyncTask<T, ?, ?> task, T... params);
	
}
