/*
 * Loads a whole .xls or .xlsx workbook into memory when the object is built and turns one chosen
 * sheet into rows of strings. The constructor must succeed before excelToListList is called; its
 * I/O failures surface as UncheckedIOException. excelToListList converts each cell through toText
 * and lets the first non-empty row fix the width that later rows are padded to.
 */
package cn.dy.base.system.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.NumberToTextConverter;

/**
 * Excel读取（.xls及.xlsx）
 */
public class ExcelOpe {
	/**
	 * The workbook stays held after the input stream is closed by try-with-resources.
	 */
	private Workbook workbook;

	public ExcelOpe(String fileName) {
		try (InputStream in = new FileInputStream(fileName)) {
			workbook = WorkbookFactory.create(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * 读取工作表的全部行（含表头），单元格转为字符串，空单元格为null，各行以null补齐到表头的列数，全空行略去
	 */
	public List<List<Object>> excelToListList(int sheet) {
		List<List<Object>> result = new ArrayList<List<Object>>();
		// -1 means no non-empty row has been kept yet. Since Math.max(-1, n) is n, the first kept
		// row takes its own length.
		int width = -1;
		for (Row row : workbook.getSheetAt(sheet)) {
			List<Object> cells = new ArrayList<Object>();
			boolean empty = true;
			// getLastCellNum is one past the last cell index, or -1 for a row without cells. For
			// example, with width 5 a row whose lastCellNum is 3 still gets 5 entries, the last
			// two null, while a row with lastCellNum 7 keeps all 7.
			for (int i = 0; i < Math.max(width, row.getLastCellNum()); i++) {
				String value = row.getCell(i) == null ? null : toText(row.getCell(i), row.getCell(i).getCellType());
				// A row counts as empty only if every cell converts to null, which includes blank
				// cells and empty strings.
				empty = empty && value == null;
				cells.add(value);
			}
			if (!empty) {
				// Width is taken from the first kept row only, so blank rows above the header
				// cannot fix it at 0.
				if (width < 0) {
					width = cells.size();
				}
				result.add(cells);
			}
		}
		return result;
	}

	private static String toText(Cell cell, CellType type) {
		switch (type) {
		case STRING:
			// Empty text becomes null so that rows of empty strings are dropped like blank rows.
			return cell.getStringCellValue().isEmpty() ? null : cell.getStringCellValue();
		case NUMERIC:
			// Excel stores dates as numbers; only the cell's number format tells them apart.
			if (DateUtil.isCellDateFormatted(cell)) {
				return DateFormatUtils.format(cell.getDateCellValue(), "yyyy-MM-dd HH:mm:ss");
			}
			// This gives the text Excel shows in General format, so 3.0 becomes "3", not "3.0".
			return NumberToTextConverter.toText(cell.getNumericCellValue());
		case BOOLEAN:
			return String.valueOf(cell.getBooleanCellValue());
		case FORMULA:
			// Formulas are not re-evaluated; the cached result is converted instead. A cached
			// result type is never FORMULA, so the recursion stops after one step.
			return toText(cell, cell.getCachedFormulaResultType());
		default:
			// Blank, error and other types become null.
			return null;
		}
	}
}
