/*
 * Runs password recovery for the locally stored account. The user enters the account email to
 * request a verification code, enters that code to unlock, and then sets a new password in
 * SPasswordActivity. Three flags, mVcodeGot, mWaitingResetResult and mResetDone, track the stage;
 * update and the single main button read them. mRunnableUiDelay moves the flow to the next stage
 * after a short pause, so each success text is visible first. The result is preset to 2 and
 * becomes 1 only after a successful reset, which also makes the caller finish.
 */
package com.velsadex.slib.login;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.activity.SIgnoreResumeCheck;
import com.velsadex.slib.activity.SPasswordActivity;
import com.velsadex.slib.activity.SResultCallback;
import com.velsadex.slib.business.SAdController;
import com.velsadex.slib.core.SHandler;
import com.velsadex.slib.info.SUserAcc;
import com.velsadex.slib.utils.SText;
import com.velsadex.slib.widget.STipTextView;
import com.velsadex.slib.widget.SWaitingWindow;

/**
 * Find password by local user account, get vcode and reset password
 */
public class SFindLocalPwdActivity extends SActivityBase implements SIgnoreResumeCheck, SAdController.SNoAds {
    private static final String TAG = "SFindLocalPwdActivity";
    private static final boolean DEBUG = false;

    private STipTextView mTipView;
    private SWaitingWindow mWaitingWindow;

    /**
     * Stage flags: a code has been sent, the password screen is open and its result is awaited,
     * and the reset has finished.
     */
    private boolean mVcodeGot;
    private boolean mWaitingResetResult;
    private boolean mResetDone;
    /**
     * True while a delayed stage change is pending; taps on the main button are ignored during
     * that time.
     */
    private boolean mUiDelaying;
    /**
     * Each place that schedules on this handler first removes the pending runnable, so at most one
     * stage change is queued.
     */
    private SHandler mHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overrideOpenTransition(R.anim.anim_activity_in_from_right, R.anim.anim_activity_stay_put);
        setContentView(R.layout.slib_activity_find_local_pass);

        mVcodeGot = false;
        mWaitingResetResult = false;
        mResetDone = false;

        ViewGroup parent = findViewById(R.id.slib_flpw_lay_frame);
        mWaitingWindow = new SWaitingWindow(parent, 1);
        mTipView = findViewById(R.id.slib_flpw_stv_err);

        findViewById(R.id.slib_flpw_sib_back).setOnClickListener((View v) -> {
            finish();
        });

        findViewById(R.id.slib_flpw_stb_reset_pass).setOnClickListener((View v) -> {
            if (!mUiDelaying)
                findPassword();
        });

