/*
 * Runs the second step of SMS-based registration in a ViewFlipper whose first child is the
 * nickname form and whose next child is a loading page with a progress bar, a percentage label and
 * rotating hint text. Confirming the nickname leads to startRegister, which builds the request URL
 * and hands it to submitRegister to send as a RequestTask. The helper objects built with this
 * activity reach its private fields and methods only through the static accessors at the end of
 * the class. A single Handler carries the progress and hint runnables, and onDestroy removes both
 * and cancels any request still pending.
 */
package com.qihoo360.kouxin.ui.login;

import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.qihoo360.kouxin.MainApplication;
import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.service.BgService;
import com.qihoo360.kouxin.support.ActivityBase;
import com.qihoo360.kouxin.ui.mainscreen.MainTabBase;

import unnamed.RequestTask;
import unnamed.AppEnv;
import unnamed.IBgService;
import unnamed.SmackManager;
import unnamed.MutableButtonDialog;
import unnamed.TouchConsumeListener;
import unnamed.NicknameConfirmListener;
import unnamed.RegisterResponseHandler2;
import unnamed.CancelTimerCallback;
import unnamed.UpSmsServiceConnection;
import unnamed.CloseStepCallback;
import unnamed.ProgressUpdater;
import unnamed.HintRotator;
import unnamed.RegisterTask;
import unnamed.Utils;

public class UpSmsRegisterStep2  extends ActivityBase {
	
    private ViewFlipper viewFlipper;
    private ProgressBar progressBar;
    private TextView progressInfo;
    
    /**
     * Sent as the "flag" request parameter; startRegister resets it to "0" before each first
     * submit, and setFlag can change it before a later submit.
     */
    private String flag = "0";
    /**
     * Wall-clock milliseconds at which the current registration began, read back through
     * getStartTime.
     */
    private long startTime = 0;
    private SmackManager bgService = null;
    /**
     * At most one request is kept; submitRegister and the back key cancel the old one before
     * dropping the reference.
     */
    private RequestTask registerTask = null;
    
    public Handler handler = new Handler();
    
    public MutableButtonDialog expiredDialog = null;
    
    /**
     * Assigned only through setBgService and read through getBgService.
     */
    private IBgService bindTask = null;
    private ServiceConnection serviceConnection = null;
    /**
     * Removed from handler in onDestroy together with tickRunnable, so it must only ever be posted
     * on this same handler.
     */
    private RegisterTask progressRunnable = new RegisterTask(this);
    

    
	/**
	 * 滑动动画
	 */
	private Animation createSlideAnimation(float fromX, float toX, float fromY, float toY, long duration) {
	    // RELATIVE_TO_SELF makes each value a fraction of the view's own size, so 1.0f moves one
	    // full view width and 0 is the resting position.
	    Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, toX, Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
	    animation.setDuration(duration);
	    return animation;
	}
	
    
    private void showActivationExpired() {
    	// The dialog has a single 确定 button, and its result goes to a CloseStepCallback built on
    	// this activity.
    	CloseStepCallback closecb = new CloseStepCallback(this);
    	new MutableButtonDialog(this, 1, null, "激活短信已过期，请重试。", "确定", null, closecb).show();
    }
    
