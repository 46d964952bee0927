/*
 * Drives the profile screen through taps and dialog buttons, checking the name labels, `app_state`
 * and the stored save lines in `res.sql.data`. `create` is the shared path: tap a slot, confirm,
 * type a name, confirm. `savesLast` builds a second activity over the same storage and checks that
 * saved profiles and progress load back. The other tests cover opening a slot and going back,
 * deleting a slot, and a save line surviving a write and reload.
 */
package com.misaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ProfileTest extends GameTestBase {
	/**
	 * Tap x positions 10 pixels inside the left edges of the slot and delete buttons.
	 */
	static final int SLOT = GameConfig.SLOT_X + 10, DEL = GameConfig.DELETE_X + 10;

	/**
	 * Slot i's tap y, 10 pixels below its top; slot 2 gives SLOT_Y + 2 * SLOT_GAP + 10.
	 */
	static int slotY(int i) {
		return GameConfig.SLOT_Y + i * GameConfig.SLOT_GAP + 10;
	}

	/**
	 * The first positive click moves on to the name dialog, and the name must be set on that
	 * dialog's `username_edit` before the second positive click saves it.
	 */
	void create(int slot, String name) {
		touch(SLOT, slotY(slot));
		click(AlertDialog.BUTTON_POSITIVE);
		((EditText) dialog().findViewById(R.id.username_edit)).setText(name);
		click(AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void createANewProfile() {
		launch();
		touch(SLOT, slotY(1));
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals(5, res.app_state);
		// Cancelling here leaves slot 1 empty, so the later checks see its empty label and empty
		// stored line.
		click(AlertDialog.BUTTON_NEGATIVE);
		touch(SLOT, slotY(1));
		assertEquals(1, res.app_state);
		assertEquals(m.getString(R.string.kong), m.proFlieName[1].getText().toString());
		assertEquals("", res.sql.data[1]);
		create(1, "Ann");
		assertEquals(1, res.app_state);
		assertEquals("Ann", m.proFlieName[1].getText().toString());
		assertEquals(View.VISIBLE, m.proFlieName[1].getVisibility());
		// The stored line is pipe-separated, starting with the name.
		assertEquals("Ann|1|0|0|1|0|0|0|", res.sql.data[1]);
	}

	@Test
	public void openAProfileThenGoBack() {
		launch();
		create(0, "Ann");
		// Stopping the game loop keeps the test's own `drawCanvas` call the only drawing step.
		stopGame();
		touch(SLOT, slotY(0));
		assertEquals(2, res.app_state);
		assertEquals(View.INVISIBLE, m.proFlieName[1].getVisibility());
		assertEquals(View.VISIBLE, m.proFlieName[0].getVisibility());
		assertEquals(288, ((android.widget.AbsoluteLayout.LayoutParams) m.proFlieName[0].getLayoutParams()).y);
		// Opening a slot sets `showStr`, and one drawn frame clears it.
		assertTrue(res.showStr);
		m.dis.drawCanvas(gl());
		assertFalse(res.showStr);
		touch(GameConfig.BACK_X + 10, GameConfig.BACK_Y + 10);
		assertEquals(1, res.app_state);
		// Going back restores the full list, so the slot hidden on open is visible again.
		assertEquals(View.VISIBLE, m.proFlieName[3].getVisibility());
		assertEquals("Ann", m.proFlieName[0].getText().toString());
	}

	@Test
	public void deleteAProfile() {
		launch();
		create(1, "Ann");
		create(2, "Bob");
		// The delete dialog's title names the profile in that slot.
		touch(DEL, slotY(1));
		assertEquals("Delete Ann", shadowOf(dialog()).getTitle().toString());
		click(AlertDialog.BUTTON_NEGATIVE);
		touch(DEL, slotY(2));
		assertEquals("Delete Bob", shadowOf(dialog()).getTitle().toString());
		click(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("Bob", m.proFlieName[2].getText().toString());
		touch(DEL, slotY(2));
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals(m.getString(R.string.kong), m.proFlieName[2].getText().toString());
		assertEquals("", res.sql.data[2]);
		// Slot 2 is now empty, and tapping its delete button is expected to leave no dialog
		// showing.
		touch(DEL, slotY(2));
		assertFalse(dialog().isShowing());
	}

	@Test
	public void savesLast() {
		launch();
		create(0, "Ann");
		create(3, "Cy");
		touch(SLOT, slotY(3));
		res.LV = 4;
		res.player_money = 1234;
		res.Game_SaveData();
		// Ending the old loop before building the new activity stops it running beside the new
		// one.
		m.dis.GameRun = false;
		m = Robolectric.buildActivity(GameMidlet.class).setup().get();
		res = m.dis.res;
		waitFor(1);
		assertEquals("Ann", m.proFlieName[0].getText().toString());
		assertEquals("Cy", m.proFlieName[3].getText().toString());
		// The second and third fields of the save line hold `LV` and `player_money`.
		assertTrue(res.sql.getStr(3).startsWith("Cy|4|1234|"));
		touch(SLOT, slotY(3));
		assertEquals(2, res.app_state);
		assertEquals(4, res.LV);
		assertEquals(1234, res.player_money);
	}

	/** Every field of the save line comes back as it was written. */
	@Test
	public void saveLineRoundTrip() {
		launch();
		create(0, "Ann");
		res.LV = 7;
		res.player_money = 250;
		res.player_技能点 = 9;
		res.lite = false;
		res.isSkipHowToPlay = true;
		res.updateReadyItemList(6);
		res.updateReadyItemList(1);
		res.updateReadySkillList(1);
		res.Game_SaveData();
		// Switching the file off and back on reloads every field from the stored line.
		res.ChangFlie(false);
		res.ChangFlie(true);
		assertEquals("Ann", res.name);
		assertEquals(7, res.LV);
		assertEquals(250, res.player_money);
		assertEquals(9, res.player_技能点);
		assertFalse(res.lite);
		assertTrue(res.isSkipHowToPlay);
		// Ready items come back in the order they were added, not sorted.
		assertEquals("[6, 1]", res.readyItemList.toString());
		assertEquals("[1]", res.readySkillList.toString());
		// An empty buffer yields an empty line rather than an error.
		res.sql.temp = "";
		assertEquals("", res.sql.cutLineFromContent());
	}
}
