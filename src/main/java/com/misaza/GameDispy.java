/*
 * Draws the game and passes touches on. A background thread calls res.logic() and then requests a
 * frame, pausing 50 ms between passes while GameRun holds. drawCanvas paints the screen chosen by
 * res.app_state while holding the res monitor, the same one that logic() and touch() synchronize
 * on, so a frame and a tick never overlap. Textures, sprites and text are built lazily on the GL
 * thread; onLoad drops them so the next frame rebuilds them.
 */
package com.misaza;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;

import Game.Bullet;
import Game.Effects;
import Game.Enemy;
import Game.Item;
import Game.Soul;

import com.qualeren.lib.Image;
import com.qualeren.lib.ORZCanvas;
import com.qualeren.lib.Sprite;
import com.qualeren.lib.SpriteX;
import com.qualeren.lib.Str;
import com.qualeren.lib.hgeDistortionMesh;

import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

/**
 * The game's view: its thread ticks the game state and asks for a frame; the GL thread draws the
 * state shown; touches go to the state.
 */
public class GameDispy extends ORZCanvas {
	public GameResource res;
	public Context context;
	public boolean GameRun = true;
	GameMidlet midlet;
	/**
	 * Holds 0..n-1, the list of indexes handed to loadImage on every frame, so every entry of
	 * imgID is requested.
	 */
	int[] allImages = new int[imgID.length];
	hgeDistortionMesh mesh;
	Sprite soulSprite, danderSprite, bulletSprite, sandSprite;
	Str[] menuStr = new Str[3];
	Str soulStr, danderStr;
	/**
	 * These are the soul and dander values last rendered to text. Starting at -1 keeps them
	 * unequal to the battle counts, so the first drawBattle builds both textures.
	 */
	int soulShown = -1, danderShown = -1;
	Paint paint = new Paint();

