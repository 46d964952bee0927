package Game;

/**
 * A skill's blow (power, type, attack_effect) and the short visual it leaves, or another short
 * visual: the ice of Magic_Ice, a dropped equipment. It lasts time ticks.
 */
public class Effects {
	public static final int TYPE_ICE = 1, TYPE_EQUIP = 2, TYPE_FLY = 8;
	public int power, type, attack_effect, time;
	public float x, y;

	public Effects(int type, float x, float y, int time) {
		this.type = type;
		this.x = x;
		this.y = y;
		this.time = time;
	}
}
