package com.velsadex.slib.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.activity.SPasswordActivity;
import com.velsadex.slib.info.SConfigsBase;

/**
 * The password lock's switch: turning it on sets a password, turning it off asks for it
 * (SPasswordActivity).
 */
public class SPwdProtSwitcher extends SImageSwitcher {
    public SPwdProtSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** onChanged (may be null) runs when the lock is turned on or off. */
    public void setHost(SActivityBase host, Runnable onChanged) {
        setOnSideChangedListener(wasOn -> {
            if (wasOn) {
                SPasswordActivity.goCheckPassword(host, (resultCode, data) -> {
                    if (resultCode == 1) SConfigsBase.setPasswordProtection(false);
                    changed(onChanged);
                });
            } else {
                SPasswordActivity.goSetPassword(host, (resultCode, data) -> {
                    if (resultCode == 1) SConfigsBase.setPasswordProtection(true);
                    changed(onChanged);
                });
            }
        });
    }

    private void changed(Runnable onChanged) {
        update();
        if (onChanged != null) onChanged.run();
    }

    /** Nothing of it needs the back key. */
    public boolean onBackPressed() {
        return false;
    }

    public void update() {
        if (SConfigsBase.needPasswordProtection())
            setToSideB();
        else
            setToSideA();
    }
}
