/*
 * Runs one lane enemy as an integer state machine: it walks left, attacks items in its row, holds
 * still under status effects and dies in one of several ways. Each tick Update runs the cap timer,
 * then either the fly-off motion (state 13) or, unless frozen by cold, frame advance, tint effects
 * and AI. AI moves or counts down by state, and at the last frame of the current sequence calls
 * checkState to choose the next state. changeState maps the state to an animation through
 * changeAction, using the equipped or bare variant. initWithSprite, initWithType and setRow must
 * all run before Update, since it reads sp and res.aryAllDevil[row].
 */
package Game;

import android.graphics.Point;
import android.graphics.Rect;

import com.misaza.GameConfig;
import com.misaza.GameResource;
import com.qualeren.lib.SpriteX;

import javax.microedition.khronos.opengles.GL10;

public class Enemy implements GameConfig {
	public int row;
	public int col;
	public GameResource res;
	public SpriteX sp;
	public int mActionIndex;
	public int mFrameIndex = 0;
	/**
	 * nextFrame_delay counts down between frame advances and is reset to nextFrame_delay_max, so a
	 * max of 0 advances every tick, 1 every second tick, 3 every fourth.
	 */
	int delay_nextFrame, nextFrame_delay, nextFrame_delay_max;	
	public float x, y;
	/**
	 * Tint handed to glColor4f in paintSpriteX; the effect counters below rewrite it through
	 * setColorR.
	 */
	public float a, r, g, b;
	float mRed, mGreen, mBlue, mAlpha;
	/**
	 * SetCap starts this; Update clears it after 6 ticks.
	 */
	public boolean isHadCap;
	public int capFrame;
	
	public int state;
	int target_state;
	public int type, id_e;
	int attack_range, collition_offset_x, collition_offset_y, collition_offset_w, collition_offset_h,
	hp, att, plasy_delay;
	public int fallIdx;
	/**
	 * equipId of -1 means no equipment; while it is set, damage goes to equipHp instead of hp.
	 */
	int fallDander, equipId, equipHp;
	public int stop_delay;
	int delay_cold;
	/**
	 * Jumps left, 1 for types 25 to 27, spent when a walking enemy first reaches a target.
	 */
	int speedup_delay, ice_delay, red_delay, isJumpAbel;
	int last_state;
	/**
	 * Stamped on entering state 2; CheckAttackDelay compares the elapsed milliseconds with
	 * max_delay.
	 */
	long start_delay_time;
	float target_x, target_y;
	
	float max_delay;
	public float speed;
	
	/**
	 * Counters are decremented only on frame advances through updateColor or AI, not on every
	 * tick.
	 */
	public final int MAX_DELAY_ICE = 15;
	public final int MAX_DELAY_RED = 2;
	public final int MAX_DELAY_STOP = 60;
	public final int MAX_DELAY_PALSY = 10;
	public final int MAX_ANGLE_FLY_Y = 200;
	public final int OFFSET_ANGLE_FLY_X = 10;
	public final int OFFSET_ANGLE_FLY_Y = 8;
	
