/*
 * Hosts a web view inside an activity that is launched with a serialized UniWebViewPerson extra.
 * onCreate builds a transparent button overlay, stores itself in mAndroidPlugin, and then creates
 * and loads a named dialog through UniWebViewManager. The static _UniWebView* entry points all
 * post their work to the UI thread of that stored activity, so onCreate must run before any of
 * them is called. File-chooser results come back through onActivityResult to the single callback
 * set by setUploadMessage. Screen broadcasts, the Home and Back keys, the button and onDestroy all
 * end in CloseWeb, which broadcasts a close intent and exits the process.
 */
package com.dralanix.uniwebview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.LinearLayout;

public class UniWebViewAndroidPlugin extends Activity {

	
	protected static final String LOG_TAG = "UniWebView";
	public static final int FILECHOOSER_RESULTCODE = 1;
	/**
	 * Set only in onCreate. getActivity returns it and runSafelyOnUiThread dereferences it, so an
	 * entry point called before onCreate throws a NullPointerException.
	 */
	public static UniWebViewAndroidPlugin mAndroidPlugin = null;
	public String CallBackGameObject = "";
	/**
	 * Holds only one pending file-chooser callback. setUploadMessage replaces it, and
	 * onActivityResult clears it after one delivery.
	 */
	protected static ValueCallback<Uri> _uploadMessages;

	public static UniWebViewAndroidPlugin getActivity()
	{
		return mAndroidPlugin;
	}

	/**
	 * Returns at once, after posting. Any Exception thrown by r on the UI thread is logged and
	 * swallowed, so it never reaches the caller.
	 */
	protected static void runSafelyOnUiThread (final Runnable r)
	{
		UniWebViewAndroidPlugin.getActivity().runOnUiThread(new Runnable() {
			public void run () {
				try {
					r.run();
				} catch (Exception e) {
					Log.d(LOG_TAG, "UniWebView should run on UI thread: " + e.getMessage());
				}
			}
		});
	}

	public static void setUploadMessage(ValueCallback<Uri> uploadMessage) {
		_uploadMessages = uploadMessage;
	}

	/**
	 * After a configuration change such as rotation, every open dialog is resized and hides its
	 * system UI again.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.d(LOG_TAG, "Rotation: " + newConfig.orientation);
		for (UniWebViewDialog dialog : UniWebViewManager.Instance().allDialogs()) {
			dialog.updateContentSize();
			dialog.HideSystemUI();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {

		super.onActivityResult(requestCode, resultCode, intent);
		// Results for any other request code are only passed to super.
		if(requestCode==FILECHOOSER_RESULTCODE)
		{
			if (null == _uploadMessages) {
				return;
			}
			// A missing intent or a result other than RESULT_OK gives a null Uri, and that null is
			// still delivered to the callback.
			Uri result = intent == null || resultCode != RESULT_OK ? null
					: intent.getData();
			_uploadMessages.onReceiveValue(result);
			// Cleared so that a later result with the same code is ignored until a new callback is
			// set.
			_uploadMessages = null;
		}
	}


	/**
	 * The listener is keyed by the same name as the dialog. It later shows the dialog when a page
	 * finishes and removes it from the manager when it closes.
	 */
	public static void _UniWebViewInit(final String name, final int top, final int left, final int bottom, final int right) {
		runSafelyOnUiThread(new Runnable() {
			public void run () {
				UniWebViewManager manager = UniWebViewManager.Instance();

				UniWebViewDialog dialog = manager.createUniWebView(name, top, left, bottom, right);
				dialog.registerListener(new UniWebViewDialogListener(name));
			}
		});
	}

	public static void _UniWebViewLoad(final String name, final String url) {
		runSafelyOnUiThread(new Runnable() {
			public void run () {
				Log.d(LOG_TAG, "_UniWebViewLoad");

				UniWebViewManager manager = UniWebViewManager.Instance();
				UniWebViewDialog dialog = manager.getUniWebViewDialog(name);
				// An unknown name is ignored silently, because the manager returns null for it.
				if (dialog != null)
					dialog.load(url);
			}
		});
	}

	public static void _UniWebViewShow(final String name) {
		runSafelyOnUiThread(new Runnable() {
			public void run () {
				Log.d(LOG_TAG, "_UniWebViewShow");

				UniWebViewManager manager = UniWebViewManager.Instance();
				UniWebViewDialog dialog = manager.getUniWebViewDialog(name);
				if (dialog != null)
					dialog.setShow(true);
			}
		});
	}

