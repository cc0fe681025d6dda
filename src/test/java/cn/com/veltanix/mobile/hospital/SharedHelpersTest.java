/*
 * Tests of shared helpers called directly. DES and AES demo mains are checked by capturing what
 * they print. DbUtil's value parsing and SQL-text builders are compared against exact strings.
 * BaseDao's static insert and update run against a Robolectric SQLite file. FileUtil downloads a
 * photo into folders that do not exist yet and returns null when a copy fails.
 */
package cn.com.veltanix.mobile.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.BitmapFactory;

import cn.com.veltanix.oasis.evolution1.mobile.comm.DbUtil;
import cn.com.veltanix.oasis.evolution1.mobile.comm.FileUtil;
import cn.com.veltanix.oasis.evolution1.mobile.comm.security.AES;
import cn.com.veltanix.oasis.evolution1.mobile.comm.security.DES;
import cn.com.veltanix.oasis.evolution1.mobile.dao.BaseDao;
import cn.com.veltanix.oasis.evolution1.mobile.dao.DbValue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import hospitalserver.HospitalServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

/** The shared helpers that callers use directly. */
public class SharedHelpersTest extends AppTestBase {

	/**
	 * A TemporaryFolder gives each test a fresh directory and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** What main() prints, line by line. */
	private static String[] runMain(Runnable main) {
		// The real stdout is saved and restored in finally, so a main that throws still leaves
		// System.out working for later tests.
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Autoflush plus an explicit UTF-8 encoding keeps the Chinese prefixes intact when the
		// bytes are decoded back below.
		System.setOut(new PrintStream(bytes, true, StandardCharsets.UTF_8));
		try {
			main.run();
		} finally {
			System.setOut(out);
		}
		return new String(bytes.toByteArray(), StandardCharsets.UTF_8).split("\n");
	}

	@Test
	public void desAndAesMainsDecryptWhatTheyEncrypt() {
		String[] des = runMain(() -> DES.main(new String[0]));
		assertTrue(des[0].matches("加密：[0-9A-F]+"));
		assertEquals("解密：someone@mail.example", des[1]);

		// AES pads the text with spaces to whole 16-byte blocks; decrypting takes them off again.
		String[] aes = runMain(() -> AES.main(new String[0]));
		// Each 16-byte AES block prints as 32 hex digits, so the regex requires whole blocks.
		assertTrue(aes[0].matches("([0-9A-F]{32})+"));
		assertEquals("forum.ubuntu.org.cn/viewtopic.php?f=73&t=225137-网页快照-类似结果", aes[1]);
	}

	@Test
	public void dbUtilReadsValuesAndBuildsSqlText() {
		// Only "TRUE" and "1" count as true in these checks; null and other words such as "yes"
		// are false.
		assertTrue(DbUtil.getStringToBoolean("TRUE") && DbUtil.getStringToBoolean("1"));
		assertFalse(DbUtil.getStringToBoolean(null) || DbUtil.getStringToBoolean("yes"));
		// Inner spaces are dropped too: " 1 2 " parses as 12. The asserts show the pattern: empty
		// or null gives -1 from readDbInt and readDbLong, and 0 from the variants ending in 0.
		assertEquals(12, DbUtil.readDbInt(" 1 2 "));
		assertEquals(-1, DbUtil.readDbInt(""));
		assertEquals(0, DbUtil.readDbInt0(null));
		assertEquals(Long.valueOf(-1), DbUtil.readDbLong(null));
		assertEquals(Double.valueOf(2.5), DbUtil.readDbDouble0(" 2.5"));
		assertEquals(Float.valueOf(0), DbUtil.readDbFloat0(""));
		// The checkbox and reverse helpers are pinned only at these single inputs. "1" gives int
		// 0, "True" gives "1", and reverseBooleanField("1") gives 0.
		assertEquals(0, DbUtil.readCheckboxToInt("1"));
		assertEquals("1", DbUtil.readCheckboxToString("True"));
		assertEquals(Integer.valueOf(0), DbUtil.reverseBooleanField("1"));
		// A delta of 0 demands that the rounded float equal 3.14f exactly.
		assertEquals(3.14f, DbUtil.round(3.14159f, 2), 0f);
		// The second argument is a regex, hence the escaped dot. "a.b.c" holds 2 matches.
		assertEquals(2, DbUtil.countChar("a.b.c", "\\."));

		// The list is wrapped in commas and the empty item between ",," is kept.
		assertEquals(",aa,,bb,", DbUtil.getSqlCharsForLike("aa,,bb"));
		// The leading blanks are trimmed, the whole text is lower-cased and "top 5" is replaced by
		// the large TOP. The three spaces in the result come from that replacement.
		assertEquals("select top 10000000000   a from t", DbUtil.sqlServerTop10000000000("  Select TOP 5 a from t"));
		// A trailing top-level ORDER BY is cut and the newline is flattened, leaving a trailing
		// space. An ORDER BY inside parentheses, as in sub, is left untouched.
		assertEquals("select a from t ", DbUtil.replaceFormatSqlOrderBy("select a\n from t order by a desc, b"));
		String sub = "select * from (select a from t order by a)";
		assertEquals(sub, DbUtil.replaceFormatSqlOrderBy(sub));
		// Whitespace separates OR groups and the full-width ampersand joins AND terms within a
		// group. The field is upper-cased and a single quote is doubled. Runs of whitespace are
		// collapsed before comparing, so only token order is pinned.
		assertEquals("( ( NAME LIKE '%a%' ) OR ( NAME LIKE '%b''%' AND NAME LIKE '%c%' ) )",
				DbUtil.getSqlLike(new String[] { "name" }, "a b'＆c").replaceAll("\\s+", " "));
		assertEquals("", DbUtil.getSqlLike(new String[] { "name" }, " "));
		List<Map<String, String>> tree = Arrays.asList(Collections.singletonMap("F", "1"),
				Collections.singletonMap("F", "1-2"), Collections.singletonMap("F", "3"));
		// "1" is an ancestor of "1-2", so only the deepest nodes, "1-2" and "3", give LIKE terms.
		assertEquals("(F LIKE '1-2-%'  OR F LIKE '3-%' )", DbUtil.getSqlCharsForTreeClass_minNodes(tree, "F", "F"));
		List<Map<String, String>> siblings = Arrays.asList(Collections.singletonMap("F", "1"), Collections.singletonMap("F", "10"));
		// "10" does not start with "1-", so both siblings are kept; prefix matching must include
		// the dash.
		assertEquals("(F LIKE '1-%'  OR F LIKE '10-%' )", DbUtil.getSqlCharsForTreeClass_minNodes(siblings, "F", "F"));
	}