	float offset_angleFly_count, mAngle;
	float mAngleOffsetX, mAngleOffsetY;
	public float mXScale=1.0f,mYScale=1.0f;

	
	/***************/
	/** FUNCTION **/
	/**************/	
	public Enemy(GameResource res) {
		this.res = res;
	}
	public void initWithSprite(SpriteX sp) {
		this.sp = sp;
		mActionIndex = 0;
		mFrameIndex = 0;
		r=g=b=a=1.0f;
		mXScale=mYScale=1.0f;
		mAngle = 0;
		mAngleOffsetX = mAngleOffsetY = 0;
		delay_nextFrame = 0;
	}
	/**
	 * type is assigned before cancelEffectDelay because that method tests type. Speed is
	 * move_speed / 15, so a move_speed of 30 gives 2 px per AI call. Ends by entering the state
	 * taken from the data, which can play a sound or drop dander.
	 */
	public void initWithType(int type, float x ,float y) {
		this.type = type;
		this.x = x;
		this.y = y;
		id_e = res.GetEnemyID();
		hp = res.SPX_Hero[type].idx_data_hp;
		attack_range = res.SPX_Hero[type].idx_data_attackRange;
		att = res.SPX_Hero[type].idx_data_attack;
		max_delay = res.SPX_Hero[type].idx_data_maxDelay;
		speed = res.SPX_Hero[type].idx_data_move_speed/15f;
		equipId = res.SPX_Hero[type].idx_data_equipId;
		equipHp = res.SPX_Hero[type].idx_data_equipHp;
		collition_offset_x = res.SPX_Hero[type].idx_data_collition_offset_x;
		collition_offset_w = res.SPX_Hero[type].idx_data_collition_offset_w;
		collition_offset_y = res.SPX_Hero[type].idx_data_collition_offset_y;
		collition_offset_h = res.SPX_Hero[type].idx_data_collition_offset_h;
		fallIdx = res.SPX_Hero[type].idx_data_fallId;
		fallDander = res.SPX_Hero[type].idx_data_fall_dander;
		nextFrame_delay_max = 1;
		cancelEffectDelay();
		
		offset_angleFly_count = 0;
		mXScale=mYScale=1.0f;
		
		if(type >= 25 && type <= 27)
			isJumpAbel = 1;
		else
			isJumpAbel = 0;
			
		isHadCap = false;
		
		changeState(res.SPX_Hero[type].idx_data_state);
	}
	public void SetCap() {
		isHadCap = true;
		capFrame = 0;
	}
	/**
	 * An equipped enemy takes the lower action index of each pair. State 3 leaves the animation
	 * untouched, and states with no case keep the old action but restart at frame 0.
	 */
	public void changeAction(int state) {
		switch(state) {
			case 0:
				if(equipId == -1) mActionIndex = 2;
				else mActionIndex = 1;	break;
			case 1:		
				if(equipId == -1) mActionIndex = 6;
				else mActionIndex = 5;	
				PlayAttackSound();  break;
			case 2:
				if(equipId == -1) mActionIndex = 2;
				else mActionIndex = 0;	break;
			case 3:
				return;
			case 4:
			case 15:
			case 18:	
				if(equipId == -1) mActionIndex = 4;					 
				else mActionIndex = 3;	break;
			case 6:
				mActionIndex = 7;	break;
			case 8:
			case 9:
				if(equipId == -1) mActionIndex = 17; 
				else mActionIndex = 16;break;	
			case 10:
				if(equipId == -1)mActionIndex = 11;
				else mActionIndex = 10;	break;
			case 11:
				mActionIndex = 9;	break;
			case 12:
				mActionIndex = 8;    break;
			case 14:
			case 22:
				mActionIndex = 12;	break;
		}
		mFrameIndex = 0; 
	}
	/**
	 * State 3 returns before changeAction. State 22 clears equipId, so later actions use bare
	 * variants and damage reaches hp. States 6, 12 and 13 play the die sound and add dander at the
	 * current position.
	 */
	public void changeState(int state) {
		this.state = state;
		switch(state) {
			case 3:
				return;
			case 22:
				equipId=-1;
				break;
			case 6:
			case 12:
			case 13:
				PlayDieSound(); 
				res.addDander(row, x, y, fallDander);
				break;	
			case 2:
				start_delay_time = System.currentTimeMillis();
				break;			
		}				
		changeAction(state);
	}
	/**
	 * Sets state directly, skipping changeAction, so the current animation keeps playing during
	 * the move.
	 */
	public void SetMoveTarget(float x ,float y, int target) {
		target_x = x;
		target_y = y;
		target_state = target;
		state = 15;
	}
	public boolean UpdateFrame() {
		if(nextFrame_delay<=0) {
			nextFrame_delay = nextFrame_delay_max;
			mFrameIndex++;
			mFrameIndex %= sp.getSequenceLength(mActionIndex);
			return true;
		} 
		else nextFrame_delay--;
		return false;
	}
	/**
	 * Speed-up halves the wait and slow-down doubles it, and speed-up wins when both are set: a
	 * max_delay of 1000 becomes 500 or 2000 ms. Until the wait runs out the state is left as it
	 * is.
	 */
	public void CheckAttackDelay() {
		float attack_delay = max_delay;
		if(speedup_delay>0)attack_delay = max_delay/2.0f;
		else if(ice_delay>0)attack_delay = max_delay*2.0f;
		
		if(type==18 || type==19)
			changeState(0);
		else if(System.currentTimeMillis()-start_delay_time > attack_delay)
			if(inAttackRange())
				changeState(1);
			else changeState(4);
	}
	public void AI() {
		switch(state) {
			case 15:
				// Clamped so it never passes the target: from x 105 with speed 2 toward 100 it
				// goes 103, 101, 100, then takes target_state.
				x = Math.max((x - speed), target_x);
				if(x == target_x) changeState(target_state);
				return; 
			case 0:
			case 3: return;
			case 2: 
				CheckAttackDelay();
				break;
			case 4: 
			    x-=speed;
				if(inAttackRange())
				{
					// The jump counter is spent before the check, so a failed jump is still the
					// only one. An attackable item of type 6 or 11 in the row makes it fail (state
					// 9); otherwise state 8.
					if(isJumpAbel>0)
					{
						isJumpAbel--;
						boolean isJumpFail = false;
						for(int i=0; i<res.aryAllDevil[row].size(); i++)
						{
							Item item = res.aryAllDevil[row].elementAt(i);
							if(item.isCanAttack()) {
								if(item.type==6 ||
									item.type==11) {
									isJumpFail = true;
									break;
								}
							}
						}
						if(isJumpFail)
							changeState(9);
						else
							changeState(8);
					}
					else if(type==24 && equipId!=-1) {
						changeState(22);
					}
					else {
						changeState(1);
					}
				}
			    break;			
			case 8: 
				// A jump moves a fixed 10 px per AI call whatever the speed.
				x-=10;
			    break;
			case 11: 
				// Returning here skips checkState, so the enemy holds state 11 until the counter
				// is used up and the sequence reaches its last frame.
				if(plasy_delay>0) 
				{
					plasy_delay--;
					return;
				} break;
			case 10: 
				if(stop_delay>0) 
				{
					stop_delay--;
					return;
				} break;
		} //end switch
		// check next state
		if(mFrameIndex == sp.getSequenceLength(mActionIndex)-1) checkState();
	} //end AI
	/**
	 * The cap timer runs every tick; state 13 skips frame animation, cold and AI completely.
	 */
	public void Update() {
		if(isHadCap) {
			capFrame++;
			if(capFrame>=6){
				capFrame = 0;
				isHadCap = false;
			}
		}
		if(state==13) {
			updateAngleMove();
		}
		else {
			if(!updateColdDelay()) {
				if(UpdateFrame()) {
					updateColor();
					AI();
				}
			}
		} 
	}
	/**
	 * Returns true while frozen, including the tick that reaches zero: a delay of 3 blocks three
	 * ticks, and the third restores white.
	 */
	public boolean updateColdDelay() {
		if(delay_cold>0) {
			delay_cold--;
			if(delay_cold<=0)setColorR(1,1,1,1);
			else setColorR(0.016f,0.616f,0.988f,1.0f);
			return true;
		}
		return false;
	}
	/**
	 * Only one effect runs per frame, in the order speed-up, slow-down, red flash. Speed-up sets
	 * the frame gap to 0 and slow-down to 3, and each resets it to 1 when it ends.
	 */
	public boolean updateColor() {
		if(speedup_delay>0) {
			speedup_delay--;
			if(speedup_delay<=0) {
				setColorR(1,1,1,1);
				nextFrame_delay_max = 1;
				speedup_delay = 0;
			}
			else {
				nextFrame_delay_max = 0;
				setColorR(0.0f,1.0f,0.0f,1.0f);
			}
			
		}
		else if(ice_delay>0) {
			ice_delay--;
			if(ice_delay<=0) {
				setColorR(1,1,1,1);
				nextFrame_delay_max = 1;
				red_delay = 0;
			}
			else {
				nextFrame_delay_max = 3;
				setColorR(0.016f,0.616f,0.988f,1.0f);
			}
		}
		else if(red_delay>0) {
			red_delay--;
			if(red_delay<=0)setColorR(1,1,1,1);
			else setColorR(1,0,0,1.0f);
		}
		return false;
	}
	/**
	 * Types 58 and above keep their counters and tint here.
	 */
	public void cancelEffectDelay() {
		if(type<58)
		{
			red_delay = ice_delay = delay_cold = stop_delay = plasy_delay = speedup_delay = 0;
			nextFrame_delay_max = 1;
			setColorR(1,1,1,1);
		}
		
	}
	public void setStop(int delay) {
		cancelEffectDelay();
		stop_delay = delay; 	
		changeState(10);
	}
	/**
	 * Damage uses effect 8, so a kill sends the enemy into the state-13 fly-off; a survivor is
	 * stopped instead.
	 */
	public void SetShock(int stop, int eff) {
		cancelEffectDelay();
		sufferInjuriesWithAttack(eff, 8);
		if(hp>0)
		setStop(stop);
	}
	/**
	 * Changes no state; Update freezes the enemy while delay_cold runs.
	 */
	public void SetCold(int delay) {
		cancelEffectDelay();
		delay_cold=delay;
		res.Magic_Ice(x, y);
	}
	public void setPlasy(int delay){
		cancelEffectDelay();
		plasy_delay = delay;
		changeState(11);
	}
	public void SetSlowDown(int delay) {
		cancelEffectDelay();
		ice_delay = delay;
	}
	public void SetSpeedUp(int delay) {
		cancelEffectDelay();
		speedup_delay = delay;
	}
	
