/*
 * Clicks the two start-screen buttons and checks that each one starts the expected activity.
 */
package com.zenverix.splitcamera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void buttonsOpenCameraAndMyCreation() {
        StartActivity activity = Robolectric.setupActivity(StartActivity.class);

        activity.findViewById(R.id.btn_camera).performClick();
        // getNextStartedActivity removes the intent it returns, so the later call sees only the
        // second click's intent.
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), camera.getComponent().getClassName());

        activity.findViewById(R.id.btn_my_creation).performClick();
        Intent creation = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyCreationActivity.class.getName(), creation.getComponent().getClassName());
    }
}
