/*
 * A view that holds a page, its page number and the page count, and hands them to the rendering
 * engine each time it draws.
 */
package com.whiture.apps.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.whiture.apps.reader.data.PageVO;
import com.whiture.apps.reader.engines.PageRenderingEngine;

/** One page of the reader: draws its PageVO through the rendering engine. */
public class PaperView extends View {

    private PageRenderingEngine renderingEngine;
    private int totalPages;
    private int currentPage;
    private PageVO pageVO;

    public PaperView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRenderingEngine(PageRenderingEngine renderingEngine) {
        this.renderingEngine = renderingEngine;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void setPageVO(PageVO pageVO) {
        this.pageVO = pageVO;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until both the engine and the page are set. None of the setters calls
        // invalidate, so a new value shows only on the next redraw.
        if (renderingEngine != null && pageVO != null) {
            renderingEngine.drawPage(canvas, pageVO, currentPage, totalPages);
        }
    }
}