    private void updateProgress(int pr) {
    	// Progress only moves forward and is capped at 100; with the bar at 30, a call with 150
    	// posts 100, while a call with 20 does nothing.
    	if (pr > progressBar.getProgress()) {
    		pr = Math.min(100, pr);
    		handler.post(new ProgressUpdater(this, pr));
    	}
    }


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upsms_register_step2);
		// The keyboard starts visible because the nickname form is the first page shown.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

	    bgService = BgService.client;
	    
	    viewFlipper = (ViewFlipper) findViewById(R.id.view_flipper);
	    // Measuring every child sizes the flipper to its largest page, so switching pages does not
	    // resize the layout.
	    viewFlipper.setMeasureAllChildren(true);
	    
	    progressBar = (ProgressBar) findViewById(R.id.progress_bar);
	    progressBar.setOnTouchListener(new TouchConsumeListener(this));
	    progressInfo = (TextView) findViewById(R.id.progress_info);
	    
	    loadingText = (TextView) findViewById(R.id.progress_tv_loading);
	    // The tag records which entry of loadingTexts is on screen, starting at index 0.
	    loadingText.setText(loadingTexts[0]);
	    loadingText.setTag(Integer.valueOf(0));
	    
	    nicknameEdit = (EditText) findViewById(R.id.et_nickname);
	    // When the starting intent has "activated" set to true, the nickname input and its info
	    // text are hidden.
	    if (getIntent().getBooleanExtra("activated", false)) {
	    	nicknameEdit.setVisibility(View.GONE);
	    	findViewById(R.id.tv_nickname_info).setVisibility(View.GONE);
	    }
	    
	    registerButton = (Button) findViewById(R.id.btn_register);
	    registerButton.setOnClickListener(new NicknameConfirmListener(this));
	}
	
	@Override
	protected void onDestroy() {
		// Both runnables are removed so that no tick or progress update runs against a destroyed
		// activity.
		if (handler != null) {
			handler.removeCallbacks(progressRunnable);
			handler.removeCallbacks(tickRunnable);
		}
	    if (registerTask != null && !registerTask.isCancelled()) {
    		registerTask.cancel(true);
	    }
		super.onDestroy();
	}


	@Override
	protected void onResume() {
		super.onResume();
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		//只在昵称输入页显示键盘
		if (viewFlipper.getDisplayedChild() != 0) {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		} else {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}
	}

	/**
	 * The four frames are padded with spaces to the same length, which keeps the hint's width
	 * steady as the dots change.
	 */
	public static final String[] loadingTexts = {
		"正在载入   ", 
		"正在载入.  ", 
		"正在载入.. ", 
		"正在载入..."
	};
	private TextView loadingText;
	private EditText nicknameEdit;
	private Button registerButton;
	
	/**
	 * 前进到loading
	 */
	private void advanceToLoading() {
	    // The loading page starts at 30%; because updateProgress only raises the value, later
	    // values below 30 are ignored.
	    progressBar.setProgress(30);
	    progressInfo.setText("30%");
	                		
		Animation in = createSlideAnimation(1.0f, 0, 0, 0, 300);
		Animation out = createSlideAnimation(0, -1.0f, 0, 0, 300);
		viewFlipper.setInAnimation(in);
		viewFlipper.setOutAnimation(out);
		viewFlipper.showNext();
		
		//注册时关闭键盘
	    MainApplication application = (MainApplication) getApplication();
	    // The flipper's window token is used to close the keyboard, since the nickname field has
	    // just slid off screen.
	    application.inputMethodManager.hideSoftInputFromWindow(viewFlipper.getWindowToken(), 0);
	    
   		// Schedules the first hint tick one second after the slide.
   		postProgressTick();

	}
	
	/**
	 * 打开下一个Screen
	 *
	 * @param toGuide true 跳到引导，false,跳到主Screen
	 */
	private void openNextScreen(boolean toGuide) {
		Intent intent = null;
		if (toGuide) {
			intent = new Intent(this, UserGuideActivity.class);
		} else {
			intent = new Intent(this, MainTabBase.class);
		}
		startActivity(intent);
		
		// Result code 2 is set before finish so the launching activity receives it.
		setResult(2);
		finish();
	}


	/**
	 * 让用户返回表单界面
	 */
	private void returnToForm() {
		// Slides back the way advanceToLoading came, but still calls showNext. This reaches the
		// form only because ViewFlipper wraps past its last child to the first.
		Animation in = createSlideAnimation(-1.0f, 0, 0, 0, 300);
		Animation out = createSlideAnimation(0, 1.0f, 0, 0, 300);

		viewFlipper.setInAnimation(in);
		viewFlipper.setOutAnimation(out);
		viewFlipper.showNext();
	}

	private void postProgressTick() {
		// A one-shot delay of 1000 ms, so every further tick needs another call.
		handler.postDelayed(tickRunnable, 1000);
	}
	public Runnable tickRunnable = new HintRotator(this);
	
	
	// =========================================================================
	// 上行信息注册
	// =========================================================================
	
	private void startRegister(String nickname) {
	    // Without a network connection the user gets a toast and stays on the form, and no request
	    // is sent.
	    if (!Utils.isNetworkConnected(this)) {
	        Toast.makeText(this, getString(R.string.error_msg_no_connection_available), Toast.LENGTH_LONG).show();
	        return;
	    }
	    
	    advanceToLoading();
	    
	    String pwd = getIntent().getStringExtra("password");

	    Utils.doNothing("UpSmsRegisterStep2", pwd);

	    // Marks the start of this attempt before the request is built.
	    final long curTime = System.currentTimeMillis();
	    startTime = curTime;

        // "0" is used as both the jid and the pwd query values, alongside the platform and the
        // device info.
        String jid = "0";
        String url = "https://register.example/smsreg/up_reg" + String.format("?jid=%s&pwd=%s&plat=%s&client=%s",
                                                                           jid, jid, "android", AppEnv.getDeviceInfo());
        flag = "0";

        submitRegister(url, pwd, nickname);
    }

	private void submitRegister(String url, String pwd, String nickname) {
	    // Cancels any earlier request, so only the newest one can deliver a result.
	    if (registerTask != null) {
		    registerTask.cancel(true);
		    registerTask = null;
	    }
	    
		registerTask = new RequestTask(this, 3, 0, false);
		registerTask.setUrl(url);
		registerTask.addParam("pwd", pwd);
		registerTask.addParam("nickname", nickname);
		registerTask.addParam("version", "1.0.0");
		registerTask.addParam("cid", AppEnv.cid + "");
		registerTask.addParam("flag", flag);
		Utils.doNothing("UpSmsRegisterStep2", "flag: " + flag);

		final String _url = url;
		final String _pwd = pwd;
		final String _nickname = nickname;
		// The result handler is given the same password, nickname and URL that this request was
		// built from.
		registerTask.setResultListener(new RegisterResponseHandler2(this, _pwd, _nickname, _url));
		
        // Cancelling the task notifies a CancelTimerCallback built on this activity.
        registerTask.setCancelListener(new CancelTimerCallback(this));
		
		registerTask.start();
		
		Utils.doNothing("UpSmsRegisterStep2", "tryRegister ----------------- url:" + url);
	}
	
	
	// =========================================================================
	// 后台登陆服务绑定
	// =========================================================================
	
	private void bindBackgroundService(boolean retry) {
    	// Each call creates a fresh connection and replaces the stored one. setPackage limits the
    	// intent to this app, and BIND_AUTO_CREATE starts the service if it is not already
    	// running.
    	serviceConnection = new UpSmsServiceConnection(this, retry);
		bindService(new Intent("com.qihoo360.kouxin.service.BACKGROUND_SERVICE").setPackage(getPackageName()), serviceConnection, BIND_AUTO_CREATE);
	}
	
	
    /**
     * 返回键：在载入页时取消注册并回到表单
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // Back on the loading page cancels the request and slides to the form instead of
            // leaving the activity.
            if (viewFlipper.getDisplayedChild() == 1) {
            	//取消注册
            	if (registerTask != null) {
            		registerTask.cancel(true);
            		registerTask = null;
            	}
            	
            	returnToForm();
            	return true;
            }
        // Back on any other page falls through to the default handling.
        default:
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Static accessors that give the helper classes built with this activity access to its private
     * state and methods.
     */
    public static IBgService getBgService(UpSmsRegisterStep2 owner) {
        return owner.bindTask;
    }

    public static IBgService setBgService(UpSmsRegisterStep2 owner, IBgService value) {
        owner.bindTask = value;
        return value;
    }

    public static TextView getHintView(UpSmsRegisterStep2 owner) {
        return owner.loadingText;
    }

    public static EditText getNicknameInput(UpSmsRegisterStep2 owner) {
        return owner.nicknameEdit;
    }

    public static ProgressBar getProgressBar(UpSmsRegisterStep2 owner) {
        return owner.progressBar;
    }

    public static TextView getProgressInfo(UpSmsRegisterStep2 owner) {
        return owner.progressInfo;
    }

    public static SmackManager getRegisterListener(UpSmsRegisterStep2 owner) {
        return owner.bgService;
    }

    public static RegisterTask getRegisterTask(UpSmsRegisterStep2 owner) {
        return owner.progressRunnable;
    }

    public static long getStartTime(UpSmsRegisterStep2 owner) {
        return owner.startTime;
    }

    public static ViewFlipper getViewFlipper(UpSmsRegisterStep2 owner) {
        return owner.viewFlipper;
    }

    public static String setFlag(UpSmsRegisterStep2 owner, String value) {
        owner.flag = value;
        return value;
    }

    public static ServiceConnection setServiceConnection(UpSmsRegisterStep2 owner, ServiceConnection value) {
        owner.serviceConnection = value;
        return value;
    }

    public static void bindBackgroundService(UpSmsRegisterStep2 owner, boolean retry) {
        owner.bindBackgroundService(retry);
    }

    public static void updateProgress(UpSmsRegisterStep2 owner, int progress) {
        owner.updateProgress(progress);
    }

    public static void openNextScreen(UpSmsRegisterStep2 owner, boolean toGuide) {
        owner.openNextScreen(toGuide);
    }

    public static void returnToForm(UpSmsRegisterStep2 owner) {
        owner.returnToForm();
    }

    public static void postProgressTick(UpSmsRegisterStep2 owner) {
        owner.postProgressTick();
    }

    public static void startRegister(UpSmsRegisterStep2 owner, String nickname) {
        owner.startRegister(nickname);
    }

    public static void submitRegister(UpSmsRegisterStep2 owner, String url, String pwd, String nickname) {
        owner.submitRegister(url, pwd, nickname);
    }

    public static void showActivationExpired(UpSmsRegisterStep2 owner) {
        owner.showActivationExpired();
    }
}
