package com.jaltatra.mobile.amp.wnd;
import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.View;

import com.jaltatra.mobile.amp.JaltatraActivity;
import com.jaltatra.mobile.amp.inf.ActionProvider;
import com.jaltatra.mobile.amp.inf.ImplAction;
import com.jaltatra.mobile.amp.runtime.MemoryBlock;
import com.jaltatra.mobile.amp.runtime.ObjectToIndexMap;
import java.util.HashMap;
import java.util.Locale;

/**
 * Provides the window actions. The inner action classes below read parameters
 * from the shared memory block and apply edit-control settings (position,
 * alignment, style, read-only state, length, font, colour and clipboard
 * operations) to the windows they belong to.
 */
@SuppressLint("UseSparseArrays")
public class WindowActionProvider implements ActionProvider,
		JaltatraActivity.ActivityResultListener {

	/**
	 * Windows keyed by their index from ViewMapHandle; every action looks its target up here in
	 * Prepare.
	 */
	private HashMap<ObjectToIndexMap.Index, AMWindow> windowsGather;

	/**
	 * Shared parameter block. Each action's Prepare resets it and reads its own argument layout.
	 */
	private MemoryBlock AppMB;

	private ObjectToIndexMap ViewMapHandle;

	/**
	 * Records which side the edit button goes on for an edit-container window. Position 0 means
	 * left and 1 means right.
	 */
	class ShowEditButton extends ImplAction {

		private AMEdit.EonButtonPos ePos = AMEdit.EonButtonPos.NONE; // @0 to Left; @1 to Right
		private boolean bShow;
		private View CurrentView; // @Get a Win object by it's window-id.
		private AMWindow winObj;

		public ShowEditButton(boolean MustStrideThread, boolean mustSyncCall) {
			super(MustStrideThread, mustSyncCall);
		}

		/**
		 * Each clone is a new instance with the same threading flags and no copied state, so
		 * per-call fields start at their defaults.
		 */
		@Override
		public ImplAction clone() {
			return new ShowEditButton(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			// Every Prepare rewinds the shared block and reads fields in a fixed order. Here that
			// is window index, position, then show flag. Reordering the reads shifts every value.
			AppMB.Reset();
			// Prepare data.
			int CurrentViewIndex;
			int iPos;
			
			CurrentViewIndex = AppMB.getInt();
			iPos = AppMB.getInt();
			bShow = AppMB.getInt() > 0;

			// An index with no registered window makes Prepare fail before any window field is
			// touched.
			winObj = windowsGather.get(ViewMapHandle.new Index(CurrentViewIndex));
			if (winObj == null) {
				// @ERROR
				return false;
			}
			// iPos other than 0 or 1 leaves ePos unchanged; on a fresh clone that is NONE. bShow
			// is read but nothing below uses it.
			CurrentView = winObj.view;
			// @Calculate parameters.
			if (iPos == 0) {
				ePos = AMEdit.EonButtonPos.BUTTONLEFT;
			} else if (iPos == 1) {
				ePos = AMEdit.EonButtonPos.BUTTONRIGHT;
			}
			
			if(CurrentView instanceof AMEditContainer){
				winObj.eButtonPos=ePos;
			}
			
			return true;
		}

		@Override
		public int DoAction() {
			// Only the window's button position is recorded; the view itself is not changed here.
			if ((CurrentView instanceof AMEditContainer) == false)
				return 0;
			return 1;
		}

		@Override
		public void Return() {
			winObj.eButtonPos = ePos;
		}

	}
	
	/**
	 * Sets text alignment on an edit container from a numeric code.
	 */
	class SetEditTextAlign extends ImplAction {

		private AMEdit.EonTextAlign eAlign;
		private View CurrentView; // @Get a Win object by it's window-id.
		private AMWindow winObj;

		public SetEditTextAlign(boolean MustStrideThread, boolean mustSyncCall) {
			super(MustStrideThread, mustSyncCall);
		}

		@Override
		public ImplAction clone() {
			return new SetEditTextAlign(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			AppMB.Reset();
			// Prepare data.
			int CurrentViewIndex;
			int iAlign;

			CurrentViewIndex = AppMB.getInt();
			iAlign = AppMB.getInt();
			
			winObj = windowsGather.get(ViewMapHandle.new Index(CurrentViewIndex));
			if(winObj == null){
				// @ERROR
				return false;
			}
			
			CurrentView = winObj.view;

			// @Calculate parameters.
			eAlign = AMEdit.EonTextAlign.TEXTLEFT;
			// Any value other than 1 or 2, including 0, gives left alignment.
			switch (iAlign) {
			case 1:
				eAlign = AMEdit.EonTextAlign.TEXTCENTER;
				break;
			case 2:
				eAlign = AMEdit.EonTextAlign.TEXTRIGHT;
				break;
			default:
				eAlign = AMEdit.EonTextAlign.TEXTLEFT;
				break;
			}
			// The window keeps the alignment only when its view is an edit container. Return
			// writes it again unconditionally.
			if(CurrentView instanceof AMEditContainer){
				winObj.eTextAlign = eAlign;
			}

			return true;
		}

		@Override
		public int DoAction() {
			if ((CurrentView instanceof AMEditContainer) == false)
				return 0;

			((AMEditContainer) CurrentView).setTextAlign(eAlign);

			return 1;
		}

		@Override
		public void Return() {
			winObj.eTextAlign = eAlign;
		}

	}
	
	/**
	 * Applies window style bits (nStyle) and extended style bits (nExStyle) to an edit container.
	 */
	class UpdateEditStyle extends ImplAction {

		private int nStyle;
		private int nExStyle;
		/**
		 * These flags are only ever set to true, never cleared. A fresh instance from clone()
		 * starts with both false.
		 */
		private boolean bStyleChanged;
		private boolean bExStyleChanged;
		private View CurrentView; // @Get a Win object by it's window-id.
		private AMWindow winObj;

		public UpdateEditStyle(boolean MustStrideThread, boolean mustSyncCall) {
			super(MustStrideThread, mustSyncCall);
		}

		@Override
		public ImplAction clone() {
			return new UpdateEditStyle(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			AppMB.Reset();
			// Prepare data.
			int CurrentViewIndex;

			CurrentViewIndex = AppMB.getInt();
			nStyle = AppMB.getInt();
			nExStyle = AppMB.getInt();
			
			winObj = windowsGather.get(ViewMapHandle.new Index(CurrentViewIndex));
			if(winObj == null){
				// @ERROR
				return false;
			}
			CurrentView = winObj.view;
			// Compare against the stored style before line 200 overwrites it. Moving these checks
			// after the assignment would make both flags always false, and DoAction would skip the
			// scroll, case, read-only and alignment updates.
			if(winObj.nStyle != nStyle)
				bStyleChanged = true;
			if(winObj.nExStyle != nExStyle)
				bExStyleChanged = true;
			winObj.nStyle = nStyle;
			winObj.nExStyle = nExStyle;
			
			return true;
		}

		@Override
		public int DoAction() {
			// Border rules, in order: ex-style bit 0x200 or 0x01 gives a black 1px border with
			// radius 6. Otherwise style bit 0x800000 gives a square black border. Otherwise the
			// border is hidden. When the style changed, the 0x4000 block below runs later and
			// overrides this with a blue border of radius 6.
			if ((CurrentView instanceof AMEditContainer) == false)
				return 0;
			
			//Rounded corner and border color
			if ((nExStyle & 0x200) > 0|| (nExStyle & 0x01) > 0) {
				((AMEditContainer) CurrentView).setBorderWeight(1);
				((AMEditContainer) CurrentView).setCornerRadius(6);
				((AMEditContainer) CurrentView).setBorderColor(Color.BLACK);
				((AMEditContainer) CurrentView).showBorder(true);
			}else if((nStyle & 0x800000) > 0){
				((AMEditContainer) CurrentView).setBorderWeight(1);
				((AMEditContainer) CurrentView).setCornerRadius(0);
				((AMEditContainer) CurrentView).setBorderColor(Color.BLACK);
				((AMEditContainer) CurrentView).showBorder(true);
			}else{
				((AMEditContainer) CurrentView).showBorder(false);
			}
			
			// Everything in this block is applied only when nStyle differs from the window's
			// previous value. A call that changes only nExStyle leaves scroll bars, character case
			// and read-only untouched.
			if(bStyleChanged){
				//Show vertical scroll
				if ((nStyle & 0x200000) > 0) {
					((AMEditContainer) CurrentView).setShowVScroll(true);
				}else{
					((AMEditContainer) CurrentView).setShowVScroll(false);
				}
				//Show horizontal scroll
				if ((nStyle & 0x100000) > 0) {
					((AMEditContainer) CurrentView).setShowHScroll(true);
				}else{
					((AMEditContainer) CurrentView).setShowHScroll(false);
				}
				
				//inner sunken frame style
				if ((nStyle & 0x4000) > 0) {
					((AMEditContainer) CurrentView).setCornerRadius(6);
					((AMEditContainer) CurrentView).setBorderColor(Color.BLUE);
					((AMEditContainer) CurrentView).setBorderWeight(1);
					((AMEditContainer) CurrentView).showBorder(true); 
				}
				
				//lower case or upper case
				if((nStyle & 0x10) > 0){
					// Bit 0x10 wins over bit 8 when both are set. The existing text is converted
					// in place so it matches the new input type. winObj.text is updated to keep
					// the window's cached text equal to the view.
					String str = ((AMEditContainer)CurrentView).getText().toString();
					str = str.toLowerCase(Locale.getDefault());
					((AMEditContainer)CurrentView).setCharType(AMEdit.EonEditInputType.LOWERCASE);
					((AMEditContainer)CurrentView).setText(str);
					winObj.text = str;
				}
				else if((nStyle & 8) > 0){
					String str = ((AMEditContainer)CurrentView).getText().toString();
					str = str.toUpperCase(Locale.getDefault());
					((AMEditContainer)CurrentView).setCharType(AMEdit.EonEditInputType.UPPERCASE);
					((AMEditContainer)CurrentView).setText(str);
					winObj.text = str;
				}
				else{
					((AMEditContainer)CurrentView).setCharType(AMEdit.EonEditInputType.NORMAL);
				}
				
				//readonly
				if ((nStyle & 0x800) > 0) {
					((AMEditContainer) CurrentView).setReadonly(true);
				}
			}
			//Alignment
			if(bStyleChanged || bExStyleChanged){
				// right align style
				if ((nStyle & 2) > 0 || ((nExStyle & 0x1000) > 0 && (nExStyle & 0x2000) > 0) ) {
					((AMEditContainer) CurrentView)
							.setTextAlign(AMEdit.EonTextAlign.TEXTRIGHT);
				}
				// center align style
				else if ((nStyle & 1) > 0) {
					((AMEditContainer) CurrentView)
							.setTextAlign(AMEdit.EonTextAlign.TEXTCENTER);
				}				
				// left align style
				else {
					((AMEditContainer) CurrentView).setTextAlign(AMEdit.EonTextAlign.TEXTLEFT);
				}
			}

			// Read-only is only switched on here. Clearing bit 0x800 does not make the edit
			// writable again; SetEditReadOnly does that. Right alignment needs style bit 2, or
			// both ex-style bits 0x1000 and 0x2000 together; either ex-style bit alone falls
			// through to center or left.
			return 1;
		}

		@Override
		public void Return() {
		}

	}
	
	/**
	 * Switches an edit container between read-only and editable.
	 */
	class SetEditReadOnly extends ImplAction {

		private boolean bReadOnly;
		private View CurrentView; // @Get a Win object by it's window-id.
		private AMWindow winObj;

		public SetEditReadOnly(boolean MustStrideThread, boolean mustSyncCall) {
			super(MustStrideThread, mustSyncCall);
		}

		@Override
		public ImplAction clone() {
			return new SetEditReadOnly(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			AppMB.Reset();
			// Prepare data.
			int CurrentViewIndex;
			
			CurrentViewIndex = AppMB.getInt();
			// Any positive value means read-only; zero or negative clears it.
			bReadOnly = AppMB.getInt() > 0;
			
			winObj = windowsGather.get(ViewMapHandle.new Index(CurrentViewIndex));
			if(winObj == null){
				// @ERROR
				return false;
			}
			
			CurrentView = winObj.view;
			if(CurrentView instanceof AMEditContainer){
				winObj.bReadOnly = bReadOnly;
			}
			
			return true;
		}

		@Override
		public int DoAction() {
			if ((CurrentView instanceof AMEditContainer) == false)
				return 0;
			
			((AMEditContainer)CurrentView).setReadonly(bReadOnly);
						
			return 1;
		}

		@Override
		public void Return() {
			winObj.bReadOnly = bReadOnly;
		}

	}
	
	/**
	 * Sets the maximum text length of an edit container and records it on the window.
	 */
	class SetEditMaxLen extends ImplAction {

		private int iMaxLen;
		private View CurrentView; // @Get a Win object by it's window-id.
		private AMWindow winObj;

		public SetEditMaxLen(boolean MustStrideThread, boolean mustSyncCall) {
			super(MustStrideThread, mustSyncCall);
		}

		@Override
		public ImplAction clone() {
			return new SetEditMaxLen(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			AppMB.Reset();
			// Prepare data.
			int CurrentViewIndex;
			
			CurrentViewIndex = AppMB.getInt();
			iMaxLen = AppMB.getInt();

			winObj = windowsGather.get(ViewMapHandle.new Index(CurrentViewIndex));
			if(winObj == null){
				// @ERROR
				return false;
			}
			CurrentView = winObj.view;
			if(CurrentView instanceof AMEditContainer){
				winObj.iMaxLength = iMaxLen;
			}
			
			return true;
		}

		@Override
		public int DoAction() {
			if ((CurrentView instanceof AMEditContainer) == false)
				return 0;
			
			((AMEditContainer)CurrentView).setMaxLength(iMaxLen);
						
			return 1;
		}

		@Override
		public void Return() {
			winObj.iMaxLength = iMaxLen;
		}
	}
	
	/**
	 * Sets the font size of an edit container and records it on the window.
	 */
	class SetEditFontSize extends ImplAction {

		private float fSize;
		private View CurrentView; // @Get a Win object by it's window-id.
		private AMWindow winObj;

		public SetEditFontSize(boolean MustStrideThread, boolean mustSyncCall) {
			super(MustStrideThread, mustSyncCall);
		}

		@Override
		public ImplAction clone() {
			return new SetEditFontSize(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			AppMB.Reset();
			
			int CurrentViewIndex;
			
			CurrentViewIndex = AppMB.getInt();
			// The block carries the size as an int; it is widened to float, e.g. 12 becomes 12.0f.
			fSize = AppMB.getInt();
			
			winObj = windowsGather.get(ViewMapHandle.new Index(CurrentViewIndex));
			if(winObj == null){
				// @ERROR
				return false;
			}
			
			CurrentView = winObj.view;
			if(CurrentView instanceof AMEditContainer){
				winObj.fFontSize = fSize;
			}
			
			return true;
		}

		@Override
		public int DoAction() {
			if ((CurrentView instanceof AMEditContainer) == false)
				return 0;
			
			((AMEditContainer)CurrentView).setFontSize(fSize);
						
			return 1;
		}

		@Override
		public void Return() {
			winObj.fFontSize = fSize;
		}

	}
	
	/**
	 * Sets the text colour of an edit container and records it on the window.
	 */
	class SetEditFontColor extends ImplAction {

		private int iColor;
		private View CurrentView; // @Get a Win object by it's window-id.
		private AMWindow winObj;

		public SetEditFontColor(boolean MustStrideThread, boolean mustSyncCall) {
			super(MustStrideThread, mustSyncCall);
		}

		@Override
		public ImplAction clone() {
			return new SetEditFontColor(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			AppMB.Reset();
			// Prepare data.
			int CurrentViewIndex;
			
			CurrentViewIndex = AppMB.getInt();
			iColor = AppMB.getInt();
			
			winObj = windowsGather.get(ViewMapHandle.new Index(CurrentViewIndex));
			if(winObj == null){
				// @ERROR
				return false;
			}
			
			CurrentView = winObj.view;
			if(CurrentView instanceof AMEditContainer){
				winObj.nTextColor = iColor;
			}
			
			return true;
		}

		@Override
		public int DoAction() {
			if ((CurrentView instanceof AMEditContainer) == false)
				return 0;
			
			((AMEditContainer)CurrentView).setFontColor(iColor);
						
			return 1;
		}

		@Override
		public void Return() {
			winObj.nTextColor = iColor;
		}

	}
	
	class SetEditFontType extends ImplAction {

		private int iFontType;
		private View CurrentView; // @Get a Win object by it's window-id.
		private AMWindow winObj;

		public SetEditFontType(boolean MustStrideThread, boolean mustSyncCall) {
			super(MustStrideThread, mustSyncCall);
		}

		@Override
		public ImplAction clone() {
			return new SetEditFontType(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			AppMB.Reset();
			// Prepare data.
			int CurrentViewIndex;
			
			CurrentViewIndex = AppMB.getInt();
			iFontType = AppMB.getInt();
			
			winObj = windowsGather.get(ViewMapHandle.new Index(CurrentViewIndex));
			if(winObj == null){
				// @ERROR
				return false;
			}
			
			CurrentView = winObj.view;
			if(CurrentView instanceof AMEditContainer){
				winObj.iFontType = iFontType;
			}
			
			return true;
		}

		@Override
		public int DoAction() {
			if ((CurrentView instanceof AMEditContainer) == false)
				return 0;
			
			((AMEditContainer)CurrentView).setFontTypeFace(iFontType);
						
			return 1;
		}

		@Override
		public void Return() {
			winObj.iFontType = iFontType;
		}

	}
	
	class SetEditFontName extends ImplAction {

		private String strFontName;
		private View CurrentView; // @Get a Win object by it's window-id.
		private AMWindow winObj;

		public SetEditFontName(boolean MustStrideThread, boolean mustSyncCall) {
			super(MustStrideThread, mustSyncCall);
		}

		@Override
		public ImplAction clone() {
			return new SetEditFontName(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			AppMB.Reset();
			// Prepare data.
			int CurrentViewIndex;
			
			CurrentViewIndex = AppMB.getInt();
			strFontName = AppMB.getString();
			
			winObj = windowsGather.get(ViewMapHandle.new Index(CurrentViewIndex));
			if(winObj == null){
				// @ERROR
				return false;
			}
			
			CurrentView = winObj.view;
			// Unlike the other setters, the font name is stored on the window even when the view
			// is not an edit container. Return has nothing left to record.
			winObj.strFontName = strFontName;
			return true;
		}

		@Override
		public int DoAction() {
			if ((CurrentView instanceof AMEditContainer) == false)
				return 0;
			
			((AMEditContainer)CurrentView).setFontName(strFontName);
						
			return 1;
		}

		@Override
		public void Return() {
		}

	}
	
	/**
	 * Sets the background colour of an edit container and records it on the window.
	 */
	class SetEditBgColor extends ImplAction {

		private int iColor;
		private View CurrentView; // @Get a Win object by it's window-id.
		private AMWindow winObj;

		public SetEditBgColor(boolean MustStrideThread, boolean mustSyncCall) {
			super(MustStrideThread, mustSyncCall);
		}

		@Override
		public ImplAction clone() {
			return new SetEditBgColor(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			AppMB.Reset();
			// Prepare data.
			int CurrentViewIndex;
			
			CurrentViewIndex = AppMB.getInt();
			iColor = AppMB.getInt();
			
			winObj = windowsGather.get(ViewMapHandle.new Index(CurrentViewIndex));
			if(winObj == null){
				// @ERROR
				return false;
			}
			
			CurrentView = winObj.view;
			if(CurrentView instanceof AMEditContainer){
				winObj.backgroundColor = iColor;
			}
			
			return true;
		}

		@Override
		public int DoAction() {
			if ((CurrentView instanceof AMEditContainer) == false)
				return 0;
			
			((AMEditContainer)CurrentView).setBgColor(iColor);
						
			return 1;
		}

		@Override
		public void Return() {
			winObj.backgroundColor = iColor;
		}

	}
	
	/**
	 * Cuts from an edit container and keeps the remaining text on the window.
	 */
	class EditCut extends ImplAction {

		private String strText;
		private View CurrentView; // @Get a Win object by it's window-id.
		private AMWindow winObj;

		public EditCut(boolean MustStrideThread, boolean mustSyncCall) {
			super(MustStrideThread, mustSyncCall);
		}

		@Override
		public ImplAction clone() {
			return new EditCut(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			AppMB.Reset();
			// Prepare data.
			int CurrentViewIndex;
			
			CurrentViewIndex = AppMB.getInt();
			
			winObj = windowsGather.get(ViewMapHandle.new Index(CurrentViewIndex));
			if(winObj == null){
				// @ERROR
				return false;
			}
			CurrentView = winObj.view;
			
			return true;
		}

		@Override
		public int DoAction() {
			if ((CurrentView instanceof AMEditContainer) == false)
				return 0;
			
			((AMEditContainer)CurrentView).Cut();
			// The text is read after the cut so the window's cached text reflects what remains.
			// Return copies it into winObj.text.
			strText = ((AMEditContainer)CurrentView).getText().toString();
						
			return 1;
		}

		@Override
		public void Return() {
			winObj.text = strText;
		}

	}
	
	/**
	 * Pastes into an edit container and keeps the resulting text on the window.
	 */
	class EditPaste extends ImplAction {

		private String strText;
		private View CurrentView; // @Get a Win object by it's window-id.
		private AMWindow winObj;

		public EditPaste(boolean MustStrideThread, boolean mustSyncCall) {
			super(MustStrideThread, mustSyncCall);
		}

		@Override
		public ImplAction clone() {
			return new EditPaste(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			AppMB.Reset();
			// Prepare data.
			int CurrentViewIndex;
			
			CurrentViewIndex = AppMB.getInt();

			winObj = windowsGather.get(ViewMapHandle.new Index(CurrentViewIndex));
			if(winObj == null){
				// @ERROR
				return false;
			}
			CurrentView = winObj.view;

			return true;
		}

		@Override
		public int DoAction() {
			if ((CurrentView instanceof AMEditContainer) == false)
				return 0;
			
			((AMEditContainer)CurrentView).Paste();
			// Read after the paste so the cached text includes the pasted content.
			strText = ((AMEditContainer)CurrentView).getText().toString();
						
			return 1;
		}

		@Override
		public void Return() {
			winObj.text = strText;
		}

	}
}
