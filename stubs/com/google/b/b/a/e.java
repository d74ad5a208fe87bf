// Part of the working replacement of the Google API client and Drive v2 service in stubs/, under
// the hidden names the code calls: a prepared request, run by d().
package com.google.b.b.a;

import java.io.IOException;

public abstract class e<T> {
	public abstract T d() throws IOException;
}
