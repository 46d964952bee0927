/*
 * Plays whole battles through touches and the game loop: starting a level, building devils from
 * cards, collecting souls, fights, skills, removal, winning, losing and pausing. Most tests start
 * from battle(). Because profile() stops the game thread, the tests then run res.logic()
 * themselves through tick or plain loops.
 */
package com.misaza;

import static com.misaza.GameConfig.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import Game.Effects;
import Game.Enemy;
import Game.Item;
import Game.Soul;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

public class BattleTest extends GameTestBase {
	SensorManager sensors;

	/** A skipped LV 3 profile owning every devil and skill, started from the profile menu. */
	void battle() {
		// The accelerometer is registered before launch so it exists from the game's start. The
		// shaking test later sends its readings through this same manager.
		sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		launch();
		profile(3, true);
		// Buying devil types 0, 1, 2 and 6 and skills 0 and 1 gives the battle four cards and two
		// skill buttons to touch.
		for (int type : new int[] { 0, 1, 2, 6 }) {
			res.updateReadyItemList(type);
		}
		res.updateReadySkillList(0);
		res.updateReadySkillList(1);
		touch(START_X + 10, START_Y + 10);
		// LOADING_TICKS of logic take the game through loading into the battle, app_state 9.
		tick(GameResource.LOADING_TICKS);
	}

	/** The battle, with no spawn list: the test adds its own enemies. */
	void quietBattle() {
		battle();
		// With only two entries, the level spawns nothing, so the tests bring enemies in with
		// addEnemy.
		res.level = new int[] { 3, 300 };
	}

	/** Touches card i (devils in the order of the devil table), then the cell. */
	void build(int card, int row, int col) {
		// Touches land 5 pixels inside a card and 10 inside a cell. Column and row step by CELL_W
		// and CELL_H from MAP_X and MAP_Y.
		touch(CARD_X + card * CARD_GAP + 5, CARD_Y + 5);
		touch(MAP_X + col * CELL_W + 10, MAP_Y + row * CELL_H + 10);
	}

	@Test
	public void startALevel() {
		battle();
		assertEquals(View.INVISIBLE, m.proFlieName[0].getVisibility());
		assertEquals(9, res.app_state);
		assertEquals(3, res.level[0]);
		assertNull(res.gameNowTips);
		// level[2] ticks bring exactly one enemy, whose type and row are level[3] and level[4].
		tick(res.level[2]);
		assertEquals(1, res.aryEnemy.size());
		assertEquals(res.level[3], res.aryEnemy.get(0).type);
		assertEquals(res.level[4], res.aryEnemy.get(0).row);
		// One frame is drawn through the recording GL, which needs no GL thread.
		m.dis.drawCanvas(gl());
	}

	@Test
	public void dialog6SkipsOrPlaysTheHowToPlay() {
		launch();
		profile(1, false);
		touch(START_X + 10, START_Y + 10);
		// Answering positive (skip) sets LV 3, 3000 money, devils 0 to 2 and skill 1, and the
		// level loaded is 3.
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals(3, res.LV);
		assertEquals(3000, res.player_money);
		assertEquals("[0, 1, 2]", res.readyItemList.toString());
		assertEquals("[1]", res.readySkillList.toString());
		tick(GameResource.LOADING_TICKS);
		assertEquals(9, res.app_state);
		assertEquals(3, res.level[0]);
		// The profile is set back to LV 1 without the skip flag and to app state 2, and Start is
		// answered negative. Level 1 then loads with a tip shown.
		res.LV = 1;
		res.isSkipHowToPlay = false;
		res.initState(2);
		touch(START_X + 10, START_Y + 10);
		click(AlertDialog.BUTTON_NEGATIVE);
		tick(GameResource.LOADING_TICKS);
		assertEquals(1, res.level[0]);
		assertNotNull(res.gameNowTips);
	}

	@Test
	public void buildADevil() {
		battle();
		// Card 0 on row 0, column 0 leaves 50 souls. Card 1 on row 1 is not built at that balance,
		// and card 3 on the taken cell builds nothing and costs nothing.
		build(0, 0, 0);
		assertEquals(0, res.aryAllDevil[0].get(0).type);
		assertEquals(50, res.soul);
		build(1, 1, 0);
		assertTrue(res.aryAllDevil[1].isEmpty());
		build(3, 0, 0);
		assertEquals(1, res.aryAllDevil[0].size());
		assertEquals(50, res.soul);
	}

