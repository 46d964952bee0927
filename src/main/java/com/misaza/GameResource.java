/*
 * Holds and advances the whole game for GameDispy. app_state picks the screen: 0 loading, 1
 * profiles, 2 profile menu, 3 library, 5 while dialog 1 is up, 9 battle, 18 pause menu. logic()
 * and touch() are synchronized on this object, which drawCanvas also locks. Loading runs after
 * LOADING_TICKS ticks and then either reads the tables and saves or starts a battle. Each profile
 * is one string per slot, written by Game_SaveData and read back in the same order by ChangFlie.
 */
package com.misaza;

import android.view.MotionEvent;

import Game.Bullet;
import Game.Effects;
import Game.Enemy;
import Game.Event;
import Game.Item;
import Game.Soul;

import com.qualeren.lib.Music;
import com.qualeren.lib.SpriteX;
import com.qualeren.lib.audio;
import com.qualeren.lib.dbHelper;

import java.util.Random;
import java.util.Vector;

/**
 * The game state: the screens (app_state), the profile and its save, and the battle. logic() is one
 * tick of GameDispy's thread; touch() takes the touches of the screen shown.
 */
public class GameResource implements GameConfig {
	/**
	 * LOSE_X is 28: an enemy whose x drops below it ends the battle. Bullets are dropped once past
	 * ENEMY_X + 32 = 502.
	 */
	public static final int LOADING_TICKS = 10, FREE_LEVEL = 5, START_SOUL = 100, ENEMY_X = 470,
			LOSE_X = MAP_X - 32, TOMBSTONE = 0, SKILL_ICE = 0, COLD_DELAY = 60, FLY_POWER = 100;
	/** Dander a skill costs in battle, and skill points it costs in the profile menu. */
	public static final int[] SKILL_DANDER = { 20, 40 }, SKILL_POINTS = { 3, 5 };

	public GameMidlet midlet;
	public GameDispy dis;
	public int app_state, loadType, count_loading_display, ProIndex;
	public boolean isLoading = true;
	public dbHelper sql;
	public Music BG;
	audio sound;
	public boolean haveMusic = true, showTips, showStr;
	public Event gameNowTips;
	public int pausemenu_isTouchingIdx = -1;

	public String name;
	public int LV, player_money, player_技能点;
	public boolean lite, isSkipHowToPlay;
	public Vector<Integer> readyItemList = new Vector<Integer>(), readySkillList = new Vector<Integer>();

	public int[][] itemData, levelData, eventData;
	public SpriteX[] SPX_Hero;
	public int[] level;
	/**
	 * There is one vector per map row, so a Soul or Item can remove itself from its own row.
	 */
	public Vector<Soul>[] aryAllSoul = new Vector[4];
	public Vector<Item>[] aryAllDevil = new Vector[4];
	public Vector<Enemy> aryEnemy = new Vector<Enemy>();
	public Vector<Bullet> aryBullet = new Vector<Bullet>();
	public Vector<Effects> aryEffects = new Vector<Effects>();
	public Vector<int[]> cards = new Vector<int[]>();
	public Vector<Integer> skills = new Vector<Integer>();
	/**
	 * -1 in selectCard or selectSkill means nothing is chosen. touchBattle clears the others when
	 * it picks a card, a skill or removal, so at most one of the three is active.
	 */
	public int soul, dander, selectCard = -1, selectSkill = -1, libIdx, buySkill, spawnIdx, battleTime;
	public boolean isRemoving;
	int enemyID;
	Random random = new Random();

	public GameResource(GameMidlet midlet, GameDispy dis) {
		this.midlet = midlet;
		this.dis = dis;
		for (int i = 0; i < 4; i++) {
			aryAllSoul[i] = new Vector<Soul>();
			aryAllDevil[i] = new Vector<Item>();
		}
		// the sound table: index -> sound, as Enemy and the shake handler play them
		int[] t = new int[36];
		for (int i = 0; i < t.length; i++) {
			// Index 35 is the sound touchBattle plays when a soul is tapped. Indexes 4 and 23 to
			// 30 get the die sound, and every other index gets the hit sound.
			t[i] = i == 35 ? R.raw.soul : i == 4 || (i >= 23 && i <= 30) ? R.raw.die : R.raw.hit;
		}
		sound = new audio(midlet, t);
		BG = new Music(midlet, R.raw.bg);
	}

