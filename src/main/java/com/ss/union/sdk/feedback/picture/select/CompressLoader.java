/*
 * Runs a one-image flow for a bound ImageView. pickImage opens the document picker and takePhoto
 * opens the camera, both through ActivityResultHelper. For a picked document, a new thread copies
 * the Uri's bytes into picturePath while Glide loads the same Uri into the view, and
 * compressIfReady joins the two branches through imageCopied and imageShown. For a camera shot the
 * file is already complete, so the display callback starts compression directly. Outcomes are
 * posted through TaskDispatcher to the listener list by the notify methods.
 */
package com.ss.union.sdk.feedback.picture.select;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.ImageView;

import com.ss.union.gamecommon.activityresult.ActivityResultHelper;
import com.ss.union.gamecommon.activityresult.SdkActivityResult;
import com.ss.union.gamecommon.activityresult.callback.ActivityResultCallback;
import com.ss.union.gamecommon.compress.CompressListener;
import com.ss.union.gamecommon.util.ContextUtil;
import com.ss.union.gamecommon.util.FileUtils;
import com.ss.union.glide.RequestBuilder;
import com.ss.union.glide.load.DataSource;
import com.ss.union.glide.load.engine.GlideException;
import com.ss.union.glide.request.RequestListener;
import com.ss.union.glide.request.target.Target;
import com.ss.union.sdk.base.toast.TaskDispatcher;
import com.ss.union.sdk.common.LGCommonFileProvider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Gets an image from the document picker or the camera, copies it into app storage, shows it in
 * the bound view, and then compresses it. Each stage is reported to the listeners. picturePath is
 * never reset, so a later pick on the same instance writes to the same file; the ready flags are
 * reset on each pick.
 */
public class CompressLoader {

    /**
     * Absolute path of the file that receives the image. It is filled by createImageFile on the
     * first pick or shot and reused after that. It stays empty if creation failed, and takePhoto
     * checks for that.
     */
    private String picturePath;

    /**
     * Resolved from the view's context when the view is bound and held strongly, while the view is
     * held weakly. It can be null, and pickImage and takePhoto report that as an
     * onOriginalLoadFailed error.
     */
    private Activity activity;

    /**
     * When the view has been collected, the display step sends onShowFailed instead of loading,
     * and for a camera shot compression then never starts.
     */
    private WeakReference<ImageView> imageViewRef;

    /**
     * Listeners are called in the order they were added, and each notify runs through the whole
     * list. Nulls are dropped by addListener, but the same listener added twice is called twice.
     */
    private final List<CompressCallbackAdapter> listeners = new ArrayList<>();

    /**
     * When false, compressPicture does nothing, so listeners get no onCompressStart, onCompressed
     * or onCompressError.
     */
    private boolean compressEnabled = true;

    /**
     * An optional request handed to Glide's thumbnail() in both display paths; while it is null
     * the full request loads alone.
     */
    private RequestBuilder<Drawable> thumbnailRequest;

    /**
     * Set by the copy thread only after the write succeeds; a failed copy leaves it false, so
     * compression never starts for that pick.
     */
    private boolean imageCopied = false;

    /**
     * Set by Glide's onResourceReady for a picked document, and cleared again by compressIfReady
     * so the same pick is not compressed twice.
     */
    private boolean imageShown = false;

    /**
     * The view must be non-null, since bindView reads its context straight away.
     */
    public static CompressLoader from(ImageView imageView) {
        return new CompressLoader().bindView(imageView);
    }

    private CompressLoader bindView(ImageView imageView) {
        imageViewRef = new WeakReference<>(imageView);
        activity = ContextUtil.getActivity(imageView.getContext());
        return this;
    }

    public CompressLoader addListener(CompressCallbackAdapter listener) {
        if (listener != null) {
            listeners.add(listener);
        }
        return this;
    }

