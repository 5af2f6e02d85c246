package com.jaltatra.mobile.amp.gdi;

import android.graphics.Rect;

import java.util.ArrayList;

/**
 * Support all draw text related stuff
 * 
 */
public final class DrawTextExec {
	/*
	 * Text format flags.
	 */
	private static final int DT_CENTER = 0x00000001;
	private static final int DT_RIGHT = 0x00000002;
	private static final int DT_VCENTER = 0x00000004;
	private static final int DT_BOTTOM = 0x00000008;

	private static final int DT_WORDBREAK = 0x00000010;
	private static final int DT_SINGLELINE = 0x00000020;

	private static final int DT_NOCLIP = 0x00000100;

	private static final int DT_CALCRECT = 0x00000400;
	private static final int DT_EDITCONTROL = 0x00002000;

	private static final int DT_END_ELLIPSIS = 0x00008000;
	private static final int DT_WORD_ELLIPSIS = 0x00040000;
	
	private static final int LEFT_INDEX = 0;
	private static final int TOP_INDEX = 1;
	private static final int RIGHT_INDEX = 2;
	
	private static final int BOTTOM_INDEX = 3;
	
	private String mS;
	private float[] mRect;
	private int mFlag;
	private float mInputWidth;
	private float mLineHeight = 0;
	private DC mDc;
	
	DrawTextExec(DC dc, String s, float[] rect, int flag) {
		mDc = dc;
		mS = s;
		mRect = rect;
		mFlag = flag;
		// Captured before any calc rewrites the right edge, so all width checks use the caller's
		// width.
		mInputWidth = mRect[RIGHT_INDEX] - mRect[LEFT_INDEX];
	}
	
	boolean isCalc() {
		return (mFlag & DT_CALCRECT) > 0;
	}
	
	private boolean isSingleLine() {
		return (mFlag & DT_SINGLELINE) > 0;
	}

	/**
	 * Draw according to the input string, rect and draw flag, return the max draw height.
	 */
	float execDraw() {
		if (mS.length() <= 0)
			return isSingleLine() ? getLineHeight() : mDc.mDensity;
		
		boolean needClip = (mFlag & DT_NOCLIP) == 0;
		if (needClip) {
			mDc.mCanvas.save();
			mDc.mCanvas.clipRect(mRect[LEFT_INDEX], mRect[TOP_INDEX], mRect[RIGHT_INDEX], mRect[BOTTOM_INDEX]);
		}
		
		float height = isSingleLine() ? drawSingleLine() : drawMultiLines();
		
		if (needClip) {
			mDc.mCanvas.restore();
		}
		
		return height;
	}
	
	/*
	 * Fill with calculated sizes, return the max draw height
	 */
	float execCalc() {
		float height;
		if (mS.length() <= 0) {
			// Empty text collapses the rect to its top-left corner. Only single-line text gets a
			// line of height.
			mRect[RIGHT_INDEX] = mRect[LEFT_INDEX];
			mRect[BOTTOM_INDEX] = mRect[TOP_INDEX] ; 
			if (isSingleLine()) {
				height = getLineHeight();
				mRect[BOTTOM_INDEX] += height;
			} else {
				height = mDc.mDensity;
			}
		} else {
			if (isSingleLine())
				height = calcSingleLine();
			else
				height = calcMultiLines();
		}
		return height;
	}
	
	private float getLineHeight() {
		if (mLineHeight < 0.001f)
			mLineHeight = mDc.mPaint.getTextSize();
		return mLineHeight;
	}
	
	/**
	 * Decode the original text and get the draw rectangle
	 */
	private Rect decodeSingleLine() {
		Rect rc = new Rect();
		mDc.mPaint.getTextBounds(mS, 0, mS.length(), rc); 

		if (mInputWidth < rc.width() && (mFlag & (DT_END_ELLIPSIS  | DT_WORD_ELLIPSIS)) > 0) { //Need ellipsis for single line
			mS = genEndEllipsisString(mS);
			mDc.mPaint.getTextBounds(mS, 0, mS.length(), rc);
		}
		
		mLineHeight = rc.height();
		// This rewrites the bottom of the caller's rect. With top 0, bottom 100 and line height
		// 20, DT_VCENTER gives bottom 60, so the line spans 40 to 60.
		if ((mFlag & DT_VCENTER) > 0)
			mRect[BOTTOM_INDEX] = (mRect[BOTTOM_INDEX] + mRect[TOP_INDEX] + mLineHeight) / 2;
		else if ((mFlag & DT_BOTTOM)<= 0)
			mRect[BOTTOM_INDEX] = mRect[TOP_INDEX] + mLineHeight;
		return rc;
	}
	
	/*
	 * Calculate the single line draw width and height
	 * Return the max height
	 */
	private float calcSingleLine() {
		Rect rc = decodeSingleLine();
		mRect[RIGHT_INDEX] = mRect[LEFT_INDEX] + rc.width();
		return mRect[BOTTOM_INDEX] - mRect[TOP_INDEX];
	}
	
