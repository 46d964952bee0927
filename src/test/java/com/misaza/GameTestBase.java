package com.misaza;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

/** Launches GameMidlet on an 800x480 landscape screen and drives it as a player would. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public abstract class GameTestBase {
	protected ActivityController<GameMidlet> controller;
	protected GameMidlet m;
	protected GameResource res;

	/** Starts the game and waits on its own thread's loading for the profile screen. */
	protected void launch() {
		controller = Robolectric.buildActivity(GameMidlet.class).setup();
		m = controller.get();
		res = m.dis.res;
		waitFor(1);
	}

	void waitFor(int state) {
		for (int i = 0; i < 400 && res.app_state != state; i++) {
			sleep(10);
		}
		idle();
	}

	/** Stops GameDispy's thread, so that the test ticks the logic itself. */
	protected void stopGame() {
		m.dis.GameRun = false;
		sleep(120);
		idle();
	}

	protected void tick(int n) {
		for (int i = 0; i < n; i++) {
			res.logic();
		}
		idle();
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	void touch(int action, float x, float y) {
		m.dis.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
		idle();
	}

	protected void touch(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	protected static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static void click(int button) {
		dialog().getButton(button).performClick();
		idle();
	}

	/** A profile in slot 0 made through the profile screen, then set to these values and opened. */
	void profile(int lv, boolean skip) {
		touch(GameConfig.SLOT_X + 10, GameConfig.SLOT_Y + 10);
		click(AlertDialog.BUTTON_POSITIVE);
		((android.widget.EditText) dialog().findViewById(R.id.username_edit)).setText("Ann");
		click(AlertDialog.BUTTON_POSITIVE);
		stopGame();
		res.ChangFlie(true);
		res.LV = lv;
		res.isSkipHowToPlay = skip;
		res.Game_SaveData();
		touch(GameConfig.SLOT_X + 10, GameConfig.SLOT_Y + 10);
	}

	/** Where gl() was asked to move or clip to draw, "x,y " each. */
	protected StringBuilder drawn = new StringBuilder();

	/** A GL for drawing code that no GL thread runs here; it records only glTranslatef and glScissor. */
	protected GL10 gl() {
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						if (method.getName().equals("glTranslatef") || method.getName().equals("glScissor")) {
							drawn.append(args[0]).append(',').append(args[1]).append(' ');
						}
						return method.getReturnType() == int.class ? 0 : method.getReturnType() == boolean.class ? false : null;
					}
				});
	}

	@After
	public void end() {
		if (m != null) {
			m.dis.GameRun = false;
			if (m.dis.res.sql != null) {
				m.dis.res.sql.close();
			}
		}
	}
}
