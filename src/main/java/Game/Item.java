package Game;

import android.graphics.Rect;

import com.misaza.GameConfig;
import com.misaza.GameResource;

/**
 * A devil on the map, built from its row of the devil table: type, image, cost in souls, hp, the
 * soul it makes, the attack and attack_effect of its bullets, the ticks between two of them and
 * its price in money.
 */
public class Item implements GameConfig {
	public static final int DATA_TYPE = 0, DATA_IMG = 1, DATA_COST = 2, DATA_HP = 3, DATA_SOUL = 4,
			DATA_ATTACK = 5, DATA_EFFECT = 6, DATA_INTERVAL = 7, DATA_PRICE = 8;
	public int type, hp, row, col, delay;
	public float x, y;
	public int[] data;
	GameResource res;

	public Item(GameResource res, int[] data, int row, int col) {
		this.res = res;
		this.data = data;
		type = data[DATA_TYPE];
		hp = data[DATA_HP];
		this.row = row;
		this.col = col;
		x = MAP_X + col * CELL_W + 8;
		y = MAP_Y + row * CELL_H + 12;
	}

	/** A tombstone makes a soul each interval; a shooter shoots only at an enemy ahead in its row. */
	public void update() {
		if (data[DATA_INTERVAL] == 0 || ++delay < data[DATA_INTERVAL]) {
			return;
		}
		if (data[DATA_SOUL] > 0) {
			res.aryAllSoul[row].add(new Soul(res, x, y, 1, data[DATA_SOUL], row));
			delay = 0;
		} else if (res.isEnemyAhead(row, x)) {
			res.aryBullet.add(new Bullet(x + 24, y + 12, row, data[DATA_ATTACK], data[DATA_EFFECT]));
			delay = 0;
		}
	}

	public boolean isCanAttack() {
		return hp > 0;
	}

	public boolean checkCollitionsWithRect(Rect r) {
		return Rect.intersects(new Rect((int) x, (int) y, (int) x + 32, (int) y + 32), r);
	}

	/** At 0 hp the devil leaves the map. */
	public void suffer_injuries(int attack) {
		hp -= attack;
		if (hp <= 0) {
			res.aryAllDevil[row].remove(this);
		}
	}
}
