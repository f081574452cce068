/*
 * Asks the user for Android VPN permission and, once it is granted, starts the VPN service through
 * SmiVPNHandler. onResume either shows a confirmation dialog first, when a stored flag is set, or
 * goes straight to requestVpnPermission, and the dialog's button leads to the same method.
 * requestVpnPermission calls VpnService.prepare and either opens the system consent screen or,
 * when consent already exists, calls onActivityResult directly. onActivityResult clears
 * SmiController.pending and starts the service when one is registered. On refusal it records an
 * error, sets SmiController.rejected so onResume returns early, and then shows a reject dialog or
 * finishes, depending on the display mode.
 */
package com.lordatra.smi.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;

import com.lordatra.smi.R;
import com.lordatra.smi.SmiErrorCode;
import com.lordatra.smi.core.SmiController;
import com.lordatra.smi.core.SmiDisplayMode;
import com.lordatra.smi.wrapper.SmiVPNHandler;
import com.lordatra.smi.wrapper.SmiVpnRegistry;

import common.storage.prefs.SmiPrefs;

public class VpnPermissionActivity extends Activity {
    // Rolling counters that drive the opaque branch predicates below.
    private static int sequence = 0;
    private static int state = 1;
    private static long xorKey = -4483344893530372144L;
    private static char[] charTable = new char[200];

    /**
     * Keeps showPermissionDialog to one dialog per activity instance, since onResume can reach it
     * again each time the activity returns to the foreground.
     */
    private boolean dialogShown = false;

    /**
     * Called by the confirmation dialog's button, it continues into the same consent request that
     * onResume makes when no dialog is needed.
     */
    static void onPermissionDialogConfirmed(VpnPermissionActivity activity) {
        int tmp = sequence + 31;
        state = tmp % 128;
        activity.requestVpnPermission();
        int tmp2 = state + 47;
        sequence = tmp2 % 128;
        if (tmp2 % 2 != 0) {
            int x = 94 / 0;
        }
    }

    private void requestVpnPermission() {
        int tmp = state + 15;
        sequence = tmp % 128;
        boolean bool = tmp % 2 != 0;

        if (!bool) {
            decodeString(19, 7, '\ufc1f').intern();
            decodeString(81, 22, '\000').intern();
        } else {
            decodeString(83, 36, '\ufc1f').intern();
            decodeString(21, 95, '\000').intern();
        }

        // VpnService.prepare returns an Intent for the system consent screen when this app is not
        // yet the approved VPN app, and null when it already is.
        Intent consentIntent = VpnService.prepare(this);

        if (consentIntent != null) {
            try {
                consentIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                consentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The answer from the consent screen comes back through onActivityResult under
                // request code 70.
                startActivityForResult(consentIntent, 70);
                return;
            } catch (ActivityNotFoundException e) {
                // This path is reached when no activity can show the consent screen. The message
                // and error code are stored on SmiController, and the activity closes without
                // starting the service.
                decodeString(19, 7, '\ufc1f').intern();
                decodeString(103, 29, '\u3b61').intern();
                SmiController.setMessage(decodeString(103, 29, '\u3b61').intern());
                SmiController.getInstance().setErrorCode(SmiErrorCode.SD_NOT_AVAILABLE_FOR_DEVICE_OR_USER);
                this.finish();
            }
        } else {
            // Consent was given before: go on as if the consent screen had just granted it.
            onActivityResult(70, RESULT_OK, null);
        }

        int tmp2 = sequence + 57;
        state = tmp2 % 128;
        boolean bool2 = tmp2 % 2 == 0;
        if (bool2) {
            int x = 96 / 0;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {

        int tmp = sequence + 37;
        state = tmp % 128;
        boolean bool = tmp % 2 != 0;

        if (!bool) {
            super.onActivityResult(requestCode, resultCode, data);
            // Results whose request code doesn't match are ignored once the base class has seen
            // them.
            if (requestCode != 54) return;
        } else {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode != 70) {
                return;
            }
        }

        SmiController controller = SmiController.getInstance();

        // Cleared for every handled result, whether granted or refused.
        SmiController.pending = false;

        if (resultCode == RESULT_OK) {
            int tmp2 = sequence + 53;
            state = tmp2 % 128;
            // The service is launched only when SmiVpnRegistry holds one; otherwise the activity
            // just finishes.
            if (SmiVpnRegistry.getInstance().getService() != null) {
                tmp2 = sequence + 117;
                state = tmp2 % 128;
                boolean bool2 = tmp2 % 2 != 0;
                if (bool2) {
                    // The application context is passed rather than this activity, which finishes
                    // right after.
                    Intent startIntent = SmiVPNHandler.buildStartIntent(this
                            .getApplicationContext());
                    SmiVPNHandler.launchService(this.getApplicationContext(), startIntent);
                } else {
                    Intent startIntent = SmiVPNHandler.buildStartIntent(this
                            .getApplicationContext());
                    SmiVPNHandler.launchService(this.getApplicationContext(), startIntent);
                    int x = 56 / 0;
                }
            }

            // Finishes whether or not a service was launched.
            this.finish();

            tmp2 = state + 95;
            sequence = tmp2 % 128;
        } else {
            // On refusal, the message and error code are recorded on SmiController before any
            // dialog, so they are already set whichever display mode follows.
            SmiController.setMessage(decodeString(132, 24, '\uf0ce').intern());
            controller
                    .setErrorCode(SmiErrorCode.SD_NOT_AVAILABLE_VPN_PERMISSION_CANCELLED);

            SmiDisplayMode displayMode = controller.getDisplayMode();
            // Set before the dialog or finish so that a later onResume returns early instead of
            // asking for permission again.
            SmiController.rejected = true;
            // BOTH and POPUP show the reject dialog, whose button finishes the activity; any other
            // mode, null included, finishes at once.
            if (displayMode == SmiDisplayMode.BOTH
                    || displayMode == SmiDisplayMode.POPUP) {
                showRejectDialog();
            } else {
                this.finish();

                int tmp3 = state + 39;
                sequence = tmp3 % 128;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int tmp = sequence + 85;
        state = tmp % 128;
        boolean bool = tmp % 2 == 0;

        if (!bool) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_vpn_permission);
        } else {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_vpn_permission);
            ((VpnPermissionActivity) null).baseHashCode();
        }
    }

