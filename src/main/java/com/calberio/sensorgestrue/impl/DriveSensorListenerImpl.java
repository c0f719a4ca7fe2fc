/*
 * Turns phone tilt into left and right steering press and release callbacks. Accelerometer
 * readings store a truncated Y value. Each gyroscope angle reading combines that value with a z
 * threshold of ±40 and the current SensorDrive state, and queues a turn event when they match. A
 * separate dispatcher thread drains the queue and calls the DriveActionListener. start must
 * succeed before stop is called, because stop uses the sensor manager without a null check; stop
 * also sends the matching release for a turn still held at that moment.
 */
package com.calberio.sensorgestrue.impl;

import android.content.Context;
import android.hardware.Sensor;
import android.os.Process;
import android.util.Log;

import com.calberio.sensorgestrue.LocalSensorManager;
import com.calberio.sensorgestrue.listener.DriveActionListener;
import com.calberio.sensorgestrue.listener.OnSensorChangedListener;

import java.util.ArrayList;

public class DriveSensorListenerImpl implements OnSensorChangedListener {
    private Context m_Context;
    private LocalSensorManager m_LocalSensorManager;
    /**
     * Holds the current steering state; onAngleChanged and stopTgDrive both read and change it,
     * which keeps press and release calls paired.
     */
    private SensorDrive mSensorDrive = null;
    /**
     * Last accelerometer Y reading truncated toward zero, written by onAccelerationChanged and
     * read by onAngleChanged to decide whether a turn may begin.
     */
    private int m_AccelerateValues_Y = 0;
    /**
     * Read once per loop by the dispatcher thread and also called directly by stopTgDrive to
     * release a held turn.
     */
    private DriveActionListener m_DriveActionListener = null;
    /**
     * Null before startTgDrive and after stopTgDrive; onAngleChanged drops every reading while it
     * is null.
     */
    private DriveEventInputListener m_DriveEventInputListener;
    private DriveInputDispatcher m_DriveInputDispatcher;
    
    public DriveSensorListenerImpl(Context context) {
        m_Context = context;
        mSensorDrive = new SensorDrive();
        // Without this, the initial state of -1 matches no case in onAngleChanged, so no turn
        // could ever be queued.
        mSensorDrive.setmDriveState(SensorDrive.DRIVE_STRAIGHTLY);
    }
    
    /**
     * Returns false before creating the dispatcher thread or starting either sensor if either
     * sensor fails to initialise.
     */
    public boolean start() {
        boolean isSuccess = false;
        isSuccess = initTgDrive(m_Context);
        if (!isSuccess)
            return false;
        startTgDrive();    
        return true;
    }
    
    public void stop() {
        stopTgDrive();
    }

    public boolean initTgDrive(Context context) {
        boolean isSuccess = false;
        
        m_LocalSensorManager = LocalSensorManager.getInstance(context);
        // The gyroscope is set up first and the accelerometer second; a failure on either makes
        // initTgDrive return false.
        isSuccess = m_LocalSensorManager.initSensor(Sensor.TYPE_GYROSCOPE);
        if (!isSuccess) return false;
        m_LocalSensorManager.setOnSensorChangedListener(this);
        
        isSuccess = m_LocalSensorManager.initSensor(Sensor.TYPE_ACCELEROMETER);
        if (!isSuccess)
            return false;
        m_LocalSensorManager.setOnSensorChangedListener(this); 
        return true;
    }

    public void startTgDrive() {
        // The queue is created before the dispatcher and before the sensors start, so the first
        // angle readings already have somewhere to go.
        m_DriveEventInputListener = new DriveEventInputListener();
        m_DriveInputDispatcher = new DriveInputDispatcher(m_DriveEventInputListener);
        m_DriveInputDispatcher.start();
        
        if (m_LocalSensorManager != null) {
            m_LocalSensorManager.startSensorChangedListener(Sensor.TYPE_GYROSCOPE, 1);
            m_LocalSensorManager.startSensorChangedListener(Sensor.TYPE_ACCELEROMETER, 1);
        }
    }

