/*
 * Runs a scripted session against the extension. It loads ExtensionInstance, makes a context bound
 * to a Robolectric activity, then reads the calls file line by line. A line waits, taps a button
 * of the latest dialog, installs a QQ agent activity, answers the last QQ request, or calls a
 * function with ;-separated arguments. After every line it idles the main looper, launches the
 * activities the extension started, and prints whatever toast, dialog, file text, debug flag or
 * vibration changed since the last step.
 */
package com.ixvedor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.Toast;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Example host: plays the AIR runtime's part, with Robolectric as the device. It loads the extension
 * as the runtime does and runs a calls file, one step a line (see sample.calls):
 * mvn -q test -Dtest=AirHost -Dcalls=sample.calls
 */
@RunWith(RobolectricTestRunner.class)
public class AirHost {

	/**
	 * Indexed by the number after "tap": 0 is the positive button, 1 the negative and 2 the
	 * neutral; show lists visible buttons in this same order.
	 */
	private static final int[] BUTTONS = { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE,
			DialogInterface.BUTTON_NEUTRAL };

	private Activity host;
	/**
	 * Set by launchStarted when a started intent leaves this package; a later "qq;" line answers
	 * that request through this activity.
	 */
	private Activity qqRequester;
	private Intent qqRequest;
	/**
	 * Last values that show printed, so show prints only changes.
	 */
	private Toast toastSeen;
	private AlertDialog dialogSeen;
	private boolean debugSeen;
	private long vibrationSeen;
	/**
	 * File name to the text last printed for it.
	 */
	private final Map<String, String> filesSeen = new HashMap<String, String>();

