/*
 * Cascading popup menu built from a DataRecord tree, where each record's chars array holds child
 * indexes into the record array. The constructor takes the record at rootIndex, and loadFromNode
 * turns its children into rows, building a child PopupMenu for each branch row. Drawing anchors
 * the menu above the content bottom, adds scroll bars when rows exceed the visible window, and
 * then draws the open submenu beside the selected row. Keys and taps pass down the chain according
 * to subOpen and each menu's focused flag, and selectedId reads the id from the deepest open
 * submenu.
 */
package unnamed;

import app.HexinCanvas;
import app.HexinMidlet;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * <p>Description: 弹出式多级菜单</p>
 */
public final class PopupMenu
	extends GestureArea {
	/**
	 * 可显示的项目数
	 */
	private int visibleRows = 7;
	/**
	 * 列表项id列表
	 */
	private int[] itemIds = null;
	/**
	 * 列表项
	 */
	private String[] items = null;
	/**
	 * 子菜单
	 */
	private PopupMenu[] subMenus = null;
	/**
	 * 子菜单是否打开
	 */
	private boolean subOpen = false;
	/**
	 * 列表项个数
	 */
	private int itemCount = 0;
	/**
	 * 根项在节点数组中的索引
	 */
	private int rootIndex = -1;

	/**
	 * Root record for this menu; the constructor assigns it before loadFromNode, which reads it.
	 */
	private DataRecord node = null;

	/**
	 * 选中项-在列表ID数组中的索引
	 */
	public int selected = 0;
	/**
	 * 第一个可见项
	 */
	private int firstVisible = 0;
	/**
	 * 最后一个可见项
	 */
	private int lastVisible = 0;
	/**
	 * 所属画布
	 */
	private HexinCanvas ownerCanvas;
	/**
	 * 行高
	 */
	private int rowHeight;
	/**
	 * 列表框的宽度
	 */
	public int menuWidth;

	private boolean upPressed = false;
	private boolean downPressed = false;
	/**
	 * 本菜单是否有焦点
	 */
	private boolean focused = true;

	/**
	 * The starting bounds span the canvas width and half the content height; drawMenu overwrites
	 * them on every paint.
	 */
	public PopupMenu(HexinCanvas canvas,
					 DataRecord[] items,
					 int rootIndex) {
		super(0,
			  0,
			  canvas.getWidth(),
			  AppConfig.getContentHeight() / 2);

		ownerCanvas = canvas;
		this.rootIndex = rootIndex;
		if (items != null) {
			node = items[this.rootIndex];

			//初始化相关数据结构
			loadFromNode(items, this.rootIndex);
			if (this.items != null) {
				itemCount = this.items.length;
			}

			// Short menus shrink the window; for example, 3 items give visibleRows 3 and a window
			// of 0..2.
			visibleRows = Math.min(itemCount, visibleRows);
			firstVisible = 0;
			lastVisible = visibleRows - 1;
		}
	}

	/**
	 * 根据所给的根项相对索引初始化PopUpbar
	 * @param root int
	 */
	private void loadFromNode(DataRecord[] nodes,
							  int root) {
		if (nodes == null || nodes.length == 0 || root < 0) {
			return;
		}

		// The first pass counts rows so that the three parallel arrays are sized exactly, and the
		// fill pass below must follow the same rules. When the root is a branch (isType3Sub5),
		// each child is one row. Otherwise, each branch child is replaced by its own children, and
		// each leaf child is one row.
		int itemCount = 0; //节点个数
		//确定popup的行数
		if (node.charCount() <= 0) {
			return;
		}
		for (int i = 0; i < node.charCount(); i++) {
			if (node.isType3Sub5() || ! (nodes[node.chars[i]].isType3Sub5())) {
				itemCount += 1;
			}
			else { //非叶节点且不长开式,浏览下一级枝节点
				itemCount += nodes[node.chars[i]].charCount();
			}
		}
		int[] itemIds = new int[itemCount];
		String[] items = new String[itemCount];
		PopupMenu[] menus = new PopupMenu[itemCount];

		int index = 0;
		//填充数据
		if (node.charCount() > 0) {
			for (int i = 0; i < node.charCount(); i++) {
				// Under a branch root, each child becomes a row, with a child menu when that child
				// is itself a branch; child menus start unfocused.
				if (node.isType3Sub5()) {
					itemIds[index] = node.chars[i];
					items[index] = nodes[node.chars[i]].key;
					menus[index] = null;
					if (nodes[node.chars[i]].isType3Sub5()) {
						menus[index] = new PopupMenu(ownerCanvas, nodes, itemIds[index]);
						menus[index].focused = false;
					}

					index++;
				}
				else { //展开二级枝节点
					DataRecord pNode = nodes[node.chars[i]];
					if (pNode.isType3Sub5()) {
						for (int j = 0; j < pNode.charCount(); j++) {
							DataRecord cNode = nodes[pNode.chars[j]];
							itemIds[index] = pNode.chars[j];
							items[index] = cNode.key;
							// Inlined grandchildren get a child menu only if they are branches
							// that have children.
							if (cNode.charCount() > 0 && cNode.isType3Sub5()) {
								menus[index] = new PopupMenu(ownerCanvas, nodes, itemIds[index]);
								menus[index].focused = false;
							}
							index++;
						}
					}
					else {
						itemIds[index] = node.chars[i];
						items[index] = pNode.key;
						index++;
					}
				}
			}
			this.itemIds = itemIds;
			setItems(items, null, menus);
			// selected is 0 at this point, so the submenu of the first row starts open and is
			// drawn beside the menu immediately.
			if (subMenus != null &&
				subMenus[selected] != null) {
				subOpen = true;
			}
		}

	}

	/**
	 * Resets itemCount and can only shrink visibleRows; lastVisible is reset from it, and
	 * firstVisible is left as it is.
	 */
	public final void setItems(String[] items, int[] colors, PopupMenu[]
							   menus) {
		if (items != null) {
			itemCount = items.length;
		}
		else {
			itemCount = 0;
		}
		this.items = items;

		if (colors == null) { //设置默认颜色
			newColorArray(itemCount);
		}
		this.subMenus = menus;
		this.visibleRows = Math.min(itemCount, visibleRows);
		lastVisible = visibleRows - 1;
	}

	private static int[] newColorArray(int size) {
		// Returns null for a non-positive size; otherwise every entry gets the same default color.
		if (size <= 0) {
			return null;
		}
		int[] colors = new int[size];
		for (int i = 0; i < colors.length; i++) {
			colors[i] =
				0x9DDEFC;
		}
		return colors;
	}

	public final void paint(Graphics g) {
		drawMenu(g, g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
	}

	/**
	 * Recomputes the row height, the width (widest item plus 10-pixel margins on each side) and
	 * the bounds on every call. The bounds are stored in m_nLeft through m_nBottom, so isInside
	 * and the pointer handlers use the last drawn position.
	 */
	private void drawMenu(Graphics g,
						  int x,
						  int maxTop,
						  int clipWidth,
						  int clipHeigth) {
		rowHeight = AppConfig.getBaseFont().getHeight();
		menuWidth = measureMaxWidth(AppConfig.getBaseFont()) + 10 + 10;
		int panelTop = 0, panelBtm = 0;
		int diff = 0;
		int color = g.getColor();
		//算出菜单上边、下边的y值，若上边低于给定位置，则向上平移
		panelBtm = AppConfig.getContentHeight() + AppConfig.getRowHeight() - 2;
		panelTop = panelBtm - rowHeight * (lastVisible - firstVisible + 1) -
			4;
		// For a submenu, maxTop is the parent row's midpoint, and a top computed below it shifts
		// the whole panel up by the difference. The top-level call passes the clip y, and a value
		// of zero skips the shift.
		if ( (diff = panelTop - maxTop) > 0 && maxTop != 0) {
			panelTop -= diff;
			panelBtm -= diff;
		}
		int y = panelTop + 2; //绘制列表项区域的起始位置
		// Each scroll bar takes one extra row. The up bar is added above the items; the down bar
		// also moves the items up a row, so the bottom row is left free for it.
		if (canScrollUp()) {
			//存在上滚bar，留出空间
			panelTop -= rowHeight;
		}
		if (canScrollDown()) {
			panelTop -= rowHeight;
			y -= rowHeight;
		}

		// For example, screen 240, width 100 and x 180 move the menu to x 138.
		if (x + menuWidth > AppConfig.screenWidth) { //菜单超出屏幕的向左平移
			x = AppConfig.screenWidth - menuWidth - 2;
		}
		super.m_nLeft = x;
		super.m_nTop = panelTop;
		super.m_nRight = x + this.menuWidth;
		super.m_nBottom = panelBtm;
		//绘制菜单背景
		g.setColor(0x20377A);
		g.fillRect(x, panelTop, menuWidth, panelBtm - panelTop);
		//边框
		g.setColor(0x5C77C4);
		g.drawRect(x, panelTop, menuWidth, panelBtm - panelTop);

		if (canScrollUp()) { //存在上滚bar，显示
			int barTop = panelTop; //滚动bar的上边
			int centerX = x + menuWidth / 2;
			int centerY = barTop + rowHeight / 4; //中心点
			if(upPressed){
				g.setColor(0x5C77C4);
				g.fillRect(x+2,barTop,menuWidth-3,rowHeight);
			}
			g.setColor(0xBBDDFF);
			FixedPoint.drawTaperedBarRotated(g, true, centerX, centerY, 6);

		}
		if (canScrollDown()) { //绘制下滚bar
			int centerX = x + menuWidth / 2; //下滚bar水平中点
			int centerY = //垂直中点，从底边向上浮动1/4行
				panelBtm - rowHeight / 4;
			if(downPressed){
                g.setColor(0x5C77C4);
                g.fillRect(x+2,panelBtm-rowHeight,menuWidth-3,rowHeight);
            }
			g.setColor(0xBBDDFF);
			FixedPoint.drawTaperedBarRotated(g, false, centerX, centerY, 6);
		}
        boolean subDrawn=false;
        int subWindowY=0;

		// Records the y of the selected row while its submenu is open, so the child is drawn after
		// all rows, on top of them and beside that row.
		for (int i = firstVisible; i <= lastVisible; i++) {
			//绘制itemsbar
            if(i==selected&&subOpen) {
              subDrawn=true;
              subWindowY=y;
            }

			if (i == selected &&
				focused
				) {
				//有焦点的选中项
				g.setColor(0x5C77C4);
				g.fillRect(x + 2, y, menuWidth - 3, rowHeight);
				//绘制反相项目名称
				g.setColor(0xffffff);
				g.drawString(items[i], x + 10, y, Graphics.TOP | Graphics.LEFT);
			}
			else { //非选中项
				g.setColor(0x9DDEFC);
				g.drawString(items[i], x + 10, y, Graphics.TOP | Graphics.LEFT);
			}
			//绘制branchbar
			if (subMenus != null &&
				subMenus[i] != null) {
				g.setColor(0xBBDDFF);
				FixedPoint.drawTaperedBar(g, false, x + (menuWidth - 2),
										y + rowHeight / 2, 5);
			}
			y += rowHeight;
		}
        // The child menu's left edge is this menu's right edge, and its maxTop is the selected
        // row's midpoint.
        if(subOpen&&subDrawn&&subMenus[selected]!=null){
           //绘制选中项的子菜单
           subMenus[selected].drawMenu(g,x+menuWidth,subWindowY+rowHeight/2,clipWidth,clipHeigth);
        }

		// Restores the caller's drawing color.
		g.setColor(color);
	}

	private boolean canScrollUp() {
		if (firstVisible > 0) {
			return true;
		}
		return false;
	}

	private boolean canScrollDown() {
		if (lastVisible < items.length - 1) {
			return true;
		}
		return false;
	}

	/**
	 * Moves the selection within this level, or forwards the key to the open submenu when that
	 * submenu holds focus. Every call requests a UI repaint; the return value reports whether the
	 * caller should repaint.
	 */
	public final boolean keyPressed(int keyCode) {
		boolean repaint = false;
		if (AppConfig.keyCancel == keyCode || AppConfig.keySoftRight == keyCode) {
			// Cancel or the right soft key on a row with a submenu hides it, moves focus to the
			// child and forwards the key there.
			if (subMenus != null &&
				subMenus[selected] != null
				) {
				//检查是否有选中的子PopupMenu
				subOpen = false; //把下滚子bar关闭
				subMenus[selected].focused = true; //把焦点挂到子PopupMenu上
				focused = false;
				repaint = subMenus[selected].keyPressed(keyCode);
			}
			else {
				//没有子菜单，保持焦点
				focused = true;
				repaint = true;
			}
		}
		else if (AppConfig.keyFire == keyCode || AppConfig.keySoftLeft == keyCode) {
			// Fire opens a closed submenu, focused and with its selection reset. If the submenu is
			// already open, fire is forwarded to it when it has focus, and otherwise focus moves
			// to it.
			if (subMenus != null &&
				subMenus[selected] != null) {
				if (!subOpen) { //若下滚子bar未被打开，打开下滚child bar
					subOpen = true;
					focused = false;
					subMenus[selected].focused = true;
					subMenus[selected].resetSelection();
				}
				else {
					if (subMenus[selected].focused) {
						repaint = subMenus[selected].keyPressed(keyCode);
					}
					else { //下滚子bar仍在打开，聚焦到child bar
						focused = false;
						subMenus[selected].focused = true;
					}
				}
			}
			else { //没有子项，触发fire
				// On a leaf row both flags are cleared, so selectedId returns this level's item
				// id.
				subOpen = false;
				focused = false;
				repaint = true;
			}
		}
		else if (AppConfig.keyUp == keyCode) {
			if (subMenus != null &&
				subMenus[selected] != null &&
				subOpen
				&& subMenus[selected].focused) {
				repaint = subMenus[selected].keyPressed(keyCode);
			}
			else if (selected > 0) {
				selected--;
				if (selected < firstVisible) {
					firstVisible--;
					lastVisible--;
				}
			}
			else if (selected == 0) { //已经到顶部，转到最后一项
				// Wrapping from the top moves the window to the end; for example, 10 items with 7
				// visible rows give a window of 3..9 with item 9 selected.
				selected = itemCount - 1;
				lastVisible = itemCount - 1;
				firstVisible = lastVisible >= visibleRows ? lastVisible - visibleRows + 1 : 0;
			}

			// Each move opens the new row's submenu as a preview, left unfocused while this menu
			// keeps focus.
			if (subMenus != null && subMenus[selected] != null
				) {
				subOpen = true;
				if (focused) {
					subMenus[selected].focused = false;
				}
			}
			else {
				subOpen = false;
			}

			repaint = true;
		}
		else if (AppConfig.keyDown == keyCode) {
			if (subMenus != null &&
				subMenus[selected] != null &&
				subOpen
				&& subMenus[selected].focused) {
				repaint = subMenus[selected].keyPressed(keyCode);
			}
			else if (selected < itemCount - 1) {
				selected++;
				if (selected > lastVisible) {
					lastVisible++;
					firstVisible++;
				}
			}
			else if (selected == itemCount - 1) {
				// Wrapping from the bottom returns the window to the first page.
				selected = 0;
				firstVisible = 0;
				lastVisible = visibleRows - 1;
			}

			if (subMenus != null && subMenus[selected] != null
				) {
				subOpen = true;
				if (focused) {
					subMenus[selected].focused = false;
				}
			}
			else {
				subOpen = false;
			}
			repaint = true;
		}
		else if (AppConfig.keyLeft == keyCode) {
			// Left closes an open submenu and returns focus to this menu.
			if (subOpen) {
				subOpen = false;
				subMenus[selected].focused = false;
				focused = true;
			}
			repaint = true;
		}
		else if (AppConfig.keyRight == keyCode) {
			if (subMenus != null &&
				subMenus[selected] != null) {
				subOpen = true;
				subMenus[selected].focused = true;
				focused = false;
			}
			repaint = true;
		}

		HexinMidlet.GetUI().repaint();
		return repaint;
	}

	/**
	 * 判断一个点是否在区域内
	 *
	 * @param x int x坐标
	 * @param y int y坐标
	 * @return boolean true在区域内，否则false
	 */
	public final boolean isInside(int x,
								  int y) {
		// Points inside the open submenu chain count as inside too.
		boolean inside = false;
		if (super.isInside(x, y)) {
			inside = true;
		}
		else if (subOpen && subMenus != null &&
				 subMenus[selected] != null) {
			inside = subMenus[selected].isInside(x, y);
		}
		return inside;
	}

	/**
	 * 向上或向下滚动列表
	 *
	 * @param toTop boolean 指示移动方向，true表示向上移动
	 */
	private void scrollPage(boolean toTop) {
		// Moves the window by a full page. Moving up clamps at 0; for example, firstVisible 3 with
		// 7 rows gives 0..6. Moving down clamps at the last item; for example, 10 items with
		// window 0..6 give 3..9.
		if (toTop) {
			firstVisible = firstVisible >= visibleRows ? firstVisible - visibleRows : 0;
			lastVisible = firstVisible + visibleRows - 1;

		}
		else {
			lastVisible = lastVisible +
						  visibleRows >= itemCount ? itemCount - 1 : lastVisible +
				visibleRows;
			firstVisible = lastVisible - ( (visibleRows - 1));

		}
	}

	/**
	 * 点击选中项
	 *
	 * @param x int
	 * @param y int
	 * @return boolean
	 */
	public final boolean pointerReleased(int
										 x, int y) {
		boolean repaint = false; //是否需要重绘
		// Clears the press flags, so the scroll bars are drawn unpressed on the next paint.
		upPressed = false;
		downPressed = false;
		if (super.isInside(x, y)) { //处理点击进来的操作
			// When shown, the up bar is row 0, and the down bar is row visibleRows, or
			// visibleRows+1 when an up bar sits above it. For example, m_nTop 100, rowHeight 20
			// and y 145 give row 2.
			int row = (y - m_nTop - 2) / rowHeight;
			if (row == 0 && canScrollUp()) { //点击上滚条
				//上翻
				scrollPage(true);
			}
			else if ( (row == visibleRows + 1 && canScrollUp() && canScrollDown()) ||
					 (row == visibleRows && !canScrollUp() && canScrollDown())) {
				//下翻
				scrollPage(false);
			}
			else {
				//选中项
				if (canScrollUp()) {
					// Skips the up-bar row so that row maps to an item index.
					row--;
				}
				selected = row + firstVisible;
				if (subMenus != null &&
					subMenus[selected] != null) {
					if (!subOpen) { //若下滚子bar未被打开，打开下滚child bar
						keyPressed(AppConfig.keyFire);
						focused = false;
					}
				}
				else {
					// A tap on a leaf row sends fire to the owning canvas rather than to this
					// menu.
					ownerCanvas.keyPressed(AppConfig.keyFire);
				}
			}

			repaint = true;
		}
		else if (subMenus != null && subOpen &&
				 subMenus[selected] != null) { //点击在子区域
			focused = true;
			repaint = subMenus[selected].pointerReleased(x, y);
		}
		return repaint;
	}

	/**
	 * Only marks a scroll bar as pressed for highlighting; the scroll itself happens on release. A
	 * tap on an item selects it and opens its submenu at once.
	 */
	public final boolean pointerPressed(int x,
										int y) {
		boolean repaint = false; //是否需要重绘
		if (super.isInside(x, y)) { //处理点击进来的操作
			int row = (y - m_nTop - 2) / rowHeight;
			if (row == 0 && canScrollUp()) { //点击上滚条
				upPressed = true;
			}
			else if ( (row == visibleRows + 1 && canScrollUp() && canScrollDown()) ||
					 (row == visibleRows && !canScrollUp() && canScrollDown())) {
				//点击下滚条
				downPressed = true;
			}
			else {
				//选中项
				if (canScrollUp()) {
					row--;
				}
				selected = row + firstVisible;
				if (subMenus != null &&
					subMenus[selected] != null &&
					!subOpen) {
					//子项展开
					focused = false;
					keyPressed(AppConfig.keyFire);
				}
			}

			repaint = true;
		}
		else if (subMenus != null && subOpen &&
				 subMenus[selected] != null) { //点击在子区域
			focused = true;
			repaint = subMenus[selected].pointerPressed(x, y);
		}
		return repaint;
	}

	/**
	 * Follows open submenus down to the deepest open level and returns that level's record index
	 * from itemIds.
	 */
	public final int selectedId() {
		if (subMenus != null && subOpen) {
			return subMenus[selected].selectedId();
		}
		return itemIds[selected];
	}

	/**
	 * 恢复到菜单实例的初始状态
	 */
	public final void resetSelection() {
		// Fire calls this on a child menu when it opens, so the child always starts at its first
		// row.
		firstVisible = 0;
		lastVisible = visibleRows - 1;
		selected = 0;
	}

	private int measureMaxWidth(Font font) {
		int maxWidth = 0;
		int width = 0;
		for (int i = 0; i < items.length; i++) {
			// Null items are skipped, so they add no width.
			if (items[i] == null) {
				continue;
			}

			if ( (width = font.stringWidth(items[i])) > maxWidth) {
				maxWidth = width;
			}
		}

		return maxWidth;
	}
}
