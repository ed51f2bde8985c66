/*
 * Installs every downloaded content package found by ExamUtils.listZipFileNames into the Logo's
 * database. Each zip is unzipped from the examapp/zips folder into its resource directory, and its
 * test.xml is decrypted and parsed. One row is then inserted into the table chosen by the type id
 * derived from the zip name. Types 1, 2 and 3 are exam papers for the chapter-exercise, real-exam
 * and mock tables, type 4 is a handout, and any other type is treated as a video. Failures are
 * caught per zip, so one bad package does not stop the rest.
 */
package com.valrora.activity;

import android.content.ContentValues;
import android.util.Log;

import com.valrora.util.ExamUtils;

import java.util.List;
import java.util.Map;

class LogoResourceLoader implements Runnable {
	final Logo logo;

	LogoResourceLoader(Logo logo) {
		this.logo = logo;
	}

	@Override
	public void run() {
		String[] paths = ExamUtils.listZipFileNames();
		// A null list means no packages are present; the method logs and inserts nothing.
		if (paths == null) {
			Log.v("menu", "没有zip包！");
		} else {
			for (int i = 0; i < paths.length; i++) {
				String zipName = paths[i];
				// The type id is read from the zip name and selects the branch and target table
				// below. An id matching none of "1" to "4" falls through to the video branch.
				String typeId = ExamUtils.getTypeId(zipName);
				Log.v("TAG3", "logo   typeId==" + typeId);
				// This try wraps a single package. A missing file, a bad XML or a short parsed
				// list only skips this zip.
				try {
					if (typeId.equals("1")) {// 章节练习
						// Extraction has to finish before test.xml can be read from the resource
						// directory on the next lines.
						ExamUtils.unzipArchive(
								ExamUtils.getSavePath() + "examapp/zips/"
										+ zipName,
								ExamUtils.getResourceDirectory(zipName));
						String exp = "test.xml";
						String path = ExamUtils.getResourceDirectory(zipName)
								+ "/" + exp;
						String testXml = ExamUtils.readFileToString(path);
						Log.v("TAG3", "sd卡下的所有zip文件名＝＝" + zipName
								+ "解压后的路径为＝＝"
								+ ExamUtils.getResourceDirectory(zipName));
						// parseExamXml also receives the database helper. Its result must hold at
						// least two maps, because the paper's metadata is read from index 1.
						List<Map<String, Object>> paperHashList = ExamUtils
								.parseExamXml(ExamUtils.decryptDes(testXml,
										"CHANGEME"), logo.dbHelper);
						Map<String, Object> paperHash = paperHashList.get(1);
						String id = (String) paperHash.get("id");
						String name = (String) paperHash.get("name");
						String project_id = (String) paperHash.get("pid");
						String subject_id = (String) paperHash.get("sid");
						String ver = (String) paperHash.get("ver");
						Log.v("TAG3", "logo   type==" + paperHash.get("type"));
						ContentValues values = new ContentValues();
						// Column names carry the table's prefix. The three exam branches differ
						// only in this prefix and in the target table.
						values.put("ChapterExercises_id", id);
						values.put("ChapterExercises_name", name);
						values.put("ChapterExercises_url",
								ExamUtils.getResourceDirectory(zipName) + "/"
										+ exp);
						values.put("ChapterExercises_ver", ver);
						values.put("project_id", project_id);
						values.put("subject_id", subject_id);
						logo.queryTable(
								"ChapterExercisesTable",
								"project_id = ? and subject_id = ? and ChapterExercises_id = ?",
								project_id + "," + subject_id + "," + id);
						// insert returns the new row id, which is only logged.
						long rowId = logo.dbHelper.insert("ChapterExercisesTable",
								values);
						Log.v("TAG3", "logo章节插入length==" + rowId);

					} else if (typeId.equals("2")) {// 真题
						ExamUtils.unzipArchive(
								ExamUtils.getSavePath() + "examapp/zips/"
										+ zipName,
								ExamUtils.getResourceDirectory(zipName));
						String exp = "test.xml";
						String path = ExamUtils.getResourceDirectory(zipName)
								+ "/" + exp;
						String testXml = ExamUtils.readFileToString(path);
						Log.v("TAG3", "sd卡下的所有zip文件名＝＝" + zipName
								+ "解压后的路径为＝＝"
								+ ExamUtils.getResourceDirectory(zipName));
						List<Map<String, Object>> paperHashList = ExamUtils
								.parseExamXml(ExamUtils.decryptDes(testXml,
										"CHANGEME"), logo.dbHelper);
						// Metadata again comes from the second parsed map, as in the
						// chapter-exercise branch.
						Map<String, Object> paperHash = paperHashList.get(1);
						String id = (String) paperHash.get("id");
						String name = (String) paperHash.get("name");
						String project_id = (String) paperHash.get("pid");
						String subject_id = (String) paperHash.get("sid");
						String ver = (String) paperHash.get("ver");
						Log.v("TAG3", "logo   type==" + paperHash.get("type"));
						ContentValues values = new ContentValues();
						values.put("ZhentiExam_id", id);
						values.put("ZhentiExam_name", name);
						values.put("ZhentiExam_url",
								ExamUtils.getResourceDirectory(zipName) + "/"
										+ exp);
						values.put("ZhentiExam_ver", ver);
						values.put("project_id", project_id);
						values.put("subject_id", subject_id);
						logo.queryTable(
								"ZhentiExamTable",
								"project_id = ? and subject_id = ? and ZhentiExam_id = ?",
								project_id + "," + subject_id + "," + id);
						// Same row shape as the chapter branch, with the ZhentiExam prefix and
						// table.
						long rowId = logo.dbHelper.insert("ZhentiExamTable", values);
						Log.v("TAG3", "logo真题插入length==" + rowId);
					} else if (typeId.equals("3")) {// 模拟
						ExamUtils.unzipArchive(
								ExamUtils.getSavePath() + "examapp/zips/"
										+ zipName,
								ExamUtils.getResourceDirectory(zipName));
						String exp = "test.xml";
						String path = ExamUtils.getResourceDirectory(zipName)
								+ "/" + exp;
						String testXml = ExamUtils.readFileToString(path);
						Log.v("TAG3", "sd卡下的所有zip文件名＝＝" + zipName
								+ "解压后的路径为＝＝"
								+ ExamUtils.getResourceDirectory(zipName));
						List<Map<String, Object>> paperHashList = ExamUtils
								.parseExamXml(ExamUtils.decryptDes(testXml,
										"CHANGEME"), logo.dbHelper);
						// Mock-exam packages use the same parsing and index-1 metadata as the
						// other paper types.
						Map<String, Object> paperHash = paperHashList.get(1);
						String id = (String) paperHash.get("id");
						String name = (String) paperHash.get("name");
						String project_id = (String) paperHash.get("pid");
						String subject_id = (String) paperHash.get("sid");
						String ver = (String) paperHash.get("ver");
						Log.v("TAG3", "logo   type==" + paperHash.get("type"));
						ContentValues values = new ContentValues();
						values.put("MockExam_id", id);
						values.put("MockExam_name", name);
						values.put("MockExam_url",
								ExamUtils.getResourceDirectory(zipName) + "/"
										+ exp);
						values.put("MockExam_ver", ver);
						values.put("project_id", project_id);
						values.put("subject_id", subject_id);
						// Unlike the two branches above, no lookup runs before this insert.
						long rowId = logo.dbHelper.insert("MockExamTable", values);
						Log.v("TAG3", "logo模拟插入length==" + rowId);
					} else if (typeId.equals("4")) {// 讲义
						ExamUtils.unzipArchive(
								ExamUtils.getSavePath() + "examapp/zips/"
										+ zipName,
								ExamUtils.getResourceDirectory(zipName));
						String exp = "test.xml";
						String path = ExamUtils.getResourceDirectory(zipName)
								+ "/" + exp;
						String testXml = ExamUtils.readFileToString(path);
						// For handouts the parser takes the type id as well. Its first map carries
						// dtype and the word file name, and its second carries id, name, pid, sid,
						// ver and page.
						List<Map<String, Object>> parseList = ExamUtils
								.parseWordXml(ExamUtils.decryptDes(testXml,
										"CHANGEME"), ExamUtils.getTypeId(zipName));
						Map<String, Object> wordMap = parseList.get(0);
						Map<String, Object> wordMap2 = parseList.get(1);
						String id = (String) wordMap2.get("id");
						String name = (String) wordMap2.get("name");
						String project_id = (String) wordMap2.get("pid");
						String subject_id = (String) wordMap2.get("sid");
						String ver = (String) wordMap2.get("ver");
						String dtype = (String) wordMap.get("dtype");
						Log.v("TAG3", ".....讲义parseList==" + parseList + "....word=="
								+ wordMap.get("word"));
						// bookUrl stays empty when dtype is neither "1" nor "2", and the handout
						// row is stored with an empty URL.
						String bookUrl = "";
						if (dtype.equals("1")) {
							// 讲义包解压到去掉扩展名的同名目录
							String wordPath = ExamUtils.getResourceDirectory(zipName)
									+ "/" + wordMap.get("word");
							// The last four characters of the word file name are dropped to form
							// the target folder. For example, "dir/book.zip" unzips into
							// "dir/book", and that folder becomes the handout URL.
							bookUrl = wordPath.substring(0,
									wordPath.length() - 4);
							ExamUtils.unzipArchive(wordPath, bookUrl);
						} else if (dtype.equals("2")) {
							// With dtype "2" the handout is not extracted; its URL is the page
							// value from the second map.
							bookUrl = (String) wordMap2.get("page");
						}
						Log.v("TAG3", "......图片bookUrl＝＝" + bookUrl);
						ContentValues values = new ContentValues();
						values.put("handout_id", id);
						values.put("handout_name", name);
						values.put("handout_ver", ver);
						values.put("handout_url", bookUrl);
						// The handout category stored is the same type id that picked this branch.
						values.put("handoutCategory_id",
								ExamUtils.getTypeId(zipName));
						values.put("subject_id", subject_id);
						values.put("project_id", project_id);
						long rowId = logo.dbHelper.insert("HandoutTable", values);
						Log.v("TAG3", "logo讲义插入length==" + rowId);
					} else {
						// Video packages follow the same extract-then-read order as the other
						// types.
						ExamUtils.unzipArchive(
								ExamUtils.getSavePath() + "examapp/zips/"
										+ zipName,
								ExamUtils.getResourceDirectory(zipName));
						String exp = "test.xml";
						String path = ExamUtils.getResourceDirectory(zipName)
								+ "/" + exp;
						String testXml = ExamUtils.readFileToString(path);
						// The video parser returns the metadata in its first map, including the
						// media file name.
						List<Map<String, Object>> medList = ExamUtils
								.parseMediaXml(ExamUtils.decryptDes(testXml,
										"CHANGEME"));
						Map<String, Object> hm = medList.get(0);
						String id = (String) hm.get("id");
						String name = (String) hm.get("name");
						String project_id = (String) hm.get("pid");
						String subject_id = (String) hm.get("sid");
						String ver = (String) hm.get("ver");
						String mediaName = (String) hm.get("mediaName");
						// The playable URL is the media file inside the extracted directory. The
						// media grid later reads this video_url.
						String url = ExamUtils.getResourceDirectory(zipName)
								+ "/" + mediaName;
						ContentValues values = new ContentValues();
						values.put("video_id", id);
						values.put("video_name", name);
						values.put("video_ver", ver);
						values.put("video_url", url);
						values.put("videoCategory_id",
								ExamUtils.getTypeId(zipName));
						values.put("subject_id", subject_id);
						values.put("project_id", project_id);
						long rowId = logo.dbHelper.insert("VideoTable", values);
						Log.v("TAG2", "logo视频插入length==" + rowId);
					}
				} catch (Exception e) {
					// The exception is printed and the loop moves on to the next zip name.
					e.printStackTrace();
				}
			}
		}
	}
}
