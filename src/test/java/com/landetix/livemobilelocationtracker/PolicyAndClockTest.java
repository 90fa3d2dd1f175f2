/*
 * Checks two screens under Robolectric: that DisplayPData fills its text views from the
 * landetix.txt asset, and that ClockView draws hands only after its time field is set. The policy
 * test waits for the screen to show, then builds the expected strings itself by splitting the same
 * asset on "&&" and "seperate". The clock test renders the view into bitmaps and compares one
 * pixel before and after the time is set.
 */
package com.landetix.livemobilelocationtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class PolicyAndClockTest {

    private static String text(DisplayPData activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void privacyPolicyFillsFourViewsFromTheAsset() {
        DisplayPData activity = Robolectric.buildActivity(DisplayPData.class).setup().get();
        // The assertions run only once policy1 is visible, which the test takes as the sign that
        // the views are filled; waitUntil keeps idling the main looper for up to 15 seconds.
        TestSupport.waitUntil(() -> activity.findViewById(R.id.policy1).getVisibility() == View.VISIBLE);

        String[] sections = activity.readAsset(activity, "landetix.txt").split("&&");
        // The two halves of a split section are expected joined by the platform line separator, so
        // the test takes it from the JVM rather than assuming "\n".
        String nl = System.getProperty("line.separator");
        assertEquals(sections[0], text(activity, R.id.content));
        assertEquals(sections[4], text(activity, R.id.security1));
        String[] contact = sections[6].split("seperate");
        assertEquals(contact[0] + nl + contact[1], text(activity, R.id.contact1));
        // Only the start of info1 is checked: the first half of section 2 plus a separator.
        assertTrue(text(activity, R.id.info1).startsWith(sections[2].split("seperate")[0] + nl));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void clockDrawsHandsOnlyWhenTimeIsSet() {
        ClockView clock = new ClockView(RuntimeEnvironment.getApplication());
        // Giving the view a 400x400 size puts its centre at (200, 200), so the sampled pixel (230,
        // 200) lies 30 px right of the centre.
        clock.layout(0, 0, 400, 400);
        Bitmap face = draw(clock);
        TimeZone zone = TimeZone.getDefault();
        // Pinning the zone makes time 0, midnight UTC at the epoch, read as 03:00 local, so the
        // hour hand points right. The finally block restores the old zone so later tests see the
        // default again.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+03:00"));
        try {
            clock.time = 0L;
            Bitmap withHands = draw(clock);
            // The hour hand at three local time runs right from the centre, where the plain face
            // is empty.
            assertEquals(0, face.getPixel(230, 200));
            assertNotEquals(0, withHands.getPixel(230, 200));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /**
     * A new ARGB_8888 bitmap starts fully transparent, so a pixel still equal to 0 was never
     * painted by the clock.
     */
    private static Bitmap draw(ClockView clock) {
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        clock.draw(new Canvas(bitmap));
        return bitmap;
    }
}
