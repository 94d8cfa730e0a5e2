/*
 * Checks how BookMLReader splits a chapter from a BookML asset into pages, running under
 * Robolectric with native graphics so that Paint.measureText gives real text widths. The load
 * helper passes the fixed layout values and a chosen page height to loadChapter. The tests rebuild
 * each page's height from its commands and lines, rejoin paragraphs split across pages, and
 * compare each chapter's first command with the menu titles.
 */
package com.whiture.apps.reader.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Paint;

import com.apps.hindi.ramdev.data.MenuData;
import com.whiture.apps.reader.data.ChapterVO;
import com.whiture.apps.reader.data.CommandVO;
import com.whiture.apps.reader.data.CommandVO.COMMAND_TYPE;
import com.whiture.apps.reader.data.PageVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookMLReaderTest {

    /**
     * The height checks below model each line as advancing its text size plus SPACING, each
     * command as adding one more SPACING, and each page as starting at PAGE_NO + SPACING.
     */
    private static final float WIDTH = 300, TITLE = 27, HEADER = 22.5f, PAGE_NO = 13.5f, SPACING = 9;
    private static final int FONT = 18;
    private final Paint paint = new Paint();

    private ChapterVO load(String file, int chapter, float height) throws Exception {
        BookMLReader reader = new BookMLReader();
        reader.init(file);
        return reader.loadChapter(chapter, RuntimeEnvironment.getApplication().getAssets(), paint, WIDTH, height,
                TITLE, HEADER, FONT, PAGE_NO, SPACING, "null/", false);
    }

    /**
     * Titles use 27, headings 22.5 and every other command type the body size of 18.
     */
    private static float size(CommandVO command) {
        return command.commandType == COMMAND_TYPE.TITLE ? TITLE : command.commandType == COMMAND_TYPE.HEADING ? HEADER : FONT;
    }

    @Test
    public void pagesBreakWhenTheNextLineWouldNotFitAndLinesFitTheWidth() throws Exception {
        float height = 400;
        List<PageVO> pages = load("bml/part1.bml", 1, height).getPages();
        assertTrue(pages.size() > 3);
        for (int p = 0; p < pages.size(); p++) {
            // For example, a page whose only command is a two-line paragraph reaches 13.5 + 9 + 2
            // × (18 + 9) + 9 = 85.5.
            float y = PAGE_NO + SPACING;
            for (CommandVO command : pages.get(p).getCommands()) {
                paint.setTextSize(size(command));
                for (String line : command.lines) {
                    assertTrue(line, paint.measureText(line) <= WIDTH);
                    y += size(command) + SPACING;
                }
                y += SPACING;
            }
            // The trailing SPACING added after the last command is taken off before comparing with
            // the page height.
            assertTrue(y - SPACING <= height);
            if (p + 1 < pages.size()) {
                CommandVO next = pages.get(p + 1).getCommands().get(0);
                // The first line of the next page's first command must not have fit, or this page
                // was cut short.
                assertTrue("page " + p + " breaks early", y + size(next) + SPACING > height);
            }
        }
    }

    @Test
    public void aLongParagraphRunsOnToTheNextPageAndTheLastPageEndsTheChapter() throws Exception {
        // This height is large enough that the whole chapter lands on one page, so its paragraphs
        // can be compared unsplit.
        List<PageVO> whole = load("bml/part1.bml", 1, 100000).getPages();
        assertEquals(1, whole.size());
        List<PageVO> pages = load("bml/part1.bml", 1, 300).getPages();
        int split = 0;
        for (int p = 1; p < pages.size(); p++) {
            List<CommandVO> before = pages.get(p - 1).getCommands();
            CommandVO end = before.get(before.size() - 1);
            CommandVO start = pages.get(p).getCommands().get(0);
            if (end.commandType != COMMAND_TYPE.PARAGRAPH || start.commandType != COMMAND_TYPE.PARAGRAPH) continue;
            // A paragraph split at a page break must equal the unsplit paragraph once its two
            // halves are joined with one space.
            String joined = end.script + " " + start.script;
            for (CommandVO paragraph : whole.get(0).getCommands()) {
                if (paragraph.script.equals(joined)) split++;
            }
        }
        assertTrue(split > 0);
        List<CommandVO> last = pages.get(pages.size() - 1).getCommands();
        // The chapter's final paragraph must end the last page.
        assertTrue(last.get(last.size() - 1).script.endsWith("लाखों लोगों तक पहुँच सकता है।"));
    }

    @Test
    public void eachChapterOpensWithItsTitleAndAMissingOneThrows() throws Exception {
        MenuData menu = new MenuData();
        for (int section = 1; section <= 2; section++) {
            // The submenu title lists are indexed from 0 by section, and each list holds one title
            // per chapter, in order.
            List<String> titles = menu.getSubmenuTitles().get(section - 1);
            for (int chapter = 1; chapter <= titles.size(); chapter++) {
                CommandVO first = load("bml/part" + section + ".bml", chapter, 460).getPages().get(0).getCommands().get(0);
                assertEquals(titles.get(chapter - 1), first.script);
            }
            try {
                // Asking for one chapter past the last must throw IllegalArgumentException, while
                // part3.bml must throw IOException.
                load("bml/part" + section + ".bml", titles.size() + 1, 460);
                fail("chapter " + (titles.size() + 1) + " of section " + section);
            } catch (IllegalArgumentException expected) {
            }
        }
        try {
            load("bml/part3.bml", 1, 460);
            fail("section 3");
        } catch (java.io.IOException expected) {
        }
    }
}
