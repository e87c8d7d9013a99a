/*
 * Bridges the AIR runtime to native Android code: it gives the runtime a map from names to
 * functions and holds objects the functions share, such as the Tencent handle, the payment API and
 * the vibrator. A timer thread drains a queue of Runnables one per tick, so work passed to addTask
 * runs later and off the calling thread. dispose stops the timer and drops the queue and the map.
 */
package com.ixvedor;

import android.os.Vibrator;
import android.widget.Toast;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.ixvedor.fun.AlertFunction;
import com.ixvedor.fun.DebugFunction;
import com.ixvedor.fun.LocalReadFunction;
import com.ixvedor.fun.LocalWriteFunction;
import com.ixvedor.fun.LogFunction;
import com.ixvedor.fun.MessageFunction;
import com.ixvedor.fun.QQBuyFunction;
import com.ixvedor.fun.QQLoginFunction;
import com.ixvedor.fun.QQLogoutFunction;
import com.ixvedor.fun.SetLogFileNameFunction;
import com.ixvedor.fun.ShareFunction;
import com.ixvedor.fun.VibratorFunction;
import com.ixvedor.utils.StaticSimple;
import com.tencent.tauth.Tencent;
import com.tencent.unipay.plugsdk.UnipayPlugAPI;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

public class ExtensionContext extends FREContext {

	public String getAppName() {
		return "qqmarket";
	}

	private Map<String, FREFunction> functions;
	public Tencent tencent;
	public UnipayPlugAPI unipayAPI;
	public Vibrator vibrator;
	private Boolean debug = false;
	private Queue<Runnable> tasks = StaticSimple.newSafeQueueInstance();
	private Timer timer = new Timer();

	/**
	 * TaskRunner first runs after 5000 ms and then every 2000 ms, so ten queued tasks finish about
	 * 23 seconds after construction (5 + 9 × 2).
	 */
	public ExtensionContext() {
		timer.schedule(new TaskRunner(), 5000, 2000);
	}

	public void addTask(Runnable taskRunner) {
		StaticSimple.systemLog("addTask-----------" + tasks);
		// After dispose the queue is null, so tasks added later are dropped without notice.
		if (tasks != null) {
			tasks.add(taskRunner);
		}
	}

	// 定时从队列中取出一个任务执行
	private class TaskRunner extends TimerTask {

		@Override
		public void run() {
			StaticSimple.systemLog("taskRun-----------" + tasks.size());
			// At most one task is taken per tick, and it runs on the timer's own thread, not the
			// UI thread.
			if (tasks.size() > 0) {
				tasks.remove().run();
			}
		}
	}

	@Override
	public void dispose() {
		if (functions != null) {
			functions.clear();
		}
		if (timer != null) {
			timer.cancel();
		}
		timer = null;
		tasks = null;
		functions = null;
		vibrator = null;

	}

	@Override
	public Map<String, FREFunction> getFunctions() {

		// The map is built once and cached. Its keys are the names the ActionScript side calls,
		// and after dispose a new map is built on the next request.
		if (functions == null) {
			functions = new HashMap<String, FREFunction>();
			functions.put("debug", new DebugFunction());
			functions.put("logname", new SetLogFileNameFunction());
			functions.put("log", new LogFunction());
			functions.put("vibrator", new VibratorFunction());
			functions.put("alert", new AlertFunction());
			functions.put("msg", new MessageFunction());
			functions.put("loginQQ", new QQLoginFunction());
			functions.put("share", new ShareFunction());
			
			functions.put("logoutQQ", new QQLogoutFunction());
			functions.put("buyGoods", new QQBuyFunction());
			functions.put("localWrite", new LocalWriteFunction());
			functions.put("localRead", new LocalReadFunction());
			
		}
		return functions;

	}

	public void setDebug(Boolean flag) {
		debug = flag;
	}

	public boolean getDebug() {
		return debug;
	}

	public void debuMessage(String message) {
		Toast.makeText(this.getActivity(), message, Toast.LENGTH_LONG).show();
	}

	public FREContext context() {
		return this;
	}

}