	/**
	 * Only hides the dialog and does not remove it; removal goes through the listener's
	 * onDialogClose.
	 */
	public static void _UniWebViewDismiss(final String name) {
		runSafelyOnUiThread(new Runnable() {
			public void run () {
				Log.d(LOG_TAG, "_UniWebViewHide");

				UniWebViewManager manager = UniWebViewManager.Instance();
				UniWebViewDialog dialog = manager.getUniWebViewDialog(name);
				if (dialog != null)
					dialog.setShow(false);
			}
		});
	}

	private HomeListen mHomeListen = null;
	/**
	 * Set at construction to the activity itself and never reassigned, so the null checks below
	 * always pass.
	 */
	private Context mContext = this;     // 全局Context
	private ScreenBroadcastReceiver mScreenReceiver = new ScreenBroadcastReceiver();
	
	/**
	 * All three registered actions close the web view and end the process; the branches differ
	 * only in their log text.
	 */
	private class ScreenBroadcastReceiver extends BroadcastReceiver {
	    private String action = null;
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        action = intent.getAction();
	        if (Intent.ACTION_SCREEN_ON.equals(action)) {  // 开屏
				System.out.println("open Screen");

				Log.e("AndroidPlugin","open Screen");
				CloseWeb();
	        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {  // 锁屏
	        	System.out.println("Lock Screen");

				Log.e("AndroidPlugin","Lock Screen");
				CloseWeb();
	        } else if (Intent.ACTION_USER_PRESENT.equals(action)) {  // 解锁
	        	System.out.println("UnLock Screen");

				Log.e("AndroidPlugin","UnLock Screen");
				CloseWeb();
	        }
	    }
		
	}
	
	@SuppressLint("NewApi")
	private void getScreenState() {
		if (mContext != null) {
		    PowerManager manager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
		    manager.isScreenOn();
		}
	}
	
	private void registerListener() {
		if (mContext != null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			filter.addAction(Intent.ACTION_USER_PRESENT);
			// Registered through startObserver in onCreate and unregistered in onDestroy. The two
			// calls must stay paired, because Android throws IllegalArgumentException when a
			// receiver that was never registered is unregistered.
			mContext.registerReceiver(mScreenReceiver, filter);
		}
	}
	
	private void unregisterListener() {
		if (mContext != null) {
			mContext.unregisterReceiver(mScreenReceiver);
		}
	}

	public void startObserver() {
		registerListener();
		getScreenState();
	}

	public void shutdownObserver() {
		unregisterListener();
	}

	/**
	 * Only a short Home press closes the web view; a long press is just logged. The listener is
	 * started in onResume and stopped in onPause.
	 */
	private void initHomeListen()
	{
		mHomeListen =new HomeListen(this);
		mHomeListen.setOnHomeBtnPressListener(new HomeListen.OnHomeBtnPressLitener()
		{           
            @Override
            public void onHomeBtnPress()
            {
            	Log.e("AndroidPlugin","onHomeBtnPress   CloseWeb");
            	CloseWeb();
            }
            
            @Override
            public void onHomeBtnLongPress()
            {
            	Log.e("AndroidPlugin","onHomeBtnLongPress   CloseWeb");
            }           
        });
	}

	
	/**
	 * Home and Back both close the web view instead of taking their default action, and they
	 * report the key as unhandled. Only other keys reach super, and super's result is returned.
	 */
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        boolean flag = false;  
        if (keyCode == KeyEvent.KEYCODE_HOME) {  
        	Log.e("AndroidPlugin","onKeyDown   KEYCODE_HOME");
        	CloseWeb();
             
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {  
        	Log.e("AndroidPlugin","onKeyDown   KEYCODE_BACK");

         	CloseWeb();
             

        } else {  
             flag = super.onKeyDown(keyCode, event);  
        }  
        return flag;  
   }  
	
	@Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate( savedInstanceState );
        
        ApplicationChromeTools.HiddenNavigationBar(getWindow(), this,true, false);

        Intent i = getIntent();
        // The launching intent must carry a UniWebViewPerson under "Person". Without it, mine is
        // null and the next line throws.
        UniWebViewPerson mine = (UniWebViewPerson) i.getSerializableExtra("Person");
       
        mine.ToLog();      
        
