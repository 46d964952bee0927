/*
 * Starts the game under Robolectric and checks its first screen, drawing, asset reading,
 * screen-size refusal, and the menu, back and pause handlers. Most tests call `launch()` from the
 * shared base and then read state through `res` and `m.dis`. Drawing calls are checked through the
 * recorded `drawn` text.
 */
package com.misaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.qualeren.lib.Image;
import com.qualeren.lib.ORZCanvas;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;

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
		// With the loop stopped, state is set by hand and one frame is drawn per state.
		stopGame();
		res.app_state = 0;
		// Setting the counter to `LOADING_TICKS` puts the loading screen at its final tick.
		res.count_loading_display = GameResource.LOADING_TICKS;
		m.dis.drawCanvas(gl());
		assertTrue(drawn.toString().endsWith("140.0,290.0 "));
		assertEquals(200, m.dis.vertexBuffer.get(6), 0);
		assertEquals(8, m.dis.vertexBuffer.get(7), 0);
		res.app_state = 1;
		m.dis.drawCanvas(gl());
	}

	/** The library's asset and clip helpers: whole ints from a file, a clip that follows offSet. */
	@Test
	public void readsIntsAndClipsAtTheOffset() {
		launch();
		byte[] bytes = m.dis.readFile("level.txt", m);
		int[] ints = m.dis.readFile3("level.txt", m);
		// Ints come from whole 4-byte groups and trailing bytes are dropped: 10 bytes give 2 ints.
		assertEquals(bytes.length / 4, ints.length);
		// The last int equals the last whole group read big-endian, the `ByteBuffer` default.
		assertEquals(ByteBuffer.wrap(bytes, bytes.length / 4 * 4 - 4, 4).getInt(), ints[ints.length - 1]);
		ORZCanvas.offSet = 40;
		m.dis.drawClipImage(gl(), new Image(gl(), Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888), 0),
				10, 20, 0, 0, 16, 40);
		// `offSet` is static, so it is reset before the assertion, and a failure cannot leave
		// later tests drawing shifted.
		ORZCanvas.offSet = 0;
		assertEquals("50," + (ORZCanvas.SCREEN_HEIGHT - 60) + " 50.0,20.0 40,0 ", drawn.toString());
	}

	@Test
	@Config(qualifiers = "w320dp-h240dp-land")
	public void aSmallScreenIsRefused() {
		// Builds the activity directly, because the small-screen path shows a dialog instead of
		// the normal start.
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
		// Item 0 starts checked while music is on.
		assertTrue(list.isItemChecked(0));
		list.performItemClick(null, 0, 0);
		click(AlertDialog.BUTTON_POSITIVE);
		assertFalse(res.haveMusic);
		assertFalse(res.BG.isPlaying);
		m.onKeyDown(KeyEvent.KEYCODE_MENU, null);
		idle();
		dialog().getListView().performItemClick(null, 0, 0);
		// Negative discards the toggle, so the music setting stays off.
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
		// Declining only closes the dialog and the activity keeps running.
		click(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(dialog().isShowing());
		assertFalse(m.isFinishing());
		m.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		idle();
		click(AlertDialog.BUTTON_POSITIVE);
		// Confirming ends the game loop as well as finishing the activity.
		assertFalse(m.dis.GameRun);
		assertTrue(m.isFinishing());
	}

	@Test
	public void pauseAndResumeTheMusic() {
		launch();
		// Pausing the activity stops the background music, and resuming restarts it.
		controller.pause();
		assertFalse(res.BG.isPlaying);
		controller.resume();
		assertTrue(res.BG.isPlaying);
	}
}
