/*
 * Exercises edit controls made through action 1 on the engine thread. It covers setting and
 * reading text, selection ranges and how they are clamped, and clipboard copy, paste and cut. It
 * also covers look settings, focus with the soft keyboard, and the key messages that typing posts
 * to the engine. edit(type) returns the new window's handle, and text() finds the AMEdit inside
 * that handle's view. Type 3 holds multi-line text; type 2 is the mask edit, whose characters go
 * to the engine instead of into the view.
 */
package com.jaltatra.mobile.amp.wnd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Typeface;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;

import com.jaltatra.mobile.amp.AppTest;
import com.jaltatra.mobile.amp.inf.NDKAppFunction;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import standin.Engine;

public class EditJobsTest extends AppTest {
	private int edit(int type) {
		return (Integer) app.ask(1, "i", 0, 10, 10, 200, 40, 0xFFFFFFFF, 1.0f, 1, type, 0, 0)[1];
	}

	private AMEdit text(int handle) {
		return first(view(handle), AMEdit.class);
	}

	@Test
	public void textAndModify() {
		int e = edit(1);
		int multi = edit(3);
		app.dispatch(32, e, "abc");
		app.dispatch(32, multi, "line1\nline2");
		assertEquals("abc", text(e).getText().toString());
		assertEquals("line1\nline2", text(multi).getText().toString());
		assertEquals("abc", app.ask(8, "s", e)[1]);
		// Selecting 0..1 and then acting with 49 removes the "a", so the selection end is
		// exclusive.
		app.dispatch(33, e, 0, 1);
		app.dispatch(49, e);
		assertEquals("bc", text(e).getText().toString());
		app.dispatch(72, e, 1);
		assertEquals(1, app.ask(73, "ii", e, 0)[1]);
		// A plain window gets the same text and selection actions; the final ask proves the engine
		// thread still answers, reporting that the window exists.
		int plain = create(0, 0, 0, 5, 5, 0);
		app.dispatch(32, plain, "x");
		app.ask(50, "ii", plain);
		app.dispatch(33, plain, 0, -1);
		assertEquals("the engine goes on after a plain window's handle", 1, app.ask(12, "i", plain)[1]);
	}

	@Test
	public void selectionRules() {
		int e = edit(1);
		app.dispatch(32, e, "hello");
		// Start 0 with end -1 selects everything: 0..5 for "hello".
		app.dispatch(33, e, 0, -1);
		Object[] sel = app.ask(50, "ii", e);
		assertEquals(0, sel[1]);
		assertEquals(5, sel[2]);
		assertEquals(5, text(e).getSelectionEnd());
		// Start -1 collapses the selection to the text's end, (5,5).
		app.dispatch(33, e, -1, 0);
		sel = app.ask(50, "ii", e);
		assertEquals(5, sel[1]);
		assertEquals(5, sel[2]);
		// An end past the text, 9, is clamped to the length 5.
		app.dispatch(33, e, 2, 9);
		sel = app.ask(50, "ii", e);
		assertEquals(2, sel[1]);
		assertEquals(5, sel[2]);

		Engine.clearMessages();
		// Replacing 1..3 ("el") with "X" gives "hXlo". The change goes to the desktop as message
		// 273, whose wParam puts 0x0300 in the high word and the handle's low 16 bits below it;
		// handle 0x12345678 gives 0x3005678.
		app.dispatch(33, e, 1, 3);
		app.dispatch(34, e, "X");
		assertEquals("hXlo", text(e).getText().toString());
		List<int[]> changes = Engine.messages(273);
		assertEquals(desktop, changes.get(changes.size() - 1)[1]);
		assertEquals(0x3000000 | (e & 0xFFFF), changes.get(changes.size() - 1)[3]);
	}

