/*
 * A ProgressDialog with no changes. Callers set its message and show or dismiss it as with any
 * dialog.
 */
package com.jaltatra.mobile.amp.wnd;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The wait cursor: a progress dialog shown over the app while the engine works.
 */
public class AMWaitCursorView extends ProgressDialog {
	public AMWaitCursorView(Context context) {
		super(context);
	}
}
