/*
 * Robolectric tests of the launch screen and the application behind it. They cover the title and
 * its font, the rating prompt schedule, and the contents list and title image opening the reader
 * with the right extras. They also cover the bookmarks list read from one preference string, the
 * help dialog, back navigation through the view flipper, and the font chosen by release. Small
 * static helpers read the app's preferences, the next started intent and the tracker log;
 * ReaderActivityTest imports prefs and tracked from here.
 */
package com.apps.hindi.ramdev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.apps.hindi.ramdev.data.BookmarkFragment;
import com.apps.hindi.ramdev.data.MenuData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    private final ReaderApplication app = (ReaderApplication) RuntimeEnvironment.getApplication();

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(AppConstants.APP_PREF_KEY, 0);
    }

    /**
     * Robolectric hands out each started intent once, so successive calls return successive
     * activities, and null when none is left.
     */
    static Intent nextActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Matches by substring, so a label also matches any longer label that starts with it, as
     * Bookmark does within Bookmarks.
     */
    static boolean tracked(String label) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracker")) {
            if (item.msg.contains("label=" + label)) return true;
        }
        return false;
    }

    /**
     * setup drives the activity through create, start and resume, so the views and any dialog
     * shown on launch exist when it returns.
     */
    private static LaunchActivity launch() {
        return Robolectric.buildActivity(LaunchActivity.class).setup().get();
    }

    /**
     * 0 is the launch page, 1 the contents list and 2 the bookmarks list, as the tests below find
     * them.
     */
    private static int shown(LaunchActivity activity) {
        return ((ViewFlipper) activity.findViewById(R.id.view_flipper)).getDisplayedChild();
    }

    /**
     * Idling the main looper runs the work the click posted, such as starting an activity, before
     * the caller asserts.
     */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startShowsTheTitleInTheHindiFont() {
        LaunchActivity activity = launch();
        TextView title = activity.findViewById(R.id.title_text_top);
        assertEquals(new MenuData().getAppTitle(), title.getText().toString());
        assertSame(app.hindiFont, title.getTypeface());
        assertEquals(0, shown(activity));
    }

    @Test
    public void ratingPromptOnFirstLaunchOpensTheStoreAndThenStaysAway() {
        launch();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please help us to improve!", shadowOf(prompt).getTitle().toString());
        click(prompt, DialogInterface.BUTTON_POSITIVE);
        Intent store = nextActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.apps.hindi.ramdev", store.getDataString());
        // reset clears the last dialog, so a null afterwards means this launch opened none.
        for (int i = 0; i < 6; i++) {
            ShadowAlertDialog.reset();
            launch();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
    }

    @Test
    public void ratingPromptComesEveryFifthLaunchUntilAnsweredAndAgainAfterAVersionBump() {
        // These calls go straight to the app without launching anything; the prompt is due on the
        // 1st, 5th and 10th call.
        boolean[] expected = {true, false, false, false, true, false, false, false, false, true};
        for (boolean shows : expected) assertEquals(shows, app.canRatingNowShown());

        // Calls 11 to 14 are not due; the launch that follows is, so it shows the prompt.
        for (int i = 0; i < 4; i++) assertFalse(app.canRatingNowShown());
        launch();
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL); // Remind Later
        // Remind Later sets the launch count back to 0, so the prompt comes due again at the next
        // launch after four more false calls.
        assertEquals(0, app.getTotalTimesPlayed());
        for (int i = 0; i < 4; i++) assertFalse(app.canRatingNowShown());
        ShadowAlertDialog.reset();
        launch();
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE); // Not Interested
        // After Not Interested, ten further calls all return false.
        for (int i = 0; i < 10; i++) assertFalse(app.canRatingNowShown());

        // A stored version one below the current one starts the cycle again: the prompt is due,
        // and the denied flag is written as false, which the true default proves.
        prefs().edit().putInt("GAME_CURRENT_VERSION_NO", AppConstants.GAME_CURRENT_VERSION_NO - 1).commit();
        assertTrue(app.canRatingNowShown());
        assertFalse(prefs().getBoolean("RATEUS_HAS_USER_DENIED", true));
    }

    @Test
    public void contentsOpenTheReaderAtTheTappedChapterWithTheLastSettings() {
        // These are stored settings the contents list must pass on; LAST_READ_LAYOUT goes out as
        // the readingMode extra.
        prefs().edit().putInt(AppConstants.LAST_READ_FONT_SIZE, 3).putInt(AppConstants.LAST_READ_FONT, 1)
                .putInt(AppConstants.LAST_READ_LAYOUT, 2).commit();
        LaunchActivity activity = launch();
        activity.findViewById(R.id.read_now_btn).performClick();
        assertEquals(1, shown(activity));
        assertTrue(tracked("Read Now"));

        ExpandableListView contents = activity.findViewById(R.id.exp_list_view);
        // There are two sections, and the second has eight chapters; that count is what goes out
        // as totalChapters.
        assertEquals(2, contents.getExpandableListAdapter().getGroupCount());
        assertEquals(8, contents.getExpandableListAdapter().getChildrenCount(1));
        contents.expandGroup(1);
        // Flat positions: section 1, section 2, then its chapters; 4 is the third chapter.
        contents.performItemClick(null, 4, 0);
        Intent reader = nextActivity();
        assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
        // Section and chapter count from 1, so group 1, child 2 becomes section 2, chapter 3.
        assertEquals(2, reader.getIntExtra("currentSection", 0));
        assertEquals(3, reader.getIntExtra("currentChapter", 0));
        assertEquals(8, reader.getIntExtra("totalChapters", 0));
        assertEquals(3, reader.getIntExtra("fontSize", 0));
        assertEquals(1, reader.getIntExtra("fontFace", 0));
        assertEquals(2, reader.getIntExtra("readingMode", 0));
    }

    @Test
    public void titleImageContinuesReadingAtTheSavedPosition() {
        // Saved position and settings that the title image sends on unchanged: page 3 goes out as
        // currentPageIndex, and totalChapters comes from section 2.
        prefs().edit().putInt(AppConstants.LAST_READ_SECTION, 2).putInt(AppConstants.LAST_READ_CHAPTER, 5)
                .putInt(AppConstants.LAST_READ_PAGE, 3).putInt(AppConstants.LAST_READ_FONT_SIZE, 1)
                .putInt(AppConstants.LAST_READ_FONT, 2).putInt(AppConstants.LAST_READ_LAYOUT, 3).commit();
        LaunchActivity activity = launch();
        activity.findViewById(R.id.title_image).performClick();
        Intent reader = nextActivity();
        assertEquals(2, reader.getIntExtra("currentSection", 0));
        assertEquals(5, reader.getIntExtra("currentChapter", 0));
        assertEquals(8, reader.getIntExtra("totalChapters", 0));
        assertEquals(3, reader.getIntExtra("currentPageIndex", 0));
        assertEquals(1, reader.getIntExtra("fontSize", 0));
        assertEquals(2, reader.getIntExtra("fontFace", 0));
        assertEquals(3, reader.getIntExtra("readingMode", 0));
        assertTrue(tracked("Last Read"));
    }

    @Test
    public void bookmarksListOpensAndDeletesTheTappedOne() {
        // The controller is kept so the activity can be paused and resumed after the preferences
        // change.
        ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class).setup();
        LaunchActivity activity = controller.get();
        activity.findViewById(R.id.bookmarks_btn).performClick();
        assertEquals(2, shown(activity));
        assertTrue(tracked("Bookmarks"));
        ListView list = activity.findViewById(R.id.bookmarks_view);
        // No bookmarks are stored yet, so the list is empty and the empty-text view is shown.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_text_view).getVisibility());

        // Each record starts with ~~ and holds, split by ~, the section, chapter, page, reading
        // mode, font size and font face, then the page text. The first record is section 1,
        // chapter 1, page 2, mode 1. The second is section 2, chapter 4, page 0, mode 2, size 1,
        // face 2.
        prefs().edit().putString(AppConstants.APP_PREF_FAVORITE_PAGE,
                "~~1~1~2~1~3~0~पहला पन्ना~~2~4~0~2~1~2~दूसरा पन्ना").commit();
        // The new records show in the list only after the activity pauses and resumes.
        controller.pause().resume();
        list = activity.findViewById(R.id.bookmarks_view);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        // Titles are looked up in MenuData at the ids less one: section 2 gives menu title 1, and
        // chapter 4 gives chapter title 3.
        assertEquals(new MenuData().getMenuTitles().get(1), text(row, R.id.sectionTitle));
        assertEquals(new MenuData().getSubmenuTitles().get(1).get(3), text(row, R.id.chapterTitle));
        assertEquals("दूसरा पन्ना", text(row, R.id.pageContent));
        assertEquals("1", text(row, R.id.pageNo));
        // Row colours follow the record's reading mode: mode 2 gives a light row with dark text,
        // and mode 1 a black row with white text.
        assertEquals(Color.argb(255, 233, 216, 188), ((ColorDrawable) row.getBackground()).getColor());
        assertEquals(Color.argb(255, 68, 31, 3), ((TextView) row.findViewById(R.id.pageContent)).getCurrentTextColor());
        View night = list.getAdapter().getView(0, null, list);
        assertEquals(Color.BLACK, ((ColorDrawable) night.getBackground()).getColor());
        assertEquals(Color.WHITE, ((TextView) night.findViewById(R.id.sectionTitle)).getCurrentTextColor());

        // Tapping a row opens a dialog first. Its positive button opens the reader with that
        // record's values, with page 0 as currentPageIndex.
        list.performItemClick(null, 1, 1);
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE); // Open
        Intent reader = nextActivity();
        assertEquals(2, reader.getIntExtra("currentSection", 0));
        assertEquals(4, reader.getIntExtra("currentChapter", 0));
        assertEquals(8, reader.getIntExtra("totalChapters", 0));
        assertEquals(0, reader.getIntExtra("currentPageIndex", -1));
        assertEquals(2, reader.getIntExtra("readingMode", 0));
        assertEquals(1, reader.getIntExtra("fontSize", 0));
        assertEquals(2, reader.getIntExtra("fontFace", 0));

        // Deleting the first row rewrites the stored string so that it holds exactly the second
        // record.
        list.performItemClick(null, 0, 0);
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE); // Delete
        list = activity.findViewById(R.id.bookmarks_view);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("दूसरा पन्ना", ((BookmarkFragment) list.getAdapter().getItem(0)).getPageContent());
        assertEquals("~~2~4~0~2~1~2~दूसरा पन्ना", prefs().getString(AppConstants.APP_PREF_FAVORITE_PAGE, null));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The help dialog is opened again for each button, since each click closes it. Positive opens
     * the store page, neutral a chooser wrapping a mailto SENDTO intent, and negative the
     * developer's store page; each one is tracked under its own label.
     */
    @Test
    public void helpOffersRatingMailAndMoreApps() {
        LaunchActivity activity = launch();
        String[] labels = {"Help Rating", "Help Mail", "Help More Apps"};
        int[] buttons = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE};
        Intent[] opened = new Intent[3];
        for (int i = 0; i < 3; i++) {
            activity.findViewById(R.id.help_us_btn).performClick();
            AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Please help me to improve!", shadowOf(help).getTitle().toString());
            click(help, buttons[i]);
            opened[i] = nextActivity();
            assertTrue(tracked(labels[i]));
        }
        assertEquals("market://details?id=com.apps.hindi.ramdev", opened[0].getDataString());
        assertEquals(Intent.ACTION_CHOOSER, opened[1].getAction());
        Intent mail = opened[1].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertTrue(opened[2].getDataString().startsWith("https://play.google.com/store/apps/dev"));
    }

    /**
     * Back from the contents or bookmarks page returns to page 0 and keeps the activity open; back
     * on page 0 finishes it.
     */
    @Test
    public void backReturnsToTheLaunchPageThenLeaves() {
        LaunchActivity activity = launch();
        activity.findViewById(R.id.read_now_btn).performClick();
        activity.onBackPressed();
        assertEquals(0, shown(activity));
        activity.findViewById(R.id.bookmarks_btn).performClick();
        activity.onBackPressed();
        assertEquals(0, shown(activity));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * onCreate runs again on the same app with a patched release: 2.3.3 loads a font other than
     * SANS_SERIF, and 2.3.7 falls back to SANS_SERIF. The real release is restored in finally so
     * later code sees it.
     */
    @Test
    public void oldReleasesTakeTheHindiFontFromAssets() {
        String release = Build.VERSION.RELEASE;
        try {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "RELEASE", "2.3.3");
            app.onCreate();
            assertNotSame(Typeface.SANS_SERIF, app.hindiFont);
            ReflectionHelpers.setStaticField(Build.VERSION.class, "RELEASE", "2.3.7");
            app.onCreate();
            assertSame(Typeface.SANS_SERIF, app.hindiFont);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "RELEASE", release);
        }
    }
}
