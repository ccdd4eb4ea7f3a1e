package com.ss.union.sdk.common.dialog.model;

/**
 * What a simple SDK dialog shows; singleButton leaves out its cancel button.
 */
public class DialogInfo {
    /**
     * Defaults to false, so a new DialogInfo shows both buttons.
     */
    public boolean singleButton;
    public String title;
    public String content;
    public String buttonText;
}