	@Test
	public void run() throws Exception {
		host = Robolectric.buildActivity(Activity.class).setup().get();
		// Mounted before the extension loads, so files the log and localWrite functions write land
		// in the directory that show lists.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ExtensionInstance extension = new ExtensionInstance();
		// The runtime's order: initialize, then createContext, then the Activity is set before any
		// function is called.
		extension.initialize();
		FREContext context = extension.createContext("");
		context.setActivity(host);
		Map<String, FREFunction> functions = context.getFunctions();

		// The calls file comes from the calls system property, relative to the working directory,
		// defaulting to sample.calls.
		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "sample.calls")))) {
			// Blank lines and lines starting with # are skipped and not echoed.
			if (line.isBlank() || line.startsWith("#")) {
				continue;
			}
			System.out.println("> " + line);
			if (line.startsWith("wait ")) {
				// "wait N" runs 10*N turns of 100 ms, idling the main looper each turn so posted
				// work and answers from other threads get handled; "wait 3" gives 30 turns over
				// about 3 s.
				for (int i = 10 * Integer.parseInt(line.substring(5).trim()); i > 0; i--) {
					Thread.sleep(100);
					shadowOf(Looper.getMainLooper()).idle();
				}
			} else if (line.startsWith("tap ")) {
				// With no dialog shown yet this throws NullPointerException, and a number above 2
				// is outside BUTTONS.
				ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTONS[Integer.parseInt(line.substring(4).trim())])
						.performClick();
			} else if (line.equals("qq-installed")) {
				// Registers the QQ agent activity, so the Tencent SDK's check for an installed QQ
				// app finds it.
				shadowOf(host.getPackageManager()).addActivityIfNotPresent(
						new ComponentName("com.tencent.mobileqq", "com.tencent.open.agent.AgentActivity"));
			} else if (line.startsWith("qq;")) {
				// "qq;ok;JSON": the limit of 3 keeps any ; inside the JSON in answer[2]; any word
				// other than ok cancels with no data, while "qq;ok" with nothing after it has no
				// answer[2].
				String[] answer = line.split(";", 3);
				boolean ok = answer[1].equals("ok");
				shadowOf(qqRequester).receiveResult(qqRequest, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
						ok ? new Intent().putExtra("response", answer[2]) : null);
			} else {
				// Limit -1 keeps trailing empty fields, so "log;" passes one empty string, while
				// "log" passes no argument at all.
				String[] fields = line.split(";", -1);
				FREObject[] args = new FREObject[fields.length - 1];
				for (int i = 1; i < fields.length; i++) {
					String f = fields[i];
					// All digits with an optional minus become an int (beyond int range
					// Integer.parseInt throws), exactly true or false becomes a boolean, anything
					// else a String; "vibrator;300" passes int 300, so a digit-only String can't
					// be passed.
					args[i - 1] = f.matches("-?\\d+") ? FREObject.newObject(Integer.parseInt(f))
							: f.equals("true") || f.equals("false") ? FREObject.newObject(Boolean.parseBoolean(f))
									: FREObject.newObject(f);
				}
				// An unknown function name gives null from the map and a NullPointerException; a
				// null result prints as "null".
				System.out.println("  returned " + functions.get(fields[0]).call(context, args));
			}
			// Idled after every kind of step so main-thread work posted by the step runs before
			// activities are launched and state is printed.
			shadowOf(Looper.getMainLooper()).idle();
			launchStarted(host);
			show();
		}
		extension.dispose();
		System.out.println("> dispose");
	}

	/** Starts the activities of this package that the extension asked for; keeps a request to QQ. */
	private void launchStarted(Activity requester) throws Exception {
		// Drains the host's queue of started intents; the recursive call keeps draining the same
		// queue but records the newly built activity as requester, so a QQ request started after
		// it is answered through that activity, and the last such request wins.
		for (IntentForResult started; (started = shadowOf(host).getNextStartedActivityForResult()) != null;) {
			ComponentName component = started.intent.getComponent();
			if (component.getPackageName().equals(host.getPackageName())) {
				System.out.println("  activity " + component.getClassName());
				// setup runs create, start and resume, so the activity does its start-up work,
				// which may start further intents handled by the recursion.
				Activity activity = Robolectric.buildActivity(
						Class.forName(component.getClassName()).asSubclass(Activity.class), started.intent).setup().get();
				launchStarted(activity);
			} else {
				System.out.println("  asks QQ " + started.intent.getExtras());
				qqRequester = requester;
				qqRequest = started.intent;
			}
		}
	}

	private void show() throws Exception {
		ExtensionContext context = ExtensionInstance.context();
		if (context.getDebug() != debugSeen) {
			debugSeen = context.getDebug();
			System.out.println("  debug: " + debugSeen);
		}
		// Skipped while the context has no vibrator; the shadow keeps the length of the last
		// vibration, so a repeat of the same length prints nothing.
		if (context.vibrator != null && shadowOf(context.vibrator).getMilliseconds() != vibrationSeen) {
			vibrationSeen = shadowOf(context.vibrator).getMilliseconds();
			System.out.println("  vibrates " + vibrationSeen + " ms");
		}
		// A file prints when its text differs from the last text under its name; put returns the
		// old text, null for a new file, so a new file always prints.
		for (File file : Environment.getExternalStorageDirectory().listFiles()) {
			String text = new String(Files.readAllBytes(file.toPath()), "UTF-8");
			if (!text.equals(filesSeen.put(file.getName(), text))) {
				System.out.println("  file " + file.getName() + ": " + text.trim());
			}
		}
		Toast toast = ShadowToast.getLatestToast();
		// Compared by identity, so a new toast with the same text prints again and the same toast
		// never twice.
		if (toast != null && toast != toastSeen) {
			toastSeen = toast;
			System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A dialog already dismissed is not printed, even if it is the latest one.
		if (dialog != null && dialog != dialogSeen && dialog.isShowing()) {
			dialogSeen = dialog;
			StringBuilder buttons = new StringBuilder();
			for (int which : BUTTONS) {
				Button button = dialog.getButton(which);
				// Only visible buttons are listed, so a dialog with two buttons shows two
				// brackets.
				if (button != null && button.getVisibility() == Button.VISIBLE) {
					buttons.append(" [").append(button.getText()).append(']');
				}
			}
			System.out.println("  dialog: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage() + buttons);
		}
	}

}
