package com.calbetro.safeboxsyncer.boxcom;

/**
 * A Box item seen by a listing or made by a transfer: its id, its type ("folder" or "file") and
 * its full remote path.
 */
public final class CloudEntry {
	public final String id;
	public final String type;
	public final String path;

	/**
	 * The fields are final, so an entry never changes after construction.
	 */
	public CloudEntry(String id, String type, String path) {
		this.id = id;
		this.type = type;
		this.path = path;
	}
}
