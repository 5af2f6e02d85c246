/*
 * Wraps one AMEdit in a container view and forwards text, selection, focus, font, listener and
 * style calls to it. Init must run first: it creates the edit and adds it either directly or, for
 * MULTILINEEDIT, inside a ScrollView. Any other child added later is treated as a spin view: it is
 * registered with the edit, brought to the front, and the spin layout is recomputed. The same
 * happens in reverse when it is removed. Background and border come from a GradientDrawable on the
 * container in multiline mode and are passed to the edit otherwise. Release detaches the children
 * and drops all held references.
 */
package com.jaltatra.mobile.amp.wnd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.jaltatra.mobile.amp.gdi.DC;
import com.jaltatra.mobile.amp.runtime.ContainerView;
import com.jaltatra.mobile.amp.runtime.MobServiceApp;

/*
 * Description: Container for AMEdit. Print border if needed. Handle the spin button logic
 */
public class AMEditContainer extends ContainerView
{
	/**
	 * Border and colour state kept on the container so showBorder can rebuild mBgDrawable from it;
	 * the setters below update both these fields and the edit.
	 */
	public boolean m_bShowBorder = false;
	public 	int	m_nBorderColor			= Color.BLACK;
	public 	int	m_nBackgroundColor		= Color.WHITE;
	private	int	m_iCornerRadius;	
	public int m_iBorderWeight;
	private WindowActionProvider Provider = null;
/*----------------------------------------------------------------------------------------------------------*/	
	/*--------------Begin: AMEdit Cache------------------*/
	private static AMEdit[]  m_AMEditCache = null;
	public static void InitAMEditCache(Context context, WindowActionProvider Provider, int CacheSize)
	{
		if(m_AMEditCache == null)
		{
		}
		
	}
	public static boolean IsAMEditCacheReady()
	{
		return (m_AMEditCache!=null);
	}
	private AMEdit GetCacheAMEdit()
	{
		if(m_AMEditCache == null)
			return null;
		
		return null;
	}
	/**
	 * Frees a cached edit for reuse by clearing m_IsUsed; edits not taken from the cache are left
	 * untouched.
	 */
	private void PutCacheAMEdit(AMEdit e)
	{
		if(e.m_IsCache)
			e.m_IsUsed = false;
	}
	/*--------------End: AMEdit Cache------------------*/
	
	private AMWindow.EonCtrlType mCtrlType;
	/**
	 * Created in Init and nulled in Release; almost every method dereferences it, so calls before
	 * Init or after Release throw NullPointerException.
	 */
	private AMEdit					m_hEdit;
	/**
	 * Set only for MULTILINEEDIT, where it sits between this container and the edit; null for
	 * every other type.
	 */
	private ScrollView				m_hScrollView;

	private Context 				mContext;
	
	/*
	 * Description: Release controls and drop held references.
	 */
	@Override 
	public void Release()	
	{
		// In multiline mode the edit's parent is the scroll view, not this container, so it must
		// also be detached from the scroll view.
		if(mCtrlType == AMWindow.EonCtrlType.MULTILINEEDIT && m_hScrollView!=null) {
			super.removeView(m_hScrollView);
			m_hScrollView.removeView(m_hEdit);
		}
    	if(m_hEdit != null) {
    		super.removeView(m_hEdit);
    		if(m_hEdit.m_IsCache)
    			PutCacheAMEdit(m_hEdit);
    		m_hEdit.Release();
    	}
    	// Dropping these references keeps the released container from holding views, listeners or
    	// the Context alive.
    	m_hEdit = null;
    	m_hScrollView = null;
    	mBgDrawable = null;
    	Provider = null;
    	mContext = null;
    	
    	super.Release();  
    	
    	MobServiceApp.Instance().removeFromShareEditList(this);
	}
	
	/**
	 * Becomes this container's background when a border is shown or in multiline mode; showBorder
	 * reconfigures it in place instead of creating a new one.
	 */
	private GradientDrawable mBgDrawable = new GradientDrawable();
	
