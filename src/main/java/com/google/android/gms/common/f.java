package com.google.android.gms.common;

import android.content.Intent;

public class f extends Exception {
	private final Intent a;

	public f(String message, Intent intent) {
		super(message);
		this.a = intent;
	}

	public final Intent b() {
		return new Intent(this.a);
	}
}