	public GameDispy(GameMidlet midlet) {
		super(midlet);
		this.midlet = midlet;
		context = midlet;
		res = new GameResource(midlet, this);
		for (int i = 0; i < allImages.length; i++) {
			allImages[i] = i;
		}
		paint.setTextSize(20);
		paint.setAntiAlias(true);
		// Each pass runs one logic step and then one repaint request, at least 50 ms apart, so
		// LOADING_TICKS of 10 lasts roughly half a second. The loop ends when GameRun turns false
		// or when the thread is interrupted.
		new Thread() {
			public void run() {
				while (GameRun) {
					res.logic();
					repaintCanvas();
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}.start();
	}

	/** The library entry libIdx: its title and its text. */
	public void Showinfo() {
		// lib_title and lib_info are indexed together, so both arrays need more than libIdx
		// entries. The state-3 touch wraps libIdx at the title count.
		midlet.ShowString(getResources().getStringArray(R.array.lib_title)[res.libIdx],
				getResources().getStringArray(R.array.lib_info)[res.libIdx], 160, 27, 40, 60, 195, 180,
				240, 55);
	}

	@Override
	public void InputTouch(MotionEvent event) {
		// The masked action drops the pointer index, so res.touch can compare it with plain
		// ACTION_DOWN and ACTION_UP.
		res.touch(event.getActionMasked(), (int) event.getX(), (int) event.getY());
	}

	/** GL state; textures (re)load lazily in drawCanvas. */
	@Override
	public void onLoad(GL10 g) {
		g.glEnable(GL10.GL_TEXTURE_2D);
		g.glEnable(GL10.GL_BLEND);
		g.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		g.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		g.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		g.glClearColor(0, 0, 0, 1);
		// A fresh images array and nulled mesh, sprite and text fields make drawCanvas rebuild
		// each of them on the new GL state. Resetting the shown values to -1 forces both counters
		// to be rendered again.
		images = new Image[imgID.length];
		mesh = null;
		soulSprite = null;
		menuStr = new Str[3];
		soulStr = danderStr = null;
		soulShown = danderShown = -1;
	}

	@Override
	public void drawCanvas(GL10 g) {
		// Holds the res monitor for the whole frame, so logic() and touch() wait until drawing
		// ends.
		synchronized (res) {
			// Runs before the sprite setup below because the sprites read entries of images.
			loadImage(g, allImages, GL10.GL_LINEAR, midlet);
			// Only soulSprite is checked here and only it is nulled in onLoad, so all four sprites
			// are always rebuilt together.
			if (soulSprite == null) {
				soulSprite = new Sprite(g, images[IMG_SOUL], 1, 1);
				danderSprite = new Sprite(g, images[IMG_DANDER], 1, 1);
				bulletSprite = new Sprite(g, images[IMG_BULLET], 1, 1);
				sandSprite = new Sprite(g, images[IMG_BULLET + 1], 1, 1);
			}
			// States 1 and 5 share the profile screen (5 while dialog 1 is up). States 9 and 18
			// share the battle, and 18 adds the pause buttons. Any other state draws nothing.
			switch (res.app_state) {
			case 0:
				drawLoading(g);
				break;
			case 1:
			case 5:
				rect(g, 0, 0, SCREEN_WIDTH, SCREEN_HEIGHT, 0.1f, 0.1f, 0.25f);
				for (int i = 0; i < 4; i++) {
					drawImage(g, images[IMG_SLOT], SLOT_X, SLOT_Y + i * SLOT_GAP, 0);
					// Only occupied slots get a delete icon, which matches touchProfiles: it
					// reacts to the delete area only on used slots.
					if (res.isUsed(i)) {
						drawImage(g, images[IMG_DELETE], DELETE_X, SLOT_Y + i * SLOT_GAP, 0);
					}
				}
				break;
			case 2:
				drawMenu(g);
				break;
			case 3:
				rect(g, 0, 0, SCREEN_WIDTH, SCREEN_HEIGHT, 0.1f, 0.1f, 0.25f);
				drawImage(g, images[IMG_BACK], BACK_X, BACK_Y, 0);
				break;
			case 9:
			case 18:
				drawBattle(g);
				break;
			}
		}
	}

	/** A plain coloured rectangle. */
	void rect(GL10 g, float x, float y, float w, float h, float r, float gr, float b) {
		// Texturing is off while the flat rectangle is filled. The colour is then reset to opaque
		// white so the textured draws that follow are not tinted.
		g.glDisable(GL10.GL_TEXTURE_2D);
		fillRect(g, x, y, w, h, r, gr, b);
		g.glColor4f(1, 1, 1, 1);
		g.glEnable(GL10.GL_TEXTURE_2D);
	}

	/** The loading background ripples through the distortion mesh; a bar counts the ticks. */
	void drawLoading(GL10 g) {
		// The mesh is built once, on the first loading frame after onLoad.
		if (mesh == null) {
			mesh = new hgeDistortionMesh(9, 7);
			mesh.SetTexture(images[IMG_LOAD]);
			mesh.SetTextureRect(0, 0, 480, 320);
		}
		float t = res.count_loading_display;
		// Only interior nodes move (columns 1 to 7 and rows 1 to 5 of the 9 by 7 grid), so the
		// picture's edges stay fixed. Each node swings up to 6 pixels, and its phase advances by
		// one radian per tick.
		for (int i = 1; i < 6; i++) {
			for (int j = 1; j < 8; j++) {
				mesh.SetDisplacement(j, i, (float) Math.sin(t + i) * 6, (float) Math.cos(t + j) * 6,
						mesh.HGEDISP_NODE);
			}
		}
		mesh.Render(g, this, 0, 0);
		// t is a float, so the division is not done on integers. At tick 5 the bar is 200 * 5 / 10
		// = 100 pixels wide; at LOADING_TICKS it reaches the full 200.
		rect(g, 140, 290, 200 * t / GameResource.LOADING_TICKS, 8, 0.9f, 0.8f, 0.2f);
	}

	/**
	 * The texture of the text being replaced is deleted before the new one is made, so counters
	 * that change often do not pile up textures. Callers must pass the field they are about to
	 * overwrite.
	 */
	Str makeStr(GL10 g, Str old, String text) {
		if (old != null) {
			g.glDeleteTextures(1, new int[] { old.getStr().texToBe }, 0);
		}
		return new Str(g, text, paint);
	}

	/** Cards and skills, dimmed while not owned; LV, money and skill points; the buttons. */
	void drawMenu(GL10 g) {
		rect(g, 0, 0, SCREEN_WIDTH, SCREEN_HEIGHT, 0.15f, 0.1f, 0.2f);
		for (int i = 0; i < res.itemData.length; i++) {
			// Ownership is judged by DATA_TYPE in readyItemList, not by the row index; touchMenu
			// and initBattle use the same key.
			float c = res.readyItemList.contains(res.itemData[i][Item.DATA_TYPE]) ? 1 : 0.35f;
			drawColorImgage(g, images[res.itemData[i][Item.DATA_IMG]], MENU_CARD_X + i * MENU_CARD_GAP,
					MENU_CARD_Y, c, c, c, 1);
		}
		for (int i = 0; i < GameResource.SKILL_POINTS.length; i++) {
			float c = res.readySkillList.contains(i) ? 1 : 0.35f;
			drawColorImgage(g, images[IMG_SKILL + i], MENU_CARD_X + i * MENU_CARD_GAP, MENU_SKILL_Y, c,
					c, c, 1);
		}
		// showStr asks for fresh labels after LV, money or skill points change. The null check
		// builds them on the first menu frame after onLoad.
		if (res.showStr || menuStr[0] == null) {
			menuStr[0] = makeStr(g, menuStr[0], "LV " + res.LV);
			menuStr[1] = makeStr(g, menuStr[1], "$ " + res.player_money);
			menuStr[2] = makeStr(g, menuStr[2], "SP " + res.player_技能点);
			res.showStr = false;
		}
		for (int i = 0; i < 3; i++) {
			drawImage(g, menuStr[i].getStr(), MENU_CARD_X + i * 100, 200, 0);
		}
		drawImage(g, images[IMG_START], START_X, START_Y, 0);
		drawImage(g, images[IMG_LIBRARY], LIBRARY_X, LIBRARY_Y, 0);
		drawImage(g, images[IMG_BACK], BACK_X, BACK_Y, 0);
	}

	void drawBattle(GL10 g) {
		for (int r = 0; r < 4; r++) {
			rect(g, MAP_X, MAP_Y + r * CELL_H, MAP_COLS * CELL_W, CELL_H, 0.1f, 0.3f + r % 2 * 0.1f, 0.1f);
		}
		// Each SpriteX is pointed at the current texture object through its imgIdx, so enemies
		// draw with textures reloaded after onLoad. Slots that no hero row filled stay null.
		for (SpriteX sp : res.SPX_Hero) {
			if (sp != null) {
				sp.img = images[sp.imgIdx];
			}
		}
		// Draw order sets the layering: map, devils, enemies, bullets, effects, souls, then the
		// HUD. Souls are therefore drawn above enemies.
		for (Vector<Item> row : res.aryAllDevil) {
			for (Item item : row) {
				drawImage(g, images[item.data[Item.DATA_IMG]], item.x, item.y, 0);
			}
		}
		for (Enemy e : res.aryEnemy) {
			e.paintSpriteX(g);
			if (e.isHadCap) {
				drawImage(g, images[IMG_EQUIP], e.x + 8, e.y - 12, 0);
			}
		}
		for (Bullet b : res.aryBullet) {
			Sprite s = b.attack_effect == 1 ? sandSprite : bulletSprite;
			s.setPostion(b.x, b.y);
			s.paint(g, 0);
		}
		for (Effects ef : res.aryEffects) {
			// TYPE_ICE and TYPE_EQUIP have their own images. Every other type, such as TYPE_FLY,
			// uses IMG_SKILL + 1.
			int img = ef.type == Effects.TYPE_ICE ? IMG_ICE : ef.type == Effects.TYPE_EQUIP ? IMG_EQUIP : IMG_SKILL + 1;
			drawImage(g, images[img], ef.x, ef.y, 0);
		}
		for (Vector<Soul> row : res.aryAllSoul) {
			for (Soul s : row) {
				Sprite sp = s.soul_type == 2 ? danderSprite : soulSprite;
				sp.setPostion(s.x, s.y);
				sp.paint(g, 0);
			}
		}
		drawImage(g, images[IMG_SOUL], SOUL_BAR_X - 8, SOUL_BAR_Y - 8, 0);
		drawImage(g, images[IMG_DANDER], DANDER_BAR_X - 8, DANDER_BAR_Y - 8, 0);
		// Text is re-rendered only when the value differs from the one last shown, which keeps
		// texture uploads rare.
		if (soulShown != res.soul) {
			soulStr = makeStr(g, soulStr, "" + res.soul);
			soulShown = res.soul;
		}
		if (danderShown != res.dander) {
			danderStr = makeStr(g, danderStr, "" + res.dander);
			danderShown = res.dander;
		}
		drawImage(g, soulStr.getStr(), SOUL_BAR_X + 12, SOUL_BAR_Y - 14, 0);
		drawImage(g, danderStr.getStr(), DANDER_BAR_X + 12, DANDER_BAR_Y - 14, 0);
		for (int i = 0; i < res.cards.size(); i++) {
			// A selected card keeps full red and green but half blue, so it shows with a yellow
			// tint.
			float c = i == res.selectCard ? 0.5f : 1;
			drawColorImgage(g, images[res.cards.elementAt(i)[Item.DATA_IMG]], CARD_X + i * CARD_GAP, CARD_Y,
					1, 1, c, 1);
		}
		for (int i = 0; i < res.skills.size(); i++) {
			float c = i == res.selectSkill ? 0.5f : 1;
			drawColorImgage(g, images[IMG_SKILL + res.skills.elementAt(i)], SKILL_X + i * CARD_GAP, SKILL_Y,
					1, 1, c, 1);
		}
		float c = res.isRemoving ? 0.5f : 1;
		drawColorImgage(g, images[IMG_REMOVE], REMOVE_X, REMOVE_Y, 1, 1, c, 1);
		// The marker's y shift cycles through mark_offset % 8, so it bobs by a few pixels as the
		// offset changes.
		if (res.gameNowTips != null && res.gameNowTips.mark_img_idx != -1) {
			drawImage(g, images[res.gameNowTips.mark_img_idx], res.gameNowTips.mark_x,
					res.gameNowTips.mark_y + res.gameNowTips.mark_offset % 8, 0);
		}
		// While a pause button is being pressed, it is dimmed to 0.6.
		if (res.app_state == 18) {
			float r = res.pausemenu_isTouchingIdx == 0 ? 0.6f : 1, q = res.pausemenu_isTouchingIdx == 1 ? 0.6f : 1;
			drawColorImgage(g, images[IMG_RESUME], PAUSE_X, RESUME_Y, r, r, r, 1);
			drawColorImgage(g, images[IMG_QUIT], PAUSE_X, QUIT_Y, q, q, q, 1);
		}
	}
}
