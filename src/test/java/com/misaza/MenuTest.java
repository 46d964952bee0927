/*
 * Drives the profile menu: buying devil cards with money, skills with skill points topped up by an
 * SMS purchase, the library screen and the PayPal full version. SMS and PayPalActivity answer as
 * unpaid unless a test switches them, and unpaid() resets both after every test so no answer
 * carries into the next one.
 */
package com.misaza;

import static com.misaza.GameConfig.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.paypal.android.MEP.PayPalActivity;
import com.paypal.android.MEP.PayPalPayment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MenuTest extends GameTestBase {
	/**
	 * Money and points are set after profile() has saved, so they live only in memory until a
	 * purchase saves the row.
	 */
	void menu(int lv, int money, int points) {
		launch();
		profile(lv, true);
		res.player_money = money;
		res.player_技能点 = points;
	}

	void touchCard(int i, int y) {
		touch(MENU_CARD_X + i * MENU_CARD_GAP + 5, y + 5);
	}

	String title() {
		return shadowOf(dialog()).getTitle().toString();
	}

	@After
	public void unpaid() {
		SMS.answerPaid(false);
		PayPalActivity.answerPaid(false);
	}

	@Test
	public void buyADevilCard() {
		menu(3, 250, 0);
		// Card 1 costs 200 (250 down to 50) and the purchase is saved. Card 2 at 50 money shows
		// Not_enough_money and changes nothing.
		touchCard(1, MENU_CARD_Y);
		assertEquals("[1]", res.readyItemList.toString());
		assertEquals(50, res.player_money);
		assertTrue(res.sql.data[0].startsWith("Ann|3|50|"));
		touchCard(2, MENU_CARD_Y);
		assertEquals(m.getString(R.string.Not_enough_money), title());
		assertEquals("[1]", res.readyItemList.toString());
		assertEquals(50, res.player_money);
	}

	@Test
	public void skillsAndSkillPoints() {
		menu(3, 0, 3);
		// With 3 points, skill 1 is refused and a dialog offers more points. While SMS answers
		// unpaid nothing changes; once it answers paid, the same button adds 5 (3 to 8) and saves.
		touchCard(1, MENU_SKILL_Y);
		assertEquals("技能点数不足", title());
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals(m.getString(R.string.jinbi), title());
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals(3, res.player_技能点);
		SMS.answerPaid(true);
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals(8, res.player_技能点);
		assertTrue(res.sql.data[0].startsWith("Ann|3|0|8|"));
		// Confirming skill 1 then spends 5 points, from 8 back to 3, and saves.
		touchCard(1, MENU_SKILL_Y);
		assertEquals("召唤新技能", title());
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals(3, res.player_技能点);
		assertEquals("[1]", res.readySkillList.toString());
		assertTrue(res.sql.data[0].startsWith("Ann|3|0|3|"));
	}

	@Test
	public void theLibrary() {
		menu(3, 0, 0);
		// The library is state 3. A touch at (300, 150) shows the second title, and Back returns
		// to state 2 with the profile names shown again.
		touch(LIBRARY_X + 5, LIBRARY_Y + 5);
		assertEquals(3, res.app_state);
		String[] titles = m.getResources().getStringArray(R.array.lib_title);
		assertEquals(titles[0], m.Lib_title.getText().toString());
		assertEquals(View.VISIBLE, m.sv.getVisibility());
		assertEquals(m.getResources().getStringArray(R.array.lib_info)[0], m.tx_info.getText().toString());
		touch(300, 150);
		assertEquals(titles[1], m.Lib_title.getText().toString());
		touch(BACK_X + 5, BACK_Y + 5);
		assertEquals(2, res.app_state);
		assertEquals(View.INVISIBLE, m.Lib_title.getVisibility());
		assertEquals(View.VISIBLE, m.proFlieName[0].getVisibility());
	}

	/** Presses the PayPal button Start shows, and hands back what the payment screen answers. */
	void pay() {
		// Past the free levels, Start brings up a PayPal button that appears later, so the loop
		// waits up to 100 times 50 ms for it to be attached.
		touch(START_X + 10, START_Y + 10);
		for (int i = 0; i < 100 && (m.launchPayPalButton == null || m.launchPayPalButton.getParent() == null); i++) {
			sleep(50);
			idle();
		}
		m.launchPayPalButton.performClick();
		// The payment in the intent must be 1.99 USD. The payment screen is built from that same
		// intent, and its result code and data go back to the game as the activity result.
		Intent intent = shadowOf(m).getNextStartedActivityForResult().intent;
		PayPalPayment payment = (PayPalPayment) intent.getSerializableExtra("com.paypal.android.PAYPAL_PAYMENT");
		assertEquals(1.99f, payment.amount, 0);
		assertEquals("USD", payment.currency);
		Activity screen = Robolectric.buildActivity(PayPalActivity.class, intent).setup().get();
		shadowOf(m).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		idle();
	}

	@Test
	public void theFullVersion() {
		menu(GameResource.FREE_LEVEL + 1, 0, 0);
		pay();
		// Unpaid: a failure toast is shown, the game stays lite and returns to state 2.
		assertEquals("Failure to pay!", ShadowToast.getTextOfLatestToast());
		assertTrue(res.lite);
		assertEquals(2, res.app_state);
		PayPalActivity.answerPaid(true);
		// Paid: lite is off, the saved row starts with LV 6 (FREE_LEVEL + 1), the button is
		// detached and the state is 1.
		pay();
		assertFalse(res.lite);
		assertTrue(res.sql.data[0].startsWith("Ann|6|0|0|0|"));
		assertEquals(1, res.app_state);
		assertNull(m.launchPayPalButton.getParent());
	}

	/** Exactly the price or cost is enough; the last free level starts while lite. */
	@Test
	public void pricesCostsAndTheFreeLevels() {
		menu(GameResource.FREE_LEVEL, 100, GameResource.SKILL_POINTS[0]);
		// 100 money buys card 0 down to 0, and exactly SKILL_POINTS[0] points reach the confirm
		// dialog. Answering negative there buys nothing.
		touchCard(0, MENU_CARD_Y);
		assertEquals(0, res.player_money);
		touchCard(0, MENU_SKILL_Y);
		assertEquals("召唤新技能", title());
		click(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("[]", res.readySkillList.toString());
		// At FREE_LEVEL, Start goes to state 0 and creates no PayPal button.
		touch(START_X + 10, START_Y + 10);
		assertEquals(0, res.app_state);
		assertNull(m.launchPayPalButton);
	}
}
