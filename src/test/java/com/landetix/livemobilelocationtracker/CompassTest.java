/*
 * Drives the GPSCompass activity under Robolectric. Fake orientation events go straight to its
 * sensor callback, a simulated location goes through the shadow LocationManager, and the text
 * views are read back. The tests pin the direction label bands, the degree-minute-second
 * coordinate text with its hemisphere letters, and the removal of the sensor listener on pause.
 */
package com.landetix.livemobilelocationtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class CompassTest {

    /**
     * Builds an orientation-sensor event whose first value is the azimuth in degrees; pitch and
     * roll stay zero, so only the heading can affect the label.
     */
    private static SensorEvent orientation(float azimuth) {
        return SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION))
                .setValues(new float[]{azimuth, 0, 0}).build();
    }

    /**
     * Calls onSensorChanged directly rather than through the SensorManager, so each call delivers
     * exactly one reading before the label is read.
     */
    private static String direction(GPSCompass compass, float azimuth) {
        compass.onSensorChanged(orientation(azimuth));
        return ((TextView) compass.findViewById(R.id.direction)).getText().toString();
    }

    @Test
    public void orientationRotatesAndLabelsAndAFixShowsDegrees() {
        Context context = RuntimeEnvironment.getApplication();
        // Granted before setup, so the activity may receive the location simulated later in this
        // test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<GPSCompass> controller = Robolectric.buildActivity(GPSCompass.class).setup();
        GPSCompass compass = controller.get();

        assertEquals("90.0 °E", direction(compass, 90f));
        // A non-null animation on the compass image shows that the reading started a rotation.
        assertNotNull(((ImageView) compass.findViewById(R.id.imgcompass)).getAnimation());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.5);
        fix.setLongitude(77.25);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        TestSupport.waitUntil(() -> ((TextView) compass.findViewById(R.id.latitude)).getText().toString().startsWith("Lat: "));
        // 12.5 degrees is 12 whole degrees plus 0.5 × 60 = 30 minutes and 0 seconds, giving
        // 12°30'0"N.
        assertEquals("Lat: 12°30'0\"N", ((TextView) compass.findViewById(R.id.latitude)).getText().toString());
        assertEquals("Lng: 77°15'0\"E", ((TextView) compass.findViewById(R.id.longitude)).getText().toString());

        controller.pause();
        // After pause the activity must no longer be registered with the SensorManager.
        assertFalse(shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).hasListener(compass));
    }

    @Test
    public void directionBandsAreOpenIntervals() {
        GPSCompass compass = Robolectric.buildActivity(GPSCompass.class).setup().get();
        assertEquals("10.0 °N", direction(compass, 10f));
        assertEquals("45.0 °NE", direction(compass, 45f));
        assertEquals("180.0 °S", direction(compass, 180f));
        assertEquals("270.0 °W", direction(compass, 270f));
        assertEquals("300.0 °NW", direction(compass, 300f));
        // 359.6 is expected to read 360.0, so the shown figure is rounded, not the raw reading.
        assertEquals("360.0 °N", direction(compass, 359.6f));
        // An edge value and a zero reading keep the previous label.
        assertEquals("360.0 °N", direction(compass, 22f));
        assertEquals("360.0 °N", direction(compass, 0f));
    }

    @Test
    public void formatCoordinatesHandlesSouthAndWest() {
        assertEquals("12°30'0\"N 77°15'0\"E", GPSCompass.formatCoordinates(12.5, 77.25));
        // Seconds are rounded: 33.8688 gives 52 minutes and 0.128 × 60 = 7.68 seconds, shown as 8,
        // and 151.2093 gives 12 minutes and 33.48 seconds, shown as 33.
        assertEquals("33°52'8\"S 151°12'33\"W", GPSCompass.formatCoordinates(-33.8688, -151.2093));
        // Values between 0 and -1 still get S and W although their degree part is 0, so the sign
        // chooses the letter, not the whole degrees.
        assertEquals("0°30'0\"S 0°15'0\"W", GPSCompass.formatCoordinates(-0.5, -0.25));
    }
}
