/*
 * Robolectric tests feed the app's FirebaseMessagingService RemoteMessages and tokens directly,
 * with no Firebase delivery involved. The results arrive asynchronously, so the positive tests
 * poll up to 1000 times 10 ms apart, about ten seconds, before asserting. The negative test has
 * nothing to wait for, so it waits a fixed 200 ms instead. Posted notifications are read from the
 * shadow of the app's NotificationManager.
 */
package co.com.brasalio.ironmonger.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;

import com.clevertap.android.sdk.CleverTapAPI;
import com.clevertap.android.sdk.pushnotification.PushConstants;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The looper clock is never advanced, so CleverTap does not try to reach its servers.
@RunWith(RobolectricTestRunner.class)
public class FirebaseMessagingServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new test object for every test, so each test gets a freshly created service
     * and a separate list of posted notifications.
     */
    private final FirebaseMessagingService service =
            Robolectric.buildService(FirebaseMessagingService.class).create().get();

    private List<Notification> posted() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void cleverTapPushPostsItsNotification() throws InterruptedException {
        // The wzrk_pn key is what separates this message from the one in the next test, and nt is
        // read back as the notification title by the assertion below.
        service.onMessageReceived(new RemoteMessage.Builder("sender")
                .addData("wzrk_pn", "true").addData("nt", "Sale").addData("nm", "Half price today").build());

        for (int i = 0; i < 1000 && posted().isEmpty(); i++) {
            Thread.sleep(10);
        }
        // Exactly one is required, so a second post of the same push also fails the test.
        assertEquals(1, posted().size());
        assertEquals("Sale", posted().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void pushNotFromCleverTapPostsNothing() throws InterruptedException {
        // Without the wzrk_pn key, the message must be left alone and no notification may appear.
        service.onMessageReceived(new RemoteMessage.Builder("sender").addData("title", "Other").build());

        Thread.sleep(200);
        assertTrue(posted().isEmpty());
    }

    @Test
    public void newTokenIsRegisteredWithTheDefaultInstance() throws InterruptedException {
        service.onNewToken("fcm-token-1");

        // The token must land on the default instance for this app context; if it lands anywhere
        // else, the loop runs out after about ten seconds and the assertion sees null.
        CleverTapAPI cleverTap = CleverTapAPI.getDefaultInstance(app);
        for (int i = 0; i < 1000 && cleverTap.getDevicePushToken(PushConstants.FCM) == null; i++) {
            Thread.sleep(10);
        }
        assertEquals("fcm-token-1", cleverTap.getDevicePushToken(PushConstants.FCM));
    }
}
