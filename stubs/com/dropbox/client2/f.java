// Stand-in for the Dropbox client's metadata entry, under its hidden name: d is a folder, g the
// path, m deleted, n the children.
package com.dropbox.client2;

import java.util.ArrayList;
import java.util.List;

public class f {
	public boolean d;
	public String g;
	public boolean m;
	public List<f> n = new ArrayList<f>();
}
