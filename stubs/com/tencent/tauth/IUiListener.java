// Stand-in for the QQ sign-in and sharing SDK (com.tencent.tauth), a sign-in service that can't be
// had here. Takes the QQ app's answer to a login or story request.
package com.tencent.tauth;

import org.json.JSONObject;

public interface IUiListener {

	void onComplete(JSONObject response);

	void onError(UiError error);

	void onCancel();

}
