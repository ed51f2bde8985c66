/*
 * Background job that downloads one exam archive into zipDir and hands the given Handler to the
 * download helper. The caller starts it on a thread. Every failure is printed and swallowed.
 */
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
	private final String projectId;
	private final String subjectId;
	private final String categoryId;
	private final String examId;
	private final Handler handler;
	
	DownloadTask(ExamDownloadClickListener listener, String url, String zipDir,String projectId,String subjectId,String categoryId,String examId, Handler handler)
	{
		this.listener = listener;
		this.url = url;this.zipDir = zipDir;this.projectId = projectId;this.subjectId = subjectId;this.categoryId = categoryId;this.examId = examId;
		this.handler = handler;
	}
	
	@Override
	public void run() 
	{
		try {
			// The name joins the four ids with underscores. For example, ids 1, 2, 3, 4 give
			// "1_2_3_4.zip".
			String fileName = projectId+"_"+subjectId+"_"+categoryId+"_"+examId+".zip";
			File dir = new File(zipDir);
			File target = new File(dir, fileName);
			// The canonical parent must equal the canonical zipDir. An id containing separators or
			// ".." that would place the file elsewhere stops the job before any download.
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
