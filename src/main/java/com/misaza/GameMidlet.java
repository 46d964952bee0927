/*
 * Runs the game as a full-screen landscape Android activity: an absolute layout holds the
 * GameDispy view plus overlay TextViews (a title, a scrolling info text, a tips line and four
 * profile-name labels). The game changes those overlays only by sending numbered messages to
 * ThmeHandler, so all view changes run on the UI thread. Lifecycle callbacks and the back and menu
 * keys act on the shared dis.res state and its background music, and numbered dialogs cover
 * settings, profiles, exit, skills and purchases. An accelerometer shake during play moves souls
 * toward the bars. A PayPal flow initialises the library on a worker thread, shows a checkout
 * button when it is ready, and a successful payment sets lite to false and saves.
 */
package com.misaza;

import Game.Soul;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.qualeren.lib.AdjustAmounts;
import com.qualeren.lib.ORZCanvas;
import com.paypal.android.MEP.CheckoutButton;
import com.paypal.android.MEP.PayPal;
import com.paypal.android.MEP.PayPalActivity;
import com.paypal.android.MEP.PayPalPayment;

import dalvik.system.VMRuntime;

public class GameMidlet extends Activity implements GameConfig,SensorListener,android.view.View.OnClickListener {
	/**
	 * 8388608 bytes is 8 × 1024 × 1024, an 8 MB minimum heap requested from the Dalvik runtime
	 * before any game resources load.
	 */
	private static final long CWJ_HEAP_SIZE = 8388608L;
	private static final float TARGET_HEAP_UTILIZATION = 0.85f;
	/**
	 * Compared against the scaled speed computed in onSensorChanged; a value above this counts as
	 * a shake.
	 */
	static final long SHAKE_THRESHOLD = 300L;

	public SensorManager sm;
	/**
	 * Latest accelerometer sample, kept only when at least 100 ms have passed since the previous
	 * kept one.
	 */
	float x,y,z;
	/**
	 * Previous kept sample, subtracted from the current one to measure how sharply the device
	 * moved.
	 */
	float last_x,last_y,last_z;
	long lastUpdate;
	
	public GameDispy dis;
	TextView tx_info,Lib_title,tips;
	AbsoluteLayout la ;
	/**
	 * Four profile-name labels indexed by dis.res.ProIndex, so ProIndex must stay in 0..3 wherever
	 * it is used as an index here.
	 */
	TextView []proFlieName;
	/**
	 * Holds the music checkbox value while dialog 0 is open; it is copied to haveMusic only when
	 * OK is pressed.
	 */
	boolean temMusic;
    /**
     * Created in a field initializer while the activity is built on the main thread, so the
     * handler is bound to the UI looper and game code on other threads can post overlay changes
     * through it.
     */
    public ThmeHandler mHandler = new ThmeHandler();
    ScrollView sv;