	/*
	 * Draw a single line of text, return max height. 
	 */
	private float drawSingleLine() {
		Rect rc = decodeSingleLine();
		float X = getXPos(rc.right);
		// Text bounds are relative to the baseline, so the glyph bottom lands on the rect bottom.
		float Y = mRect[BOTTOM_INDEX] - rc.bottom;
		mDc.textOut(mS, 0, mS.length(), X, Y, rc);
		return mRect[BOTTOM_INDEX] - mRect[TOP_INDEX];
	}
	
	private float calcMultiLines() {
		ArrayList<String> lines = breakTextByCR();
		float maxLineWidth = decodeLines(lines, null);
		
		mRect[RIGHT_INDEX] = mRect[LEFT_INDEX] + maxLineWidth;
		mRect[BOTTOM_INDEX] = mRect[TOP_INDEX] + lines.size() * getLineHeight(); 
		return mRect[BOTTOM_INDEX] - mRect[TOP_INDEX];
	}
	
	private float drawMultiLines() {
		float curLineTop = mRect[TOP_INDEX];
		ArrayList<String> lines = breakTextByCR();
		
		ArrayList<Rect> widths = new ArrayList<Rect>();
		decodeLines(lines, widths);
		
		int linecount = lines.size();
		//Then draw each line
		if ((mFlag & DT_NOCLIP) == 0) {
			// With edit control the fitting line count is floored, so 2.3 lines of room draws 2.
			// Otherwise rounding rcL + 0.5 gives 3, so a partly visible line is still drawn.
			float rcL = (mRect[BOTTOM_INDEX] - mRect[TOP_INDEX]) / getLineHeight();
            int i;
            if((mFlag & DT_EDITCONTROL) > 0) {
                i= (int)rcL;
            }else {
                i= Math.round(rcL + 0.5f);
            }
			if (linecount > i )
				linecount = i;
		}
		
		for (int i = 0; i < linecount; i++) {
			Rect rc;
			String s = lines.get(i);
			rc = widths.get(i);
			
			// The last line is the last one drawn, which clipping may have cut short. rc is the
			// stored widths entry and is remeasured in place.
			if (ellipsisNeeded(rc.width(), i == linecount - 1)) {
				s = genEndEllipsisString(s);
				mDc.mPaint.getTextBounds(s, 0, s.length(), rc);
			}
			
			float X = getXPos(rc.right);
			// rc.top is negative above the baseline, so the glyph top lands on the line top.
			float Y = curLineTop - rc.top;
			curLineTop += getLineHeight();
			
			if (rc.height() < getLineHeight())
			    rc.bottom = rc.top + Math.round(getLineHeight());
			
			mDc.textOut(s, 0, s.length(), X, Y, rc);
		}
		
		// Returns the drawn lines times the line height, not the rect height.
		return linecount * getLineHeight();
	}

	/**
	 * With left 0, right 100 and a text right edge of 40, centering gives X 30.
	 */
	private float getXPos(int right) {
		if ((mFlag & DT_RIGHT) > 0)
			return mRect[RIGHT_INDEX] - right;
		else if((mFlag & DT_CENTER) > 0)
			return (mRect[RIGHT_INDEX] + mRect[LEFT_INDEX] - right) / 2;
		else
			return mRect[LEFT_INDEX];
	}
	
	/**
	 * Break the input text to substrings by '\n', then return an array
	 */
	private ArrayList<String> breakTextByCR() {
		// "a\nb" gives "a" and "b". "a\n" gives "a" and "", unless edit control drops the last
		// empty line.
		ArrayList<String> lines = new ArrayList<String>();
		int nStart = 0;
		while (true) {
			int nLinePos = mS.indexOf('\n', nStart);
			if (nLinePos < 0) {
				//For edit control, if the last char is '\n', discard a empty sub string
				if ((mFlag & DT_EDITCONTROL) == 0 || nStart < mS.length())
					lines.add(mS.substring(nStart, mS.length()));
				break;
			} else {
				lines.add(mS.substring(nStart, nLinePos));
			}
			nStart = nLinePos + 1;
		}
		return lines;
	}
	
	private boolean breakLineNeeded(float w) {
		return w > mInputWidth && (mFlag & DT_WORDBREAK) > 0;
	}
	
	private boolean ellipsisNeeded(float w, boolean bIsLastLine) {
		if (w <= mInputWidth)
			return false;
		
		return (mFlag & (DT_WORD_ELLIPSIS)) > 0 || 
				( bIsLastLine && ((mFlag & DT_END_ELLIPSIS) > 0));
	}
	
