package com.whiture.apps.reader.data;

import java.util.ArrayList;
import java.util.List;

/** A chapter laid out into pages for one page size and one set of font sizes. */
public class ChapterVO {

    private final List<PageVO> pages = new ArrayList<>();

    public List<PageVO> getPages() {
        return pages;
    }
}
