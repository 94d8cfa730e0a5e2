/*
 * Supplies the app's fixed menu text: a title, the top-level menu titles, and submenu titles
 * grouped by menu. getSubmenuTitles pairs each top-level title's position with a submenu list, so
 * the positions in getMenuTitles and the cases in getSubmenusList must stay in step.
 */
package com.apps.hindi.ramdev.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This class includes all Menu String data
 */
public class MenuData {

    public String getAppTitle() {
        return "स्वामी रामदेव";
    }

    /**
     * A new list is built on each call, and each title's position here becomes its menu index.
     */
    public List<String> getMenuTitles() {
        List<String> menus = new ArrayList<>();
        menus.add("स्वामी रामदेव Life");
        menus.add("स्वामी रामदेव Articles");
        return menus;
    }

    /**
     * There is no default case, so an index with no case gives an empty list.
     */
    private List<String> getSubmenusList (int menuNo) {
        List<String> menus = new ArrayList<>();
        switch (menuNo){
            case 0:
                menus.add("स्वामी रामदेव जीवन चरित्र");
                break;
            case 1:
                menus.add("स्वामी रामदेव के प्रमुख कार्य");
                menus.add("बचपन में बहुत मोटा था : बाबा रामदेव");
                menus.add("रामदेव विचारधारा");
                menus.add("बाबा रामदेव की लोकप्रियता");
                menus.add("बाबा रामदेव व्यक्तित्व");
                menus.add("बाबा रामदेव योग और स्वास्थ्य");
                menus.add("रामदेव और समाज");
                menus.add("हर मर्ज की दवा : स्वामी रामदेव");
                break;
        }
        return menus;
    }

    /**
     * For the two current titles, this gives keys 0 and 1, holding one and eight submenu titles.
     */
    public HashMap<Integer, List<String>> getSubmenuTitles() {
        HashMap<Integer, List<String>> submenuTitles = new HashMap<>();
        List<String> menuTitles = getMenuTitles();
        for (int i=0; i < menuTitles.size(); i++) {
            submenuTitles.put(i, getSubmenusList(i));
        }
        return submenuTitles;
    }

}
