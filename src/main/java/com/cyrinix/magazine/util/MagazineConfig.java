/*
 * Reads and writes four reader settings (search text, toolbar visibility, current page index and
 * the sound switch). Every getter and setter opens the same private preferences file, and every
 * setter commits at once, so a later start of the reader reads the new value.
 */
package com.cyrinix.magazine.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The reader's saved state, kept in the SharedPreferences of Application.context.
 */
public class MagazineConfig {
	private static final String PREFS_NAME = "magazine";
	private static final String SEARCH_TEXT = "search_text";
	private static final String SHOW_TOOLBAR = "show_toolbar";
	private static final String IMAGE_INDEX = "image_index";
	private static final String MUTE_FLAG = "mute_flag";
	
	/**
	 * Looks the preferences up again on every call, so Application.context must already be set, or
	 * this throws a NullPointerException.
	 */
	private static SharedPreferences getPreferences() {
		return Application.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
	
	public static String getSearchText() {
		return getPreferences().getString(SEARCH_TEXT, "");
	}
	
	public static void setSearchText(String text) {
		getPreferences().edit().putString(SEARCH_TEXT, text).commit();
	}
	
	public static boolean getShowToolbar() {
		return getPreferences().getBoolean(SHOW_TOOLBAR, true);
	}
	
	public static void setShowToolbar(boolean show) {
		getPreferences().edit().putBoolean(SHOW_TOOLBAR, show).commit();
	}
	
	/**
	 * Defaults to 0, the first page, until a page index has been saved.
	 */
	public static int getImageIndex() {
		return getPreferences().getInt(IMAGE_INDEX, 0);
	}
	
	public static void setImageIndex(int index) {
		getPreferences().edit().putInt(IMAGE_INDEX, index).commit();
	}
	
	/**
	 * True (the default): page audio and the flip sound play.
	 */
	public static boolean getSoundOn() {
		return getPreferences().getBoolean(MUTE_FLAG, true);
	}
	
	public static void setSoundOn(boolean on) {
		getPreferences().edit().putBoolean(MUTE_FLAG, on).commit();
	}
}
