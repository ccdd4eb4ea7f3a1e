/*
 * A card that lets the user attach up to maxPhotoCount photos as a row of square slots in
 * mllContainer; the trailing unselected slot acts as the add button. Tapping an unselected slot
 * opens picture selection, and the CompressLoader callbacks then mark the slot selected, append a
 * new add slot and track its compression state in ImageInfo. Tapping a selected slot opens the
 * preview wall with deletion enabled; this card is its listener and rebuilds the row from the
 * paths that were kept. Callers query getCompressResult or use asyncWaitCompressResult. Each time
 * a compression ends, checkCompressFinished posts success or failure to compressResultListeners
 * through TaskDispatcher.
 */
package com.ss.union.sdk.feedback.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ss.union.gamecommon.util.ContextUtil;
import com.ss.union.gamecommon.util.DensityUtils;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.sdk.base.page.navigation.PageNavigator;
import com.ss.union.sdk.base.toast.MessageDispatcher;
import com.ss.union.sdk.base.toast.TaskDispatcher;
import com.ss.union.sdk.feedback.picture.select.CompressCallback;
import com.ss.union.sdk.feedback.picture.select.CompressCallbackAdapter;
import com.ss.union.sdk.feedback.picture.select.CompressLoader;
import com.ss.union.sdk.feedback.picture.wall.PhotoPreviewParams;
import com.ss.union.sdk.feedback.picture.wall.PictureWallListener;
import com.ss.union.sdk.views.KeyboardUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Keep
public class AddPhotoCard extends CardView implements PictureWallListener {

    /**
     * View for adding photos
     */
    protected LinearLayout mllContainer;

    /**
     * list of ImageInfo
     */
    private List<ImageInfo> imageInfos = new CopyOnWriteArrayList<>();

    /**
     * Notifications iterate over an array snapshot, so the one-shot wrappers from
     * asyncWaitCompressResult can remove themselves during the callback.
     */
    private List<CompressListener> compressResultListeners = new ArrayList<>();

    /**
     * Maximum number of photos allowed
     */
    protected int maxPhotoCount = MAX_PHOTO_COUNT;
    protected static final int MAX_PHOTO_COUNT = 3;
    /**
     * Value in dp; setMarginStart converts it to pixels.
     */
    protected static final int MARGIN_START_OF_PHOTO = 8;

    public AddPhotoCard(Context context) {
        this(context, null);
    }