		CreateView(mine);
		
	        // Must be stored before the init and load calls, because both post through
	        // getActivity(). The two posted tasks run in order on the UI thread, so the dialog
	        // exists before load looks it up.
	        mAndroidPlugin=this;
			// Must come before onPause and onResume call CookieSyncManager.getInstance, which
			// throws if createInstance has not run.
			CookieSyncManager.createInstance(UniWebViewAndroidPlugin.getActivity());  
			CallBackGameObject=mine.getName();
			_UniWebViewInit( mine.getName(), mine.gettop(), mine.getleft(), mine.getbottom(),  mine.getright());
			_UniWebViewLoad( mine.getName(), mine.geturl());
			
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		initHomeListen();
		startObserver();
	}
			
	 /**
	  * Adds one transparent button, sized from the person's values and pushed by its margins into
	  * the top-right corner of the display. Tapping it closes the web view. For a 1080x1920
	  * display with top 120 and right 100, the button is 450 wide and 120 high, with a left margin
	  * of 630 and a bottom margin of 1800, so it covers x 630–1080 and y 0–120.
	  */
	 void CreateView(UniWebViewPerson mine)
	{
		 LinearLayout layout = new LinearLayout(this);
	        layout.setOrientation(LinearLayout.VERTICAL);
	        
	        Button area=new Button(this);
	        setContentView(layout);  
	        area.setBackgroundColor(Color.TRANSPARENT);
	        layout.addView(area);
	        
	        setContentView(layout);  
	        
	        //设置试用Button的宽度和高度
			ViewGroup.LayoutParams params =area.getLayoutParams();
			params.height=mine.gettop();
		    params.width=mine.getright()+350;
		    area.setLayoutParams(params); 
		    //设置Button的margin，这里为左边距和下边距
		    Display display = getWindowManager().getDefaultDisplay();
		   int displayWidth = display.getWidth();
		   int displayHeight = display.getHeight();
			
			// On API 17 and later the real size includes the areas used by system bars, so the
			// margins still place the button against the physical right edge.
			if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.JELLY_BEAN_MR1) { 
				 WindowSize realSize = WindowSize.getRealSize(this);
				 displayWidth = realSize.getWidth();
				 displayHeight = realSize.getHeight();
				
			}
			 
		    // This cast succeeds because a LinearLayout gives its children
		    // LinearLayout.LayoutParams, which is a MarginLayoutParams subclass.
		    ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) area.getLayoutParams();        
		    margin.setMargins(displayWidth-params.width, 0, 0,displayHeight-mine.gettop());
		    area.setLayoutParams(margin);
		    
			area.setOnClickListener(new View.OnClickListener() {	
				@Override
		        public void onClick(View v) {
					CloseWeb();
					    }
		    }
		   );  
		      
	}

	/**
	 * Sends the com.uniwebview.close broadcast and then ends the whole process with
	 * System.exit(0). Nothing after a call to this method runs, and later lifecycle callbacks are
	 * skipped.
	 */
	public void CloseWeb()
	{

		Log.e("AndroidPlugin","CloseWeb   ");
		

        sendBroadcast(new Intent("com.uniwebview.close"));
        
    	System.exit(0);

	}
	
	  @Override   
	    protected void onDestroy() {   
	        super.onDestroy();
	
		      Log.e("AndroidPlugin","onDestroy   CloseWeb");
	        // Unregisters first, because the exit inside CloseWeb stops any code that would follow
	        // it.
	        shutdownObserver();
	    	CloseWeb();
	         
	    }   

	  
	 /**
	  * Stops Home detection and cookie syncing while the activity is in the background; onResume
	  * restarts both.
	  */
	 @Override
		protected void onPause() {
		 super.onPause();
		 mHomeListen.stop();
			CookieSyncManager cookieSyncManager = CookieSyncManager.getInstance();
			if (cookieSyncManager != null) {
				cookieSyncManager.stopSync();
			}
		 
		 
	 }
	 
	 @Override
	protected void onResume() {
		 super.onResume();
			mHomeListen.start();
			Handler handler = new Handler(); 
		    handler.postDelayed(new Runnable(){  
		        public void run() {
		        	
		        } 
		     }, 200);
		    
		    CookieSyncManager cookieSyncManager = CookieSyncManager.getInstance();
			if (cookieSyncManager != null) {
				cookieSyncManager.startSync();
			}
		}
	  
}
