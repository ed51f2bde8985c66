package com.valrora.activity;

import android.os.Handler;

import com.valrora.util.ExamUtils;

import java.io.File;
import java.io.IOException;

class DownloadTask implements Runnable 
{
	final ExamDownloadClickListener listener;
	private final String url;
	private final String zipDir;
	private final String prefix;
	private final String pid;
	private final String sid;
	private final String type;
	private final Handler handler;
	
	DownloadTask(ExamDownloadClickListener listener, String url, String zipDir,String prefix,String pid,String sid,String type, Handler handler)
	{
		this.listener = listener;
		this.url = url;this.zipDir = zipDir;this.prefix = prefix;this.pid = pid;this.sid = sid;this.type = type;
		this.handler = handler;
	}
	
	@Override
	public void run() 
	{
		try {
			String fileName = prefix+"_"+pid+"_"+sid+"_"+type+".zip";
			File dir = new File(zipDir);
			File target = new File(dir, fileName);
			File parent = target.getCanonicalFile().getParentFile();
			if(parent == null || !parent.equals(dir.getCanonicalFile()))
			{
				throw new IOException("Invalid file name: " + fileName);
			}
			ExamUtils.downloadFileWithProgress(url, zipDir,fileName, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
