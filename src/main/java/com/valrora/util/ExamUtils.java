/*
 * Static helpers for an exam app: they fetch images and files over HTTP, unpack zip archives under
 * a storage root, and turn exam, word-list and media XML into lists of string maps for the rest of
 * the app. getSavePath picks that root, which is external storage when it is mounted and writable,
 * or else the app's data directory, named through the static application field. The XML parsers
 * and getResourceDirectory build page paths under that root. Both zip extractors pass each entry
 * path through resolveEntry so that files land inside the target directory, and rethrow lets
 * checked exceptions escape methods that declare none.
 */
package com.valrora.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.widget.LinearLayout;

import com.valrora.Application.ExamApplication;
import com.valrora.db.DbManager;
import com.valrora.request.HttpHelper;
import com.valrora.wigget.TouchView;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ExamUtils {

	/**
	 * Public static state shared by the whole process; any caller may read or overwrite these
	 * values at any time.
	 */
	public static String cachedText = "";
	public static String savePath = "";
	public static int downloadCount = 0;
	public static int pageCount = 0;
	public static int errorCount = 0;
	public static boolean debugEnabled = false;
	/**
	 * getSavePath reads this for the package name on its internal-storage branch, so it must be
	 * assigned before that branch can run.
	 */
	public static ExamApplication application;

	/**
	 * 下载单张图片
	 */
	public static Bitmap downloadImage(String urlString, Context context,
			String saveDir, String fileName) {

		// Stays null unless the response status is 200.
		Bitmap bitmap = null;

		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		try {
			HttpGet httpRequest = new HttpGet(urlString);
			HttpResponse httpResponse = HttpHelper.execute(httpRequest);
			// Only a 200 response is decoded; the entity stream is handed straight to
			// BitmapFactory.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity httpEntity = httpResponse.getEntity();
				java.io.InputStream codeStream = httpEntity.getContent();
				bitmap = BitmapFactory.decodeStream(codeStream);
			}

			// mkdirs creates every missing level of saveDir, not just the last one.
			File savepath = new File(saveDir);
			if (!savepath.exists()) {
				savepath.mkdirs(); // 创建文件夹
			}
			File file = new File(saveDir, fileName);
			savepath.createNewFile();

			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(file));
			// new出一个文件输出流

			Log.i("LM2", "cameraBitmap===" + bitmap);

			// The saved file is always JPEG at quality 100, whatever format the server sent,
			// because the decoded bitmap is re-encoded here.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			// 传入输出流，使bitmap压缩的方法
			bos.close();
			Log.i("LM2", "图片下载玩勒");
		} catch (Exception e) {
			// Any exception, checked or not, leaves unchanged through rethrow, so callers can
			// receive an IOException even though no throws clause is declared.
			throw rethrow(e);
		}

		// The caller gets the same Bitmap instance that was written to disk.
		return bitmap;
	}

	/**
	 * 获取扩展SD卡存储目录
	 */
	public static String getExternalStoragePath() {
		// 获取SdCard状态
		String state = android.os.Environment.getExternalStorageState();
		// 判断SdCard是否存在并且是可用的
		if (state.equals(android.os.Environment.MEDIA_MOUNTED)) {
			// Only the MEDIA_MOUNTED state counts; a read-only mount reports a different state and
			// falls through to null.
			return android.os.Environment.getExternalStorageDirectory()
					.toString();
		}
		// Callers such as getSavePath treat null as "no usable external storage".
		return null;
	}

	/**
	 * 从输入流里读取数据，返回字符串
	 */
	public static String readStreamToString(InputStream is) {

		// The whole stream is buffered in memory in 1 KB reads; the stream itself is left open for
		// the caller to close.
		ByteArrayOutputStream bo = new ByteArrayOutputStream();

		int i = 0;
		byte[] data = new byte[1024];
		try {
			while ((i = is.read(data)) != -1) {
				bo.write(data, 0, i);
			}
			bo.close();
			// Decoding happens once, after all bytes are collected, so a multi-byte UTF-8
			// character split across two 1 KB reads still decodes correctly.
			return new String(bo.toByteArray(), "utf-8");

		} catch (IOException e) {
			throw rethrow(e);
		}
	}

	/**
	 * 把文件中的文本读取为字符串，出错时返回null
	 */
	public static String readFileToString(String fileName) {

		String result = null;

		StringWriter sw = new StringWriter();
		InputStreamReader isr = null;
		try {
			// No charset is given, so the platform default charset decodes the file.
			isr = new InputStreamReader(new FileInputStream(new File(fileName)));
			int len = 0;

			char[] buffer = new char[4096];
			while (-1 != (len = isr.read(buffer))) {
				sw.write(buffer, 0, len);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure returns null, but the finally block below still runs first and closes
			// the reader.
			return result;
		} finally {
			if (null != isr) {
				try {
					isr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		if (null != sw) {
			result = sw.toString();
		}
		return result;
	}

	/**
	 * 解析试题XML文件数据
	 */
	public static List parseExamXml(String xmlString, DbManager dbManager) {
		// The result holds a page map at index 0, followed by one map per que element not already
		// recorded as answered correctly; it stays null if parsing fails, because the list is only
		// created after a successful parse.
		List questionList = null;
		// 得到一个DocumentBuilderFactory对象，该类的作用是创建一个DocumentBuilder实例
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			// 通过DocumentBuilderFactory创建DocumentBuilder,
			// DocumentBuilder具有将XML文件转换为DOM文件的功能
			DocumentBuilder builder = factory.newDocumentBuilder();

			// The string is turned into bytes with the platform default charset before the parser
			// sees it.
			ByteArrayInputStream inputStream = new ByteArrayInputStream(
					xmlString.getBytes());
			Log.v("LM2", "inputStream==" + inputStream + "....xmlString=="
					+ xmlString);

			// 得到Document对象后，就可以通过标准的DOM解析方式对XML文件进行解析了
			Document document = builder.parse(inputStream);

			// 获得XML文件的根(root)元素
			Element root = document.getDocumentElement();

			// 取得根节点的属性
			String type = root.getAttribute("type");
			// These root attributes are copied into every question map so that each entry can
			// stand alone, for example when it is later saved as a wrong answer.
			String projectId = root.getAttribute("pid");
			String subjectid = root.getAttribute("sid");
			String testPaperid = root.getAttribute("id");
			String dtype = root.getAttribute("dtype");
			String vid = root.getAttribute("vid");
			String ver = root.getAttribute("ver");
			String name = root.getAttribute("name");
			String time = root.getAttribute("time");

			Log.v("LM2", ".....()==" + type + ";;;;;;;;" + projectId + ";;;;;;;;"
					+ subjectid + ";;;;;;;;" + testPaperid + ";;;;;;;;" + dtype
					+ ";;;;;;;;" + ver);

			questionList = new ArrayList();
			Map<String, Integer> tagMap = null; // 标签id对应的节点序号

			// getElementsByTagName searches all descendants, not only direct children of the root.
			NodeList tagList = root.getElementsByTagName("tag");

			if (tagList.getLength() > 0) {
				tagMap = new HashMap<String, Integer>();
				for (int i = 0; i < tagList.getLength(); i++) {
					Element tagElment = (Element) tagList.item(i);
					// Maps each tag id to its index in tagList so questions can find their tag
					// without rescanning; with duplicate ids the last index wins.
					tagMap.put(tagElment.getAttribute("id"), i);
				}
			}

			NodeList nodeList = root.getElementsByTagName("page"); // 获取所有的page节点

			Map pageMap = new HashMap();
			pageMap.put("dtype", dtype);
			StringBuffer pageArray = new StringBuffer("");
			for (int i = 0; i < nodeList.getLength(); i++) {

				Element pageElement = (Element) nodeList.item(i);

				String pageName = pageElement.getAttribute("prv");

				// Example: root "/sdcard/", pid 3, sid 5, type 1, id 9 and prv "a.png" give
				// "/sdcard/venci/3/5/1/9/a.png".
				String pageContent = getSavePath() + "venci/" + projectId + "/"
						+ subjectid + "/" + type + "/" + testPaperid + "/"
						+ pageName;

				if (null != pageContent) {
					// Each path is followed by '|', so two pages produce "p1|p2|" with a trailing
					// separator that readers must allow for.
					pageArray.append(pageContent).append("|");
				}
			}

			pageMap.put("page", pageArray.toString()); // 将题目页面的真实路径放在链表中
			// The page map goes in at index 0, ahead of every question map.
			questionList.add(0, pageMap);
			NodeList nodeList2 = root.getElementsByTagName("que"); // 获取所有的que节点

			Map questionMap;
			Log.v("menu", "nodeList==" + nodeList2.getLength());

			// With no que elements the method returns null and the page map built above is
			// discarded.
			if (nodeList2 != null && nodeList2.getLength() != 0) {

				for (int i = 0; i < nodeList2.getLength(); i++) {

					Element element = (Element) nodeList2.item(i);

					questionMap = new HashMap();

					// A missing or non-numeric num attribute raises NumberFormatException, which
					// none of the catch clauses below handles, so it reaches the caller.
					int num = Integer.parseInt(element.getAttribute("num"));
					String options = element.getAttribute("sel");
					String answer = element.getAttribute("ans");
					String point = element.getAttribute("point");
					String chapterId = element.getAttribute("ch");

					String tagId = element.getAttribute("tag");

					Log.v("LM2", ".....()==" + num + ";;;;;;;;" + options
							+ ";;;;;;;;" + answer + ";;;;;;;;" + point
							+ ";;;;;;;;" + chapterId);

					questionMap.put("sel", options);
					questionMap.put("ans", answer);
					questionMap.put("point", point); // 题目属性
					questionMap.put("ch", chapterId);

					questionMap.put("type", type);
					questionMap.put("pid", projectId);
					questionMap.put("sid", subjectid);
					questionMap.put("id", testPaperid);
					questionMap.put("dtype", dtype);
					questionMap.put("ver", ver);
					questionMap.put("vid", vid);
					questionMap.put("name", name);
					questionMap.put("time", time);
					questionMap.put("page", pageArray.toString()); // 错题库从保存的题目取页面

					questionMap.put("num", num + "");

					// 处理标签
					if (!tagId.equals("0") && tagMap != null
							&& tagMap.containsKey(tagId)) {
						Element tagElement = (Element) tagList.item(tagMap
								.get(tagId));
						questionMap.put("tag_type",
								tagElement.getAttribute("type"));
						questionMap.put("tag_content",
								tagElement.getTextContent());
					}

					questionMap.put("tag", tagId);

					// Only the first question element under the que is used, and it can be found
					// at any depth below it.
					NodeList childNodeList = element
							.getElementsByTagName("question"); // 只取到对应问题的第一个

					String queType = "";
					String expType = "";

					if (childNodeList.getLength() != 0) {
						Element childElement = (Element) childNodeList.item(0); // 对节点数组中的第一个节点

						String question = childElement.getTextContent();
						queType = childElement.getAttribute("type");
						questionMap.put("question", question);

						// explain is searched only when a question exists, so a que without a
						// question also gets no explain, queType or expType keys.
						childNodeList = element.getElementsByTagName("explain");
						childElement = (Element) childNodeList.item(0); // 对节点数组中的第一个节点
						if (childElement != null) {
							String explain = childElement.getTextContent();
							expType = childElement.getAttribute("type"); // 解析

							questionMap.put("explain", explain); // 解析explain
						}

						questionMap.put("queType", queType);
						questionMap.put("expType", expType);

						Log.v("LM2", "queType==" + queType + "......"
								+ "expType==" + expType);
					}

					// The map is added first and then removed if RightQuestionTable already has a
					// row with the same project, subject, exam and question number. Questions
					// answered correctly earlier therefore never reach the caller, while the page
					// map at index 0 stays.
					questionList.add(questionMap);

					List resultList;
					// 排除已涂对的题
					resultList = dbManager
							.query("RightQuestionTable",
									"project_id = ? and subject_id = ? and exam_id = ? and question_no = ?",
									new String[] { projectId, subjectid,
											testPaperid, num + "" }, null);

					if (resultList.size() != 0) {
						questionList.remove(questionMap); // 移除
					}
				}

				Log.v("LM3", "list.size()==" + questionList.size());
				return questionList;
			} else {
				return null;
			}

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return questionList;
	}

	/**
	 * 创建视图
	 */
	public static void addImageViews(LinearLayout layout, int count,
			Context context, String[] bitmapArray) {
		// count must not exceed bitmapArray.length, or the loop indexes past the array end.
		TouchView imageView;

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		Bitmap bitMap;
		for (int i = 0; i < count; i++) {

			imageView = new TouchView(context);
			// BitmapFactory.decodeFile returns null for a missing or undecodable file, and the
			// view then shows no image.
			bitMap = BitmapFactory.decodeFile(bitmapArray[i]);

			Log.v("menu", "显示的bitMap＝" + bitMap);
			imageView.setImageBitmap(bitMap);

			// Views are appended in array order, each at full width and with height wrapped to its
			// content.
			layout.addView(imageView, params);
		}
	}

	/**
	 * 解压文件
	 */
	public static void unzipFile(File sourceFile, String path)
			throws IOException {

		// The destination directory and all its missing parents are created before any entry is
		// written.
		File path_Dir = new File(path);
		if (!path_Dir.exists()) {
			path_Dir.mkdirs();
		}

		File sourcePath = sourceFile.getParentFile();
		if (!sourcePath.exists()) {

			sourcePath.mkdirs();
		}

		// ZipFile opens the archive for random access, unlike unzipArchive, which reads it as a
		// sequential stream.
		ZipFile zipfile = new ZipFile(sourceFile);

		Enumeration<?> entries = zipfile.entries();
		ZipEntry entry = null;

		while (entries.hasMoreElements()) {
			entry = (ZipEntry) entries.nextElement();
			InputStream in = zipfile.getInputStream(entry);

			String fileFullName = path + File.separator + entry.getName();

			// Each character of the full name is written as ISO-8859-1 bytes, and those bytes are
			// read again as GB2312. An entry name whose Chinese bytes were taken as Latin-1
			// characters comes back as Chinese, while ASCII in the path prefix stays unchanged.
			String charsetName = "GB2312";// 中文参数串
			byte[] bytes = fileFullName.getBytes("8859_1");
			fileFullName = new String(bytes, charsetName);

			// An entry resolving outside path makes resolveEntry throw, which stops extraction;
			// entries written before it stay on disk.
			File subFile = resolveEntry(path, fileFullName);

			if (!subFile.exists()) {

				File dir = subFile.getParentFile();

				if (!dir.exists()) {
					dir.mkdirs();
				}
				subFile.createNewFile();
			}

			// An existing file is truncated and overwritten.
			OutputStream out = new FileOutputStream(subFile);

			// A fresh 1 MB buffer is allocated for each entry.
			byte buffer[] = new byte[1024 * 1024];
			int len;
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
			in.close();
			out.close();
		}
		zipfile.close();
	}

	/**
	 * 解压zip文件，完成后删除源文件
	 */
	public static void unzipArchive(String sourceFilePath, String savePath)
			throws IOException {

		// Entries are read in archive order; each read on zinStream below returns data of the
		// current entry only.
		ZipInputStream zinStream = new ZipInputStream(new FileInputStream(
				sourceFilePath));
		ZipEntry zipEntry = null;
		while ((zipEntry = zinStream.getNextEntry()) != null) {
			String szName = zipEntry.getName();
			if (zipEntry.isDirectory()) {
				// 获取部件的文件夹名
				szName = szName.substring(0, szName.length() - 1);
				File file = resolveEntry(savePath, savePath + File.separator
						+ szName);
				Log.i("menu", "是目录=" + file.getAbsolutePath());
				file.mkdirs();
			} else {
				File file = resolveEntry(savePath, savePath + File.separator
						+ szName);
				// An existing file is deleted and recreated, so stale content never survives.
				if (file.exists()) {
					file.delete();
				}

				File sourcePath = file.getParentFile();
				if (!sourcePath.exists()) {

					sourcePath.mkdirs();
				}
				Log.i("menu", "是文件=" + savePath + "   file="
						+ file.getAbsolutePath() + "  szName" + szName + "   "
						+ file.getParentFile());

				file.createNewFile();
				// 获取文件的输出流
				FileOutputStream out = new FileOutputStream(file);
				int len;
				byte[] buffer = new byte[1024];
				// 读取（字节）字节到缓冲区
				while ((len = zinStream.read(buffer)) != -1) {
					// 从缓冲区（0）位置写入（字节）字节
					out.write(buffer, 0, len);
					out.flush();
				}
				out.close();
			}
		}
		zinStream.close();
		// The archive is deleted only after every entry has been extracted; an exception exits
		// earlier and leaves it in place.
		new File(sourceFilePath).delete();
	}

	/**
	 * 下载保存文件
	 */
	public static void downloadFile(String urlString, String savePath,
			String fileName) throws IOException {
		// 生成目录
		File savefile = new File(savePath);
		if (!savefile.exists()) {
			savefile.mkdirs();
		}
		savefile = new File(savePath, fileName);

		// The old file is removed before the request, so a failed download never leaves the
		// earlier content under this name.
		if (savefile.exists()) { // 删除已存在的文件
			savefile.delete();
		}

		URL url = new URL(urlString);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// 设置请求的方法类型
		conn.setRequestMethod("GET");
		// Caches are turned off, so each call fetches fresh content from the server.
		conn.setUseCaches(false);

		conn.setDoOutput(false); // 输出流会把GET改成POST

		conn.connect();
		Log.d("menu", "下载开始  " + "文件名=" + savefile.getAbsoluteFile());
		// HttpURLConnection throws an IOException here for error statuses, before the output file
		// is opened below.
		InputStream inputStream = conn.getInputStream();
		byte[] getData = new byte[1024];
		FileOutputStream fos = new FileOutputStream(savefile);
		int len = 0;
		while ((len = inputStream.read(getData)) > 0) {
			fos.write(getData, 0, len);
		}
		fos.close();
		Log.i("menu", "下载完成");
	}

	/**
	 * 下载保存文件，通过Handler通知进度
	 */

	public static void downloadFileWithProgress(final String urlString,
			String savePath, String fileName, final Handler handler)
			throws IOException {

		File savefile = new File(savePath);
		if (!savefile.exists()) {
			savefile.mkdirs();
		}

		// The existing file is not deleted here; opening a FileOutputStream below truncates it
		// instead.
		savefile = new File(savePath, fileName);
		URL url = new URL(urlString);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();

		// 设置请求的方法类型
		conn.setRequestMethod("GET");
		conn.setDoOutput(false); // 输出流会把GET改成POST
		conn.connect();
		Log.d("menu", "下载开始  " + "文件名=" + savefile.getAbsoluteFile());
		InputStream inputStream = conn.getInputStream();
		byte[] getData = new byte[1024];
		int len = 0;

		// The value is -1 when the server sends no Content-Length.
		int fileLength = conn.getContentLength();

		int progress;
		FileOutputStream fos = new FileOutputStream(savefile);
		Message message;
		int lengthSum = 0;

		// 每次读取数组的长度
		while ((len = inputStream.read(getData)) > 0) {
			fos.write(getData, 0, len);

			// 进度根据总长度的比例
			lengthSum += len;
			// Example: 51200 of 204800 bytes gives 25. The long cast keeps lengthSum * 100 from
			// overflowing an int once more than about 21 MB has been read. An unknown length of -1
			// yields a negative value.
			progress = (int) ((long) lengthSum * 100 / fileLength);

			// Values of 0 or below are skipped, which covers an unknown length and the first
			// chunks under 1%. A message goes out for every chunk, so the same percentage can
			// repeat.
			if (progress > 0) { // 没有总长度(-1)时不发进度
				message = new Message(); // 构造一个携带信息的Message
				// what 1 marks a progress update with the percentage in arg1; what 2 below marks
				// completion with the file path in obj.
				message.what = 1; // 设置msg.what字段
				message.arg1 = progress;
				handler.sendMessage(message);

				Log.i("menu", "进度" + progress);
			}
		}
		fos.close();

		// 下载完毕时发送
		message = new Message(); // 构造一个携带信息的Message
		message.what = 2; // 设置msg.what字段
		message.obj = savePath + "/" + fileName; // 文件所在路径
		handler.sendMessage(message); // 发送消息

		Log.i("menu", "下载完成");
	}

	// 获取存储的路径
	public static String getSavePath() {
		String _savePath = null;
		// This value is already null unless storage is mounted; the checks below add the
		// requirement that the directory is writable.
		String sdCardExist = getExternalStoragePath(); // 获取扩展SD卡设备状态

		String sdCardRW = Environment.getExternalStorageState(); // 获取SD卡的状态

		if ((sdCardExist != null) && sdCardRW.equals(Environment.MEDIA_MOUNTED)
				&& Environment.getExternalStorageDirectory().canWrite()) {

			// The trailing '/' lets callers append "venci/" and similar names without a separator.
			_savePath = sdCardExist + "/";
		} else {
			// Falls back to the app's private data directory, built from the package name of the
			// static application field.
			_savePath = "/data/data/" + application.getPackageName() + "/";

		}
		Log.v("LM2", "getSavepath＝＝＝" + _savePath);

		return _savePath;
	}

	/**
	 * DES加密
	 * 
	 * @param data
	 *            要加密的明文
	 * @param key
	 *            加密的秘钥
	 * @return Base64编码的密文
	 */
	public static String encryptDes(String data, String key)
			throws UnsupportedEncodingException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		// The key bytes come from the platform default charset, and encryption and decryption must
		// use the same key string to match.
		SecretKeySpec desKey = new SecretKeySpec(key.getBytes(), "DES");

		// With ECB and PKCS5 padding, ciphertext length is the plaintext length rounded up to the
		// next multiple of 8, with a full block added when it is already a multiple: 5 bytes give
		// 8, and 8 bytes give 16.
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");

		// 用密匙初始化Cipher对象
		cipher.init(Cipher.ENCRYPT_MODE, desKey);

		// 执行加密操作
		byte[] encryptedData = cipher.doFinal(data.getBytes());

		// Base64.DEFAULT wraps lines and ends the output with a newline, so the returned string
		// carries line breaks.
		return new String(Base64.encode(encryptedData, Base64.DEFAULT), "UTF-8");
	}

	/**
	 * 解析媒体
	 */
	public static List parseMediaXml(String xmlString) throws IOException,
			ParserConfigurationException, SAXException {

		// Unlike the other parsers, this one lets parser and I/O exceptions reach the caller.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();

		ByteArrayInputStream inputStream = new ByteArrayInputStream(
				xmlString.getBytes());

		// 得到Document对象后，就可以通过标准的DOM解析方式对XML文件进行解析了
		Document document = builder.parse(inputStream);

		// 获得XML文件的根(root)元素
		Element root = document.getDocumentElement();

		// The result always holds exactly one map.
		List questionList = new ArrayList();

		Map questionMap = new HashMap();

		String type = root.getAttribute("type");
		String pid = root.getAttribute("pid");
		String sid = root.getAttribute("sid");
		String id = root.getAttribute("id");

		String ver = root.getAttribute("ver");
		String vid = root.getAttribute("vid");
		String name = root.getAttribute("name");

		// Only the first ques element is read; a root without one leaves this null, and the next
		// statement throws NullPointerException.
		Element quesElement = (Element) root.getElementsByTagName("ques").item(
				0);

		String quesString = quesElement.getTextContent();

		questionMap.put("mediaName", quesString);
		questionMap.put("type", type);
		questionMap.put("pid", pid);
		questionMap.put("sid", sid);
		questionMap.put("id", id);
		questionMap.put("ver", ver);
		questionMap.put("vid", vid);
		questionMap.put("name", name);

		questionList.add(questionMap);

		Log.v("LM2", "list.size()==" + questionList.size());

		return questionList;
	}

	/**
	 * Example: "3_5_1_9.zip" loses its last four characters, giving "3_5_1_9", and becomes
	 * "<root>venci/3/5/1/9". A name with fewer than four underscore parts throws
	 * ArrayIndexOutOfBoundsException, and parts beyond the fourth are ignored.
	 */
	public static String getResourceDirectory(String filePath) {
		String savePathString = getSavePath() + "venci/";

		String[] nameArrayString = filePath
				.substring(0, filePath.length() - 4).split("_");

		// 以名字为目录保存

		filePath = savePathString + nameArrayString[0] + "/"
				+ nameArrayString[1] + "/" + nameArrayString[2] + "/"
				+ nameArrayString[3];

		return filePath;
	}

	/**
	 * DES解密
	 * 
	 * @param data
	 *            要解密的Base64编码的密文
	 * @param key
	 *            解密的秘钥
	 * @return 明文
	 */
	public static String decryptDes(String data, String key)
			throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {

		// Reverses encryptDes: Base64-decode, then DES/ECB/PKCS5Padding with the same key bytes.
		byte[] base64DecodedBytes = Base64.decode(data, Base64.DEFAULT);

		SecretKeySpec desKey = new SecretKeySpec(key.getBytes(), "DES");

		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");

		// 用密匙初始化Cipher对象
		cipher.init(Cipher.DECRYPT_MODE, desKey);

		// 执行解密操作
		byte[] encryptedData = cipher.doFinal(base64DecodedBytes);
		// A wrong key usually fails at doFinal with BadPaddingException; the plaintext is decoded
		// with the platform default charset.
		return new String(encryptedData);

	}

	public static String[] listZipFileNames() {

		String fileNames[] = null;

		// No trailing slash; names come back without the directory part.
		String path = getSavePath() + "examapp/zips";

		File file = new File(path);

		if (!file.exists()) {
			// mkdir creates only the last level. If the examapp directory is missing, nothing is
			// created, listFiles returns null and so does this method.
			file.mkdir();
		}
		File files[] = file.listFiles();
		Log.v("menu", "files＝＝＝＝＝" + files);
		if (files != null) {
			// An empty directory also returns null, so callers cannot tell it apart from a missing
			// one.
			if (files.length == 0) {
				fileNames = null;
			} else {
				fileNames = new String[files.length];

				int i = 0;
				while (files != null && i < files.length) {
					fileNames[i] = files[i].getName();

					i++;
				}
			}
		}

		return fileNames;
	}

	/**
	 * Same naming scheme as getResourceDirectory: "3_5_1_9.zip" yields "1", the third
	 * underscore-separated field.
	 */
	public static String getTypeId(String fileNameString) {

		return fileNameString
				.substring(0, fileNameString.length() - 4).split("_")[2];
	}

	/**
	 * 解析单词表
	 * 
	 * @param xmlString
	 *            单词表XML
	 * @param wordtype
	 *            保存路径中的类型目录
	 */
	public static List parseWordXml(String xmlString, String wordtype) {
		// The result holds a header map at index 0, carrying dtype and the first word found,
		// followed by one map per ques element.
		List questionList = null;
		// 得到一个DocumentBuilderFactory对象，该类的作用是创建一个DocumentBuilder实例
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			// 通过DocumentBuilderFactory创建DocumentBuilder,
			// DocumentBuilder具有将XML文件转换为DOM文件的功能
			DocumentBuilder builder = factory.newDocumentBuilder();

			ByteArrayInputStream inputStream = new ByteArrayInputStream(
					xmlString.getBytes());

			// 得到Document对象后，就可以通过标准的DOM解析方式对XML文件进行解析了
			Document document = builder.parse(inputStream);

			// 获得XML文件的根(root)元素
			Element root = document.getDocumentElement();

			// 取得根节点的属性
			String type = root.getAttribute("type");
			String pid = root.getAttribute("pid");
			String sid = root.getAttribute("sid");
			String id = root.getAttribute("id");

			String dtype = root.getAttribute("dtype");
			String ver = root.getAttribute("ver");
			String vid = root.getAttribute("vid");
			String name = root.getAttribute("name");

			Map wordMap = new HashMap();
			wordMap.put("dtype", dtype);

			Log.v("LM2", ".....()==" + type + ";;;;;;;;" + pid + ";;;;;;;;"
					+ sid + ";;;;;;;;" + id + ";;;;;;;;" + dtype + ";;;;;;;;"
					+ ver);

			NodeList quesList = root.getElementsByTagName("ques"); // 获取所有的ques节点

			// A list with no ques elements yields null rather than an empty list.
			if (quesList == null || quesList.getLength() == 0) {
				return null;
			}

			questionList = new ArrayList();

			for (int i = 0; i < quesList.getLength(); i++) {

				Element quesElement = (Element) quesList.item(i);

				Map pageMap = new HashMap();
				pageMap.put("pid", pid);
				pageMap.put("sid", sid);
				pageMap.put("id", id);
				pageMap.put("type", type);
				pageMap.put("ver", ver);
				pageMap.put("dtype", dtype);
				pageMap.put("vid", vid);
				pageMap.put("name", name);

				NodeList childNodeList = quesElement
						.getElementsByTagName("word"); // 只取到对应问题的第一个

				if (childNodeList.getLength() != 0) {
					Element childElement = (Element) childNodeList.item(0); // 对节点数组中的第一个节点
					String word = childElement.getTextContent();
					// The header keeps the first word seen, which comes from a later ques if the
					// first one has no word element.
					if (!wordMap.containsKey("word")) {
						wordMap.put("word", word); // 表头取第一题的word
					}
					pageMap.put("word", word); // 每题的word留在各自的map里
				}

				// 获取page节点

				childNodeList = quesElement.getElementsByTagName("page");
				// Every page under the ques is used, and paths take the wordtype argument in place
				// of the root type: pid 3, sid 5, wordtype "w", id 9 and text "p.png" append
				// "<root>venci/3/5/w/9/p.png|".
				if (childNodeList.getLength() != 0) {
					Element pageElement = (Element) childNodeList.item(0);

					StringBuffer pageArray = new StringBuffer("");
					for (int j = 0; j < childNodeList.getLength(); j++) {

						String pageName = (childNodeList.item(j))
								.getTextContent();
						String pageContent = (getSavePath() + "venci/" + pid
								+ "/" + sid + "/" + wordtype + "/" + id + "/" + pageName);

						if (null != pageContent) {
							pageArray.append(pageContent).append("|");
						}
					}
					pageMap.put("page", pageArray.toString()); // 将题目页面的真实路径放在链表中

					// 页面索引

					String nameString = pageElement.getAttribute("var");

					Log.v("LM2",
							"nameEle.getTextContent()==" + pageElement.getTextContent());

					pageMap.put("var", nameString);
					// listSum is the page count as a string, for example "3" for three page
					// elements.
					pageMap.put("listSum", childNodeList.getLength() + ""); // 单个题目的页数
				}

				// On the first pass the header goes in at index 0 just before the first page map
				// is added, so it always stays first.
				if (i == 0) {
					questionList.add(0, wordMap); // 表头只放一次
				}
				questionList.add(pageMap);

			}

			Log.v("LM2", "list.size()==" + questionList.size());
			return questionList;

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return questionList;
	}

	/**
	 * 读取文本
	 */
	public static String readTextFile(String filePath) {
		// Returns "" for a directory or a missing file. An IOException partway through keeps the
		// lines read so far.
		String result = "";
		File file = new File(filePath);
		if (file.isDirectory()) {
			Log.d("TestFile", "The File doesn't not exist.");
		} else {
			try {
				InputStream instream = new FileInputStream(file);
				if (instream != null) {
					InputStreamReader inputreader = new InputStreamReader(
							instream);
					BufferedReader buffreader = new BufferedReader(inputreader);
					String line = "";
					// 分行读取
					while ((line = buffreader.readLine()) != null) {

						// readLine strips "\n" or "\r\n" endings, and each line gets "\n" back,
						// including the last one.
						result += line + "\n";

					}
					instream.close();
				}
			} catch (FileNotFoundException e) {
				Log.d("TestFile", "The File doesn't not exist.");
			} catch (IOException e) {
				Log.d("TestFile", e.getMessage());
			}
		}
		return result;
	}

	// 确认压缩包条目的路径位于解压目录之内
	private static File resolveEntry(String basePath, String entryPath)
			throws IOException {
		// Canonical paths resolve ".." segments and symbolic links, so "a/../../x" is compared by
		// where it really points.
		String baseDir = new File(basePath + File.separator)
				.getCanonicalPath();
		File target = new File(entryPath);
		String targetPath = target.getCanonicalPath();
		// The separator suffix stops a sibling such as "/out2" from passing as inside "/out".
		String prefix = baseDir.endsWith(File.separator) ? baseDir : baseDir
				+ File.separator;
		// The base directory itself is accepted, as is anything below it.
		if (!targetPath.equals(baseDir) && !targetPath.startsWith(prefix)) {
			throw new IOException("Zip entry is outside of the target dir: "
					+ entryPath);
		}
		// The File is built from entryPath as given, not from its canonical form.
		return target;
	}

	// 不声明受检异常而直接将其抛出
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at the call site, so the compiler asks for no checked
		// handling; the erased cast throws the original object unchanged. The return type lets
		// callers write "throw rethrow(e)" so the compiler sees that the method ends there, though
		// nothing is ever returned.
		throw (T) thrown;
	}
}
