/*
 * A keyboard view that paints its own key labels over the platform KeyboardView and drives one
 * preview popup shared through MyanmmarUtils.popup and MyanmmarUtils.previewText. A key press
 * shows the key's label above it. A long press either opens a ten-button variant popup or commits
 * the character straight away. onPressKey must run before any long press, because it stores the
 * InputConnection in tmpic that commits go through. onDraw must run first too, because it fills
 * keys, which both press paths search. init and setPopup read the language and theme fields of
 * MyanmmarUtils, and invalidate reruns them so changes show on the next draw.
 */
package com.soltavia.myanmarkeyboardfree;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputConnection;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressWarnings({ "deprecation", "unchecked", "rawtypes" })
public class MyanmmarKeyboardView extends KeyboardView {

	// Last touch coordinates, overwritten by onTouchEvent on every event.
	int x = 0, y = 0;
	// Refreshed from the current keyboard on every onDraw. keys stays null until the first draw,
	// so onPressKey and onLongPress depend on a draw having happened.
	List<Keyboard.Key> keys = null, totalkey = null;

	boolean chkflg;
	Typeface fontstyle = null;
	Paint newpaint = new Paint();

	// Key codes kept as decimal strings so that comparecode.contains("" + primaryCode) can match
	// them. In onLongPress, a listed code commits its character directly instead of opening the
	// variant popup.
	String[] charcodeschk = { "32", "33", "34", "35", "36", "37", "38", "39",
			"40", "41", "42", "43", "44", "45", "46", "47", "48", "49", "50",
			"51", "52", "53", "54", "55", "56", "57", "58", "59", "63", "64",
			"126", "177", "215", "247", "8226", "176", "96", "180", "123",
			"125", "163", "169", "8364", "94", "174", "165", "91", "93", "95",
			"161", "60", "62", "162", "124", "92", "191", "8230", "-2363",
			"-2364", "2437", "2499", "2438", "2439", "2440", "2441", "2442",
			"2447", "2448", "2451", "2452", "2444", "2443", "2528", "2493",
			"2519", "2500", "2433", "2434", "2435", "2530", "2531", "2492",
			"2498", "2509", "2529", "2534", "2535", "2536", "2537", "2538",
			"2539", "2540", "2541", "2542", "2543" };

	ArrayList<String> comparecode = new ArrayList<String>(
			Arrays.asList(charcodeschk));

	// Screen y of this view, cached together with mOffsetInWindow on the first showKey call and
	// used to test whether a preview would go above the screen top.
	int mWindowY;
	int mPopupPreviewOffsetX;
	int mPopupPreviewOffsetY;

	// Set on every onPressKey. Long-press commits and the variant popup buttons write through it,
	// so it refers to the connection of the latest press.
	InputConnection tmpic;
	// The three theme tables each have seven entries indexed by MyanmmarUtils.selectThemeNo, so a
	// theme number used with them must be 0 to 6.
	int[] previewLayout = { R.drawable.preview_bg, R.drawable.preview_bg1,
			R.drawable.preview_bg2, R.drawable.preview_bg3,
			R.drawable.preview_bg4, R.drawable.preview_bg5,
			R.drawable.preview_bg6, };

	int[] previewLayout1 = { R.layout.keypad_prev, R.layout.keypad_prev1,
			R.layout.keypad_prev2, R.layout.keypad_prev3,
			R.layout.keypad_prev4, R.layout.keypad_prev5,
			R.layout.keypad_prev6, };

	int[] keyboardkeybg = { R.drawable.key_bg_xml, R.drawable.key_bg_xml1,
			R.drawable.key_bg_xml2, R.drawable.key_bg_xml3,
			R.drawable.key_bg_xml4, R.drawable.key_bg_xml5,
			R.drawable.key_bg_xml6, };

	// Computed once, on the first preview shown, and then reused. A later move of the view is not
	// reflected in preview positions.
	int[] mOffsetInWindow = null;
	Context context;

