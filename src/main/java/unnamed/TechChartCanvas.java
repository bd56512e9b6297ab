/*
 * Renders a stock chart screen for a Java ME canvas: a candlestick view, a time-of-day view with a
 * previous close, and two full-height index views, each drawn as a main panel and a sub panel.
 * onItemSelected picks the layout from the menu item's flags, sizes the panels through onEnter and
 * creates two IndicatorView objects. onResponse stores or merges each StockDataFile, applies the
 * two ex-rights adjustments, recomputes series and value ranges and sets needRedraw. paintBuffer
 * redraws the cached off-screen images only when needRedraw or indicatorRedrawNeeded is set,
 * copies them to the screen, then adds legends, axis labels, crosshair and info box. Cursor, zoom,
 * visible window and x positions live in static IndicatorView fields shared by all of these
 * methods. Keys and touches move the cursor, change bar width, switch the sub-panel indicator,
 * drive a popup menu, or edit indicator parameters that are kept in the "tech" record store.
 */
package unnamed;

import app.HexinMidlet;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * chartKind comes from an item's flags masked with 393216 (0x60000), so it can be 0 for
 * candlesticks, 131072 (0x20000) for the time-of-day chart, or 262144 and 393216 (0x40000,
 * 0x60000) for the full-height layouts. Most methods below branch on those four values.
 */
public final class TechChartCanvas extends BaseUI {

	// 是否显示十字光标及信息框
	public boolean crosshairVisible = false;

	// 解析完数据后，刷新整个图形区
	public boolean needRedraw = true;

	// 只刷新第二图形区
	public boolean indicatorRedrawNeeded = false;

	// 需要重新创建缓存图片
	public boolean imagesDirty = true;

	// 是否正在等待技术指标数据
	public boolean awaitingTechData = false;

	// 是否以点阵图案绘制网格
	public boolean dashedGrid = false;

	// k线图周期
	public String[] periodLabels = { "1", "5", "15", "30", "60", "日", "周", "月" };

	/**
	 * Scratch value for findItemIndex. Before each recursive step it holds the index of the node
	 * whose child list is being scanned, and a match returns it, so callers get the group node
	 * that holds the matching entry rather than the entry itself.
	 */
	public char lastKeyCode = 0;

	// 第一排序字段
	public char primaryItemKey = 0;
	// 第二排序字段
	public char secondaryItemKey = 0;

	/**
	 * Sub-panel indicator id. Values 1 to 10 are computed locally from the bar data, 19 is chosen
	 * for page code 379, 20 to 35 are fetched from the server with a "tech=" request, and 16, 17
	 * and 18 are set for the other three layouts.
	 */
	public int indicatorId = -1;

	// 第一图形区和第二图形区对象
	public IndicatorView mainPanel;
	/**
	 * Both panels are replaced on every onItemSelected call. In the two full-height layouts
	 * subPanel is still created, but paintBuffer only draws mainPanel.
	 */
	public IndicatorView subPanel;

	// 当前折线图数据文件对象缓存
	public StockDataFile klineData;

	/**
	 * dataId of klineData, or -1 after initImages. When a response arrives with this same id and
	 * no indicator data is pending, it is treated as an update and merged into the existing rows
	 * instead of replacing them.
	 */
	private long currentDataId = -1;

	// 技术指标数据文件对象缓存
	private StockDataFile techData;

	/**
	 * Page whose sub-groups supplied selectedKeys. A value above 0 turns on the "options" soft key
	 * and lets openMenu build the popup. It is -1 when the page has no such options.
	 */
	public int menuItemId = -1;

	/**
	 * Touch-only flag checked by openItem. Together with gotoPending, it lets a tap in the menu
	 * list select a server indicator directly.
	 */
	public boolean pendingSelect = false;

	/**
	 * Ex-rights state now applied to klineData.rows. Rows count as state 0 when they arrive, 10 is
	 * reached through the inverse branch of applyAdjustLeft, and 1 through its forward branch.
	 */
	private static int leftAdjustIndex;
	/**
	 * Target state for the left adjustment. It is 0 while showQ is set and 10 otherwise, and it is
	 * passed as newOffset so that only the difference from leftAdjustIndex is applied.
	 */
	private static int leftAdjustOffset;
	/**
	 * Ex-rights state now applied by applyAdjustRight. Only 0 and 10 have a transformation there.
	 */
	private static int rightAdjustIndex;
	/**
	 * Target state for the right adjustment: 0 while showG is set, 10 otherwise.
	 */
	private static int rightAdjustOffset;

	/**
	 * Static off-screen buffer for the main panel. Its height is yBounds[1]-yBounds[0] in the
	 * split layouts and yBounds[3]-yBounds[0] in the full-height ones.
	 */
	private static Image mainImage;
	/**
	 * Static buffer for the sub panel. createImages only rebuilds it for the split layouts.
	 * Because paintBuffer returns when either buffer is null, the one made by the constructor
	 * stays in place for the full-height layouts.
	 */
	private static Image subImage;

	/**
	 * Left edge of the info box. drawGrid, paintDayDetail and paintIndexDetail set it on each
	 * paint to the side opposite the cursor.
	 */
	public int infoBoxX;
	/**
	 * Top of the info box. saveCursor sets it to the top of the chart area when a new data set is
	 * adopted.
	 */
	public int infoBoxY;
	/**
	 * Info box width: eight '8' glyphs plus 2 pixels, widened when the previous close needs more
	 * room.
	 */
	public int infoBoxWidth;
	/**
	 * Info box height: six font lines in the candlestick and time-of-day views, five in the index
	 * view.
	 */
	public int infoBoxHeight;

	/**
	 * Highest price shown in the time-of-day info box. It is taken from the server's ZGJ when that
	 * is positive, otherwise from the panel's computed maximum before the range is made symmetric.
	 */
	private long highPrice = 0;
	/**
	 * Lowest price for the same box. It comes from ZDJ when positive, else from the panel minimum.
	 */
	private long lowPrice = 0;

	/**
	 * Child entries gathered by changePage from the option groups under the current page. They are
	 * trimmed to the exact count found.
	 */
	public char selectedKeys[] = null;

	/**
	 * While true, handleInputKey receives keys first, paint draws the popup, and touches only
	 * reach the popup.
	 */
	public boolean menuOpen = false;

	/**
	 * Created by openMenu, and only when menuItemId is above 0 or selectedKeys is set.
	 * handleInputKey reads it only while menuOpen is true.
	 */
	public PopupMenu popupMenu = null;

	/**
	 * Row of techParams that the parameter page is editing. cycleCandidate moves it with left and
	 * right and wraps at both ends.
	 */
	private int paramSetIndex = 0;

	/**
	 * Column of each techParams row that holds the parameter count. The values follow at
	 * paramOffset+1 onward; for the row {2, 3, 12, 26, 9, 0} the count is 3 and the values are 12,
	 * 26 and 9.
	 */
	public static int paramOffset = 1;

	// 每行: 参数个数所在列之前的标识, 参数个数, 各参数值
	public static int[][] techParams = new int[][] {
			{ 13, 3, 5, 10, 20, 0 },
			{ 1, 2, 5, 10, 0, 0 }, { 2, 3, 12, 26, 9, 0 },
			{ 3, 3, 9, 3, 3, 0 }, { 5, 2, 6, 12, 0, 0 },
			{ 7, 1, 14, 0, 0, 0 }, { 10, 1, 26, 0, 0, 0 } };

	/**
	 * Newline-separated list shown as field 0 of the parameter page built by setupParamPage.
	 */
	private String indicatorHelp = "K线均线\n成交量均线\nMACD\nKDJ\nRSI\nWR\nVR\n";

	// 点阵网格图案的编码值
	private static int dashColor = 20080512;

	// 除权标记(q/G)的着色状态
	public static boolean showQ, showG;

	// 直接绘制到屏幕的网格: 第一图形区, 全图高度
	private int panelIndex = 0;
	/**
	 * Arguments for the on-screen paintPanelGrid call in paintItemsByState. Mode 1 spans
	 * yBounds[0] to yBounds[3] and draws no price labels, while mode 2, used for the buffers,
	 * follows the clip and labels each line.
	 */
	private int panelMode = 1;

	// 正在等待示例数据请求的应答
	public boolean waitingResponse = false;

	/**
	 * The base class decodes packets into this object, which is why onResponse can cast each
	 * response to StockDataFile.
	 */
	public final TableDecoder newResponse() {
		return new StockDataFile();
	}

	/**
	 * When key repeat is enabled, the bar count asks for half the usable width plus the longest
	 * moving-average period. For a 240-pixel screen and periods 5, 10 and 20 that is 118+20 = 138,
	 * giving "KLINE_COUNT=-138".
	 */
	public final String getTitleText() {
		if (AppConfig.keyRepeatEnabled) {
			return "||TEXT_COUNT=1000||KLINE_COUNT=-"
					+ ((AppConfig.screenWidth - 4) / 2 + getMaxRowValue());
		}
		return "";
	}

	public final void changePage(char page, boolean isSubNode) {
		switch (page) {
			case '\uffe4': {
				// The edited fields must go into techParams before they are written to storage and
				// before getMaxRowValue reads row 0 to size the new request.
				saveParams();
				backPending = false;
				paramSetIndex = 0;
				saveTechParams();

				sendTextRequest(589824,
						"KLINE_COUNT=-"
								+ ((AppConfig.screenWidth - 4) / 2 + getMaxRowValue()), false);
				HexinMidlet.GetMidlet().ignoreNextPackage();

				curPage = page;
				super.goBackPage();
				break;
			}
			case '\uffe7':
				super.pushPage();
				backPending = true;
				paramSetIndex = 0;
				setupParamPage();
				repaint();
				break;
			case '\uffee':
				imagesDirty = true;
				super.changePage('\uffee', true);
				break;
			default: {
				// The test is made before the base call, so it reflects the state on entry. If it
				// holds, the base class handles the page and the rest of this method is skipped.
				boolean consumed = false;
				if (pendingInput && !returning && page >= 0
						&& page < AppConfig.items.length
						&& AppConfig.items[page].maskFlags(67108864) != 0) {
					consumed = true;
				}

				// 调用父类处理其他键输入
				super.changePage(page, isSubNode);

				if (consumed) {
					return;
				}
				break;
			}
		}

		// On entering a top-level chart item, the chart kind is reread. For candlesticks,
		// primaryItemKey becomes the group holding codes 256 to 263, which handleListKey opens
		// with the star key, and secondaryItemKey the group holding 20 to 35, which openItem uses
		// for taps.
		if (state == 1) {
			if (!isSubNode) {
				chartKind = AppConfig.items[curPage].maskFlags(393216);
				if (chartKind == 0) {
					primaryItemKey = (char) findItemIndex(
							AppConfig.items[curPage], page, 256, 263);
					findItemIndex(AppConfig.items[curPage], page, 1, 35);
					findItemIndex(AppConfig.items[curPage], page, 272, 279);
					secondaryItemKey = (char) findItemIndex(
							AppConfig.items[curPage], page, 20, 35);
				}
			}
		}

		// Page codes 327 and 670 get three tab values, looked up by the codes 4500, 4501 and 4502.
		if (AppConfig.items != null && AppConfig.items.length > page
				&& (AppConfig.items[page].pageCode == 327 || AppConfig.items[page].pageCode == 670)) {
			int fg[] = new int[3];
			fg[0] = findItemIndex(AppConfig.items, 4500);
			fg[1] = findItemIndex(AppConfig.items, 4501);
			fg[2] = findItemIndex(AppConfig.items, 4502);
			menuPanel.tabValues = fg;
		}

		if (AppConfig.items.length < page)
			return;
		DataRecord parent = AppConfig.items[page];
		// Grandchildren reached through children that pass isType3Sub5 are gathered in a 50-slot
		// scratch array, then copied into an array of exactly n entries.
		final int tempSelectedLen = 50;
		char[] tempSelectedKeys = new char[tempSelectedLen];
		// 收集下一级分组里的全部选项
		int n = 0;
		if (parent.charCount() > 0) {
			for (int i = 0; i < parent.charCount(); i++) {
				if (AppConfig.items[parent.chars[i]].isType3Sub5()) {
					DataRecord child = AppConfig.items[parent.chars[i]];
					for (int j = 0; j < child.charCount(); j++) {
						tempSelectedKeys[n++] = child.chars[j];
					}
				}
			}
			if (n > 0) {
				this.menuItemId = page;
				this.selectedKeys = new char[n];
				System.arraycopy(tempSelectedKeys, 0, selectedKeys, 0, n);
			} else {
				this.menuItemId = -1;
			}
		} else if (currentItem().charCount() <= 0) {
			this.menuItemId = -1;
		}
		if (menuItemId > 0) {
			showPrompt("选项", "取消");
		}
	}

	public final boolean handleSoftKey(int type) {
		// The left soft key opens the popup only on key-driven devices, with flag bit 2 clear,
		// options available and no trade overlay shown. Any other soft key closes the menu flag
		// and falls through to the base class.
		if (!hasFlag(flags, 2)
				&& type == AppConfig.keySoftLeft && !AppConfig.touchScreen
				&& menuItemId > 0 && !showTrades) {
			menuOpen = true;
			openMenu();
			showPrompt("选择", "取消");
			this.repaint();
			return true;
		}
		menuOpen = false;
		return super.handleSoftKey(type);
	}

	public final boolean openItem(short index) {
		// Touch shortcut in the candlestick menu. If the tapped child of the secondaryItemKey
		// group has 0x50000 in its high word and 20 to 35 in its low word, the menu is left with
		// the right soft key and that indicator is selected.
		if (AppConfig.touchScreen && pendingSelect && gotoPending && chartKind == 0
				&& state == 0) {
			pendingSelect = false;
			if (secondaryItemKey > 0 && secondaryItemKey < AppConfig.items.length) {
				DataRecord item = AppConfig.items[secondaryItemKey];
				if (index >= 0 && index < item.charCount()) {

					int child = AppConfig.items[item.chars[index]].flags;
					if ((child & 0xff0000) == 327680) {
						child &= 0x0000ffff;
						if (child >= 20 && child <= 35) {
							keyPressed(AppConfig.keySoftRight);
							selectIndicator(child);
							gotoPending = false;
							this.repaint();
							return true;
						}
					}
				}
			}
		}
		return super.openItem(index);
	}