	public AMEditContainer(Context context) {
		super(context);
	}
	
	public void Init(Context context, WindowActionProvider Provider, AMWindow.EonCtrlType CtrlType)
	{
		this.mCtrlType = CtrlType;
		mContext = context;
		this.Provider = Provider;
		m_hEdit = new AMEdit(mContext, this.Provider);
		
			// The multiline path wraps the edit in a ScrollView so its content can grow taller
			// than the container and scroll.
			if(this.mCtrlType== AMWindow.EonCtrlType.MULTILINEEDIT) {
				m_hScrollView = new ScrollView(mContext);
				m_hScrollView.addView(m_hEdit);
				addView(m_hScrollView, 0);
				
			} else {
				addView(m_hEdit, 0);
			}
		m_hEdit.setParentView(this);
	
	}
	public View GetEditView()
	{
		return m_hEdit;
	}

	@Override	
	public void PaintView(DC dc)
	{
		
	}
	@Override 
	public void onDraw(Canvas canvas)
	{
		
	}
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) 
	{
		// Each child is placed at its ContainerView LayoutParams x,y plus its own padding, at its
		// measured size; children of other types start at 0,0.
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
		    View child = getChildAt(i);
		    int iXPos = 0;
		    int iYPos = 0;
		    if (child instanceof ContainerView) {
		        ContainerView.LayoutParams lp = (ContainerView.LayoutParams) child.getLayoutParams();
		        iXPos = lp.x;
		        iYPos = lp.y;
		    }
		    int childLeft = iXPos + child.getPaddingLeft();
			int childTop = iYPos + child.getPaddingTop();
		    
			child.layout(childLeft, childTop, 
					childLeft + child.getMeasuredWidth(), 
					childTop + child.getMeasuredHeight());
		}
		
		// The edit is stretched to the container's size, except for a multiline edit already at
		// least as tall as the container. For example, in a 200-pixel-high container, a 500-pixel
		// multiline edit keeps its height so the scroll view can scroll it.
		if(mCtrlType != AMWindow.EonCtrlType.MULTILINEEDIT ||
				mCtrlType== AMWindow.EonCtrlType.MULTILINEEDIT && m_hEdit.getHeight() < (b-t)) {
			m_hEdit.layout(0, 0, r- l, b - t);
		}
		
	}	
	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
		// In multiline mode the scroll view takes the container's width and height and the edit
		// fills the scroll view; otherwise the edit reuses the container's own params.
		if(mCtrlType == AMWindow.EonCtrlType.MULTILINEEDIT) {
			FrameLayout.LayoutParams lpscroll = new FrameLayout.LayoutParams(params.width, params.height);
			m_hScrollView.setLayoutParams(lpscroll);
			m_hScrollView.setPadding(0, 0, 0, 0);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			m_hEdit.setLayoutParams(lp);
		} else {
			m_hEdit.setLayoutParams(params);
		}
		
		//For spin view can resize according to the parent view's layout.
		UpdateSpinView();
	}
	@Override
	public void removeView(View view) {
		super.removeView(view);
		// Any view other than the edit is taken to be a spin view, so it is unregistered from the
		// edit and the spin layout recomputed.
		if(m_hEdit != view) {
			m_hEdit.RemoveSpinView(view);
			UpdateSpinView();
		}
	}
	
	@Override
	public void addView(View child, int index) 
	{
		super.addView(child, index);
		// Init also adds through here. The edit itself is skipped. The multiline scroll view only
		// gets a transparent background and is brought to the front, while any other view is also
		// registered as a spin view.
		if(m_hEdit != child)
		{
			child.setBackgroundColor(Color.TRANSPARENT);
			if(!(child instanceof ScrollView)){
				m_hEdit.AddSpinView(child);
				UpdateSpinView();
			}
			bringChildToFront(child); // Show on top
		}
	}
	
	@Override
	public void addView(View child) 
	{
		// Unlike the indexed overload, this does not make the added child's background
		// transparent.
		super.addView(child);
		if(m_hEdit != child && !(child instanceof ScrollView))		
		{
			m_hEdit.AddSpinView(child);
			UpdateSpinView();
			child.bringToFront();	// Show on top
		}
	}
