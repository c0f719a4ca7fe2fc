/*
 * Opens the contact screen from the fourth row of the home screen's slide menu, using the intent
 * that row starts. It then checks four actions. Tapping the group number copies it to the
 * clipboard. The group button shows a dialog with the matching title. The share button lists two
 * targets, and the first of them ends in a share_cancel toast. The feedback button starts
 * AdviseActivity.
 */
package com.calberio.client.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.renmevex.client.R;

/** Contact us: copy the QQ group, its QR code, sharing (the share stand-in cancels), feedback. */
@RunWith(RobolectricTestRunner.class)
public class ContactUsTest {
	@Test
	public void contactShareAndFeedback() {
		// The home screen's slide menu opens it (its fourth row).
		HomeScreen home = HomeScreen.open();
		ListView menu = (ListView) home.activity.findViewById(R.id.slide_menu_list);
		// performItemClick takes the row view, its position and its id, so position 3 is the
		// fourth row.
		menu.performItemClick(menu.getChildAt(3), 3, 3);
		Intent next = shadowOf(home.activity).getNextStartedActivity();
		// Only the recorded intent is needed from the home screen, so it is closed before the
		// contact screen is built from that intent.
		home.close();
		ContactUsActivity activity = Robolectric.buildActivity(ContactUsActivity.class, next).setup().get();

		activity.findViewById(R.id.text_qq_group).performClick();
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("100000001", clipboard.getText().toString());

		activity.findViewById(R.id.btn_qq).performClick();
		Dialog code = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.join_qq_group),
				((TextView) code.getWindow().getDecorView().findViewById(R.id.title)).getText().toString());
		code.dismiss();

		activity.findViewById(R.id.btn_share_out).performClick();
		AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, board.getListView().getAdapter().getCount());
		shadowOf(board).clickOnItem(0);
		// Idling the main looper runs any work the item click posted, so the toast is in place
		// before its text is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.share_cancel), ShadowToast.getTextOfLatestToast());

		activity.findViewById(R.id.btn_advise_us).performClick();
		assertEquals(AdviseActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
