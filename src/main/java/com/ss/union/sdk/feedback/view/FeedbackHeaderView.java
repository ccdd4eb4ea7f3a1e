/*
 * Builds the header bar of the feedback screens from the "lg_feedback_header" layout: a title, a
 * back icon, a close label, and a record entry with a red dot. The constructors resolve the title
 * text from XML attributes once. initView later finds the child views by resource name and pushes
 * that title into them. The show and listen methods then toggle the record entry and its dot, and
 * attach click listeners, each wrapped with antiShake, to the child views.
 */
package com.ss.union.sdk.feedback.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.gamecommon.util.ToastUtils;

@Keep
public class FeedbackHeaderView extends CardView {

  private View mTvRecord;
  private View mRecordDot;
  private ImageView mIvBack;
  private TextView mTvClose;
  private TextView mTvTitle;
  private String mTitleStr;

  public FeedbackHeaderView(@NonNull Context context) {
    this(context, null);
  }

  public FeedbackHeaderView(@NonNull Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public FeedbackHeaderView(@NonNull Context context, @Nullable AttributeSet attrs,
                            int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context, attrs, defStyleAttr);
  }

  /**
   * The styleable array and index are looked up by name through ResourceHelper. When the titleText
   * attribute is missing or empty, the "lg_user_feedback_title" string is used instead. When attrs
   * is null, mTitleStr stays null.
   */
  private void init(Context context, AttributeSet attrs, int defStyleAttr) {
    if (attrs != null) {
      TypedArray typedArray = null;
      try {
        typedArray = context
          .obtainStyledAttributes(attrs,
            ResourceHelper.getInstance().getStyleableArray("styleable", "FeedbackHeaderView"),
            defStyleAttr, 0);
        mTitleStr = typedArray
          .getString(ResourceHelper.getInstance().getStyleableIndex("styleable", "FeedbackHeaderView_titleText"));
        if (TextUtils.isEmpty(mTitleStr)) {
          mTitleStr = ResourceHelper.getInstance().getString("lg_user_feedback_title");
        }
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        // The TypedArray is recycled in finally, so it is released even when a lookup throws; such
        // an exception only leaves the title unset.
        if (typedArray != null) {
          typedArray.recycle();
        }
      }
    }
  }

  @Override
  public void initView() {
    super.initView();
    mIvBack = (ImageView) findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_user_feedback_back"));
    mTvClose = (TextView) findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_user_feedback_close"));
    mTvRecord = findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_user_feedback_record"));
    mRecordDot = findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_user_feedback_record_reddot"));
    mTvTitle = (TextView) findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_user_feedback_title"));
    mTvTitle.setText(mTitleStr);
    // The record entry and its red dot stay hidden until showRecord or showRecordRedDot is called
    // with true.
    mTvRecord.setVisibility(GONE);
    mRecordDot.setVisibility(GONE);
    ToastUtils.expandTouchArea(mIvBack,5);
  }

  public void showRecord(boolean show) {
    if (show) {
      mTvRecord.setVisibility(VISIBLE);
    } else {
      mTvRecord.setVisibility(GONE);
    }
  }

  public void showRecordRedDot(boolean show){
    if(show){
      mRecordDot.setVisibility(VISIBLE);
    }else{
      mRecordDot.setVisibility(GONE);
    }
  }

  /**
   * Each listen method does nothing while its view has not been found, so it takes effect only
   * when called after initView.
   */
  public void listenBack(OnClickListener clickListener) {
    if (mIvBack != null) {
      mIvBack.setOnClickListener(antiShake(clickListener));
    }
  }

  public void listenClose(OnClickListener clickListener) {
    if (mTvClose != null) {
      mTvClose.setOnClickListener(antiShake(clickListener));
    }
  }

  public void listenJumpFeedbackRecord(OnClickListener clickListener) {
    if (mTvRecord != null) {
      mTvRecord.setOnClickListener(antiShake(clickListener));
    }
  }

  @Override
  public String getLayoutName() {
    return "lg_feedback_header";
  }
}
