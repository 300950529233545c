/*
 * Turns the result Intent of an account choice into an auth token: it reads the chosen account's
 * name and type from the extras and asks AccountManager for a cached token.
 */
package com.aldador.aldadorMap;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

/** The third-party sign-in of the login screen; see ThirdPartyAuth. */
public class OvAuthHelper extends ThirdPartyAuth {
	public final Activity activity;

	public OvAuthHelper(Activity activity) {
		this.activity = activity;
	}

	@Override
	public String getToken(Intent data) throws Exception {
		String name = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
		String type = data.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE);
		// Without a name no Account can be built, so a missing choice reaches the caller as an
		// exception.
		if (name == null) throw new IllegalStateException("no account chosen");
		// peekAuthToken only reads a token already cached, returning null when there is none; a
		// missing type falls back to ThirdPartyAuth's ACCOUNT_TYPE.
		return AccountManager.get(activity).peekAuthToken(new Account(name, type != null ? type : ACCOUNT_TYPE), TOKEN_TYPE);
	}
}
