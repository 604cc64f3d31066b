/*
 * An EntrySubItem row that reports being neither a submenu nor a section.
 */
package com.braravia.ab.settings.item.model;

public class EntryItem extends EntrySubItem {

    @Override
    public boolean isSubMenu() {
        return false;
    }

    @Override
    public boolean isSection() {
        return false;
    }
}
