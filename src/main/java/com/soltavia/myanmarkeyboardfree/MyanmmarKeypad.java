/*
 * Runs the Myanmar keyboard as an input method. onCreate stores the service in the static ims.
 * onCreateInputView builds the three layouts, shows Myanmar first and gives the view to
 * MyanmmarUtils.commonView. The view then reports presses, releases, keys and text back through
 * the listener methods. onKey turns each code into an edit on the current InputConnection, a
 * layout switch or a shift step, while the language and long-press flags live in MyanmmarUtils
 * statics that the view also uses. onCreateInputView must run before any key callback, because
 * every callback uses kv.
 */
package com.soltavia.myanmarkeyboardfree;

import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The input method that Android starts. It shows MyanmmarKeyboardView with the Myanmar letters,
 * the English letters or the symbols, and commits what is typed.
 */
@SuppressWarnings("deprecation")
public class MyanmmarKeypad extends InputMethodService implements
		KeyboardView.OnKeyboardActionListener {

	public static InputMethodService ims;
	// Shift: off (caps false), one-shot (capsonoffflg false), locked (both true).
	public static boolean caps = false, newcapital = false, capsonoffflg = true;

	MyanmmarKeyboardView kv;
	Keyboard myanmar, english, symbols;
	LinearLayout hints;

	@Override
	public void onCreate() {
		super.onCreate();
		ims = this;
	}

	@Override
	public View onCreateInputView() {
		View v = getLayoutInflater().inflate(R.layout.input, null);
		hints = v.findViewById(R.id.hints);
		kv = v.findViewById(R.id.keyboard);
		myanmar = new Keyboard(this, R.xml.myanmar);
		english = new Keyboard(this, R.xml.english);
		symbols = new Keyboard(this, R.xml.symbols);
		kv.setKeyboard(myanmar);
		kv.setOnKeyboardActionListener(this);
		MyanmmarUtils.commonView = kv;
		return v;
	}

	// Fills the hint strip with up to five words of res/raw/words that begin with the character.
	public void showhintnewkeyboard(int primaryCode, final InputConnection ic) {
		hints.removeAllViews();
		BufferedReader in = new BufferedReader(new InputStreamReader(
				getResources().openRawResource(R.raw.words)));
		try {
			String word;
			// The count check comes first, so reading stops once five hints are shown. The file is
			// read from its start on every call, so hints always appear in file order.
			while (hints.getChildCount() < 5 && (word = in.readLine()) != null) {
				if (!word.startsWith(String.valueOf((char) primaryCode)))
					continue;
				final TextView hint = new TextView(this);
				hint.setText(word);
				hint.setTypeface(kv.fontstyle);
				hint.setTextColor(kv.newpaint.getColor());
				hint.setPadding(20, 10, 20, 10);
				hint.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						String before = "" + ic.getTextBeforeCursor(100, 0);
						// Deletes back to the last space. With "ab cd" before the cursor,
						// lastIndexOf is 2, so 5 - 2 - 1 = 3 characters, " cd", go. With no space
						// the -1 removes everything read, up to 100 characters.
						ic.deleteSurroundingText(
								before.length() - before.lastIndexOf(' ') - 1, 0);
						ic.commitText(hint.getText(), 1);
						hints.removeAllViews();
					}
				});
				hints.addView(hint);
			}
			in.close();
		} catch (IOException e) {
		}
	}

	public void onPress(int primaryCode) {
		kv.onPressKey(primaryCode, getCurrentInputConnection(), false);
	}

	public void onRelease(int primaryCode) {
		kv.dismissPreviewPopup();
	}

	public void onKey(int primaryCode, int[] keyCodes) {
		// The release of a long press whose key the view has already committed.
		if (MyanmmarUtils.deleteFlg) {
			MyanmmarUtils.deleteFlg = false;
			return;
		}
		InputConnection ic = getCurrentInputConnection();
		switch (primaryCode) {
		case Keyboard.KEYCODE_DELETE:
			ic.deleteSurroundingText(1, 0);
			break;
		case Keyboard.KEYCODE_DONE:
			sendKeyChar('\n');
			break;
		case Keyboard.KEYCODE_SHIFT:
			// Each press steps the shift from off to one-shot, then to locked, then back to off.
			if (!caps) {
				caps = true;
				capsonoffflg = false;
			} else if (!capsonoffflg)
				capsonoffflg = true;
			else
				caps = false;
			kv.setShifted(caps);
			break;
		case -2830:
		case -2831:
			// Code -2830 selects English (1) and -2831 selects Myanmar (0). Both flags get the
			// same value.
			MyanmmarUtils.CurrentLang = MyanmmarUtils.flg_lang_change = primaryCode == -2830 ? 1
					: 0;
			// setKeyboard invalidates the view, which rebuilds its paint for the new language.
			kv.setKeyboard(primaryCode == -2830 ? english : myanmar);
			break;
		case -6002:
		case -6003:
			// Both codes toggle: from a letter layout to symbols, and from symbols back to the
			// layout that CurrentLang names.
			kv.setKeyboard(kv.getKeyboard() != symbols ? symbols
					: MyanmmarUtils.CurrentLang == 0 ? myanmar : english);
			break;
		default:
			char a = (char) primaryCode;
			// Only English letters are upper-cased. Myanmar codes are committed as their char even
			// while shift is on.
			if (MyanmmarUtils.CurrentLang == 1 && caps)
				a = Character.toUpperCase(a);
			ic.commitText(String.valueOf(a), 1);
			// A one-shot shift is spent by the first letter committed here, while a locked shift
			// stays on.
			if (!capsonoffflg) {
				caps = false;
				capsonoffflg = true;
				kv.setShifted(caps);
			}
		}
	}

	public void onText(CharSequence text) {
		if (MyanmmarUtils.deleteFlg)
			MyanmmarUtils.deleteFlg = false;
		else
			getCurrentInputConnection().commitText(text, 1);
	}

	public void swipeLeft() {
	}

	public void swipeRight() {
	}

	public void swipeDown() {
	}

	public void swipeUp() {
	}
}
