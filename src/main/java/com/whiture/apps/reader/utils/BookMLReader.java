package com.whiture.apps.reader.utils;

import android.content.res.AssetManager;
import android.graphics.Paint;
import android.util.Xml;

import com.whiture.apps.reader.data.ChapterVO;
import com.whiture.apps.reader.data.CommandVO;
import com.whiture.apps.reader.data.CommandVO.COMMAND_TYPE;
import com.whiture.apps.reader.data.PageVO;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads one section's book file from assets and lays a chapter of it out into pages. A book file
 * holds chapters in order, each with title, heading and paragraph elements:
 * {@code <book><chapter><title>…</title><heading>…</heading><paragraph>…</paragraph></chapter></book>}.
 * Every page keeps a first line of pageHeadingFontSize for its page number; each line then takes
 * its font size plus lineSpacing, and each block is followed by a gap of lineSpacing, as
 * PageRenderingEngine draws them.
 */
public class BookMLReader {

    private String path;

    public void init(String path) {
        this.path = path;
    }

    /**
     * chapterId counts from 1. contentPath and the flag are for books with images, which these
     * files are not. Throws when the file or the chapter is missing.
     */
    public ChapterVO loadChapter(int chapterId, AssetManager assets, Paint paint, float pageWidth,
            float pageHeight, float titleFontSize, float headerFontSize, int fontSize,
            float pageHeadingFontSize, float lineSpacing, String contentPath, boolean flag)
            throws IOException, XmlPullParserException {
        // A copy, so that the page being drawn meanwhile keeps its own text size.
        Paint measure = new Paint(paint);
        float top = pageHeadingFontSize + lineSpacing;
        ChapterVO chapter = new ChapterVO();
        PageVO page = new PageVO();
        float y = top;
        int chapterNo = 0;
        InputStream in = assets.open(path);
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) continue;
                if (parser.getName().equals("chapter")) {
                    if (++chapterNo > chapterId) break;
                    continue;
                }
                if (chapterNo != chapterId) continue;
                COMMAND_TYPE type = COMMAND_TYPE.valueOf(parser.getName().toUpperCase(Locale.ROOT));
                float size = type.fontSize(titleFontSize, headerFontSize, fontSize);
                measure.setTextSize(size);
                CommandVO command = null;
                for (String line : breakLines(parser.nextText(), measure, pageWidth)) {
                    if (y + size + lineSpacing > pageHeight && !page.getCommands().isEmpty()) {
                        chapter.getPages().add(page);
                        page = new PageVO();
                        y = top;
                        command = null;
                    }
                    if (command == null) {
                        command = new CommandVO(type);
                        page.getCommands().add(command);
                    }
                    command.addLine(line);
                    y += size + lineSpacing;
                }
                y += lineSpacing;
            }
        } finally {
            in.close();
        }
        if (chapterNo < chapterId) {
            throw new IllegalArgumentException("No chapter " + chapterId + " in " + path);
        }
        if (!page.getCommands().isEmpty()) chapter.getPages().add(page);
        return chapter;
    }

    /** Fills each line with as many whole words as fit in width; a longer word stands alone. */
    private static List<String> breakLines(String text, Paint paint, float width) {
        List<String> lines = new ArrayList<>();
        String line = "";
        for (String word : text.trim().split("\\s+")) {
            String longer = line.isEmpty() ? word : line + " " + word;
            if (!line.isEmpty() && paint.measureText(longer) > width) {
                lines.add(line);
                longer = word;
            }
            line = longer;
        }
        if (!line.isEmpty()) lines.add(line);
        return lines;
    }
}