    public void stopTgDrive() {
        // exit only sets a flag and does not wait for the thread; the thread finishes its current
        // pass, at most one event plus a 10 ms sleep, before it ends.
        if (m_DriveInputDispatcher != null) {
            m_DriveInputDispatcher.exit();
            m_DriveEventInputListener = null;
            m_DriveEventInputListener = null;
        }
        
        // A held left turn is released here on the caller's thread rather than through the queue.
        // The listener is then cleared, so later dispatcher passes find null and call nothing.
        if (mSensorDrive.getmDriveState() == SensorDrive.TURN_LEFT_DOWN) {
            m_DriveActionListener.onTurnLeftUp();
            m_DriveActionListener = null;
            mSensorDrive.setmDriveState(SensorDrive.DRIVE_STRAIGHTLY);
        }
        if (mSensorDrive.getmDriveState() == SensorDrive.TURN_RIGHT_DOWN) {
            m_DriveActionListener.onTurnRightUp();
            m_DriveActionListener = null;
            mSensorDrive.setmDriveState(SensorDrive.DRIVE_STRAIGHTLY);
        }
        // Requires m_LocalSensorManager to be set, that is, a successful initTgDrive since the
        // last stop.
        m_LocalSensorManager.stopSensorChangedListener();
        m_LocalSensorManager = null;
    }
    
    /**
     * Codes 1 to 5 name the steering states; the four turn codes also travel through the event
     * queue as dispatcher events.
     */
    class SensorDrive {
        public static final int TURN_LEFT_DOWN      = 1;
        public static final int TURN_LEFT_UP        = 2;
        public static final int TURN_RIGHT_DOWN     = 3; 
        public static final int TURN_RIGHT_UP       = 4;
        public static final int DRIVE_STRAIGHTLY    = 5;
        private int mDriveState = -1;
        /**
         * Maps an integer Y reading to a turn code. Values above 2 give TURN_RIGHT_DOWN and values
         * below -2 give TURN_LEFT_DOWN. Because the input is an int, only 1 gives TURN_RIGHT_UP.
         * Everything else, namely -2 to 0 and exactly 2, falls to TURN_LEFT_UP.
         */
        public int getDriveDirection(int m_AccelerateValues_Y) {
            int driveDirection;
            if(m_AccelerateValues_Y > 2)
            {
                driveDirection = TURN_RIGHT_DOWN;
            }
            else if(m_AccelerateValues_Y < -2)
            {
                driveDirection =TURN_LEFT_DOWN;
            }
            else if(m_AccelerateValues_Y < 2 && m_AccelerateValues_Y > 0)
            {
                driveDirection = TURN_RIGHT_UP;
            }
            else
            {
            	driveDirection = TURN_LEFT_UP;
            }
            
            return driveDirection;
        }
        
        public int getmDriveState() {
            return mDriveState;
        }

        public void setmDriveState(int mDriveState) {
            this.mDriveState = mDriveState;
        }
    }
    
