// Part of the working replacement of the Google API client and Drive v2 service in stubs/, under
// the hidden names the code calls: the JSON factory. The replacement reads no JSON.
package com.google.b.a.d.a;

public class a_2 {
}
