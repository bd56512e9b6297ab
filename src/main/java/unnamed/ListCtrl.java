package unnamed;

import app.HexinMidlet;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ListCtrl extends GestureArea {
	/** Whether the icons are drawn large, without a text label */
	public static boolean largeIcons = false;

	/** Whether to support the numeric shortcut keys */
	public boolean numberKeys = false;

	/** The height of each row, in pixels */
	public int rowHeight;

	/**
	 * The index of the row that appears at the top of the list. Since not all rows
	 * can fit on the screen simultaneously, a change to this value will likely
	 * cause the selected row to change as well. Confirm that
	 * <code>selectedRow</code> is within view after changing
	 * <code>firstRow</code>.
	 */
	public int firstRow;

	/** The current index of the selected row in the list */
	public int selected;

	/** The column that appears at the left of the list, after any frozen columns */
	public int firstColumn;
	/** The title of the list, drawn in the top bar */
	public String title;

	/** The text values in the list */
	private String[][] cells;

	/** The color of each cell in the list */
	private int[][] colors;

	/** The values of the headers in the list */
	private String[] headers;

	/** Whether the list uses headers */
	public boolean hasHeaders = false;
	/** Whether the first column of this list is frozen */
	public boolean fixedFirstColumn = false;
	/**
	 * The index of the column to be frozen, only valid if fixedFirstColumn is true
	 */
	private int fixedColumn = 0;
	/** The main font of the list */
	private Font font;
	/** The font of the headers */
	private Font headerFont;
	/** The number of rows available in the data */
	public int rowCount = 0;
	/** The number of columns available in the data */
	private int columnCount = 0;
	/** The width of each column, in pixels */
	public int[] columnWidths;
	/** The startng width of each column, in pixels, used during layout */
	private int defaultColumnWidth;
	/** The vertical span of each cell */
	private int cellSpans[][] = null;
	/** Whether each row needs to be in multiline mode */
	private boolean[] rowMultiLine = null;
	/** The vertical span of each row */
	private int rowHeights[] = null;
	/** The number of columns visible on the screen simultaneously */
	public int visibleColumns = 1;
	/** The number of rows visible on the screen simultaneously */
	public int visibleRows;
	/**
	 * The index of the column by which the list is sorted, positive is ascending,
	 * negative is descending.
	 */
	public int sortColumn = 0;
	/**
	 * Whether to use a "book" paging model. If this value is true, then navigating
	 * past the end of the page moves by a whole page, else by just one row.
	 */
	public boolean pageScroll;
	/** Whether text should wrap in multiple lines if it exceeds its width */
	public boolean wrapText;
	/**
	 * Whether the screen is tall enough to draw the trade statistics as a grid
	 */
	public boolean horizontalLayout = true;
	/** The Y coordinate of the header row */
	public int firstRowY = 0;

	public FgConfig layout;

	/** Whether the icon grid has been laid out during the current paint */
	public boolean layoutDone;
	/** Whether the list is drawn as a grid of icons */
	public boolean iconMode = false;
	/** The number of icon columns on a page */
	public int pageCols;
	/** The number of icon rows on a page */
	public int pageRows;
	/** The number of icons on a page */
	public int pageSize;
	/** The height of the icon image */
	public int imageHeight;

	public int offsetX;
	public int offsetY;

	/** Whether the icon grid is drawn over the background image */
	private boolean showBackground = true;

	/** The index of the first icon row drawn */
	public int pageIndex;
	public int cellWidth;
	public int cellHeight;

	/** The image ids of the icons shown in icon mode */
	public int[] itemIds;

	private Image background = null;
	/**
	 * This is shared by every ListCtrl.
	 */
	public static int lastSelected = 0;
	private static char lastKey = 0xFFFF;

	// tabs
	public int tabIndex = 0;
	/**
	 * paintTable shows the first two characters of each title that isn't current, so each title
	 * needs at least two.
	 */
	public String[] tabTitles = { "持股分类", "帐户性质", "普通帐户" };
	public int[] tabValues = { 0, 0, 0 };

	/**
	 * Creates a new ListCtrl object with the specified bounds
	 */
	public ListCtrl(int top, int left, int bottom, int right) {
		super(top, left, bottom, right);

		iconMode = false;
		firstRow = 0;
		selected = 0;
		firstColumn = 0;
		this.title = " ";
		// The default column is five CJK characters wide in the list font.
		defaultColumnWidth = 5 * Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, AppConfig.fontSize).charWidth('字');
		pageScroll = false;
		wrapText = true;
		rowHeight = AppConfig.fontHeight + 1;

		// One row is kept for the title bar, and each row takes rowHeight plus a 1 px gap; with
		// top 0, bottom 320 and rowHeight 17 this gives (320 - 17 - 1) / 18 = 16.
		visibleRows = (m_nBottom - rowHeight - 1 - m_nTop) / (rowHeight + 1);

		// Switches to the vertical trades layout when nine text rows plus the title bar don't fit
		// on the screen.
		if ((AppConfig.fontHeight + 1) * 9 + AppConfig.getTitleHeight() > AppConfig.screenHeight) {
			horizontalLayout = false;
		}

	}

	public final Font clearTrack() {
		if (font == null)
			font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, AppConfig.fontSize);
		return font;
	}

	public final Font getHeaderFont() {
		if (headerFont == null)
			headerFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, AppConfig.fontSize);
		return headerFont;
	}

	/**
	 * Sets the index of the selected row, if it is not negative
	 * 
	 * @param select The index of the selected row
	 */
	public final void setSelected(int select) {
		// Negative indexes are ignored. lastSelected is static and shared by every list.
		if (select >= 0) {
			selected = select;
			lastSelected = selected;
		}
	}

	/**
	 * Sets the headers of the list columns
	 * 
	 * @param headers The headers of the list columns
	 */
	public final void setHeaders(String[] headers) {
		// The headers are taken whole or not at all: a null entry drops all of them.
		boolean valid = headers != null && headers.length > 0;
		for (int i = 0; valid && i < headers.length; i++) {
			if (headers[i] == null) {
				valid = false;
				break;
			}
		}

		if (valid) {
			this.headers = headers;
			hasHeaders = true;
		} else {
			this.headers = null;
			hasHeaders = false;
		}
		// Header widths can widen columns, so the layout is computed again.
		computeWidths();
	}

	/**
	 * Sets the value of a specific cell
	 * 
	 * @param row    The row of the cell to set
	 * @param column The column of the cell to set
	 * @param value  The cell's new value
	 * @throws IllegalArgumentException
	 */
	public final void setCell(int row, int column, String value) throws IllegalArgumentException {
		if (cells == null)
			throw new IllegalArgumentException("No values set to the model");

		if (cells.length <= row)
			throw new IllegalArgumentException("Specified row (" + row
					+ ") is larger than the number of rows available in values (" + cells.length + ").");
		if (cells[row].length <= column)
			throw new IllegalArgumentException("Specified column (" + column
					+ ") is larger than the number of columns available in values (" + cells[row].length + ").");
		// The widths and spans are not recomputed here, so new text is laid out with the old
		// values until setData or setHeaders runs.
		cells[row][column] = value;
	}

	/**
	 * Sets the values of this list
	 * 
	 * @param values The new values of this list
	 * @param colors The new colors of this list
	 * @throws IllegalArgumentException
	 */
	public void setData(String[][] values, int[][] colors) throws IllegalArgumentException {
		validateValues(values);
		if (colors == null) {
			// The default colors are white; the array is null when there are no rows or columns.
			colors = newColors(rowCount, columnCount);
		}

		// This rewrites the caller's values and colors arrays. The first half of the rows is
		// colored red and the rest green, and rows 0 to 7 have their first cell replaced so that
		// the labels read down the column.
		if ((HexinMidlet.GetUI().showTrades || HexinMidlet.GetUI().showPie) && !horizontalLayout) {
			// buy rows in red, sell rows in green, labelled vertically
			for (int i = 0; i < colors.length; i++) {
				for (int j = 0; j < colors[0].length; j++) {
					// With eight rows, rows 0 to 3 are red and rows 4 to 7 are green.
					if (i < colors.length / 2) {
						colors[i][j] = 0xff0000;
					} else {
						colors[i][j] = 0x0CFF00;
					}
				}

				if (i == 0) {
					values[i][0] = "主";
				}
				if (i == 1) {
					values[i][0] = "动";
				}
				if (i == 2) {
					values[i][0] = "买";
				}
				if (i == 3) {
					values[i][0] = "入";
				}
				if (i == 4) {
					values[i][0] = "主";
				}
				if (i == 5) {
					values[i][0] = "动";
				}
				if (i == 6) {
					values[i][0] = "卖";
				}
				if (i == 7) {
					values[i][0] = "出";
				}
			}
		}
		this.colors = colors;
		this.cells = values;
		computeWidths();
		// These clamps keep firstColumn and selected in range after the row and column counts
		// change; with no rows, selected ends at 0.
		if (firstColumn >= columnCount) {
			firstColumn = 0;
		}
		if (firstColumn < 0) {
			firstColumn = 0;
		}

		if (selected >= rowCount) {
			selected = rowCount - 1;
		}
		if (selected < 0) {
			selected = 0;
		}
	}

	private static int[][] newColors(int rowCount, int columnCount) {
		int[][] ret = null;
		if (rowCount > 0 && columnCount > 0) {
			ret = new int[rowCount][columnCount];
			for (int i = 0; i < rowCount; i++) {
				for (int j = 0; j < columnCount; j++) {
					ret[i][j] = 0xffffff;
				}
			}
		}
		return ret;
	}

	/**
	 * Checks the input values and defines this list's number of rows and columns
	 * 
	 * @param values The input values to check
	 * @throws IllegalArgumentException
	 */
	private void validateValues(String[][] values) throws IllegalArgumentException {
		// The counts are zeroed before checking, so a rejected array leaves rowCount and
		// columnCount at 0.
		rowCount = 0;
		columnCount = 0;
		if (values == null) {
			throw new IllegalArgumentException("Values cannot be null.");
		}
		rowCount = values.length;
		if (rowCount > 0) {
			// The first row sets columnCount, and every other row must match its length.
			columnCount = values[0].length;
		}

		for (int i = 0; i < values.length; i++) {
			String[] row;
			if ((row = values[i]) == null) {
				throw new IllegalArgumentException("Data cannot contain null rows (row " + i + ").");
			} else if (values[0].length != row.length)
				throw new IllegalArgumentException("Data cannot contain different row lengths (row " + i + ").");
		}
	}

	/**
	 * Computes the horizontal spans of each cell and the vertical spans of each
	 * row, given the text contents of the current list.
	 */
	private void computeWidths() {
		if (cells == null) {
			this.columnCount = 0;
			this.rowCount = 0;
		}
		rowMultiLine = new boolean[this.rowCount];
		rowHeights = new int[this.rowCount];
		cellSpans = new int[this.rowCount][this.columnCount];
		columnWidths = new int[this.columnCount];

		// A single column gets the whole control width; otherwise every column starts at five wide
		// characters (see the constructor).
		int w = (this.columnCount > 1) ? defaultColumnWidth : getWidth();
		for (int i = 0; i < this.columnCount; i++) {
			columnWidths[i] = w;
		}
		int stringWidth = 0;
		int maxStringWidth = 0;

		// Calculate the column width based on the values
		if (cells != null) {
			int top = this.columnCount;
			int left = this.rowCount;

			for (int i = 0; i < top; i++) {
				for (int k = 0; k < left; k++) {
					String data;
					if ((data = cells[k][i]) != null) {
						stringWidth = clearTrack().stringWidth(data.toString());
						maxStringWidth = Math.max(maxStringWidth, stringWidth);
						// number of lines the cell needs
						if (stringWidth > columnWidths[i] && wrapText) {
							// This is the line count rounded up; 130 px of text in a 50 px column
							// gives 2 + 1 = 3 lines. Null cells keep a span of 0.
							cellSpans[k][i] = stringWidth / columnWidths[i]
									+ ((stringWidth % columnWidths[i] == 0) ? 0 : 1);
						} else {
							cellSpans[k][i] = 1;
						}
					}
				}

				// A column only shrinks when its widest text is narrower, and in that case no cell
				// in it was wrapped, so the spans computed above still hold. A frozen column 0
				// keeps the default width.
				if (maxStringWidth > 0 && maxStringWidth < columnWidths[i] && !(fixedFirstColumn && i == 0)) {
					columnWidths[i] = maxStringWidth;
				}
				maxStringWidth = 0;
			}
			if (hasHeaders && headers != null) {
				for (int i = 0; i < top; i++) {
					String data;
					if ((data = headers[i]) != null) {
						// Headers can widen a column only up to defaultColumnWidth. The headers
						// array must have at least columnCount entries.
						if ((stringWidth = getHeaderFont().stringWidth(data.toString())) < defaultColumnWidth) {
							columnWidths[i] = Math.max(stringWidth, columnWidths[i]);
						} else if (stringWidth > columnWidths[i] && stringWidth <= defaultColumnWidth)
							columnWidths[i] = stringWidth;
					}
				}
			}
		}
	}

	private void computeVisibleColumns() {
		// count columns
		int totalWidth = 0;
		int visible = 0;
		if (fixedFirstColumn) {
			totalWidth += columnWidths[fixedColumn] + 10;
		}
		for (int j = firstColumn; j < columnCount; j++) {
			if (fixedFirstColumn && fixedColumn == j) {
				continue;
			}
			// Each column takes its width plus a 10 px margin, and the frozen column is counted
			// first. For example, with width 240 and every column 60 px: the frozen one makes 70,
			// then 140 and 210, and the next one doesn't fit, so visibleColumns = 2. Without
			// wrapText every column is counted.
			if (totalWidth > getWidth() - columnWidths[j] && wrapText) {
				break;
			}
			totalWidth += columnWidths[j] + 10;
			visible++;
		}

		visibleColumns = visible;
	}

	public final void setTitle(String title) {
		this.title = title;
		if (this.title == null) {
			this.title = " ";
		}
	}

	/**
	 * Calculates the number of pages of data in the grid
	 * 
	 * @return The number of pages of data in the grid
	 */
	public final int getPageCount() {
		int realRowCount = rowCount;
		if (columnCount == 1) {
			realRowCount = 0;
			for (int k = 0; k < cellSpans.length; k++) {
				realRowCount += cellSpans[k][0];
			}
		}

		// The page count rounds up; 25 lines with 10 visible rows gives 3 pages. A single-column
		// list counts wrapped lines rather than rows.
		int rowCountRemainder = realRowCount % visibleRows;
		int ret = realRowCount / visibleRows;
		if (rowCountRemainder != 0) {
			ret++;
		}
		return ret;

	}

	/**
	 * Calculates the index of the current page in the grid
	 * 
	 * @return The index of the current page in the grid
	 */
	public final int getPageIndex() {
		int realselected = selected;
		// In a single-column list, the page is the wrapped-line offset of the selection divided by
		// visibleRows.
		if (columnCount == 1) {
			realselected = 0;
			for (int k = 0; k < selected; k++) {
				realselected += cellSpans[k][0];
			}
		}

		return realselected / visibleRows;
	}

	/**
	 * Reflects the current state of this list onto the UI
	 * 
	 * @param g The graphics to render to
	 */
	public synchronized void paint(Graphics g) {
		if (iconMode) {
			paintIcons(g);
			return;
		} else {
			int idx = 0;
			try {
				int top = m_nTop;
				int left = m_nLeft;
				int right = m_nRight;
				int bottom = m_nBottom;

				int i;

				g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, AppConfig.fontSize));

				idx = 1;

				// Clear the background
				g.setColor(0x0);
				g.fillRect(m_nLeft, m_nTop, getWidth(), getHeight());

				// Draw the top bar and title
				BaseUI.drawTitle(g, title);

				if (columnCount > 1) {
					if (HexinMidlet.GetUI().showPie) {
						paintPie(g, cells);
						return;
					} else if (HexinMidlet.GetUI().showTrades && horizontalLayout) {
						paintTrades(g, cells);
						return;
					}
				}

				// page logic
				if (HexinMidlet.GetUI().hasArrowPage) {
					if (((BaseUI) HexinMidlet.GetUI()).hasArrowFlag) {
						paintTable(g, cells);
					}
					if (((BaseUI) HexinMidlet.GetUI()).leftArrowOnly) {
						paintTable(g, cells);
					}
					if (((BaseUI) HexinMidlet.GetUI()).rightArrowOnly) {
						paintTable(g, cells);
					}
				}

				int oldColor = g.getColor();

				// This is recomputed on each paint because paintTable may have moved m_nTop. The
				// header row takes one row unless arrow paging is used.
				visibleRows = (this.m_nBottom - rowHeight - 1 - this.m_nTop) / (rowHeight + 1);

				if (hasHeaders && !HexinMidlet.GetUI().hasArrowPage) {
					visibleRows--;
				}

				// Return if there are no data w/ columns to draw
				if (rowCount == 0 || columnCount == 0) {
					return;
				}

				// Draw the page number, if there is more than one page
				int realRowCount = rowCount;
				idx = 4;

				// Row heights are set from the first column here, before the page count, and again
				// from the visible columns below.
				recordPoint(0, 1);
				if (!AppConfig.touchScreen) {
					if (realRowCount > visibleRows) {
						StringBuffer pagePos = new StringBuffer();
						pagePos.append(getPageIndex() + 1);
						pagePos.append("/");
						pagePos.append(getPageCount());

						Font oldFont = g.getFont();
						g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, AppConfig.smallFontSize));
						if (pagePos.length() > 0) {
							g.setColor(0xffff00);
							// Anchor 40 is BOTTOM | RIGHT, so the page number sits at the right
							// end of the title bar.
							g.drawString(pagePos.toString(), right - 2, top + rowHeight + 1, 40);
						}
						g.setFont(oldFont);
						g.setColor(oldColor);
					} else {
						g.setColor(AppConfig.colorYellow);
						g.drawString(AppConfig.cachedTime, AppConfig.screenWidth, 0, Graphics.TOP | Graphics.RIGHT);

						if (helpIcon == null) {
							helpIcon = ImageUtil.resize(Image.createImage(AppConfig.miniLogoPath),
									AppConfig.fontHeight + 1, AppConfig.fontHeight);
						}
						g.drawImage(helpIcon,
								AppConfig.screenWidth - g.getFont().stringWidth(AppConfig.cachedTime) - AppConfig.fontHeight - 1, 1,
								Graphics.TOP | Graphics.LEFT);
						BaseUI.drawHint(g);
					}

				}

				// A title pushes the table down by one row.
				if (title != null && title.length() != 0) {
					top += rowHeight + 1;
					bottom -= rowHeight + 1;
				}

				idx = 23;
				int topRow = adjustTopIndex();

				// Skip the frozen column when it is the first scrolled column
				if (fixedFirstColumn && firstColumn == fixedColumn) {
					// The frozen column is drawn on its own, so the scrolled columns start after
					// it.
					firstColumn++;
				}
				int startColumn = firstColumn;

				computeVisibleColumns();
				idx = 24;

				int currY = (HexinMidlet.GetUI().hasArrowPage ? m_nTop + 1 : top + 1);
				firstRowY = currY;
				int currX = left + 2;
				int maxY = m_nBottom;

				idx = 241;
				int endRow = Math.min(this.rowCount, topRow + visibleRows);
				int endColumn = Math.min(columnCount, startColumn + visibleColumns);
				recordPoint(startColumn, endColumn);
				// Draw values to the canvas
				idx = 242;
				if (hasHeaders && headers != null) {
					g.setColor(255, 255, 255);

					for (i = 0; i < endColumn; i++) {
						String st = headers[i];
						if (fixedFirstColumn && i == 0) {
							g.drawString(st, currX, currY, Graphics.TOP | Graphics.LEFT);
						} else {
							if (i < startColumn) {
								continue;
							}
							if (i == 0) {
								g.drawString(st, currX, currY, Graphics.TOP | Graphics.LEFT);
							} else {
								// arrow showing that columns are scrolled away to the left
								if (i == startColumn && startColumn > 1) {
									int right1 = columnWidths[0] + 2;
									int top1 = currY + rowHeight / 2;

									g.fillTriangle(right1, top1, right1 + 5, top1 - 5, right1 + 5, top1 + 5);
								}
								// arrow showing that more columns follow on the right
								if (i == endColumn - 1 && endColumn < columnCount) {
									int right1 = getWidth() - 2;
									int top1 = currY + rowHeight / 2;

									g.fillTriangle(right1, top1, right1 - 5, top1 - 5, right1 - 5, top1 + 5);
								}
								if (i == endColumn - 1) {
									// sortColumn is 1-based and its sign gives the direction. For
									// example, -3 marks column 2, with the arrow tip at the bottom
									// of the row.
									if (i == Math.abs(sortColumn) - 1) {
										int right1 = getWidth() - 2 - 12;
										int top1 = currY + ((sortColumn < 0) ? rowHeight - 3 : 3);
										int dir = (sortColumn < 0) ? -1 : 1;
										g.fillTriangle(right1, top1, right1 + 5 * 1, top1 + 5 * dir, right1 - 5, top1 + 5 * dir);
										g.fillRect(right1 - 2, (dir < 0) ? (top1 + 5 * dir - 4) : (top1 + 5 * dir), 4, 4);
										g.drawString(st, getWidth() - 4 - 15, currY, Graphics.TOP | Graphics.RIGHT);
									} else {
										g.drawString(st, getWidth() - 4 - 8, currY, Graphics.TOP | Graphics.RIGHT);
									}
								} else {
									// try to scatter the blanks
									int spaceSum = 0;
									int j;
									for (j = i; j < endColumn; j++) {
										spaceSum += columnWidths[i];
									}
									int gap = (getWidth() - currX - spaceSum) / j;

									if (i == Math.abs(sortColumn) - 1) {
										int right1 = currX + columnWidths[i];
										int top1 = currY + ((sortColumn < 0) ? rowHeight - 3 : 3);
										int dir = (sortColumn < 0) ? -1 : 1;
										g.fillTriangle(right1, top1, right1 + 5 * 1, top1 + 5 * dir, right1 - 5, top1 + 5 * dir);
										g.fillRect(right1 - 2, (dir < 0) ? (top1 + 5 * dir - 4) : (top1 + 5 * dir), 4, 4);
										g.drawString(st, right1 - g.getFont().stringWidth(st) - 8, currY,
												Graphics.TOP | Graphics.LEFT);
									} else {
										g.drawString(st, currX + (columnWidths[i] + gap) / 2, currY,
												Graphics.TOP | Graphics.HCENTER);
									}
								}
							}
						}

						// add 10 for margin
						if ((currX += columnWidths[i] + 10) > getWidth()) {
							break;
						}
					}

					currY += rowHeight;
				} else {
					String tempStr = null;
					// A three-column list without headers shows "<<" or ">>" in the title bar;
					// ">>" wins when both apply.
					if (columnCount == 3 && (startColumn > 1 || endColumn <= 2)) {
						if (startColumn > 1)
							tempStr = "<<";
						if (endColumn <= 2)
							tempStr = ">>";
					}
					if (tempStr != null) {
						BaseUI.drawTitle(g, title);
						g.setColor(0xffffff);
						g.drawString(tempStr, right - 2, top - 1, 40);
					}
				}

				idx = 243;
				// Iterate through the visible rows and draw each one
				for (int k = topRow; k < endRow; k++) {
					rowMultiLine[k] = rowHeights[k] > 1;

					currX = left + 2;

					currY++;
					// Page-scrolling lists draw no row highlight; the highlight covers every line
					// of a wrapped row.
					if (k == selected && !pageScroll) {
						g.setColor(0x5c77c4);
						int x = left + 2;
						int y = currY;
						g.fillRect(x, y, right - 2, (rowHeight + 1) * rowHeights[k]);
					}

					for (i = 0; i < endColumn; i++) {
						String st = cells[k][i];

						g.setColor(colors[k][i]);
						if (fixedFirstColumn && i == 0) {
							drawText(g, st, currX, currY, columnWidths[i], rowHeights[k], maxY, Graphics.TOP | Graphics.LEFT,
									wrapText);
						} else {
							if (i < startColumn) {
								continue;
							}
							if (i == 0) {
								drawText(g, st, currX, currY, columnWidths[i], rowHeights[k], maxY, Graphics.TOP | Graphics.LEFT,
										wrapText);
							} else if (i == endColumn - 1) {
								// The last visible column is aligned to the right edge.
								drawText(g, st, m_nRight - 4, currY, columnWidths[i], rowHeights[k], maxY, Graphics.TOP | Graphics.RIGHT,
										wrapText);
							} else {
								// try to scatter the blanks
								int spaceSum = 0;
								int j;
								for (j = i; j < endColumn; j++) {
									spaceSum += columnWidths[i];
								}
								int gap = (m_nRight - currX - spaceSum) / j;
								drawText(g, st, currX + (columnWidths[i] + gap) / 2, currY, columnWidths[i], rowHeights[k], maxY,
										Graphics.TOP | Graphics.HCENTER, wrapText);
							}
						}

						if ((currX += columnWidths[i] + 10) > m_nRight) {
							break;
						}
					}

					idx = 10;
					if ((currY + rowHeight) + rowHeight > top + bottom) {
						break;
					}
					// The next row starts below all of this row's lines.
					currY += rowHeight * rowHeights[k];
				}
				g.setColor(oldColor);
			} catch (Exception e) {
				String tag = "ListCtrl-" + idx + ";" + 0 + e.toString();
			}
		}
		return;
	}

	/**
	 * Draws text, wrapped onto the following lines if needed
	 * 
	 * @param g           The graphics object to draw with
	 * @param s           The text to draw, "--" if null
	 * @param x           The x coordinate of the text
	 * @param y           The y coordinate of the text
	 * @param w           The maximum number of horizontal pixels before wrapping
	 * @param lines       The number of text lines of the cell
	 * @param maxY        The bottom margin to stop drawing on
	 * @param alignment   The anchor of the text
	 * @param drawAllText Whether to wrap the text onto more lines
	 */
	public static void drawText(Graphics g, String s, int x, int y, int w, int lines, int maxY, int alignment,
			boolean drawAllText) {
		// A null cell is drawn as "--". Text is drawn on one line when wrapping is off, when the
		// cell has one line, or when the text fits.
		if (s == null) {
			s = "--";
		}
		Font font = g.getFont();
		String[] array = new String[lines];
		StringBuffer text = new StringBuffer("");
		if (!drawAllText || lines <= 1 || !(font.stringWidth(s) > w)) {
			if (y + g.getFont().getHeight() <= maxY)
				g.drawString(s, x, y, alignment);
		} else {
			int j = 0;
			// Characters are added until the next one would overflow w; the line is then drawn and
			// a new one begins with that character.
			for (int k = 0; k < s.length(); k++) {
				if (font.stringWidth(s.charAt(k) + text.toString()) <= w) {
					text.append(s.charAt(k));
				} else {
					// the line is full, draw it and start the next one
					array[j] = text.toString();
					text.delete(0, text.length());
					text.append(s.charAt(k));
					// Lines past maxY are not drawn, but y still moves down.
					if (y + g.getFont().getHeight() <= maxY)
						g.drawString(array[j], x, y, alignment);
					y += font.getHeight();
					j++;
				}
			}
			s = text.toString();
			if (y + g.getFont().getHeight() <= maxY)
				g.drawString(s, x, y, alignment);
		}
	}

	private int adjustTopIndex() {
		try {
			int i = firstRow;

			// The selection is above the top, so the list goes back by one row, or by a full page
			// when pageScroll is set; for example, firstRow 20 with 10 visible rows becomes 10.
			if (selected < firstRow) {
				if (pageScroll) {
					firstRow -= visibleRows;

					return i - visibleRows;
				} else {
					firstRow -= 1;
					i -= 1;
					return i;
				}

			}

			// Scrolling forward is done by keyPressed and pageDown; here the selection is only
			// clamped to the last row.
			if (cells != null) {
				int cellLength = cells.length;
				if (selected >= cellLength) {
					selected = cellLength - 1;
				}
			}

		}

		catch (Exception e) {
			HexinMidlet.GetUI().logError("ListCtrlGF-" + 0, e.toString());
		}
		return firstRow;

	}

	private Image helpIcon;

	/**
	 * Computes the index of the first icon row to draw so that the selection
	 * stays visible
	 */
	private int computePage() {

		int pagesFlipped = 0;
		// Returns the first icon row to draw, so that the selection lies in the last of pageRows
		// rows. With pageCols 3, pageRows 3 and selected 10: 11 / 3 = 3, plus 1 for the remainder,
		// gives 4 rows, so drawing starts at row 1.
		int last = (selected + 1) / pageCols;
		int rowNumberRemainder = ((selected + 1) % pageCols);
		if (rowNumberRemainder != 0) {
			last++;
		}
		pagesFlipped = last - pageRows;

		if (pagesFlipped < 0) {
			pagesFlipped = 0;
		}

		return pagesFlipped;
	}

	/**
	 * Returns the index of the currently selected row in this list
	 * 
	 * @return The index of the currently selected row in this list, or -1 if no
	 *         rows are present
	 */
	public final int getSelectedIndex() {
		if (rowCount > 0) {
			return selected;
		}
		return -1;
	}

	/**
	 * Detects whether scrolling up is possible
	 * 
	 * @return True if scrolling up is possible, else false
	 */
	public final boolean canScrollUp() {
		// Scrolling is possible when the UI has another page or the list is past its first page.
		if (HexinMidlet.GetUI() == null) {
			return false;
		}

		if (!HexinMidlet.GetUI().hasPrevPage()) {
			if ((getPageIndex() <= 0)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Detects whether scrolling down is possible
	 * 
	 * @return True if scrolling down is possible, else false
	 */
	public final boolean canScrollDown() {
		if (HexinMidlet.GetUI() == null) {
			return false;
		}

		if (!HexinMidlet.GetUI().hasNextPage()) {
			if ((getPageIndex() + 1 >= getPageCount()) || getPageIndex() < 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Detects whether there is more content that has not yet been displayed
	 * 
	 * @return True if there is more content that has not yet been displayed, else
	 *         false
	 */
	public final boolean hasMore() {
		if (iconMode) {
			// In icon mode there is more to show when the icons don't fit on one page.
			if (rowCount > pageSize) {
				return true;
			}
			return false;
		} else {
			if (canScrollUp() || canScrollDown()) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Changes the selection to the previous screen of items
	 */
	public final void pageUp() {
		if (firstRow > 0) {
			int y = 0;
			// This walks backward from the selection, adding line counts, until a page is filled;
			// the row where it stops becomes the new top.
			for (int k = selected; k >= 0; k--) {
				y += rowHeights[k];
				if (y > visibleRows) {
					selected = k;
					break;
				}
				selected = k;
			}

			firstRow = selected;
			if (firstRow < 0)
				firstRow = 0;
			if (selected < 0)
				selected = 0;
		} else {
			// On the first page with no earlier page, the trades view switches to the pie chart,
			// and lastSelected is left as it was.
			if (!HexinMidlet.GetUI().requestPrevPage() && HexinMidlet.GetUI().showTrades) {
				HexinMidlet.GetUI().showPie = !HexinMidlet.GetUI().showPie;
				HexinMidlet.GetUI().showTrades = !HexinMidlet.GetUI().showTrades;
				return;
			}
		}
		lastSelected = selected;
	}

	/**
	 * Changes the selection to the next screen of items
	 */
	public final void pageDown() {
		int y = 0;
		// In the pie view, and in the horizontal trades view, this key switches between the two
		// charts instead of paging.
		if (HexinMidlet.GetUI().showPie) {
			HexinMidlet.GetUI().showPie = !HexinMidlet.GetUI().showPie;
			HexinMidlet.GetUI().showTrades = !HexinMidlet.GetUI().showTrades;
			return;
		} else if (HexinMidlet.GetUI().showTrades && horizontalLayout) {
			HexinMidlet.GetUI().showPie = !HexinMidlet.GetUI().showPie;
			HexinMidlet.GetUI().showTrades = !HexinMidlet.GetUI().showTrades;
			return;
		}

		// This walks forward from firstRow, adding line counts. selected stops on the first row
		// that doesn't fit, or becomes rowCount when all of them fit.
		for (int k = firstRow; k < rowCount; k++) {
			y += rowHeights[k];
			if (y > visibleRows) {
				selected = k;
				break;
			}
			selected = k + 1;
		}

		if (selected <= rowCount - 1) {
			int tmp = selected;
			int x = 0;
			for (int k = tmp; k < rowCount; k++) {
				x += rowHeights[k];
			}

			// the last page is not full, align it to the end of the list
			if (x < visibleRows) {
				// This backs up from the last row so that the final page is full. With 25 one-line
				// rows, visibleRows 10 and firstRow 10, the walk above stops at 20. Only 5 rows
				// remain, so the top moves to 15 and rows 15 to 24 are shown.
				y = 0;
				for (int m = rowCount - 1; m > 0; m--) {
					y += rowHeights[m];
					if (y > visibleRows) {
						selected = m + 1;
						break;
					}
					selected = m;
				}

			}
		}
		// The position is reset only when the UI accepts the request for a next page.
		if (selected > rowCount - 1) {
			if (HexinMidlet.GetUI().requestNextPage()) {
				selected = 0;
				firstRow = 0;
			}
		} else {
			firstRow = selected;
		}

		lastSelected = selected;
	}

	/**
	 * Returns the number of text lines of the given row
	 * 
	 * @return The number of text lines of the given row
	 */
	public final int getRowHeight(int row) {
		return rowHeights[row];
	}

	private boolean recordPoint(int startColumn, int endColumn) {
		boolean hasMulti = false;
		if (rowHeights == null || cellSpans == null) {
			return hasMulti;
		}

		for (int k = 0; k < rowCount; k++) {
			if (fixedFirstColumn) {
				// With a frozen column, each row's height starts again from that column. Otherwise
				// rowHeights only grow between computeWidths calls.
				rowHeights[k] = Math.max(cellSpans[k][0], 1);
			}
			for (int i = startColumn; i < endColumn; i++) {
				rowHeights[k] = Math.max(cellSpans[k][i], rowHeights[k]);
			}
			if (rowHeights[k] > 1) {
				hasMulti = true;
			}
		}
		return hasMulti;
	}

	/**
	 * 解析字符串的整数和小数部分
	 * 
	 * @param data The number text
	 * @param n    The number of decimal digits to keep
	 * @return The digits as an integer, leading zeros of a number below one dropped
	 */
	public static int parseFixed(String data, int n) {
		// Keeps n decimals and joins them to the integer part, padding with zeros. For example,
		// ("12.3456", 2) gives 1234, ("3", 2) gives 300 and ("0.05", 3) gives "050", then 50. A
		// number that doesn't fit in an int, such as ("30000000.00", 2), prints the exception and
		// returns 0.
		if (data == null || data.equals("") || data.equals("0")) {
			return 0;
		}
		String decimal = null;
		int result = 0;
		int i = data.indexOf(".");
		String integral = null;
		integral = i < 0 ? data : data.substring(0, i);
		decimal = i < 0 ? "" : data.substring(i + 1, data.length());
		if (decimal.length() > n) {
			decimal = decimal.substring(0, n);
		}
		while (decimal.length() < n) {
			decimal += "0";
		}

		data = null;
		if (integral.equals("0")) {
			// Leading zeros are dropped one at a time; an all-zero fraction such as "000" shrinks
			// to "0" and returns 0.
			while (decimal.startsWith("0")) {
				if (decimal.equals("0")) {
					return 0;
				}
				decimal = decimal.substring(1, decimal.length());
			}
			data = decimal;
		} else {
			data = integral + decimal;
		}
		try {
			result = Integer.parseInt(data);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public final int getTabValue(int tabIndex) {
		return tabValues[tabIndex];
	}

	public final void setTab(int page) {
		tabIndex = 0;
		// Page 3 and any value not listed select tab 0.
		switch (page) {
		case 1:
			tabIndex = 1;
			break;
		case 2:
			tabIndex = 2;
			break;
		case 3:
			tabIndex = 0;
			break;
		}

	}

	public final void paintTable(Graphics g, String[][] tags) {
		// draw accounts list tab
		if (tags == null)
			return;

		g.setColor(0x0);
		g.fillRect(0, AppConfig.fontHeight + 1, getWidth(), m_nBottom - AppConfig.fontHeight - 1);
		g.setColor(0xffffff);
		int rightPadding = 0;
		// Each tab gets an equal share of the clip width. The current tab grows by fontWidth and
		// the others shrink by the same amount, so they show only their first two characters;
		// every title needs at least two.
		int tabWidth = g.getClipWidth() / tabTitles.length;
		String tabBuf = null;
		int tabY = AppConfig.fontHeight + 1 + 2;

		int tabX = AppConfig.fontWidth / 2;

		int len = tabTitles.length;
		for (int k = 0; k < len; k++) {
			// the current tab is wider and shows its whole title
			if (k == tabIndex) {
				tabBuf = tabTitles[k];
				rightPadding = AppConfig.fontWidth;
			} else {
				tabBuf = tabTitles[k];
				tabBuf = tabBuf.substring(0, 2) + "..";
				rightPadding = -AppConfig.fontWidth;
			}

			g.setColor((k == tabIndex) ? 0x5c77c4 : 0x9fdeff);
			g.fillRoundRect(tabX + 2, tabY, tabWidth - 4 + rightPadding, AppConfig.fontHeight + 2, 8, 8);
			g.setColor((k == tabIndex) ? 0xffffff : 0x0);
			g.drawString(tabBuf, tabX + (tabWidth + rightPadding) / 2, tabY, Graphics.TOP | Graphics.HCENTER);
			tabX += tabWidth + rightPadding;
		}

		// underline of the tabs
		g.setColor(0x5c77c4);
		g.fillRect(0, tabY + AppConfig.fontHeight, g.getClipWidth(), 2);
		tabY += AppConfig.fontHeight + 2;

		int line = tags.length;
		BaseItem[][] tempStocks2 = new BaseItem[line][1];

		int tabWidth_2 = AppConfig.screenWidth - 5 - ColorBarItem.padding - 2 * AppConfig.fontWidth;
		for (int k = 0; k < line; k++) {
			for (int j = 0; j < tags[0].length; j++) {

				if (j == 0) {
					tempStocks2[k][j] = new ColorBarItem();
					if (!tags[k][j + 3].equals("0") && tags[k][j + 3].indexOf("-") >= 0)
						tempStocks2[k][j].selected = false;
					else
						tempStocks2[k][j].selected = true;
					tempStocks2[k][j].setText(tags[k][j]);
					tempStocks2[k][j].setHint(tags[k][j + 2]);

					// Column 2 is read with two decimals, so that 100.00 fills the whole bar. For
					// example, "50.00" with tabWidth_2 = 200 gives 5000 * 100 * 200 / 1000000 =
					// 100 px. A result of 0 is raised to 2 px so that the bar stays visible.
					int strenth = (parseFixed(tags[k][j + 2], 2) * 100 * tabWidth_2 / 1000000);
					if (strenth == 0)
						strenth = 2;

					// Column 3 is read with three decimals and scaled down seven times more than
					// the width; "7.000" with tabWidth_2 = 200 gives 7000 * 100 * 200 / 7000000 =
					// 20 px. An exact "0" gives no height, and any other value that rounds to 0
					// gets 2 px.
					int top = (parseFixed(tags[k][j + 3], 3) * 100 * tabWidth_2 / (1000000 * 7));

					if (tags[k][j + 3].equals("0"))
						top = 0;
					else if (top == 0)
						top = 2;
					tempStocks2[k][j].setWidth(strenth);
					tempStocks2[k][j].setHeight(top);
				}
			}
		}

		drawGrid(g, tempStocks2, colors, 0, AppConfig.screenWidth - 10, AppConfig.screenHeight - 5
				- AppConfig.getTitleHeight() - tabY, 5, tabY, false, false);

		// This moves the list's own top edge below the tabs and bar rows; paint recomputes
		// visibleRows from m_nTop right after this call.
		m_nTop = AppConfig.fontHeight / 2 + tabY + (AppConfig.fontHeight + 1) * line;
		return;
	}

	public final void paintTrades(Graphics g, String[][] tags) {
		int startX = 5;
		int startY = AppConfig.fontHeight + 1 + 5;
		String titleTrade = "逐笔成交成交量统计";
		g.setColor(0xffffff);
		g.drawString(titleTrade, startX, startY, Graphics.TOP | Graphics.LEFT);
		drawArrow(g, AppConfig.screenWidth - 20, startY, 17, 8, 8, 8, true);

		int line = tags.length;
		int axisX = 0;

		int h = AppConfig.fontHeight + 2;
		int axisWidth = AppConfig.screenWidth - 10 - AppConfig.fontWidth - 1;
		int axisHeight = AppConfig.screenHeight - (AppConfig.fontHeight + 1) - 20 - AppConfig.commandHeight;
		axisX = startX + AppConfig.fontWidth + 1;
		int axisY = startY + 20 + 5;
		int rectHeight = 8 * h;
		int halfHeight = rectHeight / 2;

		int FronWidth = AppConfig.fontWidth;

		int red = 0xff0000;
		g.setColor(red);
		g.drawRect(startX, axisY, FronWidth + 1, rectHeight);

		// vertical labels of the buy and sell halves
		int top = axisY;
		g.drawString("主", startX, top + rectHeight / 4 - 2 * AppConfig.fontHeight, Graphics.TOP | Graphics.LEFT);
		g.drawString("动", startX, top + rectHeight / 4 - AppConfig.fontHeight, Graphics.TOP | Graphics.LEFT);
		g.drawString("买", startX, top + rectHeight / 4, Graphics.TOP | Graphics.LEFT);
		g.drawString("入", startX, top + rectHeight / 4 + AppConfig.fontHeight, Graphics.TOP | Graphics.LEFT);
		g.drawString("主", startX, top + rectHeight / 4 + halfHeight - 2 * AppConfig.fontHeight, Graphics.TOP | Graphics.LEFT);
		g.drawString("动", startX, top + rectHeight / 4 + halfHeight - AppConfig.fontHeight, Graphics.TOP | Graphics.LEFT);
		g.drawString("卖", startX, top + rectHeight / 4 + halfHeight, Graphics.TOP | Graphics.LEFT);
		g.drawString("出", startX, top + rectHeight / 4 + halfHeight + AppConfig.fontHeight, Graphics.TOP | Graphics.LEFT);
		// Column 0 is left out of the grid; it holds the single characters that setData writes for
		// the vertical layout.
		BaseItem[][] tempStocks2 = new BaseItem[line][tags[0].length - 1];

		for (int k = 0; k < line; k++) {
			for (int j = 1; j < tags[0].length; j++) {

				if (j == 1) {
					tempStocks2[k][j - 1] = new LegendItem();
					tempStocks2[k][j - 1].setText(tags[k][j]);
					tempStocks2[k][j - 1].selected = true;
					// The first four rows are buy rows in red shades; the last four are sell rows
					// in green shades.
					switch (k) {
					case 0:
						tempStocks2[k][j - 1].highlightColor = 0xff0000;
						break;
					case 1:
						tempStocks2[k][j - 1].highlightColor = 0xbe0404;
						break;
					case 2:
						tempStocks2[k][j - 1].highlightColor = 0x850202;
						break;
					case 3:
						tempStocks2[k][j - 1].highlightColor = 0x470303;
						break;
					case 4:
						tempStocks2[k][j - 1].highlightColor = 0x0cff00;
						break;
					case 5:
						tempStocks2[k][j - 1].highlightColor = 0x0cba03;
						break;
					case 6:
						tempStocks2[k][j - 1].highlightColor = 0x088402;
						break;
					case 7:
						tempStocks2[k][j - 1].highlightColor = 0x055301;
						break;
					}
				} else {
					tempStocks2[k][j - 1] = new LabelItem();
					tempStocks2[k][j - 1].setText(tags[k][j]);
					tempStocks2[k][j - 1].selected = false;
				}
			}
		}
		drawGrid(g, tempStocks2, colors, red, axisWidth, axisHeight, axisX, axisY, true, false);
	}

	public final void paintPie(Graphics g2, String[][] tags) {
		if (tags == null)
			return;

		Graphics g = g2;
		int r = 0;
		// rMax keeps the pie clear of the title and of the legend below it.
		int rMax = AppConfig.fontHeight / 2;
		int heightMax = AppConfig.getContentHeight() - AppConfig.getFontLineHeight() - rMax - 2 * (AppConfig.fontHeight + 1);

		if (heightMax > AppConfig.screenHeight)
			r = AppConfig.screenHeight / 2;
		else
			r = heightMax / 2;

		if (tags == null)
			return;
		int arc = 0;

		int[] 值 = new int[tags.length];
		String[] labels = new String[tags.length];
		int 总值 = 0;
		for (int k = 0; k < tags.length; k++) {
			for (int j = 0; j < tags[k].length; j++) {
				if (j == 3) {
					// Column 3 holds a whole percentage followed by "%"; it becomes degrees
					// rounded to the nearest one, so 25% gives (9000 + 50) / 100 = 90 and 33%
					// gives (11880 + 50) / 100 = 119. A row whose number fails to parse is skipped
					// and keeps 0 degrees.
					int pos = tags[k][j].indexOf("%");
					String data = tags[k][j].substring(0, pos);
					int value = 0;
					if (data != null)
						try {
							value = Integer.parseInt(data);
						} catch (Exception e) {
							continue;
						}
					// the last segment takes the rest of the circle
					if (k == tags.length - 1)
						arc = 360 - 总值;
					else
						arc = (360 * value + 50) / 100;
					// The last row takes whatever remains of 360, so the slices always add up to a
					// full circle even after rounding.
					值[k] = arc;
					总值 += arc;
				}
				if (j == 1) {
					labels[k] = tags[k][j];
				}
			}

		}

		// segments after the fourth are taken in reverse order
		int[] src = new int[值.length];
		for (int j = src.length - 1, k = 0; k < 值.length; k++) {
			if (k > 3)
				src[k] = 值[j--];
			else
				src[k] = 值[k];
		}

		int offset = 0;
		int x = AppConfig.screenWidth / 2 - r + 5;
		for (int k = src.length - 1; k >= 0; k--) {

			// Indexes 4 to 7 hold the reversed rows, so their greens run from dark to bright. This
			// way each slice has the same color as its legend entry; for example, row 4 ends up at
			// index 7 and gets 0x0cff00, as in the legend.
			switch (k) {
			case 0:
				g.setColor(0xff0000);
				break;
			case 1:
				g.setColor(0xbe0404);
				break;
			case 2:
				g.setColor(0x850202);
				break;
			case 3:
				g.setColor(0x470303);
				break;
			case 4:
				g.setColor(0x055301);
				break;
			case 5:
				g.setColor(0x088402);
				break;
			case 6:
				g.setColor(0x0cba03);
				break;
			case 7:
				g.setColor(0x0cff00);
				break;
			}

			g.fillArc(x, AppConfig.getFontLineHeight() + rMax, 2 * (r - rMax), 2 * (r - rMax), offset - 270, src[k]);
			offset += src[k];
		}

		g.setColor(0xffffff);
		int line = 2;
		BaseItem[][] tempStocks2 = new BaseItem[line][labels.length / 2];
		int[][] tempColors = new int[line][labels.length / 2];
		for (int k = 0; k < labels.length; k++) {
			if (k < labels.length / 2) {
				tempStocks2[0][k] = new LegendItem();
				tempStocks2[0][k].setText(labels[k]);
				tempStocks2[0][k].selected = true;

				switch (k) {
				case 0:
					tempStocks2[0][k].highlightColor = 0xff0000;
					break;
				case 1:
					tempStocks2[0][k].highlightColor = 0xbe0404;
					break;
				case 2:
					tempStocks2[0][k].highlightColor = 0x850202;
					break;
				case 3:
					tempStocks2[0][k].highlightColor = 0x470303;
					break;
				}
			} else {
				tempStocks2[1][k - labels.length / 2] = new LegendItem();
				tempStocks2[1][k - labels.length / 2].setText(labels[k]);
				tempStocks2[1][k - labels.length / 2].selected = true;
				switch (k - labels.length / 2) {
				case 0:
					tempStocks2[1][k - labels.length / 2].highlightColor = 0x0cff00;
					break;
				case 1:
					tempStocks2[1][k - labels.length / 2].highlightColor = 0x0cba03;
					break;
				case 2:
					tempStocks2[1][k - labels.length / 2].highlightColor = 0x088402;
					break;
				case 3:
					tempStocks2[1][k - labels.length / 2].highlightColor = 0x055301;
					break;
				}
			}

		}
		drawGrid(g, tempStocks2, tempColors, 0xff0000, AppConfig.screenWidth - 4, (AppConfig.fontHeight + 1) * 2, 2,
				AppConfig.getContentHeight() - (AppConfig.fontHeight + 1) * 2 - rMax, true, false);
		g.setColor(0xffffff);
		drawArrow(g, AppConfig.screenWidth - 20, 2 * r, 17, 8, 8, 8, false);
	}

	private static int drawArrow(Graphics g, int x, int y, int w, int h, int tail_w, int tail_h, boolean isUp) {
		// The tip is at (x, y). When isUp is true, the base and tail lie below the tip; otherwise
		// they lie above it.
		int x1 = x - (w / 2);
		int y1 = 0;
		y1 = (isUp) ? y + h : y - h;

		int x2 = x + (w / 2);
		int x3 = x - (tail_w / 2);
		int y3 = 0;
		y3 = (isUp) ? y1 : y1 - tail_h;
		g.fillTriangle(x1, y1, x, y, x2, y1);
		g.fillRect(x3, y3, tail_w, tail_h);

		return 0;
	}

	/**
	 * Draws the items in a grid, with optional grid lines in the specified color
	 * 
	 * @param g         The graphics context to draw with
	 * @param stocks    The items to draw
	 * @param colors    The color of each item
	 * @param color     The color to use for rendering the grid lines
	 * @param width     The maximum pixel width to render
	 * @param height    The pixel height available
	 * @param x         The x coordinate to start rendering at
	 * @param y         The y coordinate to start rendering at
	 * @param needLines Whether to draw the grid lines
	 * @param bg        Whether to draw all items in white
	 * @return -1 if there are no items, 0 if a row does not fit within the
	 *         provided height, else 1
	 */
	private static int drawGrid(Graphics g, BaseItem[][] stocks, int[][] colors, int color, int width, int height, int x,
			int y, boolean needLines, boolean bg) {
		if (stocks == null) {
			return -1;
		}

		int rowHeight = AppConfig.fontHeight + 2;

		// Rows are always fontHeight + 2 high; height is used only to report whether that row
		// height fits, through the return value.
		int realRowHeight = height / stocks.length;

		int line = stocks.length;
		int colums = stocks[0].length;
		// This is the width of one column; the total width is cut down to a whole number of
		// columns. stocks[0] sets the column count for every row.
		int colHeight = width / colums;
		width = colums * colHeight;
		height = line * rowHeight;

		int colX = 0;
		for (int a = 0; a < line; a++) {
			if (needLines) {
				g.setColor(color);
				g.drawLine(x, y + a * rowHeight, x + width, y + a * rowHeight);
			}

			for (int i = 0; i < colums; i++) {
				if (needLines && a == 0) {
					g.setColor(color);
					// The vertical lines are drawn once, on the first row, across the full grid
					// height.
					g.drawLine(x + i * colHeight, y, x + i * colHeight, y + height);
				}

				colX = x + i * colHeight + 1 + 1;

				if (bg) {
					stocks[a][i].draw(g, colX, y + 1 + 1 + a * rowHeight, 0xffffff);
				} else {
					stocks[a][i].draw(g, colX, y + 1 + 1 + a * rowHeight, colors[a][i]);
				}
			}
		}
		if (needLines) {
			g.setColor(color);
			g.drawLine(x + width, y, x + width, y + height);
			g.drawLine(x, y + height, x + width, y + height);
		}

		if (rowHeight > realRowHeight)
			return 0;
		return 1;
	}

	/**
	 * Requests the icons that are not loaded yet
	 */
	public final void loadIcons(BaseUI midlet) {
		if (itemIds == null || itemIds.length <= 0) {
			return;
		}

		IntStack fetchArray = new IntStack();

		Object obj = null;
		for (int i = 0; i < itemIds.length; i++) {
			// Only icons that aren't already loaded are requested.
			if ((obj = BaseUI.loadImage(itemIds[i])) == null) {
				fetchArray.push(itemIds[i]);
			}
		}

		if (fetchArray.size() > 0) {
			midlet.requestResources(fetchArray);
		}
	}

	/**
	 * Turning icon mode off keeps the last icon layout.
	 */
	public final void setIconMode(boolean iconMode, BaseUI midlet) {
		this.iconMode = iconMode;
		if (iconMode) {
			loadIcons(midlet);
			layoutIcons();
		}
	}

	/**
	 * Chooses the number of icon rows and columns per page from the screen and
	 * icon sizes, and resets the selection
	 */
	public final void layoutIcons() {
		int pageXCount = 0;
		if (itemIds != null && itemIds.length > 0) {
			pageXCount = itemIds.length;
		}
		// The grid is sized from the first icon, or from the placeholder image (id -1) when that
		// icon isn't loaded.
		Image first = BaseUI.loadImage(pageXCount > 0 ? itemIds[0] : -1);
		if (first == null) {
			first = BaseUI.loadImage(-1);
		}
		int imageWidth = first.getWidth();
		int imageHeight = first.getHeight();
		if (!largeIcons) {
			imageHeight += AppConfig.fontHeight;
		}
		int tempWidth = 0;
		if (AppConfig.screenWidth < AppConfig.screenHeight) {
			// In portrait this counts how many icon rows fit vertically; in landscape, how many
			// icons fit across.
			tempWidth = (m_nBottom - m_nTop - offsetY - AppConfig.fontHeight - 2) / imageHeight;
			// set page resolutions
			if (pageXCount <= 4) {
				pageCols = 2;
				pageRows = 2;
			} else if (pageXCount > 9 && tempWidth >= 4) {
				pageCols = 3;
				pageRows = 4;
			} else if (tempWidth < 3) {
				pageCols = 3;
				pageRows = tempWidth;
			} else {
				pageCols = 3;
				pageRows = 3;
			}
		} else {
			tempWidth = (m_nRight - m_nLeft) / imageWidth;
			// set page resolutions
			if (pageXCount <= 4) {
				pageCols = 2;
				pageRows = 2;
			} else if (pageXCount > 9 && tempWidth >= 4) {
				pageCols = 4;
				pageRows = 3;
			} else if (tempWidth < 3) {
				pageCols = 3;
				pageRows = tempWidth;
			} else {
				pageCols = 3;
				pageRows = 3;
			}
		}
		// Laying out again resets the selection, the offsets and the page.
		pageSize = pageCols * pageRows;
		selected = 0;
		offsetX = 0;
		offsetY = 0;
		layoutDone = false;

		pageIndex = 0;
		cellWidth = (m_nRight - m_nLeft) / pageCols;
		cellHeight = (m_nBottom - m_nTop) / pageRows;
	}

	public final void paintIcons(Graphics g) {
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, AppConfig.fontSize));
		if (showBackground) {
			int width = g.getClipWidth();
			int height = g.getClipHeight();
			if (getBackground() != null) {
				g.setColor(0xd4d4d4);

				g.fillRect(0, m_nTop + AppConfig.fontHeight + 1, m_nRight,
						AppConfig.screenHeight - AppConfig.fontHeight - 1);
				g.drawImage(background, g.getClipX() + g.getClipWidth() / 2, g.getClipY()
						+ g.getClipHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);

			} else {
				g.setColor(0xffffff);

				g.fillRect(0, m_nTop + AppConfig.fontHeight + 1, m_nRight,
						AppConfig.screenHeight - AppConfig.fontHeight - 1);
			}

		} else {
			g.setColor(0xffffff);

			g.fillRect(0, m_nTop + AppConfig.fontHeight + 1, m_nRight,
					AppConfig.screenHeight - AppConfig.fontHeight - 1);
		}

		BaseUI.drawTitle(g, title);
		BaseUI.drawHint(g);

		if (helpIcon == null) {
			try {
				helpIcon = ImageUtil.resize(Image.createImage(AppConfig.miniLogoPath),
						AppConfig.fontHeight + 1, AppConfig.fontHeight);
				g.drawImage(helpIcon,
						AppConfig.screenWidth - g.getFont().stringWidth(AppConfig.cachedTime) - AppConfig.fontHeight - 1, 1,
						Graphics.TOP | Graphics.LEFT);
			} catch (Exception e) {
				// the logo is optional
			}
		} else {
			g.drawImage(helpIcon,
					AppConfig.screenWidth - g.getFont().stringWidth(AppConfig.cachedTime) - AppConfig.fontHeight - 1, 1,
					Graphics.TOP | Graphics.LEFT);
		}

		g.setColor(AppConfig.colorYellow);
		g.drawString(AppConfig.cachedTime, AppConfig.screenWidth, 0, Graphics.TOP | Graphics.RIGHT);

		int imageX = m_nLeft + offsetX;
		int imageY = m_nTop + offsetY + AppConfig.fontHeight + 2;
		layoutDone = false;

		try {
			g.setColor(0);

			Image nullImage = BaseUI.loadImage(-1);

			Font font = g.getFont();

			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, AppConfig.smallFontSize));

			int id = 0;
			Image image = null;
			// Drawing starts at the first icon of the row pageIndex.
			for (int k = pageIndex * pageCols; k < itemIds.length; k++) {
				id = itemIds[k];
				image = BaseUI.loadImage(id);
				if (image == null) {
					image = nullImage;
				}

				// lay out the grid from the first icon
				if (!layoutDone) {
					int rightBorder = m_nRight;
					if (itemIds != null && itemIds.length > pageRows * pageCols)
						rightBorder -= AppConfig.marginSize;
					// The cell size is taken again from the first icon drawn. A margin of
					// marginSize is kept for the slider when the icons don't fit on one page.
					cellWidth = (rightBorder - imageX) / pageCols;
					cellHeight = (m_nBottom - imageY) / pageRows;

					int imageWidth = image.getWidth();
					imageHeight = image.getHeight();
					imageX = m_nLeft + cellWidth / 2;

					if (largeIcons)
						imageY = m_nTop + cellHeight / 2 + AppConfig.fontHeight + 2;
					else
						imageY = m_nTop + cellHeight / 2 + AppConfig.fontHeight + 2
								- AppConfig.fontHeight / 2;
					layoutDone = true;
				}

				if (largeIcons) {
					g.drawImage(image, imageX, imageY, Graphics.HCENTER | Graphics.VCENTER);
					g.setColor(0x788ecc);
					int radius = image.getWidth() + 8;
					g.fillRoundRect(imageX - radius / 2, imageY - image.getHeight() / 2 - 4, radius, image.getHeight()
							+ AppConfig.fontHeight + 8, 5, 5);

				} else {
					String text = cells[k][0];
					if (k == selected) {
						// The highlight is as wide as the wider of the label and the icon, plus 8
						// px; the second, inner rectangle leaves a 1 px border.
						int width = Math.max(g.getFont().stringWidth(text), image.getWidth()) + 8;
						g.setColor(0x0195c5);

						g.fillRoundRect(imageX - width / 2, imageY - image.getHeight() / 2 - 4, width, image.getHeight()
								+ AppConfig.fontHeight + 8, 8, 8);
						g.setColor(0x0caee2);
						g.fillRoundRect(imageX - width / 2 + 1, imageY - image.getHeight() / 2 - 4 + 1, width - 2, image
								.getHeight()
								+ AppConfig.fontHeight + 8 - 2, 8, 8);
						g.setColor(0xffffff);
						g.drawString(text, imageX, imageY + imageHeight / 2, Graphics.TOP | Graphics.HCENTER);
					} else {
						g.setColor(0x0);
						g.drawString(text, imageX, imageY + imageHeight / 2, Graphics.TOP | Graphics.HCENTER);
					}
					g.drawImage(image, imageX, imageY, Graphics.HCENTER | Graphics.VCENTER);
				}
				g.setFont(font);

				imageX += cellWidth;
				// A row wraps once the next center would pass within half a cell of the right
				// edge; drawing stops the same way at the bottom.
				if (imageX > m_nRight - cellWidth / 2) {
					imageY += cellHeight;
					imageX = m_nLeft + cellWidth / 2;
					if (imageY > m_nBottom - cellHeight / 2) {
						break;
					}
				}

			}

			// draw slider
			if (itemIds != null && itemIds.length > pageRows * pageCols) {
				int startX = m_nLeft + offsetX;
				int startY = m_nTop + offsetY + AppConfig.fontHeight + 2;
				// The slider position is the pixel offset of the selected icon row.
				int count = cellHeight * (selected / pageCols);
				int max = getHeight() + cellHeight
						* (itemIds.length / pageRows + itemIds.length % pageRows - pageCols);
				FixedPoint.drawSlider(g, startX, startY, getWidth(), getHeight() - AppConfig.fontHeight, count,
						max - AppConfig.fontHeight);
			}
		} catch (Exception e) {
			// a failed icon leaves the rest undrawn
		}

	}

	public final Image getBackground() {
		// A failed load is tried again on the next call.
		if (background == null) {
			background = ImageUtil.loadImage("/background.png");
		}
		return background;
	}

	/**
	 * Handles key events in icon mode
	 * 
	 * @param key The key code
	 * @return True if the key was handled, else false
	 */
	public final boolean handleImageKey(int key) {
		if (key == AppConfig.keyUp) {
			// Moving up from the top row, or left from the first icon, does nothing. Moving down
			// stops at the last icon.
			if (selected < pageCols) {
				return true;
			}
			selected -= pageCols;
			pageIndex = computePage();
		} else if (key == AppConfig.keyDown) {
			selected += pageCols;
			if (selected >= rowCount) {
				selected = rowCount - 1;
			}
			pageIndex = computePage();
		} else if (key == AppConfig.keyLeft) {
			if (selected <= 0) {
				return true;
			}
			selected--;
			pageIndex = computePage();
		} else if (key == AppConfig.keyRight) {
			if (selected >= rowCount - 1) {
				return true;
			}
			selected++;
			pageIndex = computePage();
		} else {
			if (key != AppConfig.keyFire) {
				return false;
			}
			if (selected >= 0 && selected < rowCount) {
				HexinMidlet.GetUI().openItem((short) selected);
			}
		}
		lastSelected = selected;
		HexinMidlet.GetUI().repaint();
		return true;
	}

	/**
	 * Restores the last selection when the same key is typed again
	 * 
	 * @param c The character to interpret
	 * @return True if the character was handled, else false
	 */
	public final boolean handleKeyChar(char c) {
		// Typing the same character again restores lastSelected; a new character resets it to 0
		// and is not handled. lastKey is static and shared by every list.
		if (c == lastKey) {
			selected = lastSelected;
			return true;
		}
		lastKey = c;
		lastSelected = 0;
		return false;
	}

	public boolean keyPressed(int key) {
		if (iconMode) {
			return handleImageKey(key);
		}

		// The horizontal trades view takes the down key without acting on it.
		if (HexinMidlet.GetUI().showTrades && key == AppConfig.keyDown && horizontalLayout) {
			return true;
		}

		if (key == AppConfig.keyUp) {
			if (pageScroll) {
				pageUp();
			} else if (selected > 0) {
				selected--;
			} else {
				// wrap around to the last page
				if (!HexinMidlet.GetUI().requestPrevPage()) {
					// Wraps to the last row and sets the top so that the final rows fill the
					// screen. If every row fits, firstRow stays where it was.
					int sum = 0;
					int k = rowCount - 1;
					for (; k >= 0; k--) {
						sum += rowHeights[k];
						if (sum > visibleRows) {
							firstRow = k + 1;
							break;
						}
					}
					selected = rowCount - 1;
				}
			}

			HexinMidlet.GetUI().repaint();

		} else if (key == AppConfig.keyDown) {
			if (pageScroll) {
				pageDown();
			} else if (selected < rowCount - 1) {
				selected++;

				// scroll until the selected row fits on the screen
				int o = 0;
				// Once the rows from firstRow through selected take more than visibleRows lines,
				// the top moves to the lowest row that still lets them fit. With one-line rows,
				// visibleRows 10 and selected 10, firstRow becomes 1.
				for (int i = firstRow; i <= selected; i++) {
					o += rowHeights[i];
					if (o > visibleRows) {
						int len = 0;
						int firstRowRaw = firstRow;
						firstRow = selected;
						for (int k = selected; k >= firstRowRaw; k--) {
							len += rowHeights[k];
							if (len <= visibleRows) {
								firstRow = k;
							}
						}
						break;
					}
				}
			} else {
				// The list goes back to its top whether or not a next page was given.
				HexinMidlet.GetUI().requestNextPage();
				selected = 0;
				firstRow = 0;
			}
			HexinMidlet.GetUI().repaint();
		} else if (key == AppConfig.keyFire) {
			if (selected < rowCount) {
				HexinMidlet.GetUI().openItem((short) selected);
			}
		} else if (key == AppConfig.keyLeft) {
			// Columns scroll only when the first column is frozen, and the left scroll stops at
			// column 1, just after it.
			if (firstColumn > 1 && fixedFirstColumn) {
				firstColumn--;
			}
			HexinMidlet.GetUI().repaint();
		} else if (key == AppConfig.keyRight) {
			if (firstColumn < columnCount - 1 && fixedFirstColumn && firstColumn + visibleColumns < columnCount) {
				firstColumn++;
			}
			HexinMidlet.GetUI().repaint();
		} else if (key == AppConfig.keyBack) {
			pageDown();
			HexinMidlet.GetUI().repaint();
		} else if (key == AppConfig.keyMenu) {
			pageUp();
			HexinMidlet.GetUI().repaint();
		} else if (key > '0' && key <= '9') {
			// Keys 1 to 9 select and open rows 0 to 8; '0' is not handled.
			int index = key - '0' - 1;
			if (numberKeys && index < rowCount) {
				selected = index;
				HexinMidlet.GetUI().openItem((short) index);
			}
		} else {
			return false;
		}
		lastSelected = selected;
		return true;
	}

	/**
	 * 向右滚动一列, 已显示到最后一列时回到首列
	 */
	public final void nextColumn() {
		if (firstColumn + visibleColumns < columnCount) {
			firstColumn++;
		} else {
			firstColumn = 0;
		}
	}

	public final void scrollTo(int row) {
		// The top row changes only when a full page of rows fits from it.
		if (row >= 0 && row <= rowCount - visibleRows) {
			firstRow = row;
		}
	}

	/**
	 * Removes the cell values and resets the layout
	 * 
	 * @param resetSelected True if the currently selected row should be reset to 0,
	 *                      else false
	 */
	public final synchronized void clear(boolean resetSelected) {
		if (resetSelected) {
			selected = 0;
			if (columnCount < firstColumn && fixedFirstColumn && firstColumn == fixedColumn)
				firstColumn = 0;
			firstRow = 0;
		}
		// rowCount 0 makes paint return before drawing rows; the layout arrays stay as they are
		// until computeWidths runs again.
		cells = null;
		colors = null;
		headers = null;
		rowCount = 0;
		columnCount = 0;
	}

}
