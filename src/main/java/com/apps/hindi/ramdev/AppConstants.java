/*
 * Holds the preference keys shared by the launch screen and the application class, all stored in
 * one SharedPreferences file named by APP_PREF_KEY. It also holds the version number that restarts
 * the rating-prompt counters when it is raised.
 */
package com.apps.hindi.ramdev;

public class AppConstants {
	
	/* Application Specific Constants */
	public static final String APP_LOG			= "READER LOGGER";
	public static final String APP_PREF_FAVORITE_PAGE	= "favoritePage";
	public static final String APP_PREF_DOWNLOAD	= "APP_PREF_DOWNLOAD";
	public static final String APP_PREF_KEY = "WHITURE_READER_APP";
	public static final String LAST_READ_SECTION = "section";
	public static final String LAST_READ_CHAPTER = "chapter";
	public static final String LAST_READ_PAGE = "page";
	public static final String LAST_READ_FONT = "font";
	public static final String LAST_READ_LAYOUT = "layout";
	public static final String LAST_READ_FONT_SIZE = "fontSize";
	public static final int GAME_CURRENT_VERSION_NO = 5;
}