	public synchronized void logic() {
		// The && chain stops counting once isLoading is false, so the counter rests at
		// LOADING_TICKS and the load runs only once per entry into state 0.
		if (app_state == 0 && isLoading && ++count_loading_display >= LOADING_TICKS) {
			isLoading = false;
			// loadType 0 is start-up; touchMenu sets 1 to start a battle.
			if (loadType == 0) {
				load();
			} else {
				initBattle();
			}
		} else if (app_state == 9) {
			logicBattle();
		}
	}

	/** Start-up: the tables, and the four save rows (made on the first start). */
	void load() {
		itemData = readTable("devil.txt");
		levelData = readTable("level.txt");
		eventData = readTable("event.txt");
		// Sprites are indexed by the first number of each hero.txt row, so ids must stay below 30.
		// addEnemy looks types up in the same array.
		SPX_Hero = new SpriteX[30];
		for (int[] line : readTable("hero.txt")) {
			SPX_Hero[line[0]] = new SpriteX(line);
		}
		sql = new dbHelper(midlet);
		android.database.Cursor c = sql.select();
		if (c.getCount() == 0) {
			for (int i = 0; i < 4; i++) {
				sql.insert(i);
			}
		}
		// At most four rows are read, in cursor order, into sql.data[0..3].
		for (int i = 0; c.moveToNext() && i < 4; i++) {
			sql.data[i] = c.getString(c.getColumnIndex(dbHelper.FIELD_TITLE));
		}
		c.close();
		initState(1);
		if (haveMusic) {
			BG.Play(true, 1.0f);
		}
	}

	/** A plain text table: a row of whole numbers a line; blank lines and # comments skipped. */
	int[][] readTable(String file) {
		// For example, the line " 3 1 50" gives {3, 1, 50}, and a line starting with # is skipped.
		// Rows may differ in length. trim also removes a trailing carriage return. Anything that
		// is not a whole number makes parseInt throw.
		Vector<int[]> rows = new Vector<int[]>();
		for (String line : new String(dis.readFile(file, midlet)).split("\n")) {
			line = line.trim();
			if (line.length() == 0 || line.startsWith("#")) {
				continue;
			}
			String[] v = line.split("\\s+");
			int[] row = new int[v.length];
			for (int i = 0; i < v.length; i++) {
				row[i] = Integer.parseInt(v[i]);
			}
			rows.add(row);
		}
		return rows.toArray(new int[rows.size()][]);
	}

	public void initState(int state) {
		// Message 11 is sent only when leaving state 1 for another state.
		if (app_state == 1 && state != 1) {
			midlet.mHandler.sendEmptyMessage(11);
		}
		app_state = state;
		switch (state) {
		case 1:
			// The labels are set through mHandler.post, so the UI thread applies them later. A
			// used slot shows its saved text up to the first dbHelper.STR, and Game_SaveData
			// writes the name first.
			midlet.mHandler.post(new Runnable() {
				public void run() {
					for (int i = 0; i < 4; i++) {
						if (isUsed(i)) {
							midlet.proFlieName[i].setText(sql.data[i].substring(0, sql.data[i].indexOf(dbHelper.STR)));
						} else {
							midlet.proFlieName[i].setText(R.string.kong);
						}
					}
				}
			});
			midlet.mHandler.sendEmptyMessage(12);
			break;
		case 2:
			midlet.mHandler.sendEmptyMessage(3);
			midlet.mHandler.sendEmptyMessage(13);
			break;
		case 5:
			midlet.showDialog(1);
			break;
		case 18:
			pausemenu_isTouchingIdx = -1;
			break;
		}
	}

	public boolean isUsed(int slot) {
		// An empty string marks a free slot; DeleteFile writes one.
		return sql.data[slot].length() > 0;
	}

