/*
 * Holds one day of a sheet: a title, a date string and a list of rows that starts empty. getItems
 * returns the live list, so adding to it changes the group, and setItems swaps the whole list.
 */
package com.prisanix.common;

import java.util.ArrayList;

/**
 * One day of a time sheet: its title, date and clock rows.
 */
public class ExpandListGroup {
    private String name;
    private String date;
    private ArrayList<ExpandListChild> items = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public ArrayList<ExpandListChild> getItems() {
        return items;
    }

    public void setItems(ArrayList<ExpandListChild> items) {
        this.items = items;
    }
}
