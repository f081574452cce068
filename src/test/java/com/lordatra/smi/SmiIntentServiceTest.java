/*
 * The test runs SmiIntentService through one start under Robolectric and requires that it stops
 * itself. The service is built with an empty intent and started with flags 0 and startId 1. The
 * loop allows it about ten seconds, and destroy then finishes the lifecycle so onDestroy runs as
 * well.
 */
package com.lordatra.smi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class SmiIntentServiceTest {
    @Test
    public void startsHandlesAnIntentAndStops() throws InterruptedException {
        ServiceController<SmiIntentService> service =
                Robolectric.buildService(SmiIntentService.class, new Intent()).create().startCommand(0, 1);
        // The intent is handled on the service's worker thread, which stops the service after it.
        for (int i = 0; i < 1000 && !shadowOf(service.get()).isStoppedBySelf(); i++) {
            Thread.sleep(10);
        }
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }
}
