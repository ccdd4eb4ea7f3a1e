/*
 * Shows a captcha image given as Base64 text in a dialog, lets the user type the answer and passes
 * it, together with a scenario number, to a CaptchaCallback. newInstance stores the data and
 * scenario in the arguments and the callback in a field. The change button asks the callback for a
 * new captcha, which the caller hands back through refreshCaptcha or showCaptcha. The dialog does
 * not dismiss itself on submit; the callback decides.
 */
package com.ss.union.login.sdk.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.gamecommon.util.ToastUtils;

public class InputCaptchaFragment extends DialogFragment {
    private String captchaData;
    private int scenario;
    private ImageView captchaImage;
    private View changeButton;
    private EditText captchaEdit;
    private View okButton;
    private View cancelButton;
    private CaptchaCallback callback;

    public static InputCaptchaFragment newInstance(String captchaData, int scenario, CaptchaCallback callback) {
        InputCaptchaFragment fragment = new InputCaptchaFragment();
        Bundle bundle = new Bundle();
        bundle.putString("captcha_data", captchaData);
        bundle.putInt("captcha_scenario", scenario);
        fragment.setArguments(bundle);
        // Held only in a field, not in the arguments, so a re-created fragment has no callback
        // until setCallback is called again.
        fragment.setCallback(callback);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        captchaData = bundle.getString("captcha_data");
        scenario = bundle.getInt("captcha_scenario");
    }

    public void setCallback(CaptchaCallback callback) {
        this.callback = callback;
    }

    public void refreshCaptcha(String data, String errorMsg) {
        // Keeps the current scenario and only swaps the image data.
        showCaptcha(data, errorMsg, scenario);
    }

    public void showCaptcha(String data, String errorMsg, int scenario) {
        this.scenario = scenario;
        // Stored even before the dialog exists; onCreateDialog then shows the stored data.
        this.captchaData = data;
        if (!TextUtils.isEmpty(errorMsg) && getActivity() != null) {
            ToastUtils.show(getActivity(), errorMsg);
        }
        if (captchaImage != null) {
            ViewGroup.LayoutParams layoutParams = captchaImage.getLayoutParams();
            try {
                // Bad Base64, null data or bytes that are not an image end in the catch, which
                // collapses the image to zero height.
                byte[] decode = Base64.decode(captchaData, Base64.NO_PADDING);
                Bitmap pic = BitmapFactory.decodeByteArray(decode, 0, decode.length);
                captchaImage.setImageBitmap(pic);
                if (pic.getWidth() > 0 && pic.getHeight() > 0) {
                    layoutParams.width = getResources().getDimensionPixelSize(ResourceHelper.getInstance().getIdentifier("dimen", "capture_image_width"));
                    // Width comes from a fixed dimension and height keeps the bitmap's aspect
                    // ratio; for example a 300 px width and a 120×40 bitmap give a height of 100.
                    layoutParams.height = layoutParams.width * pic.getHeight() / pic.getWidth();
                } else {
                    layoutParams.height = 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
                layoutParams.height = 0;
            }
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(ResourceHelper.getInstance().getIdentifier("layout", "lg_input_captcha_dialog"), null);
        captchaImage = view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "captcha"));
        changeButton = view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "change_btn"));
        captchaEdit = view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "captcha_edit"));
        okButton = view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "ok"));
        okButton.setSelected(true);
        cancelButton = view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "cancel"));
        showCaptcha(captchaData, "", scenario);
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onRefresh();
                }
            }
        });

        builder.setView(view);
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Listeners are set on every start, replacing the earlier ones.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    // Empty input shows a toast and leaves the dialog open; without a callback, OK
                    // simply dismisses.
                    if (TextUtils.isEmpty(captchaEdit.getText().toString())) {
                        ToastUtils.show(v.getContext(), ResourceHelper.getInstance().getIdentifier("string", "error_captcha_empty"));
                    } else {
                        callback.onSubmit(captchaEdit.getText().toString(), scenario);
                    }
                } else {
                    dismiss();
                }
            }
        });
    }


    public interface CaptchaCallback {
        void onRefresh();

        void onSubmit(String input, int scenario);
    }
}
