// Stand-in for the Dropbox client's server error, under its hidden name: b is the HTTP status,
// a the server's error (a: its name, b: the message for the user).
package com.dropbox.client2.a;

public class h extends a_2 {
	public final int b;
	public final f a;

	public h(int status, String error, String userError) {
		super(error + " (" + status + ")");
		this.b = status;
		this.a = new f(error, userError);
	}

	public static final class f {
		public final String a;
		public final String b;

		f(String error, String userError) {
			this.a = error;
			this.b = userError;
		}
	}
}
