/*
 * Describes one download, built through Builder, and runs it. The constructor requires Mega.init,
 * adjusts the flags to the checksum, falls back to the default directory and derives the key as
 * the MD5 of url, dir and file name. start creates an executor and a main-thread TaskHandler for
 * the listener. It then reports a failed validation code as a cancel, or hands the task to the
 * executor, whose result supplies the status code and message.
 */
package com.dianping.mega.core;

import android.text.TextUtils;

import com.dianping.mega.core.executor.Executor2;
import com.dianping.mega.core.executor.ExecutorFactory;
import com.dianping.mega.listener.DownloadListener2;
import com.dianping.mega.unzip.UnzipCache;
import com.dianping.starman.util.Md5Util;

import java.io.File;

public class MegaTask {
	private String fileName;
	private String url;
	private int flags;
	private String dir;
	private String checksum;
	private boolean unzip;
	private String key;
	private DownloadListener2 listener;
	private TaskHandler handler;
	private Executor2 executor;
	private boolean ready;
	private boolean resumable;

	static {
		com.meituan.android.paladin.b.a("486ba9fe591081b06569b933a2fba201");
	}

	private MegaTask(String fileName
			, String url, int flags, String checksum, String dir, boolean unzip, boolean resumable) {
		
		if(Mega.appContext == null){
			throw new IllegalStateException("Mega not init, Please call Mega.int() first !");
		}
		this.fileName = fileName;
		this.url = url;
		this.flags = flags;
		this.checksum = checksum;
				
		updateFlags();
		
		// An empty or null dir falls back to MegaDirs.megaDir, which triggers that class's
		// initialization.
		this.dir = TextUtils.isEmpty(dir) ? MegaDirs.megaDir : dir;
		this.unzip = unzip;

		this.key = Md5Util.md5(this.url + this.dir + this.fileName);
		
		this.ready = true;
		this.resumable = resumable;

		UnzipCache.getInstance().init();
	}

	/**
	 * Returns an empty string before start, because the executor is created there.
	 */
	public String getStatusMessage(){
		if(executor != null){
			return executor.getResult().getMessage();
		}else{
			return "";
		}
				
	}
	
	public void setReady(boolean ready) {
		this.ready = ready;
	}
	
	public boolean isReady(){
		return this.ready;
	}
	
	public String getChecksum() {
		return checksum;
	}
	
	public int getStatusCode() {
		return executor.getResult().getCode();
	}
	
	public TaskHandler getHandler() {
		return handler;
	}
	
	public int getFlags() {
		return flags;
	}
	
	public String getDir() {
		return dir;
	}

	public String getUrl() {
		return url;
	}
	
	public String getFileName() {
		return fileName;
	}

	public boolean isUnzip() {
		return unzip;
	}
	
	public String getKey(){
		return key;
	}
	
	public boolean isResumable() {
		return resumable;
	}

	/**
	 * The executor and handler are created before validation, so a failed check can still record
	 * its code and notify the listener.
	 */
	public void start(DownloadListener2 listener) {

		executor = ExecutorFactory.create(this);

		this.listener = listener;

		this.handler = new TaskHandler(this.listener, this);

		int code = validate();

		// The listener receives status 4 as onCancel even though the cause is a validation error
		// code.
		if (code != 200) {
			executor.getResult().setCode(code);
			// 4: cancel
			this.handler.sendStatus(4);
			return;
		}
		
		executor.execute(this);

	}

	public void detachListener() {
		this.listener = null;
	}
	
	// bit 0 marks that a checksum is set
	private void updateFlags() {
		
		// With the builder default of -1, a checksum gives 1 and no checksum gives 0. Flags 6 with
		// a checksum give 7, and flags 7 without one give 6.
		if (!TextUtils.isEmpty(checksum)) {
			if (flags >= 0) {
				flags |= 1;
			} else {
				flags = 1;
			}
		} else {
			if (flags >= 0) {
				flags = flags & ~1;
			} else {
				flags = 0;
			}
		}
	}

	// 200 if the task can run, otherwise a negative error code
	private int validate() {
		// Checks run in order and a later failure overwrites an earlier code. For example, an
		// empty url together with an empty fileName yields -3001.
		int result = 200;
		
		File file ;

		if(TextUtils.isEmpty(url)){
			result = -3002;
		}

		if(TextUtils.isEmpty(fileName)){
			result = -3001;
		}

		file = new File(dir);

		// mkdirs creates a missing directory; failure to create it or to write to it gives -3000.
		if(!file.isDirectory() && !file.mkdirs()){
			result = -3000;
		}

		if(!file.canWrite()) {
			result = -3000;
		}

		return result;

	}

	public static class Builder {

		private String fileName;
		/**
		 * -1 means unset; updateFlags turns it into 0 or 1.
		 */
		private int flags = -1;
		private String url;
		private String checksum;
		private String dir;
		private boolean unzip;
		private boolean ready;
		private boolean resumable = true;

		public Builder(String url, String fileName) {
			this.url = url;
			this.fileName = fileName;
		}

		public Builder setFlags(int flags) {
			this.flags = flags;
			return this;
		}

		public Builder setChecksum(String checksum) {
			this.checksum = checksum;
			return this;
		}

		public Builder setDir(String dir) {
			this.dir = dir;
			return this;
		}

		public Builder setUnzip() {
			this.unzip = true;
			return this;
		}

		public Builder setReady(boolean ready){
			this.ready = ready;
			return this;
		}

		public MegaTask build() {
			MegaTask task = new MegaTask(fileName, url, flags, checksum, dir, unzip, resumable);
			// The constructor sets ready to true; this overrides it with the builder's value,
			// which defaults to false.
			task.setReady(ready);
			return task;
		}

	}

}
