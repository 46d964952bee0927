/*
 * Calls Enemy's rules directly: equipment that takes damage first, deaths that depend on the
 * attack effect, effect timers, the attack range and bullet hits. Each test launches the game and
 * then stops its thread, so only the test's own calls change the enemies it adds.
 */
package Game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.misaza.GameTestBase;

import org.junit.Before;
import org.junit.Test;

public class EnemyRulesTest extends GameTestBase {
	@Before
	public void start() {
		launch();
		// Without this, the game thread would keep running the logic over these enemies while the
		// test reads them.
		stopGame();
	}

	Enemy enemy(int type) {
		return res.addEnemy(type, 0);
	}

	@Test
	public void damageGoesThroughEquipmentFirst() {
		Enemy e = enemy(21);
		e.sufferInjuriesWithAttack(50, 0);
		assertEquals(100, e.hp);
		assertEquals(10, e.equipHp);
		// The 30 outlasts the 10 left on the equipment, so the equipment breaks (equipId -1), the
		// other 20 reaches hp (100 to 80) and an equipment effect is added.
		e.sufferInjuriesWithAttack(30, 0);
		assertEquals(-1, e.equipId);
		assertEquals(80, e.hp);
		assertEquals(Effects.TYPE_EQUIP, res.aryEffects.lastElement().type);
		Enemy thrower = enemy(24);
		assertFalse(thrower.isBulletInvalid());
		// A hit on type 24 moves it to state 22 and takes 40 from hp, yet isBulletInvalid stays
		// false before and after.
		thrower.sufferInjuriesWithAttack(40, 0);
		assertEquals(22, thrower.state);
		assertEquals(120, thrower.hp);
		assertFalse(thrower.isBulletInvalid());
	}

	@Test
	public void deathDependsOnTheAttackEffect() {
		Enemy flying = enemy(20), burnt = enemy(20), plain = enemy(20), numb = enemy(20);
		// The four enemies share a type and take the same 100 damage, each with a different effect
		// value, and each ends in its own state.
		flying.sufferInjuriesWithAttack(100, 8);
		burnt.sufferInjuriesWithAttack(100, 5);
		plain.sufferInjuriesWithAttack(100, 0);
		numb.sufferInjuriesWithAttack(100, 3);
		assertEquals(13, flying.state);
		assertEquals(12, burnt.state);
		assertEquals(6, plain.state);
		assertEquals(11, numb.state);
		// Only three souls appear in row 0 after the four hits, and the first has soul type 2.
		assertEquals(3, res.aryAllSoul[0].size());
		assertEquals(2, res.aryAllSoul[0].get(0).soul_type);
		for (int i = 0; i < 5; i++) {
			flying.Update();
		}
		assertTrue(flying.isDie());
		// The cap of 40 updates makes a state that never leaves 11 fail the assertion instead of
		// hanging the test.
		for (int i = 0; i < 40 && numb.state == 11; i++) {
			numb.Update();
		}
		assertEquals(12, numb.state);
	}

	@Test
	public void effectsAndTheirTimers() {
		Enemy e = enemy(20);
		e.sufferInjuriesWithAttack(10, 1);
		assertEquals(e.MAX_DELAY_ICE, e.ice_delay);
		e.SetSpeedUp(5);
		// After SetSpeedUp(5), the same effect-1 hit leaves ice_delay at 0 instead of
		// MAX_DELAY_ICE.
		e.sufferInjuriesWithAttack(10, 1);
		assertEquals(0, e.ice_delay);
		e.SetCold(3);
		assertEquals(Effects.TYPE_ICE, res.aryEffects.lastElement().type);
		float x = e.x;
		// x must not change on any of the three updates that follow SetCold(3).
		for (int i = 0; i < 3; i++) {
			e.Update();
			assertEquals(x, e.x, 0);
		}
		assertEquals(1, e.b, 0);
		Enemy capped = enemy(18);
		Effects fly = new Effects(Effects.TYPE_FLY, 0, 0, 1), blow = new Effects(Effects.TYPE_ICE, 0, 0, 1);
		fly.power = blow.power = 50;
		// Both effects have power 50. The fly effect leaves hp at 150, the ice effect brings it to
		// 125 with the cap still on, and six updates later isHadCap is false.
		capped.sufferInjuriesWithEffect(fly);
		assertEquals(150, capped.hp);
		capped.sufferInjuriesWithEffect(blow);
		assertEquals(125, capped.hp);
		assertTrue(capped.isHadCap);
		for (int i = 0; i < 6; i++) {
			capped.Update();
		}
		assertFalse(capped.isHadCap);
	}

	/** Rectangles that only share an edge do not meet. */
	@Test
	public void attackRangeAndCollisions() {
		Item rock = new Item(res, res.itemData[3], 0, 3);
		res.aryAllDevil[0].add(rock);
		res.aryAllDevil[1].add(new Item(res, res.itemData[3], 1, 5));
		Enemy e = enemy(20);
		// Measured from the rock's x, +52 is out of range and +51 is in range. An enemy at -20,
		// behind the rock, is out of range too.
		e.x = rock.x + 52;
		assertFalse(e.inAttackRange());
		e.x = rock.x + 51;
		assertTrue(e.inAttackRange());
		e.x = rock.x - 20;
		assertFalse(e.inAttackRange());
		e.x = rock.x + 51;
		// After 400 damage the rock cannot be attacked, and the same position is no longer in
		// range.
		rock.suffer_injuries(400);
		assertFalse(rock.isCanAttack());
		assertFalse(e.inAttackRange());
		// A bullet at x+27 meets the enemy, while one at x+28 only shares its edge and misses. A
		// bullet 30 below misses as well.
		assertFalse(e.checkCollitionsWithBullet(new Bullet(e.x + 28, e.y + 12, 0, 10, 0)));
		assertTrue(e.checkCollitionsWithBullet(new Bullet(e.x + 27, e.y + 12, 0, 10, 0)));
		assertFalse(e.checkCollitionsWithBullet(new Bullet(e.x + 10, e.y + 30, 0, 10, 0)));
	}
}