	/** angle fall effect! **/
	public void updateAngleMove() {
		mAngle -= res.pRandom(15, 45);
		mAngleOffsetY = -15;
		x+=10;
		y-=8;
		if((x>500) && (y<350)) {
			changeState(3);
		}	
	}
    /** Sound  */
	public void PlayDieSound() {
		switch(type) {
		case 20:
		case 21:
		case 22:
		case 23:
			res.playSound(29); 
			break;
			
		case 24:
			res.playSound(27); 
		case 25:
		case 26:
		case 27:
			res.playSound(28); 
			break;
		case 28:
			res.playSound(30); 
			break;
		case 58:
		case 61:
			res.playSound(23); 
			break;
		case 59:
		case 62:
			res.playSound(24); 
			break;
		case 60:
		case 63:
			res.playSound(25); 
			break;
		case 64:
			res.playSound(26); 
			break;
		default: res.playSound(4); break;
		}
		
	}
	public void PlayAttackSound() {
		switch(type) {
		case 24:
			res.playSound(16);
			break;
			
		case 25:
		case 26:
		case 27:
			res.playSound(17);
			break;
		case 28:
		case 58:
		case 61:
			res.playSound(10); 
			break;
			
		default: res.playSound(15); break;
		}
	}
	
	/** checking  */
	public void checkState() {
		switch(state) {
		case 0:
		case 2:break;
		case 10: 
			if(hp<=0)changeState(6);
			else CheckAttackDelay();
			break;
		case 11:
			if(hp<=0)changeState(12);
			else CheckAttackDelay();
			break;
		case 12:
		case 6:
			changeState(3);
			break;
		case 1: 
		case 22:
			for(int i=0; i<res.aryAllDevil[row].size(); i++)
			{
				Item item = res.aryAllDevil[row].elementAt(i);
				if(item.isCanAttack() && item.checkCollitionsWithRect(GetAttackRect()))
				{
					item.suffer_injuries(att);
					changeState(2);
					return;
				}
			}
			changeState(4);
			
			break;
		
		case 14:
			changeState(0);
			break;
			
		default:
			CheckAttackDelay();
			break;
		}
	}
	
