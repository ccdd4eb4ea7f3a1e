package com.ss.union.sdk.feedback.picture.wall;

import java.util.List;

/**
 * Told when the picture wall closes: the pictures kept and the ones deleted there.
 */
public interface PictureWallListener {

    void onResult(List<String> reservePaths, List<String> deletedPaths);
}
