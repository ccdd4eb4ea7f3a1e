/*
 * Drives rewarded video and splash ads through the ATSDK and reports to JavaScript through
 * ADCallBack. initAdSDK runs first. loadAd creates the rewarded ad object with its listener, and
 * showAd plays it, with adPlaySucc carrying whether playback reached its end into the close event.
 * loadSplashAd builds the splash views on the UI thread and clears them when the splash fails or
 * is dismissed.
 */
package org.cocos2dx.javascript.ad;

import android.provider.Settings;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.ATSplashAdListener;

import org.cocos2dx.javascript.AppActivity;

public class TopOnAdManager {



    /**
     * Replaced by every loadAd; showAd dereferences it, so at least one loadAd must come first.
     */
    public static ATRewardVideoAd mRewardVideoAd;

    private static boolean initSdk;

    /**
     * Reset by showAd, set when playback ends, and read on close to choose the reported status.
     */
    public static boolean adPlaySucc ;

    public static FrameLayout mSplashContainer;
    public static TextView mSpashSkipView;
    public static RelativeLayout mSplashSkipContainer ;
    public static  boolean hasShowSplash;


    public static void initAdSDK(  String topOnAdId, String appKey)
    {
        Log.v("TopOnAdManager","initTTAdSDK " + topOnAdId + " appkey: " + appKey);
        // After the first call, later calls only report "1" again.
        if (initSdk) {
            ADCallBack.AdListen( ADConst.InitSDK, "1");
            return;
        }
        ATSDK.init(AppActivity.getContext(),topOnAdId,appKey);
        ATSDK.integrationChecking(AppActivity.getContext());
        // Marked initialized as soon as ATSDK.init returns; this method never reports a failure
        // status.
        initSdk = true;

        ADCallBack.AdListen( ADConst.InitSDK, "1");
        // ANDROID_ID is read only to log it.
        String androidId = Settings.System.getString(AppActivity.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        Log.v("androidId", androidId);
    }

    public static void loadAd( String placementId)
    {
        Log.v("TopOnAdManager","loadAd " + placementId);
        // Each call replaces the ad object and listener held in mRewardVideoAd.
        mRewardVideoAd = new ATRewardVideoAd(AppActivity.Get(), placementId );
        mRewardVideoAd.setAdListener(new ATRewardVideoListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                ADCallBack.AdListen( ADConst.OnAdLoaded,"Cached");
            }

            @Override
            public void onRewardedVideoAdFailed(AdError adError) {
                // Load failures and play failures both report OnError in the format
                // "code:<code>,message:<desc>".
                ADCallBack.AdListen( ADConst.OnError, "code:"+adError.getCode() + ",message:"+ adError.getDesc() );
            }

            @Override
            public void onRewardedVideoAdPlayStart(ATAdInfo atAdInfo) {
                ADCallBack.AdListen( ADConst.OnAdShow, ADConst.OnAdShow );
            }

            @Override
            public void onRewardedVideoAdPlayEnd(ATAdInfo atAdInfo) {
                Log.v("TopOnAdManager","onRewardedVideoAdPlayEnd");
                adPlaySucc =true;
            }

            @Override
            public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo atAdInfo) {
                ADCallBack.AdListen( ADConst.OnError, "code:"+adError.getCode() + ",message:"+ adError.getDesc() );
            }

            @Override
            public void onRewardedVideoAdClosed(ATAdInfo atAdInfo) {
                String status;
                // Example: a video watched to the end fires PlayEnd before Closed, giving "1";
                // closing early gives "0" because showAd reset the flag.
                if( adPlaySucc ){
                    status = "1";
                }else {
                    status = "0";
                }
                ADCallBack.AdListen( ADConst.OnAdClose, status );
            }

            @Override
            public void onRewardedVideoAdPlayClicked(ATAdInfo atAdInfo) {
            }

            @Override
            public void onReward(ATAdInfo atAdInfo) {
                // The reward itself is only logged; JavaScript learns the outcome from the close
                // status instead.
                Log.v("","onReward "+ atAdInfo.getEcpm());
            }
        });
        mRewardVideoAd.load();
    }


    public static void showAd() {
        Log.v("TopOnAdManager","showAd ");
        adPlaySucc =false;
        // If no ad is ready, nothing happens and JavaScript gets no event.
        if (mRewardVideoAd.isAdReady()) {
            mRewardVideoAd.show();
        }

    }

    /**
     * Shows a splash ad over the game. It reports onSplashAdShow when the ad is shown, and
     * onSplashAdClose both when it is dismissed and when no ad could be loaded.
     */
    public static void loadSplashAd( final String mCodeId) {

        Log.v("TopOnAdManager","loadSplashAd " + mCodeId);

            AppActivity.Get().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // The views are created under these fixed IDs and then looked up by the same
                    // IDs below, so both sets of numbers must stay in step.
                    AppActivity.Get().addTopOnSplashAdContainer( 1023456 );
                    AppActivity.Get().addSplashSkipView( 1023457,1023458 );

                    mSplashContainer =(FrameLayout) AppActivity.Get().findViewById(1023456);
                    mSpashSkipView = AppActivity.Get().findViewById(1023457);
                    mSplashSkipContainer =(RelativeLayout) AppActivity.Get().findViewById(1023458);


                    new ATSplashAd( AppActivity.Get() , mSplashContainer, mSpashSkipView, mCodeId, new ATSplashAdListener() {
                        @Override
                        public void onAdLoaded() {
                            Log.v("TopOnAdManager","onAdLoaded");
                        }

                        @Override
                        public void onNoAdError(AdError adError) {
                            Log.v("TopOnAdManager","onNoAdError code: "+adError.getCode() + " msg: " + adError.getDesc());
                            // On a load failure only the skip container is cleared, while
                            // dismissal below clears both containers.
                            mSplashSkipContainer.removeAllViews();
                            ADCallBack.AdListen( "onSplashAdClose", "onAdClose");
                        }

                        @Override
                        public void onAdShow(ATAdInfo atAdInfo) {
                            Log.v("TopOnAdManager","onAdShow");
                            ADCallBack.AdListen( "onSplashAdShow", "onAdShow");
                        }

                        @Override
                        public void onAdClick(ATAdInfo atAdInfo) {
                            Log.v("TopOnAdManager","onAdClick");
                        }

                        @Override
                        public void onAdDismiss(ATAdInfo atAdInfo) {
                            Log.v("TopOnAdManager","onAdDismiss");
                            mSplashContainer.removeAllViews();
                            mSplashSkipContainer.removeAllViews();
                            ADCallBack.AdListen( "onSplashAdClose", "onAdClose");
                        }

                        @Override
                        public void onAdTick(long l) {
                            Log.v("TopOnAdManager","onAdTick");
                            // l is divided by 1000 using integer division, which truncates; for
                            // example, 4500 gives "4s SKIP".
                            mSpashSkipView.setText( String.valueOf( l/1000)+"s SKIP" ); //跳转广告
                        }
                    }, 5000L);

                }
            });

    }

}
