package com.calberio.autoconfig.network;

/**
 * Touch points for the touch port (5053). Each row is one pointer: [0] type (UP 0, DOWN 1, MOVE 2),
 * [1] x and [2] y on a 1920x1080 screen, [3] pointer id, [4] the MotionEvent action when given;
 * rows may be shorter (merged copies keep four columns).
 * 
 * Wire format, chosen here and read by the TV-box stand-in: the values of a row joined by
 * SEPARATING_CHARACTER_TOUCH_VALUES_GROUP (","), the rows joined by SEPARATING_CHARACTER ("|"),
 * each value as Float.toString, as printTouchData logs it. Two pointers down give
 * "1.0,960.0,540.0,0.0,0.0|1.0,100.0,200.0,1.0,5.0".
 */
class TouchMessage implements IMessage {
	private float[][] values;

	public TouchMessage() {
		values = new float[0][];
	}

	/** Keeps a copy, so the caller may reuse its array for the next event. */
	public TouchMessage(float[][] values) {
		this.values = new float[values.length][];
		for (int i = 0; i < values.length; i++) {
			this.values[i] = values[i].clone();
		}
	}

	public float[][] getValues() {
		return values;
	}

	public void setValues(float[][] values) {
		this.values = values;
	}

	@Override
	public byte[] toBytes() {
		return rowsToText(values).getBytes();
	}

	/** The rows as text: values joined by ",", rows by "|". */
	static String rowsToText(float[][] rows) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < rows.length; i++) {
			if (i > 0) {
				sb.append(SEPARATING_CHARACTER);
			}
			for (int j = 0; j < rows[i].length; j++) {
				if (j > 0) {
					sb.append(SEPARATING_CHARACTER_TOUCH_VALUES_GROUP);
				}
				sb.append(rows[i][j]);
			}
		}
		return sb.toString();
	}
}