    /**
     * Checks the activity before launching. A returned result goes to handlePickResult, and a
     * cancel or other failure goes to handleActivityFailure.
     */
    public void pickImage() {
        final Activity hostActivity = this.activity;
        if (hostActivity == null || hostActivity.isFinishing()) {
            notifyError("activity is null or finished", new NullPointerException("activity is null or finished"));
            return;
        }
        final Intent intent = buildPickIntent();
        ActivityResultHelper.startForResult(hostActivity, intent, new ActivityResultCallback() {
            @Override
            public void onSuccess(SdkActivityResult sdkActivityResult) {
                handlePickResult(hostActivity, sdkActivityResult);
            }

            @Override
            public void onFailure(SdkActivityResult sdkActivityResult) {
                handleActivityFailure(sdkActivityResult);
            }
        });
    }

    // compression starts only once the picked image is both copied and displayed, and once per pick
    private synchronized void compressIfReady(Activity activity) {
        // The copy thread and the Glide callback can both get here, and only the later one finds
        // both flags set. Worked case: the copy finishes first, so imageCopied is true and
        // imageShown is false, and nothing happens; then onResourceReady sets imageShown and this
        // call compresses.
        if (imageCopied && imageShown) {
            // Clearing this flag makes a repeat call for the same pick a no-op until the next
            // display sets it again.
            imageShown = false;
            compressPicture(activity, new File(picturePath));
        }
    }

