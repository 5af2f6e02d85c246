/*
 * A ViewGroup that places each child at the absolute x/y carried in its own LayoutParams and
 * paints its own content in one of three ways. It can paint a supplied DC, a background colour
 * with an optional grey border, or a stroked outline of a RegionEx scaled onto the canvas. If
 * neither a DC nor a region has been supplied, onDraw posts one WM_PAINT message to the thread id
 * stored in the view's tags, and mEdgeScale marks that the request was made. PaintView swaps in a
 * new DC and recycles the old one. Setting visibility walks nested ContainerViews and pauses or
 * resumes every AMMapViewContainer it finds.
 */
package com.jaltatra.mobile.amp.runtime;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.jaltatra.mobile.amp.R;
import com.jaltatra.mobile.amp.define.WindowsMacroDef;
import com.jaltatra.mobile.amp.gdi.DC;
import com.jaltatra.mobile.amp.gdi.RegionEx;
import com.jaltatra.mobile.amp.inf.NDKAppFunction;
import com.jaltatra.mobile.amp.wnd.AMMapViewContainer;
import com.jaltatra.mobile.amp.wnd.WindowActionProvider;

public class ContainerView extends ViewGroup{

	public static final int Tag_WindowObj = R.id.WindowObject;

	/**
	 * Tag key under which the owning thread's id is stored as an Integer; onDraw and the
	 * scale-gesture listener read it back.
	 */
	public static final int Tag_ThreadID = R.id.MainView;

	private boolean DrawBorder;

	private boolean FillColorOnly;

	public boolean IsDesktop;

	private int ContainerViewBackgroundColor;

	private String strText = "";

	private DC mDc = null;

	private RegionEx mEdgeRgn = null;
	private Paint  mEdgePaint = null;
	/**
	 * Below zero means no WM_PAINT request has been posted yet; once a region is set it holds the
	 * canvas scale applied before the region's path is stroked.
	 */
	private float mEdgeScale = -1.0f;

	private WindowActionProvider.TouchMessager touchMsger;

