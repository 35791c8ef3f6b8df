/*
 * Runs sign-in, settings sync, recovery of a forgotten lock password, and SLoginApi's error codes
 * against an AccountServer started for each test. setUp points SLoginApi at that server through a
 * system property; tearDown stops the server and clears the property. The service answers on
 * another thread, so waitFor polls the main looper until the screen shows the expected state, or
 * fails after ten seconds.
 */
package com.pridator.qdiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velsadex.slib.activity.SPasswordActivity;
import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.info.SUserAcc;
import com.velsadex.slib.login.SFindLocalPwdActivity;
import com.velsadex.slib.login.SLoginApi;
import com.velsadex.slib.utils.SText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import accountservice.AccountServer;

/** Sign-in, the account's settings up and down, and a forgotten lock password, on the stand-in service. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private static final String EMAIL = "ann@example.com";
    private AccountServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = new AccountServer(0);
        // Sends every login request of this test to the server just started.
        System.setProperty(SLoginApi.URL_PROPERTY, mServer.url());
    }

    @After
    public void tearDown() {
        mServer.stop();
        System.clearProperty(SLoginApi.URL_PROPERTY);
    }

    @Test
    public void signInShowsTheAccountOnTheListAndTheAccountScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DiaryListView list = main.findViewById(R.id.slv_main_list);
        waitFor(() -> list.getItemListSize() > 0);
        // Before sign-in, the list's top item and the account screen both read "Sign in".
        assertEquals("Sign in", topItemName(list));
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        TextView name = account.findViewById(R.id.slib_acc_tv_name);
        assertEquals("Sign in", name.getText().toString());

        AlertDialog dlg = openSignIn(account);
        TextView tip = dlg.findViewById(R.id.slib_login_stv_err);
        ((EditText) dlg.findViewById(R.id.slib_login_et_vcode)).setText("1");
        dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> tip.getText().toString().equals("Wrong verification code"));
        finishSignIn(dlg);

        // After sign-in, both places show the account's e-mail.
        assertEquals(EMAIL, name.getText().toString());
        assertEquals(EMAIL, topItemName(list));
    }

    @Test
    public void settingsGoUpWhenSignedInAndComeDownOnAnotherDevice() {
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        pickFontSize(account, 4);                       // signed out: 22 stays on the device
        assertEquals(22, SConfigsBase.getFontSize());
        finishSignIn(openSignIn(account));             // a new account: nothing comes down
        assertEquals(22, SConfigsBase.getFontSize());

        // Signed in now, so the guide switch, the background, a size of 18 and the reminder tap
        // are all meant to go up. One second on the main looper lets that queued work run.
        Configs.setGuideOn(false);
        Configs.setDefBgUri(3);
        pickFontSize(account, 2);                       // 18, then the reminder, within a second
        account.findViewById(R.id.sis_set_notification).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Another device: its own settings, then the account's come down on sign-in.
        RuntimeEnvironment.getApplication().getSharedPreferences("configs", 0).edit().clear().commit();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        AccountActivity account2 = Robolectric.buildActivity(AccountActivity.class).setup().get();
        assertTrue(Configs.isGuideOn());
        finishSignIn(openSignIn(account2));
        // Signing in on that device brings down the account's 18, the guide off and background 3.
        assertEquals(18, SConfigsBase.getFontSize());
        assertFalse(Configs.isGuideOn());
        assertEquals(3, Configs.getDefBgUri());

        // A newer size stays: back on the list, the older one does not return.
        pickFontSize(account2, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        account2.finish();
        main.pause().resume();
        // After the resume the newer 14 is still in place; the account's older 18 does not
        // overwrite it.
        assertEquals(14, SConfigsBase.getFontSize());
    }

    @Test
    public void forgottenLockPasswordIsResetThroughTheAccount() {
        // A saved account e-mail and the lock password "1234", with protection on. The check
        // screen's "forgot" link then starts SFindLocalPwdActivity.
        SUserAcc acc = new SUserAcc();
        acc.email = EMAIL;
        acc.save();
        SConfigsBase.setPassword("1234");
        SConfigsBase.setPasswordProtection(true);
        SPasswordActivity check = Robolectric.buildActivity(SPasswordActivity.class).setup().get();
        check.findViewById(R.id.slib_pwd_tv_forgot).performClick();
        Intent toFind = shadowOf(check).getNextStartedActivity();
        SFindLocalPwdActivity find = Robolectric.buildActivity(SFindLocalPwdActivity.class, toFind).setup().get();
        EditText email = find.findViewById(R.id.slib_flpw_ste_email);
        EditText vcode = find.findViewById(R.id.slib_flpw_ste_vcode);
        TextView button = find.findViewById(R.id.slib_flpw_stb_reset_pass);
        TextView tip = find.findViewById(R.id.slib_flpw_stv_err);

        // A malformed address, then a well-formed one that is not the account's: each is turned
        // down with its own tip.
        email.setText("ann@");
        button.performClick();
        assertEquals("Invalid e-mail address", tip.getText().toString());
        email.setText("bob@example.com");
        button.performClick();
        assertEquals("This e-mail is not your account's", tip.getText().toString());
        email.setText(EMAIL);
        button.performClick();
        // The right e-mail gets a code, and the button's text confirms it. Two idle seconds let
        // the button return before the next tap.
        waitFor(() -> button.getText().toString().equals("Verification code sent"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        vcode.setText("1");
        button.performClick();
        waitFor(() -> tip.getText().toString().equals("Wrong verification code"));
        // lastCode gives the code the server issued for this e-mail.
        vcode.setText(mServer.lastCode(EMAIL));
        button.performClick();
        waitFor(() -> button.getText().toString().equals("Verified"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Once the code is verified, the screen starts SPasswordActivity to set a new password.
        // The new password is entered twice.
        Intent toSet = shadowOf(find).getNextStartedActivity();
        SPasswordActivity set = Robolectric.buildActivity(SPasswordActivity.class, toSet).setup().get();
        LockSplashTest.enter(set, "5678");
        LockSplashTest.enter(set, "5678");
        // The set screen's result is handed back by hand. The find screen finishes with 1, and the
        // check screen does the same when it gets that 1. The stored password is then "5678".
        shadowOf(find).receiveResult(toSet, shadowOf(set).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(find.isFinishing());
        assertEquals(1, shadowOf(find).getResultCode());
        shadowOf(check).receiveResult(toFind, 1, null);
        assertTrue(check.isFinishing());
        assertEquals(1, shadowOf(check).getResultCode());
        assertEquals("5678", SConfigsBase.getPassword());
    }

    @Test
    public void errorCodesAndTheirMessages() {
        // Code 4 has no message of its own and maps to 0, which leaves the message to the caller.
        int[] codes = {SLoginApi.ERR_NETWORK, SLoginApi.ERR_EMAIL, SLoginApi.ERR_VCODE, SLoginApi.ERR_TOKEN, 4};
        int[] msgs = {R.string.slib_login_err_network, R.string.slib_login_invalid_email,
                R.string.slib_login_err_vcode, R.string.slib_login_err_token, 0};   // 0: the caller's own
        for (int i = 0; i < codes.length; i++) assertEquals(msgs[i], SLoginApi.getErrorMsgRes(codes[i]));

        // A real code request succeeds, and a command sent with a wrong code ends in ERR_VCODE.
        // With the server stopped, the same request ends in ERR_NETWORK.
        assertEquals(0, errorOf(() -> SLoginApi.getVcode(null, EMAIL, true, handler)));
        assertEquals(SLoginApi.ERR_VCODE, errorOf(() -> SLoginApi.productCmd(null, EMAIL, "1", "UNLCK", "n", handler)));
        mServer.stop();
        assertEquals(SLoginApi.ERR_NETWORK, errorOf(() -> SLoginApi.getVcode(null, EMAIL, true, handler)));
    }

    @Test
    public void validEmailAddresses() {
        assertTrue(SText.validEmailAddr("ann.lee+d@mail.example.com"));
        for (String bad : new String[]{null, "", "ann", "ann@", "@example.com", "ann lee@example.com", "ann@@example.com"})
            assertFalse(bad, SText.validEmailAddr(bad));
    }

    /**
     * The handler may be called on the service's thread, so the last result is kept in an
     * AtomicInteger.
     */
    private final AtomicInteger mError = new AtomicInteger();
    private final SLoginApi.EventHandler handler = new SLoginApi.EventHandler() {
        public void onDone(String answer) { mError.set(0); }
        public void onError(int code, String reason) { mError.set(code); }
    };

    /** The error code the request ends with (0 for success). */
    private int errorOf(Runnable request) {
        // Integer.MIN_VALUE marks "no answer yet", since it is neither 0 nor any code checked
        // here.
        mError.set(Integer.MIN_VALUE);
        request.run();
        waitFor(() -> mError.get() != Integer.MIN_VALUE);
        return mError.get();
    }

    private static AlertDialog openSignIn(AccountActivity account) {
        // Opens the sign-in dialog from the account row and fills in the e-mail, ready for a code.
        account.findViewById(R.id.slib_acc_lay_login).performClick();
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dlg.findViewById(R.id.slib_login_et_email)).setText(EMAIL);
        return dlg;
    }

    /** Gets the code the service mails and signs in with it. */
    private void finishSignIn(AlertDialog dlg) {
        TextView tip = dlg.findViewById(R.id.slib_login_stv_err);
        // The get-code link sends the request, and the tip says the code was sent once the server
        // has answered.
        dlg.findViewById(R.id.slib_login_tv_get_vcode).performClick();
        waitFor(() -> tip.getText().toString().equals("Verification code sent"));
        ((EditText) dlg.findViewById(R.id.slib_login_et_vcode)).setText(mServer.lastCode(EMAIL));
        dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog closes only after a successful sign-in.
        waitFor(() -> !dlg.isShowing());
    }

    /** Picks the index-th size (14, 16, 18, 20, 22) in the account screen's font dialog. */
    private static void pickFontSize(AccountActivity account, int index) {
        account.findViewById(R.id.lay_set_font).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String topItemName(DiaryListView list) {
        // Builds the adapter's first view directly, instead of depending on a child that has been
        // laid out.
        View top = list.getAdapter().getView(0, null, list);
        return ((TextView) top.findViewById(R.id.item_stb_name)).getText().toString();
    }

    /** Polls the main looper until cond holds (the service answers on another thread). */
    private static void waitFor(BooleanSupplier cond) {
        // Polls for up to ten seconds. Each pass runs the main looper's posted work, and the yield
        // gives the service's thread a turn.
        for (long end = System.currentTimeMillis() + 10000; !cond.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        // Fails the test if cond still does not hold when time runs out.
        assertTrue(cond.getAsBoolean());
    }
}