    public AddPhotoCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AddPhotoCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }


    /**
     * Reads maxPhotoCount from the styled attribute; any failure keeps the default, and the
     * TypedArray is recycled in every case.
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        if (attrs != null) {
            TypedArray t = null;
            try {
                t = context.obtainStyledAttributes(attrs, ResourceHelper.getInstance().getStyleableArray("styleable", "AddPhotoCard"), defStyleAttr, 0);
                maxPhotoCount = t.getInt(ResourceHelper.getInstance().getStyleableIndex("styleable", "AddPhotoCard_maxPhotoCount"), MAX_PHOTO_COUNT);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (t != null) {
                    t.recycle();
                }
            }
        }
    }

    /**
     * Prefers the compressed file over the original. Slots with neither file, such as the add
     * slot, are skipped, so the list can be shorter than imageInfos.
     */
    private ArrayList<String> getPaths() {
        ArrayList<String> paths = new ArrayList<>();
        for (ImageInfo imageInfo : imageInfos) {
            if (imageInfo.compressedFile != null) {
                paths.add(imageInfo.compressedFile.getAbsolutePath());
            } else if (imageInfo.originalFile != null) {
                paths.add(imageInfo.originalFile.getAbsolutePath());
            }
        }
        return paths;
    }

    /**
     * Matches by identity and returns 0 when there is no match, so the preview then opens on the
     * first picture.
     */
    private int getImageInfoIndex(ImageInfo imageInfo) {
        for (int i = 0; i < imageInfos.size(); i++) {
            ImageInfo temp = imageInfos.get(i);
            if (temp == imageInfo) {
                return i;
            }
        }
        return 0;
    }

    private void onImageInfoClick(ImageInfo imageInfo) {
        // Hides the keyboard for the root view's focused child before any page opens.
        View rootView = getRootView();
        if (rootView instanceof ViewGroup) {
            ViewGroup vp = (ViewGroup) rootView;
            View v = vp.getFocusedChild();
            KeyboardUtils.hideKeyboard(getContext(), v);
        }

        // A selected slot opens the preview; an unselected one opens picture selection.
        if (imageInfo.selected) {
            ArrayList<String> paths = getPaths();
            if (paths.isEmpty()) {
                MessageDispatcher.getInstance().show("请先选择图片");
                return;
            }
            PhotoPreviewParams params = new PhotoPreviewParams();
            params.picturePaths = paths;
            params.initPosition = getImageInfoIndex(imageInfo);
            params.showDelete = true;
            Activity activity = ContextUtil.getActivity(getContext());
            if (activity != null) {
                PageNavigator.openPhotoPreview(activity, params, this);
            }
        } else {
            PageNavigator.openPictureSelect(ContextUtil.getActivity(getContext()), new CompressCallback() {
                @Override
                public void onChooseAlbum() {
                    // Each choice builds a new CompressLoader bound to this slot's ImageView and
                    // listener.
                    getCommonLoader(imageInfo).pickImage();
                }

                @Override
                public void onChooseCamera() {
                    getCommonLoader(imageInfo).takePhoto();
                }
            });
        }
    }

    private void logDebug(String msg) {
        Logger.debug("feedback", msg);
    }

    /**
     * The listener writes results into this slot's ImageInfo: the loaded original, selected plus a
     * new add slot once the image is shown, and the compression flags, file or error. Each
     * compression outcome then calls checkCompressFinished.
     */
    private CompressLoader getCommonLoader(ImageInfo imageInfo) {
        return CompressLoader.from(imageInfo.imageView)
                .addListener(new CompressCallbackAdapter() {
                    @Override
                    public void onOriginalLoaded(File file) {
                        super.onOriginalLoaded(file);
                        imageInfo.originalFile = file;
                        logDebug("加载原图成功:" + file.getAbsolutePath());
                    }

                    @Override
                    public void onOriginalLoadFailed(String msg, @Nullable Throwable t) {
                        super.onOriginalLoadFailed(msg, t);
                        if (!TextUtils.isEmpty(msg)) {
                            MessageDispatcher.getInstance().show(msg);
                        }
                        logDebug("加载原图失败:" + msg);
                    }

                    @Override
                    public void onShown() {
                        super.onShown();
                        imageInfo.selected = true;
                        // Appends an add slot only while the row is below maxPhotoCount.
                        addPhotoView();
                        logDebug("展示图片成功:");
                    }

                    @Override
                    public void onShowFailed(Throwable t) {
                        super.onShowFailed(t);
                        MessageDispatcher.getInstance().show(t.getMessage());
                        logDebug("展示图片失败:" + t.getMessage());
                    }

                    @Override
                    public void onCompressStart() {
                        imageInfo.compressing = true;
                        super.onCompressStart();
                        logDebug("压缩开始:");
                    }

                    @Override
                    public void onCompressed(File file) {
                        super.onCompressed(file);
                        imageInfo.compressedFile = file;
                        imageInfo.compressing = false;
                        imageInfo.compressed = true;
                        logDebug("压缩成功:" + file.getAbsolutePath());
                        checkCompressFinished();
                    }

                    @Override
                    public void onCompressError(Throwable t) {
                        super.onCompressError(t);
                        imageInfo.compressing = false;
                        imageInfo.compressed = false;
                        imageInfo.compressError = t;
                        logDebug("压缩失败:");
                        checkCompressFinished();
                    }
                });
    }

    /**
     * Does nothing while any selected slot is still compressing; the last one to finish triggers
     * the notification.
     */
    private void checkCompressFinished() {
        if (getCompressResult() == CompressResult.SUCCESS) {
            onCompressSuccess(getCompressFiles());
        } else if (getCompressResult() == CompressResult.FAIL) {
            onCompressFail(getCompressExceptions());
        }
    }

    /**
     * Rebinds click handlers on every slot whenever one is added; exceptions thrown while handling
     * a click are caught and printed.
     */
    private void notifyDataChanged() {
        for (int i = 0; i < imageInfos.size(); i++) {
            final ImageInfo imageInfo = imageInfos.get(i);
            imageInfo.imageView.setOnClickListener(antiShake(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        onImageInfoClick(imageInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }));
        }
    }

    /**
     * Notes, before removing, whether the last slot was selected, meaning the row was full and had
     * no add slot. It then fixes the first slot's margin and adds an add slot back if needed.
     * Example: max 3 with three photos; removing one leaves two and appends an add slot.
     */
    private void removePhotoView(ImageInfo imageInfo) {
        mllContainer.removeView(imageInfo.itemView);
        boolean isContainAddImage = true;
        if (imageInfos.size() > 0) {
            ImageInfo last = imageInfos.get(imageInfos.size() - 1);
            isContainAddImage = !last.selected;
        }
        imageInfos.remove(imageInfo);
        if (imageInfos.size() > 0) {
            View firstView = imageInfos.get(0).itemView;
            setMarginStart(firstView, 0);
        }
        if (!isContainAddImage) {
            addPhotoView();
        }
    }

    protected void setMarginStart(View view, int marginStart) {
        if (view != null) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) layoutParams).setMarginStart(DensityUtils.dp2px(marginStart));
                view.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Appends an unselected add slot. The first slot gets no start margin; later ones get
     * MARGIN_START_OF_PHOTO.
     */
    private void addPhotoView() {
        if (imageInfos.size() >= maxPhotoCount) return;

        final int size = imageInfos.size();
        ImageView imageView = getImageView(getContext(), true);

        if (size != 0) {
            setMarginStart(imageView, MARGIN_START_OF_PHOTO);
        }

        final ImageInfo imageInfo = new ImageInfo(imageView);

        imageInfos.add(imageInfo);
        mllContainer.addView(imageView);

        notifyDataChanged();
    }

    @Override
    public void initData() {
        super.initData();
        imageInfos = new CopyOnWriteArrayList<>();
    }

    @Override
    public void initView() {
        super.initView();
        mllContainer = findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_feedback_photo_container"));
        // Creates the first add slot once the container has been found.
        addPhotoView();
    }

    /**
     * Ignores unselected slots. Any selected slot still compressing gives COMPRESSING. Otherwise
     * the result is SUCCESS if at least one compressed, else FAIL, which includes the case where
     * nothing is selected. Example: one compressed slot and one failed slot gives SUCCESS.
     */
    public CompressResult getCompressResult() {
        boolean success = false;
        for (ImageInfo imageInfo : this.imageInfos) {
            if (!imageInfo.selected) {
                continue;
            }
            if (imageInfo.compressing) {
                return CompressResult.COMPRESSING;
            } else {
                success |= imageInfo.compressed;
            }
        }
        if (success) {
            return CompressResult.SUCCESS;
        }
        return CompressResult.FAIL;
    }

    /**
     * When the result is SUCCESS, it returns the compressed files plus the originals of selected
     * but uncompressed slots under the size limit. Example: one compressed slot plus a failed slot
     * with a 3 MB original returns both files; with a 6 MB original, only the compressed one.
     */
    public List<File> getCompressFiles() {
        List<File> compressedList = new ArrayList<>();
        if (getCompressResult() != CompressResult.SUCCESS) {
            return compressedList;
        }
        for (ImageInfo imageInfo : this.imageInfos) {
            if (!imageInfo.selected) {
                continue;
            }
            if (imageInfo.compressed) {
                compressedList.add(imageInfo.compressedFile);
            } else if (imageInfo.originalFile != null && imageInfo.originalFile.length() < 5242880L) {
                // originals under 5 MB are accepted without compression
                compressedList.add(imageInfo.originalFile);
            }
        }
        return compressedList;
    }

    /**
     * Only on FAIL, where no selected slot compressed. It collects each selected slot's
     * compressError, which is null for a slot that never reported an error.
     */
    public List<Throwable> getCompressExceptions() {
        List<Throwable> exceptionList = new ArrayList<>();
        if (getCompressResult() != CompressResult.FAIL) {
            return exceptionList;
        }
        for (ImageInfo imageInfo : this.imageInfos) {
            if (!imageInfo.selected) {
                continue;
            }
            if (!imageInfo.compressed && !imageInfo.compressing) {
                exceptionList.add(imageInfo.compressError);
            }
        }
        return exceptionList;
    }

    public void addCompressListener(CompressListener compressListener) {
        if (compressListener != null) {
            compressResultListeners.add(compressListener);
        }
    }

    public boolean containsPicture() {
        for (ImageInfo imageInfo : imageInfos) {
            if (imageInfo != null && imageInfo.selected) {
                return true;
            }
        }
        return false;
    }

    /**
     * Posted through TaskDispatcher. An empty list leaves only a single add slot in the row.
     */
    public void reset() {
        TaskDispatcher.getInstance().post(new Runnable() {
            @Override
            public void run() {
                updateData(new ArrayList<ImageInfo>());
            }
        });
    }

    /**
     * Answers at once when the result is already decided. Otherwise it registers a wrapper that
     * removes itself before forwarding, so the caller is notified a single time, from the runnable
     * posted by onCompressSuccess or onCompressFail.
     */
    public void asyncWaitCompressResult(@NonNull final CompressListener listener) {
        final CompressResult compressResult = getCompressResult();
        if (compressResult == CompressResult.SUCCESS) {
            listener.onSuccess(getCompressFiles());
        } else if (compressResult == CompressResult.FAIL) {
            listener.onFail(getCompressExceptions());
        } else {
            addCompressListener(new CompressListener() {

                @Override
                public void onSuccess(List<File> fileList) {
                    try {
                        AddPhotoCard.this.compressResultListeners.remove(this);
                    } catch (Exception ignored) {
                    }
                    listener.onSuccess(fileList);
                }

                @Override
                public void onFail(List<Throwable> exceptionList) {
                    try {
                        AddPhotoCard.this.compressResultListeners.remove(this);
                    } catch (Exception ignored) {
                    }
                    listener.onFail(exceptionList);
                }
            });
        }
    }

    /**
     * The listeners are called on a snapshot inside a posted runnable; an exception stops the
     * remaining listeners and is swallowed.
     */
    public void onCompressSuccess(final List<File> fileList) {
        TaskDispatcher.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    CompressListener[] arr = compressResultListeners.toArray(new CompressListener[0]);
                    for (CompressListener listener : arr) {
                        listener.onSuccess(fileList);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    public void onCompressFail(final List<Throwable> exceptionList) {
        TaskDispatcher.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    CompressListener[] arr = compressResultListeners.toArray(new CompressListener[0]);
                    for (CompressListener listener : arr) {
                        listener.onFail(exceptionList);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Acts only when the preview deleted something. It keeps each slot whose original or
     * compressed path is in reservePaths, then rebuilds the row.
     */
    @Override
    public void onResult(List<String> reservePaths, List<String> deletedPaths) {
        List<ImageInfo> newInfos = new CopyOnWriteArrayList<>();
        if (reservePaths != null && !deletedPaths.isEmpty()) {
            for (ImageInfo imageInfo : imageInfos) {
                String originalPath = "";
                String compressPath = "";
                if (imageInfo.originalFile != null) {
                    originalPath = imageInfo.originalFile.getAbsolutePath();
                }
                if (imageInfo.compressedFile != null) {
                    compressPath = imageInfo.compressedFile.getAbsolutePath();
                }
                if (reservePaths.contains(originalPath) || reservePaths.contains(compressPath)) {
                    newInfos.add(imageInfo);
                }
            }
            updateData(newInfos);
        }
    }

    /**
     * Replaces the list and clears the container. It re-adds each kept view, with no start margin
     * on the first and MARGIN_START_OF_PHOTO on the rest, then appends an add slot subject to
     * maxPhotoCount. Example: with max 3, two kept photos plus one add slot.
     */
    private void updateData(List<ImageInfo> newImageInfoList) {
        this.imageInfos = newImageInfoList;
        mllContainer.removeAllViews();
        if (newImageInfoList == null || newImageInfoList.isEmpty()) {
            addPhotoView();
            return;
        }
        for (int i = 0; i < this.imageInfos.size(); i++) {
            final ImageInfo imageInfo = this.imageInfos.get(i);
            if (i == 0) {
                setMarginStart(imageInfo.itemView, 0);
            } else {
                setMarginStart(imageInfo.itemView, MARGIN_START_OF_PHOTO);
            }
            mllContainer.addView(imageInfo.itemView);
        }
        addPhotoView();
    }

    /**
     * Builds a square 59dp BorderImageView with centre crop; logo true gives it the add-image
     * background, otherwise it shows a border.
     */
    public ImageView getImageView(Context context, boolean logo) {
        ImageView imageView = new BorderImageView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                DensityUtils.dp2px(context, 59),
                DensityUtils.dp2px(context, 59));
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (logo) {
            imageView.setBackgroundResource(ResourceHelper.getInstance().getIdentifier("drawable", "lg_feedback_image_add"));
        } else {
            ((BorderImageView) imageView).showBorder();
        }
        return imageView;
    }

    @Override
    public String getLayoutName() {
        return "lg_feedback_card_add_photo";
    }

    /**
     * State of one slot; itemView and imageView are the same view. compressing is set between the
     * start and the result of compression, compressed is set on success, and selected is set once
     * the image has been shown.
     */
    class ImageInfo {
        private File originalFile;
        private File compressedFile;
        private boolean compressing = false;
        private boolean compressed = false;
        private boolean selected = false;
        private Throwable compressError = null;
        private View itemView;
        private ImageView imageView;

        ImageInfo(View itemView) {
            this.itemView = itemView;
            this.imageView = (ImageView) itemView;
        }
    }

    /**
     * Receives the compressed files, or the errors gathered by getCompressExceptions.
     */
    public interface CompressListener {
        void onSuccess(List<File> fileList);

        void onFail(List<Throwable> exceptionList);
    }

    /**
     * Combined state of all selected slots, as computed by getCompressResult.
     */
    enum CompressResult {
        COMPRESSING,
        SUCCESS,
        FAIL
    }
}
