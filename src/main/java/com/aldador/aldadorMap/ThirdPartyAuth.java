package com.aldador.aldadorMap;

import android.accounts.AccountManager;
import android.content.Intent;

/**
 * Third-party sign-in of the login screen: the chooser of the device's Google accounts (its
 * result comes back to onActivityResult) and the account's token read from that result.
 */
public abstract class ThirdPartyAuth {
	static final String ACCOUNT_TYPE = "com.google";
	static final String TOKEN_TYPE = "oauth2:email";

	public Intent getAuthIntent() {
		return AccountManager.newChooseAccountIntent(null, null, new String[]{ACCOUNT_TYPE}, null, null, null, null);
	}

	/** The token of the account chosen (the chooser's result); null when none is known yet. */
	public abstract String getToken(Intent data) throws Exception;
}