	/** Loads the profile of slot ProIndex, or (false) makes it a new one named as its slot shows. */
	public void ChangFlie(boolean load) {
		// The reads below mirror Game_SaveData's writes in order: name, LV, money, skill points,
		// lite, skip flag, card count and types, then skill count and ids. Changing one side needs
		// the same change on the other.
		readyItemList.clear();
		readySkillList.clear();
		if (!load) {
			name = midlet.proFlieName[ProIndex].getText().toString();
			LV = 1;
			player_money = player_技能点 = 0;
			lite = true;
			isSkipHowToPlay = false;
			return;
		}
		sql.temp = sql.data[ProIndex];
		name = sql.cutLineFromContent();
		LV = sql.cutLineFromContent(true);
		player_money = sql.cutLineFromContent(true);
		player_技能点 = sql.cutLineFromContent(true);
		lite = sql.cutLineFromContent(true) == 1;
		isSkipHowToPlay = sql.cutLineFromContent(true) == 1;
		for (int n = sql.cutLineFromContent(true); n > 0; n--) {
			readyItemList.add(sql.cutLineFromContent(true));
		}
		for (int n = sql.cutLineFromContent(true); n > 0; n--) {
			readySkillList.add(sql.cutLineFromContent(true));
		}
	}

	public void Game_SaveData() {
		sql.temp = "";
		sql.addStr(name);
		sql.addStr("" + LV);
		sql.addStr("" + player_money);
		sql.addStr("" + player_技能点);
		sql.addStr(lite ? "1" : "0");
		sql.addStr(isSkipHowToPlay ? "1" : "0");
		sql.addStr("" + readyItemList.size());
		for (int type : readyItemList) {
			sql.addStr("" + type);
		}
		sql.addStr("" + readySkillList.size());
		for (int id : readySkillList) {
			sql.addStr("" + id);
		}
		// sql.data is the in-memory copy that isUsed and the slot labels read. The database row is
		// addressed as ProIndex + 1.
		sql.data[ProIndex] = sql.temp;
		sql.update(ProIndex + 1, sql.temp);
		sql.temp = "";
	}

	public void DeleteFile(int slot) {
		sql.data[slot] = "";
		sql.update(slot + 1, "");
	}

	public void updateReadyItemList(int type) {
		if (!readyItemList.contains(type)) {
			readyItemList.add(type);
		}
	}

	public void updateReadySkillList(int id) {
		if (!readySkillList.contains(id)) {
			readySkillList.add(id);
		}
	}

	/** What dialog 6's YES and the end of the how-to-play give. */
	public void SkipHowToPlay() {
		// Money is set to 3000, not added to it. Cards of types 0, 1 and 2 and skill 1 are
		// granted; updateReady* skips any already owned.
		isSkipHowToPlay = true;
		LV = 3;
		player_money = 3000;
		updateReadyItemList(0);
		updateReadyItemList(1);
		updateReadyItemList(2);
		updateReadySkillList(1);
	}

	/** Dialog 9's YES: the skill touched in the profile menu, paid with skill points. */
	public void BuySkill() {
		// The points are not re-checked here. touchMenu opens dialog 9 only when player_技能点 covers
		// SKILL_POINTS[buySkill].
		player_技能点 -= SKILL_POINTS[buySkill];
		updateReadySkillList(buySkill);
		Game_SaveData();
		midlet.mHandler.sendEmptyMessage(13);
	}

	public void playSound(int id) {
		sound.playSound(id);
	}

	public int pRandom(int min, int max) {
		// Returns a value from min inclusive to max exclusive: pRandom(2, 5) gives 2, 3 or 4. max
		// must exceed min, or nextInt throws IllegalArgumentException.
		return min + random.nextInt(max - min);
	}

	public int GetEnemyID() {
		return enemyID++;
	}

	public int GetMapRowWithY(float y) {
		// floor keeps points above the map negative. For y = 40, (40 - 56) / 56 is about -0.29,
		// which floors to -1; a plain int cast would give row 0.
		return (int) Math.floor((y - MAP_Y) / CELL_H);
	}

	public int GetMapColWithX(float x) {
		return (int) Math.floor((x - MAP_X) / CELL_W);
	}