/*----------------------------------------------------------------*/
	@Override 
	public void setAlpha(float iAlpha)
	{
		super.setAlpha(iAlpha);
		m_hEdit.setAlpha(iAlpha);
	}
	@Override 
	public void setBackgroundColor(int color)
	{
		
		// In multiline mode the colour argument is ignored and the edit made transparent; the
		// visible colour comes from mBgDrawable via setBgColor.
		if(mCtrlType== AMWindow.EonCtrlType.MULTILINEEDIT) {
			m_hEdit.setBackgroundColor(Color.TRANSPARENT);
		} else {
			super.setBackgroundColor(color);
			m_hEdit.setBackgroundColor(color);
		}
		
	}	
	@Override 
	public void setVisibility(int visibility)
	{
		// Focus checking on the edit is switched off while visibility changes and restored
		// afterwards, so hiding or showing does not trigger it.
		m_hEdit.setCanCheckFocus(false);
		super.setVisibility(visibility);
		m_hEdit.setVisibility(visibility);
		m_hEdit.revertCanCheckStatus();
	}

	public void setFocusChangedListener(View.OnFocusChangeListener l) {
		this.setOnFocusChangeListener(l);
		m_hEdit.setOnFocusChangeListener(l);
	}
	
	public void UpdateSpinView()
	{
		m_hEdit.UpdateSpinView();
	}
	
	public void setOnKeyEventListener(AMEdit.OnKeyEventListener l)
	{
		m_hEdit.setOnKeyEventListener(l);
	}
	public void setOnMouseEventListener(AMEdit.OnMouseEventListener l)
	{
		m_hEdit.setOnMouseEventListener(l);
	}
	public void SetSpinButton(View SpinView, AMEdit.EonButtonPos eBtnPos)
	{
		m_hEdit.SetSpinButton(SpinView, eBtnPos);
	}
	public void setSelectEx(int iStart, int iEnd)
	{
		m_hEdit.setSelectEx(iStart, iEnd);
	}
	public void setSelectAll()
	{		
		m_hEdit.setSelectAll();
	}
	public void setText(String str)
	{
		m_hEdit.setText(str);
	}
	public void Copy()
	{
		m_hEdit.Copy();
	}
	public void Cut()
	{
		m_hEdit.Cut();		
	}
	public void Paste()
	{
		m_hEdit.Paste();
	}
	public void clearText()
	{
		m_hEdit.clearText();
	}
	public void replaceSelection(String str)
	{
		m_hEdit.replaceSelection(str);
	}
	public void setTextAlign(AMEdit.EonTextAlign eAlign)
	{
		m_hEdit.setTextAlign(eAlign);
	}
	public void setShowType(AMEdit.EonShowType eType)
	{
		m_hEdit.setShowType(eType);
	}
	public void beginChangeViewLevel()
	{
		m_hEdit.beginChangeViewLevel();		
	}
	public void endChangeViewLevel()
	{
		m_hEdit.endChangeViewLevel();
	}
	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		if(m_hScrollView != null)
			m_hScrollView.setEnabled(enabled);
		m_hEdit.setEnabled(enabled);
	}
	@Override
	public void setTag(int key, Object tag)
	{
		super.setTag(key,tag);
	}
	@Override
	public void setTouchMsger(WindowActionProvider.TouchMessager obj)
	{
		super.setTouchMsger(obj);
	}
	