	@Override
	public void onCreate(Bundle b) {
		
		// Heap settings are applied before super.onCreate so they are in place before any views or
		// bitmaps are created.
		VMRuntime.getRuntime().setMinimumHeapSize(CWJ_HEAP_SIZE);
		VMRuntime.getRuntime().setTargetHeapUtilization(TARGET_HEAP_UTILIZATION);
		super.onCreate(b);
		// Must run before any content view is set, because requestWindowFeature is rejected once
		// content has been added.
		WindowsInit();

		WindowManager wm = getWindowManager();
		Display d = wm.getDefaultDisplay();
		sm = (SensorManager) getSystemService(SENSOR_SERVICE);

		//注册Listener
        boolean accelSupported = sm.registerListener(this,SensorManager.SENSOR_ACCELEROMETER,
                                                              SensorManager.SENSOR_DELAY_GAME);
        
        // registerListener returns false when no accelerometer is available, and the listener is
        // then removed at once, so onSensorChanged never fires on such devices.
        if (!accelSupported) {
          //没有加速器传感器，取消注册
        	sm.unregisterListener(this,SensorManager.SENSOR_ACCELEROMETER);
		}
		
		proFlieName=new TextView[4];

		dis=new GameDispy(this);
		
		GameDispy.SCREEN_WIDTH = d.getWidth();
		// Screens narrower than 533 pixels get dialog 11, which only offers to quit.
		if (GameDispy.SCREEN_WIDTH < 533) {
			showDialog(11);
		}
		GameDispy.offSet = (GameDispy.SCREEN_WIDTH - 480) / 2;
		GameDispy.offSet = 0;

		// Horizontal centring margin for a 480-wide play area, e.g. an 854-pixel-wide screen gives
		// (854 − 480) / 2 = 187.
		GameDispy.offset2 = (GameDispy.SCREEN_WIDTH - 480) / 2;

		tx_info=new TextView(this);
		Lib_title=new TextView(this);
		Lib_title.setTextSize(16f);
		Lib_title.setText("123");
		Lib_title.setVisibility(android.view.View.INVISIBLE);
		Lib_title.setLayoutParams(new AbsoluteLayout.LayoutParams(154
				, 58, 0, 60));
		Lib_title.setGravity(Gravity.CENTER);
		tx_info.setText("123");
		tx_info.setTextColor(Color.WHITE);
		tx_info.setTextSize(16f);
		
		tips=new TextView(this);
		tips.setTextColor(Color.WHITE);
		tips.setTextSize(16f);
		// The tips line spans the screen minus a margin of offSet+50 on each side; with offSet 0
		// and a width of 854 it is 754 wide at x = 50, y = 200.
		tips.setLayoutParams(new AbsoluteLayout.LayoutParams(GameDispy.SCREEN_WIDTH-(ORZCanvas.offSet+50)*2
				,60, ORZCanvas.offSet+50, 200));
		tips.setVisibility(android.view.View.VISIBLE);
		
		// The main layout has to be inflated first so that findViewById can find the widget37
		// AbsoluteLayout that every overlay is added to.
		setContentView(R.layout.main);
		la=(AbsoluteLayout)findViewById(R.id.widget37);
		
		
		// The game view is added first, so the overlays added after it are drawn on top of it.
		la.addView(dis);
		sv=new ScrollView(this);
		sv.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		// The info text sits inside a ScrollView so that long text can be scrolled inside the
		// fixed 195 × 180 box.
		sv.addView(tx_info);
		sv.setLayoutParams(new AbsoluteLayout.LayoutParams(195
				, 180, ORZCanvas.offSet+240, 55));
		sv.setVisibility(android.view.View.INVISIBLE);
		la.addView(sv);
		la.addView(Lib_title);
		la.addView(tips);
		for(int i=0;i<proFlieName.length;i++){
		proFlieName[i]=new TextView(this);
		proFlieName[i].setText(R.string.kong);
		proFlieName[i].setTextColor(Color.WHITE);
		proFlieName[i].setGravity(Gravity.CENTER);
		// Labels are stacked 55 pixels apart, so the four rows start at y = 43, 98, 153 and 208.
		proFlieName[i].setLayoutParams(new AbsoluteLayout.LayoutParams(154, 28, ORZCanvas.offSet+80, i*55+43));
		proFlieName[i].setGravity(Gravity.CENTER_HORIZONTAL);
		proFlieName[i].setVisibility(android.view.View.INVISIBLE);
		la.addView(proFlieName[i]);
		
		}
		
		setContentView(la);
	}
	/**
	 * Places the title at (offSet+x, y) with size w × h and the scrolling info box at (offSet+x2,
	 * y2) with size w2 × h2, then shows both; they stay visible until message 2, 4, 7 or 10 hides
	 * the title, or message 2 or 4 hides the box.
	 */
	public void ShowString(String Title,String info,int w,int h,int x,int y,int w2,int h2,int x2,int y2){
		Lib_title.setText(Title);
		Lib_title.setTextColor(Color.WHITE);
		Lib_title.setGravity(Gravity.CENTER_HORIZONTAL);
		Lib_title.setLayoutParams(new AbsoluteLayout.LayoutParams(w
				, h, ORZCanvas.offSet+x, y));
		Lib_title.setGravity(Gravity.CENTER_HORIZONTAL);
		tx_info.setText(info);
		sv.setLayoutParams(new AbsoluteLayout.LayoutParams(w2
				, h2, ORZCanvas.offSet+x2, y2));
		sv.setVisibility(android.view.View.VISIBLE);
		Lib_title.setVisibility(android.view.View.VISIBLE);
	}
	
	
	 /**
	  * Each msg.what selects one overlay change; callers on the game thread send these codes
	  * instead of touching views directly.
	  */
	 public class ThmeHandler extends Handler {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// The labels are all created in onCreate, so this check only protects against
					// a ProIndex slot that was never filled.
					if(proFlieName[dis.res.ProIndex]!=null){
						proFlieName[dis.res.ProIndex].setVisibility(android.view.View.INVISIBLE);
						}
					dis.Showinfo();
					break;
				case 2:
					Lib_title.setVisibility(android.view.View.INVISIBLE);
					sv.setVisibility(android.view.View.INVISIBLE);
					break;
				case 3:
					Lib_title.setVisibility(android.view.View.INVISIBLE);
					sv.setVisibility(android.view.View.INVISIBLE);
					// Moves the selected profile label to a small 90 × 20 slot at (offSet+80, 288)
					// and hides the title and info box.
					proFlieName[dis.res.ProIndex].setLayoutParams(new AbsoluteLayout.LayoutParams(90, 20,  ORZCanvas.offSet+80, 288));
					proFlieName[dis.res.ProIndex].setVisibility(android.view.View.VISIBLE);
					break;
				case 4:
					sv.setVisibility(android.view.View.INVISIBLE);
					Lib_title.setVisibility(android.view.View.INVISIBLE);
					if(proFlieName[dis.res.ProIndex]!=null){
					proFlieName[dis.res.ProIndex].setVisibility(android.view.View.INVISIBLE);
					}
					
