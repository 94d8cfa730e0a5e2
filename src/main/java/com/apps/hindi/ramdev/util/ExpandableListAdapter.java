/*
 * Feeds a two-level list to an ExpandableListView. Group rows come from the titles list, and child
 * rows come from the list stored under the group's position in the subtitles map. Both kinds of
 * row are built by one helper that reuses a recycled row, sets its text and applies the shared
 * typeface. Ids are plain positions and are declared unstable.
 */
package com.apps.hindi.ramdev.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * Contents list: section titles as groups, each with its chapter titles as children, all in the
 * given typeface.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {

    private final LayoutInflater inflater;
    private final List<String> titles;
    /**
     * Keyed by group position from 0, not by section number. Every position below titles.size()
     * needs a list here: for a missing key, get returns null and the size or get call on it
     * throws.
     */
    private final HashMap<Integer, List<String>> subtitles;
    private final Typeface typeface;

    public ExpandableListAdapter(Context context, List<String> titles,
            HashMap<Integer, List<String>> subtitles, Typeface typeface) {
        this.inflater = LayoutInflater.from(context);
        this.titles = titles;
        this.subtitles = subtitles;
        this.typeface = typeface;
    }

    @Override
    public int getGroupCount() {
        return titles.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return subtitles.get(groupPosition).size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return titles.get(groupPosition);
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        return subtitles.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // This is only the child's position within its group, so children of different groups
        // share ids.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return textView(android.R.layout.simple_expandable_list_item_1, getGroup(groupPosition), convertView, parent);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        return textView(android.R.layout.simple_list_item_1, getChild(groupPosition, childPosition), convertView, parent);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private View textView(int layout, String text, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is. Both built-in layouts are a single TextView, which is
        // what the cast relies on.
        TextView view = (TextView) (convertView != null ? convertView : inflater.inflate(layout, parent, false));
        // Text and typeface are set on every call, because a reused row still carries the text of
        // the row it showed before.
        view.setText(text);
        view.setTypeface(typeface);
        return view;
    }
}