	public ContainerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// ViewGroup skips onDraw by default, so each constructor turns drawing back on.
		setWillNotDraw(false);
	}
	
	public ContainerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		setWillNotDraw(false);
	}
	
	public ContainerView(Context context)
	{
		super(context);

		setWillNotDraw(false);
	}
	
	public void Release(){
		if(mDc!=null){
			mDc.recycle(true);
			mDc = null;
		}
	}

	/**
	 * When true, the current DC is recycled and dropped, so onDraw fills with the background
	 * colour until PaintView supplies a new DC.
	 */
	public void SetFillColorOnly(boolean NoDraw) {
		FillColorOnly = NoDraw;
		if(NoDraw){
			if(mDc!=null){
				mDc.recycle(true);
				mDc = null;
			}
		}
	}

	public void SetDrawBorder(boolean drawBorder) {
		DrawBorder = drawBorder;
	}

	public void SetContainerViewBackgroundColor(int bgColor) {
		ContainerViewBackgroundColor = bgColor;
	}

	/**
	 * Acts only when a different region reference arrives, so a new colour or width with the same
	 * region is ignored. The stroke is 2*width and is then scaled with the canvas: width 1.5 and
	 * scale 2 give a 6-pixel line.
	 */
	public void SetEdgeProp(RegionEx edgeRgn, int color, float width, float scale) {
		if ( edgeRgn != mEdgeRgn ) {
			if (mEdgePaint == null) {
				mEdgePaint = new Paint();
				mEdgePaint.setStyle(Paint.Style.STROKE);
			}
			mEdgePaint.setColor(color);
			mEdgePaint.setStrokeWidth(2 * width);
			mEdgeRgn = edgeRgn;
			mEdgeScale = scale;
			postInvalidate();
		}
	}

	public void SetWindowText(String text)
	{
		strText = text;
	}
	
	public String GetWindowText()
	{
		return strText;
	}

	/**
	 * The new DC is installed before the old one is recycled, so onDraw never reaches a recycled
	 * DC through mDc; postInvalidate lets this be called off the UI thread.
	 */
	public void PaintView(DC dc) {
		DC old = mDc;
		mDc = dc;
		postInvalidate();
		if(old!=null)
			old.recycle(true);
	}
	
	@Override
	@SuppressLint("DrawAllocation")
	public void onDraw(Canvas canvas) {
		if ( FillColorOnly ) {
			if ( mDc != null ) {
				mDc.draw(canvas);
			} else {
				canvas.drawColor(ContainerViewBackgroundColor);
			}
			// Draws a one-pixel grey frame along the top, left, bottom and right edges.
			if (DrawBorder) {
				int height = this.getHeight();
				int width = this.getWidth();
				Paint paint = new Paint();
				paint.setARGB(255, 128, 128, 128);
				canvas.drawLine(0, 0, width - 1, 0, paint);
				canvas.drawLine(0, 0, 0, height, paint);
				paint.setARGB(255, 128, 128, 128);
				canvas.drawLine(width, height - 1, 1, height - 1, paint);
				canvas.drawLine(width - 1, height, width - 1, 0, paint);
			}
		} else if ( mDc == null && mEdgeRgn == null ) {
			// Nothing to draw yet: ask the owning thread once to paint this view
			if ( mEdgeScale < 0.0f ) {
				Object oThreadId = this.getTag(Tag_ThreadID);
				if ( oThreadId != null ) {
					// The view's hashCode serves as the window handle in the message; mEdgeScale
					// is set only after a post, so with no thread tag every later draw tries
					// again.
					NDKAppFunction.JavaPostThreadMessage((Integer) oThreadId, hashCode(), WindowsMacroDef.WM_PAINT, 0, 0, 0, 0);
					mEdgeScale = 1.0f;
				}
			}
		} else {
			if ( mDc != null ) {
				mDc.draw(canvas);
			}
			if ( mEdgeRgn != null ) {
				// save/restore keeps the scale from leaking into later drawing on the same canvas.
				canvas.save();
				canvas.scale(mEdgeScale, mEdgeScale);
				canvas.drawPath(mEdgeRgn.getPath(true), mEdgePaint);
				canvas.restore();
			}
		}
	}

	
	public void SetDesktopFlag() {
		IsDesktop = true;		
	}

	public void setTouchMsger(WindowActionProvider.TouchMessager touchMessager) {
		this.touchMsger = touchMessager;
		// The messenger is also installed as the touch listener, so touches reach it before the
		// view's own handling.
		this.setOnTouchListener(touchMessager);
	}

	
	
	// --------------------------------- ViewGroup -------------------------------------
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		ViewGroup.LayoutParams lp = getLayoutParams();

		// Children are measured with the specs this view itself received.
		measureChildren(widthMeasureSpec, heightMeasureSpec);


		// Measurement of ourself->use the layout param
		// MATCH_PARENT and WRAP_CONTENT take the size that the parent offers.
		if (lp.width < 0) {
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
		} else {
			// A fixed layout width overrides whatever the parent offered.
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
		}
		if (lp.height < 0) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY);
		} else {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
		}
		this.setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	    // The l/t/r/b bounds are ignored. Each child goes at lp.x/lp.y plus its own padding at its
	    // measured size; for example, x=10 and paddingLeft=4 give left 14. The cast holds because
	    // checkLayoutParams and generateLayoutParams convert foreign params when children are
	    // added.
	    final int count = getChildCount();

	    for (int i = 0; i < count; i++ ) {
	        final View child = getChildAt(i);
			final LayoutParams lp = (LayoutParams) child.getLayoutParams();
			final int childLeft = lp.x+child.getPaddingLeft();
			final int childTop = lp.y+child.getPaddingTop();
			child.layout(childLeft,
					childTop,
					childLeft + child.getMeasuredWidth(),
					childTop + child.getMeasuredHeight());
	    }
	 
	}
	
	/**
	 * Recurses only into ContainerView children, not into other ViewGroups. Any state other than
	 * VISIBLE (INVISIBLE or GONE) pauses the maps.
	 */
	public void CheckContainMap(ViewGroup vg, int state)
	{
		int count = vg.getChildCount();
		for (int i = 0; i < count; i++ ) {
		    final View child = vg.getChildAt(i);
		    if (child instanceof AMMapViewContainer) {
		    	if (state == View.VISIBLE) {
		    		((AMMapViewContainer)child).ResumeMap();
		    	} else {
		    		((AMMapViewContainer)child).PauseMap();
		    	}
		    } else if (child instanceof ContainerView) {
		    	CheckContainMap((ViewGroup)child,state);
		    }
		}
	}
	
	@Override
	public void setVisibility(int state) 
	{
		super.setVisibility(state);
		// Runs after the superclass call, so the maps see the new visibility already applied.
		this.CheckContainMap(this, state);
	}
	
	
	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		// Keeps only width and height from the foreign params; x and y stay 0, which places the
		// child at the top-left.
		return new LayoutParams(p);
	}

	
	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		// A default child is wrap-content at position (0,0).
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0);
	}
	
	// Layout parameters carrying the child's absolute position.
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public int x;  
		public int y;  
		/**
		 * w and h copy the width and height given to the four-argument constructor.
		 */
		public int w;  
		public int h;  
		
		public LayoutParams(int width, int height, int x_ , int y_ ) {
			super(width, height);

			// save the left and top
			this.x = x_;
			this.y = y_;
			
			// save the width and height
			this.w = width;
			this.h = height;
		}

		/**
		 * Used only by generateLayoutParams.
		 */
		private LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}

	@Override
	public boolean shouldDelayChildPressedState() {

		// Returning false lets children show their pressed state at once instead of after a delay.
		return false;
	}

}
