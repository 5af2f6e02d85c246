/*
 * Only a String constructor over SpannableStringBuilder, so it behaves as a plain, mutable,
 * span-holding copy of the text.
 */
package com.jaltatra.mobile.amp.wnd;

import android.text.SpannableStringBuilder;

/**
 * The editable scratch copy of an edit's text that the mask check edits.
 */
public class AMSpannableStringBuilder extends SpannableStringBuilder {
	public AMSpannableStringBuilder(String text) {
		super(text);
	}
}
