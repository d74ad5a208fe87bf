/*
 * Lets an Apache HTTP client send a file from disk as a request body, with the length taken from
 * the file and progress reported to the listener after each block that writeTo copies.
 */
package com.calbetro.safeboxsyncer.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.AbstractHttpEntity;

/**
 * An HTTP entity that streams a local file with its content type, reporting the bytes written.
 */
public final class FileUploadEntity extends AbstractHttpEntity {
	private final File file;
	private final ProgressListener listener;

	public FileUploadEntity(File file, String contentType, ProgressListener listener) {
		this.file = file;
		this.listener = listener;
		setContentType(contentType);
	}

	@Override
	public boolean isRepeatable() {
		// Each writeTo and getContent opens a fresh stream, so a retry sends the file again from
		// its start.
		return true;
	}

	@Override
	public long getContentLength() {
		return file.length();
	}

	@Override
	public InputStream getContent() throws IOException {
		return new FileInputStream(file);
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		try (InputStream in = new FileInputStream(file)) {
			byte[] buffer = new byte[8192];
			long written = 0;
			// Stops at end of file; for example a 20000-byte file read in full buffers goes out as
			// 8192, 8192 and 3616 bytes, reporting 8192, 16384 and 20000.
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
				written += n;
				listener.onProgress(file, written);
			}
		}
	}

	@Override
	public boolean isStreaming() {
		return false;
	}
}