	@Test
	public void clipboard() {
		int e = edit(1);
		app.dispatch(32, e, "copy me");
		// Copies the first four characters, "copy".
		app.dispatch(33, e, 0, 4);
		app.dispatch(35, e);
		ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("copy", cm.getPrimaryClip().getItemAt(0).getText().toString());
		// Collapsing to the end before pasting appends: "copy me" followed by "copy".
		app.dispatch(33, e, -1, 0);
		app.dispatch(36, e);
		assertEquals("copy mecopy", text(e).getText().toString());
		app.dispatch(33, e, 0, 5);
		app.dispatch(32, e, "copy mecopy"); // the same text keeps the selection
		// Cut removes the selected "copy " and puts it on the clipboard.
		app.dispatch(37, e);
		assertEquals("mecopy", text(e).getText().toString());
		assertEquals("copy ", cm.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void looks() {
		int e = edit(1);
		AMEdit t = text(e);
		app.dispatch(40, e, 0xFFFF0000);
		assertEquals(0xFFFF0000, t.getCurrentTextColor());
		app.dispatch(42, e, Typeface.BOLD);
		assertEquals(Typeface.BOLD, t.getTypeface().getStyle());
		app.dispatch(39, e, "monospace");
		assertEquals("the font keeps its style", Typeface.BOLD, t.getTypeface().getStyle());
		// Alignment 2 moves the text off left alignment. Action 45 caps the length at 3, so
		// appending five characters keeps at most three.
		app.dispatch(47, e, 2);
		assertTrue((t.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) != Gravity.LEFT);
		app.dispatch(45, e, 3);
		t.setText("");
		t.append("12345");
		assertTrue(t.getText().length() <= 3);
		// Action 46 with 1 takes the key listener away, and 51 with 1 shows the text as a
		// password.
		app.dispatch(46, e, 1);
		assertEquals(null, t.getKeyListener());
		app.dispatch(51, e, 1);
		assertTrue(t.getTransformationMethod() instanceof PasswordTransformationMethod);
		float size = t.getTextSize();
		app.dispatch(41, e, 30);
		assertTrue(t.getTextSize() != size);

		int upper = edit(1);
		app.dispatch(52, upper, 1);
		AMEdit u = text(upper);
		u.getText().insert(0, "abc");
		assertEquals("ABC", u.getText().toString());
		// with a length limit, back to normal and to upper case again
		app.dispatch(45, upper, 5);
		app.dispatch(52, upper, 0);
		app.dispatch(52, upper, 1);
		// Upper case must still apply after the toggles, and the limit 5 must still allow "ABC"
		// plus "de".
		u.getText().append("de");
		assertEquals("ABCDE", u.getText().toString());
	}

	@Test
	public void focusShowsKeyboardAndMovesEngineFocus() {
		int e = edit(1);
		frame();
		// Frames pass before and after so the view is laid out and the focus request handled.
		// Focus must reach both the view and the engine's focus table under the activity's thread
		// id, and 44 takes it away again and hides the keyboard.
		app.dispatch(43, e);
		frame();
		assertTrue(text(e).hasFocus());
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		assertTrue(shadowOf(imm).isSoftInputVisible());
		assertEquals(1, NDKAppFunction.JavaIsFocusWnd(com.jaltatra.mobile.amp.JaltatraActivity.mThreadId, e));
		app.dispatch(44, e);
		frame();
		assertFalse(shadowOf(imm).isSoftInputVisible());
	}

	@Test
	public void typingPostsKeyMessages() {
		int e = edit(1);
		frame();
		app.dispatch(43, e);
		frame();
		Engine.clearMessages();
		AMEdit t = text(e);
		t.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		t.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
		frame();
		assertEquals("a", t.getText().toString());
		// No log line may contain the typed character.
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			assertFalse("typed text logged: " + item.msg, item.msg.contains("KeyEvent__a"));
		StringBuilder seq = new StringBuilder();
		for (int[] m : Engine.messages())
			if (m[2] == 256 || m[2] == 257 || m[2] == 258 || m[2] == 273)
				seq.append(m[2]).append(' ');
		// Key down, the change notice, the character, then key up must appear in that order; other
		// message ids are filtered out first.
		assertTrue(seq.toString(), seq.toString().contains("256 273 258 257"));

		Engine.clearMessages();
		t.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		t.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		t.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		t.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
		frame();
		// Enter and Delete are reported with key values 13 and 8, and the text ends empty.
		assertEquals(13, Engine.messages(256).get(0)[3]);
		assertEquals(8, Engine.messages(256).get(1)[3]);
		assertEquals("", t.getText().toString());
	}

	@Test
	public void maskEditAsksTheEngineForEachCharacter() {
		int e = edit(2);
		frame();
		app.dispatch(43, e);
		frame();
		Engine.clearMessages();
		AMEdit t = text(e);
		t.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_7));
		t.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_8));
		frame();
		// Each typed digit goes through JavaInputCheck, which the stub records in order.
		assertEquals("78", Engine.inputChecks.toString());
		// the engine's app owns a mask edit's text: the characters go to it, not into the view
		assertEquals("", t.getText().toString());
		assertEquals('7', Engine.messages(258).get(0)[3]);
		assertEquals('8', Engine.messages(258).get(1)[3]);
	}
}
