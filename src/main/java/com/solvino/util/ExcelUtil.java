/*
 * Fills a spreadsheet template with values from a map and saves the result as a new .xls file in
 * the "inspection" folder on external storage. Each export first copies a template from the raw
 * resources into that folder with SaveFile and opens the copy read-only with jxl. It then creates
 * a writable copy under a file name built from the map's "name" and "date", rewrites fixed cells
 * of the first sheet, and writes and closes the copy. Both export methods close what they opened
 * through closeBooks in a finally block. Any exception is printed and reported to the caller as
 * false.
 */
package com.solvino.util;

import android.content.Context;
import android.os.Environment;

import com.solvino.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Map;

import jxl.CellType;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableCell;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

public class ExcelUtil {

	/**
	 * Writes thirteen values into the radiate template. Every key looked up must be present with a
	 * non-null value, because a null value's toString throws. That exception is caught, and the
	 * method then returns false with no partial result.
	 */
	public boolean exportLow(Map<String, Object> map, Context context) {
		Workbook book = null;
		WritableWorkbook book2 = null;
		try {
			// The template is copied from the raw resource on every call. SaveFile catches its own
			// exceptions, so a failed copy is only noticed when getWorkbook below cannot read the
			// file.
			SaveFile("radiate.xls", context, R.raw.radiate);
			String ps = Environment.getExternalStorageDirectory() + "/"
					+ "inspection" + "/" + "radiate.xls";
			// For example, name "site1" and date "d1" give "<storage>/inspection/site1_d1.xls".
			// Here the date is concatenated without toString, so a missing date becomes the text
			// "null" in the file name rather than an exception.
			String pt = Environment.getExternalStorageDirectory() + "/"
					+ "inspection" + "/" + map.get("name").toString() + "_"
					+ map.get("date") + ".xls";// 在这里生成新的xls文件
			// createWorkbook(File, Workbook) builds a writable workbook at pt from the template's
			// contents, so edits go only to the new file and the template copy stays unchanged.
			book = Workbook.getWorkbook(new File(ps));
			book2 = Workbook
					.createWorkbook(new File(pt), book);
			WritableSheet sheet2 = book2.getSheet(0);

			// jxl addresses cells as (column, row), counted from zero, so (6, 1) is column G,
			// second row. Row 5 is read at column 7, and its fallback Label below uses the same
			// (7, 5).
			WritableCell cell_9 = sheet2.getWritableCell(6, 1);
			WritableCell cell_8 = sheet2.getWritableCell(6, 2);
			WritableCell cell_7 = sheet2.getWritableCell(6, 3);
			WritableCell cell_6 = sheet2.getWritableCell(6, 4);
			WritableCell cell_5 = sheet2.getWritableCell(7, 5);
			WritableCell cell_4 = sheet2.getWritableCell(6, 6);
			WritableCell cell_3 = sheet2.getWritableCell(6, 7);
			WritableCell cell_2 = sheet2.getWritableCell(6, 8);
			WritableCell cell_1 = sheet2.getWritableCell(6, 9);
			WritableCell cell_0 = sheet2.getWritableCell(6, 10);

			WritableCell cell_00 = sheet2.getWritableCell(6, 11);
			WritableCell cell_11 = sheet2.getWritableCell(6, 12);
			WritableCell cell_22 = sheet2.getWritableCell(6, 13);
			// Each block follows one pattern. If the cell already holds a text label, its string
			// is replaced in place and the cell keeps its template formatting. Otherwise, for an
			// empty or non-text cell, a new Label is added at the same position. Every value is
			// stored as text from toString, so numbers land in the sheet as strings.
			if (cell_9.getType() == CellType.LABEL) {
				Label labelCF = (Label) cell_9;
				labelCF.setString(map.get("allnum").toString());
			} else {
				Label cellF = new Label(6, 1, map.get("allnum").toString());
				sheet2.addCell(cellF);
			}

			if (cell_8.getType() == CellType.LABEL) {
				Label labelCF = (Label) cell_8;
				labelCF.setString(map.get("alljing").toString());
			} else {
				Label cellF = new Label(6, 2, map.get("alljing").toString());
				sheet2.addCell(cellF);
			}
			if (cell_7.getType() == CellType.LABEL) {
				Label labelCF = (Label) cell_7;
				labelCF.setString(map.get("allxian").toString());
			} else {
				Label cellF = new Label(6, 3, map.get("allxian").toString());
				sheet2.addCell(cellF);
			}
			if (cell_6.getType() == CellType.LABEL) {
				Label labelCF = (Label) cell_6;
				labelCF.setString(map.get("countrynum").toString());
			} else {
				Label cellF = new Label(6, 4, map.get("countrynum").toString());
				sheet2.addCell(cellF);
			}
			if (cell_5.getType() == CellType.LABEL) {
				Label labelCF = (Label) cell_5;
				labelCF.setString(map.get("countryjing").toString());
			} else {
				Label cellF = new Label(7, 5, map.get("countryjing").toString());
				sheet2.addCell(cellF);
			}
			if (cell_4.getType() == CellType.LABEL) {
				Label labelCF = (Label) cell_4;
				labelCF.setString(map.get("countryxian").toString());
			} else {
				Label cellF = new Label(6, 6, map.get("countryxian").toString());
				sheet2.addCell(cellF);
			}
			if (cell_3.getType() == CellType.LABEL) {
				Label labelCF = (Label) cell_3;
				labelCF.setString(map.get("localnum").toString());
			} else {
				Label cellF = new Label(6, 7, map.get("localnum").toString());
				sheet2.addCell(cellF);
			}

			if (cell_2.getType() == CellType.LABEL) {
				Label labelCF = (Label) cell_2;
				labelCF.setString(map.get("localjing").toString());
			} else {
				Label cellF = new Label(6, 8, map.get("localjing").toString());
				sheet2.addCell(cellF);
			}

			if (cell_1.getType() == CellType.LABEL) {
				Label labelCF = (Label) cell_1;
				labelCF.setString(map.get("localxian").toString());
			} else {
				Label cellF = new Label(6, 9, map.get("localxian").toString());
				sheet2.addCell(cellF);
			}

			if (cell_0.getType() == CellType.LABEL) {
				Label labelCF = (Label) cell_0;
				labelCF.setString(map.get("jingmin").toString());
			} else {
				Label cellF = new Label(6, 10, map.get("jingmin").toString());
				sheet2.addCell(cellF);
			}

			if (cell_00.getType() == CellType.LABEL) {
				Label labelCF = (Label) cell_00;
				labelCF.setString(map.get("jingmax").toString());
			} else {
				Label cellF = new Label(6, 11, map.get("jingmax").toString());
				sheet2.addCell(cellF);
			}
			if (cell_11.getType() == CellType.LABEL) {
				Label labelCF = (Label) cell_11;
				labelCF.setString(map.get("xianmin").toString());
			} else {
				Label cellF = new Label(6, 12, map.get("xianmin").toString());
				sheet2.addCell(cellF);
			}
			if (cell_22.getType() == CellType.LABEL) {
				Label labelCF = (Label) cell_22;
				labelCF.setString(map.get("xianmax").toString());
			} else {
				Label cellF = new Label(6, 13, map.get("xianmax").toString());
				sheet2.addCell(cellF);
			}

			// write() produces the output file and must come before close(). Setting the
			// references to null afterwards makes closeBooks in the finally block skip them, so
			// nothing is closed twice.
			book2.write();
			book2.close();
			book2 = null;
			book.close();
			book = null;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// Runs on both success and failure. Only references still non-null, meaning not closed
			// above, get closed.
			closeBooks(book, book2);
		}

	}

