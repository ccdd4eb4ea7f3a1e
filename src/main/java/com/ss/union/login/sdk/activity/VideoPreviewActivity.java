/*
 * Hosts the two video-preview fragments in their own activity, started through startVideoPreview
 * or startHiQVideoPreview with MobileActivity's extra keys and the FLOW_VIDEO_PREVIEW flow type.
 * onCreate locks the window to the orientation in effect at launch, inflates the same layout as
 * MobileActivity and calls init. init dispatches the flow only when no fragment was restored.
 * Fragment display and back handling follow the same rules as MobileActivity, but transactions
 * always use the slide animations.
 */
package com.ss.union.login.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.view.WindowManager;

import com.ss.union.game.sdk.GameSDKOption;
import com.ss.union.gamecommon.util.FragmentCallbacks;
import com.ss.union.gamecommon.util.OrientationUtils;
import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.login.sdk.event.ActivityFinisher;
import com.ss.union.sdk.video.fragment.HiQVideoPreviewFragment;
import com.ss.union.sdk.video.fragment.VideoPreviewFragment;

public class VideoPreviewActivity extends FragmentActivity {



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this runs before
        // super.onCreate and setContentView. Landscape goes fullscreen without a title; portrait
        // is locked and adjusted by OrientationUtils; any other orientation stays unlocked.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            OrientationUtils.applyPortrait(this);
        }
        super.onCreate(savedInstanceState);
        int layoutId = getLayoutId();
        setContentView(layoutId);
        init();
    }


    /**
     * dispatchFlow shows VideoPreviewFragment with this path only when type is 1; with type 2 it
     * would build the high-quality fragment with no config extra.
     */
    public static void startVideoPreview(Activity context,int type, String videoPathList,int requestCode) {
        //展示fragment startActivityForResult
        ActivityFinisher
                .ActivityStarter
                .fromActivity(context)
                .setTargetClass(VideoPreviewActivity.class)
                .putInt(MobileActivity.BUNDLE_FLOW_TYPE, MobileActivity.FLOW_VIDEO_PREVIEW)
                .putString(MobileActivity.BUNDLE_PATH, videoPathList)
                .putInt(MobileActivity.BUNDLE_SHARE_TYPE, type)
                .setRequestCode(requestCode)
                .start();
    }

    /**
     * The config travels as a parcelable under BUNDLE_HQ; dispatchFlow uses it only when type is
     * 2.
     */
    public static void startHiQVideoPreview(Activity context, int type, GameSDKOption.VideoShareConfig config, int requestCode) {
        //展示fragment startActivityForResult
        ActivityFinisher
                .ActivityStarter
                .fromActivity(context)
                .setTargetClass(VideoPreviewActivity.class)
                .putInt(MobileActivity.BUNDLE_FLOW_TYPE, MobileActivity.FLOW_VIDEO_PREVIEW)
                .putParcelable(MobileActivity.BUNDLE_HQ, config)
                .putInt(MobileActivity.BUNDLE_SHARE_TYPE, type)
                .setRequestCode(requestCode)
                .start();
    }

    public void init() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Defaults to FLOW_VIDEO_PREVIEW, so an intent without the extra still previews; any other
        // flow type finishes the activity.
        int flowType = getIntent().getIntExtra(MobileActivity.BUNDLE_FLOW_TYPE, MobileActivity.FLOW_VIDEO_PREVIEW);
        //控制显示fragment
        // A recreated activity keeps the fragment it restored
        if (getSupportFragmentManager().getFragments().isEmpty()) {
            dispatchFlow(flowType);
        }
    }

    /**
     * The new intent is neither stored nor dispatched, so getIntent keeps returning the one that
     * created the activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void dispatchFlow(int flowType) {


        switch (flowType) {
            case MobileActivity.FLOW_VIDEO_PREVIEW:
                Intent intent = getIntent();
                if(null != intent) {
                    // A missing share type reads as 0, matches neither case, and leaves the
                    // container empty.
                    int type = intent.getIntExtra(MobileActivity.BUNDLE_SHARE_TYPE, 0);
                    switch (type){
                        case 1:
                            showFragment(VideoPreviewFragment.newInstance(intent.getStringExtra(MobileActivity.BUNDLE_PATH), type));
                            break;
                        case 2:
                            showFragment(HiQVideoPreviewFragment.newInstance(type, (GameSDKOption.VideoShareConfig) intent.getParcelableExtra(MobileActivity.BUNDLE_HQ)));
                            break;
                        default:
                            break;
                    }
                }

                break;

            default:
                setResult(RESULT_OK);
                finish();
                break;
        }
    }




    public int getLayoutId() {
        return ResourceHelper.getInstance().getIdentifier("layout", "lg_mobile_activity");
    }

    @Override
    public void onBackPressed() {

        // Fragments may consume back first. Otherwise an empty back stack closes the activity with
        // RESULT_OK; a non-empty one pops its top entry.
        if (!FragmentCallbacks.handleBackPressed(this)) {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                setResult(RESULT_OK);
                ActivityFinisher.finishActivity(this, true, true);
            } else {
                super.onBackPressed();
            }
        }
    }

    public void showFragment(Fragment fragment) {
        showFragment(fragment, false);
    }

    public void showFragment(Fragment fragment, boolean uniqueBackStack) {


        // The first fragment replaces the container without a back stack entry; later ones are
        // pushed. With uniqueBackStack true and a non-empty stack, the top entry is popped instead
        // and the given fragment is not shown.
        if (null != getSupportFragmentManager().getFragments() && !getSupportFragmentManager().getFragments().isEmpty()) {

            if (uniqueBackStack && getSupportFragmentManager().getBackStackEntryCount() > 0) {
                popBackStack();
            } else {
                beginFragmentTransaction()
                        .replace(ResourceHelper.getInstance().getIdentifier("id", "fragment_container"), fragment, fragment.getClass().getSimpleName())
                        .addToBackStack(null)
                        .commitAllowingStateLoss();
            }
        } else {
            beginFragmentTransaction().replace(ResourceHelper.getInstance().getIdentifier("id", "fragment_container"), fragment, fragment.getClass().getSimpleName()).commitAllowingStateLoss();
        }

    }

    private FragmentTransaction beginFragmentTransaction() {
        // Unlike MobileActivity, there is no flow check here, so every transaction slides in from
        // the right and pops slide out to the right.
        return getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(ResourceHelper.getInstance().getIdentifier("anim", "slide_in_right"), ResourceHelper.getInstance().getIdentifier("anim", "slide_out_left"), ResourceHelper.getInstance().getIdentifier("anim", "slide_in_left"), ResourceHelper.getInstance().getIdentifier("anim", "slide_out_right"));
    }

    public void popBackStack() {
        getSupportFragmentManager().popBackStack();
    }



}
