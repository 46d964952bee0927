package com.misaza;

/**
 * The drawable ids that ORZCanvas.loadImage uploads by index, the indexes the game draws them by,
 * and the battle map's grid.
 */
public interface GameConfig {
	int[] imgID = { R.drawable.load_bg, R.drawable.slot, R.drawable.del, R.drawable.start,
			R.drawable.library, R.drawable.back, R.drawable.tombstone, R.drawable.fireball,
			R.drawable.sand, R.drawable.rock, R.drawable.soul, R.drawable.dander,
			R.drawable.bullet_fire, R.drawable.bullet_sand, R.drawable.skill_ice, R.drawable.skill_fly,
			R.drawable.remove, R.drawable.ice, R.drawable.equip, R.drawable.mark, R.drawable.resume,
			R.drawable.quit, R.drawable.enemy18, R.drawable.enemy20, R.drawable.enemy21,
			R.drawable.enemy24, R.drawable.enemy25 };
	int IMG_LOAD = 0, IMG_SLOT = 1, IMG_DELETE = 2, IMG_START = 3, IMG_LIBRARY = 4, IMG_BACK = 5,
			IMG_SOUL = 10, IMG_DANDER = 11, IMG_BULLET = 12, IMG_SKILL = 14, IMG_REMOVE = 16,
			IMG_ICE = 17, IMG_EQUIP = 18, IMG_MARK = 19, IMG_RESUME = 20, IMG_QUIT = 21;

	int MAP_X = 60, MAP_Y = 56, CELL_W = 48, CELL_H = 56, MAP_COLS = 8;
	int SOUL_BAR_X = 22, SOUL_BAR_Y = 26, DANDER_BAR_X = 68, DANDER_BAR_Y = 300;
	/** Touch areas (left, top); the images drawn there give their sizes. */
	int SLOT_X = 80, SLOT_Y = 50, SLOT_GAP = 55, SLOT_W = 192, DELETE_X = 290;
	int START_X = 340, START_Y = 250, LIBRARY_X = 340, LIBRARY_Y = 200, BACK_X = 20, BACK_Y = 250;
	int MENU_CARD_X = 40, MENU_CARD_GAP = 60, MENU_CARD_Y = 60, MENU_SKILL_Y = 140;
	int CARD_X = 100, CARD_GAP = 40, CARD_Y = 10, SKILL_X = 150, SKILL_Y = 284, REMOVE_X = 400,
			REMOVE_Y = 10, PAUSE_X = 176, RESUME_Y = 100, QUIT_Y = 170, BUTTON_W = 128, ICON_W = 32;
}