    /**
     * Steering state machine. A reading with z above 40 either releases a right turn or, from
     * straight, starts a left turn. A reading with z below -40 does the mirror. Readings between
     * -40 and 40 change nothing, and neither does a held turn hit by the same direction again.
     */
    @Override
    public void onAngleChanged(float values_x, float values_y, float values_z) {
        if(m_DriveEventInputListener == null){
            Log.e("renmevex","m_DriveEventInputListener:"+m_DriveEventInputListener);
            return;
        }
        if (values_z > 40) {
            switch (mSensorDrive.getmDriveState()) {
                case SensorDrive.TURN_RIGHT_DOWN:
                    m_DriveEventInputListener.putInputEvent(SensorDrive.TURN_RIGHT_UP);
                    mSensorDrive.setmDriveState(SensorDrive.DRIVE_STRAIGHTLY);
                    break;
                case SensorDrive.DRIVE_STRAIGHTLY:
                    // Y is truncated, so -1.9 becomes -1 and fails this test; a left turn needs a
                    // reading of -2.0 or lower.
                    if (m_AccelerateValues_Y < -1) {
                        m_DriveEventInputListener.putInputEvent(SensorDrive.TURN_LEFT_DOWN);
                        mSensorDrive.setmDriveState(SensorDrive.TURN_LEFT_DOWN);
                    }
                    break;
                default:
                    break;
            }
        } else if (values_z < -40) {
            switch (mSensorDrive.getmDriveState()) {
                case SensorDrive.TURN_LEFT_DOWN:
                    m_DriveEventInputListener.putInputEvent(SensorDrive.TURN_LEFT_UP);
                    mSensorDrive.setmDriveState(SensorDrive.DRIVE_STRAIGHTLY);
                    break;
                case SensorDrive.DRIVE_STRAIGHTLY:
                    if (m_AccelerateValues_Y > 1) {
                        m_DriveEventInputListener.putInputEvent(SensorDrive.TURN_RIGHT_DOWN);
                        mSensorDrive.setmDriveState(SensorDrive.TURN_RIGHT_DOWN);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onAccelerationChanged(float values_x, float values_y, float values_z) {    
        // The cast truncates toward zero, so 2.9 is stored as 2 and -1.9 as -1.
        m_AccelerateValues_Y = (int) values_y;
    }    

    /**
     * Left empty because steering uses only the angle and acceleration callbacks.
     */
    @Override
    public void onAngularSpeedChanged(float angularSpeedX, float angularSpeedY,float angularSpeedZ) {
    }

    public void setDriveActionListener(DriveActionListener driveActionListener) {
        this.m_DriveActionListener = driveActionListener;
    }
    
    /**
     * Consumer thread that turns queued drive codes into DriveActionListener calls, one event per
     * pass.
     */
    class DriveInputDispatcher extends Thread {
        public DriveEventInputListener m_DriveEventInputListener = null;
        /**
         * volatile so that a flag set by exit on another thread is seen by the loop.
         */
        public volatile boolean m_GestrueInputDispatcherExit = false;
        private boolean lock = true;
        public DriveInputDispatcher(DriveEventInputListener driveEventInputListener) {
            this.m_DriveEventInputListener = driveEventInputListener;
        }
        
        @Override
        public void run() {
            // Raises this thread's Android scheduling priority so listener calls are less delayed
            // by other work.
            Process.setThreadPriority(Process.THREAD_PRIORITY_DISPLAY);
            if (m_DriveEventInputListener != null) {
                while(!m_GestrueInputDispatcherExit) {
                    if (lock) {
                        lock = false;
                        // -1 means the queue was empty on this pass.
                        int driveEvent = m_DriveEventInputListener.getInputEventBuffer();
                        // Copied to a local so that the null check and the call use the same
                        // listener, even if stopTgDrive or setDriveActionListener changes the
                        // field meanwhile.
                        DriveActionListener driveActionListener = m_DriveActionListener;
                        try {
                            if (driveEvent != -1) {
                                if (driveEvent == SensorDrive.TURN_LEFT_DOWN) { //left down
                                    if (driveActionListener != null) {
                                        driveActionListener.onTurnLeftDown();
                                        Log.e("renmevex","driveEvent:TURN_LEFT_DOWN");
                                    }
                                    sleep(10);
                                } else if (driveEvent == SensorDrive.TURN_LEFT_UP){ // left up
                                    if (driveActionListener != null) {
                                        driveActionListener.onTurnLeftUp();
                                        Log.e("renmevex","driveEvent:TURN_LEFT_UP");
                                    }
                                    sleep(10);
                                } else if (driveEvent == SensorDrive.TURN_RIGHT_DOWN){ // right down
                                    if (driveActionListener != null) {
                                        driveActionListener.onTurnRightDown();
                                        Log.e("renmevex","driveEvent:TURN_RIGHT_DOWN");
                                    }
                                    sleep(10);
                                } else if (driveEvent == SensorDrive.TURN_RIGHT_UP) {  //right up
                                    if (driveActionListener != null) {
                                        driveActionListener.onTurnRightUp();
                                        Log.e("renmevex","driveEvent:TURN_RIGHT_UP");
                                    }
                                    sleep(10);
                                }
                            } else {
                                // On an empty queue the thread sleeps 10 ms instead of spinning.
                                sleep(10);
                            }
                        } catch (InterruptedException e) {
                        }
                        lock = true;
                    }
                }
            }
            // These resets have no use for a restart, because a Thread cannot be started twice;
            // startTgDrive creates a new dispatcher each time.
            m_GestrueInputDispatcherExit = false;
            lock = true;
        }
        public void exit(){
            m_GestrueInputDispatcherExit = true;
        }
    }
    
    /**
     * FIFO queue between onAngleChanged, the producer, and the dispatcher thread, the consumer.
     */
    class DriveEventInputListener {
        ArrayList<Integer> inputEventList;
        boolean eventStatus = true;
        
        public DriveEventInputListener() {
            inputEventList = new ArrayList<Integer>(50);
        }
        
        /**
         * Removes and returns the oldest code, or -1 when empty, so -1 must never be used as a
         * real event code.
         */
        public synchronized int getInputEventBuffer() {
            int gestureEvent = -1;           
            if (inputEventList.size() > 0) {
                //get the first input event
                gestureEvent = inputEventList.get(0);
                //remove the event
                inputEventList.remove(0);   
            }
            return gestureEvent;
        }
        
        /**
         * Synchronized together with getInputEventBuffer because the producer and the dispatcher
         * thread touch the same list.
         */
        public synchronized void putInputEvent(int gestrueEvent) {
            //add the new input event to inputEventList
            inputEventList.add(gestrueEvent);
        }
        
        public boolean getEventStatus() {
            return eventStatus;
        }
        
        public void setEventStatus(boolean status) {
            eventStatus = status;
        }
        
    }
}