	static boolean in(float x, float y, float left, float top, float w, float h) {
		// The box is half-open: left and top edges are inside, right and bottom edges are not.
		return x >= left && x < left + w && y >= top && y < top + h;
	}

	public synchronized void touch(int action, int x, int y) {
		// The pause menu sees every action so it can track the press. All other screens react only
		// to ACTION_DOWN.
		if (app_state == 18) {
			touchPause(action, x, y);
			return;
		}
		if (action != MotionEvent.ACTION_DOWN) {
			return;
		}
		switch (app_state) {
		case 1:
			touchProfiles(x, y);
			break;
		case 5:// dialog 1 was cancelled
			initState(1);
			break;
		case 2:
			touchMenu(x, y);
			break;
		case 3:
			if (in(x, y, BACK_X, BACK_Y, 64, 32)) {
				initState(2);
			} else {
				// Touching anywhere except Back moves to the next entry and wraps; with 5 titles,
				// index 4 goes back to 0.
				libIdx = (libIdx + 1) % midlet.getResources().getStringArray(R.array.lib_title).length;
				midlet.mHandler.sendEmptyMessage(1);
			}
			break;
		case 9:
			touchBattle(x, y);
			break;
		}
	}

	void touchProfiles(int x, int y) {
		for (int i = 0; i < 4; i++) {
			int top = SLOT_Y + i * SLOT_GAP;
			if (isUsed(i) && in(x, y, DELETE_X, top, ICON_W, ICON_W)) {
				ProIndex = i;
				midlet.removeDialog(2);
				midlet.showDialog(2);
			} else if (in(x, y, SLOT_X, top, SLOT_W, ICON_W)) {
				ProIndex = i;
				if (isUsed(i)) {
					ChangFlie(true);
					initState(2);
				} else {
					midlet.mHandler.sendEmptyMessage(14);
				}
			}
		}
	}

	void touchMenu(int x, int y) {
		if (in(x, y, START_X, START_Y, BUTTON_W, 32)) {
			// A lite profile above FREE_LEVEL cannot start a battle: at LV 6 the touch only sends
			// message 20.
			if (lite && LV > FREE_LEVEL) {
				if (midlet.launchPayPalButton == null) {
					midlet.InitStarePaypal();
				}
				midlet.mHandler.sendEmptyMessage(20);
				return;
			}
			midlet.mHandler.sendEmptyMessage(4);
			// A level-1 profile that has not skipped the how-to-play gets dialog 6 instead of
			// loading.
			if (LV == 1 && !isSkipHowToPlay) {
				midlet.showDialog(6);
				return;
			}
			// A battle starts through the loading state, and logic() then calls initBattle after
			// LOADING_TICKS ticks.
			loadType = 1;
			count_loading_display = 0;
			isLoading = true;
			app_state = 0;
			return;
		}
		if (in(x, y, LIBRARY_X, LIBRARY_Y, BUTTON_W, 32)) {
			libIdx = 0;
			app_state = 3;
			midlet.mHandler.sendEmptyMessage(1);
			return;
		}
		if (in(x, y, BACK_X, BACK_Y, 64, 32)) {
			initState(1);
			return;
		}
		for (int i = 0; i < itemData.length; i++) {
			int[] d = itemData[i];
			// Only a card that is not yet owned and whose icon was touched can be bought. If money
			// falls short, dialog 5 appears and nothing changes.
			if (!in(x, y, MENU_CARD_X + i * MENU_CARD_GAP, MENU_CARD_Y, ICON_W, ICON_W)
					|| readyItemList.contains(d[Item.DATA_TYPE])) {
				continue;
			}
			if (player_money < d[Item.DATA_PRICE]) {
				midlet.showDialog(5);
				return;
			}
			player_money -= d[Item.DATA_PRICE];
			updateReadyItemList(d[Item.DATA_TYPE]);
			Game_SaveData();
			midlet.mHandler.sendEmptyMessage(13);
		}
		for (int i = 0; i < SKILL_POINTS.length; i++) {
			if (in(x, y, MENU_CARD_X + i * MENU_CARD_GAP, MENU_SKILL_Y, ICON_W, ICON_W)
					&& !readySkillList.contains(i)) {
				buySkill = i;
				// buySkill remembers the touched skill for BuySkill. Dialog 9 appears when the
				// points suffice, dialog 10 otherwise.
				midlet.showDialog(player_技能点 >= SKILL_POINTS[i] ? 9 : 10);
			}
		}
	}

