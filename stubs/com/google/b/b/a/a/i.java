// Part of the working replacement of the Google API client and Drive v2 service in stubs/, under
// the hidden names the code calls: a file's metadata.
package com.google.b.b.a.a;

import java.util.ArrayList;
import java.util.List;

public class i {
	private String id;
	private String title;
	private String originalFilename;
	private String mimeType;
	private String downloadUrl;
	private List<q> parents = new ArrayList<q>();

	public i() {
	}

	public i(String id, String title, String mimeType, String parentId, String downloadUrl) {
		this.id = id;
		this.title = title;
		this.originalFilename = downloadUrl == null ? null : title;
		this.mimeType = mimeType;
		this.downloadUrl = downloadUrl;
		parents.add(new q().a(parentId));
	}

	/** set the title */
	public i c(String title) {
		this.title = title;
		return this;
	}

	/** set the original file name */
	public i a(String originalFilename) {
		this.originalFilename = originalFilename;
		return this;
	}

	/** set the MIME type */
	public i b(String mimeType) {
		this.mimeType = mimeType;
		return this;
	}

	/** set the parents */
	public i a(List<q> parents) {
		this.parents = parents;
		return this;
	}

	public String d() {
		return downloadUrl;
	}

	public String e() {
		return id;
	}

	public String f() {
		return mimeType;
	}

	public String g() {
		return originalFilename;
	}

	public List<q> h() {
		return parents;
	}

	public String i() {
		return title;
	}
}