    /**
     * Same overlap test as checkState, without dealing damage.
     */
    public boolean inAttackRange() {
		for(int i=0; i<res.aryAllDevil[row].size(); i++)
		{
			Item item = res.aryAllDevil[row].elementAt(i);
			if(item.isCanAttack() && item.checkCollitionsWithRect(GetAttackRect())) 
			{
				return true;
			}
			
		}
		return false;
	} 
	/**
	 * Dead, dying, jumping, flying-off and state-22 enemies are excluded as targets.
	 */
	public boolean isCanAttack() {
		switch(state) {
		case 3:
		case 6:
		case 8:
		case 9:
		case 12:
		case 13:	
		case 22:				return false;
		}
		return true;
	}
	/**
	 * Equipped type 24 returns false whatever its state; other enemies fall back to isCanAttack.
	 */
	public boolean isBulletInvalid() {
		if(type == 24 && equipId!=-1) return false;
		return isCanAttack();
	}
	public boolean isDie() {
		return state==3;
	}
	public boolean checkCollitionsWithRow(int rRow, int rCol) {
		if(rRow == res.GetMapRowWithY(y) && rCol == res.GetMapColWithX(x))
			return true;
		return false;
	}
	/**
	 * Offsets are relative to the truncated position: x 100.7 with offset -10 and width 30 spans
	 * 90 to 120.
	 */
	public Rect GetCollitionRect() {
		return new Rect((int)(x+collition_offset_x), (int)(y+collition_offset_y), 
				(int)(x+collition_offset_x)+collition_offset_w, (int)(y+collition_offset_y)+collition_offset_h);
	}
	/**
	 * Spans attack_range pixels left of x, with the collision box's vertical extent: x 200 and
	 * range 40 give 160 to 200.
	 */
	public Rect GetAttackRect() {
		return new Rect((int)x-attack_range,(int)y+collition_offset_y,
				(int)x-attack_range+attack_range, 
				(int)y+ collition_offset_y + collition_offset_h);
	}
	public boolean checkCollitionsWithPoint(Point p) {
		return GetCollitionRect().contains(p.x, p.y);
	}
	public boolean checkCollitionsWithRect(Rect r) {
		// intersect changes only the new collision rect, not the argument.
		return GetCollitionRect().intersect(r);
	}
	public boolean checkCollitionsWithBullet(Bullet b) {
		return checkCollitionsWithRect(b.GetCollitionRect());
	}
	public void sufferInjuriesWithBullet(Bullet b) {
		sufferInjuriesWithAttack(b.attack, b.attack_effect);
	}
	public void sufferInjuriesWithEffect(Effects e) {
	
		int power = e.power;
		// Types 18 and 19 ignore effect type 8 and take half power, rounded down by integer
		// division (15 becomes 7).
		if(type == 18 || type==19) {
			if(e.type == 8) return;
			power /= 2;
		}
		
		cancelEffectDelay();
		sufferInjuriesWithAttack(power, e.attack_effect);
	}
	public void sufferInjuriesWithAttack(int eff, int effId) {
		
		if(type == 18 || type==19)
		{
			SetCap();
		}
		
		// Overflow example: equipHp 5 hit for 12 drops to -7, the equipment is removed (equipId
		// becomes -1), and the recursive call takes 7 from hp.
		if(equipId == -1) hp-=eff;
		else {
			equipHp-=eff;
			if(equipHp<=0) {
				if(type == 24) changeState(22);
				else takeOffEquip();
				// the damage left over after the equipment breaks goes to hp
				sufferInjuriesWithAttack(-equipHp, effId);
				return;
			}
		}
		// The effect id picks how a kill looks: 8 flies off, 5 enters 12, 3 paralyses (checkState
		// then leads to 12), others enter 6.
		if(hp<=0) {
			if(effId == 8) angleFly();
			else if(effId == 5) changeState(12);
			else if(effId == 3) setPlasy(MAX_DELAY_PALSY);
			else changeState(6);
		} else switch(effId) {
			case 1:
				if(speedup_delay<=0)
					ice_delay = MAX_DELAY_ICE;
				break;
			case 2: 
				// A stop happens when pRandom(0, 100) is below 25; otherwise only a red flash.
				if(res.pRandom(0, 100)<25) setStop(MAX_DELAY_STOP);
				else red_delay = MAX_DELAY_RED;
				break;	
			case 3: 
				setPlasy(MAX_DELAY_PALSY);
				break;	
			default: red_delay = MAX_DELAY_RED; break;
		}
	}
	/**
	 * Drops the equipment at the frame's first collision point, or 40 px above the enemy if the
	 * frame has none, then reselects the bare action, which restarts the frame at 0.
	 */
	public void takeOffEquip() {
		if(equipId != -1) {
			if(sp.getCollidesCount(mActionIndex, mFrameIndex)>0)
				res.addEquipment(equipId, x+sp.getCollidesX(0, mActionIndex, mFrameIndex), 
									y+sp.getCollidesY(0, mActionIndex, mFrameIndex), row, sp.getFrameHeight());
			else
				res.addEquipment(equipId, x, y-40, row, sp.getFrameHeight());
			equipId = -1;
			changeAction(state);
		}
	}
	
	public void angleFly() {
		changeState(13);
	}
	/** draw  */
	public void setColorR(float r,float g,float b,float a) {
		this.r = r;
		this.g = g;
		this.b = b;
		this.a = a;
	}
	public void setRow(int r) {
		row = r;
	}
	/**
	 * Tint is reset to white afterwards so later draws are not coloured; only the x scale is
	 * applied.
	 */
	public void paintSpriteX(GL10 gl) {
		gl.glColor4f(r,g, b, a);
		sp.setScale(mXScale, 1.0f);
		sp.paintSpriteX(gl, x, y, mFrameIndex, mActionIndex, 0);
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1);
	}
}