    @Override
    protected void onResume() {

        int tmp = state + 103;
        sequence = tmp % 128;
        boolean bool = tmp % 2 == 0;

        if (!bool) {
            super.onResume();

            boolean bool2 = SmiController.rejected;
            int length = ((Object[]) null).length;
            if (bool2) {
                return;
            }
        } else {
            super.onResume();
            // Once the user has refused, resuming does nothing, and the reject dialog or finish
            // from onActivityResult stays in charge.
            if (SmiController.rejected) {
                return;
            }
        }

        int tmp2 = sequence + 87;
        state = tmp2 % 128;
        boolean showDialog;
        if (tmp2 % 2 == 0) {
            // A stored boolean decides whether the explanatory dialog comes before the consent
            // screen. It defaults to false when absent, which leads straight to
            // requestVpnPermission.
            showDialog = SmiPrefs.getBoolean(decodeString(0, 115,
                    '\u3aa2').intern(), false);
        } else {
            showDialog = SmiPrefs.getBoolean(decodeString(0, 19,
                    '\u3aa2').intern(), false);
        }

        if (showDialog) {
            decodeString(19, 7, '\ufc1f').intern();
            decodeString(26, 26, '\u41b9').intern();
            // After the dialog is shown the method returns, and the consent request waits for a
            // tap on the dialog's button.
            showPermissionDialog();

            tmp2 = state + 23;
            sequence = tmp2 % 128;
            return;
        }

        decodeString(19, 7, '\ufc1f').intern();
        decodeString(52, 29, '\u176f').intern();
        // With no dialog wanted, the consent request starts straight away on every resume until
        // the user refuses.
        this.requestVpnPermission();

        tmp2 = sequence + 39;
        state = tmp2 % 128;
    }

    /**
     * Builds a non-cancelable dialog whose title and message come from resources unless non-empty
     * stored texts replace them.
     */
    private void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String title = this.getString(R.string.smi_vpn_dialog_title);
        String message = this.getString(R.string.smi_vpn_dialog_message);

        // Stored texts override the default title and message when present.
        if (SmiPrefs.contains(decodeString(156, 20, '\000').intern())) {
            int tmp = state + 107;
            sequence = tmp % 128;
            String statusTitle = SmiPrefs.getString(decodeString(156, 20,
                    '\000').intern(), null);
            // An empty or null stored title is ignored, so the resource title stays.
            if (statusTitle != null && !statusTitle.isEmpty()) {
                tmp = sequence + 45;
                state = tmp % 128;
                title = statusTitle;
            }
        }

        if (SmiPrefs.contains(decodeString(176, 22, '\u04a4').intern())) {
            String statusMessage = SmiPrefs.getString(
                    decodeString(176, 22, '\u04a4').intern(), null);
            if (statusMessage != null) {
                int tmp2 = state + 103;
                sequence = tmp2 % 128;
                boolean bool = tmp2 % 2 != 0;

                if (bool) {
                    boolean bool2 = statusMessage.isEmpty();
                    ((VpnPermissionActivity) null).baseHashCode();
                    if (!bool2) {
                        message = statusMessage;
                    }
                } else if (!statusMessage.isEmpty()) {
                    message = statusMessage;
                }
            }
        }

        builder.setTitle(title).setMessage(message);

        // The only button both dismisses the dialog and continues into the consent request; with
        // setCancelable(false) the back key cannot close it, so confirming is the only way on.
        builder.setPositiveButton(decodeString(198, 2, '\u4285').intern(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        VpnPermissionActivity.onPermissionDialogConfirmed(VpnPermissionActivity.this);
                    }
                });

        builder.setCancelable(false);
        // A second call on the same instance builds the dialog but never shows it.
        if (!dialogShown) {
            dialogShown = true;
            builder.create().show();
        }
    }

    /**
     * Shown after a refusal. Its only button finishes the activity, and setCancelable(false) keeps
     * the back key from dismissing it without finishing.
     */
    private void showRejectDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(this.getString(R.string.smi_vpn_reject_message));

        builder.setPositiveButton(decodeString(198, 2, '\u4285').intern(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        VpnPermissionActivity.this.finish();
                    }
                });

        builder.setCancelable(false);
        builder.create().show();

        int tmp = state + 1;
        sequence = tmp % 128;
    }

    // Decodes an obfuscated string from the character table.
    private static String decodeString(int offset, int length, char key) {
        // Offset comes first here. Each char is charTable[offset + i] XORed with i * xorKey, cut
        // to 16 bits by the cast, and with key, so offset + length must not exceed the 200 table
        // entries; the call with offset 198 and length 2 ends exactly at that limit.
        char[] chars = new char[length];
        int tmp = sequence + 121;
        state = tmp % 128;
        for (int i = 0; (i < length ? 4 : 37) != 37; i++) {

            tmp = state + 21;
            sequence = tmp % 128;
            chars[i] = (char) (charTable[offset + i] ^ i * xorKey ^ key);
        }

        return new String(chars);
    }

    private int baseHashCode() {
        return super.hashCode();
    }
}
