/*
 * Holds one bookmark as plain values. Every field is set once in the constructor and only read
 * back through getters, so an instance never changes after it is built.
 */
package com.apps.hindi.ramdev.data;

/**
 * One saved bookmark: the titles shown in the list and the reader settings it reopens with.
 */
public class BookmarkFragment {

    private final String sectionTitle;
    private final String chapterTitle;
    private final String pageContent;
    private final int pageNo;
    /**
     * readMode, fontSize and fontFace are the reader's setting indexes. Opening a bookmark passes
     * them on as the readingMode, fontSize and fontFace extras.
     */
    private final int readMode;
    private final int fontSize;
    private final int fontFace;
    /**
     * chapterId and sectionId count from 1, while pageNo counts from 0. The bookmarks list shows
     * pageNo plus one, so page 0 reads as 1.
     */
    private final int chapterId;
    private final int sectionId;

    public BookmarkFragment(String sectionTitle, String chapterTitle, String pageContent, int pageNo,
            int readMode, int fontSize, int fontFace, int chapterId, int sectionId) {
        this.sectionTitle = sectionTitle;
        this.chapterTitle = chapterTitle;
        this.pageContent = pageContent;
        this.pageNo = pageNo;
        this.readMode = readMode;
        this.fontSize = fontSize;
        this.fontFace = fontFace;
        this.chapterId = chapterId;
        this.sectionId = sectionId;
    }

    public String getSectionTitle() {
        return sectionTitle;
    }

    public String getChapterTitle() {
        return chapterTitle;
    }

    public String getPageContent() {
        return pageContent;
    }

    public int getPageNo() {
        return pageNo;
    }

    public int getReadMode() {
        return readMode;
    }

    public int getFontSize() {
        return fontSize;
    }

    public int getFontFace() {
        return fontFace;
    }

    public int getChapterId() {
        return chapterId;
    }

    public int getSectionId() {
        return sectionId;
    }
}
