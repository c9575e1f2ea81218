/*
 * Keeps the app-lock settings (locked package list, PIN and pattern secrets, theme index,
 * custom-background flag and two other flags) in one in-memory SaveData object, which Gson turns
 * into JSON stored under a single SharedPreferences key. init must run before any getter or
 * setter, because data stays null until it either loads the stored JSON or builds defaults. Each
 * setter changes data and then calls commit, which rewrites the whole object and raises isChange.
 * Callers can clear that flag with startCheckChange and later read it with isHasChange. Changes to
 * the lock list, theme and background also send a BroadCastLib notification so other components
 * can refresh.
 */
package aba.applock;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;

import hit.util.DebugLog;
import hit.widgets.HITApp;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class SettingHelper {
	private static final String NAME_SAVE = "Setting";
	private static final String SAVE_DATA = "Data";
	/**
	 * Set true by every commit and reset only by startCheckChange, so it tells whether any setting
	 * was saved between those two calls.
	 */
	private boolean isChange = false;

	private static SettingHelper instance;

	/**
	 * Creates the single instance lazily; its data field stays null until init is called.
	 */
	public static synchronized SettingHelper getInstance() {
		if (instance == null) {
			instance = new SettingHelper();
		}

		return instance;
	}

	private SaveData data;

	public String selfPackageName = "";

	/**
	 * Gson uses these field names as JSON keys, so renaming a field stops its previously stored
	 * value from loading.
	 */
	final class SaveData {
		private boolean isFake, isUsingPin, isLaunchedHelper;
		private List<String> packagesCheck;
		private String password, pattern;
		private int id_theme = 0;
		public boolean isCustomBackground = false;
	}

	private SettingHelper() {
	}

	public boolean isFake() {
		return data.isFake;
	}

	public void setFake(boolean isFake) {
		data.isFake = isFake;
		commit();
	}

	public String getPassword() {
		return data.password;
	}

	public void setPassword(String password) {
		data.password = password;
		commit();
	}

	public String getPattern() {
		return data.pattern;
	}

	public void setPattern(String pattern) {
		this.data.pattern = pattern;
		commit();
	}

	/**
	 * The app's own package counts as locked even when it is not in the list.
	 */
	public boolean isLock(String appPakage) {
		synchronized (data.packagesCheck) {
			if ("com.whatsapp".equals(appPakage)) {
				DebugLog.i("wtf has data: %b, list: %s", data.packagesCheck.contains(appPakage),
						data.packagesCheck.toString());
			}

			return data.packagesCheck != null && data.packagesCheck.contains(appPakage)
					|| TextUtils.equals(appPakage, selfPackageName);
		}
	}

	public void startCheckChange() {
		isChange = false;
	}

	public boolean isHasChange() {
		return isChange;
	}

	/**
	 * Adds the package only when absent, so the list holds no duplicates. Commit and the status
	 * broadcast happen only when the list actually grows, so adding the same package twice does
	 * nothing.
	 */
	public synchronized void addLock(Context context, String appPackage) {
		synchronized (data.packagesCheck) {
			if (data.packagesCheck == null) {
				data.packagesCheck = new ArrayList<String>();
				data.packagesCheck.add(appPackage);
				DebugLog.i("add app name: %s", appPackage);
				commit();
				BroadCastLib.fireNotify(context, BroadCastLib.ACTION_UPDATE_APPLICATION_STATUS);
			} else {
				DebugLog.i("has data: %b, list: %s", data.packagesCheck.contains(appPackage),
						data.packagesCheck.toString());
				if (!data.packagesCheck.contains(appPackage)) {
					DebugLog.i("add app name: %s", appPackage);
					data.packagesCheck.add(appPackage);
					commit();
					BroadCastLib.fireNotify(context, BroadCastLib.ACTION_UPDATE_APPLICATION_STATUS);
				}
			}
		}

	}

	/**
	 * Saves and broadcasts only when the package was present; removing an unknown package leaves
	 * stored settings untouched.
	 */
	public synchronized void removeLock(Context context, String appPackage) {
		synchronized (data.packagesCheck) {

			if (data.packagesCheck == null) {
				data.packagesCheck = new ArrayList<String>();
			} else {
				DebugLog.i("has data: %b, list: %s", data.packagesCheck.contains(appPackage),
						data.packagesCheck.toString());
				if (data.packagesCheck.contains(appPackage)) {
					DebugLog.i("remove app name: %s", appPackage);
					data.packagesCheck.remove(appPackage);
					commit();
					BroadCastLib.fireNotify(context, BroadCastLib.ACTION_UPDATE_APPLICATION_STATUS);
				}
			}
		}
	}

	public boolean isUsingPin() {
		return data.isUsingPin;
	}

	public void setUsingPin(boolean isUsingPin) {
		this.data.isUsingPin = isUsingPin;
		commit();
	}

	public boolean isLaunchedHelper() {
		return data.isLaunchedHelper;
	}

	public void setLaunchedHelper(boolean isLaunchedHelper) {
		this.data.isLaunchedHelper = isLaunchedHelper;
		commit();
	}

	public boolean isUsingCustomBackground() {
		return data.isCustomBackground;
	}

	public void setUsingCustomBackground(boolean isUsingCustomBackground) {
		this.data.isCustomBackground = isUsingCustomBackground;
		commit();
	}

	public int getId_theme() {
		return data.id_theme;
	}

	public void setId_theme(int id_theme) {
		this.data.id_theme = id_theme;
		commit();
		BroadCastLib.fireNotify(HITApp.context, BroadCastLib.ACTION_CHANGE_THEME);
	}

	/**
	 * 
	 * @param password
	 *            password input
	 * @return true if input matches the stored password
	 */
	public boolean rightAccess(String password) {
		// The current isUsingPin flag chooses which secret is compared. For example, in PIN mode
		// the input is checked only against password, never against pattern.
		return isUsingPin() ? TextUtils.equals(data.password, password) : TextUtils.equals(data.pattern, password);
	}

	public boolean hasPassword() {
		// Looks only at the secret for the active mode. For example, in PIN mode with only a
		// pattern saved, this returns false.
		return !(isUsingPin() ? TextUtils.isEmpty(data.password) : TextUtils.isEmpty(data.pattern));
	}

	public void setUpBackground(Context context, ImageView ivBackground) {
		if (data.isCustomBackground) {
			try {
				ivBackground.setVisibility(View.VISIBLE);
				// Reads the same file in the app's private files directory that
				// setBackgroundBitmap writes.
				String fileName = context.getFilesDir() + "/" + FILE_NAME_BACKGROUND;
				Bitmap image = BitmapFactory.decodeFile(fileName);

				ivBackground.setImageBitmap(image);
			} catch (Exception e) {
				DebugLog.e("error when set up icon");
			}
		} else {
			ivBackground.setVisibility(View.GONE);
		}
	}

	/**
	 * A null bitmap turns the custom background off. Otherwise the bitmap is written as PNG, and
	 * the flag is set only after the file is closed. On an exception, the flag and the stored
	 * settings stay unchanged and no broadcast is sent.
	 */
	public void setBackgroundBitmap(Context context, Bitmap resultBitmap) {
		if (resultBitmap == null) {
			data.isCustomBackground = false;
			commit();
			BroadCastLib.fireNotify(context, BroadCastLib.ACTION_CHANGE_BACKGROUND);
		} else {
			try {
				FileOutputStream fos = context.openFileOutput(FILE_NAME_BACKGROUND, Context.MODE_PRIVATE);
				// PNG is lossless, so the quality value of 90 has no effect on the output.
				resultBitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
				fos.close();
				data.isCustomBackground = true;
				commit();
				BroadCastLib.fireNotify(context, BroadCastLib.ACTION_CHANGE_BACKGROUND);
			} catch (Exception e) {
				DebugLog.e("error when save background");
			}
		}
	}

	private static final String FILE_NAME_BACKGROUND = "background.png";

	/**
	 * Serializes the whole data object on every call. apply() writes to disk asynchronously, so
	 * the in-memory data is what other callers read right away.
	 */
	public synchronized void commit() {
		SharedPreferences.Editor editor = HITApp.context.getSharedPreferences(NAME_SAVE, Context.MODE_PRIVATE).edit();
		editor.putString(SAVE_DATA, new Gson().toJson(data));
		editor.apply();

		isChange = true;
	}

	@Override
	public String toString() {
		return new Gson().toJson(data);
	}

	/**
	 * Preferences come from HITApp.context, while the own package name comes from the passed
	 * context. With nothing stored, the defaults are an empty list, a null password, theme 0 and
	 * all flags false.
	 */
	public synchronized void init(Context context) {
		String save_value = HITApp.context.getSharedPreferences(NAME_SAVE, Context.MODE_PRIVATE).getString(SAVE_DATA,
				"");

		selfPackageName = context.getPackageName();

		if (!TextUtils.isEmpty(save_value)) {
			// Assigns through the static instance, which is this same object when reached through
			// getInstance().
			instance.data = new Gson().fromJson(save_value, SaveData.class);
		} else {
			instance.data = new SaveData();
			instance.data.packagesCheck = new ArrayList<String>();
			instance.data.password = null;
		}
	}
}
