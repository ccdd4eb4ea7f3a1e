/*
 * Shows a full-screen feedback form inside a dialog: the user picks a question type, writes a
 * description, may add photos and a phone number, and submits. After initData has built the
 * helpers and the main-thread handler, loadData shows a spinner, starts a 5-second timeout and
 * asks FeedbackRequest for the question types. Request results come back through messageHandler
 * into handleMsg, where what 10 or 11 and the result object's class choose between filling the
 * types, falling back to local types, opening the success page or showing a failure toast.
 * Submission may first wait for photo compression and an image upload. When the dialog is
 * dismissed, it restores the saved screen orientation and reports isSubmitSuccess to the callback.
 */
package com.ss.union.sdk.feedback.fragment;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ss.union.gamecommon.util.ContextUtil;
import com.ss.union.gamecommon.util.DeviceUtils;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.gamecommon.util.SpanBuilder;
import com.ss.union.gamecommon.util.MessageHandler;
import com.ss.union.login.sdk.callback.LGSimpleHttpRequestCallback;
import com.ss.union.login.sdk.callback.LGUserFeedbackCallback;
import com.ss.union.okhttp3.Call;
import com.ss.union.sdk.base.SdkContext;
import com.ss.union.sdk.base.dialog.BaseDialogFragment;
import com.ss.union.sdk.base.dialog.BaseFragment;
import com.ss.union.sdk.base.helper.KeyboardWatcher;
import com.ss.union.sdk.base.helper.LoadingHelper;
import com.ss.union.sdk.base.toast.MessageDispatcher;
import com.ss.union.sdk.feedback.adapter.FeedbackQuestionAdapter;
import com.ss.union.sdk.feedback.bean.FeedbackImage;
import com.ss.union.sdk.feedback.bean.FeedbackListResult;
import com.ss.union.sdk.feedback.bean.FeedbackSubmission;
import com.ss.union.sdk.feedback.bean.LGFeedbackStatus;
import com.ss.union.sdk.feedback.picture.select.ImageLoader;
import com.ss.union.sdk.feedback.api.FeedbackRequest;
import com.ss.union.sdk.feedback.request.api.FeedbackApi;
import com.ss.union.sdk.feedback.view.AddPhotoCard;
import com.ss.union.sdk.feedback.view.FeedbackHeaderView;
import com.ss.union.sdk.feedback.view.NoNetWorkCard;
import com.ss.union.sdk.stats.StatsReporter;
import com.ss.union.sdk.views.KeyboardUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fragment only stores the last known unread state in isRedDotVisible and isSubmitSuccess; the
 * network helpers, the keyboard watcher and the handler are all created and torn down by its own
 * lifecycle methods.
 */
public class LGUserFeedbackFragment extends BaseFragment {
    /**
     * Argument key whose int value is read in initData and applied again to the host activity when
     * the dialog is dismissed.
     */
    public static String KEY_ACTIVITY_ORIENTATION = "key_activity_orientation";
    private int defaultHeight;
    private FeedbackRequest feedbackRequester;
    private FeedbackApi feedbackApi;
    private LoadingHelper loadingHelper;
    private LGUserFeedbackCallback feedbackCallback;
    private View decorView;
    private Call requestCall;
    private boolean isSubmitting = false;
    private boolean isShowing = false;
    /**
     * Mirrors the record red dot on the header; it is passed on to the success page so that page
     * can start in the same state.
     */
    private boolean isRedDotVisible = false;
    /**
     * Stays null when the arguments carry no orientation, and in that case the dismiss listener
     * leaves the orientation unchanged.
     */
    private Integer activityOrientation = null;
    private View scrollBody;

