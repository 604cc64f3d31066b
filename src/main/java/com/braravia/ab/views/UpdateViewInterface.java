/*
 * Single callback that UpdateView fires on its registered listener.
 */
package com.braravia.ab.views;

public interface UpdateViewInterface {
    void updateView();
}