					break;
				case 5:
					Lib_title.setTextColor(Color.WHITE);
					Lib_title.setLayoutParams(new AbsoluteLayout.LayoutParams(160
							, 27, ORZCanvas.offSet+130+ORZCanvas.offset2,68));
					Lib_title.setVisibility(android.view.View.VISIBLE);
					Lib_title.setGravity(Gravity.CENTER_HORIZONTAL);
					break;
				case 6:
					tips.setGravity(Gravity.CENTER_HORIZONTAL);
            		tips.setText(dis.res.gameNowTips.tipString);
					tips.setVisibility(android.view.View.VISIBLE);
					break;
				// There is no break here: after hiding the selected label and the tips and
				// clearing showTips, it falls into case 10, which also hides the title.
				case 7:
					proFlieName[dis.res.ProIndex].setVisibility(android.view.View.INVISIBLE);
					tips.setVisibility(android.view.View.INVISIBLE);
					dis.res.showTips=false;
				case 10:
					Lib_title.setVisibility(android.view.View.INVISIBLE);
					break;
				case 11://快速隐藏文件名
					for(int i=0;i<proFlieName.length;i++){
						proFlieName[i].setVisibility(android.view.View.INVISIBLE);
					}
				break;
				case 12://快速显示文件名
					for(int i=0;i<proFlieName.length;i++){
						// Shows all four labels again, but at x = offSet+90 and y = 55, 110, 165
						// and 220, which differs from the layout set in onCreate.
						proFlieName[i].setLayoutParams(new AbsoluteLayout.LayoutParams(154, 28, ORZCanvas.offSet+90, i*55+55));
						proFlieName[i].setVisibility(android.view.View.VISIBLE);
							}
				break;
				case 13:
					dis.res.showStr=true;
				break;
				case 14:
					showDialog(3);
				break;
				// If the library is already initialised, the button is shown at once; otherwise a
				// spinner is shown and a worker polls until the flag is set, then showPayPalButton
				// runs on the UI thread and dismisses the spinner.
				case 20:
					if(_paypalLibraryInit){
						launchPayPalButton.setLayoutParams(new AbsoluteLayout.LayoutParams(220, 45, 185
								, 263));
						launchPayPalButton.setVisibility(View.VISIBLE);
						proFlieName[dis.res.ProIndex].setVisibility(android.view.View.INVISIBLE);
						// isHaveView keeps the button from being added to la a second time when
						// this message arrives again.
						if(!isHaveView){
							isHaveView=true;
							la.addView(launchPayPalButton);
						}  
		        	}
					else{
 		        		 _progressDialog=new ProgressDialog(dis.context);

 		        		 _progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

 		        		 _progressDialog.setMessage("Loading PayPal Payment Library");
 		        		 _progressDialog.setCancelable(false);

 		        		 _progressDialog.show();
 		        		Thread newThread = new Thread(checkforPayPalInitRunnable);
 		        		newThread.start();
		        	}
				// Case 20 falls through into default, which only breaks.
				default:
					break;
				}
			}
		}
	    EditText GetStr=null;
	public void WindowsInit() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}
	
	/**
	 * Closes the save database and stops sensor updates, then kills the whole process after
	 * super.onDestroy, so static fields such as GameDispy.SCREEN_WIDTH are set again from scratch
	 * on the next launch.
	 */
	@Override
	protected void onDestroy() {
		dis.res.sql.close();
		dis=null;
		sm.unregisterListener(this);
		super.onDestroy();
		android.os.Process.killProcess(android.os.Process.myPid());  
		System.exit(0);
	}
	
	/**
	 * Music resumes only when the player left it switched on through the settings dialog.
	 */
	@Override
	public void onResume() {
		dis.onResume();
		if(dis.res.BG!=null&&dis.res.haveMusic){
			dis.res.BG.Play(true, 1.0f);
		}
		super.onResume();
	}
	
	@Override
	public void onPause() {
		// If the activity pauses while app_state is 9, the state is switched to 18 and the
		// pause-menu touch index is reset to -1 so that no stale touch carries over.
		if (dis.res.app_state == 9) {
			dis.res.app_state = 18;
			dis.res.pausemenu_isTouchingIdx=-1;
		}
		// Music is paused whatever the state, and onResume restarts it only if haveMusic is set.
		if(dis.res.BG!=null){
			dis.res.BG.Pause();
		}
		super.onPause();
	}
	
	/**
	 * Back is always consumed (bRes = true), so it never closes the activity by default: in state
	 * 1 it asks to exit through dialog 7, in state 9 it calls initState(18), and otherwise it does
	 * nothing.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRes = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:

			switch (dis.res.app_state) {
			case 1:
				showDialog(7);
				break;
			case 9://游戏中
				dis.res.initState(18);
				break;
			default:
				break;
			}
			
			bRes = true;
			break;
		case KeyEvent.KEYCODE_MENU:
			showDialog(0);
			bRes = true;
			break;
		}
		return bRes;
	}
	
	/**
	 * The Activity caches each dialog after its first creation; handlers call removeDialog so the
	 * next showDialog builds it again with current values, such as the music checkbox reflecting
	 * haveMusic.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 0:
			temMusic=dis.res.haveMusic;
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.SET)
					.setMultiChoiceItems(
							R.array.select_dialog_items3,
							new boolean[] { dis.res.haveMusic},
							new DialogInterface.OnMultiChoiceClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton, boolean isChecked) {
									// Only the temporary copy changes here; Cancel leaves
									// haveMusic as it was.
									temMusic=isChecked;
								}
							})
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dis.res.haveMusic=temMusic;
									if(temMusic){
										dis.res.BG.Play(true,1.0f);
									}
									else{
										dis.res.BG.Pause();
									}
									removeDialog(0);
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									removeDialog(0);
								}
							}).create();
			break;
		case 1:
			LayoutInflater factory = LayoutInflater.from(this);
			final View textEntryView = factory.inflate(R.layout.input, null);
			GetStr=(EditText)textEntryView.findViewById(R.id.username_edit);
			dialog = new AlertDialog.Builder(this)
					.setView(textEntryView)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// The typed text becomes the label of the current profile
									// slot, then the state is set to 1, ChangFlie(false) runs and
									// the data is saved.
									String str=GetStr.getText().toString();
									proFlieName[dis.res.ProIndex].setText(str);
									dis.res.initState(1);
									dis.res.ChangFlie(false);
									dis.res.Game_SaveData();
									removeDialog(1);
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									removeDialog(1);
								}
							}).create();

			break;
		case 2:
			dialog = new AlertDialog.Builder(this)
					.setTitle(getString(R.string.delete)
							+ proFlieName[dis.res.ProIndex].getText().toString())
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Resets the label to the empty-slot string before deleting
									// the stored data for the same index.
									proFlieName[dis.res.ProIndex].setText(R.string.kong);
									dis.res.DeleteFile(dis.res.ProIndex);
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).create();
			break;
		case 3:
			dialog =  new AlertDialog.Builder(this)
			.setTitle(R.string.cearte)
			.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Only acts while app_state is 1; it then switches to state 5.
								if(dis.res.app_state==1){
									dis.res.initState(5);
								}
							}
						}).create();
			break;
			
		case 4:
			dialog = new AlertDialog.Builder(this)
			.setIcon(R.drawable.a00001)
			.setTitle(R.string.NO_Tombstone)
			.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).create();
			break;
		case 5:
			dialog = new AlertDialog.Builder(this)
			.setIcon(R.drawable.a00001)
			.setTitle(R.string.Not_enough_money)
			.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).create();
			break;
		case 6:
			dialog = new AlertDialog.Builder(this)
			.setIcon(R.drawable.a00001)
			.setTitle(R.string.skip)
			.setPositiveButton(R.string.YES,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								
								// YES runs SkipHowToPlay before the same loading setup that NO
								// performs: load type 1, state 0, counter reset and isLoading set.
								dis.res.SkipHowToPlay();
								dis.res.loadType=1;
								dis.res.app_state=0;
						    	dis.res.count_loading_display=0;
						    	dis.res.isLoading=true;
						    	removeDialog(6);
							}
						})
			.setNegativeButton(R.string.NO,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dis.res.loadType=1;
								dis.res.app_state=0;
						    	dis.res.count_loading_display=0;
						    	dis.res.isLoading=true;
						    	removeDialog(6);
							}
						}).create();
			break;
		case 7:
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.EXIE)
			.setPositiveButton(R.string.YES,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// GameRun is cleared before finish, and finish leads to onDestroy,
								// which ends the process.
								dis.GameRun=false;
								GameMidlet.this.finish();
							}
						})
			.setNegativeButton(R.string.NO,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								removeDialog(7);
							}
						}).create();
			break;

		case 8:
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.jinbi)
			.setMessage(R.string.buyinfo)
			.setPositiveButton(R.string.YES,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								
								SMS sms=new SMS();
								// The skill points are added and saved only when Send reports
								// success; a failed send leaves them unchanged.
								if(sms.Send(dis.context,0)){
									dis.res.player_技能点+=5;
									dis.res.Game_SaveData();
								}
								
								
							}
						})
			.setNegativeButton(R.string.NO,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								removeDialog(8);
							}
						}).create();
			break;
		case 9:
			dialog = new AlertDialog.Builder(this)
			.setTitle("召唤新技能")
			.setMessage("需要N个技能点来开启这个技能")
			.setPositiveButton(R.string.YES,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dis.res.BuySkill();
								removeDialog(9);
							}
						})
			.setNegativeButton(R.string.NO,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								removeDialog(9);
							}
						}).create();
			break;
		case 10:
			dialog = new AlertDialog.Builder(this)
			.setTitle("技能点数不足")
			.setMessage("需要更多技能点数来开启这个技能")
			.setPositiveButton("获取技能点数",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Opens the purchase dialog 8 in place of this one and removes
								// this one.
								GameMidlet.this.showDialog(8);
								removeDialog(10);
							}
						})
			.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								removeDialog(10);
							}
						}).create();
			break;
		case 11:
			dialog = new AlertDialog.Builder(this)
			.setTitle("你的机型不支持本游戏!请退出游戏")
			.setPositiveButton("退出游戏",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								GameMidlet.this.finish();
							}
						}).create();
			break;
		default:
			break;
		}
		return dialog;
	}
	/**
	 * Acts only when app_state is 9 and the sensor is the accelerometer, and samples at most once
	 * every 100 ms.
	 */
	@Override
	public void onSensorChanged(int sensor, float[] values) {
		if (dis.res.app_state != 9) {
			return;
		}
		if(sensor != SensorManager.SENSOR_ACCELEROMETER){
			return ;
		}
		long curTime = System.currentTimeMillis();
		// On the first kept sample lastUpdate is 0, so diffTime is the full clock value and the
		// speed is close to zero; that reading only seeds last_x, last_y and last_z.
		if ((curTime - lastUpdate) > 100) {
		long diffTime = (curTime - lastUpdate);
		lastUpdate = curTime;
		x = values[SensorManager.DATA_X];
		y = values[SensorManager.DATA_Y];
		z = values[SensorManager.DATA_Z];
		// Change in the summed axes per millisecond, scaled by 10000: a sum change of 8 over 200
		// ms gives 8 / 200 × 10000 = 400, above the threshold of 300, while a change of 3 gives
		// 150 and is ignored.
		float speed = Math.abs(x + y + z - last_x - last_y - last_z)/ diffTime * 10000;
		boolean paly=true;
		if (speed > SHAKE_THRESHOLD) {
			// Scans the four soul lists; souls in state 4 are skipped, and the others head to the
			// DANDER bar when soul_type is 2 and to the SOUL bar otherwise.
			for (int i = 0; i < 4; i++) {
				for (int j = 0; j < dis.res.aryAllSoul[i].size(); j++) {
					Soul s = dis.res.aryAllSoul[i].elementAt(j);
					if(s.state==4){
						continue;
					}
					// paly makes sound 35 play at most once per shake, and only if at least one
					// soul was moved.
					if(paly){
						dis.res.playSound(35);
						paly=false;
					}
					if(s.soul_type==2){
						s.setMove_x(DANDER_BAR_X, DANDER_BAR_Y);
					}else{
						s.setMove_x(SOUL_BAR_X, SOUL_BAR_Y);
					}
				}
			}
		}
		// The previous sample is updated only inside the 100 ms branch, so readings that are
		// skipped do not change the baseline.
		last_x = x;
		last_y = y;
		last_z = z;
		}
	}
	@Override
	public void onAccuracyChanged(int sensor, int accuracy) {
		
	}