    /**
     * The arguments may hold KEY_ACTIVITY_ORIENTATION; no other key is read by this class.
     */
    public static LGUserFeedbackFragment newInstance(Bundle args) {
        LGUserFeedbackFragment fragment = new LGUserFeedbackFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The layout is inflated by hand in onCreateView, so no layout id is supplied here.
     */
    @Override
    protected int getLayoutId() {
        // 不需要获取
        return 0;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Reports the main-page-show stat once each time the fragment is created, not each time it
        // becomes visible again.
        super.onCreate(savedInstanceState);
        Map<String, String> params = new HashMap<>();
        params.put("feedback_show", "feedback_mainpage_show");
        StatsReporter.report(params);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Every view is looked up by resource name through ResourceHelper, so a renamed layout or
        // id shows up only at runtime, as a null field.
        View myView = inflater.inflate(ResourceHelper.getInstance().getIdentifier("layout", "lg_fragment_user_feedback"), container, false);

        frameView = myView.findViewById(ResourceHelper.getInstance().getIdentifier("id", "id_user_feedback_frame"));

        headerView = (FeedbackHeaderView) myView.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_feedback_header"));
        addPhotoCard = (AddPhotoCard) myView.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_feedback_card_add_photo"));
        contentView = myView.findViewById(ResourceHelper.getInstance().getIdentifier("id", "id_user_feedback_content"));
        bodyView = myView.findViewById(ResourceHelper.getInstance().getIdentifier("id", "id_user_feedback_body"));
        titleText = (TextView) myView.findViewById(ResourceHelper.getInstance().getIdentifier("id", "id_user_feedback_title"));
        dividerView = myView.findViewById(ResourceHelper.getInstance().getIdentifier("id", "id_user_feedback_line"));
        scrollView = (ScrollView) myView.findViewById(ResourceHelper.getInstance().getIdentifier("id", "id_user_feedback_scroll"));
        scrollBody = myView.findViewById(ResourceHelper.getInstance().getIdentifier("id", "id_user_feedback_scroll_body"));
        questionTypeTitle = (TextView) myView.findViewById(ResourceHelper.getInstance().getIdentifier("id", "id_user_feedback_question_type_title"));
        questionTypeGrid = (GridView) myView.findViewById(ResourceHelper.getInstance().getIdentifier("id", "id_user_feedback_question_types"));
        questionDescTitle = (TextView) myView.findViewById(ResourceHelper.getInstance().getIdentifier("id", "id_user_feedback_question_desc_title"));
        questionDescInput = (EditText) myView.findViewById(ResourceHelper.getInstance().getIdentifier("id", "id_user_feedback_question_desc"));
        wordsLeftText = (TextView) myView.findViewById(ResourceHelper.getInstance().getIdentifier("id", "id_user_feedback_question_desc_words_left"));
        submitButton = (TextView) myView.findViewById(ResourceHelper.getInstance().getIdentifier("id", "id_user_feedback_question_submit"));
        phoneInput = (EditText) myView.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_feedback_et_input_phone"));
        loadingLayout = (RelativeLayout) myView.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_rl_loading"));
        loadingImage = (ImageView) myView.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_iv_loading"));
        noNetworkCard = (NoNetWorkCard) myView.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_feedback_no_network"));
        return myView;
    }

    private View frameView;
    private FeedbackHeaderView headerView;
    private View contentView;
    private View bodyView;
    private TextView titleText;
    private View dividerView;
    private ScrollView scrollView;
    private TextView questionTypeTitle;
    private GridView questionTypeGrid;
    private TextView questionDescTitle;
    private EditText questionDescInput;
    private TextView wordsLeftText;
    private TextView submitButton;
    private AddPhotoCard addPhotoCard;
    private EditText phoneInput;
    private RelativeLayout loadingLayout;
    private ImageView loadingImage;
    private NoNetWorkCard noNetworkCard;
    private FeedbackQuestionAdapter questionTypeAdapter;

    private Activity activity;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Set before calling super, so the field is already filled while the base implementation
        // runs; initHelpers later builds FeedbackRequest from it.
        this.activity = getActivity();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void loadData() {
        // 展示正在加载的动画
        showLoading();

        // With no network the timeout is never posted and no request is sent, so the screen stays
        // on the no-network card until the retry click calls loadData again.
        if (!DeviceUtils.isNetworkAvailable(SdkContext.getContext())) {
            showNoNetwork();
        } else {
            // Drops any timeout left from an earlier attempt, so only one 5-second timer is
            // pending at a time.
            handler.removeCallbacksAndMessages(null);
            // 超时后按获取失败处理
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Message msg = new Message();
                    msg.what = 11;
                    msg.obj = new FeedbackListResult();
                    handleMsg(msg);
                }
            }, 5000L);

