/*
 * Robolectric tests that open ReaderActivity with the extras the launch screen sends and drive it
 * through touches, the options menu and the menu bar's spinners. They check the chapter's pages
 * and drawn pixels, page turns across chapters and at both ends of a section, and setting changes.
 * They also check bookmarks and the position saved to preferences. Native graphics mode makes
 * drawing produce real pixels, which drawn counts.
 */
package com.apps.hindi.ramdev;

import static com.apps.hindi.ramdev.LaunchActivityTest.prefs;
import static com.apps.hindi.ramdev.LaunchActivityTest.tracked;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.apps.hindi.ramdev.data.BookmarkFragment;
import com.apps.hindi.ramdev.data.MenuData;
import com.whiture.apps.reader.data.CommandVO;
import com.whiture.apps.reader.data.PageVO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderActivityTest {

    private ActivityController<ReaderActivity> controller;
    private ReaderActivity reader;

    @Before
    public void loadChaptersAtOnce() {
        // AsyncTask work then runs at once on the calling thread, so a chapter loaded through one
        // is ready after the idle in open.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private void open(int section, int chapter, int page, int size, int face, int mode) {
        // section and chapter count from 1 and page from 0; totalChapters is that section's
        // chapter count in MenuData, as the launch screen sends it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReaderActivity.class)
                .putExtra("currentSection", section).putExtra("currentChapter", chapter)
                .putExtra("totalChapters", new MenuData().getSubmenuTitles().get(section - 1).size())
                .putExtra("currentPageIndex", page).putExtra("fontSize", size)
                .putExtra("fontFace", face).putExtra("readingMode", mode);
        controller = Robolectric.buildActivity(ReaderActivity.class, intent).setup();
        reader = controller.get();
        idle();
    }

    private static void idle() {
        // Two seconds of looper time lets delayed work, such as menu slides, finish before the
        // test goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The saved chapter and page, as the reader stores them when it pauses. */
    private String position() {
        // Pausing makes the reader save. The defaults 0 and -1 make an unsaved position read 0/-1.
        controller.pause().resume();
        return prefs().getInt(AppConstants.LAST_READ_CHAPTER, 0) + "/" + prefs().getInt(AppConstants.LAST_READ_PAGE, -1);
    }

    private void touch(float downX, float upX) {
        View pages = reader.findViewById(R.id.bookPageAnimator);
        // Down and up come 50 ms apart at height 100. An equal x is a tap on that side; a
        // different x is a swipe from downX towards upX.
        pages.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, downX, 100, 0));
        pages.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, upX, 100, 0));
        idle();
    }

    private int lastPage() {
        return reader.getChapterVO().getPages().size() - 1;
    }

    /** Pixels of the given colour in what the shown page draws. */
    private int drawn(int color) {
        // Only exact ARGB matches count, so anti-aliased edge pixels of the text are left out.
        View page = reader.findViewById(R.id.leftView);
        Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        page.draw(new Canvas(bitmap));
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) == color) count++;
            }
        }
        return count;
    }

    @Test
    public void readerLoadsTheChapterAndDrawsItsFirstPage() {
        open(1, 1, 0, 2, 0, 0);
        // The chapter has at least three pages, page 0 starts with the chapter title, and over 500
        // pixels of day-mode text are black.
        assertTrue(lastPage() >= 2);
        CommandVO title = reader.getChapterVO().getPages().get(0).getCommands().get(0);
        assertEquals(CommandVO.COMMAND_TYPE.TITLE, title.commandType);
        assertEquals(new MenuData().getSubmenuTitles().get(0).get(0), title.script);
        assertTrue(drawn(Color.BLACK) > 500);
    }

    @Test
    public void tapsAndSwipesTurnPagesAndCrossChapters() {
        open(1, 1, 0, 2, 0, 0);
        touch(300, 300); // tap on the right half
        // The tap moved to page 1, and the animator now shows child 1.
        assertEquals("1/1", position());
        assertEquals(1, ((android.widget.ViewAnimator) reader.findViewById(R.id.bookPageAnimator)).getDisplayedChild());
        touch(250, 50); // swipe to the left
        assertEquals("1/2", position());
        touch(20, 20); // tap on the left half
        touch(50, 250); // swipe to the right
        assertEquals("1/0", position());
        touch(20, 20);
        // Page 0 of chapter 1 has nothing before it, so a back tap only shows a toast.
        assertEquals("You are at beginning of the section, please go back to main menu", ShadowToast.getTextOfLatestToast());
        // These are forward taps from page 0, lastPage() times; the one after them shows the end
        // toast.
        for (int i = 0; i < lastPage(); i++) touch(300, 300);
        touch(300, 300);
        assertEquals("You are at end of the section, please go back to main menu", ShadowToast.getTextOfLatestToast());

        open(2, 2, 0, 4, 0, 0);
        // Back from page 0 of chapter 2 loads chapter 1 at its last page, whose index lastPage()
        // now gives. A forward tap from there returns to chapter 2, page 0.
        touch(20, 20);
        assertTrue(lastPage() > 0);
        assertEquals("1/" + lastPage(), position());
        touch(300, 300);
        assertEquals("2/0", position());
    }

    @Test
    public void menuSlidesInAndItsSpinnersChangeSizeFaceAndMode() {
        open(1, 1, 2, 2, 0, 0);
        View menu = reader.findViewById(R.id.menuBar);
        // The hidden menu bar sits one height above its place; 0.5 allows for float rounding.
        assertEquals(-menu.getHeight(), menu.getTranslationY(), 0.5f);
        shadowOf(reader).clickMenuItem(R.id.action_settings);
        idle();
        assertEquals(0, menu.getTranslationY(), 0.5f);
        touch(300, 300); // turns to page 3; the long press below must turn none
        View pages = reader.findViewById(R.id.bookPageAnimator);
        // A long press: down, two seconds idle, a two-pixel move, then up at 2050 ms.
        pages.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0));
        idle();
        pages.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_MOVE, 302, 101, 0));
        pages.dispatchTouchEvent(MotionEvent.obtain(0, 2050, MotionEvent.ACTION_UP, 302, 101, 0));
        idle();
        assertEquals(0, menu.getTranslationY(), 0.5f);
        assertEquals("1/3", position()); // the long press, with a slight move, turned no page
        touch(300, 300); // the next tap slides the open menu away
        assertEquals(-menu.getHeight(), menu.getTranslationY(), 0.5f);

        int pagesAtMedium = lastPage();
        ((Spinner) reader.findViewById(R.id.spinner_font_size)).setSelection(4);
        idle();
        assertTrue(lastPage() > pagesAtMedium);
        assertEquals("1/0", position());
        assertEquals(-menu.getHeight(), menu.getTranslationY(), 0.5f);

        ((Spinner) reader.findViewById(R.id.spinner_font)).setSelection(1);
        idle();
        // Font index 1 puts SANS_SERIF on the reader's paint.
        assertSame(Typeface.SANS_SERIF, reader.getPaint().getTypeface());
        assertTrue(tracked("Font"));

        ((Spinner) reader.findViewById(R.id.spinner_mode)).setSelection(1);
        idle();
        // Mode 1 is night: a black background and over 500 white text pixels. Mode 3 later sets a
        // bitmap background.
        assertEquals(Color.BLACK, ((ColorDrawable) reader.findViewById(R.id.root_layout).getBackground()).getColor());
        assertTrue(drawn(Color.WHITE) > 500);
        assertTrue(tracked("Night"));
        ((Spinner) reader.findViewById(R.id.spinner_mode)).setSelection(3);
        idle();
        assertTrue(reader.findViewById(R.id.root_layout).getBackground() instanceof BitmapDrawable);
    }

    @Test
    public void bookmarkButtonStoresThePage() {
        open(1, 1, 1, 3, 2, 2);
        reader.findViewById(R.id.add_bookmark).performClick();
        idle();
        String text = "";
        // The page's paragraph scripts are joined without separators, so the saved text can be
        // checked as their start.
        for (CommandVO command : reader.getChapterVO().getPages().get(1).getCommands()) {
            if (command.commandType == CommandVO.COMMAND_TYPE.PARAGRAPH) text += command.script;
        }
        String stored = prefs().getString(AppConstants.APP_PREF_FAVORITE_PAGE, "");
        // The fields are section 1, chapter 1, page 1, mode 2, size 3, face 2. The prefix is 14
        // characters long, so substring(14) is the saved text, which must be over 256 characters.
        assertTrue(stored.startsWith("~~1~1~1~2~3~2~"));
        String saved = stored.substring(14);
        assertTrue(saved.length() > 256 && text.startsWith(saved));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Bookmarks", shadowOf(dialog).getTitle().toString());
        assertTrue(tracked("Bookmark"));
    }

    @Test
    public void afterElevenBookmarksDeleteRemovesTheChosenOne() {
        open(2, 1, 0, 4, 0, 0);
        List<String> added = new ArrayList<>();
        // Each bookmark is taken on a new page, and the last ~~ record just stored is kept for
        // comparison.
        for (int i = 0; i < 11; i++) {
            reader.findViewById(R.id.add_bookmark).performClick();
            String[] records = prefs().getString(AppConstants.APP_PREF_FAVORITE_PAGE, "").split("~~");
            added.add(records[records.length - 1]);
            touch(300, 300);
        }
        ActivityController<LaunchActivity> launch = Robolectric.buildActivity(LaunchActivity.class).setup();
        ListView list = launch.get().findViewById(R.id.bookmarks_view);
        // Eleven bookmarks were added but the list holds ten: the oldest, added[0], is gone, and
        // the rest stay in order.
        assertEquals(added.subList(1, 11), shown(list));

        // List row 3 is added[4], since the list starts at added[1]. The negative button deletes
        // it, leaving nine rows.
        list.performItemClick(null, 3, 3);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        added.remove(4);
        list = launch.get().findViewById(R.id.bookmarks_view);
        assertEquals(added.subList(1, 10), shown(list));
    }

    /** Each listed bookmark as the record it was stored from. */
    private static List<String> shown(ListView list) {
        List<String> records = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            BookmarkFragment b = (BookmarkFragment) list.getAdapter().getItem(i);
            // Fields are joined in stored record order without the leading ~~, so each row
            // compares equal to its added record.
            records.add(b.getSectionId() + "~" + b.getChapterId() + "~" + b.getPageNo() + "~" + b.getReadMode()
                    + "~" + b.getFontSize() + "~" + b.getFontFace() + "~" + b.getPageContent());
        }
        return records;
    }

    @Test
    public void positionIsSavedOnOpenPauseAndBack() {
        // Opening alone saves the section, page and settings, before any pause.
        open(1, 1, 2, 3, 1, 2);
        assertEquals(1, prefs().getInt(AppConstants.LAST_READ_SECTION, 0));
        assertEquals(2, prefs().getInt(AppConstants.LAST_READ_PAGE, 0));
        assertEquals(3, prefs().getInt(AppConstants.LAST_READ_FONT_SIZE, 0));
        assertEquals(1, prefs().getInt(AppConstants.LAST_READ_FONT, 0));
        assertEquals(2, prefs().getInt(AppConstants.LAST_READ_LAYOUT, 0));
        touch(300, 300);
        assertEquals("1/3", position());
        touch(300, 300);
        // Two taps from page 2 reach page 4; back saves that page at once, and the chapter stays
        // loaded.
        reader.onBackPressed();
        assertEquals(4, prefs().getInt(AppConstants.LAST_READ_PAGE, 0));
        assertNotNull(reader.getChapterVO());
    }
}
