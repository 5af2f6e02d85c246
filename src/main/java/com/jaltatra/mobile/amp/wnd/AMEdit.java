/*
 * Mirrors the edits of an Android EditText to a native window layer, which it addresses by the
 * parent view's hash code and a thread id stored in that view's R.id.MainView tag.
 * beforeTextChanged records the changed range, and afterTextChanged then either sends the inserted
 * characters through TrackKeyEvent, as key-down, command, char and key-up messages, or holds them
 * while an IME composition is pending. Held input is sent later by onEndBatchEdit or on focus
 * loss. The view is also its own InputFilter: it converts case, or sends mask input to a native
 * check. m_bSetTextChanged marks changes made from code, so the watcher and the filters skip key
 * forwarding for them. Status updates go out through the shared comobj object. Init must run
 * before touch forwarding and selection reporting start.
 */
package com.jaltatra.mobile.amp.wnd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.jaltatra.mobile.amp.R;
import com.jaltatra.mobile.amp.define.WindowsMacroDef;
import com.jaltatra.mobile.amp.inf.NDKAppFunction;
import com.jaltatra.mobile.amp.runtime.ContainerView;
import com.jaltatra.mobile.amp.runtime.MobServiceApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;


/**
 * Registered both as its own TextWatcher in every constructor and as an InputFilter by Init, so
 * one object sees each edit twice: first in filter() before Android applies it, then in the
 * watcher callbacks afterwards.
 */
@SuppressLint({ "DefaultLocale", "NewApi" })
public class AMEdit extends EditText implements TextWatcher,InputFilter {
	//------- Event interface -------
	public interface OnKeyEventListener {
		void onKeyEvent(View view, int keyCode, int event);
	}

	public interface OnMouseEventListener {
		void onLButtonDown(View view, int x, int y);
		void onLButtonUp(View view, int x, int y);
		void onMouseMove(View view, int x, int y);
	}

	public void setOnKeyEventListener(OnKeyEventListener l) {
		mOnKeyEventListener = l;
	}

	public void setOnMouseEventListener(OnMouseEventListener l) {
		mOnMouseEventListener = l;
	}

	// Public and assignable directly as well as through the setters; Release clears both.
	public OnKeyEventListener mOnKeyEventListener;
	public OnMouseEventListener mOnMouseEventListener;

	/*
	 * Button position definition
	 */
	public enum EonButtonPos {
		NONE, 	// No button
		BUTTONLEFT, // Button is at left side.
		BUTTONRIGHT	// Button is at right side.
	}
	
	/*
	 * Text align
	 */
	public enum EonTextAlign
	{
		TEXTLEFT, TEXTCENTER, TEXTRIGHT
	};

	/*
	 * Text font typeface
	 */
	public enum EonFontType
	{
	};

	/*
	 * Showing type of content 
	 */
	public enum EonShowType
	{
		NORMAL, PASSWORD
	};
	
	/*
	 * Input type of Edit box
	 */
	public enum EonEditInputType
	{
		NORMAL, UPPERCASE, LOWERCASE
	};
	
	/*
	 * Attributes
	 */
	public boolean m_bEnable = true;
	public boolean m_bShowBorder = false;
	// m_iSelStart and m_iSelEnd hold the last selection reported by onSelectionChanged, and Copy,
	// Cut, clearText and replaceSelection use them instead of the live selection. An m_iMaxLength
	// of 0 means no length filter is installed.
	public int m_iBorderWeight, m_iMaxLength, m_iSelStart, m_iSelEnd;
	public float m_fFontSize;
	public int m_nTextColor = Color.BLACK, m_nBorderColor = Color.BLACK, m_nBackgroundColor = Color.WHITE;
	public int m_eFontTypeface = Typeface.NORMAL;
	public EonButtonPos m_eButtonPos = EonButtonPos.NONE;
	public EonTextAlign m_eTextAlign = EonTextAlign.TEXTLEFT;
	public String m_strFontName;
	public EonEditInputType m_eInputType = EonEditInputType.NORMAL;
	public EonShowType m_eShowType = EonShowType.NORMAL;
	public AMWindow.EonCtrlType m_eEditCtrlType = AMWindow.EonCtrlType.SINGLELINEEDIT;
	// One status object reused for every report: each report overwrites its fields before passing
	// it to setViewStatus.
	public MobServiceApp.CAmpEditObject comobj = MobServiceApp.Instance().new CAmpEditObject();
	public ContainerView m_hParentView = null;
	public WindowActionProvider m_hWndActProvider = null;
	// m_bNeedSendBackKey is set by a DEL key in non-mask edits and consumed by sendBackKey after
	// the deletion is applied. m_bKeyEnter is set by each beforeTextChanged, and afterTextChanged
	// does nothing further without it.
	private boolean m_bNeedSendBackKey = false, m_bKeyEnter = false;

	//Spin button state
	private View m_hSpinView;
	private EonButtonPos m_pSpinAlign = EonButtonPos.BUTTONRIGHT;
	private boolean m_bEnableScroll = true;
	private boolean m_bInit = false,m_bCanCheckFocus = true, m_bLastCanCheckFocus = true;
	// Copied from beforeTextChanged's start, after and count. For example, typing "b" after "a"
	// gives start 1 and count 1, so the inserted text is the subsequence from 1 to 2.
	private int m_iIndexStart = 0, m_iCharCount = 0, m_iSelCount = 0;
	private String m_strLastText = "";
	// m_bIsCandidate stays true while a composing span is non-empty; the recorded range is then
	// kept until the composition ends. m_bTextChanged, once set, stays true until Init runs again.
	private boolean m_bIsCandidate = false, m_bTextChanged =false;
	// True while text is being changed from code; the filters, checkInput and TrackKeyEvent all
	// read it to tell programmatic changes from user typing.
	public boolean m_bSetTextChanged = false;
	private boolean m_bNeedUpdateSel = true; // Whether selection changes are reported
	private int m_iCornerRadius = 0;
	// m_bIsInSetText stops setSelectEx from requesting focus while setText restores a selection.
	private boolean m_bReadOnly = false, m_bIsInSetText = false;
	// Records whether this object is in the filter array; setMaxLength, setReadonly, setCtrlType
	// and setCharType rebuild the array from it.
	private boolean m_bSetFilter = false;
	private boolean m_bSelectAll = false; // Whether need select all when get focus, only used when touch action is finished
	// When m_IsCache is true, Release keeps comobj and m_LayView so that Init can reuse the
	// instance.
	public boolean m_IsCache;
	public boolean m_IsUsed;
	//
	public static final String EDITTAG = "EONEDIT";
	public static final boolean DEBUG = true;
	// Static, so it is shared by all instances, and each Init resets it for all of them.
	private static boolean m_bChangeViewLevel = false;

	// Only this constructor calls Init; the XML constructors leave m_hTouchMsg null and m_bInit
	// false until Init is called.
	public AMEdit(Context context, WindowActionProvider winProvider) {
		super(context);
		m_hWndActProvider = winProvider;
		addTextChangedListener(this);
		m_IsCache = false;
		m_IsUsed = false;
		Init(winProvider);
	}

