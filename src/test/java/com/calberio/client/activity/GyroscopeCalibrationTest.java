package com.calberio.client.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;

import com.calberio.client.server.RenmevexService;
import com.renmevex.client.R;
import com.renmevex.client.device.DeviceEntity;
import com.renmevex.client.device.DeviceManager;
import com.renmevex.client.device.DeviceTests;
import com.renmevex.client.remote.RemoteControlManager;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import standin.tvbox.TvBox;

@RunWith(RobolectricTestRunner.class)
public class GyroscopeCalibrationTest {
    private final TvBox box = TvBox.start();
    private final Application app = RuntimeEnvironment.getApplication();
    private final DeviceManager manager = DeviceManager.getInstance(app);

    @After
    public void tearDown() {
        manager.destroyInstance();
        RemoteControlManager.getInstance().release();
        box.reset();
    }

    @Test
    public void aSteadyPhoneCalibratesAndTheBoxHearsStartAndPass() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Robolectric's sensor manager has no gyroscope by default, and adding one lets the screen
        // find and register it.
        Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        shadowOf(sensors).addSensor(gyroscope);
        DeviceTests.Recorder service = new DeviceTests.Recorder(manager);
        // An entity holding only an address starts the connection, and the recorder reports
        // "connected" once it is up.
        manager.checkDeviceState(new DeviceEntity("", "127.0.0.1", "", 0));
        DeviceTests.waitFor(() -> service.has("connected"));

        GyroscopeCalibrationActivity screen = Robolectric.buildActivity(GyroscopeCalibrationActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS); // the sensor is registered after 1 s
        screen.findViewById(R.id.btn_calibration).performClick();
        assertEquals("1012|1", box.awaitCommand("1012", 5000));
        for (int i = 0; i < 10; i++) {
            // Ten readings of 0.01 on x, stamped i × 20,000,000 ns (0 to 180 ms), keep the phone
            // nearly still through the measurement.
            SensorEvent event = SensorEventBuilder.newBuilder(gyroscope, new float[] {0.01f, 0f, 0f})
                    .setTimestamp(i * 20000000L).build();
            shadowOf(sensors).sendSensorEventToListeners(event);
        }
        shadowOf(Looper.getMainLooper()).idleFor(11, TimeUnit.SECONDS); // the 10 s countdown
        assertEquals("1012|0", box.awaitCommand("1012", 5000));
    }

    @Test
    public void theBoxAsksForCalibrationAndTheServiceOpensIt() throws Exception {
        ServiceController<RenmevexService> service = DeviceTests.startServiceAndConnect(app);
        try {
            box.tell("11|1");
            // The service starts the activity through the application, so the shadow application
            // records it; peek checks for it without consuming it.
            DeviceTests.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
            assertEquals(GyroscopeCalibrationActivity.class.getName(),
                    shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // Destroying in finally stops the service even when the wait times out, so it doesn't
            // outlive the case.
            service.destroy();
        }
    }
}