// -- PAYPAL STUFF -- //

public CheckoutButton launchPayPalButton;
/**
 * Spinner shown while waiting for library initialisation; showPayPalButton dismisses it.
 */
private ProgressDialog _progressDialog;

public static final int PAYPAL_BUTTON_ID = 10001;
public static final int METHOD_PICKUP = 0;  // member pickup, no shipping
public static final int METHOD_DELIVERY = 1;  // buyer delivery, buyer has shipping
public static final int SIZE_SMALL = 0;
public static final int SIZE_MEDIUM = 1;
public static final int SIZE_LARGE = 2;

private int _method = METHOD_PICKUP;
/**
 * volatile because initPayPal sets it on one worker thread while checkForPayPalLibraryInit reads
 * it on another.
 */
private volatile boolean _paypalLibraryInit = false;
private PayPal ppObj;
/**
 * Set once the checkout button has been added to la, so both show paths add it only once.
 */
private boolean isHaveView=false;
/**
 * Runs on the UI thread through showPayPalButtonRunnable; it expects _progressDialog to have been
 * created by message 20 before the polling began.
 */
private void showPayPalButton(){
	launchPayPalButton.setLayoutParams(new AbsoluteLayout.LayoutParams(220, 45, 185
			, 263));
	launchPayPalButton.setVisibility(View.VISIBLE);
	proFlieName[dis.res.ProIndex].setVisibility(android.view.View.INVISIBLE);
	if(!isHaveView){
		isHaveView=true;
		la.addView(launchPayPalButton);
	} 
	
	_progressDialog.dismiss();
}

