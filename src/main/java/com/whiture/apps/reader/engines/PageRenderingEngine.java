/*
 * Draws one laid-out page onto a canvas with a shared Paint. The constructor and the three setters
 * store sizes, spacing and colours, and drawPage reads them on each call, so a change takes effect
 * the next time a page is drawn. The vertical steps match the layout pass, so lines land where its
 * page breaks assumed.
 */
package com.whiture.apps.reader.engines;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.whiture.apps.reader.data.CommandVO;
import com.whiture.apps.reader.data.PageVO;

/**
 * Draws a page that BookMLReader laid out, with the same sizes and spacing: the page number
 * centred on the first line, then each command's lines, titles and headings in the heading
 * colour and paragraphs in the text colour.
 */
public class PageRenderingEngine {

    private final Paint paint;
    private final float pageWidth;
    private final float xOffset;
    private final float yOffset;
    /**
     * These fields are not final because the setters change them after construction.
     */
    private float lineSpacing;
    private float titleFontSize;
    private float headerFontSize;
    private float fontSize;
    private float pageHeadingFontSize;
    private int textColor;
    private int headingColor;

    /** imgsExist is for books with images, which these are not. */
    public PageRenderingEngine(Paint paint, float lineSpacing, float titleFontSize, float headerFontSize,
            int fontSize, float pageHeadingFontSize, float pageWidth, int textColor, int headingColor,
            float xOffset, float yOffset, boolean imgsExist) {
        this.paint = paint;
        this.pageWidth = pageWidth;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
        setLineSpacing(lineSpacing);
        setFontSizes(titleFontSize, headerFontSize, fontSize, pageHeadingFontSize);
        setFontColor(textColor, headingColor);
    }

    public void setFontColor(int textColor, int headingColor) {
        this.textColor = textColor;
        this.headingColor = headingColor;
    }

    public void setFontSizes(float titleFontSize, float headerFontSize, float fontSize, float pageHeadingFontSize) {
        this.titleFontSize = titleFontSize;
        this.headerFontSize = headerFontSize;
        this.fontSize = fontSize;
        this.pageHeadingFontSize = pageHeadingFontSize;
    }

    public void setLineSpacing(float lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    /** currentPage counts from 1. */
    public void drawPage(Canvas canvas, PageVO page, int currentPage, int totalPages) {
        paint.setColor(headingColor);
        paint.setTextSize(pageHeadingFontSize);
        // The page number is centred at xOffset plus half of pageWidth. Alignment goes back to
        // LEFT before the lines are drawn; otherwise every line would be centred on xOffset.
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(currentPage + " / " + totalPages, xOffset + pageWidth / 2, yOffset + pageHeadingFontSize, paint);
        paint.setTextAlign(Paint.Align.LEFT);
        float y = yOffset + pageHeadingFontSize + lineSpacing;
        for (CommandVO command : page.getCommands()) {
            float size = command.commandType.fontSize(titleFontSize, headerFontSize, fontSize);
            paint.setTextSize(size);
            paint.setColor(command.commandType == CommandVO.COMMAND_TYPE.PARAGRAPH ? textColor : headingColor);
            for (String line : command.lines) {
                // Each baseline sits at the line's top plus its size. With yOffset 0,
                // pageHeadingFontSize 20, lineSpacing 10 and a two-line paragraph of size 30, the
                // number sits at 20 and y starts at 30. The lines go at 60 and 100, y ends at 110,
                // and the gap after the block brings it to 120.
                canvas.drawText(line, xOffset, y + size, paint);
                y += size + lineSpacing;
            }
            y += lineSpacing;
        }
    }
}
