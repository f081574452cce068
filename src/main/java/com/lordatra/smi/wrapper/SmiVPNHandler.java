/*
 * An IntentService that, depending on the action string of the intent it receives, either starts
 * the VPN profile held by SmiVpnRegistry or binds to OpenVPNService so VpnServiceConnection can
 * act on the running VPN. Callers build an intent with buildStartIntent or buildBindIntent and
 * pass it to launchService. onCreate may register notification channels and post a foreground
 * notification before onHandleIntent runs on the worker thread. For the bind action, the worker
 * polls the synchronized connected flag, which VpnServiceConnection clears through updateConnected
 * after it unbinds. onDestroy unbinds only if that flag is still set.
 */
package com.lordatra.smi.wrapper;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import com.lordatra.smi.R;
import com.lordatra.smi.SdkLogTags;
import com.lordatra.smi.SmiFallbackHandler;
import com.lordatra.smi.core.SmiController;

import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.x;
import de.blinkt.openvpn.core.y;

public class SmiVPNHandler extends IntentService {

    /**
     * Multiplier mixed into every decoded character together with the character's index; see
     * decodeString.
     */
    private static long decodeKey = 6048295123029735891L;
    static int flowState;
    static int flowStep = 1;
    /**
     * Table that decodeString reads as slices chosen by offset and length; the worker name, action
     * names, channel ids and most log text here come from it.
     */
    private static char[] encodedChars = new char[385];

    /**
     * Set from the bindService result and from VpnServiceConnection's callbacks, and polled by the
     * worker thread; it is read and written only through the synchronized isConnected and
     * setConnected, because the connection callbacks and onHandleIntent run on different threads.
     */
    private boolean connected = false;


    /**
     * One instance per service object; holding this exact object matters because unbindService
     * must receive the same connection that was passed to bindService.
     */
    ServiceConnection serviceConnection = new VpnServiceConnection(this);

    public SmiVPNHandler() {
        // IntentService needs a name for its worker thread; here it is the 13-character slice at
        // offset 0.
        super(decodeString(0, 13, '\ue8fd').intern());
    }

    /**
     * Static bridge that lets VpnServiceConnection reach the private setConnected.
     */
    static void updateConnected(SmiVPNHandler handler, boolean connected) {
        int step = flowStep + 117;
        flowState = step % 128;
        boolean odd = step % 2 != 0;
        handler.setConnected(connected);
        if (odd) {
            ((SmiVPNHandler) null).hashCode();
        }
    }

    /**
     * Builds an explicit intent carrying the action at offset 130, the same value onHandleIntent
     * compares against to take the bind branch; pass the result to launchService.
     */
    public static Intent buildBindIntent(Context context) {
        decodeString(13, 18, '\u05e9').intern();
        decodeString(274, 20, '\0').intern();
        Intent intent = new Intent(context, SmiVPNHandler.class);
        intent.setAction(decodeString(130, 10, '\0').intern());
        int step = flowStep + 39;
        flowState = step % 128;
        if (step % 2 == 0) {
            return intent;
        }
        int length = ((Object[]) null).length;
        return intent;
    }

    /**
     * When the version check passes, channels are created before startForeground because the
     * notification names the channel id at offset 39, which createNotificationChannels registers.
     */
    @Override
    public void onCreate() {
        int entryStep = flowState + 11;
        flowStep = entryStep % 128;
        if (entryStep % 2 == 0)
        {
            Log.i(decodeString(93, 112, '\u05e9').intern(), decodeString(43, 107, '\0').intern());
            super.onCreate();
            if (Build.VERSION.SDK_INT < 122)
            {
                return;
            }
        }
        else
        {
            Log.i(decodeString(13, 18, '\u05e9').intern(), decodeString(31, 8, '\0').intern());
            super.onCreate();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            {
                return;
            }
        }

        createNotificationChannels();
        // A service started with startForegroundService must call startForeground soon after,
        // otherwise the platform stops the app; the fixed id 98781 means repeated creates replace
        // a single notification.
        startForeground(98781, new Notification.Builder(this, decodeString(39, 10, '\0').intern())
                .setContentTitle(decodeString(49, 9, '\0').intern())
                .setContentText(decodeString(58, 15, '\0').intern())

                .build());
        int exitStep = flowStep + 43;
        flowState = exitStep % 128;
    }

