/*
 * Keeps application-wide state for the activities: a Hindi typeface chosen once at start-up, a
 * lazily built analytics tracker and two gating rules. The rating prompt is gated by counters and
 * flags in the SharedPreferences file named by AppConstants.APP_PREF_KEY, and these are restarted
 * whenever the stored version is below GAME_CURRENT_VERSION_NO. Interstitial ads are gated by an
 * in-memory page-flip count and the time of the last ad, and both are lost when the process ends.
 */
package com.apps.hindi.ramdev;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.Date;

public class ReaderApplication extends Application {
	
	private String contentPath;	// Path where the content is stored
	private boolean imgsExist;	// Whether the content has images
	
	public boolean isBMLInNativeFormat;
	public Typeface hindiFont;

	private Tracker mTracker;
	
	/**
	 * Incremented by pageFlipped and cleared by resetFlipCount, or whenever showInterstitialAdNow
	 * returns true.
	 */
	private int totalNoOfPageFlips = 0;
	
	/**
	 * Set when the process creates this object, so even the first ad needs more than 120 seconds
	 * to have passed since then.
	 */
	private Date lastAdOpenedTime = new Date();
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		isBMLInNativeFormat = true;
		
		// Releases listed here get the bundled font instead of the system one.
		String[] unsupporters = {
				"1.0", "1.1", "1.5", "1.6",
				"2.0", "2.0.1", "2.1",
				"2.2", "2.2.1", "2.2.2", "2.2.3",
				"2.3", "2.3.1", "2.3.2", "2.3.3", "2.3.4", "2.3.5",
			};
		
		String androidOS = Build.VERSION.RELEASE;
		boolean isSupports = true;
		// Matches Build.VERSION.RELEASE exactly; a listed release gets the bundled mangal.ttf
		// asset and any other release gets the system sans-serif face.
		for(int index=0; index<unsupporters.length; index++) {
			if(androidOS.equals(unsupporters[index])) {
				isSupports = false;
				break;
			}
		}
		
