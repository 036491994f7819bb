/*
 * Callback for reporting upload progress as a single int length value.
 */
package com.peltevio.listener;

public interface UploadProgressListener {
	
	public void progress(int length);
}
