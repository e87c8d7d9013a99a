// Stand-in for the QQ sign-in and sharing SDK (com.tencent.tauth), a sign-in service that can't be
// had here. Why a login or story request failed.
package com.tencent.tauth;

public class UiError {

	public final int errorCode;
	public final String errorMessage;

	public UiError(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	@Override
	public String toString() {
		return "UiError " + errorCode + ": " + errorMessage;
	}

}
