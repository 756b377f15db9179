package com.banking.utils;

/**
 * One row of the tablet menus: its title, its id (the drawable id of the row's normal icon, which
 * the currentSelectedMenuId preference holds for the selected row) and the icon shown when selected.
 */
public class MenuItem2 {
    public String title;
    public int id;
    public int iconId;
}