	@Test
	public void collectSoulsByTouchAndByShaking() {
		battle();
		build(0, 2, 0);
		// After 100 ticks the tombstone in row 2 has dropped a soul. Touching it and letting 20
		// ticks pass adds 25, from 50 to 75.
		tick(100);
		Soul s = res.aryAllSoul[2].get(0);
		touch(s.x, s.y);
		tick(20);
		assertEquals(75, res.soul);
		assertTrue(res.aryAllSoul[2].isEmpty());
		// 200 more ticks drop two more souls in row 2.
		tick(200);
		assertEquals(2, res.aryAllSoul[2].size());
		// Two readings with a pause between them, from rest to 20 on every axis, count as a shake.
		// Both lying souls go to state 4, and 20 ticks later they are banked, from 75 to 125.
		Sensor acc = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc)
				.setValues(new float[] { 0, 0, 0 }).setTimestamp(1).build());
		sleep(150);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc)
				.setValues(new float[] { 20, 20, 20 }).setTimestamp(2).build());
		assertEquals(4, res.aryAllSoul[2].get(0).state);
		assertEquals(4, res.aryAllSoul[2].get(1).state);
		tick(20);
		assertEquals(125, res.soul);
	}

	@Test
	public void enemiesAttackTakeBulletsAndDie() {
		quietBattle();
		res.soul = 1000;
		build(0, 0, 0);
		Item tomb = res.aryAllDevil[0].get(0);
		// The tombstone is cut to 20 hp so the walker can destroy it within the 1000-tick cap. The
		// walker must also have moved left of x 470 by then.
		tomb.hp = 20;
		Enemy walker = res.addEnemy(20, 0);
		for (int i = 0; i < 1000 && !res.aryAllDevil[0].isEmpty(); i++) {
			res.logic();
		}
		assertTrue(res.aryAllDevil[0].isEmpty());
		assertTrue(walker.x < 470);
		// The walker is removed by hand so it takes no part in the second fight.
		res.aryEnemy.remove(walker);
		build(2, 1, 0);
		build(1, 1, 1);
		// Cards 2 and 1 stand in columns 0 and 1 of row 1, facing a type 21 enemy in the same row.
		Enemy shield = res.addEnemy(21, 1);
		boolean slowed = false;
		for (int i = 0; i < 1000 && res.aryEnemy.contains(shield); i++) {
			res.logic();
			slowed |= shield.b == 0.988f;
			// Any effect seen while the shield lives must be the equipment breaking, at a tick
			// when it is not dying.
			if (res.aryEffects.size() > 0) {
				assertEquals(Effects.TYPE_EQUIP, res.aryEffects.get(0).type);
				assertFalse(shield.isDie());
			}
		}
		assertTrue(slowed);
		assertFalse(res.aryEnemy.contains(shield));
		// The kill leaves a soul of type 2 last in row 1's list.
		assertEquals(2, res.aryAllSoul[1].get(res.aryAllSoul[1].size() - 1).soul_type);
	}

	@Test
	public void aJumperJumpsATombstoneNotARock() {
		quietBattle();
		res.soul = 1000;
		// A tombstone (card 0) goes in row 2 and card 3 in row 3, both in column 3, with one type
		// 25 enemy in each row.
		build(0, 2, 3);
		build(3, 3, 3);
		Enemy over = res.addEnemy(25, 2), stopped = res.addEnemy(25, 3);
		boolean failed = false;
		for (int i = 0; i < 600; i++) {
			res.logic();
			failed |= stopped.state == 9;
		}
		// The row 2 enemy ends left of its tombstone. The row 3 enemy reaches state 9 at some tick
		// and is still right of card 3's item after 600 ticks.
		assertTrue(over.x < res.aryAllDevil[2].get(0).x);
		assertTrue(failed);
		assertTrue(stopped.x > res.aryAllDevil[3].get(0).x);
	}

	@Test
	public void skillsCostDander() {
		quietBattle();
		Enemy cold = res.addEnemy(20, 0), flying = res.addEnemy(20, 1);
		// With no dander, touching the skill selects nothing, so selectSkill stays -1.
		touch(SKILL_X + 5, SKILL_Y + 5);
		assertEquals(-1, res.selectSkill);
		res.dander = 60;
		// At 60 dander, skill 0 on cell (0, 0) costs 20 and adds an ice effect, and the row 0
		// enemy then holds still for 20 ticks.
		touch(SKILL_X + 5, SKILL_Y + 5);
		touch(MAP_X + 10, MAP_Y + 10);
		assertEquals(40, res.dander);
		assertEquals(Effects.TYPE_ICE, res.aryEffects.get(0).type);
		float x = cold.x;
		tick(20);
		assertEquals(x, cold.x, 0);
		// Skill 1 on row 1 costs the other 40 and puts the row 1 enemy in state 13, and 60 ticks
		// later that enemy is gone.
		touch(SKILL_X + CARD_GAP + 5, SKILL_Y + 5);
		touch(MAP_X + 10, MAP_Y + CELL_H + 10);
		assertEquals(0, res.dander);
		assertEquals(13, flying.state);
		tick(60);
		assertFalse(res.aryEnemy.contains(flying));
	}

	@Test
	public void removeATombstone() {
		battle();
		// With nothing built yet, the remove button shows a dialog.
		touch(REMOVE_X + 5, REMOVE_Y + 5);
		assertTrue(dialog().isShowing());
		build(0, 1, 2);
		// Remove, then a touch on the tombstone's cell (row 1, column 2), takes the tombstone off.
		touch(REMOVE_X + 5, REMOVE_Y + 5);
		touch(MAP_X + 2 * CELL_W + 10, MAP_Y + CELL_H + 10);
		assertTrue(res.aryAllDevil[1].isEmpty());
	}

	@Test
	public void winALevel() {
		battle();
		res.soul = 5000;
		// 5000 souls pay for card 1 in columns 0 to 2 and card 3 in column 3 of every row. The
		// loop stops when state 9 ends or after 5000 ticks.
		for (int row = 0; row < 4; row++) {
			for (int col = 0; col < 3; col++) {
				build(1, row, col);
			}
			build(3, row, 3);
		}
		for (int i = 0; i < 5000 && res.app_state == 9; i++) {
			res.logic();
		}
		// Winning level 3 returns to state 2, raises LV to 4, pays 300 money and saves the profile
		// row starting name|LV|money.
		assertEquals(2, res.app_state);
		assertEquals(4, res.LV);
		assertEquals(300, res.player_money);
		assertTrue(res.sql.data[0].startsWith("Ann|4|300|"));
	}

	@Test
	public void loseALevel() {
		quietBattle();
		// One unopposed type 20 enemy in row 0 loses the level: state 2, with LV still 3.
		res.addEnemy(20, 0);
		for (int i = 0; i < 2000 && res.app_state == 9; i++) {
			res.logic();
		}
		assertEquals(2, res.app_state);
		assertEquals(3, res.LV);
	}

	@Test
	public void pauseResumeAndQuit() {
		quietBattle();
		Enemy e = res.addEnemy(20, 0);
		// Back during the battle gives state 18, in which 20 ticks leave the enemy in place.
		m.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals(18, res.app_state);
		float x = e.x;
		tick(20);
		assertEquals(x, e.x, 0);
		// Resume lies at PAUSE_X, RESUME_Y. After it, the enemy moves left again.
		touch(PAUSE_X + 5, RESUME_Y + 5);
		assertEquals(9, res.app_state);
		tick(20);
		assertTrue(e.x < x);
		// Pausing the activity also enters state 18.
		controller.pause();
		assertEquals(18, res.app_state);
		// Holding quit sets pausemenu_isTouchingIdx to 1, and the menu is drawn in that state.
		// Releasing it quits to state 2.
		touch(MotionEvent.ACTION_DOWN, PAUSE_X + 5, QUIT_Y + 5);
		assertEquals(1, res.pausemenu_isTouchingIdx);
		m.dis.drawCanvas(gl());
		touch(MotionEvent.ACTION_UP, PAUSE_X + 5, QUIT_Y + 5);
		assertEquals(2, res.app_state);
	}
}
