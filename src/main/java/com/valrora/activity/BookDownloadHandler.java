/*
 * Receives one handout download's messages on the UI thread: what 1 carries a percentage in arg1,
 * what 2 carries the downloaded zip path in obj, and what 3 reports a failure. On completion it
 * clears the downloading key and unpacks the zip under venci/project/subject/category/handout. It
 * then decrypts that folder's test.xml with ExamUtils.decryptDes and parses it to set the
 * activity's bookUrl. Last, it inserts or updates the HandoutTable row, chosen by the update flag
 * captured when the handler was built.
 */
package com.valrora.activity;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valrora.db.DbManager;
import com.valrora.util.ExamUtils;

import java.util.HashMap;
import java.util.List;

class BookDownloadHandler extends Handler {

	final OnlineBookGridAdapter owner;
	private final ProgressBar progressBar;
	private final TextView progressText;
	private final String itemName;
	private final String projectId;
	private final String subjectId;
	private final String categoryId;
	private final String handoutId;
	private final String version;
	private final boolean update;

	BookDownloadHandler(OnlineBookGridAdapter owner, ProgressBar progressBar,
			TextView progressText, String itemName, String projectId,
			String subjectId, String categoryId, String handoutId,
			String version) {
		this.owner = owner;
		this.progressBar = progressBar;
		this.progressText = progressText;
		this.itemName = itemName;
		this.projectId = projectId;
		this.subjectId = subjectId;
		this.categoryId = categoryId;
		this.handoutId = handoutId;
		this.version = version;
		// isUpdate is copied here because the adapter resets it and sets it for each tile while
		// binding. The copy keeps this tile's choice between insert and update.
		this.update = owner.activity.isUpdate;
	}

	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			int progress = msg.arg1;
			progressBar.setProgress(progress);
			progressText.setText(progress + "%");
			Log.v("whatlong", itemName + " 正在下载, 进度。。。。x==" + progress);
			
		} else if (msg.what == 2) {
			// Removes the same concatenated key BookDownloadClickListener added, so a rebuilt tile
			// no longer shows as downloading.
			owner.activity.downloadingList.remove(projectId+subjectId+categoryId+handoutId);
			owner.activity.app.setDownloadingList(owner.activity.downloadingList);
			String zipFile = (String) msg.obj;
			try {
				ExamUtils.unzipArchive(zipFile, ExamUtils.getSavePath()+"venci/"+projectId+"/"+subjectId+"/"+categoryId+"/"+handoutId);
				String encryptedXml=ExamUtils.readFileToString(ExamUtils.getSavePath()+"venci/"+projectId+"/"+subjectId+"/"+categoryId+"/"+handoutId+"/test.xml");
				String xml = ExamUtils.decryptDes(encryptedXml,"CHANGEME");
				Log.v("menu", "下载后解密＝＝"+xml);
				//解析下载试卷的xml（将word解析后的那个解析）
				List parseList = ExamUtils.parseWordXml(xml, categoryId);
				// The parse result is read by position: element 0 holds header fields such as
				// dtype and word, and element 1 holds the first page.
				HashMap header=(HashMap) parseList.get(0);
				HashMap firstPage=(HashMap) parseList.get(1);
				String dtype=((String)header.get("dtype"));
				Log.v("menu", ".....parseList=="+parseList+"...."+"word=="+(String)header.get("word"));
				// For dtype 1 the handout folder holds another zip named by the word field. It is
				// unpacked into the same path minus its last four characters, so .../7/book.zip
				// unpacks into .../7/book, which becomes bookUrl. For dtype 2 bookUrl comes from
				// the first page's page field. Any other value leaves bookUrl as it was.
				if(dtype.equals("1")){
					//zhipu解析
					String wordZipPath = ExamUtils.getSavePath()+"venci/"+projectId+"/"+subjectId+"/"+categoryId+"/"+handoutId+"/"+((String) header.get("word"));
					owner.activity.bookUrl = wordZipPath.substring(0, wordZipPath.length()-4);
					//解压
					ExamUtils.unzipArchive(wordZipPath, owner.activity.bookUrl);
				}else if(dtype.equals("2")){
					//tupian
					owner.activity.bookUrl = (String) firstPage.get("page");
				}
				Log.v("LM2","......图片bookUrl＝＝"+owner.activity.bookUrl);
				
				DbManager dbManager = new DbManager(owner.activity);
				ContentValues values = new ContentValues();
				values.put("handout_id", handoutId);
				values.put("handout_name", itemName);
				values.put("handout_ver", version);
				values.put("handout_url", owner.activity.bookUrl);
				values.put("handoutCategory_id", categoryId);
				values.put("subject_id", subjectId);
				values.put("project_id", projectId);
				if (!update) {
					Log.v("LM2", "讲义插入==" + dbManager.insert("HandoutTable", values) + "项目id=="+projectId + "....科目id="+subjectId+".....categoryId"+categoryId
							+"....id="+handoutId+"....ver="+version+"....name="+itemName);
				} else {
					Log.v("LM2", "讲义更新==" + dbManager.update("HandoutTable", values, "handout_id = ?", new String[]{handoutId}));
				}
				
				
			} catch (Exception e) {
				// Failures in unzip, decrypt, parse or database work are only printed. The
				// downloading key is already gone, and no row is written if the failure comes
				// before the insert or update.
				e.printStackTrace();
			}
			Log.v("LM", "upZipFile==" + zipFile+"....."+"zipFile=="+zipFile);
		} else if (msg.what == 3) {
			Log.i("whatlong", "下载出错了");
			// On failure the key is dropped and the progress widgets are hidden. The download
			// button and size label stay hidden as the click listener left them.
			owner.activity.downloadingList.remove(projectId+subjectId+categoryId+handoutId);
			owner.activity.app.setDownloadingList(owner.activity.downloadingList);
			progressBar.setVisibility(View.GONE);
			progressText.setVisibility(View.GONE);
		}
	}
}
