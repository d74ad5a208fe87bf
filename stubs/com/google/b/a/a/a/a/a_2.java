// Part of the working replacement of the Google API client and Drive v2 service in stubs/, under
// the hidden names the code calls: the HTTP transport and its factory.
package com.google.b.a.a.a.a;

public class a_2 {
	/** a transport that works on this Android version */
	public static a_2 a() {
		return new a_2();
	}
}
