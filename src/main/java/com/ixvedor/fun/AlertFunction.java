/*
 * Shows a native Android alert built from one pipe-separated string argument and reports the
 * pressed button back to ActionScript as an ALERT_SELECT status event. The call returns at once
 * with a boolean telling whether any button was added. The choice arrives later through
 * handlerSelect, with index 0, 1 or 2 for the positive, negative or neutral button.
 */
package com.ixvedor.fun;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.ixvedor.ExtensionInstance;

public class AlertFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] objs) {
		// Argument format: message|title|positive|negative|neutral
		String message = null;
		String title = null;
		String positiveLabel = null;
		String negativeLabel = null;
		String neutralLabel = null;
		try {
			message = objs[0].getAsString();
			// split drops trailing empty parts, so "Hi|Title||" yields two parts and no buttons.
			// "Hi||OK" gives an empty title, which is skipped below, and a positive button
			// labelled OK.
			String[] list = message.split("\\|");
			if (list.length > 0) {
				message = list[0];
			}
			if (list.length > 1) {
				title = list[1];
			}
			if (list.length > 2) {
				positiveLabel = list[2];
			}
			if (list.length > 3) {
				negativeLabel = list[3];
			}
			if (list.length > 4) {
				neutralLabel = list[4];
			}
		} catch (Exception e) {
			ExtensionInstance.context().debuMessage(
					"AlertFunction.call.Exception" + e.toString());
		}
		// message stays null only when reading or splitting the argument failed; then false is
		// returned and nothing is shown.
		if (message==null) {
			try {
				return FREObject.newObject(false);
			} catch (FREWrongThreadException e) {
				ExtensionInstance.context().debuMessage(
						"AlertFunction.call.FREWrongThreadException:"
								+ "false");
			}
		}else{
			AlertDialog.Builder b = new AlertDialog.Builder(
					context.getActivity());
			b.setMessage(message);
			b.setIcon(android.R.drawable.ic_dialog_info);
			
			if (title != null && !title.isEmpty()) {
				b.setTitle(title);
			}
			// With no label the dialog has no buttons, so false tells the caller that no button
			// will raise an ALERT_SELECT event.
			boolean hasLabel = false;
			if (positiveLabel != null) {
				hasLabel = true;
				b.setPositiveButton(positiveLabel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dia, int which) {
								dia.dismiss();
								handlerSelect(context, 0);
							}
						});
			}
			if (negativeLabel != null) {
				hasLabel = true;
				b.setNegativeButton(negativeLabel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dia, int which) {
								dia.dismiss();
								handlerSelect(context, 1);
							}
						});
			}
			if (neutralLabel != null) {
				hasLabel = true;
				b.setNeutralButton(neutralLabel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dia, int which) {
								dia.dismiss();
								handlerSelect(context, 2);
							}
						});
			}

			b.create().show();

			try {
				return FREObject.newObject(hasLabel);
			} catch (FREWrongThreadException e) {
				ExtensionInstance.context().debuMessage(
						"AlertFunction.call.FREWrongThreadException:"
								+ hasLabel);
			}
		}
			
		return null;
	}

	private void handlerSelect(FREContext context, int index) {
		if (context != null)
			context.dispatchStatusEventAsync(ExtensionEvent.ALERT_SELECT,
					String.valueOf(index));
		else {
			ExtensionInstance.context().debuMessage(
					"context=null on AlertFunction.handlerSelect:"
							+ String.valueOf(index));
		}
	}

}
