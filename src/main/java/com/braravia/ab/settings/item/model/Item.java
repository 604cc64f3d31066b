/*
 * Lets list rows report whether they are a section header or a submenu entry.
 */
package com.braravia.ab.settings.item.model;

public interface Item {
    public boolean isSection();

    public boolean isSubMenu();
}
