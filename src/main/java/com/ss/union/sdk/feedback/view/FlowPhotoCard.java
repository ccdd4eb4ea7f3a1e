/*
 * Shows a read-only row of photo thumbnails inside the "lg_feedback_photo_container" layout.
 * setData copies at most MAX_PHOTO_COUNT paths into mPaths. updateData then rebuilds one ImageView
 * per path and hides the whole card when there are none. Tapping a thumbnail opens the photo
 * preview page at that index, with deleting turned off.
 */
package com.ss.union.sdk.feedback.view;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ss.union.gamecommon.util.ContextUtil;
import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.sdk.base.page.navigation.PageNavigator;
import com.ss.union.sdk.feedback.picture.select.ImageLoader;
import com.ss.union.sdk.feedback.picture.wall.PhotoPreviewParams;

import java.util.ArrayList;
import java.util.List;

@Keep
public class FlowPhotoCard extends AddPhotoCard {

  /**
   * This is the card's own list of shown paths. It is rebuilt by every setData call and handed by
   * reference to the preview page.
   */
  private ArrayList<String> mPaths = new ArrayList<>();

  public FlowPhotoCard(Context context, AttributeSet attrs,
                       int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context, attrs, defStyleAttr);
  }

  public FlowPhotoCard(Context context) {
    this(context, null);
  }

  public FlowPhotoCard(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  private void init(Context context, AttributeSet attrs, int defStyleAttr) {
  }


  @Override
  public void initView() {
    mllContainer = (LinearLayout) findViewById(
      ResourceHelper.getInstance().getIdentifier("id", "lg_feedback_photo_container"));
  }

  /**
   * 设置数据
   */
  public void setData(List<String> paths) {
    // Clearing first means that null or an empty list empties and hides the card. addAll copies
    // the clipped entries, so later changes to the caller's list do not alter mPaths.
    mPaths.clear();
    if (paths != null) {
      mPaths.addAll(clipData(paths));
    }
    updateData(mPaths);
  }

  /**
   * 截取paths 显示前三个
   */
  public List<String> clipData(List<String> paths) {
    // If MAX_PHOTO_COUNT were 3, five paths would give subList(0, 3), a view backed by the
    // caller's list. Null, empty or shorter lists come back unchanged.
    if (paths != null && !paths.isEmpty()) {
      if (paths.size() <= MAX_PHOTO_COUNT) {
        return paths;
      } else {
        return paths.subList(0, MAX_PHOTO_COUNT);
      }
    }
    return paths;
  }

  private void updateData(final List<String> paths) {
    if (paths == null || paths.isEmpty()) {
      mllContainer.removeAllViews();
      this.setVisibility(GONE);
      return;
    }
    this.setVisibility(VISIBLE);
    mllContainer.removeAllViews();
    for (int i = 0; i < paths.size(); i++) {
      final String path = paths.get(i);
      final ImageView imageView = getImageView(getContext(), false);
      // The index is copied into a final local so that each click listener opens the preview at
      // its own thumbnail.
      final int position = i;
      imageView.setOnClickListener(antiShake(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          jumpToDetail(position);
        }
      }));
      ImageLoader.loadImage(imageView, path);
      //itemView的margin
      if (i != 0) {
        setMarginStart(imageView, MARGIN_START_OF_PHOTO);
      }
      mllContainer.addView(imageView);
    }
  }


  private void jumpToDetail(int position) {
    PhotoPreviewParams params = new PhotoPreviewParams();
    // The preview gets mPaths itself rather than a copy, with initPosition set to the tapped
    // index. When no Activity can be found from the context, nothing opens.
    params.picturePaths = mPaths;
    params.initPosition = position;
    params.showDelete = false;
    Activity activity = ContextUtil.getActivity(getContext());
    if (activity != null)
      PageNavigator.openPhotoPreview(activity, params, this);
  }
}