    private void handlePickResult(final Activity activity, final SdkActivityResult sdkActivityResult) {
        final Intent intent = sdkActivityResult.getData();
        if (intent == null || intent.getData() == null) {
            notifyError("intent or data is null", new IllegalStateException("intent or data is null"));
            return;
        }
        if (activity == null || activity.isFinishing()) {
            notifyError("activity is null or finishing", new IllegalStateException("activity is null or finishing"));
            return;
        }
        final Uri uri = intent.getData();
        // Both flags are reset before the new copy and display start, so state left from an
        // earlier pick cannot start compression early.
        imageCopied = false;
        imageShown = false;
        // Reading the content Uri and writing the file are blocking I/O, so they run on their own
        // thread while the display below starts at once.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream inputStream = null;
                try {
                    inputStream = activity.getContentResolver().openInputStream(uri);
                    if (inputStream == null) {
                        notifyError("fail to open Image inputStream", new IllegalStateException("fail to open Image inputStream"));
                        return;
                    }
                    // The path is made only on the first pick, so later picks on this instance
                    // write over the same file.
                    if (TextUtils.isEmpty(picturePath)) {
                        picturePath = createImageFile(activity);
                    }
                    FileUtils.writeToFile(inputStream, new File(picturePath), false);
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyError(e.getMessage(), e);
                    return;
                } finally {
                    // The stream is closed on every exit path, including the early return for a
                    // copy error; an error while closing is ignored.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (Exception ignored) {
                        }
                    }
                }
                // onOriginalLoaded is sent only after the copy has finished, and it is never sent
                // when the copy fails.
                File file = new File(picturePath);
                notifyPicked(file);
                imageCopied = true;
                compressIfReady(activity);
            }
        });
        thread.start();
        // The view loads the Uri itself, not the copied file, so the display does not wait for the
        // copy thread.
        if (imageViewRef != null && imageViewRef.get() != null) {
            final ImageView imageView = imageViewRef.get();
            RequestBuilder<Drawable> request = ImageLoader.buildUriRequest(imageView, uri);
            if (thumbnailRequest != null) {
                request.thumbnail(thumbnailRequest);
            }
            request.listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException glideError, Object o, Target<Drawable> target, boolean b) {
                    notifyFailure(glideError);
                    // Returning false leaves Glide to handle the failure itself, which here means
                    // showing the error placeholder.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                    notifyImageShown();
                    imageShown = true;
                    compressIfReady(activity);
                    return false;
                }
            }).into(imageView);
        } else {
            notifyFailure(new Exception("imageView not exist"));
        }
    }

    /**
     * ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE limits the picker to documents that can be
     * opened as a stream, which handlePickResult needs, and only image MIME types are offered.
     */
    private Intent buildPickIntent() {
        final Intent chooseIntent = new Intent();
        chooseIntent.addCategory(Intent.CATEGORY_OPENABLE);
        chooseIntent.setType("image/*");
        chooseIntent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        return chooseIntent;
    }

    /**
     * The camera is told to write the full image into picturePath through a content Uri from
     * LGCommonFileProvider. The authority is the host package name plus ".LGCommonFileProvider",
     * so each host app gets its own authority.
     */
    public void takePhoto() {
        final Activity hostActivity = activity;
        if (hostActivity == null || hostActivity.isFinishing()) {
            notifyError("activity is null or finished", new NullPointerException("activity is null or finished"));
            return;
        }
        Intent capIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (capIntent.resolveActivity(hostActivity.getPackageManager()) == null) {
            notifyError("no activity handle capture intent", new ActivityNotFoundException("no activity handle capture intent"));
            return;
        }
        if (TextUtils.isEmpty(picturePath)) {
            picturePath = createImageFile(hostActivity);
        }
        // This second check catches createImageFile returning an empty path, which happens when
        // there is no external storage or the file cannot be created.
        if (TextUtils.isEmpty(picturePath)) {
            notifyError("empty picture path", new IllegalArgumentException("empty picture path"));
            return;
        }
        File photoFile = new File(picturePath);
        final String authority = hostActivity.getPackageName() + ".LGCommonFileProvider";
        Uri photoUri = LGCommonFileProvider.getUriForFile(hostActivity, authority, photoFile);
        capIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        // If no camera can be pinned, the error is only logged and the intent goes out without an
        // explicit component.
        try {
            resolveSystemActivity(hostActivity, capIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ActivityResultHelper.startForResult(hostActivity, capIntent, new ActivityResultCallback() {
            @Override
            public void onSuccess(SdkActivityResult sdkActivityResult) {
                handleCaptureResult(hostActivity, sdkActivityResult);
            }

            @Override
            public void onFailure(SdkActivityResult sdkActivityResult) {
                handleActivityFailure(sdkActivityResult);
            }
        });
    }

    /**
     * Goes through the matching activities in order and pins the first one from a system app; if
     * none is a system app, the intent is left unchanged.
     */
    private void resolveSystemActivity(Context context, @NonNull Intent capIntent) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> infos = packageManager.queryIntentActivities(capIntent, 0);
        if (infos.isEmpty()) {
            // 找不到相机activity，直接跳出
            return;
        }
        for (int i = 0; i < infos.size(); i++) {
            ResolveInfo resolveInfo = infos.get(i);
            if (resolveInfo != null) {
                int flags = resolveInfo.activityInfo.applicationInfo.flags;
                // 判断是否为系统app的相机路径
                if ((flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    // 手动指定一下相机
                    String pkgName = resolveInfo.activityInfo.packageName;
                    String aName = resolveInfo.activityInfo.name;
                    capIntent.setComponent(new ComponentName(pkgName, aName));
                    return;
                }
            }
        }
    }

    /**
     * A user cancel becomes a CancelledException with an empty message, so a listener can tell it
     * apart from other errors by its type rather than by its text.
     */
    private void handleActivityFailure(SdkActivityResult sdkActivityResult) {
        if (sdkActivityResult.getResultCode() == Activity.RESULT_CANCELED) {
            notifyError("", new CancelledException(""));
        } else {
            notifyError("", sdkActivityResult.getError());
        }
    }

    /**
     * The returned data is not read. Success is judged only by the file at picturePath existing
     * with a length above zero, since the camera was told to write there.
     */
    private void handleCaptureResult(Activity activity, SdkActivityResult sdkActivityResult) {
        final File file = new File(picturePath);
        if (!file.exists() || file.length() <= 0) {
            notifyError("picture file not exists or length <= 0 ", new IllegalStateException("picture file not exists or length <= 0 "));
            return;
        }
        notifyPicked(file);
        if (imageViewRef != null && imageViewRef.get() != null) {
            final ImageView imageView = imageViewRef.get();
            RequestBuilder<Drawable> request = ImageLoader.buildImageRequest(imageView, picturePath);
            if (thumbnailRequest != null) {
                request.thumbnail(thumbnailRequest);
            }
            request.listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException glideError, Object o, Target<Drawable> target, boolean b) {
                    notifyFailure(glideError);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                    notifyImageShown();
                    // Compression is started here without the ready flags, because the camera had
                    // already written the whole file before this result arrived.
                    compressPicture(activity, file);
                    return false;
                }
            }).into(imageView);
        } else {
            notifyFailure(new Exception("imageView not exist"));
        }
    }

    /**
     * If the activity is gone, this returns without calling any listener, so that pick gets no
     * compress callback at all. Otherwise it uses ImageLoader's default threshold of 1024.
     */
    private void compressPicture(Activity activity, File file) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (compressEnabled) {
            ImageLoader.compressImage(activity, file, new CompressListener() {
                @Override
                public void onStart() {
                    notifyCompressStarted();
                }

                @Override
                public void onSuccess(File file) {
                    notifyCompressed(file);
                }

                @Override
                public void onError(Throwable throwable) {
                    notifyCompressFailed(throwable);
                }
            });
        }
    }

    /**
     * The notify methods post their work to TaskDispatcher rather than calling listeners on the
     * copy or compressor thread. The try wraps the whole loop, so a listener that throws stops the
     * call for every listener after it.
     */
    private void notifyPicked(final File pickedImage) {
        TaskDispatcher.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    for (CompressCallbackAdapter listener : listeners) {
                        listener.onOriginalLoaded(pickedImage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends onOriginalLoadFailed for a missing activity, empty result data, an unreadable stream,
     * a copy error, a missing camera, no file path, and a cancel or other activity failure.
     */
    private void notifyError(final String msg, final Throwable throwable) {
        TaskDispatcher.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    for (CompressCallbackAdapter listener : listeners) {
                        listener.onOriginalLoadFailed(msg, throwable);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends onShowFailed both for a Glide load failure and for a view that is no longer there.
     */
    private void notifyFailure(final Throwable glideError) {
        TaskDispatcher.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    for (CompressCallbackAdapter listener : listeners) {
                        listener.onShowFailed(glideError);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sent before the ready flag is set, so listeners can hear onShown before compression begins.
     */
    private void notifyImageShown() {
        TaskDispatcher.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    for (CompressCallbackAdapter listener : listeners) {
                        listener.onShown();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void notifyCompressStarted() {
        TaskDispatcher.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    for (CompressCallbackAdapter listener : listeners) {
                        listener.onCompressStart();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Gets the file reported by the compressor, which ImageLoader points at the lgCompress folder.
     */
    private void notifyCompressed(final File compressedImage) {
        TaskDispatcher.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    for (CompressCallbackAdapter listener : listeners) {
                        listener.onCompressed(compressedImage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void notifyCompressFailed(final Throwable throwable) {
        TaskDispatcher.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    for (CompressCallbackAdapter listener : listeners) {
                        listener.onCompressError(throwable);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The name is "lg_", then a yyyyMMdd_HHmmss stamp, then "_", then the digits createTempFile
     * adds, then ".png". Those digits keep two files made in the same second distinct. Returns ""
     * on IOException or without external storage, and takePhoto checks for that.
     */
    private String createImageFile(Activity activity) {
        // createTempFile adds digits between the prefix and the suffix, so two files made in the
        // same second still get different names.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "lg_" + timeStamp + "_";
        File storageDir = ImageLoader.getImageDir(activity);
        if (storageDir == null) {
            return "";
        }
        // The result of mkdirs is not checked. If the folder still does not exist, createTempFile
        // throws IOException and the method returns an empty path.
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        try {
            File image = File.createTempFile(imageFileName, /* prefix */
                    ".png", /* suffix */
                    storageDir /* directory */);

            return image.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Package-private, so only code in this package can check for it by type.
     */
    static class CancelledException extends Exception {
        public CancelledException(String message) {
            super(message);
        }
    }
}
