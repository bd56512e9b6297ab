/*
 * Touch and gesture handling for a table-style list built on ListCtrl. In icon mode a tap maps to
 * a grid cell through selectAt, which selects the cell on press and opens it on release.
 * Otherwise, taps in the tab strip switch pages, taps in the header scroll columns, and taps below
 * the header resolve to a data row. Gestures 1 and 2 become right and left key presses, and 4 and
 * 8 page or scroll down and up. pointerMoved keeps atEdge current, so vertical gestures in icon
 * mode act only near the right margin.
 */
package unnamed;

import app.HexinMidlet;

/**
 * <p>Desc: 表格模式的ListCtrl</p>
 */
public class ListPanel
	extends ListCtrl {
	/**
	 * True only while a drag in icon mode, with more than one page, is within marginSize of the
	 * right edge; onGesture reads it.
	 */
	public boolean atEdge = false;

	public ListPanel(int top, int
					   left, int bottom,
					   int right) {
		super(top, left, bottom, right);
		super.setTrackPosBufDepth(5);
	}

	/**
	 * 根据点击位置确定选中项
	 * @param x int 点击位置
	 * @param y int 点击位置
	 * @param open boolean 打开选中项
	 * @return boolean 是否选中
	 */
	public final boolean selectAt(int x,
							 int y
							 , boolean open) {
		// The grid starts one font height plus one pixel below m_nTop. For example, with left 0
		// and cellWidth 40, x 95 gives col 2; with top 0, fontHeight 12 and cellHeight 30, y 50
		// gives row 1.
		int col = (x - m_nLeft) / super.cellWidth;
		int row = (y - m_nTop - AppConfig.fontHeight - 1) / super.cellHeight;
		// Rejects taps outside the page grid, past the last item, or above the grid. The last test
		// is needed because integer division truncates small negative offsets to row 0.
		if (col < 0 || row < 0 || col >= super.pageCols ||
			row >= super.pageRows || (row + super.pageIndex) * super.pageCols + col >= rowCount ||
			y < m_nTop + AppConfig.fontHeight + 1) {
			return false;
		}

		// Item index is (visible row + pageIndex) * columns + col; for example, row 1, pageIndex
		// 2, 4 columns and col 3 give 15.
		selected = (row + super.pageIndex) * super.pageCols + col;
		lastSelected = selected;
		// Repaints synchronously, so the new highlight is drawn before openItem runs.
		HexinMidlet.GetUI().repaint();
		HexinMidlet.GetUI().serviceRepaints();

		if (open) {
			HexinMidlet.GetUI().openItem( (short)selected);
		}
		return true;
	}

	public boolean pointerPressed(int
								  x,
								  int y) {
		super.pointerPressed(x, y);
		if (iconMode) {
			return selectAt(x, y, false);
		}

		// Rows start at firstRowY, shifted down one row height when a header row is drawn.
		int rowY = firstRowY;
		if (hasHeaders) //表头
		{
			rowY += rowHeight;
		}

		if (y > rowY && y < m_nBottom) {
			// Dividing by rowHeight plus a 1-pixel separator gives a relative value. The loop then
			// adds getRowHeight from firstRow and takes the first index whose running total
			// exceeds that value; if none does, row keeps the relative value.
			int row = (y - rowY) / (1 + rowHeight); //得到相对row
			int currY = 0;
			for (int i = firstRow; (i >= 0) && (i < rowCount); i++) {
				currY += getRowHeight(i);

				if (currY > row) {
					row = i;
					break; //找到相对row
				}
			}
			// Selection moves to the tapped row unless page scrolling is on and the current item's
			// mask lacks the 131072 bit.
			if (!pageScroll ||
				HexinMidlet.GetUI().currentItem().maskFlags(131072) == 131072) {
				//转到选中行
				lastSelected = row;
				super.selected = row;
				lastSelected = selected;
				super.setSelected(selected);
			}
			if (pageScroll &&
				HexinMidlet.GetUI().currentItem().maskFlags(131072) == 131072) {
				// With page scrolling on and that bit set, pageScroll is cleared only for a
				// synchronous repaint and then restored.
				boolean temp = super.pageScroll;
				super.pageScroll = false;
				HexinMidlet.GetUI().repaint();
				HexinMidlet.GetUI().serviceRepaints();
				super.pageScroll = temp;
			}
			else {
				HexinMidlet.GetUI().repaint();
			}

			return true;
		}

		return false;
	}

	/**
	 * 移动指针
	 * @param x int
	 * @param y int
	 * @return boolean
	 */
	public final boolean pointerMoved(int
									  x,
									  int y) {
		if (iconMode && getPageCount() > 1) {
			if (x >= m_nRight - AppConfig.marginSize) {
				atEdge = true;
			}
			else {
				atEdge = false;
			}
		}
		else {
			atEdge = false;
		}
		return super.pointerMoved(x, y);
	}

	public void onGesture(int gesture) {
		switch (gesture) {
			case 1:
				keyPressed(AppConfig.keyRight);
				break;
			case 2:
				keyPressed(AppConfig.keyLeft);
				break;
			// In list mode a downward gesture turns a page when the UI reports one; otherwise it
			// scrolls a single row through moveCursor.
			case 4:
                // 下翻
                if (iconMode) {
                    if (atEdge) {
                        keyPressed(AppConfig.keyDown);
                    }
                } else {
                    if (HexinMidlet.GetUI().hasNextPage()) {
                        pageDown();
                    }
                    else {
                        moveCursor(true);
                        HexinMidlet.GetUI().repaint();
                    }
                }
				break;
			case 8:
                //上翻
                if (iconMode) {
                    if (atEdge) {
                        keyPressed(AppConfig.keyUp);
                    }
                } else {
                    if (HexinMidlet.GetUI().hasPrevPage()) {
                        pageUp();
                    }
                    else {
                        moveCursor(false);
                        HexinMidlet.GetUI().repaint();
                    }
                }
				break;
		}
	}

	/**
	 * 移动光标
	 * @param down boolean 向下移动
	 */
	private void moveCursor(boolean down)
	{
	  // Scrolls one row, then pulls the selection back into the visible window; for example, after
	  // scrolling down to firstRow 5, a selection of 4 becomes 5.
	  if(down)
	  {
		 scrollTo(firstRow + 1);
		 if (selected < firstRow)
		 {
			setSelected(firstRow);
		 }
	  }
	  else
	  {
		 scrollTo(firstRow - 1);
  		 // With firstRow 3 and visibleRows 6 the last visible row is 8, so a selection at 9 is
  		 // clamped to 8.
  		 if (selected > firstRow + visibleRows - 1)
  		 {
           setSelected(firstRow + visibleRows - 1);
  		 }
	  }

	}

	public boolean pointerReleased(int
								   x,
								   int y) {
		super.pointerReleased(x, y);
		if (iconMode) {
			return selectAt(x, y, true);
		}
		// The tab strip runs from one font height to twice that plus 5 pixels, split into equal
		// tabs. For example, screen 240 with 4 tabs gives 60-pixel tabs, so x 130 picks tab 2; the
		// modulo keeps the index within tabTitles.
		if (HexinMidlet.GetUI().hasArrowPage && y >= AppConfig.fontHeight &&
			y <= 2 * AppConfig.fontHeight + 5) {
			//tab栏
			int col = x / (AppConfig.screenWidth / tabTitles.length) % tabTitles.length;
			tabIndex = col;
			HexinMidlet.GetUI().repaint();
			HexinMidlet.GetUI().changePage( (char) getTabValue(col), true);
			return true;
		}
		int rowY = firstRowY;
		if (hasHeaders) //表头
		{
			rowY += rowHeight;
		}
		// Header taps scroll columns: a tap near the right end presses right, and a tap on the
		// first scrolled column (after the fixed column, if any) presses left.
		if (y < rowY && y > firstRowY) {
			//表头
			int[] widths = columnWidths;
			int endIndex = firstColumn + visibleColumns - 1;
			// When the visible window runs past the last column, header taps are consumed without
			// scrolling.
			if (endIndex >= widths.length) {
				return true;
			}
			int left = fixedFirstColumn ? widths[0] : 0;
			int right = left + widths[firstColumn] + 10;
			if (x > getWidth() -
				widths[endIndex] + 10) {
				keyPressed(AppConfig.keyRight);
			}
			else if (x > left && x < right) {
				keyPressed(AppConfig.keyLeft);
			}
			return true;
		}
		if (y > rowY && y < m_nBottom) {
			int row = (y - rowY) / (1 + rowHeight); //得到相对row
			int currY = 0;
			for (int i = firstRow; i <
				 rowCount; i++) {
				currY += getRowHeight(i);

				if (currY > row) {
					row = i;
					break; //找到相对row
				}
			}
			if (!pageScroll ||
				HexinMidlet.GetUI().currentItem().maskFlags(131072) == 131072) {
				//转到选中行
				lastSelected = row;
				super.selected = row;
				lastSelected = selected;
			}
			// In autoPage or touchPage mode a row tap also pages down before setSelected reapplies
			// the selection.
			if ( (HexinMidlet.GetUI().autoPage) || (HexinMidlet.GetUI().touchPage)) {
                pageDown();
            }
			setSelected(super.selected);
			HexinMidlet.GetUI().repaint();
			// The item is opened only when row is below rowCount.
			if (row < rowCount)
			{
				HexinMidlet.GetUI().openItem( (short) row);
			}

			return true;
		}

		return false;
	}
}
