package com.whiture.apps.reader.data;

import java.util.ArrayList;
import java.util.List;

/**
 * One block of a page: a chapter title, a heading or a paragraph, as far as it fits on that page.
 * A paragraph that runs over a page break becomes one command on each page.
 */
public class CommandVO {

    public enum COMMAND_TYPE {
        TITLE, HEADING, PARAGRAPH;

        /** The one rule for a block's size, shared by layout and drawing. */
        public float fontSize(float titleFontSize, float headerFontSize, float fontSize) {
            return this == TITLE ? titleFontSize : this == HEADING ? headerFontSize : fontSize;
        }
    }

    public COMMAND_TYPE commandType;
    /** The text of this command: its lines joined by spaces. */
    public String script = "";
    /** The text as laid out, one entry a line, drawn in this order. */
    public final List<String> lines = new ArrayList<>();

    public CommandVO(COMMAND_TYPE commandType) {
        this.commandType = commandType;
    }

    public void addLine(String line) {
        script = lines.isEmpty() ? line : script + " " + line;
        lines.add(line);
    }
}