	void touchPause(int action, int x, int y) {
		// Each hit area is 128 wide and 48 high and starts 8 pixels above its image.
		int idx = in(x, y, PAUSE_X, RESUME_Y - 8, BUTTON_W, 48) ? 0
				: in(x, y, PAUSE_X, QUIT_Y - 8, BUTTON_W, 48) ? 1 : -1;
		if (action != MotionEvent.ACTION_UP) {
			pausemenu_isTouchingIdx = idx;
			return;
		}
		// A button acts only if the last down or move was on it and the lift is on it too.
		// Pressing Resume, sliding off and lifting does nothing.
		if (idx == 0 && pausemenu_isTouchingIdx == 0) {
			app_state = 9;
		} else if (idx == 1 && pausemenu_isTouchingIdx == 1) {
			endBattle();
		}
		pausemenu_isTouchingIdx = -1;
	}

	/** Clears the map and starts level LV; a profile that has not skipped plays the how-to-play. */
	void initBattle() {
		for (int i = 0; i < 4; i++) {
			aryAllSoul[i].clear();
			aryAllDevil[i].clear();
		}
		aryEnemy.clear();
		aryBullet.clear();
		aryEffects.clear();
		// Past the last level row, the last one repeats: LV 12 with 10 rows uses row 9. From index
		// 2 the row holds (time, type, row) spawn triples, and index 1 is the reward.
		level = levelData[Math.min(LV, levelData.length) - 1];
		spawnIdx = 2;
		battleTime = 0;
		soul = START_SOUL;
		dander = 0;
		selectCard = selectSkill = -1;
		isRemoving = false;
		cards.clear();
		skills.clear();
		gameNowTips = null;
		// The how-to-play battle offers every card and every skill, whatever the profile owns.
		boolean howToPlay = LV == 1 && !isSkipHowToPlay;
		for (int[] d : itemData) {
			if (howToPlay || readyItemList.contains(d[Item.DATA_TYPE])) {
				cards.add(d);
			}
		}
		for (int i = 0; i < SKILL_DANDER.length; i++) {
			if (howToPlay || readySkillList.contains(i)) {
				skills.add(i);
			}
		}
		app_state = 9;
		if (howToPlay) {
			initEvent(0);
		}
	}