/**
 * Polls every 500 ms on a worker thread; the loop ends only once initPayPal, started by
 * InitStarePaypal, has set _paypalLibraryInit.
 */
private void checkForPayPalLibraryInit() {
	while (_paypalLibraryInit == false) {
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			AlertDialog.Builder builder;
			builder = new AlertDialog.Builder(this);					
			builder.setMessage("Error initializing PayPal Library")
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		    	   public void onClick(DialogInterface dialog, int id) {
		    	   }
		   });
			AlertDialog alert = builder.create();	
			alert.show();	
		}							
	}//while payment library not initd
	// View work has to happen on the UI thread, so the button is shown through runOnUiThread.
	runOnUiThread(showPayPalButtonRunnable);	
}

final Runnable checkforPayPalInitRunnable = new Runnable() {
	
    public void run() {
        checkForPayPalLibraryInit();
    }
};

final Runnable showPayPalButtonRunnable = new Runnable() {
	
    public void run() {
        showPayPalButton();
    }
};
/**
 * The first call initialises the library with an app id, and later calls reuse the existing
 * instance; the flag is set only at the end, after the button has been fully set up.
 */
private void initPayPal() {
	if(ppObj == null) { // check to see if this is the first or second(nth) time run ...
	    ppObj = PayPal.initWithAppID(getBaseContext(), "YOUR_PAYPAL_APP_ID", 0);
	}
	else
	{
		ppObj = PayPal.getInstance();
	}
	// -- OTHER INIT SETTINGS YOU CAN CHANGE MANUALLY --- //
	ppObj.setLang("en_US");
	// Shipping details are asked for only when the method is not pickup.
	ppObj.setShippingEnabled(_method != METHOD_PICKUP?true:false); // no shipping info for pickup
	ppObj.enableDynamicAmountCalculation();
	// -- END -- //	
	// A checkout button
	
	launchPayPalButton = ppObj.getPaymentButton(3, this, 0);
	
	// -- LAYOUT PARAM STUFF FOR BUTTON
	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
            new AbsoluteLayout.LayoutParams(200,30,200,190));
	// These relative-layout rules apply only until showPayPalButton replaces them with absolute
	// 220 × 45 params at (185, 263).
	params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	params.bottomMargin = 10;
	
	launchPayPalButton.setLayoutParams(params);
	launchPayPalButton.setId(PAYPAL_BUTTON_ID);
	// Clicks go to this activity's onClick, which checks for this button.
	launchPayPalButton.setOnClickListener(this);
	launchPayPalButton.setGravity( Gravity.CENTER_HORIZONTAL );

	_paypalLibraryInit = true;
}
/**
 * Starts initPayPal on a new thread so the library setup does not block the UI thread.
 */
