/*
 * Started through start with the bind token, nickname and two flags as intent extras, it builds a
 * confirmation layout in code with bind and cancel buttons. When the auto-bind extra is set, it
 * binds straight from onCreate. bind sends the token through VAppUtils.bindAccount: success
 * refetches the ad voucher count and closes the activity, while failure leaves it open for another
 * try.
 */
package com.ss.union.vapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Binds the V app account that the V app handed back (its token and nickname) to the signed-in
 * user, after the user confirms it; with autoBind it binds at once. quiet keeps the result to
 * itself instead of a toast.
 */
public class VBindAccountActivity extends Activity {

    private static final String EXTRA_TOKEN = "v_bind_token";
    private static final String EXTRA_NICKNAME = "v_nick_name";
    private static final String EXTRA_AUTO_BIND = "v_auto_bind";
    private static final String EXTRA_QUIET = "v_quiet";

    public static void start(Activity activity, String token, String nickname, boolean autoBind, boolean quiet) {
        Intent intent = new Intent(activity, VBindAccountActivity.class);
        intent.putExtra(EXTRA_TOKEN, token);
        intent.putExtra(EXTRA_NICKNAME, nickname);
        intent.putExtra(EXTRA_AUTO_BIND, autoBind);
        intent.putExtra(EXTRA_QUIET, quiet);
        activity.startActivity(intent);
    }

    /**
     * True while a bind request is out, so a tap during an auto-bind or a double tap sends only
     * one request.
     */
    private boolean binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        TextView message = new TextView(this);
        message.setText("将V账号「" + getIntent().getStringExtra(EXTRA_NICKNAME) + "」绑定到当前游戏账号？");
        content.addView(message);
        Button bind = new Button(this);
        bind.setText("绑定");
        bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bind();
            }
        });
        content.addView(bind);
        Button cancel = new Button(this);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        content.addView(cancel);
        setContentView(content);
        // With auto-bind the confirmation layout still shows, so the user can retry with the
        // button if the request fails.
        if (getIntent().getBooleanExtra(EXTRA_AUTO_BIND, false)) {
            bind();
        }
    }

    private void bind() {
        if (binding) {
            return;
        }
        binding = true;
        VAppUtils.bindAccount(getIntent().getStringExtra(EXTRA_TOKEN), new VAppUtils.AdVolumeListener() {
            @Override
            public void onSuccess(String nickname) {
                // The cached ad voucher count is fetched again for the newly bound account; the
                // activity finishes without waiting for that reply.
                VAppUtils.fetchAccountAdVolume(VBindAccountActivity.this);
                tell("绑定成功");
                finish();
            }

            @Override
            public void onError(int code, String msg) {
                // Clearing the flag lets the bind button send a new request after a failure.
                binding = false;
                tell("绑定失败：" + msg);
            }
        });
    }

    private void tell(String text) {
        // With the quiet extra set, both the success and failure messages are dropped.
        if (!getIntent().getBooleanExtra(EXTRA_QUIET, false)) {
            Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
        }
    }
}
