/*
 * Samples the device accelerometer and forwards readings to a callback on a fixed schedule. A
 * listener registered in startSend caches the latest x, y and z values and the last event. A Timer
 * task reads that cache every period and sends a scaled, axis-swapped triple, the raw triple and
 * the last event. The scale comes from a static table indexed by a static level shared by all
 * instances, and a static running flag lets only one sender run at a time. Call destroy to stop
 * sending and allow startSend again.
 */
package com.calberio.autoconfig.tg;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.calberio.autoconfig.control.OnSendAccelerometerMessageCallback;
import com.calberio.autoconfig.utility.TL;

import java.util.Timer;
import java.util.TimerTask;

public class LocalSensorManager {
    /**
     * Scale factors for the sent values; the setter only ever selects indices 1 to 10.
     */
    private static float gSensorSensitivitys[] = {
            1, 0.035f, 0.175f, 0.35f, 0.5f, 0.75f, 1f, 1.25f, 1.35f, 1.5f, 1.75f
    };
    private static int GSENSOR_SENSITIVITY_DEFAULT_VALUE = 6;

    private static int gSensorSensitivity = GSENSOR_SENSITIVITY_DEFAULT_VALUE;

    private SensorEvent sensorEvent;
    private static boolean isRunning = false;

    private Context context;

    private SensorManager sensorManager;
    private Sensor sensor;

    private float gx, gy, gz;

    private OnSendAccelerometerMessageCallback sendAccelerometerMessageCallback;

    public void setSendAccelerometerMessageCallback(OnSendAccelerometerMessageCallback sendAccelerometerMessageCallback) {
        this.sendAccelerometerMessageCallback = sendAccelerometerMessageCallback;
    }

    public LocalSensorManager(Context context) {
        this.context = context;
        init();
    }

    private void init() {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    public static void setgSensorSensitivity(int gSensorSensitivity) {
        // Shifts the input up by one, so 0 to 9 map to indices 1 to 10 (5 gives index 6, factor
        // 1); anything else, such as 10 or -1, falls back to index 6.
        if (gSensorSensitivity < gSensorSensitivitys.length - 1 && gSensorSensitivity >= 0) {
            LocalSensorManager.gSensorSensitivity = gSensorSensitivity + 1;
        } else {
            LocalSensorManager.gSensorSensitivity = GSENSOR_SENSITIVITY_DEFAULT_VALUE;
        }
    }

    /**
     * Only caches values as they arrive; sending happens on the timer thread, which reads whatever
     * was stored last.
     */
    SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            gx = event.values[0];
            gy = event.values[1];
            gz = event.values[2];

            sensorEvent = event;
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };


    private Timer timer;

    public void startSend() {
        // Starts at once and repeats every 30 ms.
        startSend(0, 30);
    }

    public void startSend(int start, int period) {
        // isRunning is static, so a second instance is refused while any instance is running.
        if (isRunning) {
            TL.e("autoconfig debug", "Sensor task is running, should not be open twice!");
            return;
        }
        isRunning = true;
        TL.d("autoconfig debug", "Sensor task started.");
        if (sensorManager != null) {
            sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_FASTEST);
        }

        // destroy cancels the timer and nulls it, so a restart builds a fresh Timer, since a
        // cancelled one cannot schedule again.
        if (timer == null) {
            timer = new Timer();
        }
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Raises the priority of the timer thread on each run.
                android.os.Process.setThreadPriority(-4);
                try {
                    TL.d("LocalSensorManager", "gSensorSensitivity index:" + LocalSensorManager.gSensorSensitivity);
                    if (sendAccelerometerMessageCallback != null) {
                        // Sends x as the negated y reading and y as the x reading, each scaled;
                        // with gx 2, gy 1 and index 6 this sends -1, 2 and gz.
                        sendAccelerometerMessageCallback.sendAccelerometerMessage(-gy *
                                        LocalSensorManager.gSensorSensitivitys[LocalSensorManager.gSensorSensitivity],
                                gx * LocalSensorManager.gSensorSensitivitys[LocalSensorManager.gSensorSensitivity],
                                gz * LocalSensorManager.gSensorSensitivitys[LocalSensorManager.gSensorSensitivity]);

                        sendAccelerometerMessageCallback.sendOrginData(gx, gy, gz);

                        // sensorEvent stays null until the first reading arrives.
                        sendAccelerometerMessageCallback.onSensorChanged(sensorEvent);
                    }
                } catch (Exception e) {
                    // Catching here keeps the Timer thread alive, since an uncaught exception
                    // would end it and stop all later sends.
                    e.printStackTrace();
                }
            }
        }, start, period);
    }

    public void destroy() {
        // Zeroed so a later restart sends zeros until fresh readings arrive.
        gx = 0;
        gy = 0;
        gz = 0;
        stopTimer();
        unregisterSensorListener();

        isRunning = false;
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            System.gc();
        }
    }

    private void unregisterSensorListener() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorListener);
        }
    }
}
