package com.misaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

public class StartTest extends GameTestBase {
	@Test
	public void loadsToTheProfileScreenWithMusicAndDrawsEachState() {
		launch();
		assertEquals(1, res.app_state);
		for (int i = 0; i < 4; i++) {
			assertEquals(View.VISIBLE, m.proFlieName[i].getVisibility());
			assertEquals(m.getString(R.string.kong), m.proFlieName[i].getText().toString());
		}
		assertTrue(res.sql.getReadableDatabase().isOpen());
		assertTrue(res.BG.isPlaying);
		stopGame();
		res.app_state = 0;
		m.dis.drawCanvas(gl());
		res.app_state = 1;
		m.dis.drawCanvas(gl());
	}

	@Test
	@Config(qualifiers = "w320dp-h240dp-land")
	public void aSmallScreenIsRefused() {
		m = Robolectric.buildActivity(GameMidlet.class).setup().get();
		idle();
		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(m.isFinishing());
	}

	@Test
	public void menuKeySwitchesTheMusic() {
		launch();
		m.onKeyDown(KeyEvent.KEYCODE_MENU, null);
		idle();
		ListView list = dialog().getListView();
		assertTrue(list.isItemChecked(0));
		list.performItemClick(null, 0, 0);
		click(AlertDialog.BUTTON_POSITIVE);
		assertFalse(res.haveMusic);
		assertFalse(res.BG.isPlaying);
		m.onKeyDown(KeyEvent.KEYCODE_MENU, null);
		idle();
		dialog().getListView().performItemClick(null, 0, 0);
		click(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(res.haveMusic);
		m.onKeyDown(KeyEvent.KEYCODE_MENU, null);
		idle();
		dialog().getListView().performItemClick(null, 0, 0);
		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(res.haveMusic);
		assertTrue(res.BG.isPlaying);
	}

	@Test
	public void backKeyAsksBeforeQuitting() {
		launch();
		m.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		idle();
		click(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(dialog().isShowing());
		assertFalse(m.isFinishing());
		m.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		idle();
		click(AlertDialog.BUTTON_POSITIVE);
		assertFalse(m.dis.GameRun);
		assertTrue(m.isFinishing());
	}

	@Test
	public void pauseAndResumeTheMusic() {
		launch();
		controller.pause();
		assertFalse(res.BG.isPlaying);
		controller.resume();
		assertTrue(res.BG.isPlaying);
	}
}
