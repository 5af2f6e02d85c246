/*
 * Holds the state of one window as public fields that callers read and write directly: geometry,
 * visibility, colors, and the style and text settings of edit controls. The ContainerView
 * constructor copies position, size, alpha, enabled state and visibility from the view once.
 * ChildrenHandle keeps child handles in stacking order, with the last entry on top.
 */
package com.jaltatra.mobile.amp.wnd;

import android.graphics.Color;
import android.graphics.Path;
import android.view.View;

import com.jaltatra.mobile.amp.R;
import com.jaltatra.mobile.amp.runtime.ContainerView;

import java.util.ArrayList;

public class AMWindow{
	public  static final int Tag_DesktopWindowObj = R.id.Jaltatra_ViewID;
	
	public ContainerView view;
	public int parent;
	public int backgroundColor;
	public boolean enabled;
	public boolean visible;
	public int ThreadID;
	public enum EonCtrlType{
		WINDOW,
		SINGLELINEEDIT,
		MULTILINEEDIT,
		EDITMASK,
		WEBVIEW
	}
	public EonCtrlType eCtrlType;
	
	public boolean IsDesktopView;
	public int x;
	public int y;
	public int width;
	public int  height;
	public float alpha;
	public int iBorderWeight;
	public int bModify = 0;
	public  boolean bIsSpinView;
	public boolean bShowBorder = false;		// Show_Border
	public boolean bReadOnly = false;
	public int	   nTextColor	=	Color.BLACK;
	public int	   nBorderColor	=	Color.BLACK;
	public int	   nBackgroundColor	=	Color.WHITE;

	public ChildrenHandle Children;

	public int iSelStart;
	public int iSelEnd;
	
	public AMEdit.EonButtonPos	eButtonPos	=	AMEdit.EonButtonPos.NONE;

	public AMEdit.EonTextAlign	eTextAlign	=	AMEdit.EonTextAlign.TEXTLEFT;
	
	public AMEdit.EonEditInputType	eInputType	=	AMEdit.EonEditInputType.NORMAL;

	// Start - other props
	public long nStyle;
	public long nExStyle;
	public String strFontName;
	public String text;
	public int iFontType;
	public float fFontSize;
	public int iMaxLength;
	public AMEdit.EonShowType eShowType = AMEdit.EonShowType.NORMAL;

	public Path viewRgn;
	// End

	public AMWindow(ContainerView view,  int color, boolean IsDesktop){
		x = view.getLeft();
		y = view.getTop();
		// The edges of a view that has not been laid out yet are all 0, so width and height both
		// come out as 0.
		width = view.getRight() - view.getLeft();
		height = view.getBottom() - view.getTop();
		alpha = view.getAlpha();
		this.view = view;
		// Only the parent's hashCode is kept, as an int identifier. getParent() must be non-null,
		// so the view has to be attached before this constructor runs.
		parent = view.getParent().hashCode();
		backgroundColor = color;
		enabled = view.isEnabled();
		visible = view.getVisibility() == View.VISIBLE;
		IsDesktopView = IsDesktop;
		this.Children = new ChildrenHandle();
		ThreadID = (int) (Thread.currentThread().getId());
		bIsSpinView = false;
	}
	
	
	public AMWindow(){
		this.Children = new ChildrenHandle();
		ThreadID = (int) (Thread.currentThread().getId());
	}
	
	/**
	 * Index 0 holds the bottom child and the last index the top child, as GetTopChild reads it.
	 * AddChild without a position therefore puts the child beneath all the others.
	 */
	class ChildrenHandle {
		private ArrayList<Integer> childViews = new ArrayList<Integer>(12);
		public ChildrenHandle(){
			
		}
		public void AddChild(int childHandle) {
			childViews.add(0, childHandle); // Add child at the beginning if no position input
		}
		
		/**
		 * Returns 0 both for the first child and for an absent one; only HasChild tells these
		 * cases apart.
		 */
		public int GetChildPosition(int childHandle) {
			for(int i = 0; i < childViews.size(); i++){
				if(childViews.get(i) == childHandle) {
					return i;
				}
			}
			return 0;
		}
		
		public void AddChild(int childHandle,int position) {
			// A position of -1 appends the child, making it topmost. Any other position outside
			// 0..size makes ArrayList.add throw IndexOutOfBoundsException.
			if(position == -1){
				position = childViews.size();
			}
			childViews.add(position,childHandle);
			
		}
		
		public void RemoveChild(int childHandle) {
			// The Integer cast selects remove(Object), so this deletes the first matching value,
			// not the element at that index.
			childViews.remove((Integer) childHandle);
		}
		
		public int GetTopChild() {
			int size = childViews.size();
			if(size <= 0)
				return 0;
			return childViews.get(size - 1);
		}
		
		/**
		 * Steps one place toward the bottom from the child's last occurrence. Returns 0 when the
		 * child is absent or already at the bottom.
		 */
		public int NextChild(int childHandle) {
			int i = childViews.lastIndexOf(childHandle);
			if(i <= 0)
				return 0;
			return childViews.get(i - 1);
		}
		
		/**
		 * Steps one place toward the top. Returns 0 when the child is absent or already topmost.
		 */
		public int PrevChild(int childHandle) {
			int i = childViews.lastIndexOf(childHandle);
			if(i < 0 || i == (childViews.size()-1))
				return 0;
			return childViews.get(i + 1);
		}
		
		public boolean HasChild(int childHandle) {
			return childViews.contains(childHandle);
		}
	}
	
	
}