	@Test
	public void baseDaoInsertsAndUpdatesRows() {
		Context context = RuntimeEnvironment.getApplication();
		// The table is created on the first database open; with version fixed at 1, onUpgrade
		// never runs.
		SQLiteOpenHelper helper = new SQLiteOpenHelper(context, "helpers.db", null, 1) {
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("create table doctor (_id integer primary key, ysdm text, ysmc text, n integer)");
			}

			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		// The instance is discarded, so it is built only for its effect on the static BaseDao
		// calls that follow.
		new BaseDao(helper);
		long id = BaseDao.insert("doctor", new DbValue().put("ysdm", "Y001").put("ysmc", "张明远").put("n", 6));
		// The second insert is expected to get the rowid right after the first, which the id + 1
		// lookup below relies on.
		BaseDao.insert("doctor", new DbValue().put("ysdm", "Y002").put("n", 5));
		BaseDao.update("doctor", new DbValue().put("n", 4), "ysdm = 'Y001'");

		Cursor c = BaseDao.getDb().rawQuery("select _id, ysmc, n from doctor order by _id", null);
		Map<Long, String> rows = new HashMap<Long, String>();
		while (c.moveToNext()) {
			rows.put(c.getLong(0), c.getString(1) + "/" + c.getInt(2));
		}
		c.close();
		assertEquals(2, rows.size());
		assertEquals("张明远/4", rows.get(id));
		// Y002 was inserted without ysmc, so getString returns null and concatenation prints
		// "null".
		assertEquals("null/5", rows.get(id + 1));
	}

	@Test
	public void fileUtilSavesWhatAUrlServesIntoANewFolder() throws Exception {
		// Neither photos nor doctors exists yet, so fileWriter must create the parent folders and
		// return the File it wrote.
		File file = new File(tmp.getRoot(), "photos/doctors/Y001.png");
		InputStream is = FileUtil.loadFileFromUrl("http://" + HospitalServer.HOST + ":8080/wsyy/photo/Y001.png");
		assertEquals(file, new FileUtil().fileWriter(file.getPath(), is));
		is.close();
		// Decoding only the bounds reads the PNG header and checks that a real 84x120 image was
		// saved, without allocating pixels.
		BitmapFactory.Options size = new BitmapFactory.Options();
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), size);
		assertEquals(84, size.outWidth);
		assertEquals(120, size.outHeight);
	}

	@Test
	public void fileUtilWritesAPlainFileNameAndReportsAFailedCopy() throws Exception {
		// A relative name resolves against the working directory, so the file is deleted in
		// finally to leave nothing behind.
		File plain = new File("SharedHelpersTest.txt");
		try {
			assertEquals(plain, new FileUtil().fileWriter("SharedHelpersTest.txt", new ByteArrayInputStream("1".getBytes())));
			assertEquals("1", new String(Files.readAllBytes(plain.toPath())));
		} finally {
			plain.delete();
		}

		InputStream broken = new InputStream() {
			public int read() throws IOException {
				throw new IOException("connection reset");
			}
		};
		// A stream that fails on its first read must make fileWriter return null rather than
		// throw.
		assertNull(new FileUtil().fileWriter(new File(tmp.getRoot(), "update.apk").getPath(), broken));
	}
}
