// Part of the working replacement of the Google API client and Drive v2 service in stubs/, under
// the hidden names the code calls: the account credential. Signing in is a Google
// service and is not rebuilt: this plain stand-in only keeps the selected account name, and its
// account picker Intent is answered by whoever plays the picker.
package com.google.b.a.b.a.a.b.a;

import android.content.Context;
import android.content.Intent;

import java.util.Collection;

public class a_2 {
	private String accountName;

	/** a credential for these OAuth2 scopes */
	public static a_2 a(Context context, Collection<String> scopes) {
		return new a_2();
	}

	/** select the account, returning this credential; an empty name is no known account and selects none */
	public a_2 a(String accountName) {
		this.accountName = accountName == null || accountName.isEmpty() ? null : accountName;
		return this;
	}

	/** the selected account name, or null */
	public String b() {
		return accountName;
	}

	/** the account picker */
	public Intent a() {
		return new Intent("com.google.android.gms.common.account.CHOOSE_ACCOUNT").putExtra("allowableAccountTypes",
				new String[] {"com.google"});
	}
}
