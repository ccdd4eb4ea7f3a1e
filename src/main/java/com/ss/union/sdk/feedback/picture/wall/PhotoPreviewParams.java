package com.ss.union.sdk.feedback.picture.wall;

import java.util.ArrayList;

/**
 * What the picture wall shows: the pictures (Bundle key "picture_paths"), the one shown first
 * ("init_position") and whether pictures may be deleted ("show_delete").
 */
public class PhotoPreviewParams {

    public ArrayList<String> picturePaths;
    /**
     * Index into picturePaths of the picture shown first.
     */
    public int initPosition;
    public boolean showDelete;
}
