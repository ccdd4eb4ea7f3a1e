package com.ss.union.sdk.feedback.picture.select;

/**
 * Where the user chose to take a picture from: the album or the camera.
 */
public interface CompressCallback {

    /**
     * Called when the user picks the album as the picture's source.
     */
    void onChooseAlbum();

    void onChooseCamera();
}
