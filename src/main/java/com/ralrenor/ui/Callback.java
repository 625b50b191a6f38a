package com.ralrenor.ui;

/**
 * Called when a link in the dialog's agreement line is tapped.
 */
public interface Callback {
    /**
     * Takes and returns nothing, so any state must live in the implementing object.
     */
    public void doCallBack();
}
