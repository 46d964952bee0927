/*
 * Walks the how-to-play level that a new profile gets when it answers no to skipping. Each step is
 * an Event that waits for its own check: a touch area, a card, a built item, an item count or a
 * skill on a cell. advance() does what the current step asks. If the step is still unchanged, it
 * collects every soul and runs five ticks, so looping advance() finishes the level.
 */
package com.misaza;

import static com.misaza.GameConfig.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;

import Game.Event;
import Game.Soul;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

public class HowToPlayTest extends GameTestBase {
	/** A new profile that answers NO to skipping. */
	void howToPlay() {
		launch();
		profile(1, false);
		touch(START_X + 10, START_Y + 10);
		click(AlertDialog.BUTTON_NEGATIVE);
		tick(GameResource.LOADING_TICKS);
	}

	void cell(int row, int col) {
		touch(MAP_X + col * CELL_W + 10, MAP_Y + row * CELL_H + 10);
	}

	/**
	 * Touches the card holding devil type `type` wherever it sits in res.cards. It returns the
	 * type so a call can feed it straight into countItems.
	 */
	int card(int type) {
		for (int i = 0; i < res.cards.size(); i++) {
			if (res.cards.get(i)[0] == type) {
				touch(CARD_X + i * CARD_GAP + 5, CARD_Y + 5);
			}
		}
		return type;
	}

	/**
	 * Counts the souls whose state is not 4, the state a shake gives them in BattleTest.
	 */
	int lyingSouls() {
		int n = 0;
		for (int row = 0; row < 4; row++) {
			for (Soul s : res.aryAllSoul[row].toArray(new Soul[0])) {
				n += s.state == 4 ? 0 : 1;
			}
		}
		return n;
	}

	/** Does what the current step asks, as a player would; else collects the souls and waits. */
	void advance() {
		Event e = res.gameNowTips;
		switch (e.check_type) {
		case Event.CHECK_TYPE_COLLITION:
			touch(e.touch_x + 1, e.touch_y + 1);
			break;
		case Event.CHECK_TYPE_CHOOSE_CARD:
			card(e.check_item_type);
			break;
		case Event.CHECK_TYPE_MAP_ITEM:
			card(e.check_item_idx);
			cell(e.check_item_map_row, e.check_item_map_col);
			break;
		case Event.CHECK_TYPE_ITEM_TOTAL:
			// For an item total, the next one of that type goes in row 3 at the column equal to
			// how many are built, so each answer lands on a new cell.
			cell(3, res.countItems(card(e.check_item_idx)));
			break;
		case Event.CHECK_TYPE_MAP_SKILL:
			touch(SKILL_X + e.check_item_idx * CARD_GAP + 5, SKILL_Y + 5);
			cell(e.check_item_map_row, e.check_item_map_col);
			break;
		}
		// An unchanged step is waiting on something other than the touch above, so souls are
		// gathered and time moves on.
		if (res.gameNowTips == e) {
			for (int row = 0; row < 4; row++) {
				for (Soul s : res.aryAllSoul[row].toArray(new Soul[0])) {
					touch(s.x, s.y);
				}
			}
			tick(5);
		}
	}

	@Test
	public void theFirstStepShowsItsTipAndMarker() {
		howToPlay();
		Event e = res.gameNowTips;
		assertEquals(Event.IDX_EVENT_INIT, e.event_idx);
		assertEquals(View.VISIBLE, m.tips.getVisibility());
		assertEquals(m.getResources().getStringArray(R.array.tips)[0], m.tips.getText().toString());
		// After three ticks the marker is drawn with a translate at mark_x and mark_y + 3. The
		// recorded floats print with ".0".
		tick(3);
		m.dis.drawCanvas(gl());
		assertTrue(drawn.toString().contains(e.mark_x + ".0," + (e.mark_y + 3) + ".0 "));
	}

