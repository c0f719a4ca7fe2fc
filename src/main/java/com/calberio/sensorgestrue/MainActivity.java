/*
 * Test activity that starts the drive sensor mode with its default coordinates on creation, and
 * logs every touch it receives.
 */
package com.calberio.sensorgestrue;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Null arrays make startUnluckyBear fall back to its default points.
		float[] leftCoordinate=null;
		float[] rightCoordinate=null;

		GameSensorManager.getInstance().startUnluckyBear(this, leftCoordinate, rightCoordinate);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.i("touchlog", event.getAction() + ":" + event.getX() + "," +
				"" + event.getY());
		return super.onTouchEvent(event);
	}
}
