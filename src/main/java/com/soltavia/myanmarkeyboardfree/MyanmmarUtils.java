/*
 * Holds the static state that MyanmmarKeypad and the keyboard view read and write across calls:
 * the current language, the theme index with its colour tables, the long-press flag, the preview
 * popup and the shared view. Values persist for as long as the class stays loaded, so whichever
 * code sets one must also reset it.
 */
package com.soltavia.myanmarkeyboardfree;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

/** State shared by the keypad service and its keyboard view. */
public class MyanmmarUtils {

	// 0 Myanmar, 1 English.
	public static int CurrentLang = 0;
	// 0 while the Myanmar letters are up.
	public static int flg_lang_change = 0;
	public static String fontfilename = "Padauk-Regular.ttf";

	// One colour per theme, readable on that theme's key_bg_xml and preview_bg.
	public static int selectThemeNo = 0;
	/**
	 * Both colour tables are indexed by selectThemeNo and have seven entries, so themes run from 0
	 * to 6.
	 */
	public static String[] tmpthemeTextColor = { "#FFFFFF", "#000000",
			"#FFFFFF", "#FFFFFF", "#FFFFFF", "#000000", "#FFFFFF" };
	public static String[] tmppreviewTextColor = { "#000000", "#FFFFFF",
			"#0D47A1", "#1B5E20", "#B71C1C", "#000000", "#4A148C" };

	/**
	 * Set while a long press has already committed its text, so the next onKey or onText only
	 * clears the flag.
	 */
	public static boolean deleteFlg = false;
	public static boolean showsugg = true;
	public static boolean previewActivityisOpen = false;

	public static PopupWindow popup;
	public static TextView previewText;
	public static View commonView;

	public static int DpToPx(Context context, int dp) {
		// The result is truncated: 10 dp at density 2.625 gives 26 px.
		return (int) (dp * context.getResources().getDisplayMetrics().density);
	}
}
