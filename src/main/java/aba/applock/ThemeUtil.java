/*
 * Turns the saved theme index into colours and drawables and applies them to the views it is
 * given. Every update method first reads the theme through getID, picks one resource or colour,
 * and applies it to each passed view. getID maps the stored int to ID_ITEM by ordinal and falls
 * back to CLASSIC on any exception. updateBackground and updateText do not skip null entries; the
 * other methods that take several views do.
 */
package aba.applock;

import aba.app.lock.applock.R;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import hit.widgets.HITApp;
import hit.widgets.pattern.LockPatternViewEx;

public class ThemeUtil {

	public static void updatePatternView(LockPatternViewEx lock) {
		ID_ITEM id = getID();
		// The colour res is passed as both the first and third argument, and resError as the
		// second. Only LIGHT changes res, from white to dark grey.
		int res = Color.parseColor("#ffffff"), resError = Color.parseColor("#fff4511e");
		if (id == ID_ITEM.LIGHT) {
			res = Color.parseColor("#434345");
		}
		lock.updateTheme(res, resError, res);

	}

	public static void updateBackground(View... views) {
		ID_ITEM id = getID();
		int res = R.drawable.background_normal;
		// CLASSIC and any unmatched value keep background_normal.
		switch (id) {
		case CLASSIC:
			break;
		case DARK:
			res = R.drawable.background_dark;
			break;
		case LIGHT:
			res = R.drawable.background_light;
			break;
		case CUTE:
			res = R.drawable.background_cute;
			break;
		default:
			break;
		}

		for (int i = 0; i < views.length; i++) {
			views[i].setBackgroundResource(res);
		}
	}

	public static void updateText(TextView... text) {
		ID_ITEM id = getID();
		// LIGHT uses dark grey, CLASSIC uses #107fa4, and DARK and CUTE stay white.
		int res = Color.parseColor("#ffffff");
		if (id == ID_ITEM.LIGHT) {
			res = Color.parseColor("#434345");
		} else if (id == ID_ITEM.CLASSIC) {
			res = Color.parseColor("#107fa4");
		}

		for (int i = 0; i < text.length; i++) {
			text[i].setTextColor(res);
		}
	}

	/**
	 * Acts only for CLASSIC, forcing white. Calling it after updateText overrides the CLASSIC blue
	 * on these views.
	 */
	public static void updateTextSpecifyForClassis(TextView... text) {
		ID_ITEM id = getID();
		if (id == ID_ITEM.CLASSIC) {
			int res = Color.parseColor("#ffffff");

			for (int i = 0; i < text.length; i++) {
				TextView textView = text[i];
				if (textView != null) {
					textView.setTextColor(res);
				}
			}
		}
	}

	public static void updatePassword(ImageView... dot) {
		ID_ITEM id = getID();
		int res = R.drawable.background_passcode;
		switch (id) {
		case CLASSIC:
			res = R.drawable.background_passcode;
			break;
		case DARK:
			res = R.drawable.background_passcode_dark;
			break;
		case LIGHT:
			res = R.drawable.background_passcode_light;
			break;
		case CUTE:
			res = R.drawable.background_passcode_cute;
			break;
		default:
			break;
		}

		for (int i = 0; i < dot.length; i++) {
			ImageView imageView = dot[i];
			if (imageView != null) {
				imageView.setImageResource(res);
			}
		}
	}

	/**
	 * NewApi is suppressed for setDividerDrawable. The empty Error catch lets the call fail
	 * silently, for example when that method is missing on the running platform.
	 */
	@SuppressLint("NewApi")
	public static void updateDividerHorizontal(TableLayout tl_keys) {
		ID_ITEM id = getID();
		int res = R.drawable.divider_horizontal;
		switch (id) {
		case CLASSIC:
			res = R.drawable.divider_horizontal;
			break;
		case DARK:
			res = R.drawable.divider_horizontal_dark;
			break;
		case LIGHT:
			res = R.drawable.divider_horizontal_light;
			break;
		case CUTE:
			res = R.drawable.divider_horizontal_cute;
			break;
		default:
			break;
		}

		if (tl_keys != null) {
			try {
				tl_keys.setDividerDrawable(HITApp.context.getResources().getDrawable(res));
			} catch (Error e) {
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void updateDividerVertical(ImageView... lines) {
		ID_ITEM id = getID();
		int res = R.drawable.divider_vertical;
		switch (id) {
		case CLASSIC:
			res = R.drawable.divider_vertical;
			break;
		case DARK:
			res = R.drawable.divider_vertical_dark;
			break;
		case LIGHT:
			res = R.drawable.divider_vertical_light;
			break;
		case CUTE:
			res = R.drawable.divider_vertical_cute;
			break;
		default:
			break;
		}

		for (int i = 0; i < lines.length; i++) {
			if (lines[i] != null) {
				lines[i].setImageResource(res);
			}
		}

	}

	public static void updateFooter(View... footer) {
		ID_ITEM id = getID();
		int res = R.drawable.background_passcode_footer;
		switch (id) {
		case CLASSIC:
			res = R.drawable.background_passcode_footer;
			break;
		case DARK:
			res = R.drawable.background_passcode_footer_dark;
			break;
		case LIGHT:
			res = R.drawable.background_passcode_footer_light;
			break;
		case CUTE:
			res = R.drawable.background_passcode_footer_cute;
			break;
		default:
			break;
		}

		for (int i = 0; i < footer.length; i++) {
			// Class.cast returns null for a null entry, so nulls are skipped. A view that is not
			// an ImageView throws ClassCastException here.
			ImageView imageView = ImageView.class.cast(footer[i]);
			if (imageView != null) {
				imageView.setImageResource(res);
			}
		}
	}

	public static ID_ITEM getID() {
		ID_ITEM item = ID_ITEM.CLASSIC;

		try {
			// For example, a stored 2 gives LIGHT. A stored 7 throws an index exception, and a
			// call before SettingHelper.init fails on the null data. Both are caught, so the
			// result stays CLASSIC.
			item = ID_ITEM.values()[SettingHelper.getInstance().getId_theme()];
		} catch (Exception e) {
			e.printStackTrace();
		}

		return item;
	}

	/**
	 * The order is part of the stored format, because themes are saved and read back by ordinal.
	 */
	public enum ID_ITEM {
		CLASSIC, DARK, LIGHT, CUTE
	}
}
