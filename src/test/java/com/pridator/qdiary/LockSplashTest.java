/*
 * Tests the app's password lock and its splash screen by starting each screen by hand. The intent
 * a screen started is read with nextStarted, a controller builds the next screen from it, its
 * result is handed back with receiveResult, and gone() finishes its lifecycle. The first test
 * walks the whole lock: a splash on a plain start, setting a password, being asked for it after
 * the app returns from the background, and turning it off. The other tests pin the splash's
 * timing, its server flags and its once-a-day permission request, using idle to move the clock.
 */
package com.pridator.qdiary;

import static com.pridator.qdiary.AppHarness.idle;
import static com.pridator.qdiary.AppHarness.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.velsadex.slib.activity.SPasswordActivity;
import com.velsadex.slib.ad.activity.ad.SAdActivity;
import com.velsadex.slib.calendar.STimestamp;
import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.login.SFindLocalPwdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The password lock and the splash screen. */
@RunWith(RobolectricTestRunner.class)
public class LockSplashTest {
    @Test
    public void lockIsSetAskedForOnReturnAndTurnedOff() {
        // Permissions are granted before any screen starts; only
        // adPermissionsAreAskedAtMostOnceADay runs without them.
        grantPermissions();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The app's start without a lock: the splash counts down and closes.
        Intent toSplash = nextStarted(main.get());
        ActivityController<SAdActivity> splashCtl = Robolectric.buildActivity(SAdActivity.class, toSplash).setup();
        SAdActivity splash = splashCtl.get();
        // Six seconds covers the splash's countdown, which closes it on the sixth one-second tick.
        idle(6000);
        assertTrue(splash.isFinishing());
        // The splash's result goes to the screen that started it, as Android would deliver it
        // after finish().
        shadowOf(main.get()).receiveResult(toSplash, shadowOf(splash).getResultCode(), null);
        gone(splashCtl);

        ActivityController<AccountActivity> accCtl = Robolectric.buildActivity(AccountActivity.class).setup();
        AccountActivity account = accCtl.get();
        View switcher = account.findViewById(R.id.pps_set_password);
        switcher.performClick();
        Intent toSet = nextStarted(account);
        ActivityController<SPasswordActivity> setCtl = Robolectric.buildActivity(SPasswordActivity.class, toSet).setup();
        SPasswordActivity set = setCtl.get();
        // The first entry only leads to a confirmation; the same text again sets the password.
        enter(set, "1234");
        assertFalse(set.isFinishing());     // asked again
        enter(set, "1234");
        shadowOf(account).receiveResult(toSet, shadowOf(set).getResultCode(), null);
        gone(setCtl);
        assertTrue(SConfigsBase.needPasswordProtection());

        // To the background; a screen marked SIgnoreResumeCheck comes back unasked.
        main.pause().stop();
        accCtl.pause().stop();
        ActivityController<SFindLocalPwdActivity> find = Robolectric.buildActivity(SFindLocalPwdActivity.class).setup();
        assertNull(shadowOf(find.get()).getNextStartedActivity());
        gone(find);

        // The account screen comes back: covered, the splash, then the password.
        accCtl.restart();
        // Back from the background with a lock set, the account screen hides its content under a
        // cover and starts the splash. After its countdown, the splash starts the password check.
        View cover = account.findViewById(R.id.lay_set_password_protect);
        assertEquals(View.VISIBLE, cover.getVisibility());
        assertEquals(View.INVISIBLE, account.findViewById(R.id.account_main_view).getVisibility());
        toSplash = nextStarted(account);
        splashCtl = Robolectric.buildActivity(SAdActivity.class, toSplash).setup();
        splash = splashCtl.get();
        idle(6000);
        Intent toCheck = nextStarted(splash);
        SPasswordActivity check = Robolectric.buildActivity(SPasswordActivity.class, toCheck).setup().get();
        // A wrong password keeps the check open. The right one closes it, its result closes the
        // splash, and the splash's result removes the cover.
        enter(check, "1111");
        assertFalse(check.isFinishing());   // refused
        enter(check, "1234");
        shadowOf(splash).receiveResult(toCheck, shadowOf(check).getResultCode(), null);
        assertTrue(splash.isFinishing());
        shadowOf(account).receiveResult(toSplash, shadowOf(splash).getResultCode(), null);
        assertEquals(View.GONE, cover.getVisibility());
        assertEquals(View.VISIBLE, account.findViewById(R.id.account_main_view).getVisibility());

        // Turning it off asks for the password.
        accCtl.resume();
        // With the lock on, tapping the switch asks for the current password before the lock goes
        // off.
        switcher.performClick();
        toCheck = nextStarted(account);
        check = Robolectric.buildActivity(SPasswordActivity.class, toCheck).setup().get();
        enter(check, "1234");
        shadowOf(account).receiveResult(toCheck, shadowOf(check).getResultCode(), null);
        assertFalse(SConfigsBase.needPasswordProtection());
    }

