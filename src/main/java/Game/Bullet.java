package Game;

import android.graphics.Rect;

/**
 * A shot flying right along its row; attack_effect 1 slows the enemy it meets.
 */
public class Bullet {
	public static final int SPEED = 6;
	public int row, attack, attack_effect;
	public float x, y;

	public Bullet(float x, float y, int row, int attack, int attack_effect) {
		this.x = x;
		this.y = y;
		this.row = row;
		this.attack = attack;
		this.attack_effect = attack_effect;
	}

	public Rect GetCollitionRect() {
		return new Rect((int) x, (int) y, (int) x + 8, (int) y + 8);
	}
}