	void logicBattle() {
		if (gameNowTips != null) {
			gameNowTips.update();
			checkEvent();
			// The rest of the tick is skipped when the step pauses the game or when checkEvent has
			// left state 9 (initEvent past the last step ends the battle).
			if (app_state != 9 || gameNowTips.isPauseGame) {
				return;
			}
		}
		battleTime++;
		// Example: spawn data 20 3 1 40 5 2 adds type 3 in row 1 at tick 20 and type 5 in row 2 at
		// tick 40, with spawnIdx moving 2, 5, 8. Triples that share a tick spawn together, and the
		// + 2 bound admits only whole triples.
		for (; spawnIdx + 2 < level.length && level[spawnIdx] <= battleTime; spawnIdx += 3) {
			addEnemy(level[spawnIdx + 1], level[spawnIdx + 2]);
		}
		for (int r = 0; r < 4; r++) {
			// Iterating from the end keeps indexes valid when an update removes its own element,
			// as Soul.update does on arrival.
			for (int i = aryAllDevil[r].size() - 1; i >= 0; i--) {
				aryAllDevil[r].elementAt(i).update();
			}
			for (int i = aryAllSoul[r].size() - 1; i >= 0; i--) {
				aryAllSoul[r].elementAt(i).update();
			}
		}
		for (int i = aryBullet.size() - 1; i >= 0; i--) {
			Bullet b = aryBullet.elementAt(i);
			b.x += Bullet.SPEED;
			// A bullet moves 6 pixels a tick and hits at most one enemy: the first in its row that
			// passes both checks.
			boolean gone = b.x > ENEMY_X + 32;
			for (int j = 0; j < aryEnemy.size() && !gone; j++) {
				Enemy e = aryEnemy.elementAt(j);
				if (e.row == b.row && e.isBulletInvalid() && e.checkCollitionsWithBullet(b)) {
					e.sufferInjuriesWithBullet(b);
					gone = true;
				}
			}
			if (gone) {
				aryBullet.remove(i);
			}
		}
		for (int i = aryEnemy.size() - 1; i >= 0; i--) {
			Enemy e = aryEnemy.elementAt(i);
			e.Update();
			if (e.isDie()) {
				aryEnemy.remove(i);
			} else if (e.x < LOSE_X) {
				endBattle();
				return;
			}
		}
		for (int i = aryEffects.size() - 1; i >= 0; i--) {
			Effects ef = aryEffects.elementAt(i);
			if (ef.type == Effects.TYPE_EQUIP) {
				// Dropped equipment falls 2 pixels a tick for frameHeight / 2 ticks.
				ef.y += 2;
			}
			if (--ef.time <= 0) {
				aryEffects.remove(i);
			}
		}
		// A win needs no active how-to-play step, every spawn triple used and no enemy left. It
		// raises LV, pays level[1], saves and returns to the menu.
		if (gameNowTips == null && spawnIdx + 2 >= level.length && aryEnemy.isEmpty()) {
			LV++;
			player_money += level[1];
			Game_SaveData();
			endBattle();
		}
	}

	void endBattle() {
		// Message 7 is sent only when a how-to-play step is still active.
		if (gameNowTips != null) {
			midlet.mHandler.sendEmptyMessage(7);
		}
		initState(2);
	}

	public Enemy addEnemy(int type, int row) {
		Enemy e = new Enemy(this);
		e.initWithSprite(SPX_Hero[type]);
		e.setRow(row);
		// Enemies enter at x 470, 12 pixels below the top of their row, the same offset Item uses.
		e.initWithType(type, ENEMY_X, MAP_Y + row * CELL_H + 12);
		aryEnemy.add(e);
		return e;
	}

