/*
 * Overlay view that shows a cover image over the video until VideoPlayer reports that playback has
 * started, then hides it.
 */
package com.ss.union.sdk.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * 播放器上层的控制层：视频开始播放前显示封面
 */
public class VideoPlayerController extends FrameLayout {
    private final ImageView coverImageView;

    public VideoPlayerController(Context context) {
        super(context);
        coverImageView = new ImageView(context);
        coverImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(coverImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setThumbnail(Bitmap thumbnail) {
        coverImageView.setImageBitmap(thumbnail);
    }

    public ImageView getCoverImageView() {
        return coverImageView;
    }

    /**
     * Called from VideoPlayer.play; nothing here shows the cover again, so a restarted player
     * plays without it.
     */
    void onPlayStarted() {
        coverImageView.setVisibility(GONE);
    }
}