//----------------------------------------------------------------
	Editable getText()
	{
		return m_hEdit.getText();
	}
	
	public void setReadonly(boolean bReadOnly)
	{
		m_hEdit.setReadonly(bReadOnly);
	}
	
	public void setScrollEnable(boolean bEnable) {
		m_hEdit.setScrollEnable(bEnable);
	}
	
	public void setBorderWeight(int i){
		this.m_iBorderWeight = i;
		m_hEdit.setBorderWeight(i);
	}
	
	public void setBorderColor(int iColor)
	{
		m_nBorderColor = iColor;
		m_hEdit.setBorderColor(iColor);
	}
	
	public void setCornerRadius(int iRadius) 
	{
		m_iCornerRadius = iRadius;
		m_hEdit.setCornerRadius(iRadius);
	}	
	
	/*----------------------------------------------------------------------------------------------------------*/
	public void setBgColor(int iColor)
	{
		m_nBackgroundColor = iColor;
		// In multiline mode this rebuilds the drawable with the current border state and always
		// installs it as the background, even when no border is shown.
		m_hEdit.setBgColor(iColor, mCtrlType);
		if(mCtrlType== AMWindow.EonCtrlType.MULTILINEEDIT) {
			showBorder(m_bShowBorder);
			setBackground(mBgDrawable);
		}
	}	
	public void setShowVScroll(boolean bShow)
	{
		if(m_hScrollView!=null)
			m_hScrollView.setVerticalScrollBarEnabled(bShow);
	}
	public void setShowHScroll(boolean bShow)
	{
		if(m_hScrollView!=null)
			m_hScrollView.setHorizontalScrollBarEnabled(bShow);
	}
	/**
	 * Only a single-line edit draws its own border.
	 */
	public void showBorder(boolean bShow)
	{
		m_bShowBorder = bShow;
		if(mCtrlType!= AMWindow.EonCtrlType.MULTILINEEDIT)
			m_hEdit.showBorder(bShow);
		
		// With weight 2, radius 8 and a black border colour, the drawable gets corners of radius 8
		// and a black stroke of width 2. When hidden, the stroke and radius are zeroed but the
		// drawable is not reassigned, so this only shows if it is already the background.
		if (m_bShowBorder) {
			mBgDrawable.setColor(m_nBackgroundColor);
			mBgDrawable.setCornerRadius(m_iCornerRadius);
			mBgDrawable.setStroke(m_iBorderWeight, m_nBorderColor);
			setBackground(mBgDrawable);
		} else {
			mBgDrawable.setColor(m_nBackgroundColor);
			mBgDrawable.setCornerRadius(0);
			mBgDrawable.setStroke(0, m_nBorderColor);
		}
	}
	
	public void setFontSize(float iSize)
	{
		m_hEdit.setFontSize(iSize);
	}	
	public void setFontColor(int iColor) 
	{
		m_hEdit.setFontColor(iColor);
	}
	public void setFontName(String strName)
	{
		m_hEdit.setFontName(strName);
	}
	public void setFontTypeFace(int iTypeface)
	{
		m_hEdit.setFontTypeFace(iTypeface);
	}
	
	public void setKeyboardType(int iType)
	{
		Log.i("JaltatraMobile", ">>>>>>>> didn't implement!");
		m_hEdit.setKeyboardType(iType);
	}	
	public void setMaxLength(int iLen)
	{
		m_hEdit.setMaxLength(iLen);
	}	
	public boolean setFocus()
	{
		return m_hEdit.setFocus();
	}
	public boolean killFocus()
	{
		return m_hEdit.killFocus();
	}	
	
	public void setCtrlType(AMWindow.EonCtrlType eType)
	{
		m_hEdit.setCtrlType(eType);
	}
	
	public AMWindow.EonCtrlType GetCtrlType()
	{
		// Returns the edit's own type field, which setCtrlType changes, not the mCtrlType fixed at
		// Init.
		return m_hEdit.m_eEditCtrlType;
	}
	
	public void setCharType(AMEdit.EonEditInputType eType)
	{
		m_hEdit.setCharType(eType);
	}
	
}
