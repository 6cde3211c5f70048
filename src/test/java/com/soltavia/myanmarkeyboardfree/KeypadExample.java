/*
 * Drives MyanmmarKeypad under Robolectric without a device. start wires the service, an activity
 * holding an EditText and the input view, so that getCurrentInputConnection returns the EditText's
 * connection. tap redraws the view and finds the key in the layout shown now. It then sends a down
 * event, advances the main looper by the hold time and sends the up event, so the view's
 * long-press and repeat timers fire only if the hold outlasts them. KeypadTest reuses these static
 * fields and helpers.
 */
package com.soltavia.myanmarkeyboardfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The README's start command: plays the host's part for MyanmmarKeypad under Robolectric, taps the
 * keys given by -Dkeys (codes, comma-separated, a leading L for a long press), prints the text and
 * any popup, and saves target/keyboard.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KeypadExample {

	static MyanmmarKeypad keypad;
	static EditText edit;

	// Starts the keypad with its input view under an EditText, as the host would, and draws it.
	static View start() {
		keypad = Robolectric.setupService(MyanmmarKeypad.class);
		Activity activity = Robolectric.setupActivity(Activity.class);
		edit = new EditText(activity);
		View input = keypad.onCreateInputView();
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(edit);
		root.addView(input);
		activity.setContentView(root);
		EditorInfo info = new EditorInfo();
		// Called reflectively with restarting false, so that commits from onKey reach the
		// EditText.
		ReflectionHelpers.callInstanceMethod(InputMethodService.class, keypad,
				"doStartInput",
				ClassParameter.from(InputConnection.class, edit.onCreateInputConnection(info)),
				ClassParameter.from(EditorInfo.class, info),
				ClassParameter.from(boolean.class, false));
		// Runs pending layout so the views have sizes before draw. A zero width would make
		// createBitmap throw.
		shadowOf(Looper.getMainLooper()).idle();
		draw(input);
		return input;
	}

	static Bitmap draw(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	static Keyboard.Key key(int code) {
		// Only the first code of each key is compared, and only in the current layout, so a code
		// that exists only in another layout throws.
		for (Keyboard.Key key : keypad.kv.getKeyboard().getKeys())
			if (key.codes[0] == code)
				return key;
		throw new IllegalArgumentException("no key " + code);
	}

	// Touches the key of the current layout with this code, held for the given time, after the
	// frame that a device draws after each change.
	static void tap(int code, long holdMillis) {
		draw(keypad.kv);
		Keyboard.Key key = key(code);
		touch(MotionEvent.ACTION_DOWN, key);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
		touch(MotionEvent.ACTION_UP, key);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void touch(int action, Keyboard.Key key) {
		long now = SystemClock.uptimeMillis();
		// Touches the centre of the key in view coordinates, with meta state 0.
		keypad.kv.onTouchEvent(MotionEvent.obtain(now, now, action,
				key.x + key.width / 2, key.y + key.height / 2, 0));
	}

	/**
	 * 100 ms longer than the system long-press timeout, so a hold of this length always crosses
	 * it.
	 */
	static final long LONG_PRESS = ViewConfiguration.getLongPressTimeout() + 100;

	@Test
	public void run() throws Exception {
		View input = start();
		// A missing property gives "", which splits into one empty entry that the check skips.
		// "L4096" becomes code 4096 held for LONG_PRESS, and other entries are held for 10 ms.
		for (String code : System.getProperty("keys", "").split(",")) {
			if (!code.isEmpty())
				tap(Integer.parseInt(code.replace("L", "")), code.startsWith("L") ? LONG_PRESS : 10);
		}
		System.out.println("text: " + edit.getText());
		if (MyanmmarUtils.popup.isShowing()) {
			View shown = MyanmmarUtils.popup.getContentView();
			// The popup holds either a single preview TextView or a group of buttons. Each entry
			// is read as a TextView, which Button extends.
			ViewGroup group = shown instanceof ViewGroup ? (ViewGroup) shown : null;
			for (int i = 0; i < (group == null ? 1 : group.getChildCount()); i++)
				System.out.println("popup: " + ((TextView) (group == null ? shown : group.getChildAt(i))).getText());
		}
		// FileOutputStream throws if the target directory does not exist.
		try (FileOutputStream out = new FileOutputStream("target/keyboard.png")) {
			draw(input).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