	public AMEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
		addTextChangedListener(this);
		m_IsCache = false;
		m_IsUsed = false;
	}

	public AMEdit(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		addTextChangedListener(this);
		m_IsCache = false;
		m_IsUsed = false;
	}
	// Hides the keyboard if this view holds focus, empties the spin list, and drops every outside
	// reference. comobj and the list object are kept only for cached instances.
	public void Release(){
		Activity activity = MobServiceApp.Instance().getMainActivity();
		if(activity.getCurrentFocus()==this||hasFocus() ==true){
			showKeyboard(false);
		}
		m_LayView.clear();
		if(!m_IsCache){
			comobj = null;
			m_LayView = null;
		}
		// Resets the transformation only for password mode, the mode in which setShowType
		// installed one.
		if(m_eShowType == EonShowType.PASSWORD)
			super.setTransformationMethod(null);
		setTypeface(null);
		m_hWndActProvider =null;
		m_hTouchMsg = null;
		m_hParentView = null;
		m_hSpinView = null;
		mOnKeyEventListener = null;
		mOnMouseEventListener = null;

	}
	public void setParentView(ContainerView parent) {
		m_hParentView = parent;
	}

	public ContainerView getParentView() {
		return m_hParentView;
	}
	// Resets every attribute to its default so that a new or cached instance starts from a known
	// state; winProvider must be non-null, because it is dereferenced at once. Setting m_bInit to
	// true enables the selection reports.
	public void Init(WindowActionProvider winProvider) {
		m_hWndActProvider = winProvider;
		m_hTouchMsg = m_hWndActProvider.new TouchMessager();
		m_hTouchMsg.winProvider = m_hWndActProvider;
		              
		m_fFontSize = this.getTextSize();
		setPadding(0,0,0,0);
		this.comobj = MobServiceApp.Instance().new CAmpEditObject();
		m_iMaxLength = 0;
		m_bEnable = true;
		m_bShowBorder = false;
		m_iBorderWeight = 0;
		m_fFontSize = 0;
		m_nTextColor = Color.BLACK;
		m_nBorderColor = Color.BLACK;
		m_nBackgroundColor = Color.WHITE;
		m_iSelStart = 0;
		m_iSelEnd = 0;
		m_strFontName = "";
		m_eFontTypeface = Typeface.NORMAL;
		m_eButtonPos = EonButtonPos.NONE;
		m_eTextAlign = EonTextAlign.TEXTLEFT;
		m_eInputType = EonEditInputType.NORMAL;
		m_eShowType = EonShowType.NORMAL;
		m_eEditCtrlType = AMWindow.EonCtrlType.SINGLELINEEDIT;
		m_hParentView = null;
		m_bNeedSendBackKey = false;
		m_bKeyEnter = false;
		m_hSpinView = null;
		m_pSpinAlign = EonButtonPos.BUTTONRIGHT;
		m_bEnableScroll = true;
		m_bInit = true;
		m_bCanCheckFocus = true;
		m_bLastCanCheckFocus = true;
		m_iIndexStart = 0;
		m_iCharCount = 0;
		m_iSelCount = 0;
		m_strLastText = ""; 
		m_bIsCandidate = false;
		m_bIsEnterTxtChange = false;
		m_bTextChanged = false;
		m_bSetTextChanged = false;
		m_bNeedUpdateSel = true;
		m_iCornerRadius = 0;
		m_bReadOnly = false;
		m_bChangeViewLevel = false;
		m_bIsInSetText = false;
		m_bSetFilter = false;
		m_bSelectAll = false;
		m_LayView.clear();
		setFontColor(Color.BLACK);
		setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		super.setEnabled(true);
		super.setVisibility(View.VISIBLE);
		super.setText("");
		DisableAllSpin(false);
		// The default input type is plain text with suggestions turned off; setReadonly and
		// setCharType reapply the same value.
		setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS); //Set default input type
		setLongClickable(true);
		setClickable(true);
		// This view becomes the only filter, so filter() runs on every edit. Outside mask mode,
		// with the NORMAL char type, it returns null and leaves the input unchanged.
		setFilters(new InputFilter[]{this});
		// The static map is filled once, on the first Init in the process. It gives the integer
		// that GetKeyValue sends as the key value for each punctuation character, including
		// full-width forms, and several characters share one value: for example, '(' and '（' both
		// map to 57.
		if(m_KeyMap.isEmpty()){
			m_KeyMap.put(" ", 32);
			m_KeyMap.put("!", 49);
			m_KeyMap.put("！",49);
			m_KeyMap.put("@", 50);
			m_KeyMap.put("#", 51);
			m_KeyMap.put("$", 52);
			m_KeyMap.put("%", 53);
			m_KeyMap.put("^", 54);
			m_KeyMap.put("&", 55);
			m_KeyMap.put("*", 56); 
			m_KeyMap.put("(", 57); 
			m_KeyMap.put("（", 57); 
			m_KeyMap.put(")", 48); 
			m_KeyMap.put("）", 48); 
			m_KeyMap.put("~", 192);
			m_KeyMap.put("`", 192);
			m_KeyMap.put("、", 192);
			m_KeyMap.put("-", 189);
			m_KeyMap.put("_", 189);
			m_KeyMap.put("+", 187);
			m_KeyMap.put("=", 187);
			m_KeyMap.put("|", 220);
			m_KeyMap.put("\\", 220);
			m_KeyMap.put("[", 219);
			m_KeyMap.put("{",219);
			m_KeyMap.put("]", 221);
			m_KeyMap.put("}", 221);
			m_KeyMap.put(";", 186);
			m_KeyMap.put(":", 186);
			m_KeyMap.put("；", 186);
			m_KeyMap.put("：", 186);
			m_KeyMap.put("'", 222);
			m_KeyMap.put("\"",222);
			m_KeyMap.put("＂", 222);
			m_KeyMap.put(",", 188);
			m_KeyMap.put("，", 188);
			m_KeyMap.put("<",188);
			m_KeyMap.put(".", 190);
			m_KeyMap.put("。",190);
			m_KeyMap.put(">",190);
			m_KeyMap.put("/", 191);
			m_KeyMap.put("?", 191);
			m_KeyMap.put("？", 191);
		}
	}
	private static HashMap<String, Integer> m_KeyMap = new HashMap<String, Integer>();
	// ASCII digits and letters return the code of their uppercase form, so 'a' gives 65 and '5'
	// gives 53. Any other character is looked up in m_KeyMap, and a character the map lacks, such
	// as a letter outside ASCII, gives 10000.
	public int GetKeyValue(char cKey){
		int iRet = 10000;
		if((cKey >= '0' && cKey <= '9') || (cKey >= 'a' && cKey <= 'z') || (cKey >= 'A' && cKey <= 'Z')){
			iRet = Character.toUpperCase(cKey);
		}
		else 
		{
			Integer iValue = m_KeyMap.get(String.valueOf(cKey));
			if(iValue != null)
				iRet = iValue;
		}
		return iRet;
	}
	
	// Set by each beforeTextChanged; onEndBatchEdit skips its flush when a text change happened
	// inside the batch, and always clears the flag at the end.
	private boolean m_bIsEnterTxtChange = false;
	@Override
	public void onEndBatchEdit(){  
		if(!m_bIsEnterTxtChange&&m_bIsCandidate){
			if(DEBUG)
				log("onEndBatchEdit trackKeyEvent");
			m_bIsCandidate = false;
			Editable str = getText();   
			if(m_iIndexStart >= 0 && m_iCharCount >= 0 && str.length()>=m_iIndexStart+m_iCharCount)
			{
				CharSequence lastInputChar = str.subSequence(m_iIndexStart, m_iIndexStart+m_iCharCount); 
				// Reports the final text before the key messages are posted for the characters.
				setTextChanged();
				TrackKeyEvent(lastInputChar);
			}
		}
		m_bIsEnterTxtChange = false;
	}
	private ArrayList<View> m_LayView = new ArrayList<View>(); //Saves all buttons.
	// A new button starts disabled when the edit is read-only or disabled, matching the state
	// DisableAllSpin gave the existing buttons.
	public void AddSpinView(View view){
		m_LayView.add(view);
		if(m_bReadOnly || !m_bEnable)
			view.setEnabled(false);
	}
	public void RemoveSpinView(View view){
		m_LayView.remove(view);
	}
	// Uses the first spin view as the reference and falls back to layout params when either view
	// is not laid out yet. A button whose x lies past half the edit's width counts as
	// right-aligned. For example, with width 200 and button x 170, the right padding is
	// 200-170+1=31; a button at x 0 with width 30 gives a left padding of 31.
	public void UpdateSpinView(){
		if(IsSpinViewsVisible()){
			m_hSpinView = m_LayView.get(0);
			int iWidth = getWidth();
			int iViewX = (int)m_hSpinView.getX();
			int iViewWidth = m_hSpinView.getWidth();
			if(iWidth <= 0 || iViewWidth <= 0){
				// The layout params type depends on the control type, and the cast must match it
				// or it throws ClassCastException.
				if(this.m_eEditCtrlType == AMWindow.EonCtrlType.MULTILINEEDIT){
					FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)this.getLayoutParams();
					iWidth = lp.width;
				}else{
					ContainerView.LayoutParams lp = (ContainerView.LayoutParams)this.getLayoutParams();
					iWidth = lp.width;
				}
				ContainerView.LayoutParams lpSpin = (ContainerView.LayoutParams)m_hSpinView.getLayoutParams();
				if(lpSpin!=null){
					iViewX = lpSpin.x;
					iViewWidth = lpSpin.w;
				}
			}
			if(iViewX > iWidth/2){ //Button at right 
				setPadding(3,0,(iWidth-iViewX)+1,0);
			}
			else{ //Button at left
				setPadding(iViewX+iViewWidth+1,0,3,0);
			}
		}
		else{
			setPadding(3,0,3,0);
		}
	}
	
	// Passing true disables every spin view and false enables them.
	public void DisableAllSpin(boolean bEnable){
		for(View view:m_LayView){
			view.setEnabled(!bEnable);
		}
	}
	public boolean IsSpinViewsVisible(){
		for(View view:m_LayView){
			if(view.getVisibility() == View.VISIBLE)
				return true;
		}
		return false;
	}
	
	// x and y are in the parent's coordinates, the same space as each spin view's getX and getY.
	// The edges count as inside.
	public boolean InSpinView(int x, int y){
		for(View view:m_LayView){
			int iSpinX = (int)view.getX();
			int iSpinY = (int)view.getY();
			if(x >= iSpinX && y >= iSpinY && x<=iSpinX + view.getWidth() && y<=iSpinY + view.getHeight())
				return true;
		}
		return false;
	}
	private WindowActionProvider.TouchMessager m_hTouchMsg = null;
	@Override
	public boolean onTouchEvent(MotionEvent event) { 
		// Ignore touches while any ancestor below the desktop window is disabled
		if(m_hParentView!=null){
			View parent = m_hParentView;
			do{
				// Walks from the parent view up to the desktop window or the root and refuses the
				// touch if any ancestor on the way is disabled; m_hParentView itself is not
				// tested.
				if(parent==null||parent==m_hWndActProvider.GetDesktopWindow()) break;
				parent = (View) parent.getParent();
				if(parent!=null && !parent.isEnabled()){
					return false;
				}
			}while(true);
		}
		int iX = (int)event.getX();
		int iY = (int)event.getY();
		// Event coordinates are relative to this view, so adding getX and getY moves them into the
		// spin views' space. A touch on a button is forwarded but returns false, which leaves the
		// event unconsumed.
		if(IsSpinViewsVisible() && InSpinView((int)this.getX()+iX, (int)this.getY()+iY)){
			if(m_hTouchMsg!=null)
				m_hTouchMsg.onTouch(this, event);
			return false;
		}else{

			// Select-all on focus is turned on only for the touch that follows a pending
			// select-all request, and turned off again on ACTION_UP, so later taps place the caret
			// normally.
			if(m_bSelectAll == true&&event.getAction() == MotionEvent.ACTION_DOWN){ // Set SelectAllOnFocus TRUE so the touch selects all text
				setSelectAllOnFocus(true);
			}
			// A read-only edit skips the platform handling, so the caret and the selection do not
			// move, but the touch is still forwarded and consumed.
			if(!m_bReadOnly)
				super.onTouchEvent(event);
			
			if(m_bSelectAll == true &&event.getAction() == MotionEvent.ACTION_UP){ 
				m_bSelectAll = false;
				setSelectAllOnFocus(false);
			}
			if(m_hTouchMsg!=null)
				m_hTouchMsg.onTouch(this, event);
		}
		return true;
	}

	@Override
	protected void onSelectionChanged(int selStart, int selEnd) {
		super.onSelectionChanged(selStart, selEnd);
		// Reports when updates are allowed, or when the stored selection lies past the new end
		// even while updates are suppressed. For example, a stored end of 8 with a new selection
		// ending at 3 is still reported. Nothing is sent before Init sets m_bInit.
		if(m_bNeedUpdateSel || m_iSelEnd>selEnd || m_iSelStart>selEnd){
			m_iSelStart = selStart;
			m_iSelEnd = selEnd;
			if(comobj != null){
				comobj.bStatus = true;
				comobj.iType = MobServiceApp.iTextSelChanged;
				comobj.iSelStart = m_iSelStart;
				comobj.iSelEnd = m_iSelEnd;
				if(m_bInit)
					MobServiceApp.Instance().setViewStatus(getParentView(), comobj);
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// m_iCharCount becomes the number of characters inserted and m_iSelCount the number
		// replaced; a pure deletion therefore leaves m_iCharCount at 0.
		m_bKeyEnter = true; //Here, m_bKeyEnter means text changed.
		m_bIsEnterTxtChange = true;
		m_iIndexStart = start;
		m_iCharCount = after;
		m_iSelCount = count;
	}
	/**
	 * Set whether focus changes may be checked, remembering the previous state.
	 * @param bCanCheckFocus
	 */
	public void setCanCheckFocus(boolean bCanCheckFocus){
		// Only one level is saved: a second call before revertCanCheckStatus overwrites the saved
		// state.
		m_bLastCanCheckFocus = m_bCanCheckFocus;
		m_bCanCheckFocus = bCanCheckFocus;
	}
	/**
	 * Restore the state saved by setCanCheckFocus.
	 */
	public void revertCanCheckStatus(){
		m_bCanCheckFocus = m_bLastCanCheckFocus;
	}

	@SuppressLint("DefaultLocale") @Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);	
		// Losing focus ends any composition, so pending composed input is sent here just as
		// onEndBatchEdit sends it.
		if(!focused &&m_bIsCandidate){
			if(DEBUG)
				log("onFocuschange trackKeyEvent");
			m_bIsCandidate = false;
			Editable str = getText();   
			if(m_iIndexStart >= 0 && m_iCharCount >= 0 && str.length()>=m_iIndexStart+m_iCharCount)
			{
				CharSequence lastInputChar = str.subSequence(m_iIndexStart, m_iIndexStart+m_iCharCount); 
				setTextChanged();
				TrackKeyEvent(lastInputChar);
			}
		}
		// Because m_bTextChanged stays set until Init, every focus change after the first edit
		// sends the full text again.
		if (m_bTextChanged && comobj != null) {
			
			comobj.bStatus = true;
			comobj.iType = MobServiceApp.iTextChanged;
			comobj.strText = getText().toString();
			MobServiceApp.Instance().setViewStatus(getParentView(), comobj);
		}
		if(focused && getParentView() != null){ //Redraw the container on focus gain
			View parent = (View) getParentView().getParent();
			if(parent!=null)
				parent.invalidate();
		}

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// A detached edit reports nothing.
		if (getParentView() == null)
			return;
		if(!m_bKeyEnter){
			m_bSetTextChanged = false;
			return;
		}
		m_bKeyEnter=false;
		int iStart=0,iEnd=0,i;
		CharSequence lastInputChar = null;
		boolean bNeedSendKeyEvent = false;
		Object[] obj = getText().getSpans(0, getText().length(),Object.class);
		for(i=0;i<obj.length;i++){
			// A composing span is recognised by the text "ComposingText" in its string form, found
			// after position 0. A non-empty span means the IME has not committed yet, and the
			// characters are held back.
			if(obj[i].toString().indexOf("ComposingText")>0){
				iStart=getText().getSpanStart(obj[i]);
				iEnd = getText().getSpanEnd(obj[i]);
				if(iEnd-iStart>0){//Composing text exists, input not finished yet.
					m_bIsCandidate = true;
				}
			}
		}
		//m_iCharCount is 0 after a delete
		if(m_iCharCount>0||m_bSetTextChanged||m_bIsCandidate){
			if(m_eEditCtrlType != AMWindow.EonCtrlType.EDITMASK){
				if(iEnd-iStart<=0 &&!m_bSetTextChanged)
					m_bIsCandidate = false;
				//Send the typed characters only when the text was not set from code
				if(!m_bIsCandidate && !m_bSetTextChanged && m_iIndexStart >= 0 && m_iCharCount >= 0 && s.length()>=m_iIndexStart+m_iCharCount)
				{
					lastInputChar = s.subSequence(m_iIndexStart, m_iIndexStart+m_iCharCount);
					if(m_bSetTextChanged&&m_strLastText.compareTo(s.toString())!=0){
						bNeedSendKeyEvent=true;
					}else if(!m_bSetTextChanged){
						bNeedSendKeyEvent=true;
					}
				}
			}
			// While composing, the recorded range is kept so that onEndBatchEdit or onFocusChanged
			// can send it later.
			if(!m_bIsCandidate){
				m_iIndexStart = 0; 
				m_iCharCount = 0;
				m_iSelCount = 0;
			}
			if(!m_bSetTextChanged)
				setTextChanged();
			// Mask edits send their characters from filter() instead, so they are skipped here.
			if(bNeedSendKeyEvent&&m_eEditCtrlType != AMWindow.EonCtrlType.EDITMASK){
				TrackKeyEvent(lastInputChar); 
			}
			// The backspace goes out only after Android has applied the deletion that the DEL key
			// set this flag for.
			if(m_bNeedSendBackKey)
				sendBackKey();
		}else{
			m_bIsCandidate = false;
			setTextChanged();
			if(m_bNeedSendBackKey)
				sendBackKey();
			m_iIndexStart = 0; 
			m_iCharCount = 0;
			m_iSelCount = 0;
		}
		m_bSetTextChanged = false;
	}
	// Sends the whole text together with the cached selection, so receivers never see a partial
	// edit.
	public void setTextChanged() {
		m_bTextChanged = true;
		if (comobj != null) {
			comobj.bStatus = true;
			comobj.iType = MobServiceApp.iTextChanged;
			comobj.iSelStart = m_iSelStart;
			comobj.iSelEnd = m_iSelEnd;
			comobj.strText = getText().toString();
			MobServiceApp.Instance().setViewStatus(getParentView(), comobj);
		
		}
	}

	
	/* Debug method */
	public void log(String str) {
		Log.i(EDITTAG, str);
	}
	/**
	 * Send a backspace key to the native side
	 */	
	protected void sendBackKey(){
		// Cleared first, so that each DEL sends at most one backspace.
		m_bNeedSendBackKey = false;
		View view = getParentView();
		int iThreadId = (Integer) view.getTag(R.id.MainView); 
		int iWnd = 0, iParentWnd = 0;
		if(view != null){
			View ParentView = (View)view.getParent();
			iWnd = view.hashCode();
			if(ParentView != null)
				iParentWnd = ParentView.hashCode();
		}
		// Posts key-down, then a command to the parent window, then a char message. The command's
		// first argument ORs 0x3000000 with the low 16 bits of the edit's hash code, so a hash of
		// 0x12345678 gives 0x3005678.
		NDKAppFunction.JavaPostThreadMessage(iThreadId, iWnd, WindowsMacroDef.WM_KEYDOWN, WindowsMacroDef.VK_BACK, 0, 0, 0);
		int lp = (0x3000000 | (0x0000FFFF&iWnd));
		NDKAppFunction.JavaPostThreadMessage(iThreadId, iParentWnd, WindowsMacroDef.WM_COMMAND, lp, iWnd, 0, 0);
		NDKAppFunction.JavaPostThreadMessage(iThreadId, iWnd, WindowsMacroDef.WM_CHAR, WindowsMacroDef.VK_BACK, 0, 0, 0);
	}
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		if(getParentView() == null)
			return true;
		boolean bRet = true;
		// Clears the programmatic flag, so the text change this key causes is treated as user
		// input.
		m_bSetTextChanged = false; //A valid system input, so not setText now.
		if(keyCode == KeyEvent.KEYCODE_DEL){
			// In mask mode the DEL key is not passed to super, so Android does not change the text
			// here; the backspace and the native check handle the selected range instead.
			if(m_eEditCtrlType == AMWindow.EonCtrlType.EDITMASK){
				sendBackKey();
				doDeleteChar(getSelectionStart(),getSelectionEnd());
			}
			else
			{
				m_bNeedSendBackKey = true;
				bRet = super.onKeyDown(keyCode, event);
			}
		}else
			bRet = super.onKeyDown(keyCode, event);
		
		if(keyCode == KeyEvent.KEYCODE_ENTER){
			View view = getParentView();
			int iThreadId = (Integer) view.getTag(R.id.MainView); 
			int iWnd = 0;
			if(view != null)
				iWnd = view.hashCode();
			// Enter is sent after the platform has handled the key, whatever that handling
			// returned.
			NDKAppFunction.JavaPostThreadMessage(iThreadId, iWnd, WindowsMacroDef.WM_KEYDOWN, WindowsMacroDef.VK_ENTER, 0, 0, 0);
			if(DEBUG)
				log("KeyEvent__Enter");
		}

		return bRet;
	}
	
	@Override
	public boolean onKeyUp(int keyCode,KeyEvent event){   
		if(getParentView() == null)
			return true;
		boolean bRet = true;
		
		// For mask edits, both BACK and DEL send a VK_BACK key-up and are kept from super.
		if((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_DEL) && 
				m_eEditCtrlType == AMWindow.EonCtrlType.EDITMASK){
			View view = getParentView();
			int iThreadId = (Integer) view.getTag(R.id.MainView); 
			int iWnd = 0;
			if(view != null)
				iWnd = view.hashCode();
			NDKAppFunction.JavaPostThreadMessage(iThreadId, iWnd, WindowsMacroDef.WM_KEYUP, WindowsMacroDef.VK_BACK, 0, 0, 0);
		}
		else
			bRet = super.onKeyUp(keyCode, event);
		
		if(keyCode == KeyEvent.KEYCODE_ENTER){
			View view = getParentView();
			int iThreadId = (Integer) view.getTag(R.id.MainView); 
			int iWnd = 0;
			if(view != null)
				iWnd = view.hashCode();
			NDKAppFunction.JavaPostThreadMessage(iThreadId, iWnd, WindowsMacroDef.WM_KEYUP, WindowsMacroDef.VK_ENTER, 0, 0, 0);
			if(DEBUG)
				log("KeyEvent__Enter2");
		}
		
		return bRet;
	}

	// Pads by the button width plus 3 on the button's side; for example, a 40-pixel button on the
	// right gives a right padding of 43.
	public void SetSpinButton(View SpinView, EonButtonPos eBtnPos) {
		m_hSpinView = SpinView;
		if (SpinView != null) {
			if (eBtnPos == EonButtonPos.BUTTONLEFT)
				setPadding(SpinView.getWidth()+3, 0, 3, 0);
			else
				setPadding(3, 0, SpinView.getWidth()+3, 0);
		}
		else
			setPadding(3, 0, 3, 0);
	}

	// (0, -1) selects all, and a start of -1 puts the caret at the end. Other ranges are clamped:
	// with 5 characters, (2, 9) becomes (2, 5) and (7, 3) becomes an empty selection at 3.
	public void setSelectEx(int iStart, int iEnd) {
		int iSelStart = iStart, iSelEnd = iEnd, iLen = getText().length();
		boolean bSelectall = false;
		
		if (iStart == 0 && iEnd == -1) {
			iSelStart = 0;
			iSelEnd = iLen;
			bSelectall = true;
		} else if (iStart == -1) {
			iSelStart = iLen;
			iSelEnd = iLen;
		} else {
			if (iSelStart < 0)
				iSelStart = 0;
			if (iSelEnd < 0)
				iSelEnd = 0;
			if (iSelEnd > iLen)
				iSelEnd = iLen;
			if (iSelStart > iSelEnd)
				iSelStart = iSelEnd;
		}
		boolean bHasFocus = hasFocus();
		// Focus is not requested during setText, which restores selections through this method.
		if (!m_bIsInSetText && !bHasFocus) { 
			requestFocus();
		}	
		if (bSelectall) { 
			// Marks select-all as pending so that the next touch also selects everything, through
			// the select-all-on-focus handling in onTouchEvent.
			m_bSelectAll = true;
			setSelection(0,iSelEnd);  
		} else { 
			m_bSelectAll = false;
			setSelectAllOnFocus(false);
			setSelection(iSelStart, iSelEnd);
		}
	}

	public void setSelectAll() {
		boolean bHasFocus = hasFocus();
		m_bSelectAll = true;
		if (!bHasFocus)
			requestFocus();
		showKeyboard(true);
		setSelection(0, getText().length());
	}
	
	/**
	 * Switch native focus to this window if it has focus here but not on the native side
	 */
	public void CheckFocusChange(){
		View view = getParentView();
		int iThreadID = (Integer) view.getTag(R.id.MainView); 	
		int iWnd = 0;
		if(view != null)
			iWnd = view.hashCode(); 
		if(NDKAppFunction.JavaIsFocusWnd(iThreadID, iWnd)<0  && hasFocus()){
			NDKAppFunction.JavaSwitchFocusToWnd(iThreadID,iWnd);
		}
	}

	public void beginChangeViewLevel() {
		m_bChangeViewLevel = true;
	}

	public void endChangeViewLevel() {
		m_bChangeViewLevel = false;
	}

	// An overload taking a String, and it does nothing when the text is unchanged. The
	// programmatic flag keeps afterTextChanged from sending key events. A non-empty previous
	// selection is clamped to the new length and restored: a selection of 2..6 with new text "abc"
	// becomes 2..3.
	public void setText(String str){
		m_bSetTextChanged = true;
		m_bIsInSetText = true;
		int nStart =m_iSelStart, nEnd = m_iSelEnd; //Cache
		//Update last text
		m_strLastText = getText().toString();
		if(m_strLastText.compareTo(str)!=0){
			// The stored selection is zeroed and reporting is suppressed, so the platform's caret
			// reset during super.setText is not reported as a user selection.
			m_iSelStart = 0;
			m_iSelEnd = 0;
			m_bNeedUpdateSel = false; //Don't report selection changes while setting text.
			super.setText(str);
			m_bNeedUpdateSel = true;
			if (nEnd - nStart > 0) { //Restore selection state
				int nTextLen = str.length();
				if (nStart < 0)
					nStart = 0;
				if (nEnd > nTextLen)
					nEnd = nTextLen;
				if (nStart > nEnd)
					nStart = nEnd;
				this.setSelectEx(nStart,nEnd);
			}
		}
		m_bSetTextChanged = false;
		m_bIsInSetText = false;
	}

	/**
	 * EDIT METHOD implemented in AMEdit  
	 */
	public void Copy() {
		// With an empty stored selection, the whole text is copied: for "hello" with selection
		// 3..3, the clipboard gets "hello".
		if(MobServiceApp.Instance().getClipManager()==null)return;
		int iStart = m_iSelStart, iEnd = m_iSelEnd;
		String str = getText().toString();
		if (iStart < 0) iStart = 0;   
		if (iEnd < 0) iEnd = 0;
		if (iEnd > str.length()) iEnd = str.length();
		if (iStart > iEnd) iStart = iEnd;
		if (iStart >= 0 && iEnd >= 0 && iEnd > iStart &&  iEnd <= str.length() )
			str = str.substring(iStart, iEnd);
		MobServiceApp.Instance().getClipManager().setPrimaryClip(ClipData.newPlainText(EDITTAG, str));
	}

	// With "hello" and selection 1..3, the text becomes "hlo" and "el" is copied. With an empty
	// selection, all the text is cleared and copied. A change notice is sent only when the text
	// actually changed.
	public void Cut() {
		if(MobServiceApp.Instance().getClipManager()==null)return;
		int iStart = m_iSelStart, iEnd = m_iSelEnd;
		String str = getText().toString(), strDest = str,strOld=str;
		if (iStart < 0) iStart = 0;
		if (iEnd < 0) iEnd = 0;
		if (iEnd > str.length()) iEnd = str.length();
		if (iStart > iEnd) iStart = iEnd;
		if (iStart >= 0 && iEnd >= 0 && iEnd > iStart && str.length() > 0 &&  iEnd <= str.length() ) {
			strDest = strDest.substring(iStart, iEnd);
			String strTmp = str.substring(0, iStart);
			if(iEnd<str.length())
				str = strTmp + str.substring(iEnd, str.length());
			else
				str = strTmp;
			setText(str);
			if(strOld.compareTo(str)!=0){
				setTextChanged();
				TrackChangeEvent();
			}
		}
		else{
			setText("");
			if(!strOld.isEmpty()){
				setTextChanged();
				TrackChangeEvent();
			}
		}
		MobServiceApp.Instance().getClipManager().setPrimaryClip(ClipData.newPlainText(EDITTAG, strDest));
	}

	// Only the text of the first clip item is used; an item without text, or with empty text, does
	// nothing.
	public void Paste() { 
		if(MobServiceApp.Instance().getClipManager()==null)return;
		ClipData data = MobServiceApp.Instance().getClipManager().getPrimaryClip();
		if (data != null && data.getItemAt(0).getText() != null)
			replaceSelection(data.getItemAt(0).getText().toString());
	}

	// Deletes the stored selection through super.setText directly, so m_bSetTextChanged stays
	// false and the watcher handles the change like user input. An empty selection does nothing.
	public void clearText() { 
		int iStart = m_iSelStart, iEnd = m_iSelEnd;
		String str = getText().toString();
		if (iStart < 0) iStart = 0;  
		if (iEnd < 0) iEnd = 0;
		if (iEnd > str.length()) iEnd = str.length();
		if (iStart > iEnd) iStart = iEnd;
		if (iStart >= 0 && iEnd >= 0 && iEnd > iStart && str.length() > 0 && iEnd <= str.length() ) {
			String strTmp = str.substring(0, iStart);
			if(iEnd<str.length())
				str = strTmp + str.substring(iEnd, str.length());
			else
				str = strTmp;  
			super.setText(str); 
		}
	} 

	// With "hello", selection 1..3 and the input "XY", the result is "hXYlo" and the caret moves
	// to 3. Empty input does nothing.
	public void replaceSelection(String str) {
		if(str.length()>0){
			String content = getText().toString();
			if (content != null) { 
				m_bSetTextChanged = true;
				int iStart = m_iSelStart;
				int iEnd = m_iSelEnd;
				if(iStart<0) iStart = 0;
				if(iEnd<0) iEnd = 0;
				if(iEnd>content.length()) iEnd = content.length();
				if(iStart>iEnd) iStart = iEnd;
				m_bSetTextChanged = true;
				m_bNeedUpdateSel = false;
				String strLeft = content.substring(0, iStart);
				String strRight = content.substring(iEnd,content.length());
				content = strLeft + str + strRight;
				m_bNeedUpdateSel = true;
				setText(content); 
				if (str.length() > 0){
					setTextChanged();
					TrackChangeEvent();
				}
				// Set after setText, because replacing the text resets the caret.
				setSelection(str.length()+iStart, str.length()+iStart); //Place the cursor after the inserted text.
				m_bSetTextChanged = false;
			}
		}
	}

	// Records the position; hiding clears any compound drawables.
	public void ShowButton(EonButtonPos ePos, boolean bShow) {   
		m_eButtonPos = ePos;
		if (bShow) {
			switch(m_eButtonPos){ 
			case BUTTONLEFT:{
				break;
			}
			case BUTTONRIGHT:{ 
				break;
			}
			default:
				break;
			}
		} else
			setCompoundDrawables(null, null, null, null);
	} 

	// Multi-line edits get horizontal gravity only, and single-line edits also centre vertically.
	// Padding is then recomputed for the spin buttons.
	public void setTextAlign(EonTextAlign eAlign) {
		m_eTextAlign = eAlign;
		switch (m_eTextAlign) {
		case TEXTCENTER:{
			if(m_eEditCtrlType == AMWindow.EonCtrlType.MULTILINEEDIT)
				setGravity(Gravity.CENTER_HORIZONTAL);
			else
				setGravity(Gravity.CENTER);
			break;
			}
		case TEXTRIGHT:{
			if(m_eEditCtrlType == AMWindow.EonCtrlType.MULTILINEEDIT)
				setGravity(Gravity.RIGHT);
			else
				setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			break;
			}
		default:{
			if(m_eEditCtrlType == AMWindow.EonCtrlType.MULTILINEEDIT)
				setGravity(Gravity.LEFT);
			else
				setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			break;
			}
		}
		UpdateSpinView();
	}

	public void setShowType(EonShowType eType) { 
		// Held true so that any callbacks or filters run during the switch are treated as
		// programmatic. The password method is installed only on a real change into password mode.
		m_bSetTextChanged = true;
		if (eType == EonShowType.PASSWORD && m_eShowType != eType)
			setTransformationMethod(new PasswordTransformationMethod());
		else if(eType != EonShowType.PASSWORD)
			setTransformationMethod(null);// when switching from password to normal, the password method must be removed
		m_eShowType = eType;
		m_bSetTextChanged = false;
	}

	@Override
	public void setEnabled(boolean enabled) {
		m_bEnable = enabled;
		if(enabled)
			setTextColor(m_nTextColor);
		else
			setTextColor(Color.GRAY);
		super.setEnabled(enabled);
		DisableAllSpin(!enabled);
	}

	// Read-only removes the key listener; unlocking reapplies the input type, then rebuilds the
	// filter array from m_bSetFilter and m_iMaxLength. If neither applies, the filters are left as
	// they are.
	public void setReadonly(boolean bReadOnly) {
		m_bReadOnly = bReadOnly;
		if (bReadOnly) {
			setKeyListener(null); 
			DisableAllSpin(true);
			setLongClickable(false);
			setClickable(false);
		} else {
			DisableAllSpin(false);
			if (m_eEditCtrlType == AMWindow.EonCtrlType.MULTILINEEDIT)
				setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			else
				setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS); //Set default input type
			setLongClickable(true);
			if(m_bEnable)
				setClickable(true);
			if(m_bSetFilter){
				if(m_iMaxLength > 0)
					setFilters(new InputFilter[]{this,new APPLengthFilter(m_iMaxLength,this)});
				else
					setFilters(new InputFilter[]{this});
			}
			else if(m_iMaxLength > 0)
				setFilters(new InputFilter[]{new APPLengthFilter(m_iMaxLength,this)});
		}
	} 

	public void setScrollEnable(boolean bEnable) {
		m_bEnableScroll = bEnable;
	}

	public void setBorderWeight(int weight) {
		m_iBorderWeight = weight;  
	}

	public void setBorderColor(int iColor) {
		m_nBorderColor = iColor;
	}

	public void setCornerRadius(int iRadius) {
		m_iCornerRadius = iRadius;
	}

	// Multi-line edits always get a transparent background; other edits repaint with or without
	// the border drawable.
	public void setBgColor(int iColor, AMWindow.EonCtrlType ctrlType) {
		m_nBackgroundColor = iColor;
		if(ctrlType != AMWindow.EonCtrlType.MULTILINEEDIT){
		if (!m_bShowBorder)
			setBackgroundColor(m_nBackgroundColor); 
		else
			showBorder(m_bShowBorder);
		}
		else
			setBackgroundColor(Color.TRANSPARENT);
	}

	// Draws with the current color, corner radius and border weight. Their setters do not redraw,
	// so they must be called before this one.
	public void showBorder(boolean bShow) {
		m_bShowBorder = bShow;
		if (m_bShowBorder) {
			GradientDrawable drawable = new GradientDrawable();
			drawable.setColor(m_nBackgroundColor);  
			drawable.setCornerRadius(m_iCornerRadius);
			drawable.setStroke(m_iBorderWeight, m_nBorderColor);              
			setBackground(drawable);
		} else {
			setBackgroundColor(m_nBackgroundColor);
		}
	}

	public void setFontSize(float iSize) {
		m_fFontSize = iSize;
		setTextSize(iSize); 
	}
	
	public void setFontColor(int iColor) { 
		m_nTextColor = iColor;
		setTextColor(iColor);  
	}
	// A null name, or a family that cannot be created, falls back to the default typeface with the
	// current style.
	public void setFontName(String strName) {
		Typeface tf = null; // Set Typeface to null for system default font if strName is null. 
		m_strFontName = strName;
		if(strName!=null){ //If request specified font,try to implement.
			tf = Typeface.create(strName, m_eFontTypeface);
			if(tf != null)
				setTypeface(tf);
			else
				setTypeface(tf,m_eFontTypeface); // If no available font was found, switch to system default font. 
		}
		else
			setTypeface(tf,m_eFontTypeface); // If no available font was found, switch to system default font. 
	}

	// Repeating the current style returns at once; otherwise the stored font name is recreated
	// with the new style.
	public void setFontTypeFace(int iTypeface) {
		if(m_eFontTypeface == iTypeface)return;
		m_eFontTypeface = iTypeface;
		Typeface tf = Typeface.create(m_strFontName, m_eFontTypeface);
		setTypeface(tf,iTypeface);
	}

	public void setKeyboardType(int iType) { 
		Log.i("JaltatraMobile", ">>>>>>>> didn't implement!");
	}

	// Negative lengths are ignored, and mask edits force 0 so the mask's own length is not
	// limited. For example, going from 10 to 0 without m_bSetFilter leaves only this view as a
	// filter. Going from 0 to 0 leaves the array untouched.
	public void setMaxLength(int iLen) {
		if(iLen<0)return;
		if(m_eEditCtrlType == AMWindow.EonCtrlType.EDITMASK)
			iLen = 0; //Otherwise, maxlength will limit user input count in mask.
		if(m_bSetFilter){
			if(iLen>0)
				setFilters(new InputFilter[]{this,new APPLengthFilter(iLen,this)});
			else if(m_iMaxLength>0)
				setFilters(new InputFilter[]{this});
		}else{
			if(iLen>0)
				setFilters(new InputFilter[]{new APPLengthFilter(iLen,this)});
			else if(m_iMaxLength>0)
				setFilters(new InputFilter[]{this});
		}
		m_iMaxLength = iLen;
	}

	// When focus is already here, focus checking is paused during requestFocus. CheckFocusChange
	// then brings the native focus in line.
	public boolean setFocus() { 
		if(hasFocus())
			m_bCanCheckFocus = false;
		requestFocus();
		showKeyboard(true);
		m_bCanCheckFocus = true;
		CheckFocusChange();
		return true; 
	}
	
	// Only hides the keyboard; Android focus stays where it is.
	public boolean killFocus() {  
		if(hasFocus()){
			showKeyboard(false);
		} 
		return true;
	}

	/**
	 * Show or hide the soft keyboard for this view, unless it is read-only.
	 */
	public void showKeyboard(boolean bShow){
		// A read-only edit never shows or hides the keyboard.
		if(m_bReadOnly)
			return;
		if(MobServiceApp.Instance().getInputManager() != null){
			if(bShow)
				MobServiceApp.Instance().getInputManager().showSoftInput(this, 0); 
			else
				MobServiceApp.Instance().getInputManager().hideSoftInputFromWindow(this.getWindowToken(), 0);
		}
	
	}
	/**
	 * Edit specific methods
	 */
	
	public void setCtrlType(AMWindow.EonCtrlType eType){
		m_eEditCtrlType = eType;
		if (m_eEditCtrlType == AMWindow.EonCtrlType.EDITMASK) {
			if(!m_bSetFilter){
				m_bSetFilter = true;
				if(m_iMaxLength > 0)
					setFilters(new InputFilter[]{this,new APPLengthFilter(m_iMaxLength,this)});
				else
					setFilters(new InputFilter[]{this});
			} 
		} 
		m_bSetTextChanged = true;
		if (m_eEditCtrlType == AMWindow.EonCtrlType.EDITMASK || m_eEditCtrlType == AMWindow.EonCtrlType.SINGLELINEEDIT){
			setSingleLine(true); //Update layout pattern to single line.
			if(m_eShowType == EonShowType.PASSWORD){ //Reapply the password transformation after switching to single line
				// Reset to NORMAL so setShowType sees a change and applies the password method.
				m_eShowType = EonShowType.NORMAL;
				setShowType(EonShowType.PASSWORD);
			}
		}
		else
			setSingleLine(false);
		m_bSetTextChanged = false;
	}
	
	/**
	 * Set char type of input text.
	 * @param eType: Char type of valid input
	 */
	public void setCharType(EonEditInputType eType) {
		m_eInputType = eType;
		switch (m_eInputType) {
		case UPPERCASE: {
			if(!m_bSetFilter){
				m_bSetFilter = true;
				if(m_iMaxLength > 0)
					setFilters(new InputFilter[]{this,new APPLengthFilter(m_iMaxLength,this)});
				else
					setFilters(new InputFilter[]{this});
			} 
			break;
		}
		case LOWERCASE: {
			if(!m_bSetFilter){
				m_bSetFilter = true;
				if(m_iMaxLength > 0)
					setFilters(new InputFilter[]{this,new APPLengthFilter(m_iMaxLength,this)});
				else
					setFilters(new InputFilter[]{this});
			}
			break;
		}
		default: {
			if(m_eEditCtrlType != AMWindow.EonCtrlType.EDITMASK){
				setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS); //Set default input type
				m_bSetFilter = false;
				if(m_iMaxLength > 0)
					setFilters(new InputFilter[]{new APPLengthFilter(m_iMaxLength,this)});
			}
			break;
		}
		}
		setCtrlType(m_eEditCtrlType);
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) { //For EditMask input progress
		boolean bChecked=true;//Becomes false if any character fails the mask check
		boolean bNeedCheck = false;
		int iPos = 0;
		String strText = getText().toString();
		// When inserting at 0 into empty positions, or past the current end, positions advance
		// with each accepted character and not with the source index. For "ab" at dstart 0, the
		// checks use positions 0 and then 1.
		if((dstart == dend && dend == 0) || (dstart+end-start > strText.length())) 
			bNeedCheck = true;
		if (m_eEditCtrlType == AMWindow.EonCtrlType.EDITMASK && m_bSetTextChanged) {
			return source.subSequence(start, end);  
		} else { 
			try{
				// The check works on a copy of the current text with the replaced range removed,
				// and each accepted character is inserted into it so later checks see it.
				Editable maskstr = new AMSpannableStringBuilder(strText); 
				if((dend-dstart)>0)
					maskstr.replace(dstart, dend, ""); //Push delete
				
				int i = 0, j=0;
				char cEmpty = 0;
				for (i = start; i < end; i++) {  
					if (m_eEditCtrlType == AMWindow.EonCtrlType.EDITMASK){
						j = dstart+i;
						if(bNeedCheck){
							j = dstart+iPos;
						}
						if (!checkInput(maskstr.toString(), source.charAt(i), j,j, cEmpty)){
							bChecked = false;
						}
						else{
							maskstr.insert(j,String.valueOf(source.charAt(i)));
							iPos +=1;
						}
					}else{
						//Process insensitive input validation
						if (m_eInputType == EonEditInputType.LOWERCASE && Character.isUpperCase(source.charAt(i))) {
							// The whole source range is converted once any character needs it, and
							// spans are copied so that composing markers survive.
							char[] v = new char[end - start];
						    TextUtils.getChars(source, start, end, v, 0);
						    String s = new String(v).toLowerCase(Locale.getDefault());

						    if (source instanceof Spanned) {
						        SpannableString sp = new SpannableString(s);
						        TextUtils.copySpansFrom((Spanned) source, start, end, null, sp, 0);
						        return sp;
						    } else { 
						        return s;
						    }
			        	}
						else if(m_eInputType == EonEditInputType.UPPERCASE && Character.isLowerCase(source.charAt(i))){
							char[] v = new char[end - start];
						    TextUtils.getChars(source, start, end, v, 0);
						    String s = new String(v).toUpperCase(Locale.getDefault());

						    if (source instanceof Spanned) {
						        SpannableString sp = new SpannableString(s);
						        TextUtils.copySpansFrom(
						                (Spanned) source, start, end, null, sp, 0);
						        return sp;
						    } else {
						        return s;
						    }
						}
					}
				}
				if(m_eEditCtrlType == AMWindow.EonCtrlType.EDITMASK){
					if(bChecked && !m_bSetTextChanged){//Input passed the mask check and was not set from code
						int iStart=0,iEnd=0;
						Object[] obj = getText().getSpans(0, getText().length(),Object.class);
						for(i=0;i<obj.length;i++){
							if(obj[i].toString().indexOf("ComposingText")>0){
								iStart=getText().getSpanStart(obj[i]);
								iEnd = getText().getSpanEnd(obj[i]);
							}
						}
						// As in afterTextChanged, a non-empty composing span defers sending;
						// otherwise the accepted source is sent as key events.
						if(iEnd-iStart>0||m_bSetTextChanged){//iEnd - iStart > 0 means composing input is not finished.
							m_bIsCandidate = true;
						}else{
							TrackKeyEvent(source);
							
							getSelectionStart();
							m_bIsCandidate = false;
						}
					}else if(!bChecked){
						// A character that fails the mask check triggers doClearSelection.
						doClearSelection();
					} else if(m_bSetTextChanged)
						return null;
					return ""; //Reject the source characters
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
		return null; // keep source as is if can not normalize the char sequence.
	}
	
	// Passes '\b' and the range to the native check; the result is true when the check returns 0
	// or more.
	public boolean doDeleteChar(int start, int end) { 
		char cInput = '\b';
		char cEmpty = 0;
		return checkInput(getText().toString(), cInput, start, end, cEmpty);
	}
	public boolean doClearSelection() { 
		char cInput = '\0';
		char cSpecial = '\f';
		return checkInput(getText().toString(), cInput, 0, 0, cSpecial);
	}
	
	
	// Programmatic changes and detached edits always pass. An exception, such as a missing
	// thread-id tag, counts as a failure.
	public boolean checkInput(String strText, char str, int start, int end, char cSpecial) {
		try{
			if (!m_bSetTextChanged) {
				View view = getParentView();
				if (view == null)
					return true; 
	
				int ThreadId = (Integer) view.getTag(R.id.MainView);
				int iHashCode = 0;
				if (view != null)
					iHashCode = view.hashCode();
	
				int iRet = NDKAppFunction.JavaInputCheck(ThreadId, strText, iHashCode, start, end, str, cSpecial);
				if(iRet >= 0){
					return true;
				}
				else
					return false; 
			}
		}
		catch(Exception e){
			e.printStackTrace();
			return false;
		}
		return true;
	}
	// Sends only the parent command notice, with the same packed argument as sendBackKey.
	public void TrackChangeEvent(){
		View view = getParentView();
		if(view == null)
			return;
		int iThreadId = (Integer) view.getTag(R.id.MainView); 
		int iHashCode = 0,iParentHashCode=0;
		if(view != null){
			View ParentView = (View)view.getParent();
			iHashCode = view.hashCode();
			if(ParentView != null)
				iParentHashCode = ParentView.hashCode();
		}
		int lp = (0x3000000 | (0x0000FFFF&iHashCode));
		NDKAppFunction.JavaPostThreadMessage(iThreadId, iParentHashCode, WindowsMacroDef.WM_COMMAND, lp, iHashCode, 0, 0);
	}
	// Text set from code sends only the command notice. Otherwise each character of a string
	// shorter than 10 sends key-down, command, char and key-up; "a" sends 65, the command, 'a' and
	// 65, while longer strings send nothing here.
	public void TrackKeyEvent(CharSequence s){
		View view = getParentView();
		if(view == null)
			return;
		int iThreadId = (Integer) view.getTag(R.id.MainView); 
		int iHashCode = 0,iParentHashCode=0;
		if(view != null){
			View ParentView = (View)view.getParent();
			iHashCode = view.hashCode();
			if(ParentView != null)
				iParentHashCode = ParentView.hashCode();
		}
		if(m_bSetTextChanged){
			int lp = (0x3000000 | (0x0000FFFF&iHashCode));
			NDKAppFunction.JavaPostThreadMessage(iThreadId, iParentHashCode, WindowsMacroDef.WM_COMMAND, lp, iHashCode, 0, 0);
		}else if(s.length()<10){ 
			for(int i=0;i<s.length();i++){
				char sChar = s.charAt(i);
				int iKeyValue = GetKeyValue(sChar);
				NDKAppFunction.JavaPostThreadMessage(iThreadId, iHashCode, WindowsMacroDef.WM_KEYDOWN, iKeyValue, 0, 0, 0);
				int lp = (0x3000000 | (0x0000FFFF&iHashCode));
				NDKAppFunction.JavaPostThreadMessage(iThreadId, iParentHashCode, WindowsMacroDef.WM_COMMAND, lp, iHashCode, 0, 0);
				NDKAppFunction.JavaPostThreadMessage(iThreadId, iHashCode, WindowsMacroDef.WM_CHAR, sChar, 0, 0, 0);
				NDKAppFunction.JavaPostThreadMessage(iThreadId, iHashCode, WindowsMacroDef.WM_KEYUP, iKeyValue, 0, 0, 0);
				
				if(DEBUG)
					log("KeyEvent__Char");
			}	
		}
	}
	// Caps the length for user input in every mode, and for programmatic text only in mask edits.
	public static class APPLengthFilter implements InputFilter{
		private int mMax;	
		private AMEdit edit;
		public APPLengthFilter(int max, AMEdit parent){
			edit = parent;
			mMax = max;
		}
		

		
		@Override
		public CharSequence filter(CharSequence source, int start, int end,Spanned dest, int dstart, int dend) {
			if(!edit.m_bSetTextChanged || edit.m_eEditCtrlType == AMWindow.EonCtrlType.EDITMASK){
				// keep is the room left after removing the replaced range. For example, with a
				// maximum of 5, dest "abcd" and "xyz" inserted at the end, keep is 1 and only "x"
				// is accepted.
				int keep = mMax - (dest.length() - (dend - dstart));

				if (keep <= 0) {
					source = ""; // delete all
				} else if (keep >= end - start) {
					source = null; // keep original
				} else {
					keep += start;
				    // Cutting after a high surrogate would split a pair, so the cut moves back
				    // one; if nothing is left, the input is rejected.
				    if (Character.isHighSurrogate(source.charAt(keep - 1))) {
				        --keep;
				        if (keep == start) {
				            source = "";
				        }
				        else{
				            source = source.subSequence(start, keep);
				        }
				    }
				    else{
				        source = source.subSequence(start, keep);
				    }
				}
			}
			return source;
		}
	}
	
	// Returns the platform connection unchanged; composing state reaches afterTextChanged through
	// the text spans.
	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		return super.onCreateInputConnection(outAttrs);
	}

}
