/*
 * Tests the keypad end to end through the KeypadExample helpers. Each test resets the shared
 * statics, starts a fresh service and input view, taps key codes, and then checks the EditText,
 * the shown layout, the statics or the popup. paint overrides Canvas.drawText to record which
 * label was drawn with which paint, so fonts and theme colours are checked without reading pixels.
 * The statics outlive each test, so reset must clear them before start, or one test's language or
 * shift would carry into the next.
 */
package com.soltavia.myanmarkeyboardfree;

import static com.soltavia.myanmarkeyboardfree.KeypadExample.LONG_PRESS;
import static com.soltavia.myanmarkeyboardfree.KeypadExample.draw;
import static com.soltavia.myanmarkeyboardfree.KeypadExample.edit;
import static com.soltavia.myanmarkeyboardfree.KeypadExample.key;
import static com.soltavia.myanmarkeyboardfree.KeypadExample.keypad;
import static com.soltavia.myanmarkeyboardfree.KeypadExample.start;
import static com.soltavia.myanmarkeyboardfree.KeypadExample.tap;
import static com.soltavia.myanmarkeyboardfree.KeypadExample.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeypadTest {

	@Before
	public void reset() {
		// Cleared so that each test sees only the popup its own taps create.
		MyanmmarUtils.popup = null;
		MyanmmarUtils.previewText = null;
		MyanmmarUtils.deleteFlg = false;
		MyanmmarUtils.CurrentLang = MyanmmarUtils.flg_lang_change = 0;
		MyanmmarUtils.selectThemeNo = 0;
		MyanmmarKeypad.caps = false;
		MyanmmarKeypad.capsonoffflg = true;
		start();
	}

	// Draws the keyboard and returns, for each label that the view painted, the paint it used.
	static Map<String, Paint> paint() {
		final Map<String, Paint> drawn = new HashMap<String, Paint>();
		View kv = keypad.kv;
		kv.draw(new Canvas(Bitmap.createBitmap(kv.getWidth(), kv.getHeight(),
				Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				// Takes a copy because the view may change the same Paint for later labels. A
				// label drawn twice keeps the paint of its last draw.
				Paint copy = new Paint();
				copy.setColor(paint.getColor());
				copy.setTypeface(paint.getTypeface());
				copy.setTextSize(paint.getTextSize());
				drawn.put(text, copy);
			}
		});
		return drawn;
	}

	@Test
	public void startedKeyboardPaintsLabelsInFontAndThemeColour() {
		Map<String, Paint> drawn = paint();
		Paint ka = drawn.get("\u1000");
		assertEquals(keypad.kv.fontstyle, ka.getTypeface());
		assertNotEquals(Typeface.DEFAULT, ka.getTypeface());
		assertEquals(Color.WHITE, ka.getColor());
		float size = keypad.kv.getResources().getDimension(R.dimen.key_text_size);
		// Labels are drawn 7 px above key_text_size after truncation to int, for example 20.5
		// gives 27.
		assertEquals((int) size + 7, ka.getTextSize(), 0);
		// Special keys keep their labels unpainted.
		assertFalse(drawn.containsKey("DEL"));

		// Theme 1 maps to #000000 in tmpthemeTextColor, hence black.
		MyanmmarUtils.selectThemeNo = 1;
		keypad.kv.invalidate();
		assertEquals(Color.BLACK, paint().get("\u1000").getColor());
		// With CurrentLang at 1 even the Myanmar layout draws in the default typeface, because the
		// typeface follows the language flag and not the layout.
		MyanmmarUtils.CurrentLang = 1;
		keypad.kv.invalidate();
		assertSame(Typeface.DEFAULT, paint().get("\u1000").getTypeface());
	}

	@Test
	public void languageKeySwitchesLayoutFlagsTypefaceAndLetters() {
		tap(4096, 10);
		tap(-2363, 10);
		tap(-2830, 10);
		assertSame(keypad.english, keypad.kv.getKeyboard());
		assertEquals(1, MyanmmarUtils.CurrentLang);
		assertEquals(1, MyanmmarUtils.flg_lang_change);
		assertSame(Typeface.DEFAULT, paint().get("q").getTypeface());
		tap(97, 10);
		tap(-2831, 10);
		assertSame(keypad.myanmar, keypad.kv.getKeyboard());
		assertEquals(0, MyanmmarUtils.CurrentLang + MyanmmarUtils.flg_lang_change);
		assertEquals(keypad.kv.fontstyle, paint().get("\u1001").getTypeface());
		tap(4097, 10);
		tap(-5, 10);
		assertEquals("\u1000\u1000\u103Ba", edit.getText().toString());
	}

	@Test
	public void shiftStepsOneShotLockedOff() {
		tap(-2830, 10);
		// The first shift is one-shot, so 113 gives Q and ends it. The next two taps lock the
		// shift, so 97 and 98 give A and B. A third tap turns it off, so 99 gives c.
		tap(-1, 10);
		assertTrue(paint().containsKey("Q"));
		tap(113, 10);
		assertFalse(MyanmmarKeypad.caps);
		assertTrue(paint().containsKey("q"));
		tap(-1, 10);
		tap(-1, 10);
		tap(97, 10);
		tap(98, 10);
		assertTrue(MyanmmarKeypad.caps);
		tap(-1, 10);
		tap(99, 10);
		assertEquals("QABc", edit.getText().toString());
		// A shift change marks the drawn keyboard for repaint.
		draw(keypad.kv);
		// onKey is called directly, with no tap, so the shift is the only change since the draw.
		keypad.onKey(-1, null);
		assertTrue(keypad.kv.isDirty());
	}

	@Test
	public void symbolsKeyGoesToSymbolsAndBackToTheCurrentLanguage() {
		tap(-6003, 10);
		assertSame(keypad.symbols, keypad.kv.getKeyboard());
		tap(49, 10);
		// From symbols, -6002 returns to Myanmar because CurrentLang is still 0. After -2830, two
		// -6002 taps go to symbols and then back to English.
		tap(-6002, 10);
		assertSame(keypad.myanmar, keypad.kv.getKeyboard());
		tap(-2830, 10);
		tap(-6002, 10);
		tap(-6002, 10);
		assertSame(keypad.english, keypad.kv.getKeyboard());
		assertEquals("1", edit.getText().toString());
	}

	@Test
	public void heldDeleteRepeats() {
		tap(4096, 10);
		tap(4097, 10);
		tap(4098, 10);
		// The 1000 ms hold lets the view repeat the delete until all three letters are gone. A
		// single press would remove only one.
		tap(-5, 1000);
		assertEquals("", edit.getText().toString());
	}

	@Test
	public void pressShowsPreviewOfLabelButNotForSpecialKeys() {
		touch(MotionEvent.ACTION_DOWN, key(4096));
		assertTrue(MyanmmarUtils.popup.isShowing());
		assertEquals("\u1000", ((TextView) MyanmmarUtils.popup.getContentView()).getText().toString());
		touch(MotionEvent.ACTION_UP, key(4096));
		assertFalse(MyanmmarUtils.popup.isShowing());
		// Code 32 shows no preview even while it is held down.
		touch(MotionEvent.ACTION_DOWN, key(32));
		assertFalse(MyanmmarUtils.popup.isShowing());
	}

	@Test
	public void longPressChoiceCommitsAndHintReplacesPartialWord() {
		tap(4097, 10);
		// The space means the hint later replaces only the text after it.
		tap(32, 10);
		tap(4096, LONG_PRESS);
		View choices = MyanmmarUtils.popup.getContentView();
		assertTrue(MyanmmarUtils.popup.isShowing());
		Button buttonJ = choices.findViewById(R.id.buttonj);
		assertEquals("\u1000\ufffd?", buttonJ.getText().toString());
		choices.findViewById(R.id.buttona).performClick();
		assertFalse(MyanmmarUtils.popup.isShowing());
		assertEquals("\u1001 \u1000\u09be", edit.getText().toString());
		// The choice fills the hint strip up to its limit of five.
		assertEquals(5, keypad.hints.getChildCount());
		// The first hint deletes the characters after the last space, commits its word and then
		// empties the strip.
		keypad.hints.getChildAt(0).performClick();
		assertEquals("\u1001 \u1000\u101C\u1031\u1038", edit.getText().toString());
		assertEquals(0, keypad.hints.getChildCount());
	}

	@Test
	public void closeDismissesChoicesWithNothingCommitted() {
		tap(4096, LONG_PRESS);
		MyanmmarUtils.popup.getContentView().findViewById(R.id.buttonclose).performClick();
		assertFalse(MyanmmarUtils.popup.isShowing());
		// Closing commits nothing, and the next tap is not swallowed by deleteFlg.
		tap(4097, 10);
		assertEquals("\u1001", edit.getText().toString());
	}

	@Test
	public void longPressCommitsOnceUnderOneShotShift() {
		// A long press commits its text once. A long-pressed 97 under one-shot shift gives A and
		// ends the shift, so 98 then gives b.
		tap(-2363, LONG_PRESS);
		tap(-2830, 10);
		tap(-1, 10);
		tap(97, LONG_PRESS);
		assertFalse(MyanmmarKeypad.caps);
		tap(98, 10);
		assertEquals("\u1000\u103BAb", edit.getText().toString());
	}
}