	/**
	 * Returns true for every key while the popup is open, so chart keys never act underneath it.
	 * On confirm in the candlestick chart, the selected item picks what happens: page code 9996
	 * opens the help dialog, low word 1 to 35 selects an indicator, 256 to 263 changes page, and
	 * 272 to 279 toggles ex-rights.
	 */
	private boolean handleInputKey(int key) {
		if (!this.menuOpen) {
			return false;
		}
		if (this.popupMenu.keyPressed(key)) {
			if ((key == AppConfig.keyFire)
					|| (key == AppConfig.keySoftLeft)) {
				if ((chartKind == 0) && (state == 1)) {
					int i = this.popupMenu.selectedId();
					if (AppConfig.items[i].pageCode == 9996) {
						this.footerOpen = true;
						this.menuOpen = false;
						getHelpDialog(indicatorId);
						repaint();
						return true;
					}
					int j = AppConfig.items[i].flags;
					if ((j & 0xff0000) == 327680) {
						j &= 0x0000ffff;
						if ((j >= 1) && (j <= 35)) {
							selectIndicator(j);
							showPrompt("选项", "取消");
							this.menuOpen = false;
							repaint();
							return true;
						}
						if ((j >= 256) && (j <= 263)) {
							this.menuOpen = false;
							changePage((char) i, true);
							return true;
						}
						if ((j >= 272) && (j <= 279)) {
							this.menuOpen = false;
							handleAdjustKey(j);
							showPrompt("选项", "取消");
							repaint();
							return true;
						}
						showPrompt("选项", "取消");
					}
				}
				// Any selection not handled above is opened as a page.
				this.menuOpen = false;
				changePage((char) this.popupMenu.selectedId(), true);
				return true;
			}
			if ((key == AppConfig.keyCancel)
					|| (key == AppConfig.keySoftRight)) {
				this.menuOpen = false;
				showPrompt("选项", "取消");
			}
		}
		repaint();
		return true;
	}

	/**
	 * Drawing order: base screen, popup, sample-data info panel, then the floating info box on
	 * top.
	 */
	public final void paint(final Graphics graphics) {
		super.paint(graphics);
		if (this.menuOpen) {
			paintMenu(graphics);
		}
		if ((!AppConfig.touchScreen) && (HexinMidlet.receiveExemplarData)) {
			paintInfoPanel(graphics);
		}
		if ((HexinMidlet.GetMidlet().gralInofBox != null)
				&& (!AppConfig.touchScreen)
				&& ((HexinMidlet.GetMidlet().isShowGral) || (HexinMidlet
						.GetMidlet().isShowLandmine))) {
			HexinMidlet.GetMidlet().gralInofBox.paint(graphics);
		}
	}

	private void paintMenu(Graphics graphics) {
		this.popupMenu.paint(graphics);
	}

	/**
	 * 触摸: 按下的位置, 是否已拖动(离按下点超过4个像素, 同GestureArea的手势判别)
	 */
	private int pressX, pressY;
	/**
	 * True once the pointer has moved more than 4 pixels from the press point, which
	 * pointerDragged tests as squared distance above 16. A release after a drag is then ignored.
	 */
	private boolean dragged;

	/**
	 * 触摸: 点中的弹出菜单或当前面板, 有对话框时为null
	 */
	private GestureArea touchedPanel(int x, int y) {
		// The popup captures all touches while open. Help, footer or info-box overlays block
		// touches, and the chart state (1) has no touch panel.
		if (this.menuOpen) {
			return this.popupMenu.isInside(x, y) ? this.popupMenu : null;
		}
		if (helpOpen || footerOpen || HexinMidlet.GetMidlet().isShowGral || HexinMidlet.GetMidlet().isShowLandmine) {
			return null;
		}
		return state == 0 ? this.menuPanel : state == 2 ? this.textPanel : null;
	}

	public void pointerPressed(int x, int y) {
		pressX = x;
		pressY = y;
		dragged = false;
		GestureArea panel = touchedPanel(x, y);
		if (panel != null) {
			panel.pointerPressed(x, y);
		}
		repaint();
	}

	/**
	 * 触摸: 底部左右软键, 解盘框按钮, 弹出菜单, 当前面板
	 */
	public void pointerReleased(int x, int y) {
		// 拖动结束时的松开不是点击
		if (dragged) {
			return;
		}
		// A tap in the bottom band of fontHeight+1 pixels acts as a soft key, with a 20-pixel dead
		// zone in the middle. On a 240-pixel screen, x below 110 is the left key and x above 130
		// the right key.
		if (y > AppConfig.screenHeight - (AppConfig.fontHeight + 1)) {
			if (x < AppConfig.screenWidth / 2 - 10) {
				keyPressed(AppConfig.keySoftLeft);
			} else if (x > AppConfig.screenWidth / 2 + 10) {
				keyPressed(AppConfig.keySoftRight);
			}
			return;
		}
		HexinMidlet midlet = HexinMidlet.GetMidlet();
		if (midlet.isShowGral || midlet.isShowLandmine) {
			// While the info box is up, its button 0 maps to the left key and any other button to
			// the right key. Taps elsewhere are dropped.
			int button = midlet.gralInofBox.buttonAt(x, y);
			if (button >= 0) {
				keyPressed(button == 0 ? AppConfig.keyLeft : AppConfig.keyRight);
			}
			return;
		}
		GestureArea panel = touchedPanel(x, y);
		if (panel != null) {
			panel.pointerReleased(x, y);
		}
		repaint();
	}

	/**
	 * 触摸: 拖动交给当前面板 (翻页, 滚动)
	 */
	public void pointerDragged(int x, int y) {
		// Squared distance avoids a square root: 16 is 4 pixels, as in GestureArea.
		dragged |= (x - pressX) * (x - pressX) + (y - pressY) * (y - pressY) > 16;
		GestureArea panel = this.menuOpen ? null : touchedPanel(x, y);
		if (panel != null) {
			panel.pointerMoved(x, y);
		}
		repaint();
	}

	public final void paintHook(Graphics graphics) {
	}

	// 递归查找标识落在[i, j]区间内的节点
	private int findItemIndex(DataRecord l, int nodeIndex, int i, int j) {
		// Depth-first: the children are searched before the node itself is tested. The node
		// matches when its flags include 327680 (0x50000) and the low 16 bits fall in [i, j]. The
		// result is lastKeyCode or -1.
		if (l.chars != null)
			for (int k = 0; k < l.charCount(); k++) {
				lastKeyCode = (char) nodeIndex;
				int m = findItemIndex(AppConfig.items[l.chars[k]],
						l.chars[k], i, j);
				if (m != -1)
					return m;
			}
		if (AppConfig.items[nodeIndex].hasFlags(327680)) {
			int k = AppConfig.items[nodeIndex].flags & 0xFFFF;
			if ((k >= i) && (k <= j)) {
				return lastKeyCode;
			}
		}
		return -1;
	}

	/**
	 * In the chart state, the grid is drawn straight to the screen on key-driven devices, then
	 * paintBuffer copies the cached panels over it and adds the overlays.
	 */
	public final void paintItemsByState(Graphics graphics) {
		switch (state) {
		case 1:
			drawChartPage(graphics);
			if (!AppConfig.touchScreen)
				paintPanelGrid(graphics, panelIndex, panelMode);

			if (klineData != null) {
				paintBuffer(graphics, klineData);
				return;
			}
			break;
		default:
			super.paintItemsByState(graphics);
			break;
		}
	}

	public final void onEnter() {
		// Derives the panel rectangles from the screen. With fontHeight 12 and content height 300:
		// yBounds[0]=26, yBounds[3]=288, yBounds[1]=26+262*65/100=196 and yBounds[2]=196+1+12=209,
		// leaving a label row between the panels.
		xBounds[0] = 2;
		xBounds[1] = AppConfig.screenWidth - 2;
		yBounds[0] = AppConfig.fontHeight + AppConfig.fontHeight + 2;
		yBounds[3] = AppConfig.getContentHeight();
		yBounds[3] -= AppConfig.fontHeight;
		yBounds[1] = yBounds[0] + (yBounds[3] - yBounds[0]) * 65 / 100;
		yBounds[2] = yBounds[1] + 1 + AppConfig.fontHeight;
		// Full-height layouts collapse the gap, so yBounds[2] equals yBounds[1].
		if (chartKind == 262144 || chartKind == 393216) {
			yBounds[1] = yBounds[0] + (yBounds[3] - yBounds[0]) * 65 / 100;
			yBounds[2] = yBounds[1];
		}
		// Keeps the sub panel at least one pixel tall on very short screens.
		if (yBounds[2] >= yBounds[3]) {
			yBounds[2] = yBounds[3] - 1;
		}
	}

	private void initImages() {
		// Resets the per-item state: no header, no current data id, and ex-rights state 0, while
		// the targets are taken from showQ and showG so the user's choice carries over to the next
		// item.
		headerText = "";
		currentDataId = -1;
		leftAdjustIndex = 0;
		leftAdjustOffset = showQ ? 0 : 10;
		rightAdjustIndex = 0;
		rightAdjustOffset = showG ? 0 : 10;
	}

	public TechChartCanvas(final Display display) {
		super(display);

		// Stored parameters are loaded before anything is drawn, so getTitleText and the parameter
		// page use the saved values.
		loadTechParams();

		// Creates the buffers for the current layout. This also runs onEnter to fill xBounds and
		// yBounds.
		createImages();

		AppConfig.pendingRefresh = true;

		dashedGrid = AppConfig.highEdition;
	}

	public final synchronized void onResponse(int type, char page,
			TableDecoder response) throws Exception {
		// Type 2 is chart data. A response with the current dataId is an update. A response while
		// indicator data is pending is indicator data. Anything else replaces klineData. Each path
		// ends by setting needRedraw, except when an exception drops the packet.
		if (response.type == 2) {
			StockDataFile curPageFile = (StockDataFile) response;
			prevPacketType = type;
			if (page != curPage) {
				changePage(page, false);
			}
			boolean secondRequestData = false;

			try {
				if (curPageFile.dashColor != 0)
					dashColor = Math
							.abs((int) curPageFile.dashColor);
				if ((!awaitingTechData)
						&& (currentDataId == curPageFile.dataId)
						&& (currentDataId != -1)) {

					secondRequestData = true;
					// Time-of-day updates overwrite rowCount rows starting at startRow, while
					// candlestick updates append. The cursor follows the newest bar only if it was
					// already on the last bar or the crosshair was hidden.
					if (chartKind == 131072) {
						klineData.mergeRows(
								curPageFile,
								curPageFile.startRow,
								curPageFile.rowCount);
					} else if (chartKind == 0) {
						klineData.appendRows(curPageFile);
					}
					if (IndicatorView.cursorIndex == IndicatorView.dataCount - 1
							|| !crosshairVisible) {
						IndicatorView.cursorIndex = klineData.rowCount - 1;
					}
				} else {
					// On high editions, a pending indicator request means this packet holds
					// indicator rows. They are aligned to the bars and drawn without touching
					// klineData.
					if ((awaitingTechData) && (AppConfig.highEdition)) {
						applyTechData(curPageFile);
						needRedraw = true;
						return;
					}

					IndicatorView.clearTrack();
					klineData = curPageFile;
					currentDataId = klineData.dataId;

					// Fresh rows count as state 0, so adjusting from 0 to the current targets
					// applies the user's chosen ex-rights state to new data.
					applyAdjustLeft(klineData.rows, 0, klineData.rowCount,
							klineData.leftAdjustRows, 0, leftAdjustOffset);
					applyAdjustRight(klineData.rows, 0, klineData.rowCount,
							klineData.rightAdjustRows, 0, rightAdjustOffset);

					IndicatorView.cursorIndex = klineData.rowCount - 1;
					crosshairVisible = false;

					saveCursor();
				}

				int periodCount = klineData.rowCount;

				// When the bar count changes, the x positions and the panel buffers are resized
				// before the series are recomputed.
				if (IndicatorView.dataCount != periodCount) {
					setPeriodCount(klineData.TimeCount);
					mainPanel.setDataLength(periodCount);
					subPanel.setDataLength(periodCount);
				}

				IndicatorView.dataCount = periodCount;

				if ((awaitingTechData == false) && (mainPanel != null)) {
					IndicatorView.dataCount = periodCount;
					mainPanel.setDataLength(periodCount);

					mainPanel.computeSeries(klineData);
					mainPanel.calculateRange(klineData);

					// Makes the time-of-day price axis symmetric around the previous close. With
					// prevClose 1000, max 1080 and min 970, dY is max(80, 30)=80, so the axis runs
					// from 920 to 1080 and prevClose sits in the middle.
					if (chartKind == 131072) {
						highPrice = (klineData.ZGJ > 0) ? klineData.ZGJ
								: mainPanel.maxValue;
						lowPrice = (klineData.ZDJ > 0) ? klineData.ZDJ
								: mainPanel.minValue;
						// 以昨收为中心对称调整纵轴范围
						long prevClose = klineData.prevClose;
						long dY = Math.max(mainPanel.maxValue
								- prevClose, prevClose
								- mainPanel.minValue);
						mainPanel.maxValue = prevClose + dY;
						mainPanel.minValue = prevClose - dY;
					}
					if (chartKind == 131072) {
						headerText = klineData.ZName + ""
								+ klineData.ZCode;
					} else if (chartKind == 0) {
						headerText = klineData.ZName;
						// NL indexes periodLabels (0 to 7). Indicator 19 shows the name only.
						if (indicatorId != 19)
							headerText = headerText + "-" + periodLabels[(int) klineData.NL];
					} else if (chartKind == 262144
							|| chartKind == 393216) {
						headerText = klineData.ZName + " "
								+ klineData.ZCode;
					}
				}
				if ((awaitingTechData == false) && (subPanel != null)) {
					// Server indicators are re-requested through selectIndicator for a new data
					// set. For an update, the indicator data already held is aligned again to the
					// grown bar list.
					if ((indicatorId >= 20)
							&& (indicatorId <= 35)) {
						if (secondRequestData == false) {
							selectIndicator(indicatorId);
						} else {
							applyTechData(techData);
						}
					} else {
						subPanel.setDataLength(periodCount);
						subPanel.computeSeries(klineData);
						subPanel.calculateRange(klineData);
					}
				}
				needRedraw = true;
				return;
			} catch (Exception e) {
				// Any failure while applying the packet drops it without setting needRedraw, so
				// the previous picture stays.
				return;
			}
		}
		super.onResponse(type, page, response);
		// Type 1 tables carry column descriptions. Without them the menu panel is switched to
		// headerless mode.
		if (response.type == 1) {
			StockDataFile localResponse = (StockDataFile) response;
			if (localResponse.ColumnDescription == null) {
				menuPanel.hasHeaders = false;
				return;
			}
			menuPanel.hasHeaders = true;
			menuPanel.setHeaders(localResponse.ColumnDescription);
		}
	}