    @Override
    public void onDestroy() {
        // Unbinds only while the flag is still set, so a connection that VpnServiceConnection
        // already released is not unbound a second time; an exception from unbindService ends the
        // method quietly.
        super.onDestroy();
        decodeString(13, 18, '\u05e9').intern();
        decodeString(316, 23, '\u4608').intern();
        isConnected();
        if (isConnected()) {
            int entryStep = flowState + 89;
            flowStep = entryStep % 128;
            if (serviceConnection != null) {
                int unbindStep = flowState + 61;
                flowStep = unbindStep % 128;
                try {
                    unbindService(serviceConnection);
                } catch(Exception e) {
                    return;
                }
                int exitStep = flowStep + 77;
                flowState = exitStep % 128;
            }
        }
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time; an intent without an action
     * returns with nothing done.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        int entryStep = flowStep + 69;
        flowState = entryStep % 128;
        String action;
        if (entryStep % 2 != 0)
        {
            Log.i(SdkLogTags.TAG, decodeString(99, 61, '\0').intern());
            action = intent.getAction();
            if (action == null)
            {
                decodeString(87, 14, '\u60d7').intern();
                return;
            }
        }
        else
        {
            Log.i(SdkLogTags.TAG, decodeString(73, 14, '\0').intern());
            action = intent.getAction();
            if (action == null)
            {
                decodeString(87, 14, '\u60d7').intern();
                return;
            }
        }

        // Start action (offset 101, as set by buildStartIntent): refresh the controller, then
        // either call handleNotReady or pass the registry profile and this service to x.a.
        if (action.equals(decodeString(101, 11, '\0').intern())) {

            SmiController.refresh();

            if (!SmiController.isReady()) {
                int readyStep = flowState + 65;
                flowStep = readyStep % 128;
                if (readyStep % 2 != 0) {
                    Log.i(decodeString(13, 18, '\u05e9').intern(), decodeString(112, 6, '\0').intern());
                    SmiController.handleNotReady();
                } else {
                    Log.i(decodeString(119, 81, '\u05e9').intern(), decodeString(27, 93, '\0').intern());
                    SmiController.handleNotReady();
                }
            }
            else
            {
                Log.i(SdkLogTags.TAG, decodeString(118, 12, '\ub4c6').intern());
                x.a(SmiVpnRegistry.getInstance().getProfile(), this);
            }

        } else if (action.equals(decodeString(130, 10, '\0').intern())) {

            Log.i(SdkLogTags.TAG, decodeString(140, 12, '\u2c93').intern());

            // When y.d() returns false, nothing is bound and SmiFallbackHandler.handleVpnInactive
            // runs instead.
            if (y.d())
            {
                Log.i(SdkLogTags.TAG, decodeString(152, 18, '\ub5f2').intern());
                Intent serviceIntent = new Intent(this, OpenVPNService.class);
                serviceIntent.setAction(decodeString(170, 31, '\0').intern());

                // The flag becomes true as soon as the bind request succeeds, before any callback
                // arrives, so the loop below waits until VpnServiceConnection clears it.
                setConnected(bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE));
                decodeString(13, 18, '\u05e9').intern();
                decodeString(201, 10, '\ue6bb').intern();
                isConnected();

                // Wait until the service connection has stopped the VPN and unbound.
                for (int i = 1; isConnected() && i < 1000; i++) {
                    // The loop allows at most 999 sleeps of 20 ms, about 20 seconds, before the
                    // worker returns even with the flag still set; an interrupt is only printed,
                    // and waiting then continues.
                    try {
                        decodeString(211, 9, '\ue216').intern();
                        Thread.sleep(20);
                    } catch (final InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
            }
            else
            {
                decodeString(13, 18, '\u05e9').intern();
                decodeString(220, 33, '\u7287').intern();
                SmiFallbackHandler.handleVpnInactive();
            }

        }
    }

    /**
     * Returns the field that VpnServiceConnection needs so it can unbind with the same object that
     * was bound.
     */
    static ServiceConnection connectionOf(SmiVPNHandler handler) {
        int entryStep = flowStep + 33;
        flowState = entryStep % 128;
        ServiceConnection connection = handler.serviceConnection;
        int exitStep = flowStep + 7;
        flowState = exitStep % 128;
        if (exitStep % 2 == 0) {
            return connection;
        }
        int length = ((Object[]) null).length;
        return connection;
    }

    /**
     * Explicit intent with the start action at offset 101, matched by the first branch of
     * onHandleIntent.
     */
    public static Intent buildStartIntent(Context context)
    {
        decodeString(13, 18, '\u05e9').intern();
        decodeString(253, 21, '\0').intern();
        Intent intent = new Intent(context, SmiVPNHandler.class);
        intent.setAction(decodeString(101, 11, '\0').intern());
        int step = flowState + 81;
        flowStep = step % 128;
        if (step % 2 == 0) {
            int result = 76 / 0;
            return intent;
        }
        return intent;
    }

    /**
     * Synchronized on the instance, as is setConnected, so the worker's polling loop sees writes
     * made on the callback thread.
     */
    private synchronized boolean isConnected()
    {
        int step = flowStep + 71;
        flowState = step % 128;
        boolean connected2;
        if (step % 2 == 0)
        {
            connected2 = connected;
        }
        else
        {
            connected2 = connected;
            int result = 15 / 0;
        }
        return connected2;
    }

    /**
     * On Android O and later a background start must use startForegroundService, which in turn
     * requires onCreate to call startForeground; older versions fall back to startService.
     */
    public static void launchService(Context appContext,  Intent intent)
    {
        int entryStep = flowState + 15;
        flowStep = entryStep % 128;
        decodeString(13, 18, '\u05e9').intern();
        decodeString(294, 22, '\0').intern();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            appContext.startForegroundService(intent);
        } else
        {
            appContext.startService(intent);
            int exitStep = flowStep + 89;
            flowState = exitStep % 128;
        }
    }

