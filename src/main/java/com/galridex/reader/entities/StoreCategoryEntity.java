/*
 * Mutable category record that screens fill through setters and pass whole as a Serializable extra
 * or bundle argument, as BlogActivity and StoreFragment do. The text fields and the path start
 * non-null, so a category built with only a title still serializes and reads back empty strings
 * and an empty list.
 */
package com.galridex.reader.entities;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A store or blog category: its title, its path from the top level (breadCrum, the top level
 * first), its level (1 for the top), the number of items it holds and the filter (queryData, JSON
 * text) the store sends to list them. Passed between screens as a Serializable extra.
 */
public class StoreCategoryEntity implements Serializable {

    private String title = "";
    /**
     * The getter returns this same list, so a caller that adds to it changes the entity itself.
     */
    private ArrayList<String> breadCrum = new ArrayList<>();
    private String queryData = "";
    /**
     * Defaults to 0 until set; StoreFragment's view-all entry keeps 0, while blog categories are
     * set to 1.
     */
    private int level;
    private int count;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<String> getBreadCrum() {
        return breadCrum;
    }

    public void setBreadCrum(ArrayList<String> breadCrum) {
        this.breadCrum = breadCrum;
    }

    public String getQueryData() {
        return queryData;
    }

    public void setQueryData(String queryData) {
        this.queryData = queryData;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