	/**
	 * Item.update shoots only while some enemy in its row is to the right of x.
	 */
	public boolean isEnemyAhead(int row, float x) {
		for (Enemy e : aryEnemy) {
			if (e.row == row && e.x > x && e.isBulletInvalid()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * touchBattle places a devil only in an empty cell, so there is at most one devil per cell.
	 */
	public Item itemAt(int row, int col) {
		for (Item item : aryAllDevil[row]) {
			if (item.col == col) {
				return item;
			}
		}
		return null;
	}

	public int countItems(int type) {
		int n = 0;
		for (Vector<Item> items : aryAllDevil) {
			for (Item item : items) {
				n += item.type == type ? 1 : 0;
			}
		}
		return n;
	}

	void touchBattle(int x, int y) {
		Event e = gameNowTips;
		if (e != null) {
			// During a step with a touch area, a touch in it advances a COLLITION step. A touch
			// outside it is ignored unless the step allows touches.
			boolean inArea = e.touch_type != -1 && e.isCollition(x, y);
			if (inArea && e.check_type == Event.CHECK_TYPE_COLLITION) {
				initEvent(e.eventIdx_s);
				return;
			}
			if (!inArea && !e.isAbleTouchBegan) {
				return;
			}
		}
		for (Vector<Soul> row : aryAllSoul) {
			for (Soul s : row) {
				// Souls already flying (state 4) cannot be tapped again. The first soul whose
				// 32-pixel box holds the touch takes it.
				if (s.state != 4 && in(x, y, s.x - 8, s.y - 8, ICON_W, ICON_W)) {
					playSound(35);
					if (s.soul_type == 2) {
						s.setMove_x(DANDER_BAR_X, DANDER_BAR_Y);
					} else {
						s.setMove_x(SOUL_BAR_X, SOUL_BAR_Y);
					}
					return;
				}
			}
		}
		for (int i = 0; i < cards.size(); i++) {
			if (in(x, y, CARD_X + i * CARD_GAP, CARD_Y, ICON_W, ICON_W)) {
				selectCard = i;
				selectSkill = -1;
				isRemoving = false;
				if (e != null && e.check_type == Event.CHECK_TYPE_CHOOSE_CARD
						&& e.isCheckCardChoose(cards.elementAt(i)[Item.DATA_TYPE], i)) {
					initEvent(e.eventIdx_s);
				}
				return;
			}
		}
		for (int i = 0; i < skills.size(); i++) {
			if (in(x, y, SKILL_X + i * CARD_GAP, SKILL_Y, ICON_W, ICON_W)) {
				// A skill can be chosen only when dander already covers its cost and, during the
				// how-to-play, only when the step allows skills. useSkill charges the cost when it
				// is cast.
				if (dander >= SKILL_DANDER[skills.elementAt(i)] && (e == null || e.isAbleBuildSkill)) {
					selectSkill = i;
					selectCard = -1;
					isRemoving = false;
				}
				return;
			}
		}
		if (in(x, y, REMOVE_X, REMOVE_Y, 64, 32)) {
			// Removal mode starts only when some tombstone stands on the map; otherwise dialog 4
			// appears.
			if (countItems(TOMBSTONE) == 0) {
				midlet.showDialog(4);
			} else {
				isRemoving = true;
				selectCard = selectSkill = -1;
			}
			return;
		}
		int row = GetMapRowWithY(y), col = GetMapColWithX(x);
		// Valid cells are rows 0 to 3 and columns 0 to MAP_COLS - 1.
		if (row < 0 || row > 3 || col < 0 || col >= MAP_COLS) {
			return;
		}
		Item item = itemAt(row, col);
		if (selectCard >= 0) {
			int[] d = cards.elementAt(selectCard);
			// A card is placed only in an empty cell that the soul stock can pay for; after
			// placing, the card is deselected.
			if (item != null || soul < d[Item.DATA_COST]) {
				return;
			}
			soul -= d[Item.DATA_COST];
			aryAllDevil[row].add(new Item(this, d, row, col));
			selectCard = -1;
			// && binds before ||, so each check type is paired with its own test.
			if (e != null && (e.check_type == Event.CHECK_TYPE_MAP_ITEM
					&& e.isCheckOk_ItemMap(d[Item.DATA_TYPE], row, col)
					|| e.check_type == Event.CHECK_TYPE_ITEM_TOTAL
					&& e.isItemTotalOk(countItems(d[Item.DATA_TYPE]), d[Item.DATA_TYPE]))) {
				initEvent(e.eventIdx_s);
			}
		} else if (selectSkill >= 0) {
			useSkill(skills.elementAt(selectSkill), row, col);
		} else if (isRemoving && item != null && item.type == TOMBSTONE) {
			aryAllDevil[row].remove(item);
			isRemoving = false;
		}
	}

	/** The ice skill makes the row's enemies cold; the other sends them flying off. */
	void useSkill(int id, int row, int col) {
		// The skill hits every enemy in the touched row. col only places the fly effect and feeds
		// the tip check.
		dander -= SKILL_DANDER[id];
		selectSkill = -1;
		Effects fly = new Effects(Effects.TYPE_FLY, MAP_X + col * CELL_W, MAP_Y + row * CELL_H, 10);
		if (id != SKILL_ICE) {
			fly.power = FLY_POWER;
			fly.attack_effect = 8;
			aryEffects.add(fly);
		}
		for (Enemy en : aryEnemy) {
			if (en.row == row && en.isCanAttack()) {
				if (id == SKILL_ICE) {
					en.SetCold(COLD_DELAY);
				} else {
					en.sufferInjuriesWithEffect(fly);
				}
			}
		}
		Event e = gameNowTips;
		if (e != null && e.check_type == Event.CHECK_TYPE_MAP_SKILL && e.isCheckOk_ItemMap(id, row, col)) {
			initEvent(e.eventIdx_s);
		}
	}

	public void addDander(int row, float x, float y, int dander) {
		// Nothing drops when the value is zero or negative. A drop is a soul of type 2 that the
		// player must tap.
		if (dander > 0) {
			aryAllSoul[row].add(new Soul(this, x, y, 2, dander, row));
		}
	}

	public void Magic_Ice(float x, float y) {
		aryEffects.add(new Effects(Effects.TYPE_ICE, x, y, 15));
	}

	public void addEquipment(int equipId, float x, float y, int row, int frameHeight) {
		// The effect lasts frameHeight / 2 ticks, and logicBattle moves it down each tick.
		aryEffects.add(new Effects(Effects.TYPE_EQUIP, x, y, frameHeight / 2));
	}

	/**
	 * Step i of the how-to-play, from its row of the event table: event id, check type, pause,
	 * other touches allowed, marker (x, y; -1 none), touch area (x, y, w, h; w 0 none) and the
	 * check's three figures (MAP_ENEMY: the enemy type added, its row and the cell's column). Past
	 * the last step the profile gets what skipping gives.
	 */
	void initEvent(int step) {
		// Finishing the last step grants what skipping gives, saves and leaves the battle.
		if (step >= eventData.length) {
			SkipHowToPlay();
			Game_SaveData();
			endBattle();
			return;
		}
		int[] s = eventData[step];
		Event e = new Event();
		e.initWithEvent(s[0]);
		e.check_type = s[1];
		e.isPauseGame = s[2] == 1;
		e.isAbleTouchBegan = e.isAbleTouchMoved = e.isAbleTouchEnded = s[3] == 1;
		e.isAbleBuildSkill = s[1] == Event.CHECK_TYPE_MAP_SKILL;
		if (s[4] >= 0) {
			e.initMark(IMG_MARK, s[4], s[5]);
		}
		if (s[8] > 0) {
			e.setCollition(Event.TOUCH_TYPE_BEGAN, s[6], s[7], s[8], s[9]);
		}
		if (s[1] == Event.CHECK_TYPE_ITEM_TOTAL) {
			// setCheckItemTotal takes s[11] before s[10], while setCheckCard takes the two in
			// table order.
			e.setCheckItemTotal(s[11], s[10]);
		} else if (s[1] == Event.CHECK_TYPE_CHOOSE_CARD) {
			e.setCheckCard(s[10], s[11]);
		} else {
			e.setCheckItemMap(s[10], s[11], s[12]);
		}
		// The next step is step + 1. The tips string array needs an entry for every step index.
		e.setFinishEventIdx(step + 1, step);
		e.tipString = midlet.getResources().getStringArray(R.array.tips)[step];
		gameNowTips = e;
		// The add-enemy step spawns type s[10] in row s[11] and sends it toward the left edge of
		// column s[12].
		if (e.event_idx == Event.IDX_EVENT_ADDENEMY) {
			Enemy en = addEnemy(s[10], s[11]);
			en.SetMoveTarget(MAP_X + s[12] * CELL_W, en.y, 4);
		}
		showTips = true;
		midlet.mHandler.sendEmptyMessage(6);
	}

	/**
	 * Polled every unpaused tick. Check types not handled here advance from the touch handlers
	 * instead.
	 */
	void checkEvent() {
		Event e = gameNowTips;
		boolean ok = false;
		switch (e.check_type) {
		case Event.CHECK_TYPE_MAP_ENEMY:
			for (Enemy en : aryEnemy) {
				ok |= en.checkCollitionsWithRow(e.check_item_map_row, e.check_item_map_col);
			}
			break;
		case Event.CHECK_TYPE_ENEMY_NULL:
			ok = aryEnemy.isEmpty();
			break;
		case Event.CHECK_TYPE_HAVE_SOUL:
			for (Vector<Soul> row : aryAllSoul) {
				for (Soul s : row) {
					ok |= s.soul_type == 1;
				}
			}
			break;
		case Event.CHECK_TYPE_HAVE_DANDER:
			ok = dander > 0;
			break;
		case Event.CHECK_TYPE_SOUL_100:
			// The threshold is 100 souls, the same as START_SOUL.
			ok = soul >= 100;
			break;
		}
		if (ok) {
			initEvent(e.eventIdx_s);
		}
	}
}
