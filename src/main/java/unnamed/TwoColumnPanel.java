/*
 * Shows one list of rows as two side-by-side lists: even-indexed rows go to a left ListCtrl and
 * odd ones to a right ListCtrl, each half the panel wide. Keys are sent to both lists so they
 * scroll together, vertical gestures are turned into keys, and the Fire key opens the data row of
 * the left selection. paint() draws both lists, then the title, then red cell edges read from
 * layout.
 */
package unnamed;

import app.HexinMidlet;

import javax.microedition.lcdui.Graphics;

/**
 * 双列列表控件
 */
public final class TwoColumnPanel extends ListPanel {

	/**
	 * <p>
	 * 左列
	 * </p>
	 * .
	 */
	private ListCtrl leftColumn;

	/**
	 * <p>
	 * 右列
	 * </p>
	 * .
	 */
	private ListCtrl rightColumn;

	/**
	 * TwoColumnPanel的构造函数
	 * 
	 * @param top
	 *            上部位置坐标
	 * @param left
	 *            左边部位置坐标
	 * @param bottom
	 *            下部位置坐标
	 * @param right
	 *            右边部位置坐标
	 */
	public TwoColumnPanel(int top, int left, int bottom, int right) {
		super(top, left, bottom, right);
		// Two pixels are kept between the columns: for left 0 and right 240, length is 119, so the
		// columns span 0–119 and 121–240.
		int length = (right - left - 2) / 2;

		// 左列初始化. 位置位于控件的左半部
		leftColumn = new ListCtrl(top, left, bottom, left + length);

		// 右列初始化. 位置位于控件的右半部
		rightColumn = new ListCtrl(top, right - length, bottom, right);

		leftColumn.pageScroll = rightColumn.pageScroll = true;
		leftColumn.wrapText = rightColumn.wrapText = false;
	}

	/**
	 * <p>
	 * 设置数据
	 * </p>
	 * . 偶数下标的行显示在左列, 奇数下标的行显示在右列
	 * 
	 * @param data
	 *            Text列表数据
	 * @param color
	 *            颜色列表
	 */
	public final void setData(String[][] data, int[][] color) {

		String text[][] = null;

		int num = 0;

		if (data != null) {
			int item = data.length;
			if (item > 0) {
				// Every row is taken to be as wide as the first one.
				num = data[0].length;
			}
			if (color == null) {
				color = newColors(item, num);
			}

			// Both columns get (item + 1) / 2 rows; with 5 rows the left gets data rows 0, 2 and
			// 4, and the right gets rows 1 and 3, its third row holding only nulls.
			text = new String[(item + 1) / 2][num];

			String rightText[][] = new String[(item + 1) / 2][num];

			int leftColors[][] = new int[(item + 1) / 2][num];

			int rightColors[][] = new int[(item + 1) / 2][num];

			// 分列 分别在左列和右列显示
			for (int i = 0; i < item; ++i) {
				if ((i % 2) == 0) {
					System.arraycopy(data[i], 0, text[i / 2], 0, num);
					System.arraycopy(color[i], 0, leftColors[i / 2], 0, num);
				} else {
					System.arraycopy(data[i], 0, rightText[i / 2], 0, num);
					System.arraycopy(color[i], 0, rightColors[i / 2], 0, num);
				}
			}

			// 设置数据
			leftColumn.setData(text, leftColors);
			rightColumn.setData(rightText, rightColors);
		}
	}

	/**
	 * <p>
	 * 重载父类的paint函数，在屏幕上绘制控件
	 * </p>
	 * 
	 * @param g
	 *            渲染Graphics对象
	 */
	public final void paint(Graphics g) {
		g.setColor(0x0);
		g.fillRect(m_nLeft, m_nTop, getWidth(), getHeight());

		// 左列列表
		if (leftColumn != null) {
			leftColumn.paint(g);
		}

		// 右列列表
		if (rightColumn != null) {
			rightColumn.paint(g);
		}

		BaseUI.drawTitle(g, title);

		drawArrows(g);
	}