	// 按日期把技术指标数据对齐到当前k线数据
	private void applyTechData(StockDataFile response) {
		// Walks both tables from the newest row backward, comparing column 1, and copies indicator
		// rows into an array with one row per bar. For bars at times 1, 2, 3 and indicator rows at
		// 2, 3, the result is [row@2, row@2, row@3], so bars before the first indicator row repeat
		// that row.
		awaitingTechData = false;
		techData = response;

		long[][] array = null;
		int sNumRows = techData.rowCount;
		int dNumRows = klineData.rowCount;
		// At least three columns are copied per row. The aligned array is as long as klineData.
		int sNumCols = Math.max(techData.colCount, 3);
		array = new long[dNumRows][sNumCols];

		if (sNumRows > 0) {
			int j = sNumRows - 1;
			int k = dNumRows - 1;
			for (int i = dNumRows - 1; i >= 0; i--) {
				System.arraycopy(techData.rows[j], 0, array[k],
						0, sNumCols);
				if (techData.rows[j][1] == klineData.rows[k][1]) {
					j--;
					k--;
				} else if (techData.rows[j][1] > klineData.rows[k][1]) {
					j--;
				} else {
					k--;
				}
				if (j <= 0) {
					j = 0;
				}
				if (k <= 0) {
					k = 0;
				}
			}
		}
		// After this, techData and klineData have the same row count, so the sub panel can index
		// both with the same cursor.
		techData.rows = array;
		techData.rowCount = dNumRows;

		subPanel.setDataLength(klineData.rowCount);
		subPanel.computeSeries(techData);
		subPanel.calculateRange(techData);
	}

	private void setPeriodCount(int count) {
		// totalMinutes sets the number of time-of-day slots, which drawPreviewCell spreads across
		// the width.
		IndicatorView.totalMinutes = count;
		drawPreviewCell();
	}

	private int moveCursor(int level, boolean absolute) {
		// The zoom level is set directly or moved by a step, and it is capped at the last
		// BAR_WIDTHS entry. Then the x positions are rebuilt and the number of visible bars is
		// returned.
		IndicatorView.zoomLevel = (absolute ? level : IndicatorView.zoomLevel + level);
		if (IndicatorView.zoomLevel >= IndicatorView.BAR_WIDTHS.length) {
			IndicatorView.zoomLevel = IndicatorView.BAR_WIDTHS.length - 1;
		}
		drawPreviewCell();
		return IndicatorView.visibleCount + 0;
	}

	// 计算每个数据点的横坐标
	private void drawPreviewCell() {
		// Time-of-day: count = max(slots, rows) points are spread over the width in hundredths of
		// a pixel and rounded with +50. With xBounds 2..238 and count 241, mult = 23400/240 = 97,
		// so x0=(300+50)/100=3 and x1=(397+50)/100=4. The other layouts place one bar per
		// BAR_STEPS pixels.
		int width = xBounds[1] - xBounds[0];
		int left = xBounds[0];
		int right = xBounds[1];
		if (chartKind == 131072) {
			if (IndicatorView.totalMinutes <= 0)
				return;
			int count = Math.max(IndicatorView.totalMinutes, klineData.rowCount);
			IndicatorView.xPositions = new int[count];
			int mult = 100 * (width - 2) / (count - 1);
			int length = (left + 1) * 100;
			for (int i1 = 0; i1 < count; i1++) {
				IndicatorView.xPositions[i1] = (length + 50) / 100;
				if (IndicatorView.xPositions[i1] >= right) {
					IndicatorView.xPositions[i1] = right;
				}
				length += mult;
			}
			return;
		}
		if (chartKind == 0
				|| chartKind == 262144
				|| chartKind == 393216) {
			IndicatorView.visibleCount = (width - 2) / IndicatorView.BAR_STEPS[IndicatorView.zoomLevel];
			if (IndicatorView.visibleCount <= 0) {
				return;
			}
			// One extra slot pinned to the right edge lets getCursorX clamp a cursor past the
			// visible bars.
			IndicatorView.xPositions = new int[IndicatorView.visibleCount + 1];
			IndicatorView.xPositions[0] = left + IndicatorView.BAR_WIDTHS[IndicatorView.zoomLevel] / 2 + 2;
			for (int i1 = 1; i1 < IndicatorView.visibleCount; i1++) {
				IndicatorView.xPositions[i1] = IndicatorView.xPositions
						[i1 - 1] + IndicatorView.BAR_STEPS[IndicatorView.zoomLevel];
			}
			IndicatorView.xPositions[IndicatorView.visibleCount] = right;
		}
	}

	public final void onItemSelected(final DataRecord menuItem) {
		// The buffers only need rebuilding when moving between the split layouts (0, 131072) and
		// the full-height ones (262144, 393216). For example, 0 to 262144 sets imagesDirty and 0
		// to 131072 clears it.
		final int preChartKind = chartKind;
		chartKind = menuItem.maskFlags(393216);
		initImages();
		onEnter();
		// 布局改变时才需要重建缓存图片
		if (preChartKind != 131072 && preChartKind != 0) {
			if (preChartKind == 262144 || preChartKind == 393216) {
				if (chartKind != 131072 && chartKind != 0) {
					imagesDirty = false;
				} else {
					imagesDirty = true;
				}
			}
		} else if (chartKind != 262144 && chartKind != 393216) {
			imagesDirty = false;
		} else {
			imagesDirty = true;
		}

		switch (chartKind) {
		case 0:
			// Page code 379 uses indicator 19, drawn as flow bars. Otherwise high editions start
			// with 30, which onResponse requests from the server once bar data arrives, and others
			// start with 1, drawn as volume bars.
			if (menuItem.pageCode == 379) {
				indicatorId = 19;
			} else {
				if (AppConfig.highEdition)
					indicatorId = 30;
				else
					indicatorId = 1;
			}
			mainPanel = new IndicatorView(this, new int[] { 0, 0,
					xBounds[1] - xBounds[0], yBounds[1] - yBounds[0] });
			subPanel = new IndicatorView(this, new int[] { 0, 0,
					xBounds[1] - xBounds[0], yBounds[3] - yBounds[2] });
			mainPanel.setChartType(13);
			subPanel.setChartType(indicatorId);
			// Candlestick and full-height layouts start at zoom level 1 and rebuild their x
			// positions here.
			moveCursor(1, true);
			return;
		case 131072:
			indicatorId = 16;
			mainPanel = new IndicatorView(this, new int[] { 0, 0,
					xBounds[1] - xBounds[0], yBounds[1] - yBounds[0] });
			subPanel = new IndicatorView(this, new int[] { 0, 0,
					xBounds[1] - xBounds[0], yBounds[3] - yBounds[2] });
			// Flag bit 0x10000 of the menu item chooses chart type 15 instead of 14 for the
			// time-of-day main panel.
			if ((menuItem.flags & 0x00010000) == 0x00010000) {
				mainPanel.setChartType(15);
			} else {
				mainPanel.setChartType(14);
			}
			subPanel.setChartType(indicatorId);
			return;
		case 262144:
			indicatorId = 17;
			mainPanel = new IndicatorView(this, new int[] { 0, 0,
					xBounds[1] - xBounds[0], yBounds[3] - yBounds[0] });
			subPanel = new IndicatorView(this, new int[] { 0, 0,
					xBounds[1] - xBounds[0], yBounds[3] - yBounds[2] });
			mainPanel.setChartType(17);
			moveCursor(1, true);
			return;
		case 393216:
			indicatorId = 18;
			mainPanel = new IndicatorView(this, new int[] { 0, 0,
					xBounds[1] - xBounds[0], yBounds[3] - yBounds[0] });
			subPanel = new IndicatorView(this, new int[] { 0, 0,
					xBounds[1] - xBounds[0], yBounds[3] - yBounds[2] });
			mainPanel.setChartType(18);
			moveCursor(1, true);
			break;
		default:
			break;
		}
	}

	private void clearSoftKeys() {
		// Runs after a zoom change. The x positions and the visible value ranges are recomputed,
		// using techData for server indicators 20 to 35 on high editions and klineData otherwise.
		if (klineData == null)
			return;
		drawPreviewCell();
		mainPanel.calculateRange(klineData);
		if ((AppConfig.highEdition)
				&& (indicatorId >= 20)
				&& (indicatorId <= 35))
			subPanel.calculateRange(techData);
		else
			subPanel.calculateRange(klineData);
		needRedraw = true;
		repaint();
	}

	// 价格复权处理，newOffset为目标状态
	private void applyAdjustLeft(long[][] bars, int startRow,
			int rowCount, long[][] exRights, int oldOffset,
			int newOffset) {
		// Moves columns 2 to 5 of each bar between ex-rights states. Event times are in
		// exRights[0] and the factors in rows 1 to 4. A difference of -10 applies the forward
		// formula to bars before each event. With exRights[3]=1000 and the others 0, 1000 becomes
		// 1000*11000/10000=1100, and case 10 turns 1100 back into 1000.
		if ((bars == null) || (exRights == null)) {
			return;
		}
		int count = exRights[0].length;
		int j = newOffset - oldOffset;
		switch (j) {
		case -10:
			for (int i = 0; i < count; i++) {
				long k1 = exRights[0][i];
				for (int m = startRow; m < rowCount; m++) {
					long l = bars[m][1];
					// Bar times above 100000000 are reduced by /10000 + 19900000 so they can be
					// compared with the event times.
					if (l > 100000000L) {
						l = l / 10000L + 19900000L;
					}
					if (k1 > l) {
						bars[m][5] = bars[m][5]
								* (10000L + exRights[4][i]
										+ exRights[3][i])
								/ 10000L + (exRights[2][i]
								- exRights[1][i]
								* exRights[3][i] / 10000L);

						bars[m][3] = bars[m][3]
								* (10000L + exRights[4][i]
										+ exRights[3][i])
								/ 10000L + (exRights[2][i]
								- exRights[1][i]
								* exRights[3][i] / 10000L);

						bars[m][4] = bars[m][4]
								* (10000L + exRights[4][i]
										+ exRights[3][i])
								/ 10000L + (exRights[2][i]
								- exRights[1][i]
								* exRights[3][i] / 10000L);

						bars[m][2] = bars[m][2]
								* (10000L + exRights[4][i]
										+ exRights[3][i])
								/ 10000L + (exRights[2][i]
								- exRights[1][i]
								* exRights[3][i] / 10000L);
					}
				}
			}
			break;
		case -9:
			// Moving between 10 and 1 passes through state 0. Each nested call sets
			// leftAdjustIndex, and the final assignment below leaves the requested state.
			applyAdjustLeft(bars, startRow, rowCount, exRights, 10, 0);
			applyAdjustLeft(bars, startRow, rowCount, exRights, 0, 1);
			break;
		case 1:
			// State 1 changes bars on or after each event date instead of before it, and it
			// divides the whole expression by 10000.
			for (int localInt4 = count - 1; localInt4 >= 0; localInt4--) {
				long k2 = exRights[0][localInt4];
				for (int m1 = startRow; m1 < rowCount; m1++) {
					long l = bars[m1][1];
					if (l > 100000000L) {
						l = l / 10000L + 19900000L;
					}
					if (k2 <= l) {
						bars[m1][5] = (bars[m1][5]
								* (10000L + exRights[4][localInt4] + exRights[3][localInt4])
								- exRights[1][localInt4] * exRights[3][localInt4] / 10000L
								+ exRights[2][localInt4]) / 10000L;

						bars[m1][3] = (bars[m1][3]
								* (10000L + exRights[4][localInt4] + exRights[3][localInt4])
								- exRights[1][localInt4] * exRights[3][localInt4] / 10000L
								+ exRights[2][localInt4]) / 10000L;

						bars[m1][4] = (bars[m1][4]
								* (10000L + exRights[4][localInt4] + exRights[3][localInt4])
								- exRights[1][localInt4] * exRights[3][localInt4] / 10000L
								+ exRights[2][localInt4]) / 10000L;

						bars[m1][2] = (bars[m1][2]
								* (10000L + exRights[4][localInt4] + exRights[3][localInt4])
								- exRights[1][localInt4] * exRights[3][localInt4] / 10000L
								+ exRights[2][localInt4]) / 10000L;
					}
				}
			}
			break;
		case 9:
			applyAdjustLeft(bars, startRow, rowCount, exRights, 1, 0);
			applyAdjustLeft(bars, startRow, rowCount, exRights, 0, 10);
			break;
		case 10:
			// Inverse of the -10 branch. Events are undone from last to first, the reverse of the
			// order in which they were applied.
			for (int localInt4 = count - 1; localInt4 >= 0; localInt4--) {
				long k2 = exRights[0][localInt4];
				for (int m1 = rowCount - 1; m1 >= startRow; m1--) {
					long l = bars[m1][1];
					if (l > 100000000L) {
						l = l / 10000L + 19900000L;
					}
					if (k2 > l) {
						bars[m1][5] = (bars[m1][5]
								+ exRights[1][localInt4] * exRights[3][localInt4] / 10000L
								- exRights[2][localInt4]) * 10000L
								/ (10000L + exRights[4][localInt4] + exRights[3][localInt4]);

						bars[m1][3] = (bars[m1][3]
								+ exRights[1][localInt4] * exRights[3][localInt4] / 10000L
								- exRights[2][localInt4]) * 10000L
								/ (10000L + exRights[4][localInt4] + exRights[3][localInt4]);

						bars[m1][4] = (bars[m1][4]
								+ exRights[1][localInt4] * exRights[3][localInt4] / 10000L
								- exRights[2][localInt4]) * 10000L
								/ (10000L + exRights[4][localInt4] + exRights[3][localInt4]);

						bars[m1][2] = (bars[m1][2]
								+ exRights[1][localInt4] * exRights[3][localInt4] / 10000L
								- exRights[2][localInt4]) * 10000L
								/ (10000L + exRights[4][localInt4] + exRights[3][localInt4]);
					}
				}
			}
			break;
		default:
			break;
		}

		leftAdjustIndex = newOffset;
	}

