/*
 * Portrait helper activity that, when created, runs the one-shot callback stored in the static
 * creatHandler and then clears it. It passes every activity result on to the shared Tencent
 * instance. Callers must set creatHandler before starting it, and they use the static it to reach
 * and finish the current instance.
 */
package com.ixvedor.fun;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;

import com.ixvedor.ExtensionInstance;
import com.ixvedor.utils.StaticSimple;

public class SomeActivity extends Activity
{
    private static final String TAG = SomeActivity.class.getName();
    public static ICreatHandler creatHandler;
    public static Activity it;

    public SomeActivity()
    {
        // Each new instance overwrites it; callers finish it and reset the field to null.
        it = this;
        Log.e(TAG, "SomeActivity Constructor called, 初始化..");
    }

    protected void onResume()
    {
        super.onResume();

    }
    public void onCreate(Bundle savedInstanceState)
    {
        // 竖屏
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    	super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate called..");
        StaticSimple.systemLog("onSomeActivityCreated");
        // With no handler the activity simply opens and does nothing further.
        if (creatHandler != null)
        {
            creatHandler.doCreatHandler();
            Log.e(TAG, "creatHandler.doCreatHandler() called..");
            // Clearing the handler keeps a later instance, such as the one login opens for result,
            // from running it again.
            creatHandler = null;
        }
        else {
            Log.e(TAG, "creatHandler = null..");
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "onActivityResult called..");
        StaticSimple.systemLog("onActivityResult:"+requestCode);
        // The Tencent instance is assumed to exist when a result arrives.
        ExtensionInstance.context().tencent.onActivityResult(requestCode, resultCode, data);
        Log.i("info", "SomeActivity Result End");
    }
}