	@Test
	public void eachStepWaitsForItsCheck() {
		howToPlay();
		Set<Integer> checks = new HashSet<Integer>();
		Event seen = null;
		for (int i = 0; i < 2000 && res.app_state == 9; i++) {
			Event e = res.gameNowTips;
			// During the soul-bar step, touching a card is refused and selectCard stays -1.
			if (e != seen && e.event_idx == Event.IDX_EVENT_INFO_SOUL_BAR) {
				card(0);
				assertEquals(-1, res.selectCard);
			} else if (e != seen && e.event_idx == Event.IDX_EVENT_BUILT_TOMBSTONE_HERE2) {
				// During the second tombstone step, a tombstone on row 2, column 4 is built.
				card(0);
				cell(2, 4);
				assertEquals(1, res.countItems(0));
			} else if (e != seen && e.event_idx == Event.IDX_EVENT_CHOOSE_FIREBALL) {
				// The fireball-choosing step freezes the battle: 200 ticks change neither
				// battleTime nor the count of lying souls.
				int time = res.battleTime, souls = lyingSouls();
				tick(200);
				assertEquals(time, res.battleTime);
				assertEquals(souls, lyingSouls());
			}
			// Nothing done above may move the step on. Only advance() does.
			assertSame(e, res.gameNowTips);
			seen = e;
			checks.add(e.check_type);
			advance();
		}
		// Ten different check types are met before the level ends in state 2.
		assertEquals(10, checks.size());
		assertEquals(2, res.app_state);
	}

	@Test
	public void theLastStepGivesWhatSkippingGives() {
		howToPlay();
		for (int i = 0; i < 2000 && res.app_state == 9; i++) {
			advance();
		}
		assertEquals(View.INVISIBLE, m.tips.getVisibility());
		assertEquals(View.VISIBLE, m.proFlieName[0].getVisibility());
		assertEquals(2, res.app_state);
		// Finishing saves the same profile as skipping: LV 3, 3000 money, and the card and skill
		// lists.
		assertEquals("Ann|3|3000|0|1|1|3|0|1|2|1|1|", res.sql.data[0]);
	}

	@Test
	public void quittingMidwayKeepsLevel1() {
		howToPlay();
		advance();
		// Quitting from the pause menu after one step keeps LV 1, and Start then asks the skip
		// question again.
		assertTrue(res.gameNowTips.event_idx != Event.IDX_EVENT_INIT);
		m.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		touch(PAUSE_X + 5, QUIT_Y + 5);
		assertEquals(2, res.app_state);
		assertEquals(View.INVISIBLE, m.tips.getVisibility());
		assertEquals(1, res.LV);
		touch(START_X + 10, START_Y + 10);
		assertEquals(m.getString(R.string.skip), org.robolectric.Shadows.shadowOf(dialog()).getTitle().toString());
	}

	/** Event's own rules: area edges, item total, item map, card check, the marker's bounce. */
	@Test
	public void eventRules() {
		Event e = new Event();
		e.initWithEvent(Event.IDX_EVENT_INIT);
		// The area starts at (100, 10) and is 50 wide and 20 high. 149 and 29 are inside, while
		// 150, 30 and 99 are outside, so the right and bottom edges are excluded.
		e.setCollition(Event.TOUCH_TYPE_BEGAN, 100, 10, 50, 20);
		assertTrue(e.isCollition(100, 10) && e.isCollition(149, 29));
		assertTrue(!e.isCollition(150, 20) && !e.isCollition(120, 30) && !e.isCollition(99, 20));
		e.setCheckItemTotal(3, 0);
		// A total of 3 for type 0 is met by 3 or more of type 0 only.
		assertTrue(e.isItemTotalOk(3, 0) && e.isItemTotalOk(4, 0));
		assertTrue(!e.isItemTotalOk(2, 0) && !e.isItemTotalOk(3, 1));
		e.setCheckItemMap(1, 2, 3);
		assertTrue(e.isCheckOk_ItemMap(1, 2, 3));
		assertTrue(!e.isCheckOk_ItemMap(0, 2, 3) && !e.isCheckOk_ItemMap(1, 3, 3) && !e.isCheckOk_ItemMap(1, 2, 4));
		e.setCheckCard(6, 3);
		assertTrue(e.isCheckCardChoose(6, 3) && !e.isCheckCardChoose(6, 2) && !e.isCheckCardChoose(2, 3));
		// Before initMark an update leaves mark_offset at 0. After initMark, each update adds one.
		e.update();
		assertEquals(0, e.mark_offset);
		e.initMark(IMG_MARK, 5, 5);
		e.update();
		e.update();
		assertEquals(2, e.mark_offset);
	}
}
