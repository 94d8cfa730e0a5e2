package com.whiture.apps.reader.data;

import java.util.ArrayList;
import java.util.List;

/** One screen of a chapter: the commands drawn on it, top to bottom. */
public class PageVO {

    private final List<CommandVO> commands = new ArrayList<>();

    public List<CommandVO> getCommands() {
        return commands;
    }
}