	// Each constructor turns off the platform key preview, since this class shows its own through
	// the shared popup, and then runs init.
	public MyanmmarKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setPreviewEnabled(false);
		init();

	}

	public MyanmmarKeyboardView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		setPreviewEnabled(false);
		init();
	}

	// Added to the preview's y in showKey. Nothing here changes it, so it stays 0.
	int mPreviewOffset = 0;

	public MyanmmarKeyboardView(Context context) {
		super(context, null);
		this.context = context;
		setPreviewEnabled(false);
		init();
	}

	// Language 0 loads its typeface from the assets folder; any other language uses the default. A
	// missing asset throws from here, which only invalidate catches. Centre alignment lets onDraw
	// pass the key's horizontal centre as the text x.
	public void init() {

		if (MyanmmarUtils.CurrentLang == 0) {

			fontstyle = Typeface.createFromAsset(getContext().getAssets(),
					"fonts/" + MyanmmarUtils.fontfilename);

			newpaint.setTypeface(fontstyle);
		} else
			newpaint.setTypeface(Typeface.DEFAULT);

		newpaint.setTextAlign(Paint.Align.CENTER);
		newpaint.setColor(Color
				.parseColor(MyanmmarUtils.tmpthemeTextColor[MyanmmarUtils.selectThemeNo]));
		newpaint.setStrokeWidth(0.3f);
		newpaint.setStyle(Paint.Style.FILL_AND_STROKE);
		setPopup();
	}

	// Rebuilds the paint and the shared preview popup from the current language and theme, then
	// schedules a redraw. Any failure, such as a missing font asset, is ignored so this never
	// throws.
	@Override
	public void invalidate() {
		try {
			init();
		} catch (Exception e) {
		}
		// Runs even when init threw, so the view still redraws, using whatever paint settings
		// survived.
		super.invalidate();
	}

	// super.onDraw paints the keys first, then the loop draws over each labelled key with
	// newpaint. Keys with a null label are skipped entirely, so their repeatable flag keeps
	// whatever the keyboard XML set.
	@SuppressLint("DrawAllocation")
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		keys = getKeyboard().getKeys();
		totalkey = getKeyboard().getKeys();

		for (Keyboard.Key key : keys) {
			if (key.label != null) {

				// Among labelled keys only delete becomes repeatable. Only the default branch
				// draws text, so delete, done, shift, space and -978903 get no label from this
				// method.
				switch (key.codes[0]) {
				case -978903:
					key.repeatable = false;
					break;

				case Keyboard.KEYCODE_DELETE:
					key.repeatable = true;
					break;

				case Keyboard.KEYCODE_DONE:

					key.repeatable = false;
					break;

				case Keyboard.KEYCODE_SHIFT:
				case 32: // Spacebar
					key.repeatable = false;
					break;
				default:

					key.repeatable = false;
					// newpaint is shared, so its size is reset before every key. "?123" and "sym"
					// have their own dimens. Other keys use key_text_size, plus 7 px when
					// flg_lang_change is 0: a 20 px dimen gives 27.
					if (key.label.toString().equals("?123"))
						newpaint.setTextSize((int) (getResources()
								.getDimension(R.dimen.key123_text_size)));

					else if (key.label.toString().equals("sym"))
						newpaint.setTextSize((int) (getResources()
								.getDimension(R.dimen.keysym_text_size)));
					else {
						if (MyanmmarUtils.flg_lang_change != 0) {
							newpaint.setTextSize((int) (getResources()
									.getDimension(R.dimen.key_text_size)));

						} else {
							newpaint.setTextSize((int) (getResources()
									.getDimension(R.dimen.key_text_size)) + 7);

						}
					}

					// Codes -2830 and -6003 get fixed replacement text only when flg_lang_change
					// is 0, and -6003 only if its label is "?123". Any other key is upper- or
					// lower-cased by MyanmmarKeypad.caps when flg_lang_change is nonzero, and
					// drawn unchanged when it is 0.
					String s = key.label.toString();
					if (key.codes[0] == -2830 || key.codes[0] == -6003) {
						if (MyanmmarUtils.flg_lang_change == 0
								&& key.codes[0] == -2830) {
							s = "\u1006\ufffd?";
						} else if (MyanmmarUtils.flg_lang_change == 0
								&& key.label.toString().equals("?123")) {
							s = "\ufffd??\ufffd?\ufffd\ufffd?\ufffd";
						}
					} else {
						if (MyanmmarUtils.flg_lang_change != 0
								&& MyanmmarKeypad.caps) {
							s = s.toUpperCase();
						} else if (MyanmmarUtils.flg_lang_change != 0
								&& !MyanmmarKeypad.caps) {
							s = s.toLowerCase();
						}
					}
					// drawText positions by baseline, so text_top_margin pushes the baseline below
					// the key's centre. With key.y 100, height 60 and a margin of 12, the baseline
					// is at 142.
					canvas.drawText(
							s,
							key.x + (key.width / 2),
							key.y
									+ (key.height / 2)
									+ (int) (getResources()
											.getDimension(R.dimen.text_top_margin)),
							newpaint);
					break;
				}
			}
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent me) {

		// The action switch does nothing. Every touch event stores the position and queues a
		// redraw before the platform handles the event.
		x = (int) me.getX();
		y = (int) me.getY();

		switch (me.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			break;
		}
		postInvalidate();
		return super.onTouchEvent(me);
	}

	// The result depends on MyanmmarUtils.deleteFlg, which this method toggles. When the variant
	// popup opens with the flag false, the flag is set and true is returned at once. On every
	// other path a true flag is cleared and the method returns true, while a false flag is set and
	// the method returns false. The dismiss calls also clear the flag whenever a popup was
	// showing.
	@Override
	protected boolean onLongPress(Keyboard.Key popupKey) {
		int primaryCode = 0;
		boolean flg = true;
		try {

			primaryCode = popupKey.codes[0];
			dismissPreviewPopup();

			// The same exclusion list as onPressKey, so these keys neither commit nor open a popup
			// on long press.
			if (primaryCode != Keyboard.KEYCODE_SHIFT
					&& primaryCode != Keyboard.KEYCODE_DELETE
					&& primaryCode != -978903 && primaryCode != Keyboard.KEYCODE_DONE
					&& primaryCode != 32
					&& primaryCode != -2830 && primaryCode != -2831
					&& primaryCode != -6002 && primaryCode != -6003
					&& primaryCode != -1762 && primaryCode != -1763
					&& primaryCode != -97890 && primaryCode != -9789001
					&& primaryCode != -972550 && primaryCode != -978901
					&& primaryCode != -978902 && primaryCode != -9789020
					&& primaryCode != -99255 && primaryCode != -97255
					&& primaryCode != -5000) {

				// Each key whose first code matches is handled, so duplicate codes can commit more
				// than once. Only the popup path leaves early, and only when deleteFlg was false.
				for (Keyboard.Key key : keys) {
					if (key.codes[0] == primaryCode) {
						if (MyanmmarUtils.flg_lang_change == 0
								&& !comparecode.contains("" + primaryCode)) {
							showLongPressPreviewPopup(key, primaryCode);

							if (!MyanmmarUtils.deleteFlg) {
								MyanmmarUtils.deleteFlg = true;

								return true;
							}

						} else {
							// Character.toUpperCase works on the int code point. The cast to char
							// afterwards keeps only the low 16 bits, so the negative codes -2363
							// to -2365 commit the key's label instead.
							if (MyanmmarKeypad.caps || MyanmmarKeypad.newcapital) {
								primaryCode = Character
										.toUpperCase(primaryCode);
							}

							char a = (char) primaryCode;

							String data = String.valueOf(a);

							if (primaryCode == -2363 || primaryCode == -2364
									|| primaryCode == -2365)
								data = key.label.toString();

							tmpic.commitText(data, 1);

							// One-shot shift: while capsonoffflg is false, caps is cleared after a
							// single committed character, and setShifted updates the keyboard's
							// shift state to match.
							if (!MyanmmarKeypad.capsonoffflg) {
								MyanmmarKeypad.caps = false;
								MyanmmarKeypad.capsonoffflg = true;
								setShifted(MyanmmarKeypad.caps);

							}
						}

					}
				}
			}

		} catch (Exception e) {
		}

		if (MyanmmarUtils.deleteFlg) {
			MyanmmarUtils.deleteFlg = false;
		} else {
			MyanmmarUtils.deleteFlg = true;
			flg = false;
		}
		return flg;
	}

	// Inflates popup_lay with ten buttons and a close button. Each button shows a base followed by
	// one fixed suffix. For code 2494 the base is empty, for -2365 it is the key's label, and for
	// any other code it is the char of primaryCode. Tapping a button commits its text through
	// tmpic, asks MyanmmarKeypad.ims for hints when showsugg is on, and dismisses the popup. Only
	// button A also checks previewActivityisOpen.
	private void showLongPressPreviewPopup(final Keyboard.Key key,
			final int primaryCode) {
		// The PopupWindow is replaced further down, so the old one is dismissed first to keep it
		// from staying on screen with nothing referring to it.
		dismissPreviewPopup();
		try {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View popupView = inflater.inflate(R.layout.popup_lay, null, false);

			final Button buttonA, buttonB, buttonC, buttonD;
			final Button buttonE, buttonF, buttonG, buttonH, buttonI, buttonJ;
			Button close;

			buttonA = popupView.findViewById(R.id.buttona);
			buttonB = popupView.findViewById(R.id.buttonb);
			buttonC = popupView.findViewById(R.id.buttonc);
			buttonD = popupView.findViewById(R.id.buttond);
			buttonE = popupView.findViewById(R.id.buttone);
			buttonF = popupView.findViewById(R.id.buttonf);
			buttonG = popupView.findViewById(R.id.buttong);
			buttonH = popupView.findViewById(R.id.buttonh);
			buttonI = popupView.findViewById(R.id.buttoni);
			buttonJ = popupView.findViewById(R.id.buttonj);

			close = popupView.findViewById(R.id.buttonclose);

			// Only language 0 gives the buttons the loaded font; in other languages they keep the
			// layout's font.
			if (MyanmmarUtils.CurrentLang == 0) {
				buttonA.setTypeface(fontstyle);
				buttonB.setTypeface(fontstyle);
				buttonC.setTypeface(fontstyle);
				buttonD.setTypeface(fontstyle);
				buttonE.setTypeface(fontstyle);
				buttonF.setTypeface(fontstyle);
				buttonG.setTypeface(fontstyle);
				buttonH.setTypeface(fontstyle);
				buttonI.setTypeface(fontstyle);
				buttonJ.setTypeface(fontstyle);

			}

			char a = (char) primaryCode;

			if (primaryCode == 2494) {
				buttonA.setText("\u09be");
				buttonB.setText("\u09bf");
				buttonC.setText("\u09c0");
				buttonD.setText("\ufffd?");
				buttonE.setText("\u09c2");
				buttonF.setText("\u09c7");
				buttonG.setText("\u09c8");
				buttonH.setText("\u09cb");
				buttonI.setText("\u09cc");
				buttonJ.setText("\ufffd?");
			} else if (primaryCode == -2365) {

				String datas = key.label.toString();
				buttonA.setText(datas + "\u09be");
				buttonB.setText(datas + "\u09bf");
				buttonC.setText(datas + "\u09c0");
				buttonD.setText(datas + "\ufffd?");
				buttonE.setText(datas + "\u09c2");
				buttonF.setText(datas + "\u09c7");
				buttonG.setText(datas + "\u09c8");
				buttonH.setText(datas + "\u09cb");
				buttonI.setText(datas + "\u09cc");
				buttonJ.setText(datas + "\ufffd?");
			} else {

				buttonA.setText(a + "\u09be");
				buttonB.setText(a + "\u09bf");
				buttonC.setText(a + "\u09c0");
				buttonD.setText(a + "\ufffd?");
				buttonE.setText(a + "\u09c2");
				buttonF.setText(a + "\u09c7");
				buttonG.setText(a + "\u09c8");
				buttonH.setText(a + "\u09cb");
				buttonI.setText(a + "\u09cc");
				buttonJ.setText(a + "\ufffd?");

			}
			close.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismissPreviewPopup();
				}
			});

			buttonA.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					tmpic.commitText("" + buttonA.getText(), 1);
					if (MyanmmarUtils.showsugg
							&& !MyanmmarUtils.previewActivityisOpen)
						((MyanmmarKeypad) MyanmmarKeypad.ims)
								.showhintnewkeyboard(primaryCode, tmpic);
					dismissPreviewPopup();

				}
			});
			buttonB.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					tmpic.commitText(buttonB.getText(), 1);
					if (MyanmmarUtils.showsugg)
						((MyanmmarKeypad) MyanmmarKeypad.ims)
								.showhintnewkeyboard(primaryCode, tmpic);
					dismissPreviewPopup();
				}
			});
			buttonC.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					tmpic.commitText(buttonC.getText(), 1);
					if (MyanmmarUtils.showsugg)
						((MyanmmarKeypad) MyanmmarKeypad.ims)
								.showhintnewkeyboard(primaryCode, tmpic);
					dismissPreviewPopup();
				}
			});
			buttonD.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					tmpic.commitText(buttonD.getText(), 1);
					if (MyanmmarUtils.showsugg)
						((MyanmmarKeypad) MyanmmarKeypad.ims)
								.showhintnewkeyboard(primaryCode, tmpic);
					dismissPreviewPopup();
				}
			});
			buttonE.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					tmpic.commitText(buttonE.getText(), 1);
					if (MyanmmarUtils.showsugg)
						((MyanmmarKeypad) MyanmmarKeypad.ims)
								.showhintnewkeyboard(primaryCode, tmpic);
					dismissPreviewPopup();
				}
			});
			buttonF.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					tmpic.commitText(buttonF.getText(), 1);
					if (MyanmmarUtils.showsugg)
						((MyanmmarKeypad) MyanmmarKeypad.ims)
								.showhintnewkeyboard(primaryCode, tmpic);
					dismissPreviewPopup();
				}
			});
			buttonG.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					tmpic.commitText(buttonG.getText(), 1);
					if (MyanmmarUtils.showsugg)
						((MyanmmarKeypad) MyanmmarKeypad.ims)
								.showhintnewkeyboard(primaryCode, tmpic);
					dismissPreviewPopup();
				}
			});
			buttonH.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					tmpic.commitText(buttonH.getText(), 1);
					if (MyanmmarUtils.showsugg)
						((MyanmmarKeypad) MyanmmarKeypad.ims)
								.showhintnewkeyboard(primaryCode, tmpic);
					dismissPreviewPopup();
				}
			});
			buttonI.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					tmpic.commitText(buttonI.getText(), 1);
					if (MyanmmarUtils.showsugg)
						((MyanmmarKeypad) MyanmmarKeypad.ims)
								.showhintnewkeyboard(primaryCode, tmpic);
					dismissPreviewPopup();
				}
			});
			buttonJ.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					tmpic.commitText(buttonJ.getText(), 1);
					if (MyanmmarUtils.showsugg)
						((MyanmmarKeypad) MyanmmarKeypad.ims)
								.showhintnewkeyboard(primaryCode, tmpic);
					dismissPreviewPopup();
				}
			});

			// Button size in dp by screen density. A density not listed, such as 400 dpi, keeps
			// the starting value of 28.
			final int densityDpi = this.getResources().getDisplayMetrics().densityDpi;
			double buttonDp = 28;
			switch (densityDpi) {
			case DisplayMetrics.DENSITY_LOW: // 120
				buttonDp = 18d;
				break;
			case DisplayMetrics.DENSITY_HIGH: // 240
				buttonDp = 22d;
				break;
			case DisplayMetrics.DENSITY_MEDIUM: // 160
				buttonDp = 20d;
				break;
			case DisplayMetrics.DENSITY_XHIGH:// 320
				buttonDp = 26d;
				break;
			case DisplayMetrics.DENSITY_XXHIGH: // 480
				buttonDp = 28d;
				break;
			case DisplayMetrics.DENSITY_XXXHIGH: // 640
				buttonDp = 30d;
				break;
			}

			// The popup width is 13.80 times DpToPx of buttonDp. If DpToPx returns 52, the
			// width is (int)717.6 = 717. The buttons replace the preview as the popup's content.
			MyanmmarUtils.popup = new PopupWindow(popupView,
						(int) ((MyanmmarUtils.DpToPx(context, (int) buttonDp)) * (13.80d)),
						(int) (getResources().getDimension(
								R.dimen.show_preview_height)));

			MyanmmarUtils.popup.setAnimationStyle(R.style.PreviewPopupAnimation);
			// The key's origin plus fixed dimen offsets, measured from the window of
			// MyanmmarUtils.commonView rather than from this view.
			int popupPreviewX = key.x
					+ (int) (getResources()
							.getDimension(R.dimen.show_preview_x));
			int popupPreviewY = key.y
					+ (int) (getResources()
							.getDimension(R.dimen.show_preview_y));
			// No gravity places the popup at these raw offsets from commonView's window.
			MyanmmarUtils.popup.showAtLocation(MyanmmarUtils.commonView, Gravity.NO_GRAVITY,
					popupPreviewX, popupPreviewY);
		} catch (Exception e) {

		}

	}

	// Records the connection and the flag for later use and removes any open popup. The preview is
	// then shown for the first key whose first code matches, unless the code is in the exclusion
	// list.
	public void onPressKey(int primaryCode, InputConnection ic, boolean chk) {
		tmpic = ic;
		chkflg = chk;
		dismissPreviewPopup();
		if (primaryCode != Keyboard.KEYCODE_SHIFT
				&& primaryCode != Keyboard.KEYCODE_DELETE && primaryCode != -978903
				&& primaryCode != Keyboard.KEYCODE_DONE && primaryCode != 32
				&& primaryCode != -2830 && primaryCode != -2831
				&& primaryCode != -6002 && primaryCode != -6003
				&& primaryCode != -1762 && primaryCode != -1763
				&& primaryCode != -97890 && primaryCode != -9789001
				&& primaryCode != -972550 && primaryCode != -978901
				&& primaryCode != -978902 && primaryCode != -9789020
				&& primaryCode != -99255 && primaryCode != -97255
				&& primaryCode != -5000) {
			for (Keyboard.Key key : keys) {
				if (key.codes[0] == primaryCode) {

					showPreviewPopup(primaryCode, key);
					break;
				}
			}
		}

	}

	// setPopup restores previewText as the content, which is needed after a long press has put the
	// button popup into MyanmmarUtils.popup.
	private void showPreviewPopup(int primaryCode, Keyboard.Key key) {
		dismissPreviewPopup();
		setPopup();
		showPreviewText(primaryCode, key);

	}

	// The label is cased by MyanmmarKeypad.caps in every language. A key with a null label throws
	// inside the try, and no preview is shown.
	private void showPreviewText(int primaryCode, Keyboard.Key key) {
		try {
			if (MyanmmarKeypad.caps) {
				MyanmmarUtils.previewText.setText((key.label.toString().toUpperCase()));
			} else {
				MyanmmarUtils.previewText.setText(key.label.toString().toLowerCase());
			}

			// Landscape previews get 10 px more height, and Myanmar (CurrentLang 0) gets 5 px less
			// than other languages.
			if (getResources().getConfiguration().orientation
					== Configuration.ORIENTATION_PORTRAIT) {
				if (MyanmmarUtils.CurrentLang == 0) {

					showKey(MyanmmarUtils.previewText, key, 45, 10);
				} else
					showKey(MyanmmarUtils.previewText, key, 50, 10);
			} else {
				if (MyanmmarUtils.CurrentLang == 0)
					showKey(MyanmmarUtils.previewText, key, 55, 10);
				else
					showKey(MyanmmarUtils.previewText, key, 60, 10);
			}

		} catch (Exception w) {

		}
	}

	// Measuring with UNSPECIFIED gives the text's natural width. For a key 80 wide with padding 10
	// and 10, text 40 wide and extraWidth 10, the width is max(40, 100) + 10 = 110. x then becomes
	// key.x - 15, centring the preview over the key, and y is key.y minus the height, placing it
	// above the key.
	private void showKey(TextView mPreviewText, Keyboard.Key previewKey, int extraHeight,
			int extraWidth) {
		if (previewKey != null) {
			mPreviewText.measure(MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED));

			int popupWidth = Math.max(
					mPreviewText.getMeasuredWidth(),
					previewKey.width + mPreviewText.getPaddingLeft()
							+ mPreviewText.getPaddingRight())
					+ extraWidth;
			int popupHeight = previewKey.height + extraHeight;
			// The preview view was inflated without a parent, so its layout params may be null. In
			// that case only the popup's own width and height set its size.
			ViewGroup.LayoutParams lp = mPreviewText.getLayoutParams();
			if (lp != null) {
				lp.width = popupWidth;
				lp.height = popupHeight;
			}

			int popupPreviewX = previewKey.x - (popupWidth - previewKey.width)
					/ 2;
			int popupPreviewY = previewKey.y - popupHeight + mPreviewOffset;
			if (mOffsetInWindow == null) {
				mOffsetInWindow = new int[2];
				getLocationInWindow(mOffsetInWindow);
				mOffsetInWindow[0] += mPopupPreviewOffsetX; // Offset may be zero
				mOffsetInWindow[1] += mPopupPreviewOffsetY; // Offset may be zero
				int[] windowLocation = new int[2];
				getLocationOnScreen(windowLocation);
				mWindowY = windowLocation[1];
			}
			popupPreviewX += mOffsetInWindow[0];
			popupPreviewY += mOffsetInWindow[1];

			// If the popup cannot be shown above the key, put it on the side
			if (mWindowY + popupPreviewY < 0) {
				// If the key you're pressing is on the left side of the
				// keyboard, show the popup on the right, offset by enough to
				// see at least one key to the left/right.
				if (previewKey.x + previewKey.width <= getWidth() / 2) {
					popupPreviewX += (int) (previewKey.width * 2.5);
				} else {
					popupPreviewX -= (int) (previewKey.width * 2.5);
				}
				popupPreviewY += popupHeight;
			}

			// A popup already on screen is moved and resized in place. Otherwise its size is set
			// and it is shown relative to this view.
			if (MyanmmarUtils.popup.isShowing()) {
				MyanmmarUtils.popup.update(popupPreviewX, popupPreviewY,
						popupWidth, popupHeight);
			} else {
				MyanmmarUtils.popup.setWidth(popupWidth);
				MyanmmarUtils.popup.setHeight(popupHeight);
				MyanmmarUtils.popup.showAtLocation(this, Gravity.NO_GRAVITY, popupPreviewX,
						popupPreviewY);
			}

		}
	}

	// The PopupWindow and the preview TextView are each created only once, while null. The
	// TextView layout is therefore the one for the theme active at that moment, and later calls
	// only recolour it. Languages other than 1 use fontstyle, which init sets only when
	// CurrentLang is 0. A null background and setTouchable(false) keep the preview from taking
	// touches meant for the keys.
	public void setPopup() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (MyanmmarUtils.popup == null)
			MyanmmarUtils.popup = new PopupWindow(context);

		if (MyanmmarUtils.previewText == null)
			MyanmmarUtils.previewText = (TextView) inflater.inflate(
					previewLayout1[MyanmmarUtils.selectThemeNo], null, false);

		MyanmmarUtils.previewText.setTextColor(Color
				.parseColor(MyanmmarUtils.tmppreviewTextColor[MyanmmarUtils.selectThemeNo]));
		if (MyanmmarUtils.CurrentLang != 1)
			MyanmmarUtils.previewText.setTypeface(fontstyle);
		else
			MyanmmarUtils.previewText.setTypeface(Typeface.DEFAULT_BOLD);

		MyanmmarUtils.popup.setContentView(MyanmmarUtils.previewText);
		MyanmmarUtils.popup.setBackgroundDrawable(null);
		MyanmmarUtils.popup.setTouchable(false);
		MyanmmarUtils.popup.setAnimationStyle(R.style.PreviewPopupAnimation);

	}

	// The try covers MyanmmarUtils.popup being null before any setPopup call. deleteFlg is cleared
	// only when a popup was actually dismissed. invalidateAllKeys runs in every case, so onDraw
	// repaints all labels.
	public void dismissPreviewPopup() {

		try {
			if (MyanmmarUtils.popup.isShowing()) {
				MyanmmarUtils.popup.dismiss();
				MyanmmarUtils.deleteFlg = false;
			}

		} catch (Exception e) {
		}

		this.invalidateAllKeys();

	}
}