        // Only a successful reset replaces this 2 with 1, the value startActivityForResult checks.
        setResult(2);
    }

    @Override
    public void onDestroy() {
        // Removing the pending runnable stops a delayed stage change from calling finish or
        // touching views after the activity is destroyed.
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnableUiDelay);
            mHandler = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (mWaitingWindow != null)
            mWaitingWindow.close();

        super.onPause();
        overrideCloseTransition(0, R.anim.anim_activity_out_to_left);

        if (mTipView != null)
            mTipView.release();
    }

    @Override
    public void onResume() {
        if (DEBUG) log("onResume");
        super.onResume();

        update();
    }

    @Override
    public void onStart() {
        if (DEBUG) log("onStart");
        super.onStart();
    }

    /**
     * The button label and visible fields follow the stage. After the reset, only the label
     * changes. Once a code is sent, the email is shown read-only next to the code field.
     * Initially, the email is editable and the code field is hidden.
     */
    private void update() {
        String info;
        if (mResetDone) {
            info = getString(R.string.slib_login_reset_passwd_done);
        } else {
            if (mVcodeGot) {
                findViewById(R.id.slib_flpw_ste_email).setVisibility(View.GONE);
                findViewById(R.id.slib_flpw_tv_email).setVisibility(View.VISIBLE);
                findViewById(R.id.slib_flpw_lay_vocde).setVisibility(View.VISIBLE);
                info = getString(R.string.slib_login_reset_passwd);
            } else {
                findViewById(R.id.slib_flpw_ste_email).setVisibility(View.VISIBLE);
                findViewById(R.id.slib_flpw_tv_email).setVisibility(View.GONE);
                findViewById(R.id.slib_flpw_lay_vocde).setVisibility(View.GONE);
                info = getString(R.string.slib_login_get_vcode);
            }
        }

        ((TextView)findViewById(R.id.slib_flpw_stb_reset_pass)).setText(info);
    }

    /**
     * The button routes by stage: it reopens the password screen if that result is still awaited,
     * verifies the code if one was sent, and otherwise requests a code.
     */
    private void findPassword() {
        if (mWaitingResetResult) {
            SPasswordActivity.goSetPassword(this, mResultCallback);
        } else {
            if (mVcodeGot)
                verifyVcode();
            else
                getVcode();
        }
    }

    private void getVcode() {
        // All stage flags are cleared, so a code request always restarts the flow.
        mVcodeGot = false;
        mWaitingResetResult = false;
        mResetDone = false;
        mUiDelaying = false;

        EditText et = findViewById(R.id.slib_flpw_ste_email);
        String email = et.getText().toString();
        // The email must be well formed and must equal the email in the locally loaded SUserAcc.
        // Either failure focuses the field and shows an error without sending a request.
        if (!SText.validEmailAddr(email)) {
            et.requestFocus();
            SLoginApi.showError(this, mTipView, R.string.slib_login_invalid_email, "email:" + email);
            return;
        }

        //check user info
        SUserAcc acc = new SUserAcc();
        acc.load();
        if (!email.equals(acc.email)) {
            et.requestFocus();
            SLoginApi.showError(this, mTipView, R.string.slib_login_wrong_email, "");
            return;
        }

        ((TextView)findViewById(R.id.slib_flpw_stb_reset_pass)).setText(getString(R.string.slib_login_getting_vcode));
        // On success getVcodeDone schedules the stage change. On error the label reverts to the
        // get-code text and the code's message is shown, falling back to the generic failure
        // string when getErrorMsgRes returns 0.
        SLoginApi.getVcode(this, email, true,
                new SLoginApi.EventHandler() {
                    @Override
                    public void onDone(String answer) {
                        if (DEBUG) log("onDone: answer: " + answer);

                        getVcodeDone();
                        mWaitingWindow.close();
                    }

                    @Override
                    public void onError(int code, String reason) {
                        if (DEBUG) log("onError: code: " + code + ", reason: " + reason);

                        mWaitingWindow.close();

                        ((TextView)findViewById(R.id.slib_flpw_stb_reset_pass)).setText(getString(R.string.slib_login_get_vcode));

                        int msgRes = SLoginApi.getErrorMsgRes(code);
                        if (msgRes == 0)
                            msgRes = R.string.slib_login_get_vcode_fail;

                        SLoginApi.showError(SFindLocalPwdActivity.this, mTipView, msgRes, code + ":" + reason);
                    }
                });

        // The waiting window opens once the request has been issued, and both callbacks close it.
        String text = getString(R.string.slib_please_wait);
        mWaitingWindow.open(this, text);
    }

    private void getVcodeDone() {
        // Taps are blocked and the runnable is scheduled after 2000 ms. mVcodeGot is still false
        // at this point, so the runnable takes the code-sent branch.
        mUiDelaying = true;
        TextView tv = findViewById(R.id.slib_flpw_stb_reset_pass);
        tv.setText(getString(R.string.slib_login_get_vcode_done));
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnableUiDelay);
            mHandler = null;
        }
        mHandler = new SHandler();
        mHandler.postDelayed(mRunnableUiDelay, 2000);
    }

    private void verifyVcode() {
        // The email comes from the read-only label the runnable filled, which holds the address
        // the code was sent to.
        TextView tv = findViewById(R.id.slib_flpw_tv_email);
        String email = tv.getText().toString();

        EditText et = findViewById(R.id.slib_flpw_ste_vcode);
        String vcode = et.getText().toString();
        if (vcode.isEmpty()) {
            et.requestFocus();
            SLoginApi.showError(this, mTipView, R.string.slib_login_vcode_empty, "vcode:" + vcode);
            return;
        }

        ((TextView)findViewById(R.id.slib_flpw_stb_reset_pass)).setText(getString(R.string.slib_login_verifying_info));
        // Sends the email, the code, "UNLCK" and a fresh 12-character random string. Success goes
        // through findPassDone, and errors fall back to the verification-failure string.
        SLoginApi.productCmd(this, email, vcode, "UNLCK", SText.getRandomString(12),
                new SLoginApi.EventHandler() {
                    @Override
                    public void onDone(String answer) {
                        if (DEBUG) log("onDone: answer: " + answer);

                        findPassDone();
                        mWaitingWindow.close();
                    }

                    @Override
                    public void onError(int code, String reason) {
                        if (DEBUG) log("onError: code: " + code + ", reason: " + reason);

                        mWaitingWindow.close();

                        ((TextView)findViewById(R.id.slib_flpw_stb_reset_pass)).setText(getString(R.string.slib_login_reset_passwd));

                        int msgRes = SLoginApi.getErrorMsgRes(code);
                        if (msgRes == 0)
                            msgRes = R.string.slib_login_verifying_info_fail;

                        SLoginApi.showError(SFindLocalPwdActivity.this, mTipView, msgRes, code + ":" + reason);
                    }
                });

        String text = getString(R.string.slib_please_wait);
        mWaitingWindow.open(this, text);
    }

    private void findPassDone() {
        // Pauses 1000 ms. Because mVcodeGot is true by now, the runnable then locks the code field
        // and opens the password screen.
        mUiDelaying = true;
        TextView tv = findViewById(R.id.slib_flpw_stb_reset_pass);
        tv.setText(getString(R.string.slib_login_verifying_info_done));
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnableUiDelay);
            mHandler = null;
        }
        mHandler = new SHandler();
        mHandler.postDelayed(mRunnableUiDelay, 1000);
    }

    private final Runnable mRunnableUiDelay = new Runnable() {
        @Override
        public void run() {
            // The branch depends on the flags at run time. After a reset it finishes. After
            // verification it marks the result as awaited, disables the code field and opens
            // SPasswordActivity. After a code request it marks the code as sent, copies the email
            // into the label, redraws and focuses the code field. Each non-finishing branch clears
            // mUiDelaying.
            if (mResetDone) {
                finish();
                return;
            }

            if (mVcodeGot) {
                mWaitingResetResult = true;

                EditText et = findViewById(R.id.slib_flpw_ste_vcode);
                et.setEnabled(false);

                mUiDelaying = false;

                SPasswordActivity.goSetPassword(SFindLocalPwdActivity.this, mResultCallback);
            } else {
                mVcodeGot = true;
                mWaitingResetResult = false;

                EditText et = findViewById(R.id.slib_flpw_ste_email);
                String email = et.getText().toString();
                TextView tv = findViewById(R.id.slib_flpw_tv_email);
                tv.setText(email);

                update();

                mUiDelaying = false;
                et = findViewById(R.id.slib_flpw_ste_vcode);
                et.requestFocus();
            }
        }
    };

    /**
     * Success means resultCode 1 arriving while a result is awaited. It sets result 1, marks the
     * reset done, and after 2000 ms the runnable finishes the activity. Any other code leaves
     * mWaitingResetResult true, so the next tap reopens the password screen. A callback that
     * arrives while nothing is awaited finishes the activity.
     */
    private final SResultCallback mResultCallback = (resultCode, data) -> {
        if (mWaitingResetResult) {
            if (resultCode == 1) { //password reset
                if (DEBUG) log("resetPassword: done");
                mWaitingResetResult = false;
                mUiDelaying = true;
                mResetDone = true;
                if (mHandler != null) {
                    mHandler.removeCallbacks(mRunnableUiDelay);
                    mHandler = null;
                }

                setResult(1);
                mHandler = new SHandler();
                mHandler.postDelayed(mRunnableUiDelay, 2000);
            } else {
                if (DEBUG) log("resetPassword: fail: " + resultCode + ", data: " + data);
            }
        } else {
            finish();
        }
    };

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }

    /**
     * A null parent is ignored. When this screen returns 1, the parent also sets 1 and finishes,
     * passing the success further up.
     */
    public static void startActivityForResult(SActivityBase parent) {
        if (parent == null)
            return;

        Intent intent = new Intent(parent, SFindLocalPwdActivity.class);
        parent.startActivityForResult(intent, (resultCode, data) -> {
            if (resultCode == 1) {
                parent.setResult(1);
                parent.finish();
            }
        });
    }

    @Override
    public boolean eligible() {
        return true;
    }
}
