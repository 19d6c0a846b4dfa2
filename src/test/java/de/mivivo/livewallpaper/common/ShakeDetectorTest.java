/*
 * Feeds readings straight into ShakeDetector and traces its count. A reading of 2.1 g is ignored
 * and 2.3 g counts as shake 1. A reading 400 ms after that is ignored, one 600 ms after it counts
 * as 2, and after a further 3.1 s the count starts again at 1.
 */
package de.mivivo.livewallpaper.common;

import static org.junit.Assert.assertEquals;

import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShakeDetectorTest {

  private final List<Integer> shakes = new ArrayList<>();

  private void accelerate(ShakeDetector detector, float g) {
    // Acceleration is given in g along y, so 2.3 becomes 2.3 × 9.80665 m/s².
    detector.onSensorChanged(SensorEventBuilder.newBuilder()
        .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
        .setValues(new float[] {0f, g * SensorManager.GRAVITY_EARTH, 0f}).build());
  }

  @Test
  public void countsShakesAboveTheThresholdOutsideTheSlopTime() {
    ShakeDetector detector = new ShakeDetector();
    detector.setOnShakeListener(shakes::add);
    // Moves the clock 5 s on from the start before the first reading.
    ShadowSystemClock.advanceBy(Duration.ofSeconds(5));

    accelerate(detector, 2.1f);
    assertEquals(List.of(), shakes);
    accelerate(detector, 2.3f);
    assertEquals(List.of(1), shakes);

    ShadowSystemClock.advanceBy(Duration.ofMillis(400));
    accelerate(detector, 3f);
    assertEquals(List.of(1), shakes);
    ShadowSystemClock.advanceBy(Duration.ofMillis(200));
    accelerate(detector, 3f);
    assertEquals(List.of(1, 2), shakes);

    ShadowSystemClock.advanceBy(Duration.ofMillis(3100));
    accelerate(detector, 3f);
    assertEquals(List.of(1, 2, 1), shakes);
  }
}