	private static void applyAdjustRight(long[][] bars, int startRow,
			int rowCount, long[][] exRights, int oldOffset,
			int newOffset) {
		// Same transition scheme as applyAdjustLeft with a simpler formula. For -10, with
		// exRights[2]=500 and exRights[1]=20, a value of 1000 becomes 1000*10500/10000+20=1070,
		// and case 10 maps 1070 back to (1070-20)*10000/10500=1000.
		if ((bars == null) || (exRights == null))
			return;
		int k = exRights[0].length;
		int j = newOffset - oldOffset;
		switch (j) {
		case -10:
			for (int i1 = 0; i1 < k; i1++) {
				long l = exRights[0][i1];
				for (int i3 = startRow; i3 < rowCount; i3++) {
					long i = bars[i3][1];
					if (i > 100000000L) {
						i = i / 10000L + 19900000L;
					}
					if (l > i) {
						bars[i3][5] = ((bars[i3][5] * (10000L + exRights[2][i1]) / 10000L) + exRights[1][i1]);

						bars[i3][3] = ((bars[i3][3] * (10000L + exRights[2][i1]) / 10000L) + exRights[1][i1]);

						bars[i3][4] = ((bars[i3][4] * (10000L + exRights[2][i1]) / 10000L) + exRights[1][i1]);

						bars[i3][2] = ((bars[i3][2] * (10000L + exRights[2][i1]) / 10000L) + exRights[1][i1]);
					}
				}
			}
			break;
		case 10:
			for (int i1 = k - 1; i1 >= 0; i1--) {
				long l = exRights[0][i1];
				for (int i2 = rowCount - 1; i2 >= startRow; i2--) {
					long i = bars[i2][1];
					if (i > 100000000L) {
						i = i / 10000L + 19900000L;
					}
					if (l > i) {
						bars[i2][5] = ((bars[i2][5] - exRights[1][i1])
								* 10000L / (10000L + exRights[2][i1]));

						bars[i2][3] = ((bars[i2][3] - exRights[1][i1])
								* 10000L / (10000L + exRights[2][i1]));

						bars[i2][4] = ((bars[i2][4] - exRights[1][i1])
								* 10000L / (10000L + exRights[2][i1]));

						bars[i2][2] = ((bars[i2][2] - exRights[1][i1])
								* 10000L / (10000L + exRights[2][i1]));
					}
				}
			}
			break;
		default:
			break;
		}
		// Written even when the difference has no branch, so the stored state always equals the
		// last requested target.
		rightAdjustIndex = newOffset;
	}

	private void handleAdjustKey(int command) {
		// 272 and 273 switch the left adjustment to state 0 or 10, and 276 and 277 do the same for
		// the right one. The matching showQ/showG flag is updated so initImages keeps the choice
		// for later items.
		switch (command) {
		case 272:
			leftAdjustOffset = 0;
			showQ = true;
			applyAdjustLeft(klineData.rows, 0, klineData.rowCount,
					klineData.leftAdjustRows, leftAdjustIndex, leftAdjustOffset);
			break;
		case 273:
			leftAdjustOffset = 10;
			showQ = false;
			applyAdjustLeft(klineData.rows, 0, klineData.rowCount,
					klineData.leftAdjustRows, leftAdjustIndex, leftAdjustOffset);
			break;
		case 276:
			rightAdjustOffset = 0;
			showG = true;
			applyAdjustRight(klineData.rows, 0, klineData.rowCount,
					klineData.rightAdjustRows, rightAdjustIndex, rightAdjustOffset);
			break;
		case 277:
			rightAdjustOffset = 10;
			showG = false;
			applyAdjustRight(klineData.rows, 0, klineData.rowCount,
					klineData.rightAdjustRows, rightAdjustIndex, rightAdjustOffset);
			break;
		default:
			break;
		}

		mainPanel.computeSeries(klineData);
		mainPanel.calculateRange(klineData);
		// The sub panel is recomputed only when it is derived from klineData. Server indicators
		// keep their own aligned data.
		if ((!AppConfig.highEdition) || (indicatorId < 20)
				|| (indicatorId > 35)) {
			subPanel.computeSeries(klineData);
			subPanel.calculateRange(klineData);
		}
		needRedraw = true;
	}

	public final void paintDashedLine(Graphics graphics, int panel) {
		// Split layouts get a frame and grid drawn straight to the screen. The candlestick item
		// gets 4 rows and 1 column in panel 0, and 2 rows and 1 column in panel 1. Other items get
		// 2 rows and 4 columns. Vertical lines alternate dotted and solid, starting dotted.
		// Full-height layouts draw the scale instead.
		if (chartKind != 262144 && chartKind != 393216) {
			graphics.setColor(0xff0000);
			graphics.setStrokeStyle(Graphics.SOLID);
			int itemIndex = (currentItem().maskFlags(393216) == 0) ? 1 : 0;
			int n1 = (panel == 0) ? ((itemIndex != 0) ? 4 : 2) : 2;
			int n2 = (panel == 0) ? ((itemIndex != 0) ? 1 : 4) : ((itemIndex != 0) ? 1
					: 4);

			int x1 = xBounds[0];
			int y1 = yBounds[panel * 2];
			int x2 = xBounds[1];
			int y2 = yBounds[panel * 2 + 1];
			int width = x2 - x1;
			int height = y2 - y1;
			graphics.drawRect(x1, y1, width, height);
			// 水平分隔线
			graphics.setStrokeStyle(itemIndex != 0 ? Graphics.DOTTED
					: Graphics.SOLID);
			int plain = height / n1;
			int vY = y1 + plain;
			for (int i = 0; i < n1 - 1; i++) {
				graphics.drawLine(x1, vY, x2, vY);
				vY += plain;
			}
			// 垂直分隔线
			int dX = width / n2;
			int vX = x1 + dX;
			for (int i = 0; i < n2 - 1; i++) {
				graphics.setStrokeStyle(i % 2 != 0 ? Graphics.SOLID
						: Graphics.DOTTED);
				graphics.drawLine(vX, y1 + 1, vX, y2);
				vX += dX;
			}

			graphics.setStrokeStyle(Graphics.SOLID);
			return;
		}
		paintScale(graphics, 1);
	}

	// 在缓存图片上绘制第二图形区网格
	private void paintSingleGrid(final Graphics graphics, int panel) {
		// Draws the sub-panel grid into the sub buffer, so y starts at 0 rather than at
		// yBounds[2]. The row and column rule matches paintDashedLine. With dashedGrid, the
		// background bands, the segmented lines and the corner dot marks are all derived from
		// dashColor.
		int dotted = (currentItem().maskFlags(393216) == 0) ? 1 : 0;
		int rows = (panel == 0) ? ((dotted != 0) ? 4 : 2) : 2;
		int cols = (panel == 0) ? ((dotted != 0) ? 1 : 4) : ((dotted != 0) ? 1
				: 4);

		int xLeftCoord = xBounds[0];
		int xRightCoord = xBounds[1];
		int panelHeight = yBounds[panel * 2 + 1] - yBounds[panel * 2];
		int width = xRightCoord - xLeftCoord;
		int height = panelHeight - 0;

		if (dashedGrid) {
			paintBars(graphics,
					new int[] { graphics.getClipX(), graphics.getClipY(),
							graphics.getClipWidth(), graphics.getClipHeight() }, dashColor);
		}

		graphics.setColor(0xff0000);
		graphics.setStrokeStyle(Graphics.SOLID);
		graphics.drawRect(xLeftCoord, 0, width, height);

		graphics.setStrokeStyle((dotted != 0) ? Graphics.DOTTED
				: Graphics.SOLID);
		int rowHeight = height / rows;
		int y = 0 + rowHeight;
		for (int i = 0; i < rows - 1; i++) {
			if (dashedGrid) {
				paintDashedLine(graphics, xLeftCoord, y, xRightCoord, y, dashColor);
			} else {
				graphics.drawLine(xLeftCoord, y, xRightCoord, y);
			}
			y += rowHeight;
		}

		int colWidth = width / cols;
		int x = xLeftCoord + colWidth;
		for (int i = 0; i < cols - 1; i++) {
			graphics.setStrokeStyle(i % 2 != 0 ? Graphics.SOLID
					: Graphics.DOTTED);
			graphics.drawLine(x, 1, x, panelHeight);
			x += colWidth;
		}

		if (dashedGrid) {
			int[] n1 = { xBounds[0] + 2, 0, 10, 10 };
			int[] n2 = { xBounds[1] - 12, 0, 10, 10 };
			paintHandles(graphics, n1, dashColor);
			paintHandles(graphics, n2, dashColor);
		}
		graphics.setStrokeStyle(Graphics.SOLID);
	}