    @Test
    public void serverFlagsNAndHCloseTheSplashAfterASecondAndStoreTheShowTime() {
        grantPermissions();
        for (String flags : new String[]{"N", "H"}) {
            SConfigsBase.put("SERVER_FLAGS", flags);
            // The show time is reset for each flag, so the check below sees only this run's write.
            SConfigsBase.put("LAST_SHOW_AD_TIME", 0L);
            SAdActivity splash = Robolectric.buildActivity(SAdActivity.class).setup().get();
            // At 6 s, when a plain splash has already closed, a splash with either flag is still
            // open. It closes one second later and records when it was shown.
            idle(6000);
            assertFalse(flags, splash.isFinishing());
            idle(1000);
            assertTrue(flags, splash.isFinishing());
            assertTrue(flags, SConfigsBase.get("LAST_SHOW_AD_TIME", 0L) > 0);
        }
    }

    @Test
    public void adPermissionsAreAskedAtMostOnceADay() {
        Activity first = Robolectric.buildActivity(SAdActivity.class).setup().get();
        // With nothing granted in this test, the first start asks for three permissions.
        assertEquals(3, shadowOf(first).getLastRequestedPermission().requestedPermissions.length);
        Activity sameDay = Robolectric.buildActivity(SAdActivity.class).setup().get();
        assertNull(shadowOf(sameDay).getLastRequestedPermission());
        // Moving the last asking day back by one makes the next start ask again.
        SConfigsBase.setLastAskAdPermissionsDepoch(STimestamp.getDepoch() - 1);
        Activity nextDay = Robolectric.buildActivity(SAdActivity.class).setup().get();
        assertEquals(3, shadowOf(nextDay).getLastRequestedPermission().requestedPermissions.length);
    }

    @Test
    public void splashClosesOnTheSixthTickOrATapFromTheFirstTick() {
        grantPermissions();
        SAdActivity splash = Robolectric.buildActivity(SAdActivity.class).setup().get();
        View container = splash.findViewById(R.id.slib_aad_lay_ad_container);
        // A tap right after start, before the first tick, does not close the splash.
        container.performClick();
        idle(5900);
        assertFalse(splash.isFinishing());
        idle(100);
        assertTrue(splash.isFinishing());
        // Closed by the countdown with no ad shown, the splash leaves the show time at 0.
        assertEquals(0L, (long) SConfigsBase.get("LAST_SHOW_AD_TIME", 0L));  // no ad, no show time

        splash = Robolectric.buildActivity(SAdActivity.class).setup().get();
        // After the first tick, a tap closes it at once.
        idle(1000);
        splash.findViewById(R.id.slib_aad_lay_ad_container).performClick();
        assertTrue(splash.isFinishing());
    }

    /** Android's part after finish(): the screen stops and goes. */
    private static void gone(ActivityController<?> screen) {
        screen.pause().stop().destroy();
    }

    private static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.POST_NOTIFICATIONS);
    }

    /**
     * Types text into the password screen and presses OK; whether the screen finishes is left for
     * the caller to check.
     */
    static void enter(SPasswordActivity pwd, String text) {
        ((EditText) pwd.findViewById(R.id.slib_pwd_ste_input)).setText(text);
        pwd.findViewById(R.id.slib_pwd_stb_ok).performClick();
    }
}
