/*
 * Forwards updateView to one static listener shared by all instances; when no listener is set,
 * nothing is called.
 */
package com.braravia.ab.views;

public class UpdateView {

    private static UpdateViewInterface callback;

    public void setUpdateViewListener(UpdateViewInterface listener) {
        callback = listener;
    }

    public void setUpdateView() {
        if (callback != null) {
            callback.updateView();
        }
    }
}
