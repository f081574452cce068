/*
 * These Robolectric tests run SmiVPNHandler's start and stop paths against the de.blinkt.openvpn
 * classes kept under stubs. launch goes through launchService as a caller would, then builds the
 * handler on the intent it started and waits until the handler stops itself. Whether a VPN runs is
 * read from y.d(), which depends on a static that outlives each test, so stopVpn clears it
 * afterwards.
 */
package com.lordatra.smi.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.RemoteException;

import com.lordatra.smi.SdkLogTags;
import com.lordatra.smi.SmiErrorCode;
import com.lordatra.smi.core.SmiController;

import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.g_2;
import de.blinkt.openvpn.core.y;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SmiVPNHandlerTest {
    private static final String PROFILE = "client\nremote vpn.invalid 1194";

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void resetSdk() {
        SmiVpnRegistry.getInstance().register(null, null);
        SmiController.getInstance().setErrorCode(null);
    }

    @After
    public void stopVpn() throws RemoteException {
        // This builds a fresh OpenVPNService and calls b(false) on its binder, which clears the
        // running profile whether or not a VPN was left running.
        g_2.a.a(Robolectric.buildService(OpenVPNService.class).create().get().onBind(new Intent())).b(false);
    }

    /** Launches the handler as a caller does, runs the intent it started and waits until it is handled. */
    private SmiVPNHandler launch(Intent intent) throws InterruptedException {
        SmiVPNHandler.launchService(app, intent);
        // This consumes the intent launchService started, so later reads of started services see
        // only what the handler itself starts.
        Intent started = shadowOf(app).getNextStartedService();
        SmiVPNHandler handler = Robolectric.buildService(SmiVPNHandler.class, started).create().startCommand(0, 1).get();
        // Each round idles the main looper so anything the handler posts there runs, and it waits
        // up to 1000 rounds of 10 ms.
        for (int i = 0; i < 1000 && !shadowOf(handler).isStoppedBySelf(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(shadowOf(handler).isStoppedBySelf());
        return handler;
    }

    private OpenVPNService runVpnService(Intent intent) {
        return Robolectric.buildService(OpenVPNService.class, intent).create().startCommand(0, 1).get();
    }

    @Test
    public void startGoesToTheForegroundAndStartsTheVpnWithTheRegisteredProfile() throws Exception {
        SmiVpnRegistry.getInstance().register(OpenVPNService.class, PROFILE);
        SmiVPNHandler handler = launch(SmiVPNHandler.buildStartIntent(app));

        // The handler must call startForeground with id 98781 and a notification.
        assertEquals(98781, shadowOf(handler).getLastForegroundNotificationId());
        assertNotNull(shadowOf(handler).getLastForegroundNotification());
        // The runVpnService calls use buildService rather than startService, so this is the intent
        // the handler sent, and it must carry the registered profile unchanged.
        Intent vpn = shadowOf(app).getNextStartedService();
        assertEquals(new ComponentName(app, OpenVPNService.class), vpn.getComponent());
        assertEquals(PROFILE, vpn.getStringExtra(OpenVPNService.EXTRA_PROFILE));
        runVpnService(vpn);
        assertTrue(y.d());
    }

    @Test
    public void startWhenNotReadyHandlesNotReady() throws Exception {
        launch(SmiVPNHandler.buildStartIntent(app));

        assertEquals(SmiErrorCode.SD_NOT_AVAILABLE_FOR_DEVICE_OR_USER, SmiController.getInstance().getErrorCode());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void stopWithAVpnActiveBindsOpenVpnServiceStopsItAndUnbinds() throws Exception {
        OpenVPNService vpn = runVpnService(new Intent().putExtra(OpenVPNService.EXTRA_PROFILE, PROFILE));
        // This makes bindService to OpenVPNService deliver the binder of the VPN started above.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, OpenVPNService.class), vpn.onBind(new Intent()));

        SmiVPNHandler handler = launch(SmiVPNHandler.buildBindIntent(app));

        assertFalse(y.d());
        assertTrue(shadowOf(vpn).isStoppedBySelf());
        // The handler also started OpenVPNService before stopping it through the binder.
        assertEquals(new ComponentName(app, OpenVPNService.class), shadowOf(app).getNextStartedService().getComponent());
        // The handler must unbind its own connection, the package-visible serviceConnection field,
        // once it is done.
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(handler.serviceConnection));
    }

    @Test
    public void stopWithNoVpnActiveFallsBack() throws Exception {
        launch(SmiVPNHandler.buildBindIntent(app));

        assertNull(shadowOf(app).getNextStartedService());
        // The handler must start nothing and reach SmiFallbackHandler, whose exact message is
        // matched under the SDK tag.
        assertTrue(ShadowLog.getLogsForTag(SdkLogTags.TAG).stream()
                .anyMatch(log -> log.msg.equals("No VPN is active: nothing to stop")));
    }
}
