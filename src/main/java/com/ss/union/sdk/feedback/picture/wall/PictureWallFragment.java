/*
 * Shows a full-screen, swipeable preview of the picture paths passed in the fragment arguments. It
 * has a "current/total" indicator, a back button and an optional delete button. onCreate reads the
 * arguments and closes at once when there are no paths. initViews hands the same picturePaths list
 * to PictureAdapter, so removeCurrentPicture edits one list that both sides see. The adapter
 * records the primary page in currentItemView and currentPosition, which deletion and the
 * indicator-bar colouring rely on. When the fragment is destroyed, each registered
 * PictureWallListener receives the remaining and the deleted paths.
 */
package com.ss.union.sdk.feedback.picture.wall;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.gamecommon.util.ScreenUtils;
import com.ss.union.glide.Glide;
import com.ss.union.glide.load.DataSource;
import com.ss.union.glide.load.engine.GlideException;
import com.ss.union.glide.request.RequestListener;
import com.ss.union.glide.request.target.Target;
import com.ss.union.sdk.base.dialog.BaseFragment;
import com.ss.union.gamecommon.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class PictureWallFragment extends BaseFragment {
    private ViewPager viewPager;
    private View indicatorBar;
    private View backButton;
    private View deleteButton;
    private TextView indicatorText;
    /**
     * Page view the pager last made primary, set in PictureAdapter.setPrimaryItem;
     * removeCurrentPicture reads the picture's path from its image tag.
     */
    private Object currentItemView;

    private boolean showDelete = false;
    private List<String> picturePaths = new ArrayList<>();
    /**
     * Paths removed with the delete button during this session, reported alongside the remaining
     * ones in onResult.
     */
    private List<String> deletedPaths = new ArrayList<>();
    private Integer statusColor = null;
    private int initPosition = 0;
    private PictureAdapter adapter;
    /**
     * Pending bar-colour check posted by scheduleBarColorUpdate, kept so that a newer primary page
     * can cancel it before it runs.
     */
    private Runnable barColorRunnable = null;
    /**
     * Stays -1 until the adapter reports a primary item.
     */
    private int currentPosition = -1;
    private List<PictureWallListener> resultListeners = new ArrayList<>();

    public static PictureWallFragment newInstance(Bundle bundle) {
        PictureWallFragment wallFragment = new PictureWallFragment();
        wallFragment.setArguments(bundle);
        return wallFragment;
    }

    public void addResultListener(PictureWallListener listener) {
        resultListeners.add(listener);
    }

    /**
     * One try wraps the whole loop, so an exception from one listener stops the listeners after it
     * from being notified.
     */
    public void notifyResultListeners() {
        try {
            for (PictureWallListener listener : resultListeners) {
                listener.onResult(picturePaths, deletedPaths);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleMsg(Message msg) {

    }

    @Override
    protected boolean isClosable() {
        return false;
    }

    @Override
    protected String getBackgroundColor() {
        return "#B2000000";
    }

    /**
     * Tag key for each page's ImageView, which stores the path that page shows so that deletion
     * can find which entry to remove.
     */
    private static final int pictureIdTagKey = ResourceHelper.getInstance().getIdentifier("id", "lg_feedback_picture_wall_picture_id");

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments == null) {
            close();
            return;
        }
        // Replaces the default list with the argument list; the adapter and the deletions then
        // work on this same list object.
        picturePaths = arguments.getStringArrayList("picture_paths");
        if (picturePaths == null || picturePaths.isEmpty()) {
            close();
            return;
        }
        if (arguments.containsKey("status_color")) {
            statusColor = arguments.getInt("status_color", Color.WHITE);
        }
        initPosition = arguments.getInt("init_position", 0);
        showDelete = arguments.getBoolean("show_delete", false);
    }

    @Override
    protected int getLayoutId() {
        return ResourceHelper.getInstance().getIdentifier("layout", "lg_feedback_fragment_picture_wall");
    }

    @Override
    protected void initViews() {
        viewPager = (ViewPager) findView(ResourceHelper.getInstance().getIdentifier("id", "lg_picture_wall_viewpager"));
        indicatorBar = findView(ResourceHelper.getInstance().getIdentifier("id", "lg_picture_wall_indicator_bar"));
        backButton = findView(ResourceHelper.getInstance().getIdentifier("id", "lg_feedback_wall_back"));
        deleteButton = findView(ResourceHelper.getInstance().getIdentifier("id", "lg_feedback_wall_delete"));
        indicatorText = (TextView) findView(ResourceHelper.getInstance().getIdentifier("id", "lg_feedback_wall_tv_indicator"));

        adapter = new PictureAdapter(picturePaths);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // fitSystemWindow is applied to the bar's container, and only when that parent is a
        // ViewGroup.
        if (indicatorBar.getParent() instanceof ViewGroup) {
            fitSystemWindow((ViewGroup) indicatorBar.getParent());
        }

        // 更新指示器
        updateIndicator(initPosition);
        // 设置viewPager的位置
        viewPager.setCurrentItem(initPosition);

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeCurrentPicture();
            }
        });
        // The delete button appears only when the "show_delete" argument was true.
        deleteButton.setVisibility(showDelete ? View.VISIBLE : View.GONE);
    }

    /**
     * Uses the path tagged on the primary page, moves it from picturePaths to deletedPaths, and
     * closes when none are left. Example: with three paths and position 1 showing, deletion leaves
     * two paths, the indicator reads "2/2", and setPaths rebuilds the pages.
     */
    private void removeCurrentPicture() {
        if (currentItemView instanceof View) {
            try {
                View itemView = (View) currentItemView;
                PictureItemHolder itemHolder = new PictureItemHolder(itemView);
                if (itemHolder.image != null) {
                    final String pictureId = (String) itemHolder.image.getTag(pictureIdTagKey);
                    picturePaths.remove(pictureId);
                    deletedPaths.add(pictureId);

                    if (picturePaths == null || picturePaths.isEmpty()) {
                        close();
                    } else {
                        if (currentPosition != -1) {
                            updateIndicator(currentPosition);
                        }
                        // getItemPosition returns POSITION_NONE, so this notification makes the
                        // pager destroy and re-create every page from the shortened list.
                        adapter.setPaths(picturePaths);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The position is zero-based and shown one-based: position 0 of four paths reads "1/4".
     */
    @SuppressLint("SetTextI18n")
    private void updateIndicator(int position) {
        // update indicator
        indicatorText.setText((position + 1) + "/" + picturePaths.size());
    }

    /**
     * Cancels any earlier check and runs a new one 200 ms later, once the image has had time to
     * load and lay out. The bar turns black when the image is at least 100dp shorter than the
     * screen, otherwise semi-transparent. Example: screen 2000px, 100dp = 300px; a 1500px image
     * gives 1800 < 2000, so the bar is black, while an 1800px image gives 2100, so it is
     * semi-transparent.
     */
    private void scheduleBarColorUpdate(final View view) {
        if (view == null) {
            return;
        }
        if (barColorRunnable != null) {
            view.removeCallbacks(barColorRunnable);
        }
        barColorRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Cleared first so that a later call does not try to cancel a runnable that
                    // has already run.
                    barColorRunnable = null;
                    PictureItemHolder itemHolder = new PictureItemHolder(view);
                    int imageHeight = itemHolder.getImageHeight();
                    int screenHeight = ScreenUtils.getScreenHeight(getContext());

                    if (imageHeight + DensityUtils.dp2px(100) < screenHeight) {
                        setBarBlack();
                    } else {
                        setBarSemiTransparent();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        view.postDelayed(barColorRunnable, 200);
    }

    private void setBarBlack() {
        indicatorBar.setBackgroundColor(Color.BLACK);
    }

    private void setBarSemiTransparent() {
        // The same colour as getBackgroundColor.
        int barColor = Color.parseColor("#B2000000");
        indicatorBar.setBackgroundColor(barColor);
    }

    @Override
    protected void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Listeners are notified here, so they get the result however the page closed: back
        // button, deletion of the last picture, or otherwise.
        notifyResultListeners();
    }

    @Override
    protected void afterInit() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    /**
     * Keeps a reference to the list it is given, not a copy, so getCount reflects removals made on
     * the fragment's picturePaths.
     */
    private class PictureAdapter extends PagerAdapter {
        private List<String> paths;

        public PictureAdapter(List<String> paths) {
            this.paths = paths;
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            int layoutID = ResourceHelper.getInstance().getIdentifier("layout", "lg_feedback_picture_wall_item");
            View itemView = LayoutInflater.from(container.getContext()).inflate(layoutID, container, false);
            container.addView(itemView);
            bindItem(itemView, paths.get(position));
            return itemView;
        }

        /**
         * On failure it shows the reload container; tapping it hides the container and retries the
         * same url. Both callbacks return false, so Glide still delivers the result to the
         * ImageView target as it normally would.
         */
        private void loadImage(final PictureItemHolder itemHolder, final String url) {
            Glide.with(itemHolder.image)
                    .load(url)
                    .i()
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            itemHolder.container.setVisibility(View.VISIBLE);
                            itemHolder.container.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    itemHolder.container.setVisibility(View.GONE);
                                    loadImage(itemHolder, url);
                                }
                            });
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            itemHolder.container.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(itemHolder.image);
        }

        private void bindItem(View itemView, final String url) {
            PictureItemHolder itemHolder = new PictureItemHolder(itemView);
            // The path is tagged before loading starts, so deletion can identify the page even if
            // loading fails.
            itemHolder.image.setTag(pictureIdTagKey, url);
            loadImage(itemHolder, url);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object instanceof View) {
                container.removeView((View) object);
            }
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            currentItemView = object;
            currentPosition = position;
            if (object instanceof View) {
                scheduleBarColorUpdate((View) object);
            }
        }

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public void setPaths(List<String> paths) {
            this.paths = paths;
            notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }


    /**
     * Looks up the views anew on each construction, so callers build a new holder from any page
     * view.
     */
    private static class PictureItemHolder {

        private ImageView image;
        private RelativeLayout container;

        PictureItemHolder(View view) {
            this.image = view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_feedback_wall_iv_detail"));
            this.container = view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_container_reload"));
        }

        /**
         * The image view's measured height, which is 0 until it has been laid out.
         */
        public int getImageHeight() {
            return image.getHeight();
        }
    }
}
