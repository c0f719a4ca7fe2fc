package com.calberio.autoconfig.utility;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns a downloaded ".9" image into a NinePatchDrawable. Such an image is not compiled by aapt:
 * its 1 px border carries the black marks (top and left: stretchable ranges, bottom and right:
 * content padding), so the border is read, cut off, and turned into the chunk that NinePatch
 * takes. A bitmap that already carries a chunk is used as it is; one without marks stays a plain
 * BitmapDrawable.
 */
public class NinePatchDrawableFactory {
	private static final int NO_COLOR = 0x00000001;

	public static Drawable convertBitmap(Resources res, Bitmap bitmap, String srcName) {
		byte[] chunk = bitmap.getNinePatchChunk();
		if (chunk != null && NinePatch.isNinePatchChunk(chunk)) {
			return new NinePatchDrawable(res, bitmap, chunk, new Rect(), srcName);
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		if (width < 3 || height < 3) {
			return new BitmapDrawable(res, bitmap);
		}
		List<Integer> xDivs = marks(bitmap, true, 0, 1, width - 1);
		List<Integer> yDivs = marks(bitmap, false, 0, 1, height - 1);
		if (xDivs.isEmpty() && yDivs.isEmpty()) {
			return new BitmapDrawable(res, bitmap);
		}
		Rect padding = new Rect();
		List<Integer> xPad = marks(bitmap, true, height - 1, 1, width - 1);
		List<Integer> yPad = marks(bitmap, false, width - 1, 1, height - 1);
		if (xPad.size() >= 2) {
			padding.left = xPad.get(0);
			padding.right = width - 2 - xPad.get(xPad.size() - 1);
		}
		if (yPad.size() >= 2) {
			padding.top = yPad.get(0);
			padding.bottom = height - 2 - yPad.get(yPad.size() - 1);
		}
		Bitmap content = Bitmap.createBitmap(bitmap, 1, 1, width - 2, height - 2);
		return new NinePatchDrawable(res, content, chunk(xDivs, yDivs, padding), padding, srcName);
	}

	/**
	 * The black runs along one border line (a row when horizontal), as start and end offsets
	 * inside the border, each run giving [start, end).
	 */
	private static List<Integer> marks(Bitmap bitmap, boolean horizontal, int line, int from, int to) {
		List<Integer> divs = new ArrayList<Integer>();
		boolean inside = false;
		for (int i = from; i < to; i++) {
			int pixel = horizontal ? bitmap.getPixel(i, line) : bitmap.getPixel(line, i);
			boolean black = Color.alpha(pixel) == 0xFF && (pixel & 0xFFFFFF) == 0;
			if (black != inside) {
				divs.add(i - 1);
				inside = black;
			}
		}
		if (inside) {
			divs.add(to - 1);
		}
		return divs;
	}

	/** The serialized chunk: counts, offsets, padding, the divs and one colour per region. */
	private static byte[] chunk(List<Integer> xDivs, List<Integer> yDivs, Rect padding) {
		int colors = (xDivs.size() + 1) * (yDivs.size() + 1);
		ByteBuffer buffer = ByteBuffer.allocate(32 + 4 * (xDivs.size() + yDivs.size() + colors))
				.order(ByteOrder.nativeOrder());
		buffer.put((byte) 1);
		buffer.put((byte) xDivs.size());
		buffer.put((byte) yDivs.size());
		buffer.put((byte) colors);
		buffer.putInt(0);
		buffer.putInt(0);
		buffer.putInt(padding.left);
		buffer.putInt(padding.right);
		buffer.putInt(padding.top);
		buffer.putInt(padding.bottom);
		buffer.putInt(0);
		for (int x : xDivs) {
			buffer.putInt(x);
		}
		for (int y : yDivs) {
			buffer.putInt(y);
		}
		for (int i = 0; i < colors; i++) {
			buffer.putInt(NO_COLOR);
		}
		return buffer.array();
	}
}