            // The result is posted to messageHandler and handled in handleMsg, not returned here.
            requestFeedbackList();

            // Runs alongside the list request and updates only the header red dot.
            checkUnreadReply();
        }
    }

    @Override
    protected void initData() {
        // Builds the request helpers; this uses the activity field, so onActivityCreated must have
        // stored it first.
        initHelpers();

        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey(KEY_ACTIVITY_ORIENTATION)) {
            activityOrientation = bundle.getInt(KEY_ACTIVITY_ORIENTATION);
        }
        // Main-thread handler used only for the load timeout; handleMsg and onDestroy clear it.
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected void initViews() {

        // Kept for animateTranslation, which reads the decor view's screen position on every
        // frame.
        decorView = activity.getWindow().getDecorView();

        int color = Color.parseColor("#FF9900");
        // Both section titles get the span from index 0 to 1 painted in #FF9900.
        questionTypeTitle.setText(SpanBuilder.from(ResourceHelper.getInstance().getString("lg_user_feedback_question_type_title"))
                .setColor(color, 0, 1).build());
        questionDescTitle.setText(SpanBuilder.from(ResourceHelper.getInstance().getString("lg_user_feedback_question_desc_title"))
                .setColor(color, 0, 1).build());
        questionTypeAdapter = new FeedbackQuestionAdapter(activity);
        questionTypeGrid.setAdapter(questionTypeAdapter);
        // The description field takes focus first, so the phone field's focus logic in
        // listenKeyboardFocus only starts once the user moves there.
        questionDescInput.requestFocus();

        listenKeyboardFocus();
    }

    // 监听电话输入框焦点变化，键盘弹起、收起
    private void listenKeyboardFocus() {

        // Returns without installing any keyboard handling when the main dialog or its Dialog is
        // not there yet.
        if (getMainDialog() == null) {
            return;
        }
        if (getMainDialog().getDialog() == null) {
            return;
        }
        // The window is looked up once here, and the listener closes over it for the rest of the
        // view's life.
        final Window window = getMainDialog().getDialog().getWindow();
        bodyView.getViewTreeObserver().addOnGlobalFocusChangeListener(new ViewTreeObserver.OnGlobalFocusChangeListener() {
            @Override
            public void onGlobalFocusChanged(View oldFocus, View newFocus) {
                if (window == null) {
                    return;
                }
                // The phone field sits low in the form, so it gets ADJUST_RESIZE plus a watcher
                // that scrolls it into view; any other focus goes back to ADJUST_PAN and stops the
                // watcher.
                if (newFocus == phoneInput) {
                    // 焦点在电话输入框时，调整输入法模式并监听键盘
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    listenKeyboard(window);
                } else {
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                    stopKeyboardListener();
                }
            }
        });
    }

    private KeyboardWatcher keyboardListener;

    // 监听键盘弹起，收起
    private void listenKeyboard(Window window) {
        // Each time the phone field gains focus a new watcher is created, after the old one stops.
        stopKeyboardListener();
        keyboardListener = KeyboardWatcher.watch(window, new KeyboardWatcher.Callback() {

            // Belongs to this watcher instance only, so a new watcher starts again from 0.
            private int savedScrollY = 0;

            @Override
            public void onKeyboardShow(int keyboardHeight) {
                // Remembers the scroll offset before jumping to the bottom, so the hide callback
                // can bring the form back to where the user was.
                savedScrollY = scrollView.getScrollY();
                scrollView.fullScroll(View.FOCUS_DOWN);
            }

            @Override
            public void onKeyboardHide(int lastKeyboardHeight) {
                scrollView.setScrollY(savedScrollY);
            }
        });
    }

    /**
     * Does nothing when no watcher has been created yet.
     */
    private void stopKeyboardListener() {
        if (keyboardListener != null) {
            keyboardListener.stop();
        }
    }


    /**
     * Keeps the flag and the header dot in step; checkUnreadReply is the only caller in this
     * class.
     */
    private void showRedDot() {
        isRedDotVisible = true;
        headerView.showRecordRedDot(true);
    }


    private void hideRedDot() {
        isRedDotVisible = false;
        headerView.showRecordRedDot(false);
    }

    @Override
    protected void bindListeners() {
        // 显示查看反馈记录
        headerView.showRecord(true);

        // Back and close share the same goBack behaviour.
        headerView.listenBack(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });

        headerView.listenClose(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });
        headerView.listenJumpFeedbackRecord(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the flag but leaves the header dot alone; onHiddenChanged refreshes both
                // from the server when this page shows again.
                hideKeyboard();
                isRedDotVisible = false;
                openFragment(LGFeedbackRecordFragment.newInstance());
            }
        });
        // Only logs compression results; submitFeedback registers its own listener through
        // asyncWaitCompressResult to carry on with the upload.
        addPhotoCard.addCompressListener(new AddPhotoCard.CompressListener() {
            @Override
            public void onSuccess(List<File> result) {
                StringBuilder sb = new StringBuilder();
                sb.append("fileCount: ").append(result.size()).append("\n");
                for (File file : result) {
                    sb.append(file.getAbsolutePath()).append("\n");
                }
                Logger.debug("LGUserFeedbackFragment", "压缩成功:" + sb.toString());
            }

            @Override
            public void onFail(List<Throwable> throwables) {
                Logger.debug("LGUserFeedbackFragment", "压缩失败: " + throwables.get(0).getMessage());
            }
        });
        questionTypeAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // After a type is picked, scrolls so the description section is at the top, then
                // checks again whether submit may be enabled.
                scrollView.smoothScrollTo(0, questionDescTitle.getTop());
                updateSubmitState();
            }
        });
        questionDescInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitState();

                // Counts the raw text, spaces included, while submitFeedback trims it first. For
                // example, "  abc  " shows 7/50 here but counts as 3 at submit time. The 50
                // matches the upper limit checked there.
                int count = questionDescInput.getText().length();
                wordsLeftText.setText(count + "/50");
            }
        });
        submitButton.setOnClickListener(wrapClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();

                submitFeedback();
            }
        }));
        // 提交按钮默认不可点击
        submitButton.setEnabled(false);
        // 点击空白处收起键盘
        scrollView.getChildAt(0).setOnClickListener(wrapClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
            }
        }));
        contentView.setOnClickListener(wrapClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
            }
        }));

        noNetworkCard.listenRetryClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying runs the whole load again, including the network check and a new
                // timeout.
                loadData();
            }
        });

        listenDialogClose();
    }

    private void listenDialogClose() {
        // Captured now because onDestroyView later sets the activity field to null, and the
        // dismiss may happen after that.
        final Activity hostActivity = getActivity();
        getMainDialog().setDismissListener(new BaseDialogFragment.DismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (activityOrientation != null) {
                    // 恢复原来的屏幕方向
                    ContextUtil.setOrientation(hostActivity, activityOrientation.intValue());
                }
                if (feedbackCallback != null) {
                    // Tells the caller whether a submission succeeded during this dialog's life;
                    // the value is false unless handleMsg received a FeedbackSubmission with what
                    // 10.
                    feedbackCallback.onClose(isSubmitSuccess);
                }

                // Frees the thumbnails cached while picking photos, once the whole feedback dialog
                // is gone.
                ImageLoader.clearCache();
            }
        });
    }

    private void hideKeyboard() {
        // Uses the base class content view both for its Context and as the view whose window loses
        // the keyboard.
        View decorView = getContentView();
        KeyboardUtils.hideKeyboard(decorView.getContext(), decorView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // With activity null, any request result that arrives later is dropped by handleMsg's
        // guard.
        activity = null;
        if (loadingHelper != null) {
            loadingHelper.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // 隐藏键盘复位机制
        hideKeyboardAndScroll();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Coming back, for example from the record page, asks the server again for unread replies
        // so the red dot is current.
        if (!hidden) {
            // 显示的时候，检查一下消息
            checkUnreadReply();
        }
    }

    private void hideKeyboardAndScroll() {
        KeyboardUtils.hideKeyboard(activity);
        animateInputPosition();
    }

    private void animateInputPosition() {
        // In landscape both heights are 0, so only the translation is animated; in portrait the
        // body height also moves from its measured height to defaultHeight.
        if (isLandscape()) {
            animateTranslation(contentView.getTranslationY(), 0, 0, 0);
        } else {
            animateTranslation(contentView.getTranslationY(), 0, bodyView.getMeasuredHeight(), defaultHeight);
        }
    }

    /**
     * Animates a fraction from 0 to 1 over 100 ms and interpolates both values from it. For
     * example, with a begin translation of -200 and an end of 0, a fraction of 0.5 gives -100;
     * with heights 600 and 400, a fraction of 0.25 gives 600 + (-200 × 0.25) = 550. Any exception
     * in a frame is swallowed, so a failing frame leaves the views as they are.
     */
    private void animateTranslation(final float beginTranslation, final float endTranslation, final int beginHeight, final int endHeight) {
        if (scrollView != null) {
            // Jumps the scroll view to the bottom before the content slides back.
            scrollView.fullScroll(View.FOCUS_DOWN);
        }
        final int[] location = new int[2];
        final float translationDelta = endTranslation - beginTranslation;
        final int heightDelta = endHeight - beginHeight;
        final ValueAnimator animator = ValueAnimator.ofFloat(0, 1f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                try {
                    // Reset to 0 each frame, so that with a null decorView the position check
                    // passes and the animation goes on.
                    location[1] = 0;
                    if (decorView != null) {
                        decorView.getLocationOnScreen(location);
                    }
                    // A decor view whose top is not at screen y 0 cancels the rest of the
                    // animation, and the current frame is not applied.
                    if (location[1] != 0) {
                        valueAnimator.cancel();
                        return;
                    }

                    float value = (float) valueAnimator.getAnimatedValue();
                    float translationY = beginTranslation + translationDelta * value;

                    contentView.setTranslationY(translationY);
                    // A zero end height skips the height change, and so do equal heights, since
                    // nothing would move.
                    if (endHeight == 0) {// 横屏不做高度动画
                        return;
                    }
                    if (beginHeight == endHeight) {
                        return;
                    }
                    int height = (int) (beginHeight + heightDelta * value);
                    ViewGroup.LayoutParams layoutParams = bodyView.getLayoutParams();
                    layoutParams.height = height;
                    bodyView.setLayoutParams(layoutParams);
                } catch (Throwable ignored) {
                }
            }
        });
        animator.setDuration(100);
        animator.start();
    }

    /**
     * 更新提交按钮的状态
     * 需要选择了反馈类型，并且填了问题描述才能提交
     */
    private void updateSubmitState() {
        // A selected position of -1 means no type has been chosen; the length check counts
        // untrimmed text, so submitFeedback still enforces the 10 to 50 limit.
        if (questionTypeAdapter.getSelectedPosition() == -1 || questionDescInput.getText().length() <= 0) {
            submitButton.setEnabled(false);
            submitButton.setTextColor(Color.WHITE);
            submitButton.setBackgroundResource(ResourceHelper.getInstance().getIdentifier("drawable", "lg_bg_user_feedback_submit_disable"));
        } else {
            submitButton.setEnabled(true);
            submitButton.setTextColor(Color.parseColor("#333333"));
            submitButton.setBackgroundResource(ResourceHelper.getInstance().getIdentifier("drawable", "lg_bg_user_feedback_submit_enable"));
        }
    }

    /**
     * Local list of four types from string resources, used when the server gives no types or the
     * timeout fires first.
     */
    private void loadQuestionTypes() {
        List<String> types = new ArrayList<>();
        types.add(ResourceHelper.getInstance().getString("lg_user_feedback_question_type_1"));
        types.add(ResourceHelper.getInstance().getString("lg_user_feedback_question_type_2"));
        types.add(ResourceHelper.getInstance().getString("lg_user_feedback_question_type_3"));
        types.add(ResourceHelper.getInstance().getString("lg_user_feedback_question_type_4"));
        setQuestionTypes(types);
    }

    private void setQuestionTypes(List<String> types) {
        // Only the first successful fill counts; later calls return here, so a late server reply
        // cannot replace the types already shown.
        if (questionTypeAdapter.getCount() > 0) {
            return;
        }
        // A null or empty list falls back to the local types; that call passes a four-item list,
        // so the recursion stops after one level.
        if (types == null || types.size() <= 0) {
            loadQuestionTypes();
            return;
        }
        if (questionTypeAdapter != null) {
            questionTypeAdapter.setItems(types);
        }

        // The form becomes visible only once the types are filled, either from the server or from
        // the local list.
        showContent();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    // ======================= handler相关 ==============================

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected boolean isTransparent() {
        return true;
    }

    @Override
    protected String getBackgroundColor() {
        return "#ffffff";
    }

    /**
     * Built with this fragment as its target; request helpers post their results through it, and
     * those results end in handleMsg.
     */
    private MessageHandler messageHandler;
    /**
     * Created in initData on the main looper and used only for the load timeout.
     */
    private Handler handler;


    private void initHelpers() {
        feedbackRequester = new FeedbackRequest(activity);
        feedbackApi = new FeedbackApi();
        messageHandler = new MessageHandler(Looper.getMainLooper(), this);
    }

    @Override
    public void handleMsg(Message msg) {
        // Messages without a result object are dropped before any cleanup, so the timeout and the
        // spinner keep running.
        if (msg.obj == null) {
            return;
        }

        // Results that arrive after the fragment has detached or its view was destroyed are
        // ignored.
        if (getActivity() == null) {
            return;
        }
        if (activity == null) {
            return;
        }
        log("handleMsg() msg.what:" + msg.what + ",msg.obj:" + msg.obj);

        // Any message that gets this far cancels the pending load timeout and ends the spinner and
        // the progress display, even when its what value matches neither case below.
        handler.removeCallbacksAndMessages(null);
        stopLoadingAnimation();
        hideProgress();

        // The what value gives success (10) or failure (11), and the result object's class tells a
        // type-list reply from a submission reply.
        switch (msg.what) {
            case 10:
                if (msg.obj instanceof FeedbackListResult) {
                    // 获取到反馈列表
                    List<String> types = ((FeedbackListResult) msg.obj).getTypes();
                    setQuestionTypes(types);
                    return;
                } else if (msg.obj instanceof FeedbackSubmission) {
                    // 反馈提交成功
                    isSubmitSuccess = true;
                    // Reports success before replacing this page with the success page, which
                    // receives the current red dot state.
                    reportSubmitSuccess();

                    switchFragment(LGFeedbackSubmitSuccessFragment.newInstance(isRedDotVisible));
                    return;
                }
                break;
            case 11:
                if (msg.obj instanceof FeedbackListResult) {
                    // 获取反馈类型失败
                    setQuestionTypes(null);
                    return;
                } else if (msg.obj instanceof FeedbackSubmission) {
                    // 反馈提交失败
                    showSubmitResult(false);
                    reportSubmitError(((FeedbackSubmission) msg.obj).code);
                    return;
                }
                break;
        }
    }

    private void requestFeedbackList() {
        // An empty result object is handed to the requester and comes back as msg.obj, which is
        // how handleMsg recognises a type-list reply.
        FeedbackListResult feedbackListResult = new FeedbackListResult();
        feedbackRequester.requestFeedbackList(messageHandler, feedbackListResult);
    }

    private void checkUnreadReply() {
        // Returns while the helpers have not been built yet, which can happen if onHiddenChanged
        // fires before initData.
        if (feedbackApi == null) {
            return;
        }
        feedbackApi.getFeedbackStatus(new LGSimpleHttpRequestCallback<LGFeedbackStatus>() {
            @Override
            public void onSuccess(LGFeedbackStatus data) {
                Logger.debug("LGUserFeedbackFragment", "data: " + data);
                // A null status or an unread count of 0 or less hides the dot; for example, a
                // count of 2 shows it. A failed request also hides it.
                if (data == null || data.unreadReplyCount <= 0) {
                    hideRedDot();
                } else {
                    showRedDot();
                }
            }

            @Override
            public void onError(int code, String msg) {
                Logger.debug("LGUserFeedbackFragment", "getFeedbackStatusFail: " + code + ",msg=" + msg);
                hideRedDot();
            }
        });
    }

    private int selectedPosition = -1;

    private void submitFeedback() {
        // The description is trimmed before checking its length: 9 characters gives the too-short
        // tip, 51 gives the too-long tip, and anything from 10 to 50 inclusive goes on.
        final String question = questionDescInput.getText().toString().trim();
        int questionLen = question.length();
        if (questionLen < 10) {
            // 少于10个字时提示
            showTip(activity, 0, ResourceHelper.getInstance().getString("lg_user_feedback_submit_error_words_limit"));
            return;
        } else if (questionLen > 50) {
            showTip(activity, 0, ResourceHelper.getInstance().getString("lg_user_feedback_submit_error_words_over_limit"));
            return;
        }
        // Checked after the length, so a too-short description with no type selected shows only
        // the length tip.
        final String questionType = questionTypeAdapter.getSelectedItem();
        if (questionType == null) {
            showTip(activity, 0, ResourceHelper.getInstance().getString("lg_user_feedback_submit_error_type_not_selected"));
            return;
        }
        // Progress shows from here until handleMsg, a compression failure or an upload failure
        // hides it.
        showProgress();

        final FeedbackSubmission submission = new FeedbackSubmission();
        submission.feedbackTypeName = questionType;
        submission.content = question;
        if (phoneInput != null) {
            // An empty phone field is sent as an empty string.
            submission.mobilePhone = phoneInput.getText().toString().trim();
        }
        // Without photos the text is submitted at once; with photos the submit waits for
        // compression and then for the upload, and the result reaches handleMsg through
        // messageHandler in both cases.
        if (!addPhotoCard.containsPicture()) {
            // 不包含图片，直接上传
            feedbackRequester.submitFeedback(messageHandler, submission);
        } else {
            addPhotoCard.asyncWaitCompressResult(new AddPhotoCard.CompressListener() {
                @Override
                public void onSuccess(List<File> result) {
                    // If compression yields no files, the feedback is sent without images rather
                    // than failing.
                    if (result == null || result.isEmpty()) {
                        // 没有压缩结果，直接提交
                        feedbackRequester.submitFeedback(messageHandler, submission);
                        return;
                    }
                    uploadPictures(result, submission);
                }

                @Override
                public void onFail(List<Throwable> throwables) {
                    // 图片压缩失败
                    hideProgress();
                    showPictureUploadFailure();

                    addPhotoCard.reset();
                }
            });

        }

        // The click stat is reported as soon as the submit has started, before any result, but
        // never when validation rejects the input.
        Map<String, String> params = new HashMap<>();
        params.put("feedback_click", "submit_feedback_click");
        StatsReporter.report(params);
    }

    private void uploadPictures(List<File> result, final FeedbackSubmission submission) {
        // On success the returned URLs are joined into submission.images and the feedback is
        // submitted; an empty upload result or an error shows the picture-failure toast and stops
        // the submit.
        feedbackApi.uploadImages(result.toArray(new File[]{}), new LGSimpleHttpRequestCallback<List<FeedbackImage>>() {
            @Override
            public void onSuccess(List<FeedbackImage> data) {
                // An empty upload result shows the failure toast without a failure stat, unlike
                // onError, which also reports the code.
                if (data == null || data.isEmpty()) {
                    // 上传结果为空
                    hideProgress();
                    showPictureUploadFailure();

                    return;
                }
                String[] imageUrls = new String[data.size()];
                for (int i = 0; i < data.size(); ++i) {
                    imageUrls[i] = data.get(i).url;
                }
                submission.images = joinUrls(imageUrls);

                feedbackRequester.submitFeedback(messageHandler, submission);
            }

            @Override
            public void onError(int code, String msg) {
                hideProgress();
                showPictureUploadFailure();

                reportSubmitError(code);
            }
        });
    }

    /**
     * Joins with commas and no trailing separator: ["a", "b", "c"] gives "a,b,c", and an empty
     * array gives "".
     */
    private String joinUrls(String[] imageUrls) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < imageUrls.length; i++) {
            sb.append(imageUrls[i]);
            if (i < imageUrls.length - 1) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    private void showSubmitResult(boolean isSuccess) {
        // Any failure while building the toast is swallowed, so a missing resource means no toast
        // appears.
        try {
            int iconResId;
            String text;
            if (isSuccess) {
                iconResId = ResourceHelper.getInstance().getIdentifier("drawable", "lg_user_feedback_submit_result_success");
                text = ResourceHelper.getInstance().getString("lg_user_feedback_submit_result_toast_success");
            } else {
                iconResId = ResourceHelper.getInstance().getIdentifier("drawable", "lg_user_feedback_submit_result_failure");
                text = ResourceHelper.getInstance().getString("lg_user_feedback_submit_result_toast_failure");
            }
            showToast(iconResId, text);
        } catch (Throwable ignored) {
        }
    }

    private void showPictureUploadFailure() {
        try {
            int iconResId = ResourceHelper.getInstance().getIdentifier("drawable", "lg_user_feedback_submit_result_failure");
            String text = ResourceHelper.getInstance().getString("lg_user_feedback_submit_picture_result_toast_failure");
            showToast(iconResId, text);
        } catch (Throwable ignored) {
        }
    }

    private void showToast(int iconResId, String text) {
        try {
            // The visible text and icon come from this inflated view's own widgets, not from the
            // builder's setText value.
            View toastView = View.inflate(activity, ResourceHelper.getInstance().getIdentifier("layout", "lg_user_feedback_submit_result_toast"), null);
            ImageView iconView = (ImageView) toastView.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_user_feedback_submit_result_toast_icon"));
            TextView contentView = (TextView) toastView.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_user_feedback_submit_result_toast_content"));
            iconView.setImageResource(iconResId);
            contentView.setText(text);

            MessageDispatcher.getInstance().showToast(
                    new MessageDispatcher.ToastBuilder()
                            .setView(toastView)
                            .setText("placeHolder")
            );
        } catch (Throwable ignored) {
        }
    }

    /**
     * Set only when handleMsg receives a successful FeedbackSubmission; the dismiss listener
     * reports it to the callback.
     */
    private boolean isSubmitSuccess = false;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any outstanding call, the load timeout, the spinner and the keyboard watcher, so
        // none of them keeps running after the fragment is gone.
        if (requestCall != null) {
            try {
                requestCall.cancel();
            } catch (Exception ignored) {
            }
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        if (loadingImage != null) {
            loadingImage.clearAnimation();
        }

        stopKeyboardListener();
    }

    /**
     * The error code is sent as its decimal string, so code 500 becomes "500".
     */
    private void reportSubmitError(int code) {
        Map<String, String> params = new HashMap<>();
        params.put("feedback_click", "submit_feedback_click");
        params.put("feedback_result", "feedback_fail"); // 提交失败
        params.put("feedback_error", code + "");
        StatsReporter.report(params);
    }

    private void reportSubmitSuccess() {
        Map<String, String> params = new HashMap<>();
        params.put("feedback_click", "submit_feedback_click");
        params.put("feedback_result", "feedback_success");
        StatsReporter.report(params);
    }

    // 没有网络加载失败
    private void showNoNetwork() {
        bodyView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        noNetworkCard.setVisibility(View.VISIBLE);
        stopLoadingAnimation();
    }

    // 展示内容
    private void showContent() {
        loadingLayout.setVisibility(View.GONE);
        noNetworkCard.setVisibility(View.GONE);
        bodyView.setVisibility(View.VISIBLE);
        stopLoadingAnimation();
    }

    // 展示加载中
    protected void showLoading() {
        noNetworkCard.setVisibility(View.GONE);
        bodyView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        startLoadingAnimation();
    }

    private void startLoadingAnimation(){

        // Spins the loading image about its own centre, one turn per second at a constant rate,
        // repeating until stopLoadingAnimation or onDestroy clears it.
        RotateAnimation rotate = new RotateAnimation(0f, 359f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator lin = new LinearInterpolator();
        rotate.setInterpolator(lin);
        rotate.setDuration(1000);// 设置动画持续时间
        rotate.setRepeatCount(RotateAnimation.INFINITE);// 设置重复次数
        rotate.setFillAfter(true);
        rotate.setStartOffset(10);
        loadingImage.startAnimation(rotate);
    }

    private void stopLoadingAnimation() {
        loadingImage.clearAnimation();
    }

    /**
     * Only the callback set before the dialog is dismissed receives onClose.
     */
    public void setFeedbackCallback(LGUserFeedbackCallback feedbackCallback) {
        this.feedbackCallback = feedbackCallback;
    }
}