	/**
	 * Uses the same flow as exportLow, but with the highradiate template and twenty-two cells in
	 * rows 1 to 22. Row 5 is again at column 7. Unlike exportLow, the date goes through toString,
	 * so a missing date throws and the method returns false.
	 */
	public boolean exportHigh(Map<String, ?> map, Context context) {
		Workbook book = null;
		WritableWorkbook book2 = null;
		try {
			SaveFile("highradiate.xls", context, R.raw.highradiate);
			String ps = Environment.getExternalStorageDirectory() + "/"
					+ "inspection" + "/" + "highradiate.xls";
			String pt = Environment.getExternalStorageDirectory() + "/"
					+ "inspection" + "/" + map.get("name").toString() + "_"
					+ map.get("date").toString() + ".xls";// 在这里生成新的xls文件
			book = Workbook.getWorkbook(new File(ps));
			book2 = Workbook
					.createWorkbook(new File(pt), book);
			WritableSheet sheet2 = book2.getSheet(0);

			// Rows 1 to 9 take the same keys as in exportLow. Rows 10 to 18 take the other, isapp
			// and noapp groups. The jingmin, jingmax, xianmin and xianmax values move down to rows
			// 19 to 22.
			WritableCell cell_9 = sheet2.getWritableCell(6, 1);
			WritableCell cell_8 = sheet2.getWritableCell(6, 2);
			WritableCell cell_7 = sheet2.getWritableCell(6, 3);
			WritableCell cell_6 = sheet2.getWritableCell(6, 4);
			WritableCell cell_5 = sheet2.getWritableCell(7, 5);
			WritableCell cell_4 = sheet2.getWritableCell(6, 6);
			WritableCell cell_3 = sheet2.getWritableCell(6, 7);
			WritableCell cell_2 = sheet2.getWritableCell(6, 8);
			WritableCell cell_1 = sheet2.getWritableCell(6, 9);
			WritableCell cell_0 = sheet2.getWritableCell(6, 10);
			WritableCell cell_00 = sheet2.getWritableCell(6, 11);
			WritableCell cell_000 = sheet2.getWritableCell(6, 12);
			WritableCell cell_0000 = sheet2.getWritableCell(6, 13);
			WritableCell cell_11 = sheet2.getWritableCell(6, 14);
			WritableCell cell_12 = sheet2.getWritableCell(6, 15);
			WritableCell cell_111 = sheet2.getWritableCell(6, 16);
			WritableCell cell_112 = sheet2.getWritableCell(6, 17);
			WritableCell cell_222 = sheet2.getWritableCell(6, 18);
			WritableCell cell_22 = sheet2.getWritableCell(6, 19);
			WritableCell cell_122 = sheet2.getWritableCell(6, 20);
			WritableCell cell_33 = sheet2.getWritableCell(6, 21);
			WritableCell cell_44 = sheet2.getWritableCell(6, 22);
			if (cell_9.getType() == CellType.LABEL) {
				Label labelCF = (Label) cell_9;
				labelCF.setString(map.get("allnum").toString());
			} else {
				Label cellF = new Label(6, 1, map.get("allnum").toString());
				sheet2.addCell(cellF);
			}
			if (cell_8.getType() == CellType.LABEL) {
				Label labelCF = (Label) cell_8;
				labelCF.setString(map.get("alljing").toString());
			} else {
				Label cellF = new Label(6, 2, map.get("alljing").toString());
				sheet2.addCell(cellF);
			}
			if (cell_7.getType() == CellType.LABEL) {
				Label labelCF = (Label) cell_7;
				labelCF.setString(map.get("allxian").toString());
			} else {
				Label cellF = new Label(6, 3, map.get("allxian").toString());
				sheet2.addCell(cellF);
			}
			if (cell_6.getType() == CellType.LABEL) {
				Label labelCF = (Label) cell_6;
				labelCF.setString(map.get("countrynum").toString());
			} else {
				Label cellF = new Label(6, 4, map.get("countrynum").toString());
				sheet2.addCell(cellF);
			}
			if (cell_5.getType() == CellType.LABEL) {
				Label labelCF = (Label) cell_5;
				labelCF.setString(map.get("countryjing").toString());
			} else {
				Label cellF = new Label(7, 5, map.get("countryjing").toString());
				sheet2.addCell(cellF);
			}
			if (cell_4.getType() == CellType.LABEL) {
				Label labelCF = (Label) cell_4;
				labelCF.setString(map.get("countryxian").toString());
			} else {
				Label cellF = new Label(6, 6, map.get("countryxian").toString());
				sheet2.addCell(cellF);
			}
			if (cell_3.getType() == CellType.LABEL) {
				Label labelCF = (Label) cell_3;
				labelCF.setString(map.get("localnum").toString());
			} else {
				Label cellF = new Label(6, 7, map.get("localnum").toString());
				sheet2.addCell(cellF);
			}
			if (cell_2.getType() == CellType.LABEL) {
				Label labelCF = (Label) cell_2;
				labelCF.setString(map.get("localjing").toString());
			} else {
				Label cellF = new Label(6, 8, map.get("localjing").toString());
				sheet2.addCell(cellF);
			}
			if (cell_1.getType() == CellType.LABEL) {
				Label labelCF = (Label) cell_1;
				labelCF.setString(map.get("localxian").toString());
			} else {
				Label cellF = new Label(6, 9, map.get("localxian").toString());
				sheet2.addCell(cellF);
			}
			if (cell_0.getType() == CellType.LABEL) {
				Label labelCF = (Label) cell_0;
				labelCF.setString(map.get("othernum").toString());
			} else {
				Label cellF = new Label(6, 10, map.get("othernum").toString());
				sheet2.addCell(cellF);
			}
			if (cell_00.getType() == CellType.LABEL) {
				Label labelCF = (Label) cell_00;
				labelCF.setString(map.get("otherjing").toString());
			} else {
				Label cellF = new Label(6, 11, map.get("otherjing").toString());
				sheet2.addCell(cellF);
			}
			if (cell_000.getType() == CellType.LABEL) {
				Label labelCF = (Label) cell_000;
				labelCF.setString(map.get("otherxian").toString());
			} else {
				Label cellF = new Label(6, 12, map.get("otherxian").toString());
				sheet2.addCell(cellF);
			}
			if (cell_0000.getType() == CellType.LABEL) {
				Label labelCF = (Label) cell_0000;
				labelCF.setString(map.get("isappnum").toString());
			} else {
				Label cellF = new Label(6, 13, map.get("isappnum").toString());
				sheet2.addCell(cellF);
			}
			if (cell_11.getType() == CellType.LABEL) {
				Label labelCF = (Label) cell_11;
				labelCF.setString(map.get("isappjing").toString());
			} else {
				Label cellF = new Label(6, 14, map.get("isappjing").toString());
				sheet2.addCell(cellF);
			}
			if (cell_12.getType() == CellType.LABEL) {
				Label labelCF = (Label) cell_12;
				labelCF.setString(map.get("isappxian").toString());
			} else {
				Label cellF = new Label(6, 15, map.get("isappxian").toString());
				sheet2.addCell(cellF);
			}
			if (cell_111.getType() == CellType.LABEL) {
				Label labelCF = (Label) cell_111;
				labelCF.setString(map.get("noappnum").toString());
			} else {
				Label cellF = new Label(6, 16, map.get("noappnum").toString());
				sheet2.addCell(cellF);
			}
			if (cell_112.getType() == CellType.LABEL) {
				Label labelCF = (Label) cell_112;
				labelCF.setString(map.get("noappjing").toString());
			} else {
				Label cellF = new Label(6, 17, map.get("noappjing").toString());
				sheet2.addCell(cellF);
			}
			if (cell_222.getType() == CellType.LABEL) {
				Label labelCF = (Label) cell_222;
				labelCF.setString(map.get("noappxian").toString());
			} else {
				Label cellF = new Label(6, 18, map.get("noappxian").toString());
				sheet2.addCell(cellF);
			}
			if (cell_22.getType() == CellType.LABEL) {
				Label labelCF = (Label) cell_22;
				labelCF.setString(map.get("jingmin").toString());
			} else {
				Label cellF = new Label(6, 19, map.get("jingmin").toString());
				sheet2.addCell(cellF);
			}
			if (cell_122.getType() == CellType.LABEL) {
				Label labelCF = (Label) cell_122;
				labelCF.setString(map.get("jingmax").toString());
			} else {
				Label cellF = new Label(6, 20, map.get("jingmax").toString());
				sheet2.addCell(cellF);
			}
			if (cell_33.getType() == CellType.LABEL) {
				Label labelCF = (Label) cell_33;
				labelCF.setString(map.get("xianmin").toString());
			} else {
				Label cellF = new Label(6, 21, map.get("xianmin").toString());
				sheet2.addCell(cellF);
			}
			if (cell_44.getType() == CellType.LABEL) {
				Label labelCF = (Label) cell_44;
				labelCF.setString(map.get("xianmax").toString());
			} else {
				Label cellF = new Label(6, 22, map.get("xianmax").toString());
				sheet2.addCell(cellF);
			}

			// The same close order and null-reset as in exportLow, so the finally block finds
			// nothing left to close.
			book2.write();
			book2.close();
			book2 = null;
			book.close();
			book = null;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			closeBooks(book, book2);
		}

	}

