/*
 * Fills every field of the address form for a signed-in account and saves it. It then checks the
 * street in the local user info and the name and postcode that AccountService stored under the
 * account's login number.
 */
package com.calberio.client.activity;

import static com.renmevex.client.user.AccountCalls.click;
import static com.renmevex.client.user.AccountCalls.type;
import static com.renmevex.client.user.AccountCalls.until;
import static org.junit.Assert.assertEquals;

import com.calberio.client.utils.UserHelper;
import com.renmevex.client.R;
import com.renmevex.client.user.AccountCalls;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.AccountService;

/** The delivery address, saved through the modify-user-info call. */
@RunWith(RobolectricTestRunner.class)
public class ChangeAdressTest {
	@After
	public void tearDown() {
		AccountCalls.signOut();
	}

	@Test
	public void savesTheAddress() throws Exception {
		AccountCalls.signIn("13900000111", "secret1");
		ChangeAdressActivity screen = Robolectric.buildActivity(ChangeAdressActivity.class).setup().get();
		type(screen, R.id.edit_name, "Li Lei");
		type(screen, R.id.edit_phone_number, "13900000112");
		type(screen, R.id.edit_mail_number, "100000");
		type(screen, R.id.id_province, "Beijing");
		type(screen, R.id.id_city, "Beijing");
		type(screen, R.id.edit_detail_adress, "1 Main Street");
		// The assertions below only hold once the save has gone through, so the test waits for the
		// screen to finish before reading anything.
		click(screen, R.id.btn_save_name);
		until(screen::isFinishing);
		assertEquals("1 Main Street", UserHelper.getInstance().getUserinfo().getStreet());
		// The server's fields are read by its own names, Add_Name and Post, which differ from the
		// form's view ids.
		assertEquals("Li Lei", AccountService.field("13900000111", "Add_Name"));
		assertEquals("100000", AccountService.field("13900000111", "Post"));
	}
}
