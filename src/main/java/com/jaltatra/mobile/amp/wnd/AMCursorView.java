/*
 * A child of a desktop ContainerView that draws one bitmap scaled to its own size. It starts gone,
 * with a zero size. SetInit moves it from its old parent to the given desktop. SetBitmap sizes its
 * layout params to the bitmap, MoveWindow turns screen coordinates into desktop-relative ones, and
 * ShowView toggles visibility.
 */
package com.jaltatra.mobile.amp.wnd;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import com.jaltatra.mobile.amp.runtime.ContainerView;

/**
 * The drag cursor: the dragged image, following the finger over the desktop.
 */
public class AMCursorView extends ContainerView {
	private Bitmap mBitmap = null;
	private boolean mInit = false;
	private ContainerView mDesktop = null;
	private final Rect mDst = new Rect();

	public AMCursorView(Activity activity) {
		super(activity);
		setLayoutParams(new ContainerView.LayoutParams(0, 0, 0, 0));
		setVisibility(View.GONE);
	}

	public void SetBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
		ContainerView.LayoutParams lp = (ContainerView.LayoutParams) getLayoutParams();
		// A null bitmap gives a 0 by 0 cursor.
		lp.width = lp.w = bitmap == null ? 0 : bitmap.getWidth();
		lp.height = lp.h = bitmap == null ? 0 : bitmap.getHeight();
		// postInvalidate may be called from any thread, unlike invalidate.
		postInvalidate();
	}

	public void ShowView(boolean show) {
		setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * Moves the cursor's top left corner to a point of the screen.
	 */
	public void MoveWindow(int x, int y) {
		ContainerView.LayoutParams lp = (ContainerView.LayoutParams) getLayoutParams();
		int[] loc = new int[2];
		// Without a desktop, loc stays 0,0 and x and y are used as given.
		if (mDesktop != null)
			mDesktop.getLocationOnScreen(loc);
		// With the desktop at 0,210 on screen, a touch at 300,500 places the cursor at 300,290.
		lp.x = x - loc[0];
		lp.y = y - loc[1];
		setLayoutParams(lp);
	}

	public boolean IsInit() {
		return mInit;
	}

	public void SetInit(boolean init, ContainerView desktop) {
		mInit = init;
		// The same desktop again only updates mInit. A different one re-parents the view, and null
		// just detaches it.
		if (mDesktop != desktop) {
			if (getParent() != null)
				((ContainerView) getParent()).removeView(this);
			mDesktop = desktop;
			if (desktop != null)
				desktop.addView(this);
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (mBitmap != null) {
			// Scales the bitmap to the view's current bounds, which match the bitmap once
			// SetBitmap's layout has run.
			mDst.set(0, 0, getWidth(), getHeight());
			canvas.drawBitmap(mBitmap, null, mDst, null);
		}
	}
}