	/** Closes the workbook written from a template, then the template, where a failed step left them open. */
	public static void closeBooks(Workbook template, WritableWorkbook book) {
		// The writable workbook is closed first, and its exceptions are printed rather than
		// thrown, so the template is still closed afterwards. Either argument may be null.
		if (book != null) {
			try {
				book.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (template != null) {
			template.close();
		}
	}

	/** Closes the streams of a template copy, where a failed step left them open. */
	public static void closeStreams(Closeable... streams) {
		// Each stream is closed in its own try block, so a failure on one does not stop the rest.
		// Null entries are skipped.
		for (Closeable stream : streams) {
			try {
				if (stream != null) stream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 将raw中的模板保存到sd卡里
	private void SaveFile(String filename, Context cText, int resouce) {
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			File dirs = new File(Environment.getExternalStorageDirectory() + "/"
					+ "inspection" + "/");
			if (!dirs.exists()) {
				// mkdir creates only the last directory level and its result is not checked. If
				// the folder cannot be made, the FileOutputStream below throws, and that exception
				// is caught and printed here.
				dirs.mkdir();
			}
			File file = new File(dirs, filename);

			if (!file.exists()) {
				file.createNewFile();
			}
			is = cText.getResources().openRawResource(resouce);
			// FileOutputStream truncates an existing file, so an older copy of the template is
			// replaced completely rather than appended to.
			fos = new FileOutputStream(file);
			int len;
			byte[] buf = new byte[1024];
			// read returns -1 at the end of the stream. Each chunk is written with its real
			// length, so a final chunk of, say, 300 bytes writes 300 bytes, not the whole
			// 1024-byte buffer.
			while (-1 != (len = is.read(buf))) {
				fos.write(buf, 0, len);
			}
			is.close();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeStreams(is, fos);
		}

	}

}
