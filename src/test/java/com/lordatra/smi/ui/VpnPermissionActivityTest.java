/*
 * These Robolectric tests drive VpnPermissionActivity's consent flow through shared SDK state:
 * SmiController's flags, error code and display mode, SmiVpnRegistry's registration, and the
 * SmiPrefs file. Those are process-wide statics, so resetSdk clears them before each test, and a
 * test that needs one sets it after the reset. The consent screen is the activity started for
 * result with request code 70, and answerConsent plays the user's answer back to the activity.
 */
package com.lordatra.smi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;

import com.lordatra.smi.R;
import com.lordatra.smi.SmiErrorCode;
import com.lordatra.smi.core.SmiController;
import com.lordatra.smi.core.SmiDisplayMode;
import com.lordatra.smi.wrapper.SmiVPNHandler;
import com.lordatra.smi.wrapper.SmiVpnRegistry;

import common.storage.prefs.SmiPrefs;
import de.blinkt.openvpn.core.OpenVPNService;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVpnService;

@RunWith(RobolectricTestRunner.class)
public class VpnPermissionActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SmiController controller = SmiController.getInstance();

    /**
     * The message and the ready flag are not reset here; nulling the registration means the VPN is
     * not ready unless a test registers again.
     */
    @Before
    public void resetSdk() {
        SmiController.pending = false;
        SmiController.rejected = false;
        controller.setErrorCode(null);
        controller.setDisplayMode(null);
        SmiVpnRegistry.getInstance().register(null, null);
    }

    /** A prefs key, as the activity's own decoder gives it. */
    private static String key(int offset, int length, char key) throws Exception {
        Method decode = VpnPermissionActivity.class.getDeclaredMethod("decodeString", int.class, int.class, char.class);
        decode.setAccessible(true);
        // The receiver is null because the method is static.
        return (String) decode.invoke(null, offset, length, key);
    }

    private static VpnPermissionActivity open() {
        // setup takes the activity through create, start and resume, so everything it does on
        // opening has already happened when this returns.
        return Robolectric.buildActivity(VpnPermissionActivity.class).setup().get();
    }

    private static void answerConsent(VpnPermissionActivity activity, int resultCode) {
        // Reading the started intent consumes it, so a second read returns null. The activity must
        // use request code 70, or the answer below would not match its request.
        IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(70, consent.requestCode);
        shadowOf(activity).receiveResult(consent.intent, resultCode, null);
    }

    private static void clickPositive(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The button's effects, such as finishing, run through messages posted to the main looper,
        // so the looper is idled before anyone asserts them.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void storedFlagShowsStoredTextsFirstAndTheButtonRequestsConsent() throws Exception {
        // commit writes synchronously, so the values are in the file before open lets the activity
        // read it.
        app.getSharedPreferences(SmiPrefs.FILE, 0).edit()
                .putBoolean(key(0, 19, '\u3aa2'), true)
                .putString(key(156, 20, '\0'), "Stored title")
                .putString(key(176, 22, '\u04a4'), "Stored message")
                .commit();
        VpnPermissionActivity activity = open();

        // With the stored flag set, the dialog comes first and consent is requested only after its
        // button is clicked.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Stored title", shadowOf(dialog).getTitle().toString());
        assertEquals("Stored message", shadowOf(dialog).getMessage().toString());

        clickPositive(dialog);
        assertEquals(70, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void noConsentScreenOnTheDeviceRecordsUnavailableAndFinishes() {
        // Robolectric now refuses to start activities that nothing resolves, so launching the
        // consent screen fails as it would on a device without one. The activity must turn that
        // failure into this error code and finish.
        shadowOf(app).checkActivities(true);
        VpnPermissionActivity activity = open();

        assertEquals(SmiErrorCode.SD_NOT_AVAILABLE_FOR_DEVICE_OR_USER, controller.getErrorCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void consentGrantedStartsTheVpnHandlerAndFinishes() {
        SmiVpnRegistry.getInstance().register(OpenVPNService.class, "profile");
        SmiController.pending = true;
        VpnPermissionActivity activity = open();

        answerConsent(activity, Activity.RESULT_OK);

        assertFalse(SmiController.pending);
        Intent started = shadowOf(app).getNextStartedService();
        // filterEquals compares action, data, type, component and categories but ignores extras,
        // so only the intent's target is checked here.
        assertTrue(started.filterEquals(SmiVPNHandler.buildStartIntent(app)));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void consentGivenEarlierStartsTheVpnHandlerWithoutAskingAndFinishes() {
        // A null prepare result means consent was already granted, so no consent screen is started
        // for result.
        ShadowVpnService.setPrepareResult(null);
        SmiVpnRegistry.getInstance().register(OpenVPNService.class, "profile");
        VpnPermissionActivity activity = open();

        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertTrue(shadowOf(app).getNextStartedService().filterEquals(SmiVPNHandler.buildStartIntent(app)));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusalInPopupModeShowsTheRejectDialogWhoseButtonFinishes() {
        controller.setDisplayMode(SmiDisplayMode.POPUP);
        VpnPermissionActivity activity = open();

        answerConsent(activity, Activity.RESULT_CANCELED);

        assertEquals(SmiErrorCode.SD_NOT_AVAILABLE_VPN_PERMISSION_CANCELLED, controller.getErrorCode());
        assertTrue(SmiController.rejected);
        // A refusal in POPUP mode leaves the activity open until the dialog's button is clicked.
        assertFalse(activity.isFinishing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.smi_vpn_reject_message), shadowOf(dialog).getMessage().toString());
        clickPositive(dialog);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusalInAnyOtherModeFinishesAndAResumedScreenAsksNothing() {
        // The display mode is still null from resetSdk, and this stands for every mode other than
        // POPUP.
        VpnPermissionActivity activity = open();

        answerConsent(activity, Activity.RESULT_CANCELED);

        assertTrue(SmiController.rejected);
        assertTrue(activity.isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // rejected is static and persists, so a second activity opened in the same test must not
        // ask for consent again.
        assertNull(shadowOf(open()).getNextStartedActivityForResult());
    }
}
