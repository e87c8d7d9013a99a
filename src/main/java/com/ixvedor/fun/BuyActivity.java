/*
 * Hosts the payment screen. It is forced to portrait, runs a pending ICreatHandler once when it is
 * created, and unbinds the shared payment service when it stops.
 */
package com.ixvedor.fun;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;

import com.ixvedor.ExtensionInstance;

public class BuyActivity extends Activity {
	/**
	 * The constructor sets this to the latest instance, and it is never cleared here.
	 */
	public static Activity it;
	public static ICreatHandler creatHandler;
	private static final String TAG = BuyActivity.class.getName();
	
	public BuyActivity(){
		it = this;
		Log.e(TAG, "BuyActivity Constructor called, 初始化..");
	}
	
	@Override
	protected void onStart(){
		super.onStart();
	}
	
	@Override
	protected void onStop(){	
		ExtensionInstance.context().unipayAPI.unbindUnipayService();
		Log.e(TAG, "Unipay API unbindUnipayService");
		super.onStop();	
	}
	 
	@Override
    public void onCreate(Bundle savedInstanceState){
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate called..");
        if(creatHandler != null){
 		   creatHandler.doCreatHandler();
 			Log.e(TAG, "creatHandler.doCreatHandler() called..");
 		   // Cleared so the handler runs for one creation only; a later BuyActivity finds null
 		   // unless a new handler is set first.
 		   creatHandler = null;
 	   }else{
 		   Log.e(TAG, "creatHandler = null..");
 	   }
    }
	
}