	/**
	 * According to the input string and break position, seek for a good break
	 * point (space, tab, Asian character) 
	 */
	private int seekBreakPoint(String s, int nBreakPos) {
		int nPos = nBreakPos;
		while (nPos >= 0) {
			char ch = s.charAt(nPos);
			if (ch == ' ' || ch == '\t' || ch > 128) {
				return nPos;
			}
			nPos--;
		}
		
		// Edit control cuts a word at the limit when no break point comes before it. Otherwise the
		// word may overflow, and with no break point at all the whole string stays on one line.
		if ((mFlag & DT_EDITCONTROL) > 0) //does not forward to search for the edit control
			return nBreakPos;
		
		nPos = nBreakPos + 1;
		while (nPos < s.length()) {
			char ch = s.charAt(nPos);
			if (ch == ' ' || ch == '\t' || ch > 128) {
				return nPos;
			}
			nPos++;
		}

		return s.length() - 1;
	} 
	
	/*
     * Seek for a break point from the position specified, try to break the long single line
     * Return the final line index to be checked
     */
	private int tryBreakLineAt(ArrayList<String> lines, int lineNo) {
		String s = lines.get(lineNo);
		int init_len = s.length();
		int init_lineNo = lineNo;
		while (true) {
			int nBreakCount = mDc.mPaint.breakText(s, true, mInputWidth , null);
			
			if (nBreakCount < s.length()) {
				// seekBreakPoint returns the index of the break char, so adding 1 keeps that char
				// at the end of the first piece. If 10 chars of "hello world again" fit, the piece
				// is "hello ".
				// At least one char per piece, even when the rect is narrower than it.
				nBreakCount = Math.max(1, seekBreakPoint(s, nBreakCount - 1) + 1);
			}
		
			if (nBreakCount == s.length())
				break;
			
			String sub = s.substring(0, nBreakCount);
			if(lineNo == init_lineNo)
				lines.set(lineNo, sub);
			else
				lines.add(lineNo, sub);
			
			lineNo++;
			s = s.substring(nBreakCount, s.length());
		}
		
		if (s.length() != init_len)
			lines.add(lineNo, s);
		
		return lineNo;
	}
	
	/*
	 * Bydefault should adjust the specified string array, break the lines having length exceeding inputwidth
	 * Return the max width
	 */
	private float decodeLines(ArrayList<String> lines, ArrayList<Rect> widths) {
		float maxLineWidth = 0 ;
		int BreakIdx = -1;
		Rect rc = new Rect(); 
		
		for (int i = 0; i < lines.size(); i++) {
			String s = lines.get(i);
			
			// An empty Rect keeps widths index-aligned with lines.
			if (s.length() == 0) {
				if (widths != null)
					widths.add(new Rect());
				continue;
			}
			
			mDc.mPaint.getTextBounds(s, 0, s.length(), rc); 
			
			// Every line uses the tallest measured height.
			if (mLineHeight < rc.height())
				mLineHeight = rc.height();
			
			// BreakIdx is the last piece of the previous break, so inserted pieces are measured
			// but not broken again.
			if(BreakIdx < i && breakLineNeeded(rc.width())) {
				BreakIdx = tryBreakLineAt(lines, i);
				if (BreakIdx != i) {
					//need to calculate the new string size
					s = lines.get(i);
					mDc.mPaint.getTextBounds(s, 0, s.length(), rc);  
				}
			}

			if (ellipsisNeeded(rc.width(), i == lines.size() - 1)) {
				s = genEndEllipsisString(s);
				lines.set(i, s);
				mDc.mPaint.getTextBounds(s, 0, s.length(), rc);
			}

			if (rc.width() == 0 && s.length() > 0) { //Give non-empty text with zero measured width a minimal size
				// A line height of 30 gives rc.right 10.
				rc.top = (int) getLineHeight();
				rc.right = rc.top / 3;
			}
			
			if (maxLineWidth < rc.width())
				maxLineWidth = rc.width();
			
			if (widths != null)
				widths.add(new Rect(rc)); 
		}
		
		return maxLineWidth;
	}

	/**
	 * Cut the string to fit the input width and append an ellipsis "...".
	 * The caller checks beforehand whether an ellipsis is needed.
	 */
	private String genEndEllipsisString(String str) {
		float[] fEllipsisWidth = new float[1];
		String s;
		// If even "..." does not fit, it is returned alone. Otherwise, with width 100 and an
		// ellipsis 15 wide, only the chars fitting in 85 are kept.
		if (mDc.mPaint.breakText("...", true, mInputWidth, fEllipsisWidth) < 3)
			s = "..."; // Can not even accommodate an ellipsis

		else{
			float fMaxWidth = mInputWidth - fEllipsisWidth[0];

			int nActDisplayCharCount = mDc.mPaint.breakText(str, true, fMaxWidth, null);

			String strWork = str.substring(0, nActDisplayCharCount);
			s = strWork + "...";
		}
		return s;
	}
}
