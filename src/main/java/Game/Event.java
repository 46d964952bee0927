/*
 * Holds one scripted event step: an event index, an optional marker image whose offset update
 * advances, a touch rectangle, which touch phases are allowed, a pause flag and the expected
 * values for one check. Callers set it up with initWithEvent and then the setters, and test input
 * with isCollition and the isCheck and isItemTotal methods. The item-total, map and card checks
 * share check_item_idx, so calling one setter overwrites part of another's values.
 */
package Game;

import android.graphics.Point;
import android.graphics.Rect;

public class Event {
	public int event_idx;
	public int mark_img_idx, mark_x, mark_y, mark_offset;
	public int touch_type, touch_x, touch_y;
	
	public boolean isAbleTouchMoved, isAbleTouchBegan, isAbleTouchEnded;
	public boolean isAbleBuildSkill, isPauseGame;
	public int check_type;
	public int eventIdx_s, eventIdx_f;
	
	public static final byte IDX_EVENT_WIN = 0;
	public static final byte IDX_EVENT_INIT = 1;
	public static final byte IDX_EVENT_CONTINUE = 2;
	
	public static final byte IDX_EVENT_CHOOSE_SAND = 3;
	public static final byte IDX_EVENT_CHOOSE_FIREBALL = 4;
	public static final byte IDX_EVENT_CHOOSE_TOMBSTONE = 5;
	public static final byte IDX_EVENT_CHOOSE_ROCK = 6;
	
	public static final byte IDX_EVENT_TOUCH_GO = 7;
	public static final byte IDX_EVENT_TOUCH_GO2 = 8;
	public static final byte IDX_EVENT_INFO_SOUL_BAR = 9;
	public static final byte IDX_EVENT_MOVEHERE = 10;
	public static final byte IDX_EVENT_BUILT_SAND_HERE = 11;
	public static final byte IDX_EVENT_ADDENEMY = 12;
	public static final byte IDX_EVENT_INFO_DANDER_BAR = 13;
	
	public static final byte IDX_EVENT_ADDENEMY2 = 14;
	public static final byte IDX_EVENT_TOUCH_MAGIC = 15;
	public static final byte IDX_EVNET_BUILT_FIREBALL_HERE2 = 16;
	public static final byte IDX_EVENT_CHECK_ENEMYNULL = 17;
	public static final byte IDX_EVENT_INFO_TOMBSTONE = 18;
	public static final byte IDX_EVENT_BUILT_TOMBSTONE_HERE2 = 19;
	public static final byte IDX_EVENT_WAIT_SOUL = 20;
	public static final byte IDX_EVENT_TOUCH_SOUL = 21;
	public static final byte IDX_EVENT_INFO_SOUL_BAR2 = 22;
	public static final byte IDX_EVENT_BULIT_3TOMBSTONE = 23;
	
	public static final byte IDX_EVENT_INFO_REMOVE_BUTTON = 24;
	public static final byte IDX_EVENT_REMOVE_TOMBSTONE = 25;
	public static final byte IDX_EVENT_BUILT_TOMBSTONE_HERE3_1 = 26;
	public static final byte IDX_EVENT_BUILT_TOMBSTONE_HERE3_2 = 27;
	public static final byte IDX_EVENT_BUILT_TOMBSTONE_HERE3_3 = 28;
	public static final byte IDX_EVENT_WAIT_SOUL_100 = 29;
	public static final byte IDX_EVENT_WAIT_ENEMY_MOVE_TARGET = 30;
	public static final byte IDX_EVENT_BUILT_ROCK_HERE = 31;
	public static final byte IDX_EVENT_BUILT_SAND_HERE3 = 32;
	
	
	
	public static final byte TOUCH_TYPE_BEGAN = 0;
	public static final byte TOUCH_TYPE_MOVED = 1;
	public static final byte TOUCH_TYPE_ENDED = 2;
	
