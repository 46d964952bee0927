package Game;

import com.misaza.GameResource;

/**
 * A soul (soul_type 1) or dander (soul_type 2) lying in a row until it is sent to its bar.
 */
public class Soul {
	public static final int SPEED = 20;
	public int state, soul_type, value, row;
	public float x, y;
	float target_x, target_y;
	GameResource res;

	public Soul(GameResource res, float x, float y, int soul_type, int value, int row) {
		this.res = res;
		this.x = x;
		this.y = y;
		this.soul_type = soul_type;
		this.value = value;
		this.row = row;
	}

	/** Flies to the bar at (x, y): state 4. */
	public void setMove_x(float x, float y) {
		state = 4;
		target_x = x;
		target_y = y;
	}

	/** On arrival the value joins the souls (or the dander) and the soul leaves its row. */
	public void update() {
		if (state != 4) {
			return;
		}
		float dx = target_x - x, dy = target_y - y;
		float d = (float) Math.sqrt(dx * dx + dy * dy);
		if (d > SPEED) {
			x += dx * SPEED / d;
			y += dy * SPEED / d;
			return;
		}
		if (soul_type == 2) {
			res.dander += value;
		} else {
			res.soul += value;
		}
		res.aryAllSoul[row].remove(this);
	}
}
