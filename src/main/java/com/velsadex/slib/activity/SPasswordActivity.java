package com.velsadex.slib.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velsadex.slib.R;
import com.velsadex.slib.business.SAdController;
import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.login.SFindLocalPwdActivity;
import com.velsadex.slib.widget.STipTextView;

/**
 * Checks the lock password (result 1 when it matches) or sets a new one, entered twice (result 1
 * when set). From the check, "forgot" opens SFindLocalPwdActivity, whose reset also ends this with
 * result 1.
 */
public class SPasswordActivity extends SActivityBase implements SIgnoreResumeCheck, SAdController.SNoAds {
    /** The request code of the check, also used for the splash screen that runs it. */
    public static final int REQUEST_CHECK = 10010;
    private static final String EXTRA_SET = "EXTRA_SET";

    private boolean mSet;
    /** In set mode, the new password once entered. */
    private String mFirst;

    public static void startCheckPassword(Activity activity) {
        activity.startActivityForResult(new Intent(activity, SPasswordActivity.class), REQUEST_CHECK);
    }

    /** Checks the password for callback (the lock's switch), not for the cover. */
    public static void goCheckPassword(SActivityBase activity, SResultCallback callback) {
        activity.startActivityForResult(new Intent(activity, SPasswordActivity.class), callback);
    }

    public static void goSetPassword(SActivityBase activity, SResultCallback callback) {
        activity.startActivityForResult(new Intent(activity, SPasswordActivity.class)
                .putExtra(EXTRA_SET, true), callback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slib_activity_password);
        mSet = getIntent().getBooleanExtra(EXTRA_SET, false);
        ((TextView) findViewById(R.id.slib_pwd_tv_title)).setText(mSet ? R.string.slib_pwd_set : R.string.slib_pwd_enter);
        View forgot = findViewById(R.id.slib_pwd_tv_forgot);
        forgot.setVisibility(mSet ? View.GONE : View.VISIBLE);
        forgot.setOnClickListener(v -> SFindLocalPwdActivity.startActivityForResult(this));
        findViewById(R.id.slib_pwd_sib_back).setOnClickListener(v -> finish());
        findViewById(R.id.slib_pwd_stb_ok).setOnClickListener(v -> done());
        setResult(2);
    }

    private void done() {
        EditText input = findViewById(R.id.slib_pwd_ste_input);
        String pwd = input.getText().toString();
        input.setText("");
        STipTextView tip = findViewById(R.id.slib_pwd_stv_err);
        if (mSet) {
            if (pwd.isEmpty()) {
                tip.show(getString(R.string.slib_pwd_empty));
                return;
            }
            TextView title = findViewById(R.id.slib_pwd_tv_title);
            if (mFirst == null) {
                mFirst = pwd;
                title.setText(R.string.slib_pwd_again);
                return;
            }
            if (!pwd.equals(mFirst)) {
                mFirst = null;
                title.setText(R.string.slib_pwd_set);
                tip.show(getString(R.string.slib_pwd_mismatch));
                return;
            }
            SConfigsBase.setPassword(pwd);
        } else if (!pwd.equals(SConfigsBase.getPassword())) {
            tip.show(getString(R.string.slib_pwd_wrong));
            return;
        }
        setResult(1);
        finish();
    }

    @Override
    public boolean eligible() {
        return true;
    }
}