		if(isSupports) {
			hindiFont = Typeface.SANS_SERIF;
		} else {
			hindiFont = Typeface.createFromAsset(getAssets(), "mangal.ttf");
		}
	}
	
	/**
	 * Synchronized so that concurrent first calls build only one tracker, which every later call
	 * returns.
	 */
	synchronized public Tracker getDefaultTracker() {
	    if (mTracker == null) {
	      GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
	      analytics.enableAutoActivityReports(this);
	      mTracker = analytics.newTracker(R.xml.global_tracker);
	      mTracker.enableExceptionReporting(true);
	      mTracker.enableAutoActivityTracking(true);
	    }
	    return mTracker;
	}
	
	public String getContentPath() {
		return contentPath;
	}

	public void setContentPath(String contentPath) {
		this.contentPath = contentPath;
	}
	
	public boolean isImgsExist() {
		return imgsExist;
	}

	public void setImgsExist(boolean imgsExist) {
		this.imgsExist = imgsExist;
	}
	
	// Rateus Services.
		public boolean canRatingNowShown() {
			// If the stored version is below GAME_CURRENT_VERSION_NO (0 on a fresh install), this
			// resets all rating prefs, sets the count to 1 and returns true. Otherwise, while the
			// user has rated or denied or the count is at most 3, it increments the count and
			// returns false. At a count of 4 or more it writes 0 and returns true, so from 0 four
			// calls return false and the fifth returns true.
			SharedPreferences settings = getSharedPreferences(AppConstants.APP_PREF_KEY, MODE_PRIVATE);
			boolean canShowNow = true;
			
			int gameVersion = settings.getInt("GAME_CURRENT_VERSION_NO", 0);
			
			// Always set the number to the current number of this version.
			if(gameVersion < AppConstants.GAME_CURRENT_VERSION_NO) {
				resetRateusParams(); //reset prefs
				setTotalTimesPlayed(1);		//First time opening the app.
			} else {
			
				boolean hasUserRated = settings.getBoolean("RATEUS_HAS_USER_RATED", false);
				boolean hasUserDenied = settings.getBoolean("RATEUS_HAS_USER_DENIED", false);
				int totalTimesUserOpened = settings.getInt("RATEUS_TOTAL_TIMES_OPENED", 0);

				if(hasUserRated || hasUserDenied || totalTimesUserOpened <= 3) {
					setTotalTimesPlayed(settings.getInt("RATEUS_TOTAL_TIMES_OPENED", 0) + 1);
					return false;
				} else {
					resetTotalTimesPlayed();
				}
			}
			
			return canShowNow;
		}
		
		public void resetTotalTimesPlayed() {
			SharedPreferences settings = getSharedPreferences(AppConstants.APP_PREF_KEY, MODE_PRIVATE);
			SharedPreferences.Editor preferencesEditor = settings.edit();

			preferencesEditor.putInt("RATEUS_TOTAL_TIMES_OPENED", 0);
			preferencesEditor.commit();
		}
		
		public int getTotalTimesPlayed() {
			SharedPreferences settings = getSharedPreferences(AppConstants.APP_PREF_KEY, MODE_PRIVATE);
			return settings.getInt("RATEUS_TOTAL_TIMES_OPENED", 0) ;
		}
		
		public void setUserRated() {
			SharedPreferences settings = getSharedPreferences(AppConstants.APP_PREF_KEY, MODE_PRIVATE);
			SharedPreferences.Editor preferencesEditor = settings.edit();
			preferencesEditor.putBoolean("RATEUS_HAS_USER_RATED", true);
			
			preferencesEditor.commit();
		}
		
		public void setUserDenied() {
			SharedPreferences settings = getSharedPreferences(AppConstants.APP_PREF_KEY, MODE_PRIVATE);
			SharedPreferences.Editor preferencesEditor = settings.edit();
			preferencesEditor.putBoolean("RATEUS_HAS_USER_DENIED", true);
			preferencesEditor.commit();
		}
		
		public void setTotalTimesPlayed(int totalTimesPlayed) {
			SharedPreferences settings = getSharedPreferences(AppConstants.APP_PREF_KEY, MODE_PRIVATE);
			SharedPreferences.Editor preferencesEditor = settings.edit();

			preferencesEditor.putInt("RATEUS_TOTAL_TIMES_OPENED", totalTimesPlayed);
			preferencesEditor.commit();
		}
		
		
		private void resetRateusParams() {
			SharedPreferences settings = getSharedPreferences(AppConstants.APP_PREF_KEY, MODE_PRIVATE);
			SharedPreferences.Editor preferencesEditor = settings.edit();

			preferencesEditor.putInt("GAME_CURRENT_VERSION_NO", AppConstants.GAME_CURRENT_VERSION_NO);
			preferencesEditor.putBoolean("RATEUS_HAS_USER_RATED", false);
			preferencesEditor.putBoolean("RATEUS_HAS_USER_DENIED", false);
			preferencesEditor.putBoolean("RATEUS_HAS_USER_ASKED_FIRST_TIME", false);
			preferencesEditor.putInt("RATEUS_TOTAL_TIMES_OPENED", 0);
			preferencesEditor.commit();
		}
		
		public void pageFlipped() {
			totalNoOfPageFlips++;
		}
		
		public void resetFlipCount() {
			totalNoOfPageFlips = 0;
		}
		
		/**
		 * Returns true only when at least 10 flips are counted and more than 120 seconds have
		 * passed since the last ad time, and a true result restarts both. For example, 12 flips
		 * after 90 seconds returns false and keeps the count at 12.
		 */
		public boolean showInterstitialAdNow() {
			boolean canShowNow = false;
			if(totalNoOfPageFlips >= 10) {
				if(getDateDiffInSecs(lastAdOpenedTime, new Date()) > 120) {
					lastAdOpenedTime = new Date();
					totalNoOfPageFlips = 0;
					canShowNow = true;
				}
			}
			return canShowNow;
		}
		
		/**
		 * Returns the absolute difference in whole seconds, truncated, so the order of the
		 * arguments does not matter.
		 */
		private int getDateDiffInSecs(Date previousDate, Date currentDate) {
			long diff = Math.abs(currentDate.getTime() - previousDate.getTime());
			return (int)(diff/1000);
		}
}