	// 指数图的纵轴刻度
	private void paintScale(Graphics graphics, int mode) {
		// Draws a three-step value scale with four labels, from maxValue down in equal steps. Mode
		// 1 uses the full chart height and draws no labels. Mode 2 follows the clip and draws
		// labels, which for 393216 are percentages against the first visible value,
		// (value-base)*100 with 2 decimals.
		int left = xBounds[0] - 0;
		int top = (mode == 1) ? yBounds[0] : graphics.getClipY();
		int right = xBounds[1];
		int bottom = (mode == 1) ? yBounds[3] : top + graphics.getClipHeight();
		int height = bottom - top;
		int step = height / 3;
		int y = top;
		long valueStep = 0;
		long value = 0;
		long base = 0;
		// If the range is unset, value and step stay 0, so every label reads 0.
		if (mainPanel != null && !mainPanel.isRangeUnset()) {
			value = mainPanel.maxValue;
			valueStep = (mainPanel.maxValue - mainPanel.minValue) / 3;
		}
		long[][] series;
		if ((series = mainPanel.series) == null) {
			return;
		}
		if (chartKind == 393216 && mode > 1) {
			base = series[0][getVisibleEnd()];
		}
		final Font font = graphics.getFont();
		graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				AppConfig.smallFontSize));
		graphics.setStrokeStyle(Graphics.DOTTED);
		graphics.setColor(0xff0000);
		for (int i = 0; i <= 3; i++) {
			String price;
			if (chartKind == 393216) {
				price = FixedPoint.formatDecimal((value - base) * 100,
						mainPanel.valueScale, 2) + '%';
			} else {
				price = FixedPoint.formatDecimal(value, mainPanel.valueScale,
						mainPanel.decimals);
			}
			if (mode > 1) {
				graphics.setColor((value == base) ? 0xffffff
						: ((value < base) ? 0x00aa00 : 0xaa0000));
				int dy = 0;
				if (i == 0) {
					dy = 0;
				}
				// The bottom label is lifted by one font height so it stays inside the panel.
				if (i == 3) {
					dy = AppConfig.fontHeight;
				}
				graphics.drawString(price, left + 0, y - dy,
						Graphics.TOP | Graphics.LEFT);
				graphics.setColor(0xff0000);
			}
			if (i == 3) {
				break;
			}
			graphics.drawLine(left + 0, y, right, y);
			y += step;
			value -= valueStep;
		}
		graphics.setColor(0xff0000);
		graphics.setStrokeStyle(Graphics.SOLID);
		graphics.drawRect(xBounds[0], top, xBounds[1] - xBounds[0], height);
		graphics.setFont(font);
	}

	// 第一图形区网格及纵轴刻度
	private void paintPanelGrid(Graphics graphics, int panel, int mode) {
		// Price grid for the main panel: 3 rows for candlesticks, otherwise 2, with a label at
		// each line and at the bottom. With max 1200, min 900 and 3 rows, the step is 100, giving
		// labels 1200, 1100, 1000 and 900.
		int dotted = (currentItem().maskFlags(393216) == 0) ? 1 : 0;
		int rows = (panel == 0) ? ((dotted != 0) ? 3 : 2) : 2;
		int cols = (panel == 0) ? ((dotted != 0) ? 1 : 4) : ((dotted != 0) ? 1 : 4);
		int left = xBounds[0] + 2;
		int top = (mode == 1) ? yBounds[0] : graphics.getClipY();
		int right = xBounds[1];
		int bottom = (mode == 1) ? yBounds[3] : top + graphics.getClipHeight();
		int width = right - left;
		int height = bottom - top;
		int rowHeight = height / rows;
		int y = top;
		long valueStep = 0;
		long value = 0;
		long base = 0;
		if (dashedGrid) {
			paintBars(graphics,
					new int[] { graphics.getClipX(), graphics.getClipY(),
							graphics.getClipWidth(), graphics.getClipHeight() }, dashColor);
		}

		if (mainPanel != null && !mainPanel.isRangeUnset()) {
			value = mainPanel.maxValue;
			valueStep = (mainPanel.maxValue - mainPanel.minValue) / rows;
		}
		long[][] series = mainPanel.series;

		// The label color compares each value with a base: 0 for candlesticks (so positive prices
		// are red), the previous close for the time-of-day view, and the first visible value for
		// 393216.
		if (mode > 1) {
			if (chartKind == 393216) {
				base = series[0][getVisibleEnd()];
			} else if (chartKind == 0) {
				base = 0;
			} else if (chartKind == 131072) {
				base = klineData.prevClose;
			}
		}

		final Font font = graphics.getFont();
		graphics.setFont(Font.getFont(Font.FACE_SYSTEM,
				Font.STYLE_PLAIN, AppConfig.smallFontSize));
		graphics.setStrokeStyle(Graphics.DOTTED);
		graphics.setColor(0xff0000);
		for (int i = 0; i <= rows; i++) {
			String price;
			if (chartKind == 393216) {
				price = FixedPoint.formatDecimal((value - base) * 100,
						mainPanel.valueScale, 2) + '%';
			} else {
				price = FixedPoint.formatDecimal(value, mainPanel.valueScale,
						mainPanel.decimals);
			}
			if (mode > 1) {
				graphics.setColor((value == base) ? 0xffffff
						: ((value < base) ? 0x00aa00 : 0xaa0000));
				int dy = 0;
				if (i == rows && dotted == 0) {
					dy = graphics.getFont().getHeight();
				}
				graphics.drawString(price, left + 1, y - dy,
						Graphics.TOP | Graphics.LEFT);
				graphics.setColor(0xff0000);
			}
			if (i < rows) {
				if (dashedGrid) {
					paintDashedLine(graphics, left, y, right, y, dashColor);
				} else {
					graphics.drawLine(left, y, right, y);
				}
			}
			y += rowHeight;
			value -= valueStep;
		}

		int colWidth = width / cols;
		int x = left + colWidth;
		for (int i = 0; i < cols - 1; i++) {
			graphics.setStrokeStyle(i % 2 != 0 ? Graphics.SOLID
					: Graphics.DOTTED);
			graphics.drawLine(x, top, x, bottom);
			x += colWidth;
		}
		graphics.setColor(0xff0000);
		graphics.setStrokeStyle(Graphics.SOLID);
		graphics.drawRect(xBounds[0], top, xBounds[1] - xBounds[0],
				height);
		if (dashedGrid) {
			int[] n1 = { xBounds[0] + 2, top, 10, 10 };
			int[] n2 = { xBounds[1] - 12, top, 10, 10 };
			paintHandles(graphics, n1, dashColor);
			paintHandles(graphics, n2, dashColor);
		}
		graphics.setFont(font);
	}

	private void createImages() {
		// onEnter runs first so the buffer sizes match the current bounds. The split layouts get
		// two buffers and the full-height layouts one tall main buffer.
		onEnter();
		if (chartKind != 262144 && chartKind != 393216) {
			mainImage = Image.createImage(AppConfig.screenWidth, yBounds[1] - yBounds[0]);
			subImage = Image.createImage(AppConfig.screenWidth, yBounds[3] - yBounds[2]);
			return;
		}
		mainImage = Image
				.createImage(AppConfig.screenWidth, yBounds[3] - yBounds[0]);
	}

	private void paintBuffer(Graphics g, StockDataFile response) {
		// On key-driven devices, flag bit 4 is swapped for bit 1 and the button timer is cancelled
		// before drawing.
		if (!AppConfig.touchScreen
				&& ((flags & 0x4) != 0)) {
			flags |= 1;
			flags &= ~0x4;
			HexinMidlet.Cancel(HexinMidlet.TIMER_BUTTON);
		}

		try {
			// The data object stays locked for the whole redraw. The buffers are redrawn only when
			// a flag asks for it; otherwise the cached pictures are copied as they are. The
			// overlays are drawn fresh on every call.
			synchronized (response) {
				if (imagesDirty) {
					createImages();
					imagesDirty = false;
				}
				if (mainImage == null || subImage == null)
					return;
				if (needRedraw) {
					if (chartKind != 0 && chartKind != 131072) {
						if (chartKind == 262144 || chartKind == 393216) {
							final Graphics mainG = mainImage.getGraphics();
							mainG.setColor(0x000000);
							mainG.fillRect(0, 0, mainImage.getWidth(),
									mainImage.getHeight());
							paintScale(mainG, 2);
							mainPanel.drawChart(mainG, response, IndicatorView.visibleStart,
									IndicatorView.dataCount);
						}
					} else {
						final Graphics mainG = mainImage.getGraphics();
						final Graphics subG = subImage.getGraphics();
						mainG.setColor(0x000000);
						subG.setColor(0x000000);
						mainG.fillRect(0, 0, mainImage.getWidth(),
								mainImage.getHeight());
						subG.fillRect(0, 0, subImage.getWidth(),
								subImage.getHeight());
						paintPanelGrid(mainG, 0, 2);
						paintSingleGrid(subG, 1);
						// Candlestick order: candles, then volume bars (chart type 1) or flow bars
						// (type 19) in the sub panel, then the line series over both, then the
						// event markers.
						if (chartKind == 0) {
							mainPanel.drawCandles(mainG, response,
									IndicatorView.visibleStart, IndicatorView.dataCount);
							if (subPanel.chartType == 1) {
								subPanel.drawVolumeBars(subG, response,
										IndicatorView.visibleStart, IndicatorView.dataCount);
							} else if (subPanel.chartType == 19) {
								subPanel.drawFlowBars(subG, response,
										IndicatorView.visibleStart, IndicatorView.dataCount);
							}
						}
						mainPanel.drawChart(mainG, response, IndicatorView.visibleStart,
								IndicatorView.dataCount);
						subPanel.drawChart(subG, response, IndicatorView.visibleStart,
								IndicatorView.dataCount);
						paintMarkers(mainG);
					}
					needRedraw = false;
				} else if (indicatorRedrawNeeded) {
					final Graphics subG = subImage.getGraphics();
					subG.setColor(0x000000);
					subG.fillRect(0, 0, subImage.getWidth(),
							subImage.getHeight());
					paintSingleGrid(subG, 1);
					if (subPanel.chartType == 1) {
						subPanel.drawVolumeBars(subG, response,
								IndicatorView.visibleStart, IndicatorView.dataCount);
					}
					subPanel.drawChart(subG, response, IndicatorView.visibleStart,
							IndicatorView.dataCount);
					indicatorRedrawNeeded = false;
				}
				if (chartKind != 262144 && chartKind != 393216) {
					g.drawImage(mainImage, 0, yBounds[0], Graphics.LEFT
							| Graphics.TOP);
					g.drawImage(subImage, 0, yBounds[2], Graphics.LEFT
							| Graphics.TOP);
				} else {
					g.setColor(0x000000);
					g.fillRect(0, yBounds[0], mainImage.getWidth(),
							mainImage.getHeight());
					g.drawImage(mainImage, 0, yBounds[0], Graphics.LEFT | Graphics.TOP);
				}

				if (chartKind == 0) {
					paintDayDetail(g);
				} else if (chartKind == 131072) {
					drawGrid(g);
				} else if (chartKind == 262144
						|| chartKind == 393216) {
					paintIndexDetail(g);
				}
			}
		} catch (Exception ex) {
		}
	}

	private int findCursorIndex() {
		// Finds the entry in klineData.values for the bar under the cursor. values is checked as
		// if it runs newest first. An exact match wins. A time newer than all entries gives 0 and
		// one older than all gives the last index. Otherwise the result is the entry between its
		// neighbours: for [300, 200, 100] and time 250, that is 1.
		long l1 = klineData.rows[IndicatorView.cursorIndex][1];
		long[] l2 = klineData.values;
		if (l2 == null || l2.length == 0)
			return -1;
		for (int i1 = 0; i1 < l2.length; i1++) {
			if (l2[i1] == l1) {
				return i1;
			}
		}
		if (l1 > l2[0]) {
			return 0;
		} else if (l1 < l2[l2.length - 1]) {
			return l2.length - 1;
		}
		for (int i1 = 1; i1 < l2.length; i1++) {
			if (l1 > l2[i1] && l1 < l2[i1 - 1]) {
				return i1;
			}
		}
		return -1;
	}

	private void paintMarkers(Graphics g) {
		// Draws a "*" at the top of the main buffer above each marked bar. For candlesticks it is
		// shifted half a bar width to the right.
		int[] index = mapTimesToIndices(klineData, klineData.values);
		if (index == null)
			return;
		for (int i = 0; i < index.length; i++) {
			int x = getIndexX(index[i]);
			int chartX = 0;
			if (chartKind == 0) {
				chartX = 0 + IndicatorView.BAR_WIDTHS[IndicatorView.zoomLevel] / 2;
			}
			g.setColor(0x91e7ee);
			g.drawString("*", x + chartX, 0, Graphics.TOP | Graphics.LEFT);
		}
	}

	// 信息框定位到图形区左上
	private void saveCursor() {
		// Moves the info box to the top-left of the chart. The paint methods later move it
		// sideways but keep this y.
		infoBoxX = xBounds[0];
		infoBoxY = yBounds[0];
	}

	private void paintCrosshair(Graphics g, int x) {
		// Draws the vertical line in two segments, one per panel, leaving the gap between them
		// clear.
		int lastColor = g.getColor();
		g.setColor(0xffffff);

		g.drawLine(x, yBounds[0], x, yBounds[1]);
		g.drawLine(x, yBounds[2], x, yBounds[3]);

		g.setColor(lastColor);
	}

	private void paintLabel(final Graphics g, final int x, String s) {
		// Centers a label box under x at the bottom of the chart and keeps it on screen. On a
		// 240-pixel screen with a 50-pixel label at x=230, v2 starts at 205, which would run past
		// 238, so it becomes 188.
		final int v3 = yBounds[3];
		final int fw = g.getFont().stringWidth(s) + 2;
		int v2 = x - fw / 2;
		// 边界溢出
		if (v2 + fw > AppConfig.screenWidth - 2) {
			v2 = AppConfig.screenWidth - fw - 2;
		}
		if (v2 < 0) {
			v2 = 0;
		}
		final int lastColor = g.getColor();
		g.setColor(0x000000);
		g.fillRect(v2, yBounds[3], fw, AppConfig.fontHeight);
		g.setColor(0xFFFFFF);

		g.drawRect(v2, yBounds[3], fw, AppConfig.fontHeight);
		g.drawString(s, v2 + 1, v3, Graphics.TOP | Graphics.LEFT);
		g.setColor(lastColor);
	}

	// 分时图的数值标注和信息框
	private void drawGrid(final Graphics g) {
		// Time-of-day overlays: a value legend above each panel, start and end times under the
		// axis, and, with the crosshair on, a six-line info box and a time label.
		if (IndicatorView.dataCount <= 0 || klineData == null || klineData.rows == null)
			return;
		long[][] rows = klineData.rows;
		new String();
		String s = new String();

		final int x = getCursorX();
		if (x == -1)
			return;
		final int totalHigh = 0xFF0000;
		final int totalLow = 0x00FF00;
		this.mainPanel.setFormat(4, klineData.precision);

		final int lastFontSize = g.getFont().getSize();
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, 8));
		int charWidth = g.getFont().charWidth('8');
		int fontHeight = g.getFont().getHeight();

		for (int i1 = 0; i1 < 2; i1++) {
			int chartX = xBounds[0];
			int chartY;
			IndicatorView panel;
			if (i1 == 0) {
				chartY = yBounds[0];
				panel = this.mainPanel;
			} else {
				chartY = yBounds[2];
				panel = this.subPanel;
			}
			int v = IndicatorView.cursorIndex;
			if (v < IndicatorView.visibleStart || v >= IndicatorView.dataCount) {
				v = IndicatorView.dataCount - 1;
			}
			boolean firstItem = true;
			for (int i = 0; i < panel.seriesCount; i++) {
				long[] values = panel.series[i];
				if (values == null)
					break;
				if (panel.labels[i] == null
						|| panel.labels[i].equals(""))
					break;
				s = panel.labels[i] + ":";
				long ly;
				String formatDecimal;
				// In a volume panel, the first entry shows the bar's volume from column 0, colored
				// by whether the close rose from the previous bar. i is stepped back so the first
				// series is still shown on the next pass.
				if (firstItem && panel.chartType == 1) {
					s = "V:";
					ly = rows[v][0];
					firstItem = false;
					i--;
					if (v > 0 && rows[v][2] > rows[v - 1][2]) {
						g.setColor(totalHigh);
					} else {
						g.setColor(totalLow);
					}
					formatDecimal = FixedPoint.formatDecimal(ly, panel.valueScale,
							panel.decimals);
				} else {
					ly = values[v];
					g.setColor(panel.colors[i]);
					formatDecimal = FixedPoint.formatDecimal(ly, panel.valueScale,
							panel.decimals);
				}
				// A value equal to Integer.MAX_VALUE ends the legend for that panel.
				if (ly == 2147483647L) {
					break;
				}
				s = s + formatDecimal;
				if (chartX + g.getFont().stringWidth(s) < g.getClipWidth()) {
					g.drawString(s, chartX, chartY, Graphics.BOTTOM | Graphics.LEFT);
				}
				chartX += g.getFont().stringWidth(s) + 2;
				// Chart types 4, 7 and 12 show only their first series in the legend.
				if (panel.chartType == 4
						|| panel.chartType == 7
						|| panel.chartType == 12) {
					break;
				}
			}
		}
		g.setColor(totalHigh);
		int minute;
		// TimeSequence holds minutes after midnight, formatted as h:mm with zero padding, so 570
		// gives "9:30". The right-hand label uses entry 3 when the list is longer than two
		// entries, and entry 1 otherwise.
		if ((minute = klineData.TimeSequence[0]) > 0) {
			String hour = minute / 60 + ":";
			s = hour + ((minute % 60) < 10 ? "0" + minute % 60 : "" + minute % 60);
		}
		g.drawString(s, xBounds[0], yBounds[3], Graphics.TOP | Graphics.LEFT);
		if ((minute = (klineData.TimeSequence.length > 2 ? klineData.TimeSequence[3]
				: klineData.TimeSequence[1])) > 0) {
			String hour = minute / 60 + ":";
			s = hour + ((minute % 60) < 10 ? "0" + minute % 60 : "" + minute % 60);
		}
		g.drawString(s, xBounds[1], yBounds[3], Graphics.TOP | Graphics.RIGHT);
		if (IndicatorView.cursorIndex >= 0 && x > 0) {
			// 时、新、昨、高、低、涨
			infoBoxWidth = charWidth * 8 + 2;
			infoBoxHeight = fontHeight * 6;
			if (klineData.prevClose > 0) {
				int recommendLength = g.getFont().stringWidth(
						"" + klineData.prevClose)
						+ 3 * charWidth;
				infoBoxWidth = Math.max(infoBoxWidth, recommendLength);
			}
			int chartY = this.infoBoxY;
			int maxDecimalPlaces = klineData.precision;
			int chartX;
			// The box goes on the side opposite the cursor: a cursor in the left half puts it at
			// the right edge.
			if (x < AppConfig.screenWidth / 2) {
				chartX = xBounds[1] - infoBoxWidth - 2;
			} else {
				chartX = xBounds[0];
			}
			int x4 = chartX + infoBoxWidth;

			infoBoxX = chartX;

			if (crosshairVisible && IndicatorView.cursorIndex >= 0) {
				g.setColor(totalHigh);
				g.drawRect(chartX + 1, chartY + 1, infoBoxWidth, infoBoxHeight);
				g.setColor(0x000000);
				g.fillRect(chartX + 2, chartY + 2, infoBoxWidth - 1,
						infoBoxHeight - 1);
				paintCrosshair(g, x);
				chartX += 2;
				chartY += 2;
				long preClose = klineData.prevClose;
				g.setColor(0xffffff);
				g.drawString("时", chartX, chartY, Graphics.TOP | Graphics.LEFT);
				String date = String.valueOf(rows[IndicatorView.cursorIndex][1]);
				// Only the last four digits of the bar time are shown, as HH:MM: 101435 shows
				// "14:35".
				if (date.length() > 4) {
					String tail = date.substring(date.length() - 4, date.length());
					date = tail.substring(0, tail.length() - 2) + ":"
							+ tail.substring(2, tail.length());
				}
				g.drawString(date, x4, chartY, Graphics.TOP | Graphics.RIGHT);

				chartY += fontHeight;
				g.drawString("新", chartX, chartY, Graphics.TOP | Graphics.LEFT);
				long now = 0;
				if ((now = rows[IndicatorView.cursorIndex][2]) != 0) {
					date = FixedPoint.formatDecimal(now, 4, maxDecimalPlaces);
					g.setColor((now > preClose) ? totalHigh : totalLow);
				} else {
					date = "-";
					g.setColor(0xc8c8c8);
				}
				g.drawString(date, x4, chartY, Graphics.TOP | Graphics.RIGHT);

				chartY += fontHeight;
				g.setColor(0xffffff);
				g.drawString("昨", chartX, chartY, Graphics.TOP | Graphics.LEFT);

				if (preClose != 0) {
					date = FixedPoint.formatDecimal(preClose, 4, maxDecimalPlaces);
				} else {
					date = "-";
					g.setColor(0xc8c8c8);
				}
				g.drawString(date, x4, chartY, Graphics.TOP | Graphics.RIGHT);

				chartY += fontHeight;
				g.setColor(0xffffff);
				g.drawString("高", chartX, chartY, Graphics.TOP | Graphics.LEFT);

				long price = this.highPrice;
				if (price != 0) {
					date = FixedPoint.formatDecimal(price, 4, maxDecimalPlaces);
					g.setColor((price > preClose) ? totalHigh : totalLow);
				} else {
					date = "-";
					g.setColor(0xc8c8c8);
				}
				g.drawString(date, x4, chartY, Graphics.TOP | Graphics.RIGHT);

				chartY += fontHeight;
				g.setColor(0xffffff);
				g.drawString("低", chartX, chartY, Graphics.TOP | Graphics.LEFT);

				price = this.lowPrice;
				if (price != 0) {
					date = FixedPoint.formatDecimal(price, 4, maxDecimalPlaces);
					g.setColor((price > preClose) ? totalHigh : totalLow);
				} else {
					date = "-";
					g.setColor(0xc8c8c8);
				}
				g.drawString(date, x4, chartY, Graphics.TOP | Graphics.RIGHT);

				chartY += fontHeight;
				g.setColor(0xffffff);
				g.drawString("涨", chartX, chartY, Graphics.TOP | Graphics.LEFT);

				// Change is scaled by 1000000 before dividing: now 1050 and prevClose 1000 give
				// 50*1000000/1000 = 50000, which formatDecimal gets with scale 4 and 2 decimals.
				if ((now = rows[IndicatorView.cursorIndex][2]) != 0 && preClose != 0) {
					date = FixedPoint.formatDecimal(
							(now - preClose) * 1000000 / preClose, 4, 2)
							+ "%";
					g.setColor((now > preClose) ? totalHigh : totalLow);
				} else {
					date = "-";
					g.setColor(0xc8c8c8);
				}
				g.drawString(date, x4, chartY, Graphics.TOP | Graphics.RIGHT);
			}
		}
		if (crosshairVisible) {
			String date = String.valueOf(rows[IndicatorView.cursorIndex][1]);
			if (date.length() > 4) {
				String tail = date.substring(date.length() - 4, date.length());
				date = tail.substring(0, tail.length() - 2) + ":"
						+ tail.substring(2, tail.length());
			}
			paintLabel(g, x, date);
		}
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				lastFontSize));
	}

	// 日k线图的数值标注和信息框
	private void paintDayDetail(final Graphics g) {
		// Candlestick overlays: a legend per panel with unit suffixes, the first-visible and last
		// dates, and, with the crosshair on, an info box for the cursor bar.
		if (IndicatorView.dataCount <= 0 || klineData == null || klineData.rows == null)
			return;
		long[][] rows = klineData.rows;
		new String();
		new String();

		final int x = getCursorX();

		final int totalHigh = 0xFF0000;
		final int totalLow = 0x00FF00;
		this.mainPanel.setFormat(4, klineData.precision);

		final int lastFontSize = g.getFont().getSize();
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, 8));
		final int charWidth = g.getFont().charWidth('8');
		final int fontHeight = g.getFont().getHeight();
		for (int i1 = 0; i1 < 2; i1++) {
			int chartX3 = xBounds[0];
			int chartY2;
			IndicatorView panel;
			if (i1 == 0) {
				panel = this.mainPanel;
				chartY2 = yBounds[0];
			} else {
				panel = this.subPanel;
				chartY2 = yBounds[2];
			}
			int v = IndicatorView.cursorIndex;
			if (v < IndicatorView.visibleStart || v >= IndicatorView.dataCount) {
				v = IndicatorView.dataCount - 1;
			}
			boolean firstItem = true;
			// A panel whose series array does not match seriesCount is skipped, so its legend is
			// not indexed past the end.
			if ((panel.series == null)
					|| (panel.series.length != panel.seriesCount)) {
				continue;
			}
			for (int i = 0; i < panel.seriesCount; i++) {
				long[] values = panel.series[i];
				if (values == null)
					break;
				if (panel.labels[i] == null
						|| panel.labels[i].equals(""))
					break;
				String label = panel.labels[i] + ":";
				long ly;
				String formatDecimal;
				if (panel.chartType == 1) {
					long raw;
					if (firstItem) {
						i--;
						raw = rows[v][0];
						if (v > 0 && rows[v][2] > rows[v - 1][2]) {
							g.setColor(totalHigh);
						} else {
							g.setColor(totalLow);
						}
						label = "V:";
						firstItem = false;
					} else {
						raw = values[v];
						g.setColor(panel.colors[i]);
					}

					// Volume is divided by 100 and then given a unit according to the
					// POWERS_OF_TEN thresholds, with fewer decimals as the value grows.
					ly = raw / 100;
					if (ly > FixedPoint.POWERS_OF_TEN[13]) {
						formatDecimal = FixedPoint.formatDecimal(ly, 12, 1) + "亿手";
					} else if (ly > FixedPoint.POWERS_OF_TEN[12]) {
						formatDecimal = FixedPoint.formatDecimal(ly, 12, 2) + "亿手";
					} else if (ly > FixedPoint.POWERS_OF_TEN[10]) {
						formatDecimal = FixedPoint.formatDecimal(ly, 8, 0) + "万手";
					} else if (ly > FixedPoint.POWERS_OF_TEN[9]) {
						formatDecimal = FixedPoint.formatDecimal(ly, 8, 1) + "万手";
					} else {
						formatDecimal = FixedPoint.formatDecimal(ly, panel.valueScale,
								panel.decimals)
								+ "手";
					}
				} else if (panel.chartType == 19) {
					// Series with a period of 0 or less are not shown. In flow charts, series 3 is
					// a percentage and the others use the 万 suffix.
					if (panel.periods[i] <= 0) {
						continue;
					}
					ly = values[v];
					g.setColor(panel.colors[i]);
					if (i == 3) {
						formatDecimal = FixedPoint.formatDecimal(ly, 4, 1) + "%";
					} else {
						formatDecimal = FixedPoint.formatDecimal(ly, 10, 1) + "万";
					}
				} else {
					if (panel.periods[i] <= 0) {
						continue;
					}
					ly = values[v];
					g.setColor(panel.colors[i]);
					if (ly > FixedPoint.POWERS_OF_TEN[13]) {
						formatDecimal = FixedPoint.formatDecimal(ly, 12, 1) + "亿";
					} else if (ly > FixedPoint.POWERS_OF_TEN[12]) {
						formatDecimal = FixedPoint.formatDecimal(ly, 12, 2) + "亿";
					} else if (ly > FixedPoint.POWERS_OF_TEN[10]) {
						formatDecimal = FixedPoint.formatDecimal(ly, 8, 0) + "万";
					} else if (ly > FixedPoint.POWERS_OF_TEN[9]) {
						formatDecimal = FixedPoint.formatDecimal(ly, 8, 1) + "万";
					} else {
						formatDecimal = FixedPoint.formatDecimal(ly, panel.valueScale,
								panel.decimals);
					}
				}
				if (ly == 2147483647L) {
					break;
				}
				String text = label + formatDecimal;
				int valueLength = g.getFont().stringWidth(text);
				if (chartX3 + valueLength < g.getClipWidth()) {
					g.drawString(text, chartX3, chartY2, Graphics.BOTTOM | Graphics.LEFT);
				}
				chartX3 += valueLength + 2;
				if (panel.chartType == 4
						|| panel.chartType == 7
						|| panel.chartType == 12) {
					break;
				}
			}
		}
		g.setColor(totalHigh);
		// getVisibleEnd updates visibleStart as well, so the left label shows the date of the
		// first visible bar. Dates keep only their last 8 digits.
		String x2 = String.valueOf(rows[getVisibleEnd()][1]);
		if (x2.length() > 8) {
			x2 = x2.substring(x2.length() - 8, x2.length());
		}

		g.drawString(x2, xBounds[0], yBounds[3], Graphics.TOP | Graphics.LEFT);

		x2 = String.valueOf(rows[IndicatorView.dataCount - 1][1]);
		if (x2.length() > 8) {
			x2 = x2.substring(x2.length() - 8, x2.length());
		}
		g.drawString(x2, xBounds[1], yBounds[3], Graphics.TOP | Graphics.RIGHT);

		// 日期、开、高、低、收、涨
		if (crosshairVisible && IndicatorView.cursorIndex >= 0 && x > 0) {
			// The reference price is the previous bar's close, or the current close on the first
			// bar. The open, high, low and close are colored against it.
			long preClose = (IndicatorView.cursorIndex > 0 ? rows[IndicatorView.cursorIndex - 1][2]
					: rows[IndicatorView.cursorIndex][2]);
			infoBoxWidth = charWidth * 8 + 2;
			infoBoxHeight = fontHeight * 6;
			if (preClose > 0) {
				int recommendLength = g.getFont().stringWidth(
						"" + preClose)
						+ 3 * charWidth;
				infoBoxWidth = Math.max(infoBoxWidth, recommendLength);
			}
			int chartY = this.infoBoxY;
			int maxDecimalPlaces = klineData.precision;
			int chartX;
			if (x < AppConfig.screenWidth / 2) {
				chartX = xBounds[1] - infoBoxWidth - 2;
			} else {
				chartX = xBounds[0];
			}
			int x4 = chartX + infoBoxWidth;

			infoBoxX = chartX;

			g.setColor(totalHigh);
			g.drawRect(chartX + 1, chartY + 1, infoBoxWidth, infoBoxHeight);
			g.setColor(0x000000);
			g.fillRect(chartX + 2, chartY + 2, infoBoxWidth - 1,
					infoBoxHeight - 1);
			paintCrosshair(g, x + IndicatorView.BAR_WIDTHS[IndicatorView.zoomLevel] / 2);
			chartX += 2;
			chartY += 2;

			g.setColor(0xffffff);
			x2 = String.valueOf(rows[IndicatorView.cursorIndex][1]);
			if (x2.length() > 8) {
				x2 = x2.substring(x2.length() - 8, x2.length());
			}
			g.drawString(x2, x4, chartY, Graphics.TOP | Graphics.RIGHT);

			chartY += fontHeight;
			g.setColor(0xffffff);
			g.drawString("开", chartX, chartY, Graphics.TOP | Graphics.LEFT);

			// Rows shorter than six columns have no open price, so drawing stops after the "open"
			// label.
			if (rows[IndicatorView.cursorIndex].length < 6) {
				return;
			}

			long h = 0;
			if ((h = rows[IndicatorView.cursorIndex][5]) != 0) {
				x2 = FixedPoint.formatDecimal(h, 4, maxDecimalPlaces);
				g.setColor((h > preClose) ? totalHigh : totalLow);
			} else {
				x2 = "-";
				g.setColor(0xc8c8c8);
			}
			g.drawString(x2, x4, chartY, Graphics.TOP | Graphics.RIGHT);

			chartY += fontHeight;
			g.setColor(0xffffff);
			g.drawString("高", chartX, chartY, Graphics.TOP | Graphics.LEFT);
			if ((h = rows[IndicatorView.cursorIndex][3]) != 0) {
				x2 = FixedPoint.formatDecimal(h, 4, maxDecimalPlaces);
				g.setColor((h > preClose) ? totalHigh : totalLow);
			} else {
				x2 = "-";
				g.setColor(0xc8c8c8);
			}
			g.drawString(x2, x4, chartY, Graphics.TOP | Graphics.RIGHT);

			chartY += fontHeight;
			g.setColor(0xffffff);
			g.drawString("低", chartX, chartY, Graphics.TOP | Graphics.LEFT);
			if ((h = rows[IndicatorView.cursorIndex][4]) != 0) {
				x2 = FixedPoint.formatDecimal(h, 4, maxDecimalPlaces);
				g.setColor((h > preClose) ? totalHigh : totalLow);
			} else {
				x2 = "-";
				g.setColor(0xc8c8c8);
			}
			g.drawString(x2, x4, chartY, Graphics.TOP | Graphics.RIGHT);

			chartY += fontHeight;
			g.setColor(0xffffff);
			g.drawString("收", chartX, chartY, Graphics.TOP | Graphics.LEFT);
			if ((h = rows[IndicatorView.cursorIndex][2]) != 0) {
				x2 = FixedPoint.formatDecimal(h, 4, maxDecimalPlaces);
				g.setColor((h > preClose) ? totalHigh : totalLow);
			} else {
				x2 = "-";
				g.setColor(0xc8c8c8);
			}
			g.drawString(x2, x4, chartY, Graphics.TOP | Graphics.RIGHT);

			chartY += fontHeight;
			g.setColor(0xffffff);
			g.drawString("涨", chartX, chartY, Graphics.TOP | Graphics.LEFT);
			// h still holds the close read just above, so the change is (close - previous
			// close)*1000000/previous close.
			if (h != 0) {
				x2 = FixedPoint.formatDecimal((h - preClose) * 1000000 / preClose,
						4, 2)
						+ "%";

				g.setColor((h > preClose) ? totalHigh : totalLow);
			} else {
				x2 = "-";
				g.setColor(0xc8c8c8);
			}
			g.drawString(x2, x4, chartY, Graphics.TOP | Graphics.RIGHT);
		}
		if (crosshairVisible) {
			x2 = String.valueOf(rows[IndicatorView.cursorIndex][1]);
			if (x2.length() > 8) {
				x2 = x2.substring(x2.length() - 8, x2.length());
			}
			paintLabel(g, x, x2);
		}

		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				lastFontSize));
	}

	// 指数图的数值标注和信息框
	private void paintIndexDetail(final Graphics g) {
		// Index overlays: one value for chart type 17, or two for type 18 (column 0 and column 2,
		// cut at the decimal point), the date range under the axis, and a five-line box comparing
		// the cursor bar's column 0 with the previous bar's.
		if (IndicatorView.dataCount <= 0)
			return;

		long[][] rows = klineData.rows;
		new String();
		new String();

		final int x = getCursorX();

		final int totalHigh = 0xFF0000;
		final int totalLow = 0x00FF00;
		mainPanel.setFormat(4, klineData.precision);

		final int lastFontSize = g.getFont().getSize();
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, 8));
		final int charWidth = g.getFont().charWidth('8');
		final int fontHeight = g.getFont().getHeight();

		int chartX = xBounds[0];
		int chartY = yBounds[0];
		int chartY1 = yBounds[3];

		int v = IndicatorView.cursorIndex;
		if (v < IndicatorView.visibleStart || v >= IndicatorView.dataCount) {
			v = IndicatorView.dataCount - 1;
		}

		// With no label on the first main series, nothing is drawn.
		if (mainPanel.labels[0] == null
				|| mainPanel.labels[0].equals("")) {
			return;
		}

		if (mainPanel.chartType == 17) {
			long ly = rows[v][0];
			String x2 = mainPanel.labels[0] + ":";
			String formatDecimal = FixedPoint.formatDecimal(ly, mainPanel.valueScale,
					mainPanel.decimals);
			x2 = x2 + formatDecimal;
			g.setColor(mainPanel.colors[0]);
			g.drawString(x2, chartX, chartY, Graphics.BOTTOM | Graphics.LEFT);
		} else if (mainPanel.chartType == 18) {
			long y = rows[v][0];
			String x3 = mainPanel.labels[0] + ":";
			String formatDecimal = FixedPoint.formatDecimal(y, mainPanel.valueScale,
					mainPanel.decimals);
			x3 = x3 + formatDecimal;
			g.setColor(mainPanel.colors[0]);
			g.drawString(x3, chartX, chartY, Graphics.BOTTOM | Graphics.LEFT);

			int chartX2 = chartX + (g.getFont().stringWidth(x3) + 4);

			y = rows[v][2];
			x3 = mainPanel.labels[1] + ":";
			formatDecimal = FixedPoint.formatDecimal(y, mainPanel.valueScale,
					mainPanel.decimals);
			x3 = x3 + formatDecimal.substring(0, formatDecimal.indexOf('.'));
			g.setColor(mainPanel.colors[1]);
			g.drawString(x3, chartX2, chartY, Graphics.BOTTOM | Graphics.LEFT);
		}
		g.setColor(totalHigh);
		g.drawString("" + rows[getVisibleEnd()][1], xBounds[0],
				chartY1, Graphics.TOP | Graphics.LEFT);

		g.drawString("" + rows[IndicatorView.dataCount - 1][1], xBounds[1],
				chartY1, Graphics.TOP | Graphics.RIGHT);

		// 日期、值、昨、增、幅
		infoBoxWidth = charWidth * 8 + 2;
		infoBoxHeight = fontHeight * 5;
		chartY = this.infoBoxY;
		int maxDecimalPlaces = klineData.precision;
		if (IndicatorView.cursorIndex >= 0 && x > 0) {
			if (x < AppConfig.screenWidth / 2) {
				chartX = xBounds[1] - infoBoxWidth - 2;
			} else {
				chartX = xBounds[0];
			}
			int x4 = chartX + infoBoxWidth;

			infoBoxX = chartX;
			if (crosshairVisible && IndicatorView.cursorIndex >= 0) {
				g.setColor(totalHigh);
				g.drawRect(chartX + 1, chartY + 1, infoBoxWidth, infoBoxHeight);
				g.setColor(0x000000);
				g.fillRect(chartX + 2, chartY + 2, infoBoxWidth - 1,
						infoBoxHeight - 1);
				chartX += 2;
				chartY += 2;

				// The reference value is the previous bar's column 0, or the current bar's own
				// value on the first bar.
				long yester = (IndicatorView.cursorIndex > 0 ? rows[IndicatorView.cursorIndex - 1][0]
						: rows[IndicatorView.cursorIndex][0]);
				long now = 0;

				g.setColor(0xffffff);
				String x2 = String.valueOf(rows[IndicatorView.cursorIndex][1]);
				if (x2.length() > 8) {
					x2 = x2.substring(x2.length() - 8, x2.length());
				}
				g.drawString(x2, x4, chartY, Graphics.TOP | Graphics.RIGHT);
				chartY += fontHeight;
				g.setColor(0xffffff);
				g.drawString("值", chartX, chartY, Graphics.TOP | Graphics.LEFT);
				if ((now = rows[IndicatorView.cursorIndex][0]) != 0) {
					x2 = FixedPoint.formatDecimal(now, 4, maxDecimalPlaces);
					g.setColor((now > yester) ? totalHigh : totalLow);
				} else {
					x2 = "-";
					g.setColor(0xc8c8c8);
				}
				g.drawString(x2, x4, chartY, Graphics.TOP | Graphics.RIGHT);

				chartY += fontHeight;
				g.setColor(0xffffff);
				g.drawString("昨", chartX, chartY, Graphics.TOP | Graphics.LEFT);
				if (now != 0) {
					x2 = FixedPoint.formatDecimal(yester, 4, maxDecimalPlaces);
				} else {
					x2 = "-";
					g.setColor(0xc8c8c8);
				}
				g.drawString(x2, x4, chartY, Graphics.TOP | Graphics.RIGHT);

				chartY += fontHeight;
				g.setColor(0xffffff);
				g.drawString("增", chartX, chartY, Graphics.TOP | Graphics.LEFT);
				if (now != 0) {
					x2 = FixedPoint.formatDecimal(now - yester, 4, maxDecimalPlaces);
					g.setColor((now > yester) ? totalHigh : totalLow);
				} else {
					x2 = "-";
					g.setColor(0xc8c8c8);
				}
				g.drawString(x2, x4, chartY, Graphics.TOP | Graphics.RIGHT);

				chartY += fontHeight;
				g.setColor(0xffffff);
				g.drawString("幅", chartX, chartY, Graphics.TOP | Graphics.LEFT);
				if (now != 0) {
					x2 = FixedPoint.formatDecimal((now - yester) * 1000000 / yester, 4,
							2)
							+ "%";

					g.setColor((now > yester) ? totalHigh : totalLow);
				} else {
					x2 = "-";
					g.setColor(0xc8c8c8);
				}
				g.drawString(x2, x4, chartY, Graphics.TOP | Graphics.RIGHT);
			}
		}
		if (crosshairVisible) {
			paintCrosshair(g, x);
			paintLabel(g, x, "" + rows[v][1]);
		}

		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				lastFontSize));
	}

	// 计算并返回可见区域的起始下标
	public static int getVisibleEnd() {
		// Despite the name, this computes and returns the first visible index: the last
		// visibleCount bars are shown. With 150 bars and 58 visible, it is 92. The static
		// visibleStart is updated as a side effect, and the label and scale code depends on it.
		IndicatorView.visibleStart = IndicatorView.dataCount - IndicatorView.visibleCount;
		if (IndicatorView.visibleStart < 0) {
			IndicatorView.visibleStart = 0;
		}
		return IndicatorView.visibleStart;
	}

	private static int getCursorX() {
		// Returns the cursor's x. A cursor before the window is clamped to the first slot and one
		// past the slot array to the last. -1 means there is no data or the cursor is past the
		// end.
		if (IndicatorView.cursorIndex >= IndicatorView.dataCount || IndicatorView.dataCount <= 0)
			return -1;
		if (IndicatorView.cursorIndex < IndicatorView.visibleStart) {
			return IndicatorView.xPositions[0];
		} else if (IndicatorView.xPositions != null
				&& IndicatorView.cursorIndex - IndicatorView.visibleStart >= IndicatorView.xPositions.length) {
			return IndicatorView.xPositions[IndicatorView.xPositions.length - 1];
		} else if (IndicatorView.xPositions != null) {
			return IndicatorView.xPositions[IndicatorView.cursorIndex - IndicatorView.visibleStart];
		}
		return -1;
	}

	// 把日期列表映射为数据行下标
	private static int[] mapTimesToIndices(final StockDataFile rawData,
			long[] times) {
		// Records the number of times in the static counters, then maps each time to a row index.
		// Times at or before the first row give 0, times at or after the last row give the last
		// index, and other times give the row with an exact match, or 0 if there is none.
		if (times == null || times.length == 0)
			return null;

		int size = times.length;

		HexinMidlet.landmineItemCount = size;
		HexinMidlet.currentLandmineItem = size;

		if (rawData == null)
			return null;

		int result[] = new int[size];
		int rows = rawData.rows.length;
		for (int i1 = 0, k = 0; i1 < size; i1++, k++) {
			long v = times[i1];
			for (int v2 = 0; v2 < rows; v2++) {
				if (v <= rawData.rows[0][1]) {
					result[k] = 0;
					break;
				} else if (v >= rawData.rows[rows - 1][1]) {
					result[k] = rows - 1;
					break;
				} else {
					if (v == rawData.rows[v2][1] && k < size) {
						result[k] = v2;
						break;
					}
				}
			}
		}
		return result;
	}

	private static int getIndexX(final int i) {
		// Same clamping as getCursorX, applied to an arbitrary bar index.
		if (i < 0 || i >= IndicatorView.dataCount || IndicatorView.dataCount <= 0)
			return -1;
		if (i < IndicatorView.visibleStart) {
			return IndicatorView.xPositions[0];
		} else if (IndicatorView.xPositions != null
				&& i - IndicatorView.visibleStart >= IndicatorView.xPositions.length) {
			return IndicatorView.xPositions[IndicatorView.xPositions.length - 1];
		} else if (IndicatorView.xPositions != null) {
			return IndicatorView.xPositions
					[i - IndicatorView.visibleStart];
		}
		return -1;
	}

	public final String getFooterText() {
		return "curdataid=" + currentDataId + "\r\n";
	}

	private static int getMaxRowValue() {
		// Longest of the three moving-average periods in row 0; with 5, 10 and 20 it returns 20.
		return Math.max(Math.max(techParams[0][2], techParams[0][3]), techParams[0][4]);
	}

	public final void keyPressed(int key) {
		// Keys are handled in priority order: the sample-data prompt, the footer dialog, the
		// popup, the star key on the chart, the fire key, chart navigation, the trades overlay,
		// and finally the base class.
		if (HexinMidlet.receiveExemplarData) {
			if ((key == AppConfig.keySoftLeft)
					|| (key == AppConfig.keyFire)) {
				// Confirm sends a request to the first child of the first child of the requested
				// page, with the page-type command, and waits for the reply.
				char c = AppConfig.items[HexinMidlet.reqPageID].chars[0];
				sendTextRequest(
						0x10000 | AppConfig.items[c].chars[0],
						"CMD=" + HexinMidlet.permissinPageType, false);
				this.waitingResponse = true;
				repaint();
				return;
			}
			if ((key != AppConfig.keySoftRight)
					&& (key != AppConfig.keyCancel)) {
				if ((key != AppConfig.keyUp)
						&& (key != AppConfig.keyDown)) {
					return;
				}
				if (infoPanel != null) {
					infoPanel.keyPressed(key);
				}
				return;
			}
			HexinMidlet.receiveExemplarData = false;
			if (HexinMidlet.permissinPageType < 0) {
				repaint();
				return;
			}
		}
		if (footerOpen) {
			handleDialogKey(key);
			return;
		}
		if ((menuOpen) && (handleInputKey(key))) {
			return;
		}

		if ((state == 1)
				&& (key == AppConfig.keyStar)) {
			int i;
			if ((i = findCursorIndex()) == -1) {
				return;
			}
			// The landmine position counts from the end of the list: with 10 items and index 3 it
			// becomes 7.
			HexinMidlet.currentLandmineItem = HexinMidlet.landmineItemCount - i;
			sendLandmineIndex(i);
			return;
		}
		if ((key == AppConfig.keyFire)
				&& (!hasFlag(flags, 2))) {
			int i;
			try {
				// A pageId outside the item table ends key handling here.
				i = AppConfig.items[pageId].pageCode;
			} catch (Exception localException) {
				return;
			}
			if ((i == 333) || (i == 334)) {
				return;
			}

			if ((state == 1)
					&& (chartKind == 131072)) {
				sendTextRequest(
						0x20000 | pageId,
						"hotkey=05\r\ntp=stock\r\n", true);
				return;
			}
			if ((state == 1) && (chartKind == 0)) {
				sendTextRequest(0x20000 | pageId,
						"hotkey=07\r\ntp=stock\r\n", true);
				return;
			}

			// On these page codes fire acts as cancel.
			if ((i == 1)
					|| (i == 5) || (i == 659)
					|| (i == 660) || (i == 650)
					|| (i == 451)) {
				keyPressed(AppConfig.keyCancel);
				return;
			}
		}
		if ((state == 1) && (!AppConfig.touchScreen)
				&& (!hasFlag(flags, 2))) {
			// On the chart, cancel first hides the crosshair and only goes back on a second press.
			if ((key == AppConfig.keyCancel)
					&& (crosshairVisible)) {
				crosshairVisible = false;
				repaint();
				return;
			}
			if (!inputLocked && (!HexinMidlet.GetMidlet().isShowLandmine)
					&& (handleListKey(key))) {
				return;
			}
		}
		if ((showTrades) && (showPie)) {
			showTrades = false;
			showPie = false;
			goBackPage();
			return;
		}
		super.keyPressed(key);
	}

	// 调整k线宽度级别
	private void handleSideKey(boolean widen) {
		// Bar width steps between levels 0 and 3. Each change rebuilds the positions and ranges
		// through clearSoftKeys.
		if (widen) {
			if (IndicatorView.zoomLevel < 3) {
				IndicatorView.zoomLevel += 1;
				clearSoftKeys();
			}
		} else if (IndicatorView.zoomLevel > 0) {
			IndicatorView.zoomLevel -= 1;
			clearSoftKeys();
		}
	}

	public final boolean handleListKey(int key) {
		// Candlestick keys: up or menu widens the bars, down or back narrows them, pound switches
		// the sub indicator, and star opens the period group on supported pages. Left and right
		// move the cursor in every layout.
		if (chartKind == 0) {
			if ((key == AppConfig.keyUp)
					|| (key == AppConfig.keyMenu)) {
				handleSideKey(true);
				return true;
			}
			if ((key == AppConfig.keyDown)
					|| (key == AppConfig.keyBack)) {
				handleSideKey(false);
				return true;
			}
			if (key == AppConfig.keyPound) {
				cycleIndicator();
				repaint();
				// Paints at once so the new indicator shows before further keys are read.
				this.serviceRepaints();
				return true;
			}
			if ((key == AppConfig.keyStar)
					&& (chartKind == 0)
					&& (handleNavKey(super.curPage))) {
				gotoPending = true;
				changePage(primaryItemKey, true);
				return true;
			}
		}

		if ((key != AppConfig.keyLeft)
				&& (key != AppConfig.keyRight)) {
			return false;
		}
		crosshairVisible = true;
		// Both redraw flags are cleared so that only the overlays change over the cached buffers
		// while the cursor moves.
		needRedraw = false;
		indicatorRedrawNeeded = false;
		if (key == AppConfig.keyLeft) {
			IndicatorView.cursorIndex -= 1;
		} else if (key == AppConfig.keyRight) {
			IndicatorView.cursorIndex += 1;
		}
		// The cursor stays between the first visible bar and the last bar.
		if (IndicatorView.cursorIndex >= IndicatorView.dataCount) {
			IndicatorView.cursorIndex = (IndicatorView.dataCount - 1);
		} else if (IndicatorView.cursorIndex < IndicatorView.visibleStart) {
			IndicatorView.cursorIndex = IndicatorView.visibleStart;
		}
		repaint();
		return true;
	}

	public final int handleDigitKey(int key) {
		// Pound is kept from the base digit handling on the candlestick chart, so handleListKey
		// can use it to switch indicators.
		if ((key == AppConfig.keyPound)
				&& (state == 1)
				&& (chartKind == 0)
				&& (!hasFlag(flags, 2))) {
			return 0;
		}
		return super.handleDigitKey(key);
	}

	public final void keyRepeated(int key) {
		// Repeats act only while flag bit 1 is set. On the chart they repeat cursor and zoom
		// moves, and other states defer to the base class.
		if (hasFlag(flags, 1)) {
			switch (state) {
			case 1:
				if (handleListKey(key)) {
					return;
				}
				break;
			default:
				super.keyRepeated(key);
				break;
			}
		}
	}

	// 当前页是否为支持技术指标请求的页面
	private boolean handleNavKey(int len) {
		// True when the page index equals the item index found for code 48 or 46. Only those pages
		// allow star navigation and server indicators.
		if ((len != findItemIndex(AppConfig.items, 48))
				&& (len != findItemIndex(AppConfig.items, 46))) {
			return false;
		}
		return true;
	}

	// 切换下方指标
	private synchronized void cycleIndicator() {
		// High-edition order on supported pages: 1, 2, 3, 5, 7, 10, 30, 21, 23, 24 … 29, then back
		// to 1. Otherwise: 1, 2, 3, 5, 7, 10, then 1. Indicator 19 is never changed, and any
		// unlisted id goes to 1.
		if (chartKind == 0) {
			int newIndicator;
			if ((handleNavKey(super.curPage))
					&& (AppConfig.highEdition)) {
				switch (indicatorId) {
				case 1:
					newIndicator = 2;
					break;
				case 2:
					newIndicator = 3;
					break;
				case 3:
					newIndicator = 5;
					break;
				case 5:
					newIndicator = 7;
					break;
				case 7:
					newIndicator = 10;
					break;
				case 10:
					newIndicator = 30;
					break;
				case 19:
					return;
				case 21:
					newIndicator = 23;
					break;
				case 23:
					newIndicator = 24;
					break;
				case 24:
					newIndicator = 25;
					break;
				case 25:
					newIndicator = 26;
					break;
				case 26:
					newIndicator = 27;
					break;
				case 27:
					newIndicator = 28;
					break;
				case 28:
					newIndicator = 29;
					break;
				case 29:
					newIndicator = 1;
					break;
				case 30:
					newIndicator = 21;
					break;
				default:
					newIndicator = 1;
					break;
				}
			} else {
				switch (indicatorId) {
				case 1:
					newIndicator = 2;
					break;
				case 2:
					newIndicator = 3;
					break;
				case 3:
					newIndicator = 5;
					break;
				case 5:
					newIndicator = 7;
					break;
				case 7:
					newIndicator = 10;
					break;
				case 10:
					newIndicator = 1;
					break;
				case 19:
					return;
				default:
					newIndicator = 1;
					break;
				}
			}
			selectIndicator(newIndicator);
		}
	}

	private synchronized void selectIndicator(int newIndicator) {
		if (chartKind == 0) {
			// Server indicators are requested with "tech=" plus their code. awaitingTechData makes
			// onResponse route the reply to applyTechData. The sub range is zeroed so the old
			// scale is not reused meanwhile.
			if ((AppConfig.highEdition)
					&& (newIndicator >= 20)
					&& (newIndicator <= 35)
					&& (handleNavKey(super.curPage))) {
				this.indicatorId = newIndicator;
				subPanel.setChartType(this.indicatorId);
				awaitingTechData = true;
				String command = "tech=";
				String cmd = getTechCode(newIndicator);
				command = command + cmd;
				super.sendTextRequest(0x8010000 | super.curPage, command, true);
				subPanel.maxValue = 0;
				subPanel.minValue = 0;
				return;
			}
			// Local indicators are computed at once from klineData, and only the sub buffer is
			// marked for redrawing.
			this.indicatorId = newIndicator;
			subPanel.setChartType(this.indicatorId);
			subPanel.setDataLength(IndicatorView.dataCount);
			subPanel.computeSeries(klineData);
			subPanel.calculateRange(klineData);
			indicatorRedrawNeeded = true;
			needRedraw = false;
		}
	}

	private static String getTechCode(int indicator) {
		String str;
		switch (indicator) {
		// Request codes for the server indicators. 27, 28 and 29 share one code, and unlisted ids
		// fall back to the code for 21.
		case 21:
			str = "CCBH";
			break;
		case 22:
			str = "JGCC";
			break;
		case 23:
			str = "SHCC";
			break;
		case 24:
			str = "ZHSL";
			break;
		case 25:
			str = "ZSNWP";
			break;
		case 26:
			str = "XWMM";
			break;
		case 27:
		case 28:
		case 29:
			str = "ZHXZ";
			break;
		case 30:
			str = "KPD";
			break;
		default:
			str = "CCBH";
			break;
		}
		return str;
	}

	private void openMenu() {
		// A new popup is built on each opening, so it reflects the current menuItemId.
		if (menuItemId > 0 || selectedKeys != null) {
			popupMenu = new PopupMenu(this, AppConfig.items, menuItemId);
		}
	}

	// 构造指标参数设置页面
	private void setupParamPage() {
		// Builds a form with the help text in field 0 and one editable field per parameter of the
		// current set. Field i sits at fieldRects[0][1]+(i+1)*(fontHeight+1)+5i; with fontHeight
		// 12 that is 17, 48, 66 and so on. Each value sits on the second line of its field string.
		int totalLines = techParams[paramSetIndex][paramOffset];
		formTitle = "指标参数设置";
		fieldCount = (byte) (totalLines + 1);
		fieldIdx = 0;

		fieldFlags = new int[fieldCount];
		fieldRects = new char[fieldCount][4];
		fieldValues = new String[fieldCount];
		fieldKeys = new char[fieldCount];

		fieldFlags[0] = 402653184;
		fieldRects[0][0] = '\n';
		fieldRects[0][1] = (char) (AppConfig.fontHeight + 5);
		fieldRects[0][2] = (char) (AppConfig.screenWidth - 20);
		fieldRects[0][3] = (char) (AppConfig.fontHeight);
		fieldValues[0] = indicatorHelp;
		fieldKeys[0] = 1;

		int screenWidth = AppConfig.screenWidth;
		int fontHeight = AppConfig.fontHeight;
		for (int i = 1; i <= totalLines; i++) {
			fieldFlags[i] = 0x28000100 | 3;
			fieldRects[i][0] = '\n';
			fieldRects[i][1] = (char) (fieldRects[0][1]
					+ (i + 1)
					* (AppConfig.fontHeight + 1) + i
					* 5);
			fieldRects[i][2] = (char) (screenWidth - 20);
			fieldRects[i][3] = (char) fontHeight;
			fieldValues[i] = "指标参数" + i + ": \n"
					+ String.valueOf(techParams[paramSetIndex][i + paramOffset])
					+ "\n 日\n";
			fieldKeys[i] = 1;
		}

		fieldImages = null;

		flags = 1;
		state = 4;
		// The focus starts on the soft-key group of the second-to-last item.
		focusItem = findSoftKeyGroup(AppConfig.items[AppConfig.items.length - 2]);
		updateFocusItem();
	}

	private void saveParams() {
		// Reads the second line of each field. Text that does not parse becomes 0 and is stored.
		// Numbers outside 0 to 999 leave the old value.
		for (int lg = 1; lg <= techParams[paramSetIndex][paramOffset]; lg++) {
			int paramValue;
			try {
				paramValue = Integer.parseInt(extractSecondLine(fieldValues[lg]));
			} catch (Exception ex) {
				paramValue = 0;
			}
			if (paramValue >= 0 && paramValue < 1000) {
				techParams[paramSetIndex][paramOffset + lg] = paramValue;
			}
		}
	}

	private static void loadTechParams() {
		// The record holds each cell as a 4-byte little-endian int, row by row: 7 rows × 6 columns
		// = 168 bytes. A missing record keeps the defaults, and a short one stops at the first
		// read that fails.
		try {
			byte[] data;
			if ((data = PacketStream.loadFromRecords("tech")) == null) {
				return;
			}
			int offset = 0;
			for (int i = 0; i < techParams.length; i++) {
				for (int j = 0; j < techParams[0].length; j++) {
					techParams[i][j] = PacketStream.readLittleEndian(data, offset, 4);
					offset += 4;
				}
			}
		} catch (Exception ex) {
		}
	}

	private static void saveTechParams() {
		// Writes the same layout that loadTechParams reads. Errors are ignored.
		try {
			byte[] buffer = new byte[techParams.length * techParams[0].length * 4];
			int offset = 0;
			for (int i = 0; i < techParams.length; i++) {
				for (int j = 0; j < techParams[0].length; j++) {
					PacketStream.writeLittleEndian(techParams[i][j], buffer, offset, 4);
					offset += 4;
				}
			}
			PacketStream.saveToRecords("tech", buffer, 0, buffer.length);
		} catch (Exception ex) {
		}
	}

	public final boolean cycleCandidate(int type) {
		// On the parameter page, left and right save the current set, move to the previous or next
		// set with wrap-around, and rebuild the form. On the network form, the same keys choose a
		// connection from connectOrder and show its arguments in field 2.
		boolean handled = super.cycleCandidate(type);
		if (type == AppConfig.keyLeft
				|| type == AppConfig.keyRight) {
			if (!exitPending && formTitle.compareTo("选择网络") != 0) {
				if (backPending) {
					// 保存数据
					saveParams();
					if (type == AppConfig.keyRight) {
						if (++paramSetIndex >= techParams.length) {
							paramSetIndex = 0;
						}
					}
					if (type == AppConfig.keyLeft) {
						if (--paramSetIndex < 0) {
							paramSetIndex = techParams.length - 1;
						}
					}
					setupParamPage();
					repaint();
				}
			} else {
				AppConfig.blockSocket = ServerConfig.connectOrder[dialogIdx];
				fieldValues[2] = ""
						+ ServerConfig.connectArgs[AppConfig.blockSocket];
				repaint();
			}
		}
		return handled;
	}

	// 按编码值的5进制各位绘制色带
	private void paintBars(Graphics g, int[] coords, int val) {
		// Splits val into base-5 digits, lowest first, and fills one horizontal band per digit
		// over the given area. Each band's height is the area height divided by the digit count,
		// and its color is looked up through the digit.
		int[] digits = toDigits(val, 5);
		int len = digits.length;
		int[] sq = new int[len];
		for (int i = 0; i < len; i++) {
			switch (digits[i]) {
			case 0:
				sq[i] = 0xa0000;
				break;
			case 1:
				sq[i] = 0xa00;
				break;
			case 2:
				sq[i] = 0x0a;
				break;
			case 3:
				sq[i] = 0xa0a00;
				break;
			case 4:
				sq[i] = 0xa0a;
				break;
			default:
				break;
			}
		}
		if (len > 0) {
			// rlen 等于每个颜色块的高度, len为个数
			int rlen = (coords[3] - coords[1]) / len;
			for (int i = 0; i < len; i++) {
				g.setColor(sq[digits[i]]);
				g.fillRect(coords[0], coords[1] + rlen * i, coords[2]
						- coords[0], rlen * (i + 1));
			}
		}
	}

	// 按编码值的10进制各位绘制小点
	private void paintHandles(Graphics g, int[] coords, int val) {
		// Draws three fixed dots at y offsets 0, 5 and 10, then one dot per decimal digit of val:
		// digit i goes at x offset i and y offset equal to its value (0 to 9).
		int[] digits = toDigits(val, 10);
		int len = 0;
		if (digits != null)
			len = digits.length;
		g.setColor(0x34, 0x14, 0x14);
		g.fillRect(coords[0], coords[1], 1, 1);
		g.fillRect(coords[0], coords[1] + 5, 1, 1);
		g.fillRect(coords[0], coords[1] + 10, 1, 1);
		for (int i = 0; i < len; i++) {
			g.fillRect(coords[0] + i, coords[1] + digits[i], 1, 1);
		}
	}

	// 按编码值的3进制各位分段绘制水平线，剩余部分用虚线
	private void paintDashedLine(Graphics g, int x1, int y1, int x2,
			int y2, int val) {
		// Draws a row line as solid runs whose lengths are the base-3 digits of val, with 2-pixel
		// gaps, then a dotted line to the end. For val 5 the digits are [2, 1], so the runs cover
		// x1..x1+2 and x1+4..x1+5, and the dotted part starts at x1+7.
		int[] p1 = new int[] { x1, y1 };
		int[] p2 = new int[] { x2, y2 };
		int len = 0;
		int[] digits = toDigits(val, 3);
		if (digits != null)
			len = digits.length;
		int strokeStyle = g.getStrokeStyle();
		int x = p1[0];
		int y = p1[1];
		int xx = x;
		int yy = y;
		g.setStrokeStyle(Graphics.SOLID);
		for (int i = 0; i < len; i++) {
			xx += digits[i];
			if (xx > p2[0])
				xx = p2[0];
			g.drawLine(x, y, xx, yy);
			xx += 2;
			x = xx;
			if (xx == p2[0])
				return;
		}
		if (xx < p2[0]) {
			g.setStrokeStyle(Graphics.DOTTED);
			g.drawLine(xx, yy, p2[0], p2[1]);
		}
		g.setStrokeStyle(strokeStyle);
	}

	private ListPanel2 getHelpDialog(int indicatorId) {
		// Loads the help text for the indicator from the "klin" section, or a fixed message if
		// loading fails. The dialog is built once over the lower part of the screen (top at
		// screenHeight - screenHeight*2/3, 107 for 320 pixels) and only gets new text afterwards.
		String helptxt;
		try {
			helptxt = loadHelpText(indicatorId, "klin");
		} catch (Exception ex) {
			helptxt = "暂无说明信息";
		}
		if (dialogBox == null) {
			final int yy = AppConfig.screenHeight - AppConfig.screenHeight * 2 / 3;
			final int hh = AppConfig.screenHeight - yy - AppConfig.getTitleHeight()
					- AppConfig.lineHeight;
			final int[] temp2 = new int[] { 0, yy, AppConfig.screenWidth, hh };
			final String[] temp3 = new String[] { "确定", "取消" };
			dialogBox = new ListPanel2(this, temp2, temp3, "指标说明",
					helptxt);
		} else {
			dialogBox.setText(helptxt);
		}
		return dialogBox;
	}

	/**
	 * 按base进制拆分出各位数字，低位在前
	 */
	private static int[] toDigits(int val, int base) {
		// Remainders are appended lowest first, so 7 in base 3 gives [1, 2]. A value of 0 gives an
		// empty array.
		final StringBuffer buf = new StringBuffer();
		for (; val != 0; val /= base) {
			buf.append(val % base);
		}
		final int len = buf.length();
		int[] digits = new int[len];
		for (int i = 0; i < len; i++)
			digits[i] = buf.charAt(i) - '0';
		return digits;
	}
}