	/**
	 * 绘制单元格的红色边线
	 * 
	 * @param g
	 */
	private void drawArrows(Graphics g) {

		if (layout == null) {
			return;
		}

		int[] types = layout.types;

		int half = (m_nRight - m_nLeft) / 2;
		// 首行的纵坐标
		int firstY = m_nTop + rowHeight + 1;

		for (int i = 0; i < types.length; ++i) {
			int type = types[i];
			// 高16位为行号(从1开始), 低16位为边线类型
			int row = ((type & 0xffff0000) >> 16) - 1;
			int side = type & 0x0000ffff;

			boolean flag = (row % 2 == 0);
			// Both columns use the left column's firstRow, which assumes the two lists scroll
			// together.
			int k = row / 2 - leftColumn.firstRow;

			int x22 = (flag ? m_nLeft : m_nRight - half);
			int y22 = firstY + k * (rowHeight + 1);

			g.setColor(0xff0000);

			switch (side) {
			case 0x0001: // 右边线
				g.drawLine(x22 + half - 1, y22, x22 + half - 1, y22 + rowHeight);
				break;

			case 0x0010: // 左边线
				g.drawLine(x22, y22, x22, y22 + rowHeight);
				break;

			case 0x0100: // 下边线
				g.drawLine(x22, y22 + rowHeight, x22 + half - 1, y22 + rowHeight);
				break;

			case 0x1000: // 上边线
				g.drawLine(x22, y22, x22 + half, y22);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * <p>
	 * 按键事件处理
	 * </p>
	 * 
	 * @param keyCode
	 *            按键值
	 * @return 是否有列表处理了该按键
	 */
	public final boolean keyPressed(int keyCode) {
		boolean leftHandled = false;
		boolean rightHandled = false;

		// 确定键打开左列当前行: 左列第 r 行是数据的第 2r 行
		if (keyCode == AppConfig.keyFire && leftColumn != null) {
			// Left row r holds data row 2r, so the index is doubled; this key is not passed on to
			// the lists.
			return HexinMidlet.GetUI().openItem((short) (leftColumn.selected * 2));
		}

		// 向列表发送按钮事件
		if (leftColumn != null) {
			// Both lists always get the key, whatever the other returns, so their selection and
			// scroll stay in step.
			leftHandled = leftColumn.keyPressed(keyCode);
		}

		if (rightColumn != null) {
			rightHandled = rightColumn.keyPressed(keyCode);
		}

		if (leftHandled || rightHandled) {
			return true;
		}

		return false;
	}

	/**
	 * 手势事件框架
	 * 
	 * @param direction
	 *            - 手势的方向
	 */
	public final void onGesture(int direction) {
		switch (direction) {
		case GestureArea.POINTER_MOVETO_RIGHT:
			break;

		case GestureArea.POINTER_MOVETO_LEFT:
			break;

		case GestureArea.POINTER_MOVETO_DOWN:
			// A downward swipe acts as the menu key and an upward swipe as the back key on both
			// lists; horizontal swipes do nothing.
			leftColumn.keyPressed(AppConfig.keyMenu);
			rightColumn.keyPressed(AppConfig.keyMenu);
			break;

		case GestureArea.POINTER_MOVETO_UP:
			leftColumn.keyPressed(AppConfig.keyBack);
			rightColumn.keyPressed(AppConfig.keyBack);
			break;

		default:
			break;
		}
	}

	/**
	 * m 行 n 列的默认颜色
	 * 
	 * @param m
	 *            行数
	 * @param n
	 *            列数
	 * @return 默认颜色白色
	 */
	private static int[][] newColors(int m, int n) {
		// Returns null when either dimension is zero or less.
		if ((m <= 0) || (n <= 0)) {
			return null;
		}

		int[][] color = new int[m][n];

		for (int r = 0; r < m; ++r) {
			for (int c = 0; c < n; ++c) {
				color[r][c] = 0xffffff;
			}
		}

		return color;
	}
}