public void InitStarePaypal(){
	Thread thread = new Thread() {
        public void run() {         
         initPayPal();
        }
     };
     thread.start();	
}
/**
 * Builds a 1.99 USD payment with zero tax and starts PayPalActivity with request code 1, which
 * onActivityResult matches.
 */
@Override
public void onClick(View v) {

	// For the checkoutButton
	if( v == launchPayPalButton ) {
		
		PayPalPayment newPayment = new PayPalPayment();
		newPayment.setAmount(1.99f);	
		newPayment.setTax(0.0f);
		
		// Adds a fixed 2.00 shipping charge only for the delivery method.
		if( _method == METHOD_DELIVERY ) {
			newPayment.setShipping("2.00");			
			ppObj.setShippingEnabled(true);
		}
			
		newPayment.setCurrency("USD");
		newPayment.setRecipient("merchant@payments.example");
		newPayment.setMerchantName("Example Studio Ltd");
		newPayment.setItemDescription("Leave Devil Along full version");
		
		Intent payPalIntent = new Intent(GameMidlet.this, PayPalActivity.class);						
		payPalIntent.putExtra("com.paypal.android.PAYPAL_PAYMENT", newPayment);				
		
		AdjustAmounts adjustClass = new AdjustAmounts();
		payPalIntent.putExtra("com.paypal.android.PAYMENT_ADJUSTER", adjustClass);
		
		GameMidlet.this.startActivityForResult(payPalIntent, 1);
	}
}

/**
 * For request 1, RESULT_OK sets lite to false, saves, sets the state to 1 and removes the checkout
 * button; result code 2 shows a failure toast; any other result code does nothing.
 */
@Override
public void onActivityResult(int requestCode, int resultCode, Intent data) {	
	switch( requestCode ) {
		case 1:			 
			switch( resultCode ) {				
				case Activity.RESULT_OK:
					data.getStringExtra("com.paypal.android.TRANSACTION_ID");
					
					dis.res.lite=false;
					dis.res.Game_SaveData();
					dis.res.initState(1);
					if(launchPayPalButton!=null){
						la.removeView(launchPayPalButton);
					}
					
					break;
				case 2:
					Toast.makeText(this, "Failure to pay!",
							Toast.LENGTH_LONG).show();
			}
			break;
	}	
}
}
