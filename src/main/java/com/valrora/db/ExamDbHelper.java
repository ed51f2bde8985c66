/*
 * Creates and maintains the exam app's SQLite schema. A project-to-subject hierarchy sits at the
 * top. Each subject owns three question-bank tables plus two-level handout and video catalogues,
 * and four further tables hold answer results, wrong and right questions, and saved exam state.
 * The hierarchy uses composite keys with ON DELETE CASCADE, which is enforced because onOpen
 * enables foreign keys on every connection, so deleting a project removes its subjects and every
 * catalogue row under them. Raising the version drops all thirteen tables and rebuilds them empty.
 */
package com.valrora.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * SubjectTable's key is (subject_id, project_id), so one subject id may appear under several
 * projects, and every child table therefore carries both ids.
 */
public class ExamDbHelper extends SQLiteOpenHelper {

	public ExamDbHelper(Context context) {
		// The database file is ExamSystemDb and the null factory selects default cursors. On open,
		// version 14 is compared with the stored version to decide whether onUpgrade runs.
		super(context, "ExamSystemDb", null, 14);// 更高版本更新数据库时，version必须要改变.
	}

	/**
	 * Runs when the file is first created and again at the end of onUpgrade, and IF NOT EXISTS
	 * makes each statement a no-op for a table that already exists. SQLite gives columns declared
	 * STRING numeric affinity, so text that looks like a number is stored as one: a correct_rate
	 * written as "80" is kept as the integer 80 rather than as text.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		// 产品表
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ "ProjectTable (project_id INTEGER primary key not null"
				+ ", project_name STRING, project_image_url STRING"
				+ ", defult_subject_id INTEGER, project_ver INTEGER)");

		// 科目表
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ "SubjectTable (subject_id INTEGER not null, subject_name STRING"
				+ ", project_id INTEGER "
				+ "REFERENCES ProjectTable(project_id) ON DELETE CASCADE not null"
				+ ", subject_ver INTEGER"
				+ ",primary key(subject_id, project_id))");

		// ---------------------- 题库存储表 ---------------------------------
		// 真题练习表
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ "ZhentiExamTable (ZhentiExam_id INTEGER not null"
				+ ", ZhentiExam_name STRING"
				+ ", ZhentiExam_ver INTEGER, ZhentiExam_url STRING"
				+ ", subject_id INTEGER not null"
				+ ", project_id INTEGER not null"
				+ ", primary key(subject_id, project_id, ZhentiExam_id)"
				+ ", foreign key(subject_id, project_id) REFERENCES SubjectTable(subject_id,project_id) ON DELETE CASCADE)");

		// The three question-bank tables share one shape: id, name, version and url, keyed by
		// subject, project and their own id. While foreign keys are on, a row whose (subject_id,
		// project_id) pair is absent from SubjectTable is rejected.
		Log.i(
				"menu",
				"真题练习表:CREATE TABLE IF NOT EXISTS "
						+ "ZhentiExamTable (ZhentiExam_id INTEGER not null"
						+ ", ZhentiExam_name STRING"
						+ ", ZhentiExam_ver INTEGER, ZhentiExam_url STRING"
						+ ", subject_id INTEGER not null"
						+ ", project_id INTEGER not null"
						+ ", primary key(subject_id, project_id, ZhentiExam_id)"
						+ ", foreign key(subject_id, project_id) REFERENCES SubjectTable(subject_id,project_id) ON DELETE CASCADE)");

		// 模拟题练习表

		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ "MockExamTable (MockExam_id INTEGER not null"
				+ ", MockExam_name STRING"
				+ ", MockExam_ver INTEGER, MockExam_url STRING"
				+ ", subject_id INTEGER not null"
				+ ", project_id INTEGER not null"
				+ ", primary key(subject_id, project_id, MockExam_id)"
				+ ", foreign key(subject_id, project_id) REFERENCES SubjectTable(subject_id,project_id) ON DELETE CASCADE)");

		Log.i(
				"menu",
				"模拟练习表:CREATE TABLE IF NOT EXISTS "
						+ "MockExamTable (MockExam_id INTEGER not null"
						+ ", MockExam_name STRING"
						+ ", MockExam_ver INTEGER, MockExam_url STRING"
						+ ", subject_id INTEGER not null"
						+ ", project_id INTEGER not null"
						+ ", primary key(subject_id, project_id, MockExam_id)"
						+ ", foreign key(subject_id, project_id) REFERENCES SubjectTable(subject_id,project_id) ON DELETE CASCADE)");

		// 章节练习表
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ "ChapterExercisesTable (ChapterExercises_id INTEGER not null"
				+ ", ChapterExercises_name STRING"
				+ ", ChapterExercises_ver INTEGER, ChapterExercises_url STRING"
				+ ", subject_id INTEGER not null"
				+ ",project_id INTEGER not null"
				+ ", primary key(subject_id, project_id, ChapterExercises_id)"
				+ ", foreign key(subject_id, project_id) REFERENCES SubjectTable(subject_id,project_id) ON DELETE CASCADE)");

		Log.i(
				"menu",
				"章节练习表:CREATE TABLE IF NOT EXISTS "
						+ "ChapterExercisesTable (ChapterExercises_id INTEGER not null"
						+ ", ChapterExercises_name STRING"
						+ ", ChapterExercises_ver INTEGER, ChapterExercises_url STRING"
						+ ", subject_id INTEGER not null"
						+ ",project_id INTEGER not null"
						+ ", primary key(subject_id, project_id, ChapterExercises_id)"
						+ ", foreign key(subject_id, project_id) REFERENCES SubjectTable(subject_id,project_id) ON DELETE CASCADE)");

		// --------------------------- 讲义表 ---------------------------------
		// 讲义分类表
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ "HandoutCategoryTable (handoutCategory_id INTEGER not null"
				+ ", handoutCategory_name STRING"
				+ ", handoutCategory_url STRING"
				+ ", subject_id INTEGER not null"
				+ ", project_id INTEGER not null"
				+ ", primary key(subject_id, project_id, handoutCategory_id)"
				+ ", foreign key(subject_id, project_id) REFERENCES SubjectTable(subject_id,project_id) ON DELETE CASCADE)");
		// 讲义列表
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ "HandoutTable (handout_id INTEGER not null, handout_name STRING"
				+ ", handout_ver INTEGER, handout_url STRING"
				+ ", handoutCategory_id INTEGER not null"
				+ ", subject_id INTEGER not null, project_id INTEGER not null"
				+ ", primary key(subject_id, project_id, handoutCategory_id, handout_id)"
				+ ", foreign key(subject_id, project_id, handoutCategory_id) REFERENCES HandoutCategoryTable(subject_id,project_id, handoutCategory_id) ON DELETE CASCADE)");

		// --------------------------- 视频列表 ---------------------------------
		// 视频分类表
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ "VideoCategoryTable (videoCategory_id INTEGER not null"
				+ ", videoCategory_name STRING"
				+ ", videoCategory_url STRING"
				+ ", subject_id INTEGER not null"
				+ ", project_id INTEGER not null"
				+ ", primary key(subject_id, project_id, videoCategory_id)"
				+ ", foreign key(subject_id, project_id) REFERENCES SubjectTable(subject_id,project_id) ON DELETE CASCADE)");

		Log.i(
				"menu",
				"视频分类表:CREATE TABLE IF NOT EXISTS "
						+ "VideoCategoryTable (videoCategory_id INTEGER not null"
						+ ", videoCategory_name STRING"
						+ ", subject_id INTEGER not null"
						+ ", project_id INTEGER not null"
						+ ", primary key(subject_id, project_id, videoCategory_id)"
						+ ", foreign key(subject_id, project_id) REFERENCES SubjectTable(subject_id,project_id) ON DELETE CASCADE)");

		// 视频列表表

		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ "VideoTable (video_id INTEGER not null, video_name STRING"
				+ ", video_ver INTEGER, video_url STRING"
				+ ", videoCategory_id INTEGER not null"
				+ ", subject_id INTEGER not null, project_id INTEGER not null"
				+ ", primary key(subject_id, project_id, videoCategory_id, video_id)"
				+ ", foreign key(subject_id, project_id, videoCategory_id) REFERENCES VideoCategoryTable(subject_id,project_id, videoCategory_id) ON DELETE CASCADE)");

		// Handouts and videos each use two levels: an item's key extends its category's key with
		// the item id, and its three-column foreign key cascades deletes down from the category.
		// The four tables created after this point have autoincrement ids and no foreign keys, so
		// cascades never remove their rows.
		Log.i(
				"menu",
				"视频列表:CREATE TABLE IF NOT EXISTS "
						+ "VideoTable (video_id INTEGER not null, video_name STRING"
						+ ", video_ver INTEGER, video_url STRING"
						+ ", videoCategory_id INTEGER not null"
						+ ", subject_id INTEGER not null, project_id INTEGER not null"
						+ ", primary key(subject_id, project_id, videoCategory_id, video_id)"
						+ ", foreign key(subject_id, project_id, videoCategory_id) REFERENCES VideoCategoryTable(subject_id,project_id, videoCategory_id) ON DELETE CASCADE)");

		// ------------------------------答题结果存储表
		db.execSQL("CREATE TABLE IF NOT EXISTS AnswerResultsTable "
				+ "(id INTEGER primary key autoincrement not null"
				+ ", project_id INTEGER not null" + ", subject_id INTEGER not null"
				+ ", type_id INTEGER not null"
				+ ", exam_id INTEGER not null, total INTEGER, score INTEGER"
				+ ", error_nos STRING, ques_name STRING, correct_rate STRING"
				+ ")");

		// ------------------------------错题表
		db.execSQL("CREATE TABLE IF NOT EXISTS ErrorQuestionTable "
				+ "(id INTEGER primary key autoincrement not null" + ", project_id"
				+ " INTEGER not null" + ", subject_id INTEGER not null"
				+ ", type_id INTEGER not null" + ", exam_id INTEGER not null"
				+ ", question_no INTEGER, question STRING, error_count INTEGER"
				+ ")");

		// ------------------------------对题表
		db.execSQL("CREATE TABLE IF NOT EXISTS RightQuestionTable "
				+ "(id INTEGER primary key autoincrement not null" + ", project_id"
				+ " INTEGER not null" + ", subject_id INTEGER not null"
				+ ", exam_id INTEGER not null, question_no INTEGER not null "
				+ ")");

		// ------------------------------考试状态表
		db.execSQL("CREATE TABLE IF NOT EXISTS ExamStateTable "
				+ "(id INTEGER primary key autoincrement not null"
				+ ", project_id INTEGER not null" + ", subject_id INTEGER not null"
				+ ", type_id INTEGER not null" + ", exam_id INTEGER not null"
				+ ", ques_name STRING, que STRING, currentNo INTEGER not null"
				+ ", examTime STRING, youSelecter STRING, rightSum INTEGER)");

	}

	// 添加这一个方法，设置只要操作数据库前，执行外键约束
	@Override
	public void onOpen(SQLiteDatabase db) {
		// foreign_keys is a per-connection setting that SQLite leaves off by default, so it has to
		// run on every open; without it the REFERENCES and CASCADE clauses are not enforced.
		db.execSQL("PRAGMA foreign_keys=ON;"); // 设置 外键约束
		super.onOpen(db);
	}

	/**
	 * oldVersion and newVersion are ignored, so any upgrade (for example 13 to 14) discards all
	 * stored data, including answer results, wrong-question records and saved exam state.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// onUpgrade runs before onOpen, so foreign keys are not yet enforced here and the order of
		// the drops does not matter.
		db.execSQL("DROP TABLE IF EXISTS ProjectTable");
		db.execSQL("DROP TABLE IF EXISTS SubjectTable");
		db.execSQL("DROP TABLE IF EXISTS ZhentiExamTable");
		db.execSQL("DROP TABLE IF EXISTS MockExamTable");
		db.execSQL("DROP TABLE IF EXISTS ChapterExercisesTable");
		db.execSQL("DROP TABLE IF EXISTS HandoutCategoryTable");
		db.execSQL("DROP TABLE IF EXISTS HandoutTable");
		db.execSQL("DROP TABLE IF EXISTS VideoCategoryTable");
		db.execSQL("DROP TABLE IF EXISTS VideoTable");
		db.execSQL("DROP TABLE IF EXISTS AnswerResultsTable");// 答题结果存储表
		db.execSQL("DROP TABLE IF EXISTS ErrorQuestionTable");
		db.execSQL("DROP TABLE IF EXISTS RightQuestionTable");
		db.execSQL("DROP TABLE IF EXISTS ExamStateTable");
		
		
		
		// Rebuilding through onCreate keeps a single schema definition for both new and upgraded
		// installs.
		onCreate(db);
	}

}
