/*
 * Table view that splits row data into side-by-side ListCtrl sub-tables and paints them under a
 * title. setData cuts the rows into blocks of visibleRows, one block per group; the group count is
 * layout.subType, or 1 without a layout. Each block is copied into a new page-scrolling,
 * non-wrapping ListCtrl placed in a half-width column. paint fills the area black, draws each
 * sub-table, then the title.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * <p>Description: 多行多列表形数据浏览控件</p>
 */
public final class TableView extends ListPanel {
	/**
	 * 多个ListCtrl显示子数据块
	 */
	private Vector tables = new Vector();

	/**
	 *
	 * @param top int
	 * @param left int
	 * @param bottom int
	 * @param right int
	 */
	public TableView(int
					 top, int left, int bottom, int right) {
		super(top, left, bottom,
			  right);
	}

	/**
	 * 设置显示数据，重载函数
	 * @param data String[][] 以二维数组方式传入的表格数据
	 * @param colors int[][] 字体颜色
	 */
	public final void setData(String[][] data, int[][] colors) {
		// Null data leaves the previous sub-tables in place.
		if (data != null) {
			int row = 0; //行数
			int col = 0; //列数
            tables.removeAllElements();
			if ( (row = data.length) > 0) {
				col = data[0].length;
			}

			//如果颜色为空，设置为默认颜色
			if (colors == null) {
				colors = newColors(row, col);
			}

			//确定表格要显示的列数——根据子数据类型
			int group = 1; //子数据段数
			if (layout != null) {
				group = layout.subType;
			}
			//计算每个子区域的宽度
			int width = (m_nRight - m_nLeft - 2) / 2;
			int l = m_nLeft, r = m_nLeft + width;
			for (int k = 0; k < group; k++) {
				//初始化
				ListCtrl table = new ListCtrl(m_nTop, l, m_nBottom, r);
                String[][] tabData=new String[visibleRows][col];
                int[][] tabColors=new int[visibleRows][col];
                // Block k starts at row k*visibleRows; for example, visibleRows 10 and 25 rows
                // give the third table rows 20-24. Its remaining rows keep null strings and color
                // 0.
                int offset=k*visibleRows;
                for (int i = 0; i < visibleRows&&offset<row; i++, offset++) {
                  System.arraycopy(data[offset],0,tabData[i],0,col);
                  System.arraycopy(colors[offset],0,tabColors[i],0,col);
                }
				table.pageScroll = true;
				table.wrapText = false;
                table.setData(tabData, tabColors);
				tables.addElement(table);
				//设置子ListCtrl区域
				l += width + 2;
				r = l + width;
			}
		}
	}

	public final void paint(Graphics g) {
		//背景
		g.setColor(0);
		g.fillRect(m_nLeft, m_nTop, getWidth(), getHeight());
		for (int i = 0; i < tables.size(); i++) {
			ListCtrl table = (ListCtrl) tables.elementAt(i);
			table.paint(g);
		}
		//绘制标题
		BaseUI.drawTitle(g, super.title);
	}

	public final boolean keyPressed(int keyCode) {
		return super.keyPressed(keyCode);
	}

	private static int[][] newColors(int row, int col) {
		// Returns null when there are no rows or columns; otherwise every cell is white.
		if (row <= 0 || col <= 0) {
			return null;
		}
		int[][] colors = new int[row][col];
		for (int i = 0; i < row; i++) {
			for (int j = 0; j < col; j++) {
				colors[i][j] = 0x00FFFFFF;
			}
		}
		return colors;
	}

}