    private synchronized void setConnected(boolean connected) {
        int step = flowStep + 45;
        flowState = step % 128;
        if (step % 2 == 0) {
            this.connected = connected;
        } else {
            this.connected = connected;
            int length = ((Object[]) null).length;
        }
        int exitStep = flowStep + 7;
        flowState = exitStep % 128;
        if (exitStep % 2 != 0) {
            int result = 73 / 0;
        }
    }

    /**
     * Registers two channels: a minimum-importance channel without lights, whose id matches the
     * foreground notification, and a low-importance status channel with blue lights. Any exception
     * skips the rest of the setup.
     */
    private void createNotificationChannels()
    {
        try
        {
            NotificationManager notificationManager = (NotificationManager) getSystemService(decodeString(339, 12, '\uf01b').intern());

            CharSequence backgroundName = getString(R.string.channel_name_background);
            NotificationChannel backgroundChannel = new NotificationChannel(decodeString(39, 10, '\0').intern(), backgroundName, NotificationManager.IMPORTANCE_MIN);
            backgroundChannel.enableLights(false);
            backgroundChannel.setLightColor(Color.DKGRAY);
            notificationManager.createNotificationChannel(backgroundChannel);


            CharSequence statusName = getString(R.string.channel_name_status);
            NotificationChannel statusChannel = new NotificationChannel(decodeString(351, 15, '\uc9fe').intern(), statusName, NotificationManager.IMPORTANCE_LOW);
            statusChannel.enableLights(true);
            statusChannel.setLightColor(Color.BLUE);
            notificationManager.createNotificationChannel(statusChannel);
        }
        catch (final Exception e)
        {
            decodeString(366, 19, '\uccd2').intern();
            return;
        }
        int exitStep = flowState + 119;
        flowStep = exitStep % 128;
        if (exitStep % 2 == 0) {
            int length = ((Object[]) null).length;
        }
    }

    /**
     * Decodes a string stored in the encoded character table.
     */
    private static String decodeString(int offset, int length, char key) {
        int entryStep = flowStep + 35;
        flowState = entryStep % 128;
        char[] chars = new char[length];
        for (int index = 0; index < length; index++) {
            int loopStep = flowState + 71;
            flowStep = loopStep % 128;
            // Each output char is encodedChars[offset+index] XOR (index*decodeKey) XOR key, cut to
            // 16 bits by the cast. At index 0 the product is 0, so the first char is the table
            // char XOR key, and with key '\0' it is the table char itself. offset+length must stay
            // within the 385 table entries.
            chars[index] = (char) (int) (encodedChars[offset + index] ^ index * decodeKey ^ key);
        }
        return new String(chars);
    }

}