	public static final byte CHECK_TYPE_COLLITION = 0;
	public static final byte CHECK_TYPE_MAP_ITEM = 1;
	public static final byte CHECK_TYPE_MAP_ENEMY = 2;
	public static final byte CHECK_TYPE_MAP_SKILL = 3;
	public static final byte CHECK_TYPE_ITEM_TOTAL = 4;
	public static final byte CHECK_TYPE_ENEMY_NULL = 5;
	public static final byte CHECK_TYPE_CHOOSE_CARD = 6;
	public static final byte CHECK_TYPE_HAVE_SOUL = 7;
	public static final byte CHECK_TYPE_HAVE_DANDER = 8;
	public static final byte CHECK_TYPE_SOUL_100 = 9;
	
	public int check_item_total;
	public int check_item_idx;
	public int check_item_map_row;
	public int check_item_map_col;
	public int check_item_type;
	
	int touch_w, touch_h;
	/**
	 * -1 marks no marker, no touch area, no check and no follow-up events. Every touch phase is
	 * allowed and the game pauses by default. Marker position and touch rectangle keep their old
	 * values.
	 */
	public void initWithEvent(int idx) {
		event_idx = idx;
		mark_img_idx = -1;
		touch_type = -1;
		check_type = -1;
		eventIdx_s = eventIdx_f = -1;
		isAbleTouchBegan = isAbleTouchMoved = isAbleTouchEnded = true;
		isPauseGame = true;
		isAbleBuildSkill = false;
	}
	public void initMark(int idx, int x, int y) {
		mark_img_idx = idx;
		mark_x = x;
		mark_y = y;
		mark_offset = 0;
	}
	/**
	 * The rectangle is x, y plus width and height; Rect.contains is half-open, so (100, 50, 40,
	 * 20) accepts x 100 to 139 and y 50 to 69.
	 */
	public void setCollition(int type, int x, int y, int w, int h) {
		touch_type = type;
		touch_x = x;
		touch_y = y;
		touch_w = w;
		touch_h = h;
	}
	public Rect getCollitionRect() {
		return new Rect(touch_x, touch_y,touch_x + touch_w,touch_y + touch_h);
	}
	public boolean checkCollitionsWithPoint(Point p) {
		return getCollitionRect().contains(p.x, p.y);
	}
	public boolean isCollition(int x, int y) {
		return checkCollitionsWithPoint(new Point(x,y));
	}
	/**
	 * Two event indices to follow this one; initWithEvent sets both to -1.
	 */
	public void setFinishEventIdx(int s, int f) {
		eventIdx_s = s;
		eventIdx_f = f;
	}
	
	public void setCheckItemTotal(int total, int idx) {
		check_item_total = total;
		check_item_idx = idx;
	}
	/**
	 * After setCheckItemTotal(3, 2), the calls (3, 2) and (4, 2) pass, while (2, 2) and (3, 1)
	 * fail.
	 */
	public boolean isItemTotalOk(int total, int idx) {
		if(idx==check_item_idx && total>=check_item_total)
			return true;
		return false;
	}
	public void setCheckItemMap(int idx, int row, int col) {
		check_item_idx = idx;
		check_item_map_row = row;
		check_item_map_col = col;
	}
	/**
	 * Needs an exact match on index, row and column.
	 */
	public boolean isCheckOk_ItemMap(int idx, int row, int col) {
		if(idx==check_item_idx && row==check_item_map_row && col==check_item_map_col)
			return true;
		return false;
	}
	public void setCheckCard(int type, int idx) {
		check_item_idx = idx;
		check_item_type = type;
	}
	public boolean isCheckCardChoose(int type, int idx) {
		if(idx==check_item_idx && type==check_item_type)
			return true;
		return false;
	}
	public String tipString;
	/**
	 * The offset grows by one per call while a marker is shown, and nothing here wraps it.
	 */
	public void update() {
		if(mark_img_idx!=-1)
		{
			mark_offset ++;
		}
	}
}
