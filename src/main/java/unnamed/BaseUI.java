package unnamed;

import app.FlushContent;
import app.HexinCanvas;
import app.HexinMidlet;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import page.DialogForm;

public class BaseUI extends HexinCanvas implements Runnable, CommandListener {
	public static boolean hintEnabled = true;

	public static int titleWidth = -1;

	public static boolean noHeader = false;

	public boolean autoClose = true;

	public int leftCmdCode = -1;

	public int rightCmdCode = -1;

	public char softKeyPage = '\uffff';

	public String leftLabel;

	public String rightLabel;

	public boolean stayOnPage = false;

	public static boolean inputLocked = false;

	public static boolean softKeyBusy = false;

	public static boolean showBorder = true;

	public static boolean hasMenu = true;

	private static boolean lastSpecial = false;

	public static boolean helpOpen = false;

	public static boolean footerOpen = false;

	public boolean initDone = false;

	public String helpText = "";

	public ListPanel2 helpDialog = null;

	public static boolean repeatFlag = false;

	public static boolean inKeyRepeat = false;

	public boolean smsPending = false;

	public static int[] colorPalette = { 0, 43176, 65280, 65535, 348148, 5526783, 5570559, 7340032, 11010048, 11053224, 16711680, 16733268, 16733439, 16776960, 16777044, 16777215 };

	public static Hashtable imageCache;

	public int[] xBounds = new int[2];

	public int[] yBounds = new int[4];

	public String formTitle;

	public ListCtrl menuPanel;

	public TextPanel textPanel;

	public TextPanel textPanel2;

	public ListPanel2 dialogBox;

	private Display display;

	public char curPage;

	public char pageId;

	public int chartKind = -1;

	public char pendingCmd = '\0';

	public boolean exitPending = false;

	public boolean backPending = false;

	public boolean showTrades = false;

	public boolean showPie = false;

	public boolean hasArrowPage = false;

	public boolean hasArrowFlag = false;

	public boolean leftArrowOnly = false;

	public boolean rightArrowOnly = false;

	public static int landmineFrameId = -1;

	public static int gralFrameId = -1;

	public int state;

	public int flags;

	public char savedKey;

	public boolean pendingEnter = false;

	private static int bottomBarH;

	public int focusItem = -1;

	private static char lastKeyCode = '0';

	private char returnPage = '\0';

	public boolean pendingInput = false;

	public static boolean exitMode = false;

	public PagedTextPanel infoPanel = null;

	public boolean waitingKey = false;

	public int packetType = 0;

	public int prevPacketType = 0;

	public String headerText = "";

	public String headerSub = "";

	private int[] priceValues = new int[6];

	private short[] chartRange = new short[4];

	private StringBuffer formatBuffer = new StringBuffer();

	private boolean showPrice = true;

	private TableDecoder lastResponse;

	private boolean[] lineFlags;

	private int colorUp;

	private int colorDown;

	private int timeScale = 4000;

	public Image imgNormal;

	public Image imgFocus;

	public Image imgSelected;

	public int itemHeight;

	private int itemWidth;

	public int selIdx;

	private int hoverIdx;

	public static int inputMaxLen = 6;

	public static StringBuffer inputBuf = new StringBuffer();

	public static String[] dialogLines = new String[2];

	public static int[] dialogRect = new int[4];

	private static int dialogFlags = 0;

	private static final String[] inputModeNames = { "ABC", "abc", "123" };

	private static int inputMode = 1;

	// multi-tap characters for each digit key
	private static final char[][] keyMap = { { '0' }, { '1' }, { '2', 'A', 'B', 'C' }, { '3', 'D', 'E', 'F' }, { '4', 'G', 'H', 'I' }, { '5', 'J', 'K', 'L' }, { '6', 'M', 'N', 'O' }, { '7', 'P', 'Q', 'R', 'S' }, { '8', 'T', 'U', 'V' }, { '9', 'W', 'X', 'Y', 'Z' } };

	public boolean inputReset = true;

	private int lastDigit = -1;

	private int cycleIdx = -1;

	private long lastKeyTime = System.currentTimeMillis();

	private static String hint = null;

	private boolean hintWrap = true;

	public static char[] hintRect = null;

	public static int hintScroll = 0;

	public static int blinkTicks;

	// 资源ID列表
	public static int[] resourceIds;

	// 数据包先入队列, 由读线程发送
	public static boolean queueSend = false;

	// 点击行时同时翻页
	public boolean autoPage = false;

	public boolean touchPage = false;

	// 下一个数据包时标记已连接并显示主界面
	public boolean reconnectPending = false;

	// 无权限说明对话框的标题与附加帮助
	public String helpTitle = "信息提示";

	public String pendingHelp = "";

	public static Vector dialogItems = new Vector();

	public static int dialogIdx = 0;

	public byte fieldCount;

	public int[] fieldFlags;

	public char[][] fieldRects;

	public String[] fieldValues;

	public byte[][] fieldImages;

	public char[] fieldKeys;

	public byte fieldIdx = 0;

	public static int scrollY = 0;

	public int requestPage = 0;

	public int requestCode = 0;

	public String lastRequest = "";

	public boolean returning = false;

	public boolean gotoPending = false;

	private String smsAddress;

	private String smsBody;

	// 调试日志
	public void logError(String tag, String message) {
	}

	public static final boolean isHttpMode() {
		if (AppConfig.blockSocket != 3 && AppConfig.blockSocket != 2) {
			return false;
		}
		return true;
	}

	public static final boolean isGatewayMode() {
		if (AppConfig.blockSocket == 3) {
			return true;
		}
		return false;
	}

	public static boolean hasFlag(final int flags, final int mask) {
		return (mask & flags) == mask;
	}

	public static boolean hasMaskedFlag(final int flags, final int pattern, final int mask) {
		return (flags & mask) == pattern;
	}

	public BaseUI(Display display) {
		initScreen(display);
	}

	public final void initScreen(Display display) {
		setFullScreen(true);
		initHintRect();

		imageCache = new Hashtable();

		bottomBarH = AppConfig.fontHeight + 1;

		this.pageId = '\0';
		this.savedKey = '\uffff';
		this.state = 0;
		this.flags = 1;

		this.display = display;

		this.menuPanel = newMenuPanel(0, 0, AppConfig.getContentHeight(), AppConfig.screenWidth);

		this.textPanel = newTextPanel(0, 0, AppConfig.getContentHeight(), AppConfig.screenWidth);
		this.textPanel.setCanvas(this);

		this.textPanel2 = newTextPanel(0, 0, AppConfig.getContentHeight(), AppConfig.screenWidth);
		this.textPanel2.setCanvas(this);

		this.menuPanel.setTitle(AppConfig.appName);

		initImages();
		if (AppConfig.fullScreen) {
			setFullScreen(true);
		}
	}

	public static ListCtrl newMenuPanel(int top, int left, int bottom, int right) {
		return new ListPanel(top, left, bottom, right);
	}

	public static TextPanel newTextPanel(int top, int left, int bottom, int right) {
		return new PagedTextPanel(top, left, bottom, right);
	}

	public TableDecoder newResponse() {
		return new TableDecoder();
	}

	public final void layoutPanels() {
		switch (this.state) {
		case 0:
			this.menuPanel.m_nBottom = AppConfig.getContentHeight();
			return;
		case 2:
			this.textPanel.m_nBottom = AppConfig.getContentHeight();
			break;
		default:
			break;
		}
	}

	public final char currentCursorChar() {
		return (char) this.menuPanel.getSelectedIndex();
	}

	public final DataRecord currentItem() {
		if (AppConfig.items != null && this.curPage < AppConfig.items.length) {
			return AppConfig.items[this.curPage];
		}
		return null;
	}

	public final void resetState() {
		scrollY = 0;
		resetPrompt();
		if (!this.returning) {
			this.flags &= ~0x80;
		}
		inputBuf.setLength(0);
		HexinMidlet.GetMidlet();
		this.textPanel.clearText();
	}

	public final boolean isCurrentKeyValid() {
		return isKeyEnabled(this.pageId);
	}

	public final boolean isKeyEnabled(char c) {
		if (AppConfig.items != null && this.curPage < AppConfig.items.length && c < AppConfig.items.length) {
			DataRecord item = AppConfig.items[c];
			switch (item.maskFlags(58720256)) {
			case 0:
				return hasFlag(item.flags, 65536);
			case 16777216:
				return hasFlag(item.flags, 4194304);
			case 41943040:
				return hasFlag(item.flags, 65536);
			default:
				return false;
			}
		}
		return false;
	}

	public void changePage(char page, boolean request) {
		char oldPage = this.curPage;
		if (page == (char) HexinMidlet.PGID_MAIN) {
			HexinMidlet.GetMidlet().ResetStack();
			exitMode = true;
		} else {
			exitMode = false;
		}
		if (page == (char) HexinMidlet.PGID_MAIN && AppConfig.items.length <= AppConfig.defaultItems.length) {
			return;
		}

		if (page >= AppConfig.items.length) {
			switch (page) {
			case '\uffe1':
				if (this.exitPending) {
					this.exitPending = false;
					HexinMidlet.GetMidlet().exit();
					return;
				}
				this.backPending = false;
				this.curPage = '\uffe1';
				goBackPage();
				return;
			case '\uffe2':
				FileListManager.getInstance().reset();
				HexinMidlet.GetMidlet().updateFile("address");
				AppConfig.showChoiceServerEx(this.display, this, true);
				return;
			case '\uffe3':
				if (AppConfig.saveAccountEnabled) {
					AppConfig.saveAccountEnabled = false;
					AppConfig.updateSaveAccountItem();
				} else {
					AppConfig.saveAccountEnabled = true;
					AppConfig.updateSaveAccountItem();
				}
				AppConfig.saveConfig();
				if (this.menuPanel != null) {
					int index = this.menuPanel.getSelectedIndex();
					this.menuPanel.setCell(index, 0, (index + 1) + "." + AppConfig.items[4 + AppConfig.itemOffset].key);
					repaint();
					return;
				}
				changePage(this.curPage, false);
				return;
			case '\uffe5': {
				String content;
				if (AppConfig.realDataEnabled) {
					AppConfig.realDataEnabled = false;
					AppConfig.updateRealDataItem();
					content = "RealData=false\r\n";
				} else {
					AppConfig.realDataEnabled = true;
					AppConfig.updateRealDataItem();
					content = "RealData=true\r\n";
				}
				if (!isHttpMode()) {
					sendTextRequest(589824, content, false);
					HexinMidlet.GetMidlet().ignoreNextPackage();
				}
				AppConfig.saveConfig();
				if (this.menuPanel != null) {
					int index = this.menuPanel.getSelectedIndex();
					this.menuPanel.setCell(index, 0, (index + 1) + "." + AppConfig.items[3 + AppConfig.itemOffset].key);
					repaint();
					return;
				}
				changePage(this.curPage, false);
				return;
			}
			case '\uffe6':
				AppConfig.showNetConfig(this.display, this);
				return;
			case '\uffe8':
				return;
			case '\uffea':
				AppConfig.showDeleteDialog(this.display, this);
				break;
			case '\uffee':
				AppConfig.fullScreen = !AppConfig.fullScreen;
				setFullScreen(AppConfig.fullScreen);
				AppConfig.saveConfig();
				AppConfig.updateFullScreenItem();
				softKeyBusy = false;
				changePage(this.curPage, false);
				return;
			case '\uffef':
				HexinMidlet.GetMidlet().ReConnect();
				return;
			case '\ufff0':
				return;
			case '\ufffe':
				goBackPage();
				return;
			case '\uffff':
				goBackPage();
				return;
			default:
				break;
			}
			return;
		}

		DataRecord item = AppConfig.items[page];
		if (item == null) {
			return;
		}
		if (repeatFlag && (item.pageCode == 48 || item.pageCode == 46 || (item.pageCode == 4504 | item.pageCode == 4505))) {
			inKeyRepeat = true;
		} else {
			repeatFlag = false;
			inKeyRepeat = false;
		}
		if (item.pageCode == 500) {
			repeatFlag = true;
		}

		if (item.pageCode == 301) {
			lastSpecial = true;
		} else {
			if (page != '\0' && item.pageCode == 5005) {
				startExitPrompt();
			}
			lastSpecial = false;
		}
		switch (item.maskFlags(134217728)) {
		case 0:
			this.waitingKey = false;
			HexinMidlet.GetMidlet().CheckDlgStack();
			if (!isKeyEnabled(page) && isKeyEnabled(oldPage) || !isKeyEnabled(page) && page == oldPage) {
				HexinMidlet.GetMidlet().ignoreNextPackage();
			}
			if (HexinMidlet.GetMidlet().IsInStack(page)) {
				if (item.pageCode == 301) {
					this.popPage(request);
					return;
				}
				HexinMidlet.GetMidlet().m_sStackIndex--;
			} else if (AppConfig.items[oldPage].isType3()) {
				if (!AppConfig.items[oldPage].isType3Sub2() && !AppConfig.items[oldPage].isType3Sub5()) {
					pushPage();
				}
			} else {
				HexinMidlet.GetMidlet();
			}
			this.curPage = page;
			this.resetState();
			if (!this.returning && request) {
				this.packetType = 0;
			}
			if (this.pendingInput && !this.returning) {
				this.pendingInput = false;
				if (item.maskFlags(67108864) != 0) {
					char savedPageId = this.pageId;
					this.pageId = page;
					this.curPage = oldPage;
					this.sendTextRequest(HexinMidlet.REQUEST_COMMAND | (this.savedKey == '\uffff' ? page : this.savedKey), null, true);
					this.pageId = savedPageId;
					return;
				}
			}
			if (item.pageCode != 9999) {
				if (item.pageCode == 377) {
					this.showTrades = true;
				} else {
					this.showTrades = false;
					this.showPie = false;
				}
				if (item.pageCode != 327 && item.pageCode != 670) {
					this.hasArrowPage = false;
				} else {
					this.hasArrowPage = true;
					this.hasArrowFlag = true;
				}
			}
			switch (item.maskFlags(58720256)) {
			case 0:
				this.state = 0;
				if (!this.returning) {
					FgConfig pageConfig;
					try {
						pageConfig = FgConfig.parse(AppConfig.getHandBytes(), item.pageCode);
					} catch (Exception e2) {
						pageConfig = null;
					}
					if (AppConfig.screenWidth / AppConfig.fontWidth >= 13 && pageConfig != null && pageConfig.mode != 0) {
						if (pageConfig.mode == 2) {
							this.menuPanel = new TwoColumnPanel(0, 0, AppConfig.getContentHeight(), AppConfig.screenWidth);
						} else if (pageConfig.mode == 1) {
							this.menuPanel = new TableView(0, 0, AppConfig.getContentHeight(), AppConfig.screenWidth);
						}
					} else {
						this.menuPanel = newMenuPanel(0, 0, AppConfig.getContentHeight(), AppConfig.screenWidth);
					}
					this.menuPanel.layout = pageConfig;
					this.menuPanel.setTitle(item.value);
					this.menuPanel.numberKeys = false;

					if (item.maskFlags(2097152) != 0) {
						try {
							ArrayRecord arrRecord = (ArrayRecord) item;
							ByteArrayInputStream dais = new ByteArrayInputStream(arrRecord.data);
							char c = (char) PacketStream.readIntField(dais, 2);
							String data[][] = new String[c][1];
							for (int i = 0; i < c; ++i) {
								data[i][0] = PacketStream.readStringField(dais);
							}
							this.menuPanel.setData(data, (int[][]) null);
						} catch (Exception e2) {
							String data[][] = new String[1][1];
							data[0][0] = "固定列数据有问题";
							this.menuPanel.setData(data, (int[][]) null);
						}
					}
					this.menuPanel.pageScroll = AppConfig.touchScreen || item.maskFlags(786432) == 0;

					this.pageId = page;
					if (request && item.maskFlags(67108864) != 0) {
						this.sendTextRequest(HexinMidlet.REQUEST_COMMAND | (this.savedKey == '\uffff' ? page : this.savedKey), null, true);
					} else {
						request = false;
					}
				} else {
					this.returning = false;
					if (request && item.maskFlags(67108864) != 0) {
						this.sendTextRequest(HexinMidlet.REQUEST_COMMAND | page, null, false);
						if (!isKeyEnabled(this.curPage)) {
							HexinMidlet.GetMidlet().ignoreNextPackage();
						}
					} else {
						request = false;
					}
				}
				if (this.menuPanel.hasMore()) {
					this.flags |= 0x80;
				}
				break;
			case 8388608: {
				this.flags |= 0x80;
				this.state = 2;
				boolean needsRequest = true;
				showPrompt(null, "取消");
				this.textPanel.text = item.value;
				if (item.maskFlags(67108864) != 67108864) {
					needsRequest = false;
					try {
						ArrayRecord arrRecord = (ArrayRecord) item;
						ByteArrayInputStream dais = new ByteArrayInputStream(arrRecord.data);
						String text = PacketStream.readStringField(dais);
						this.textPanel.appendText(text);
					} catch (Exception e2) {
						this.textPanel.appendText("数据有些异常!");
					}
				}
				if (needsRequest && request) {
					this.pageId = page;
					this.sendTextRequest(HexinMidlet.REQUEST_COMMAND | (this.savedKey == '\uffff' ? page : this.savedKey), null, true);
					break;
				}
				request = false;
				break;
			}
			case 16777216:
				this.state = 1;
				this.pageId = page;
				if (item.maskFlags(393216) == 0) {
					this.flags |= 0x80;
				}
				if (request && item.maskFlags(67108864) != 0) {
					if (this.gotoPending && this.savedKey == '\uffff') {
						this.gotoPending = false;
						break;
					}
					this.lastResponse = null;
					this.gotoPending = false;
					onItemSelected(item);
					this.sendTextRequest(HexinMidlet.REQUEST_COMMAND | (this.savedKey == '\uffff' ? page : this.savedKey), null, true);
				} else {
					request = false;
					onItemSelected(item);
				}
				break;
			case 25165824:
				if (page == (char) HexinMidlet.PGID_MAIN) {
					this.pageId = (char) HexinMidlet.PGID_MAIN;
				}
				this.state = 0;
				if (!this.returning) {
					this.menuPanel = newMenuPanel(0, 0, AppConfig.getContentHeight(), AppConfig.screenWidth);
					boolean withIcons = item.maskFlags(65536) == 65536;
					if (!withIcons) {
						this.menuPanel.pageScroll = AppConfig.touchScreen;
						this.menuPanel.numberKeys = true;
						this.menuPanel.pageScroll = false;
					} else {
						this.menuPanel.numberKeys = true;
					}
					if (item.isType3Sub2()) {
						this.returnPage = oldPage;
						this.waitingKey = true;
						this.showPrompt("选择", "取消");
					} else if (item.isType3Sub5()) {
						this.returnPage = oldPage;
					}

					if (item.value == null) {
						item.value = AppConfig.appName;
					}

					int icons[] = null;
					if (withIcons) {
						ArrayRecord arrRecord = (ArrayRecord) item;
						int pos = 0;
						byte len = (byte) PacketStream.readLittleEndian(arrRecord.data, 0, 1);
						pos++;
						if (len > 0) {
							icons = new int[len];
							for (int i = 0; i < len; i++) {
								icons[i] = PacketStream.readLittleEndian(arrRecord.data, pos, 2);
								pos += 2;
							}
						}
						String ct[][] = new String[item.charCount()][1];
						for (int i = 0; i < ct.length; i++) {
							ct[i][0] = AppConfig.items[item.chars[i]].key;
						}
						this.menuPanel.setData(ct, (int[][]) null);

						this.menuPanel.itemIds = icons;
						this.menuPanel.setIconMode(true, this);
						if (!this.menuPanel.handleKeyChar(page)) {
							this.menuPanel.setSelected(item.maskFlags(255));
						}
					} else {
						String ct[][] = new String[item.charCount()][1];
						for (int i = 0; i < item.charCount(); i++) {
							ct[i][0] = (i + 1) + "." + AppConfig.items[item.chars[i]].key;
						}
						this.menuPanel.setData(ct, (int[][]) null);
						this.menuPanel.setSelected(item.maskFlags(255));
					}
					this.menuPanel.setTitle(item.value);
					if (item.maskFlags(67108864) != 0) {
						this.pageId = page;
						if (request && item.charCount() == 0) {
							String data[][] = new String[1][1];
							data[0][0] = "正在请求数据！";
							this.menuPanel.setData(data, (int[][]) null);
							this.sendTextRequest(HexinMidlet.REQUEST_COMMAND | (this.savedKey == '\uffff' ? page : this.savedKey), null, true);
						} else {
							request = false;
						}
					} else {
						request = false;
					}
				} else {
					this.returning = false;
					if (request && item.charCount() == 0) {
						this.sendTextRequest(HexinMidlet.REQUEST_COMMAND | page, null, false);
						if (!isKeyEnabled(this.curPage)) {
							HexinMidlet.GetMidlet().ignoreNextPackage();
						}
					} else {
						request = false;
					}
				}
				if (this.menuPanel.hasMore()) {
					this.flags |= 0x80;
				}
				break;
			case 41943040:
				try {
					this.formTitle = item.value;
					ArrayRecord arrRecord = (ArrayRecord) item;
					if (arrRecord.data != null) {
						ByteArrayInputStream dais = new ByteArrayInputStream(arrRecord.data);
						this.fieldCount = (byte) PacketStream.readIntField(dais, 1);
						this.fieldIdx = (byte) PacketStream.readIntField(dais, 1);
						this.fieldFlags = new int[this.fieldCount];
						this.fieldRects = new char[this.fieldCount][4];
						this.fieldValues = new String[this.fieldCount];
						this.fieldKeys = new char[this.fieldCount];
						this.fieldImages = new byte[this.fieldCount][];
						int acm = 0;
						for (int i = 0; i < this.fieldCount; ++i) {
							this.fieldFlags[i] = PacketStream.readIntField(dais, 4);
							for (int j = 0; j < 4; ++j) {
								this.fieldRects[i][j] = (char) PacketStream.readIntField(dais, 2);
								if (j == 0) {
									this.fieldRects[i][j] += 10;
								}
								if (j == 1) {
									this.fieldRects[i][j] += ((i + 1) * 5) + (acm * AppConfig.fontHeight);
								}
								if (j == 2) {
									this.fieldRects[i][j] -= 20;
								}
							}
							if ((this.fieldFlags[i] & 0xF0000000) == 805306368) {
								this.fieldImages[i] = PacketStream.readBytesField(dais);
								this.fieldValues[i] = null;
							} else if ((this.fieldFlags[i] & 0xF0000000) == 0) {
								this.fieldImages[i] = null;
								this.fieldValues[i] = PacketStream.readStringField(dais);
								Vector vector = new Vector();
								wrapText(AppConfig.getBaseFont(), this.fieldRects[i][2], this.fieldValues[i], vector);
								// extra wrapped lines push the following fields down
								acm += (vector.size() > 0) ? vector.size() - 1 : 0;
							} else {
								this.fieldImages[i] = null;
								this.fieldValues[i] = PacketStream.readStringField(dais);
							}
							this.fieldKeys[i] = (char) PacketStream.readIntField(dais, 2);
						}
						this.flags = 1 | item.maskFlags(0x20);
						this.state = 4;
						this.pageId = page;
						if (request && item.maskFlags(67108864) != 0) {
							this.sendTextRequest(HexinMidlet.REQUEST_COMMAND | (this.savedKey == '\uffff' ? page : this.savedKey), null, true);
							break;
						}
						request = false;
					}
					break;
				} catch (Exception e2) {
					break;
				}
			default:
				return;
			}
			this.flags |= 1;
			break;
		case 134217728: {
			String sendText = null;
			switch (item.maskFlags(16711680)) {
			case 0: {
				char cKey = (char) item.maskFlags(65535);
				this.savedKey = page;
				this.pendingInput = true;
				changePage(cKey, true);
				this.savedKey = '\uffff';
				return;
			}
			case 65536:
				return;
			case 131072:
				this.pendingEnter = true;
				if (this.menuPanel.getSelectedIndex() < 0) {
					return;
				}
				sendText = "index=" + this.menuPanel.getSelectedIndex() + "\r\n";
				break;
			case 196608:
				if (AppConfig.items[page].pageCode == 9999) {
					if (helpOpen) {
						helpOpen = false;
					} else {
						int id = currentItem().pageCode;
						if (currentItem().isType3Sub2() || currentItem().isType3Sub5()) {
							id = AppConfig.items[this.returnPage].pageCode;
						}
						try {
							this.helpText = this.loadHelpText(id, "pgid");
						} catch (Exception e2) {
							this.helpText = "暂无帮助信息";
						}
						helpOpen = true;
						int top = AppConfig.screenHeight - AppConfig.screenHeight * 2 / 3;
						int height = AppConfig.screenHeight - top - AppConfig.getTitleHeight() - AppConfig.lineHeight;
						int rect[] = { 0, top, AppConfig.screenWidth, height };
						String s[] = { "确定", "取消" };
						this.helpDialog = new ListPanel2(this, rect, s, "帮助提示", this.helpText);
					}
					repaint();
					return;
				}
				if (item.pageCode == 4500) {
					this.hasArrowFlag = true;
				} else {
					this.hasArrowFlag = false;
				}
				if (item.pageCode == 4501) {
					this.rightArrowOnly = true;
				} else {
					this.rightArrowOnly = false;
				}
				if (item.pageCode == 4502) {
					this.leftArrowOnly = true;
					break;
				}
				this.leftArrowOnly = false;
				break;
			case 262144:
				setHintText("请求数据中", true);
				sendRequest(HexinMidlet.REQUEST_COMMAND | page, -1);
				return;
			default:
				break;
			}
			this.sendTextRequest(HexinMidlet.REQUEST_COMMAND | page, sendText, true);
			if (this.currentItem().isType3Sub2()) {
				this.changePage(this.pageId, false);
			}
			return;
		}
		default:
			break;
		}
		char previousPage = lastKeyCode;
		if (isKeyEnabled(previousPage) && !isKeyEnabled(page) && !isHttpMode() && !request) {
			this.sendTextRequest(0x60000 | previousPage, null, true);
			this.flags &= ~8;
		}
		if ((!isKeyEnabled(this.curPage) || !AppConfig.realDataEnabled) && isHttpMode()) {
			HexinMidlet.Cancel(HexinMidlet.TIMER_REALTIME);
		}
		lastKeyCode = page;
		int idx = findDisplayItem(item);
		if (idx >= 0) {
			this.selIdx = idx;
			this.hoverIdx = 0;
			DataRecord dm = AppConfig.items[idx];
			for (int i = 0; i < dm.chars.length; ++i) {
				DataRecord it = AppConfig.items[dm.chars[i]];
				if (dm.chars[i] == page || (0x8000000 | page) == it.flags) {
					this.hoverIdx = i;
					break;
				}
			}
			int shortcutIdx = dm.maskFlags(255);
			if (shortcutIdx != 255 && this.hoverIdx == 0) {
				this.hoverIdx = shortcutIdx;
			}
		}
		this.focusItem = findSoftKeyGroup(item);
		this.updateFocusItem();
		if (idx >= 0) {
			DataRecord dm2 = AppConfig.items[idx];
			if (dm2.chars.length > 2) {
				HexinMidlet.SetButtonTimer();
			}
			this.flags |= 4;
		} else {
			this.flags &= ~4;
			if (!this.currentItem().isType3Sub2()) {
				this.selIdx = -1;
			}
		}
		this.repaint();
	}

	private static String extractTag(String src, String tagName, String page) {
		String start = "<" + page + tagName + ">";
		String end = "</" + page + tagName + ">";
		int sIdx = src.indexOf(start);

		int eIdx = src.indexOf(end);
		String ts = src.substring(sIdx + start.length(), eIdx);

		return ts;
	}

	public final String loadHelpText(int pgid, String page) throws Exception {
		String tag = "";
		if (page.equals("pgid")) {
			tag = "id";
		}
		if (page.equals("klin")) {
			tag = "in";
		}
		StringBuffer sb = new StringBuffer();
		byte[] content = PacketStream.loadFromRecords("help");
		String msg = new String(content, "UTF-8");
		String start = "<" + page + pgid + ">";
		String end = "</" + page + pgid + ">";
		int s = msg.indexOf(start) + start.length();
		String ts;
		int e, dotIdx;
		e = msg.indexOf(end);
		if (e == -1) {
			return "暂无帮助信息！";
		}
		ts = msg.substring(s, e);

		dotIdx = ts.indexOf(",");

		if (dotIdx > 0) {
			String tag1 = ts.substring(0, dotIdx);
			String tag2 = ts.substring(dotIdx + 1, ts.length());
			sb.append(extractTag(msg, tag1, tag));
			sb.append(extractTag(msg, tag2, tag));
		} else {
			sb.append(extractTag(msg, ts, tag));
		}
		return sb.toString();
	}

	public final PagedTextPanel getInfoPanel() {
		if (this.infoPanel == null) {
			this.infoPanel = new PagedTextPanel(AppConfig.getFontLineHeight(), AppConfig.screenWidth * 30 / 100, AppConfig.getContentHeight() - AppConfig.getTitleHeight(), AppConfig.screenWidth);
			this.infoPanel.setCanvas(this);
			this.infoPanel.text = "";
			this.infoPanel.appendText("");
			this.infoPanel.focused = true;
		}
		return this.infoPanel;
	}

	public final void paintInfoPanel(Graphics graphics) {
		getInfoPanel().paint(graphics);
	}

	private static int findDisplayItem(DataRecord pg) {
		for (int i = 0; i < pg.charCount(); i++) {
			if (AppConfig.items[pg.chars[i]].isType3Sub1()) {
				return pg.chars[i];
			}
		}
		return -1;
	}

	public static int findSoftKeyGroup(DataRecord pg) {
		for (int i = 0; i < pg.charCount(); i++) {
			if (AppConfig.items[pg.chars[i]].isType3Sub3()) {
				return pg.chars[i];
			}
		}
		return -1;
	}

	public final boolean handleLoadingKey(final int n) {
		if (hasFlag(this.flags, 8)) {
			if (n == AppConfig.keyCancel || n == AppConfig.keySoftRight) {
				HexinMidlet.reqNoPermission = false;
				HexinMidlet.receiveExemplarData = false;
				this.flags &= ~8;
				this.flags |= 1;
				HexinMidlet.GetMidlet().ignoreNextPackage();
				ServerConfig.connection.restart();
				if (this.currentItem().maskFlags(67108864) != 0) {
					this.sendTextRequest(HexinMidlet.REQUEST_COMMAND | this.pageId, null, false);
				}
				this.repaint();
			}
			return true;
		}
		return false;
	}

	public final boolean canShowItem() {
		if (exitMode) {
			return true;
		}
		if ((this.currentItem().category & 3) != 2 && (this.currentItem().category & 3) != 1 || this.state == 2) {
			return false;
		}
		return true;
	}

	public final boolean canGoBack() {
		if (hasFlag(this.flags, 8)) {
			return false;
		}
		if (this.waitingKey) {
			return false;
		}
		if (this.handleInputKey(AppConfig.keyEditClear)) {
			return true;
		}
		if (hasFlag(this.flags, 1) && this.state == 4 && (0xF0000000 & this.fieldFlags[this.fieldIdx]) == 536870912 && this.handleGridKey(AppConfig.keyEditClear)) {
			return true;
		}
		return false;
	}

	private boolean handleInputKey(final int keyCode) {
		HexinMidlet.Cancel(HexinMidlet.TIMER_EDIT_REQ);
		if (!canShowItem()) {
			return false;
		}

		inputMode = 0;

		if (hasFlag(this.flags, 2) && inputBuf.length() == 0 && keyCode == AppConfig.keyCancel) {
			this.flags &= ~2;
			this.flags |= 1;
			this.repaint();
			this.serviceRepaints();
			return true;
		}
		final int n = this.handleDigitKey(keyCode);
		if (n == 1002 || n == 1001) {
			HexinMidlet.SetEditRequestTimer();
		}

		if (n != 0) {
			inputMaxLen = 6;
			setInputField(0x8000000 | inputMaxLen, null, (AppConfig.screenWidth - AppConfig.asciiCharWidth * (inputMaxLen + 1)) / 2, (AppConfig.screenHeight - AppConfig.fontHeight) / 2, AppConfig.asciiCharWidth * (inputMaxLen + 1), AppConfig.fontHeight + 2);
			if (inputBuf.length() > 0) {
				this.flags |= 2;
				this.flags &= ~1;
			} else {
				this.flags &= ~2;
				this.flags |= 1;
			}
			this.repaint();
			this.serviceRepaints();
			return true;
		}
		return hasFlag(this.flags, 2);
	}

	public boolean handleSoftKey(int key) {
		if (key != AppConfig.keyEditClear && (key != AppConfig.keySoftLeft || AppConfig.keyFire != AppConfig.keyEditClear) && (key != AppConfig.keySoftRight || AppConfig.keyCancel != AppConfig.keyEditClear) || !HexinMidlet.GetUI().canGoBack()) {
			if (this.softKeyPage != this.curPage) {
				if (key == AppConfig.keySoftLeft) {
					keyPressed(AppConfig.keyFire);
				} else {
					if (key != AppConfig.keySoftRight) {
						return false;
					}
					keyPressed(AppConfig.keyCancel);
				}
			} else if (this.autoClose) {
				if (key == AppConfig.keySoftLeft) {
					keyPressed(AppConfig.keyFire);
				} else {
					if (key != AppConfig.keySoftRight) {
						return false;
					}
					keyPressed(AppConfig.keyCancel);
				}
			} else {
				BaseUI ui = HexinMidlet.GetUI();
				if (hasFlag(ui.flags, 8)) {
					return false;
				}
				if (key == AppConfig.keySoftLeft) {
					if (this.leftCmdCode >= 0) {
						ui.changePage((char) this.leftCmdCode, false);
					} else {
						keyPressed(AppConfig.keyFire);
					}
					return true;
				}
				if (key != AppConfig.keySoftRight) {
					return false;
				}
				if (this.rightCmdCode >= 0) {
					ui.changePage((char) this.rightCmdCode, false);
				} else {
					keyPressed(AppConfig.keyCancel);
				}
			}
			return true;
		}
		return true;
	}

	public void keyRepeated(int keyCode) {
		keyPressed(keyCode);
	}

	public final void scrollGral(int key) {
		if (key == AppConfig.keySoftRight) {
			HexinMidlet.GetMidlet().isShowGral = false;
			HexinMidlet.currentGralItem = HexinMidlet.itemCount;
			sendTextRequest(HexinMidlet.REQUEST_COMMAND, null, true);
			repaint();
			serviceRepaints();
			return;
		}
		if (key == AppConfig.keySoftLeft) {
			return;
		}
		if (key == AppConfig.keyRight) {
			if (HexinMidlet.currentGralItem == 1) {
				return;
			}
			HexinMidlet.currentGralItem--;
			sendGralIndex();
			repaint();
		}
		if (key == AppConfig.keyLeft) {
			if (HexinMidlet.currentGralItem == HexinMidlet.itemCount) {
				return;
			}
			HexinMidlet.currentGralItem++;
			sendGralIndex();
			repaint();
		}
		if (key == AppConfig.keyUp || key == AppConfig.keyDown) {
			HexinMidlet.GetMidlet().gralInofBox.handleKey(key);
		}
	}

	public final void scrollLandmine(int key) {
		if (key == AppConfig.keySoftRight) {
			HexinMidlet.GetMidlet().isShowLandmine = false;
			HexinMidlet.currentLandmineItem = HexinMidlet.landmineItemCount;
			repaint();
			serviceRepaints();
			return;
		}
		if (key == AppConfig.keySoftLeft) {
			return;
		}
		if (key == AppConfig.keyLeft) {
			if (HexinMidlet.currentLandmineItem == HexinMidlet.landmineItemCount) {
				return;
			}
			HexinMidlet.currentLandmineItem++;
			sendLandmineIndex(HexinMidlet.landmineItemCount - HexinMidlet.currentLandmineItem);
			repaint();
		}
		if (key == AppConfig.keyRight) {
			if (HexinMidlet.currentLandmineItem == 1) {
				return;
			}
			HexinMidlet.currentLandmineItem--;
			sendLandmineIndex(HexinMidlet.landmineItemCount - HexinMidlet.currentLandmineItem);
			repaint();
		}
		if (key == AppConfig.keyUp || key == AppConfig.keyDown) {
			HexinMidlet.GetMidlet().gralInofBox.handleKey(key);
		}
	}

	public void keyPressed(int key) {
		if (handleLoadingKey(key)) {
			return;
		}
		if (helpOpen && (AppConfig.keyDown == key || AppConfig.keyUp == key || AppConfig.keyLeft == key || AppConfig.keyRight == key)) {
			this.helpDialog.handleKey(key);
			return;
		}
		if (helpOpen) {
			helpOpen = false;
			repaint();
			return;
		}
		if (HexinMidlet.GetMidlet().isShowGral) {
			scrollGral(key);
			return;
		}
		if (HexinMidlet.GetMidlet().isShowLandmine) {
			scrollLandmine(key);
			return;
		}
		if (AppConfig.keySoftRight == key && (this.waitingKey || hasFlag(this.flags, 8))) {
			key = AppConfig.keyCancel;
		}
		if (hintEnabled && !AppConfig.softKeysVisible && hasFlag(this.flags, 4)) {
			if (key == AppConfig.keySoftLeft) {
				key = AppConfig.keyFire;
			} else if (key == AppConfig.keySoftRight) {
				key = AppConfig.keyCancel;
			}
		}
		if (key == AppConfig.keyStar && HexinMidlet.hasGrailInfo && !noHeader) {
			HexinMidlet.lastGrailInfoTime = HexinMidlet.newGrailInfoTime;
			sendGralIndex();
			return;
		}
		if (key == AppConfig.keyPound) {
			if (this.hasArrowPage) {
				sendTextRequest(HexinMidlet.REQUEST_KEYDOWN | this.pageId, "keydown=next\r\n", true);
			} else {
				if (this.state == 0 && this.menuPanel != null) {
					this.menuPanel.nextColumn();
					repaint();
					return;
				}
				if (currentItem().pageCode == 17) {
					showMessage("信息提示", AppConfig.getClientInfo());
					return;
				}
			}
		}
		if (handleSoftKey(key)) {
			return;
		}
		if (this.waitingKey) {
			if (currentItem() == null || !currentItem().isType3Sub2()) {
				if (key != AppConfig.keyCancel && key != AppConfig.keyFire) {
					if (this.state == 2) {
						this.textPanel.keyPressed(key);
					}
				} else {
					char command = this.pendingCmd;
					this.waitingKey = false;
					this.pendingCmd = '\0';
					switch (command) {
					case '\u0001':
						if (key == AppConfig.keyCancel) {
							changePage((char) HexinMidlet.PGID_MAIN, false);
							return;
						}
						HexinMidlet.GetMidlet().exit();
						return;
					case '\u0002':
						ServerConfig.ensureConnection();
						return;
					default:
						if (key == AppConfig.keyFire) {
							if (this.leftCmdCode == -1 && !AppConfig.touchScreen) {
								this.waitingKey = true;
								return;
							}
							if (this.stayOnPage) {
								break;
							}
							changePage(this.curPage, true);
							break;
						}
						if (key == AppConfig.keyCancel) {
							changePage(this.curPage, true);
						}
						break;
					}
				}
				this.stayOnPage = false;
				return;
			}
			if (key == AppConfig.keyCancel) {
				this.waitingKey = false;
				if (HexinMidlet.GetMidlet().IsInStack(this.returnPage)) {
					goBackPage();
					return;
				}
				changePage(this.returnPage, true);
				return;
			}
		}
		this.stayOnPage = false;
		if (handleInputKey(key)) {
			return;
		}
		if (4 != this.state && handleTabKey(key)) {
			return;
		}
		if (hasFlag(this.flags, 1)) {
			switch (this.state) {
			case 0:
				if (this.menuPanel.keyPressed(key)) {
					return;
				}
				break;
			case 1:
				if (handleChartKey(key)) {
					return;
				}
				break;
			case 2:
				if (this.textPanel.keyPressed(key)) {
					return;
				}
				break;
			case 4:
				if (handleGridKey(key)) {
					return;
				}
				if (handleTabKey(key)) {
					return;
				}
				break;
			default:
				break;
			}
		} else if (4 == this.state && handleTabKey(key)) {
			return;
		}
		if (key == AppConfig.keyCancel) {
			this.flags &= ~2;
			BaseUI ui = HexinMidlet.GetUI();
			if (this.rightCmdCode > 0) {
				ui.changePage((char) this.rightCmdCode, false);
				return;
			}
			if (currentItem().pageCode == 100) {
				ui.changePage((char) HexinMidlet.PGID_MAIN, false);
				return;
			}
			goBackPage();
			return;
		}
	}

	public final void sendLandmineIndex(int index) {
		char savedPageId = this.pageId;
		landmineFrameId = this.pageId = (char) findItemIndex(AppConfig.items, 546);
		int infoId = 4;
		if (this.chartKind == 0) {
			infoId = 4;
		} else if (this.chartKind == 131072) {
			infoId = 5;
		}
		sendTextRequest(HexinMidlet.REQUEST_COMMAND, "MsgIndex=" + index + "\r\nID_LANDMINE_INFO=" + infoId + "\r\n", true);
		this.pageId = savedPageId;
	}

	public final void sendGralIndex() {
		char savedPageId = this.pageId;
		gralFrameId = this.pageId = (char) findItemIndex(AppConfig.items, 548);
		int index = 0;
		if (HexinMidlet.currentGralItem != 0) {
			index = HexinMidlet.itemCount - HexinMidlet.currentGralItem;
		}
		sendTextRequest(HexinMidlet.REQUEST_COMMAND, "ID_ANALYSE_INDEX=0xfff\r\nMsgIndex=" + index + "\r\n", true);
		this.pageId = savedPageId;
	}

	public static int findItemIndex(DataRecord[] items, int code) {
		int length = items.length;
		for (int i = 0; i < length; i++) {
			DataRecord item = items[i];
			if (item != null && item.pageCode == code) {
				return i;
			}
		}
		return -1;
	}

	public final boolean hasPrevPage() {
		if (hasMaskedFlag(this.packetType, HexinMidlet.DATA_TYPE_FILE, HexinMidlet.DATA_TYPE_MASK) && hasFlag(this.packetType, HexinMidlet.TABLE_HAS_PREV_DATA) || hasMaskedFlag(this.packetType, HexinMidlet.DATA_TYPE_TEXT, HexinMidlet.DATA_TYPE_MASK) && hasFlag(this.packetType, HexinMidlet.TEXT_HAS_PREV_DATA)) {
			return true;
		}
		return false;
	}

	public final boolean hasNextPage() {
		if (hasMaskedFlag(this.packetType, HexinMidlet.DATA_TYPE_FILE, HexinMidlet.DATA_TYPE_MASK) && hasFlag(this.packetType, HexinMidlet.TABLE_HAS_LAST_DATA) || hasMaskedFlag(this.packetType, HexinMidlet.DATA_TYPE_TEXT, HexinMidlet.DATA_TYPE_MASK) && hasFlag(this.packetType, HexinMidlet.TEXT_HAS_LAST_DATA)) {
			return true;
		}
		return false;
	}

	public void paint(Graphics graphics) {
		graphics.setClip(0, 0, getWidth(), getHeight());
		try {
			this.layoutPanels();
			if (hasFlag(this.flags, 1) || hasFlag(this.flags, 16)) {
				this.paintItemsByState(graphics);
			}
			if (!noHeader) {
				drawHeader(graphics);
			}
			if (hasFlag(this.flags, 2)) {
				drawInputBar(graphics);
				this.drawInputField(graphics, true);
			}
			if (helpOpen) {
				this.helpDialog.paint(graphics);
			}
			if (!AppConfig.touchScreen && footerOpen) {
				this.dialogBox.paint(graphics);
			}
			if (!AppConfig.touchScreen) {
				if (hasFlag(this.flags, 64)) {
					drawTopBar(graphics, this.leftLabel, this.rightLabel);
				}
				if (hasFlag(this.flags, 4)) {
					this.drawTabBar(graphics);
				}
			}
			if (!hasFlag(this.flags, 8)) {
				clearHighlight();
				return;
			}
			if (AppConfig.touchScreen) {
				return;
			}
			this.drawSendProgress(graphics);
		} catch (Exception e) {
		}
	}

	public void paintItemsByState(Graphics graphics) {
		switch (this.state) {
		case 0:
			this.menuPanel.paint(graphics);
			if (AppConfig.items != null && this.currentItem() != null && this.currentItem().isType3Sub2() && !AppConfig.cancelOnBack) {
				return;
			}
			break;
		case 1:
			drawChartPage(graphics);
			if (this.lastResponse != null) {
				drawChart(graphics, this.lastResponse);
				return;
			}
			break;
		case 2:
			this.textPanel.paint(graphics);
			return;
		case 3:
			return;
		case 4:
			this.drawFields(graphics);
			break;
		default:
			break;
		}
	}

	private void drawHeader(Graphics graphics) {
		if (!initDone) {
			initDone = true;
			FlushContent fm = new ContentBar();
			fm.setStringNum(4);
			fm.setContent(new String[][] { { "欢迎使用", "示例行情高端版", "", "" }, { "欢迎使用", "示例行情高端版", "", "" }, { "欢迎使用", "示例行情高端版", "", "" } },
					new int[][] { { 16711680, 16773120, 0, 0 }, { 6254591, 16125695, 0, 0 }, { 60928, 16441344, 0, 0 } });
			Scroller.start(this, fm, AppConfig.getViewport());
		}
		Scroller.getInstance().paint(graphics);
	}

	private static void drawInputBar(Graphics graphics) {
		final int x = dialogRect[0];
		final int y = dialogRect[1];
		final int w = dialogRect[2];
		final int h = dialogRect[3];
		final Font font = graphics.getFont();
		graphics.setFont(Font.getFont(0, 0, AppConfig.fontSize));
		final String s = "输入代码或简拼";
		final int stringWidth = textWidth(graphics.getFont(), s);
		final int overhang = (stringWidth - (w - 1)) / 2;

		graphics.setColor(AppConfig.colorLightBlue);
		graphics.fillRect(x - overhang - 12, y - (AppConfig.fontHeight + 1) - 12, stringWidth + 24, h + 24 + (AppConfig.fontHeight + 1));

		graphics.setColor(AppConfig.colorNavy);
		graphics.fillRect(x - overhang - 10, y - (AppConfig.fontHeight + 1) - 10, stringWidth + 20, h + 20 + (AppConfig.fontHeight + 1));
		graphics.setColor(AppConfig.colorCream);
		graphics.drawString(s, x - overhang + 1, y - (AppConfig.fontHeight + 1), 20);

		graphics.setFont(font);
	}

	/*
	 * Activates the item at the given index of the current page: sends an
	 * "ok" request for native lists or switches to the child item of a group.
	 */
	public boolean openItem(final short n) {
		final DataRecord currentItem = this.currentItem();
		switch (currentItem.maskFlags(58720256)) {
		case 0:
			if (currentItem.maskFlags(131072) == 131072) {
				this.pendingEnter = true;
				this.sendTextRequest(HexinMidlet.REQUEST_KEYDOWN, "keydown=ok\r\nindex=" + n, true);
				return true;
			}
			break;
		case 25165824:
			if (currentItem != null) {
				this.changePage(currentItem.chars[n], true);
			}
			return true;
		default:
			break;
		}
		return false;
	}

	public static void drawTopBar(Graphics graphics, String text, String label) {
		final int y = hintRect[1];
		final int x = hintRect[0];
		final int w = hintRect[2];
		final int h = hintRect[3];
		final int oc = graphics.getColor();
		graphics.setFont(Font.getFont(0, 0, AppConfig.fontSize));
		graphics.setColor(AppConfig.theme.buttonBgColor);
		graphics.fillRect(0, y, w + 2, h);
		graphics.setColor(AppConfig.theme.buttonFontColor);
		if (text != null && text.length() > 0) {
			graphics.drawString(text, x, y, 20);
		}
		if (label != null && label.length() > 0) {
			graphics.drawString(label, w, y, 24);
		}
		graphics.setColor(oc);
	}

	public final void onTextResponse(final int type, final char page, final String title, final String text) {
		if (page < AppConfig.items.length) {
			this.curPage = page;
			this.pageId = page;
		}
		if (AppConfig.keyRepeatEnabled && text != null) {
			// a full 1000-char chunk means more text is pending on the server
			if (text.length() == HexinMidlet.TEXT_COUNT) {
				this.textPanel.textFrom += text.length();
				this.sendTextRequest(HexinMidlet.REQUEST_KEYDOWN, "keydown=ok\r\n" + this.textPanel.nextChunkQuery(), false);
			} else {
				this.textPanel.textFrom = 0;
			}
		}
		showText: {
			switch (type & HexinMidlet.DATATYPE_EXT_MASK) {
			case HexinMidlet.TEXT_STATIC:
				break;
			case HexinMidlet.TEXT_DLG:
				if (page != HexinMidlet.PGID_STACK_FIRST && page != HexinMidlet.PGID_STACK_SECOND) {
					this.waitingKey = true;
					this.focusItem = -1;
					if (this.state == 2) {
						this.textPanel.clearText();
					}
					this.resetPrompt();
					this.showPrompt(null, "返回");
					break;
				}
				final DialogForm dialogForm = new DialogForm(this.display, this, title, text) {
					public final void onAccept() {
						BaseUI.this.changePage(page, false);
					}

					public final void onCancel() {
					}
				};
				dialogForm.display();
				break showText;
			case HexinMidlet.TEXT_TIP:
				this.setHintText(text, false);
				break showText;
			case HexinMidlet.TEXT_SMS:
				final DialogForm smsForm = new DialogForm(this.display, this, "发送短信", "是否发送短信到 " + title + " ?\n" + text) {
					public final void onAccept() {
						BaseUI.this.sendSms(title, text);
					}

					public final void onCancel() {
						BaseUI.this.smsPending = false;
					}
				};
				smsForm.display();
				break showText;
			case HexinMidlet.TEXT_HTTP:
				HexinMidlet.GetMidlet().GotoURL(text);
				break showText;
			default:
				break showText;
			}

			this.state = 2;
			if (title != null) {
				this.textPanel.text = title;
			}
			if (text != null) {
				this.textPanel.appendText(text);
			}
			if (this.textPanel.pageCount() > 1) {
				this.flags |= 0x80;
			}
		}
		this.repaint();
	}

	public final void showMessage(final String title, final String text) {
		this.flags &= ~8;
		this.onTextResponse(HexinMidlet.TEXT_DLG, this.pageId, title, text);
		this.showPrompt("确定", "取消");
	}

	public final boolean requestPrevPage() {
		if (hasPrevPage()) {
			if (this.state != 2 && !currentItem().isType3Sub5()) {
				return sendTextRequest(HexinMidlet.REQUEST_KEYDOWN | this.pageId, "keydown=up\r\n", true);
			}
			return false;
		}
		return false;
	}

	public final boolean requestNextPage() {
		if (hasNextPage()) {
			if (this.state != 2 && !currentItem().isType3Sub5()) {
				return sendTextRequest(HexinMidlet.REQUEST_KEYDOWN | this.pageId, "keydown=down\r\n", true);
			}
			return false;
		}
		return false;
	}

	private boolean isPagingRequest() {
		boolean paging = false;
		if (this.lastRequest != null) {
			paging = this.lastRequest.indexOf("keydown=down") >= 0 || this.lastRequest.indexOf("keydown=up") >= 0;
		}
		return paging;
	}

	public synchronized void onResponse(int type, char page, TableDecoder response) throws Exception {
		boolean pageChanged = false;
		if (page != this.curPage) {
			changePage(page, false);
			pageChanged = true;
		}
		try {
			if (response.type != 1) {
				if (response.type == 2) {
					this.lastResponse = response;
					ByteArrayInputStream stream = new ByteArrayInputStream(response.trailerBytes);
					this.headerText = PacketStream.readStringField(stream);
					this.headerSub = PacketStream.readStringField(stream);
					for (int i = 0; i < 6; i++) {
						this.priceValues[i] = PacketStream.readIntField(stream, 4);
					}
					for (int i = 0; i < 4; i++) {
						this.chartRange[i] = (short) PacketStream.readIntField(stream, 2);
					}
					this.timeScale = (char) PacketStream.readIntField(stream, 2);
				}
				return;
			}
			this.state = 0;
			String[][] cells = response.cellText;
			int[][] colors = response.cellFlags;
			short columnCount = response.colCount;
			int rowCount = response.rowCount;
			String title = PacketStream.readStringField(new ByteArrayInputStream(response.trailerBytes));
			if (title != null) {
				title = HexinMidlet.processRealTitle(title);
			}
			int lastPackageID = HexinMidlet.GetMidlet().getLastPackageID();
			int realTimePackageID = HexinMidlet.GetMidlet().getRealTimePackageID();
			if (isCurrentKeyValid() && (lastPackageID == realTimePackageID || HexinMidlet.IsRealtimeData(lastPackageID)) || isPagingRequest()) {
				this.menuPanel.clear(pageChanged);
			} else {
				this.menuPanel.clear(true);
			}
			this.menuPanel.setTitle(title);
			DataRecord item = currentItem();
			if (item.maskFlags(2097152) == 0) {
				for (int i = 0; i < colors.length; i++) {
					for (int j = 0; j < colors[i].length; j++) {
						colors[i][j] = colorPalette[colors[i][j]];
					}
				}
				this.menuPanel.setData(cells, colors);
				this.menuPanel.fixedFirstColumn = false;
			} else {
				// prepend the fixed first column stored with the item
				ArrayRecord arrRecord = (ArrayRecord) item;
				ByteArrayInputStream fixedStream = new ByteArrayInputStream(arrRecord.data);
				int rows = Math.min(rowCount, PacketStream.readIntField(fixedStream, 2));
				int columns = columnCount + 1;
				String[][] data = new String[rows][columns];
				int[][] dataColors = new int[rows][columns];
				for (int i = 0; i < rows; i++) {
					for (int j = 0; j < columns; j++) {
						if (j == 0) {
							data[i][j] = PacketStream.readStringField(fixedStream);
							dataColors[i][j] = 16777215;
						} else {
							data[i][j] = cells[i][j - 1];
							dataColors[i][j] = colorPalette[colors[i][j - 1]];
						}
					}
				}
				this.menuPanel.setData(data, dataColors);
				this.menuPanel.fixedFirstColumn = true;
			}
			if (this.menuPanel.hasMore()) {
				this.flags |= 0x80;
				return;
			}
			this.flags &= ~0x80;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean handleChartKey(int key) {
		if (key == AppConfig.keyFire) {
			sendTextRequest(HexinMidlet.REQUEST_KEYDOWN, "keydown=ok\r\n", true);
			return true;
		}
		DataRecord item = currentItem();
		if (item.hasFlags(32768)) {
			if (key == 1) {
				sendTextRequest(HexinMidlet.REQUEST_KEYDOWN, "keydown=up\r\n", true);
				return true;
			}
			if (key == 6) {
				sendTextRequest(HexinMidlet.REQUEST_KEYDOWN, "keydown=down\r\n", true);
				return true;
			}
		}
		return false;
	}

	public void prepareChart() {
	}

	public final void drawChartPage(Graphics graphics) {
		prepareChart();
		graphics.setColor(AppConfig.colorBlack);
		graphics.setColor(AppConfig.colorBlack);
		graphics.fillRect(0, AppConfig.fontHeight + 1, AppConfig.screenWidth, AppConfig.screenHeight);
		graphics.setFont(Font.getFont(0, 0, AppConfig.fontSize));
		graphics.setColor(AppConfig.colorWhite);
		if (this.headerText != null && this.headerText.length() > 0) {
			if (AppConfig.touchScreen && this.headerSub != null && this.headerSub.length() > 0) {
				drawTitle(graphics, this.headerText);
			} else if (!AppConfig.touchScreen && this.headerSub != null && this.headerSub.length() > 0) {
				drawTitle(graphics, this.headerText);
				graphics.setFont(Font.getFont(0, 0, AppConfig.smallFontSize));
				int color = graphics.getColor();
				graphics.setColor(AppConfig.colorWhite);
				graphics.drawString(this.headerSub, AppConfig.screenWidth, AppConfig.fontHeight, 40);
				graphics.setColor(color);
			}
		}
		graphics.setFont(Font.getFont(0, 0, AppConfig.smallFontSize));
		drawChartGrid(graphics, 0);
		drawChartGrid(graphics, 1);
		graphics.setFont(Font.getFont(0, 0, AppConfig.fontSize));
	}

	public void drawChartGrid(Graphics graphics, int area) {
		graphics.setColor(16711680);
		graphics.setStrokeStyle(0);
		boolean compact = currentItem().maskFlags(393216) == 0;
		int rows = area == 0 ? compact ? 4 : 2 : 2;
		int columns = area == 0 ? compact ? 1 : 4 : compact ? 1 : 4;
		int left = this.xBounds[0];
		int top = this.yBounds[area * 2];
		int right = this.xBounds[1];
		int bottom = this.yBounds[area * 2 + 1];
		int width = right - left;
		int height = bottom - top;
		graphics.drawRect(left, top, width, height);
		graphics.setStrokeStyle(compact ? 1 : 0);
		if (area == 0) {
			graphics.setColor(65280);
			graphics.drawString("N:" + FixedPoint.appendFormatted(this.priceValues[0], this.formatBuffer), left + 1, top + 1, 20);
			graphics.drawString("O:" + FixedPoint.appendFormatted(this.priceValues[1], this.formatBuffer), (AppConfig.screenWidth + AppConfig.smallFontWidth) / 2, top + 1, 20);
			top += AppConfig.smallFontHeight + 1;
			height -= AppConfig.smallFontHeight + 1;
			graphics.setColor(16711680);
			graphics.drawLine(left, top, right, top);
		} else if (this.showPrice) {
			int labelY = this.yBounds[3] + 3 + AppConfig.smallFontHeight - 1;
			graphics.setColor(16776960);
			graphics.drawString("H:" + FixedPoint.appendFormatted(this.priceValues[2], this.formatBuffer), left + 1, labelY, 36);
			graphics.drawString("L:" + FixedPoint.appendFormatted(this.priceValues[3], this.formatBuffer), (AppConfig.screenWidth + AppConfig.smallFontWidth) / 2, labelY, 36);
			graphics.setColor(65280);
			int labelY2 = labelY + AppConfig.smallFontHeight;
			graphics.drawString("H:" + FixedPoint.appendFormatted(this.priceValues[4], this.formatBuffer), left + 1, labelY2, 36);
			graphics.drawString("L:" + FixedPoint.appendFormatted(this.priceValues[5], this.formatBuffer), (AppConfig.screenWidth + AppConfig.smallFontWidth) / 2, labelY2, 36);
			graphics.setColor(16711680);
		}
		int rowStep = height / rows;
		int y = top + rowStep;
		for (int i = 0; i < rows - 1; i++) {
			graphics.drawLine(left, y, right, y);
			y += rowStep;
		}
		int columnStep = width / columns;
		int x = left + columnStep;
		for (int i = 0; i < columns - 1; i++) {
			graphics.setStrokeStyle(i % 2 != 0 ? 0 : 1);
			graphics.drawLine(x, top + 1, x, bottom);
			x += columnStep;
		}
		if (area == 0) {
			graphics.setColor(16776960);
		} else {
			graphics.setColor(65280);
		}
		graphics.drawString("H", left, top, 24);
		graphics.drawString("L", left, bottom, 40);
		graphics.setStrokeStyle(0);
	}

	public final void drawChart(Graphics graphics, TableDecoder response) {
		synchronized (response) {
			graphics.setStrokeStyle(0);
			char[][] points = response.cellCodes;
			int mainMin = Integer.MAX_VALUE;
			int mainMax = 0;
			int subMin = Integer.MAX_VALUE;
			int subMax = 0;
			boolean fixedMain = this.chartRange[0] > 0;
			boolean fixedSub = this.chartRange[2] > 0;
			try {
				for (int line = 0; line < response.colCount; line++) {
					int invalid = response.computeMask(line);
					if ((response.columnCodes[line] & 0xf0) != 0) {
						if (!fixedMain) {
							for (int i = 0; i < response.lastRow; i++) {
								if (invalid != points[i][line]) {
									if (mainMax < points[i][line]) {
										mainMax = points[i][line];
									}
									if (mainMin > points[i][line]) {
										mainMin = points[i][line];
									}
								}
							}
						}
					} else if (!fixedSub) {
						for (int i = 0; i < response.lastRow; i++) {
							if (invalid != points[i][line]) {
								if (subMax < points[i][line]) {
									subMax = points[i][line];
								}
								if (subMin > points[i][line]) {
									subMin = points[i][line];
								}
							}
						}
					}
				}
				if (fixedMain) {
					mainMax = this.chartRange[0];
					mainMin = this.chartRange[1];
				}
				if (fixedSub) {
					subMax = this.chartRange[2];
					subMin = this.chartRange[3];
				}
				int barWidth = this.timeScale / 1000;
				for (int line = 0; line < response.colCount; line++) {
					int invalid = response.computeMask(line);
					int x = this.xBounds[0] + 1;
					int base;
					int span;
					int max;
					int min;
					if ((response.columnCodes[line] & 0xf0) != 0) {
						base = this.yBounds[1];
						span = base - this.yBounds[0] - AppConfig.smallFontHeight - 1;
						max = mainMax;
						min = mainMin;
					} else {
						base = this.yBounds[3];
						span = base - this.yBounds[2];
						max = subMax;
						min = subMin;
					}
					int middle = (max + min) / 2;
					// x positions are kept in thousandths of a pixel
					int position = x * 1000;
					switch (response.columnCodes[line] & 0xf00) {
					case 256: {
						this.colorUp = colorPalette[(response.columnScales[line] & 0xf0) >> 4];
						this.colorDown = colorPalette[response.columnScales[line] & 0xf];
						this.lineFlags = new boolean[response.lastRow];
						for (int i = 0; i < response.lastRow; i++) {
							if (invalid != points[i][line + 3] && invalid != points[i][line]) {
								this.lineFlags[i] = points[i][line + 3] >= points[i][line];
							}
						}
						int i = 0;
						while (i < response.lastRow && x < this.xBounds[1]) {
							if (invalid != points[i][line]) {
								x = (position + 800) / 1000;
								int openY = base - points[i][line] * span / (max - min);
								int highY = base - points[i][line + 1] * span / (max - min);
								int lowY = base - points[i][line + 2] * span / (max - min);
								int closeY = base - points[i][line + 3] * span / (max - min);
								graphics.setColor(this.lineFlags[i] ? this.colorUp : this.colorDown);
								if (barWidth < 2) {
									graphics.drawLine(x, highY, x, lowY);
								} else if (this.lineFlags[i]) {
									graphics.drawRect(x, closeY, barWidth - 2, openY - closeY);
									graphics.drawLine(x + barWidth / 2 - 1, highY, x + barWidth / 2 - 1, closeY);
									graphics.drawLine(x + barWidth / 2 - 1, openY, x + barWidth / 2 - 1, lowY);
								} else {
									graphics.fillRect(x, openY, barWidth - 1, closeY - openY);
									graphics.drawLine(x + barWidth / 2 - 1, lowY, x + barWidth / 2 - 1, highY);
								}
							}
							i++;
							position += this.timeScale;
						}
						line += 3;
						break;
					}
					case 768: {
						boolean candleColors = response.columnScales[line] == 0;
						if (!candleColors) {
							graphics.setColor(colorPalette[response.columnScales[line] & 0xf]);
						}
						int i = 0;
						while (i < response.lastRow && x < this.xBounds[1]) {
							if (invalid != points[i][line]) {
								x = (position + 800) / 1000;
								int topY = base - points[i][line] * span / max;
								if (candleColors) {
									graphics.setColor(this.lineFlags[i] ? this.colorUp : this.colorDown);
									if (barWidth < 2) {
										graphics.drawLine(x, topY, x, base);
									} else if (this.lineFlags[i]) {
										graphics.drawRect(x, topY, barWidth - 2, base - topY);
									} else {
										graphics.fillRect(x, topY, barWidth - 1, base - topY);
									}
								} else if (barWidth < 2) {
									graphics.drawLine(x, topY, x, base);
								} else {
									graphics.fillRect(x, topY, barWidth - 1, base - topY);
								}
							}
							i++;
							position += this.timeScale;
						}
						break;
					}
					case 1024: {
						int middleY = base - middle * span / max;
						int i = 0;
						while (i < response.lastRow && x < this.xBounds[1]) {
							x = (position + 800) / 1000;
							if (invalid != points[i][line]) {
								int colorIndex;
								if (middle < points[i][line]) {
									colorIndex = (response.columnScales[line] & 0xf0) >> 4;
								} else {
									colorIndex = response.columnScales[line] & 0xf;
								}
								graphics.setColor(colorPalette[colorIndex]);
								graphics.drawLine(x, base - points[i][line] * span / max, x, middleY);
							}
							i++;
							position += this.timeScale;
						}
						break;
					}
					case 1280: {
						int color = -1;
						int i = 0;
						while (i < response.lastRow && x < this.xBounds[1]) {
							if (invalid != points[i][line]) {
								if (i > 0) {
									if (points[i][line] < points[i - 1][line]) {
										color = colorPalette[(response.columnScales[line] & 0xf0) >> 4];
									} else if (points[i][line] > points[i - 1][line]) {
										color = colorPalette[response.columnScales[line] & 0xf];
									} else {
										color = -1;
									}
								}
								graphics.setColor(color);
								x = (position + 800) / 1000;
								int topY = base - points[i][line] * span / max;
								if (barWidth < 2) {
									graphics.drawLine(x, topY, x, base);
								} else {
									graphics.fillRect(x, topY, barWidth - 1, base - topY);
								}
							}
							i++;
							position += this.timeScale;
						}
						break;
					}
					default: {
						int first = -1;
						if (response.lastRow <= 0) {
							break;
						}
						for (int i = 0; i < response.lastRow; i++) {
							if (invalid != points[i][line] && first < 0) {
								first = i;
							}
						}
						if (first < 0) {
							break;
						}
						graphics.setColor(colorPalette[response.columnScales[line] & 0xf]);
						int start = position + this.timeScale * first;
						int lastY = base - points[first][line] * span / max;
						int lastX = (start + 800) / 1000;
						int next = start + this.timeScale;
						int i = first + 1;
						while (i < response.lastRow && x < this.xBounds[1]) {
							x = (next + 800) / 1000;
							if (invalid != points[i][line]) {
								int y = base - points[i][line] * span / max;
								graphics.drawLine(lastX, lastY, x, y);
								lastX = x;
								lastY = y;
							}
							i++;
							next += this.timeScale;
						}
						break;
					}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void initImages() {
		this.selIdx = -1;
		this.hoverIdx = 0;
		this.imgNormal = createFilledImage(AppConfig.fontWidth + 4, AppConfig.fontHeight + 4, 14710192);
		this.imgFocus = createFilledImage(AppConfig.fontWidth + 4, AppConfig.fontHeight + 4, 13467776);
		this.imgSelected = createFilledImage(AppConfig.fontWidth + 4, AppConfig.fontHeight + 4, 9286363);
		if (this.imgSelected != null) {
			this.itemHeight = this.imgSelected.getHeight();
			this.itemWidth = this.imgSelected.getWidth();
			return;
		}
		this.itemHeight = this.itemWidth = AppConfig.fontHeight + 4;
	}

	private static Image createFilledImage(int width, int height, int color) {
		Image image = Image.createImage(width, height);
		Graphics graphics = image.getGraphics();
		graphics.setColor(color);
		graphics.fillRect(0, 0, width, height);
		return image;
	}

	public void drawTabBar(Graphics graphics) {
		if (this.selIdx < 0) {
			return;
		}
		DataRecord bar = AppConfig.items[this.selIdx];
		if (bar.chars != null && bar.chars.length != 0) {
			int count = bar.chars.length;
			int y = AppConfig.touchScreen ? AppConfig.screenHeight : AppConfig.screenHeight - this.itemHeight;
			int x = 0;
			int color = graphics.getColor();
			if ((this.flags & 0x40) != 0) {
				y += AppConfig.fontHeight;
			}
			graphics.setColor(AppConfig.colorBlack);
			graphics.fillRect(0, y, count * this.itemWidth, this.itemHeight);
			graphics.setColor(color);
			char right = (char) ((this.hoverIdx + 1) * this.itemWidth);
			if (right > AppConfig.screenWidth) {
				x = 0 - (right - AppConfig.screenWidth);
			}
			char i = '\0';
			while (i < count) {
				if (x + this.itemWidth > 0) {
					DataRecord child = AppConfig.items[bar.chars[i]];
					graphics.drawImage(i == this.hoverIdx ? this.imgFocus : this.imgNormal, x, y, 20);
					graphics.setColor(i == this.hoverIdx ? 255 : 0, 0, 0);
					String name = child.key;
					if (name != null && name.length() > 0 && name.charAt(0) < '\u0080') {
						graphics.drawString(name, x + 7, y + 2, 20);
					} else if (name != null && name.length() > 0) {
						graphics.drawString(name, x + 3, y + 2, 20);
					}
				}
				i++;
				x += this.itemWidth;
			}
			graphics.setColor(color);
			return;
		}
	}

	private boolean handleTabKey(int key) {
		if (!AppConfig.touchScreen && this.selIdx >= 0 && !currentItem().isType3Sub2()) {
			DataRecord bar = AppConfig.items[this.selIdx];
			if (key == AppConfig.keyLeft) {
				if ((this.flags & 4) != 0) {
					if (this.hoverIdx > 0) {
						this.hoverIdx--;
					} else {
						this.hoverIdx = bar.charCount() - 1;
					}
				} else {
					this.flags |= 4;
					this.flags &= ~1;
				}
			} else {
				if (key != AppConfig.keyRight) {
					if (key == AppConfig.keyFire) {
						if ((this.flags & 4) == 0) {
							return false;
						}
						changePage(bar.chars[this.hoverIdx], true);
						return true;
					}
					if (key != AppConfig.keyUp && key != AppConfig.keyDown) {
						return false;
					}
					if (!AppConfig.touchScreen && (this.flags & 4) != 0) {
						this.flags |= 1;
						this.flags &= ~4;
						HexinMidlet.Cancel(HexinMidlet.TIMER_BUTTON);
						repaint(0, AppConfig.screenHeight - this.itemHeight, AppConfig.screenWidth, AppConfig.screenHeight);
					}
					return false;
				}
				if ((this.flags & 4) != 0) {
					if (bar.charCount() == this.hoverIdx + 1) {
						this.hoverIdx = 0;
					} else {
						this.hoverIdx++;
					}
				} else {
					this.flags |= 4;
					this.flags &= ~1;
				}
			}
			if (AppConfig.items[this.selIdx].chars.length > 0) {
				HexinMidlet.SetButtonTimer();
			}
			repaint(0, AppConfig.screenHeight - this.itemHeight, AppConfig.screenWidth, AppConfig.screenHeight);
			return true;
		}
		return false;
	}

	public final void drawTextField(Graphics graphics, int index) {
		graphics.setColor(10477311);
		if (this.fieldValues[index] != null) {
			Vector lines = new Vector();
			char width = this.fieldRects[index][2];
			wrapText(graphics.getFont(), width, this.fieldValues[index], lines);
			int y = this.fieldRects[index][1] - scrollY;
			for (int i = 0; i < lines.size() && y <= AppConfig.screenHeight; y += AppConfig.fontHeight + 1, i++) {
				graphics.drawString((String) lines.elementAt(i), this.fieldRects[index][0], y, 20);
			}
		}
	}

	public final void drawImageField(Graphics graphics, int index) {
		if (this.fieldImages[index] != null) {
			try {
				Image image = Image.createImage(this.fieldImages[index], 0, this.fieldImages[index].length);
				int y = this.fieldRects[index][1] - scrollY;
				if (y > AppConfig.screenHeight) {
					return;
				}
				graphics.drawImage(image, this.fieldRects[index][0], y, 20);
				return;
			} catch (Exception e) {
				return;
			}
		}
	}

	public static void setInputField(int type, String text, int x, int y, int w, int h) {
		dialogFlags = type;
		inputMaxLen = dialogFlags & 0xff;
		int maxHeight = AppConfig.screenHeight - (y - scrollY) - bottomBarH;
		if (maxHeight < 0) {
			maxHeight = 0;
		}
		dialogRect[0] = x;
		dialogRect[1] = y - scrollY;
		dialogRect[2] = w;
		dialogRect[3] = h < maxHeight ? h : maxHeight;
		dialogLines[0] = "";
		dialogLines[1] = "";
		if (text != null) {
			// text is "prefix\nvalue\nsuffix"
			inputBuf.setLength(0);
			int first = text.indexOf(10);
			int second = text.indexOf(10, first + 1);
			dialogLines[0] = text.substring(0, first);
			dialogLines[1] = text.substring(second + 1);
			String value = text.substring(first + 1, second);
			inputBuf.append(value);
		}
	}

	public final void drawInputField(Graphics graphics, boolean focused) {
		int x = dialogRect[0];
		int y = dialogRect[1];
		int w = dialogRect[2];
		int h = dialogRect[3];
		int color = graphics.getColor();
		graphics.setFont(Font.getFont(0, 0, AppConfig.fontSize));
		int prefixWidth = textWidth(graphics.getFont(), dialogLines[0]);
		if (prefixWidth > 0) {
			graphics.setColor(10477311);
			graphics.drawString(dialogLines[0], x, y + 1, 20);
		}
		int suffixWidth = textWidth(graphics.getFont(), dialogLines[1]);
		if (suffixWidth > 0) {
			graphics.setColor(16777215);
			graphics.drawString(dialogLines[1], x + w - suffixWidth, y + 1, 20);
		}
		if (focused) {
			graphics.setColor(4901617);
		} else {
			graphics.setColor(5341878);
		}
		graphics.fillRect(x + prefixWidth - 1, y - 1, w - prefixWidth - suffixWidth + 2, h + 2);
		if (!hasFlag(dialogFlags, 134217728)) {
			graphics.setColor(focused ? 15268863 : 9342606);
		} else if (focused && !hasFlag(this.flags, 2)) {
			graphics.setColor(15268863);
		} else {
			graphics.setColor(16777215);
		}
		graphics.fillRect(x + prefixWidth, y, w - prefixWidth - suffixWidth - 1, h);
		if ((0x200 & dialogFlags) != 0) {
			graphics.setColor(15597806);
		} else {
			graphics.setColor(0);
		}
		if (hasFlag(this.flags, 2)) {
			graphics.setColor(0);
		}
		String shown = "";
		if (inputBuf != null && inputBuf.length() > 0) {
			if (hasFlag(dialogFlags, 2048)) {
				// password field: mask all but the character just typed
				StringBuffer buffer = new StringBuffer();
				int length = inputBuf.length();
				for (int i = 0; i < length - 1; i++) {
					buffer.append('*');
				}
				if (!this.inputReset && focused) {
					shown = buffer.append(inputBuf.charAt(length - 1)).toString();
				} else {
					shown = buffer.append('*').toString();
				}
			} else {
				shown = inputBuf.toString();
			}
		}
		if (focused && hasFlag(dialogFlags, 134217728)) {
			shown = shown + '|';
		}
		graphics.drawString(shown, x + prefixWidth + 1, y + 1, 20);
		graphics.setColor(color);
	}

	public static final int textWidth(Font font, String s) {
		if (s != null && s.length() > 0) {
			return font.stringWidth(s);
		}
		return 0;
	}

	public static final int wrapText(Font font, int width, String text, Vector lines) {
		if (lines == null) {
			return 0;
		}
		lines.removeAllElements();
		if (text == null) {
			return 0;
		}
		int pos = 0;
		int lineWidth = 0;
		int lineStart = 0;
		int length = text.length();
		while (pos < length) {
			while (lineWidth < width || pos == lineStart) {
				char ch = text.charAt(pos++);
				if (ch != '\n' && ch != '\r') {
					lineWidth += font.charWidth(ch);
					if (pos >= text.length()) {
						lines.addElement(text.substring(lineStart));
						return lines.size();
					}
					continue;
				}
				lines.addElement(text.substring(lineStart, pos - 1));
				if (ch == '\r' && pos < length && text.charAt(pos) == '\n') {
					pos++;
				}
				lineStart = pos;
				lineWidth = 0;
				if (pos >= text.length()) {
					return lines.size();
				}
			}
			if (lineWidth > width && pos > lineStart + 1) {
				pos--;
			}
			lines.addElement(text.substring(lineStart, pos));
			lineStart = pos;
			lineWidth = 0;
		}
		return lines.size();
	}

	public int handleDigitKey(final int key) {
		if (!hasFlag(dialogFlags, 134217728) && !canShowItem()) {
			return 0;
		}
		if (hasFlag(dialogFlags, 2048)) {
			HexinMidlet.SetEditTimer();
		} else {
			HexinMidlet.Cancel(HexinMidlet.TIMER_EDIT);
		}
		if (key >= 48 && key <= 57) {
			this.inputReset = false;
			long now = System.currentTimeMillis();
			// repeated press of the same key within a second cycles its letters
			if (!hasFlag(dialogFlags, 256) && this.cycleIdx >= 0 && this.lastDigit == key && this.lastKeyTime >= now - 1000L && keyMap[key - 48].length != 1 && inputMode != 2) {
				if (++this.cycleIdx >= keyMap[this.lastDigit - 48].length) {
					this.cycleIdx = 0;
				}
				char c = keyMap[key - 48][this.cycleIdx];
				if (inputMode == 1 && this.cycleIdx != 0) {
					c += 32;
				}
				inputBuf.setCharAt(inputBuf.length() - 1, c);
			} else {
				this.cycleIdx = 0;
				int length = inputBuf.length();
				if (length >= inputMaxLen) {
					return 1001;
				}
				inputBuf.append(keyMap[key - 48][0]);
				length++;
				if (length == inputMaxLen) {
					return 1002;
				}
			}
			this.lastDigit = key;
			this.lastKeyTime = now;
		} else {
			this.inputReset = true;
			if (key == AppConfig.keyPound) {
				inputMode++;
				if (inputMode >= inputModeNames.length) {
					inputMode = 0;
				}
				repaint(0, 0, AppConfig.screenWidth, AppConfig.fontHeight + 1);
				return 1;
			}
			if (key != AppConfig.keyStar && key != 46) {
				if (key == AppConfig.keyFire) {
					String text = inputBuf.toString();
					inputBuf.setLength(0);
					this.lastDigit = -1;
					if (submitHotkey(text)) {
						return 1;
					}
					return 0;
				}
				if (key != AppConfig.keyEditClear) {
					if (AppConfig.keyCancel == key) {
						inputBuf.setLength(0);
						this.lastDigit = -1;
					}
					return 0;
				}
				if (inputBuf.length() <= 0) {
					return 0;
				}
				inputBuf.deleteCharAt(inputBuf.length() - 1);
				this.lastDigit = -1;
			} else {
				if (!hasFlag(dialogFlags, 768)) {
					return 1;
				}
				if (inputBuf.length() < inputMaxLen && inputBuf.toString().indexOf(".") == -1) {
					if (inputBuf.length() <= 0) {
						inputBuf.append("0");
					}
					inputBuf.append(".");
				}
			}
		}
		return 1;
	}

	public final void submitInput() {
		submitHotkey(inputBuf.toString());
		inputBuf.setLength(0);
		this.flags &= ~2;
		this.flags |= 1;
	}

	public final boolean submitHotkey(final String s) {
		String s2 = "hotkey=" + s + "\r\n";
		if ((this.currentItem().category & 3) == 2) {
			s2 = s2 + "tp=jijin" + "\r\n";
		} else if ((this.currentItem().category & 3) == 1) {
			s2 = s2 + "tp=stock" + "\r\n";
		}
		if (hasFlag(this.flags, 2)) {
			return this.sendTextRequest(0x20000 | this.pageId, s2, true);
		}
		return false;
	}

	public static void initHintRect() {
		hintRect = new char[] { 0, (char) (AppConfig.screenHeight - AppConfig.getTitleHeight()), (char) AppConfig.screenWidth, (char) AppConfig.getTitleHeight() };
	}

	public final void setHintText(final String hint, final boolean hintWrap) {
		BaseUI.hint = hint;
		this.hintWrap = hintWrap;
		this.flags |= 8;
		this.repaint(hintRect[0], hintRect[1], hintRect[2], hintRect[3]);
	}

	public static void startSendTimer() {
		HexinMidlet.setTimer(HexinMidlet.TIMER_TIP, HexinMidlet.TIP_PAINT);
	}

	public static void clearHighlight() {
		HexinMidlet.Cancel(HexinMidlet.TIMER_TIP);
		hintScroll = 0;
	}

	public final void drawSendProgress(Graphics graphics) {
		if (hint != null && hint.length() > 0) {
			final int oc = graphics.getColor();
			final int buttonWidth = AppConfig.fontWidth * 2 + 10;
			graphics.setColor(12440319);
			graphics.fillRoundRect(hintRect[0], hintRect[1], hintRect[2] - buttonWidth, hintRect[3], 5, 5);
			graphics.setColor(2915525);
			graphics.fillRoundRect(hintRect[0] + 1, hintRect[1] + 1, hintRect[2] - 2 - buttonWidth, hintRect[3] - 2, 5, 5);
			graphics.setColor(931418);
			if (hintScroll >= hintRect[2] - 2 - buttonWidth) {
				hintScroll = 0;
			}
			graphics.fillRoundRect(hintRect[0] + 1, hintRect[1] + 1, hintScroll + 10, hintRect[3] - 2, 5, 5);
			graphics.setColor(12440319);
			graphics.fillRoundRect(hintRect[2] - buttonWidth, hintRect[1], buttonWidth, hintRect[3], 5, 5);
			graphics.setColor(2915525);
			graphics.fillRoundRect(hintRect[2] - buttonWidth + 1, hintRect[1] + 1, buttonWidth - 2, hintRect[3] - 2, 5, 5);
			graphics.setColor(16777215);
			graphics.drawString("取消", hintRect[2] - buttonWidth + 5, hintRect[1] + 3, 20);
			graphics.setColor(oc);
			if (this.hintWrap) {
				graphics.setColor(16777215);
				graphics.drawString(hint, (hintRect[2] - buttonWidth) / 2, hintRect[1] + 3, 17);
			} else {
				int len = 0;
				graphics.setColor(7053);
				int i = 0;
				while (i < hint.length()) {
					int pos = i;
					int rest = hintRect[2];
					for (; pos < hint.length() && rest >= 0; pos++) {
						if (hint.charAt(pos) < '\u0080') {
							rest -= AppConfig.smallFontWidth;
						} else {
							rest -= AppConfig.fontWidth;
						}
					}
					if (rest < 0 || pos > hint.length()) {
						pos--;
					}
					graphics.drawString(hint.substring(i, pos), AppConfig.screenWidth / 2, hintRect[1] + (AppConfig.fontHeight + 2) * len + 4, 17);
					i = pos;
					len++;
				}
			}
			graphics.setColor(oc);
			return;
		}
	}

	public static void drawTitle(Graphics graphics, String s) {
		if (s != null && s.length() > 1) {
			if (exitMode || lastSpecial) {
				HexinMidlet.hasGrailInfo = false;
				HexinMidlet.hasNewGrailInfo = false;
			}
			graphics.setColor(AppConfig.theme.titleBgColor);
			graphics.fillRect(0, 0, AppConfig.screenWidth, AppConfig.fontHeight + 1);
			FixedPoint.drawGradient(graphics, 0, 0, AppConfig.screenWidth, AppConfig.fontHeight + 1, true, AppConfig.theme.titleBgColor, AppConfig.theme.titleFillStyle, 80);

			int oColor = graphics.getColor();
			graphics.setColor(AppConfig.theme.titleFontColor);
			graphics.drawString(s, 0, 0, 20);
			titleWidth = graphics.getFont().stringWidth(s);
			if (titleWidth < AppConfig.screenWidth / 2) {
				titleWidth = AppConfig.screenWidth / 2;
			}
			if (HexinMidlet.hasGrailInfo) {
				if (AppConfig.blinkOn && HexinMidlet.hasNewGrailInfo) {
					graphics.setColor(16711680);
					if (AppConfig.touchScreen) {
						graphics.drawString("new", titleWidth, 0, 20);
					} else {
						graphics.drawString("(*)", titleWidth, 0, 20);
					}
				} else {
					graphics.setColor(AppConfig.colorWhite);
					if (AppConfig.touchScreen) {
						graphics.drawString("解盘", titleWidth, 0, 20);
					} else {
						graphics.drawString("按*", titleWidth, 0, 20);
					}
				}
			}
			graphics.setColor(oColor);
		}
	}

	public static void drawHint(Graphics graphics) {
		boolean f = true;
		if (AppConfig.touchScreen && ((HexinMidlet.GetUI().currentItem().category & 3) == 2 || (HexinMidlet.GetUI().currentItem().category & 3) == 1)) {
			f = false;
		}
		if (hasFlag(HexinMidlet.GetUI().flags, 2)) {
			f = false;
		}
		if (HexinMidlet.GetUI().curPage == HexinMidlet.PGID_MAIN) {
			f = false;
		}
		if (f) {
			graphics.setColor(16776960);
			graphics.drawString(AppConfig.getCurrentTime(), AppConfig.screenWidth, 0, 24);
		}
	}

	public static void drawHintSuffix(Graphics graphics) {
		if (!AppConfig.touchScreen) {
			graphics.setColor(16776960);
			graphics.drawString(inputModeNames[inputMode] + "(#)", AppConfig.screenWidth, 0, 24);
		}
	}

	public static void setListDialog(final int flags, final String options, final int x, final int y, final int w, final int maxH) {
		dialogItems.removeAllElements();
		dialogFlags = flags;
		dialogIdx = flags & 0xFF;
		int h = AppConfig.screenHeight - y - bottomBarH;
		if (h < 0) {
			h = 0;
		}
		dialogRect[0] = x;
		dialogRect[1] = y - scrollY;
		dialogRect[2] = w;
		dialogRect[3] = (maxH >= h) ? h : maxH;
		if (options != null) {
			int start = 0;
			int end;
			while ((end = options.indexOf(10, start)) >= 0) {
				dialogItems.addElement(options.substring(start, end));
				start = end + 1;
			}
		}
	}

	public static void drawListDialog(Graphics graphics, final boolean b) {
		final int x = dialogRect[0];
		final int y = dialogRect[1];
		final int w = dialogRect[2];
		final int h = dialogRect[3];
		final int oc = graphics.getColor();
		graphics.setColor(12570101);
		graphics.fillRoundRect(x, y, w, h, 5, 5);
		final int fontHeight = AppConfig.fontHeight;

		graphics.setColor(0);
		graphics.drawLine(x + fontHeight, y, x + fontHeight, y + h);
		FixedPoint.drawTaperedBar(graphics, true, x + fontHeight / 4, y + h / 2, fontHeight / 2);

		graphics.setColor(0);
		graphics.drawLine(x + w - fontHeight, y, x + w - fontHeight, y + h);
		FixedPoint.drawTaperedBar(graphics, false, x + w - fontHeight / 4, y + h / 2, fontHeight / 2);
		if (b) {
			graphics.setColor(929157);
		} else {
			graphics.setColor(12570101);
		}
		graphics.fillRect(x + fontHeight + 1, y, w - 2 * fontHeight - 1, h);

		if (dialogIdx < 0 || dialogIdx >= dialogItems.size()) {
			dialogIdx = 0;
		}

		if (dialogIdx >= 0 && dialogIdx < dialogItems.size()) {
			String option = (String) dialogItems.elementAt(dialogIdx);
			option = clipText(option, w - 2 * fontHeight, graphics.getFont());

			if (b) {
				graphics.setColor(16777215);
			} else {
				graphics.setColor(929157);
			}
			if (option != null && option.length() > 0) {
				graphics.drawString(option, (x + w) / 2, y + 1, Graphics.HCENTER | Graphics.TOP);
			}
		}
		graphics.setColor(oc);
	}

	private static String clipText(String text, final int limit, final Font font) {
		int i = 0;
		int w = 0;
		while (i < text.length()) {
			w += font.charWidth(text.charAt(i));
			if (w >= limit) {
				break;
			}
			i++;
		}
		if (i < text.length()) {
			text = text.substring(0, Math.max(i - 3, 0)) + "...";
		}
		return text;
	}

	public boolean cycleCandidate(final int n) {
		if (dialogItems.size() <= 0) {
			return false;
		}
		if (n == AppConfig.keyLeft) {
			dialogIdx--;
			if (dialogIdx < 0) {
				dialogIdx = dialogItems.size() - 1;
			}
		} else {
			if (n != AppConfig.keyRight) {
				return false;
			}
			dialogIdx++;
			if (dialogIdx >= dialogItems.size()) {
				dialogIdx = 0;
			}
		}
		if (!AppConfig.pendingRefresh && (n == AppConfig.keyLeft || n == AppConfig.keyRight) && (this.exitPending || this.formTitle.compareTo("选择网络") == 0)) {
			AppConfig.blockSocket = ServerConfig.connectOrder[dialogIdx];
			this.fieldValues[2] = "" + ServerConfig.connectArgs[AppConfig.blockSocket];
			this.repaint();
		}
		return true;
	}

	public final void updateFields(char page, InputStream stream) throws Exception {
		if (page != this.pageId) {
			changePage(page, false);
		}
		byte count = (byte) PacketStream.readIntField(stream, 1);
		byte focus = (byte) PacketStream.readIntField(stream, 1);
		if (focus != -1) {
			this.fieldIdx = focus;
		}
		for (byte n = 0; n < count; n++) {
			byte index = (byte) PacketStream.readIntField(stream, 1);
			if (index < this.fieldCount) {
				this.fieldImages[index] = null;
				int fieldFlag = PacketStream.readIntField(stream, 4);
				String value = null;
				byte[] image = null;
				if ((fieldFlag & 0xF0000000) == 805306368) {
					image = PacketStream.readBytesField(stream);
				} else {
					value = PacketStream.readStringField(stream);
				}
				int oldFlag = this.fieldFlags[index];
				this.fieldFlags[index] = fieldFlag;
				if ((fieldFlag & 0xF0000000) == 536870912 && (oldFlag & 0xF0000000) == 536870912) {
					// "null" parts keep the previous prefix, value or suffix
					int first = value.indexOf(10);
					int second = value.indexOf(10, first + 1);
					String prefix = value.substring(0, first);
					String input = value.substring(first + 1, second);
					String suffix = value.substring(second + 1);
					String old = this.fieldValues[index];
					int oldFirst = old.indexOf(10);
					int oldSecond = old.indexOf(10, oldFirst + 1);
					if (prefix != null && prefix.compareTo("null") == 0) {
						prefix = old.substring(0, oldFirst);
					}
					if (input != null && input.compareTo("null") == 0) {
						input = old.substring(oldFirst + 1, oldSecond);
					}
					if (suffix != null && suffix.compareTo("null") == 0) {
						suffix = old.substring(oldSecond + 1);
					}
					if (currentItem().pageCode == 100 && index == 2) {
						if (AppConfig.saveAccountEnabled) {
							int key = (currentItem().pageCode << 16) + 2;
							UserInfoStore.getInstance();
							input = UserInfoStore.get(Integer.toHexString(key));
						} else {
							input = "";
						}
					}
					this.fieldValues[index] = prefix + '\n' + input + '\n' + suffix;
				} else if ((fieldFlag & 0xF0000000) == 805306368 && (this.fieldFlags[index] & 0xF0000000) == 805306368) {
					if (image != null) {
						this.fieldImages[index] = image;
					}
					this.fieldValues[index] = null;
				} else {
					if (value != null && !value.equals("null")) {
						this.fieldValues[index] = value;
					}
					this.fieldImages[index] = null;
				}
			} else {
				PacketStream.readIntField(stream, 4);
				PacketStream.readStringField(stream);
			}
		}
		repaint();
	}

	private void drawFields(Graphics graphics) {
		graphics.setFont(Font.getFont(0, 0, AppConfig.fontSize));
		graphics.setColor(0, 0, 0);
		graphics.fillRect(0, 0, AppConfig.screenWidth, AppConfig.screenHeight - AppConfig.getTitleHeight());
		boolean showMode = false;
		for (int i = 0; i < this.fieldCount; i++) {
			try {
				boolean focused = i == this.fieldIdx;
				switch (0xF0000000 & this.fieldFlags[i]) {
				case 0:
					drawTextField(graphics, i);
					break;
				case 268435456:
					setListDialog(this.fieldFlags[i], this.fieldValues[i], this.fieldRects[i][0], this.fieldRects[i][1], this.fieldRects[i][2], this.fieldRects[i][3]);
					drawListDialog(graphics, focused);
					break;
				case 536870912:
					setInputField(this.fieldFlags[i], this.fieldValues[i], this.fieldRects[i][0], this.fieldRects[i][1], this.fieldRects[i][2], this.fieldRects[i][3]);
					drawInputField(graphics, focused);
					if (focused) {
						showMode = true;
						if (!hasFlag(dialogFlags, 256) && !hasFlag(dialogFlags, 768)) {
							break;
						}
						inputMode = 2;
					}
					break;
				case 805306368:
					drawImageField(graphics, i);
					break;
				default:
					break;
				}
			} catch (Exception e) {
			}
		}
		prepareFocusedField();
		drawTitle(graphics, this.formTitle);
		if (showMode) {
			drawHintSuffix(graphics);
		}
	}

	private void prepareFocusedField() {
		switch (0xF0000000 & this.fieldFlags[this.fieldIdx]) {
		case 0:
		case 805306368:
			return;
		case 268435456:
			setListDialog(this.fieldFlags[this.fieldIdx], this.fieldValues[this.fieldIdx], this.fieldRects[this.fieldIdx][0], this.fieldRects[this.fieldIdx][1], this.fieldRects[this.fieldIdx][2], this.fieldRects[this.fieldIdx][3]);
			break;
		case 536870912:
			setInputField(this.fieldFlags[this.fieldIdx], this.fieldValues[this.fieldIdx], this.fieldRects[this.fieldIdx][0], this.fieldRects[this.fieldIdx][1], this.fieldRects[this.fieldIdx][2], this.fieldRects[this.fieldIdx][3]);
			return;
		default:
			break;
		}
	}

	public final void saveInputField() {
		boolean full = inputBuf.length() == inputMaxLen;
		this.fieldValues[this.fieldIdx] = dialogLines[0] + "\n" + inputBuf + "\n" + dialogLines[1];
		if (hasFlag(this.fieldFlags[this.fieldIdx], 1024) && full) {
			sendRequest(0x40000 | this.curPage, this.fieldIdx);
		}
	}

	public final boolean handleGridKey(final int key) {
		boolean changed = false;
		boolean handled = false;
		if (key == AppConfig.keyFire) {
			if (hasFlag(this.flags, 4)) {
				return false;
			}
			return submitFields();
		}
		switch (0xF0000000 & this.fieldFlags[this.fieldIdx]) {
		case 0:
		case 805306368:
			this.textPanel.keyPressed(key);
			break;
		case 268435456:
			if (handled = cycleCandidate(key)) {
				changed = true;
				this.fieldFlags[this.fieldIdx] &= ~0xff;
				this.fieldFlags[this.fieldIdx] |= dialogIdx;
				if (hasFlag(this.fieldFlags[this.fieldIdx], 256)) {
					sendRequest(0x40000 | this.curPage, this.fieldIdx);
				}
			}
			break;
		case 536870912:
			switch (handleDigitKey(key)) {
			case 1:
				changed = true;
				handled = true;
				this.fieldValues[this.fieldIdx] = dialogLines[0] + "\n" + inputBuf + "\n" + dialogLines[1];
				if (inputBuf.length() == 0 && hasFlag(this.fieldFlags[this.fieldIdx], 67108864)) {
					changed = false;
				}
				break;
			case 1002:
				changed = true;
				handled = true;
				saveInputField();
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
		if (changed && hasFlag(this.fieldFlags[this.fieldIdx], 67108864)) {
			HexinMidlet.SetCtrlTimer(this.fieldIdx);
		}
		repaint(0, this.fieldRects[this.fieldIdx][1] - scrollY, this.fieldRects[this.fieldIdx][0] + this.fieldRects[this.fieldIdx][2], this.fieldRects[this.fieldIdx][3]);
		if (!handled) {
			int steps = 0;
			byte next = this.fieldIdx;
			if (key != AppConfig.keyUp) {
				if (key != AppConfig.keyDown) {
					if (key == AppConfig.keyFire) {
						return submitFields();
					}
					if (key == AppConfig.keyCancel) {
						if (handleBack()) {
							return true;
						}
						return handled;
					}
					return handled;
				}
				if (hasFlag(this.fieldFlags[this.fieldIdx], 16777216)) {
					sendRequest(0x40000 | this.curPage, this.fieldIdx);
				}
				// move to the next focusable field, wrapping around
				do {
					steps++;
					if (++next >= this.fieldCount) {
						if (scrollY != 0) {
							scrollY = 0;
							repaint();
						}
						next = 0;
					}
				} while (!hasFlag(this.fieldFlags[next], 134217728) && !hasMaskedFlag(this.fieldFlags[next], 536870912, -268435456) && steps <= this.fieldCount);
			} else {
				if (hasFlag(this.fieldFlags[this.fieldIdx], 16777216)) {
					sendRequest(0x40000 | this.curPage, this.fieldIdx);
				}
				do {
					steps++;
					if (next <= 0) {
						next = this.fieldCount;
					}
					next--;
				} while (!hasFlag(this.fieldFlags[next], 134217728) && !hasMaskedFlag(this.fieldFlags[next], 536870912, -268435456) && steps <= this.fieldCount);
			}
			if (next != this.fieldIdx) {
				if (hasFlag(this.fieldFlags[this.fieldIdx], 33554432)) {
					sendRequest(0x40000 | this.curPage, this.fieldIdx);
				}
				this.fieldIdx = next;
				if (scrollToField(next)) {
					repaint();
				} else {
					repaint(0, this.fieldRects[this.fieldIdx][1] - scrollY, this.fieldRects[this.fieldIdx][0] + this.fieldRects[this.fieldIdx][2], this.fieldRects[this.fieldIdx][3]);
				}
			}
		}
		if (AppConfig.fullPaintEnabled) {
			repaint();
		}
		return handled;
	}

	private boolean scrollToField(int index) {
		int bottom = this.fieldRects[index][1] + this.fieldRects[index][3];
		if (bottom - scrollY > AppConfig.getContentHeight()) {
			scrollY = bottom - AppConfig.getContentHeight();
		} else {
			if (this.fieldRects[index][1] >= scrollY + bottomBarH) {
				return false;
			}
			scrollY = this.fieldRects[index][1] - bottomBarH;
		}
		return true;
	}

	public static final String extractSecondLine(final String s) {
		final int index = s.indexOf(10);
		return s.substring(index + 1, s.indexOf(10, index + 1));
	}

	private void writeField(PacketStream stream, int index) throws Exception {
		if (hasFlag(this.fieldFlags[index], 134217728)) {
			PacketStream.writeIntField(stream, index, 1);
			String value;
			switch (0xF0000000 & this.fieldFlags[index]) {
			case 268435456:
				value = "" + (this.fieldFlags[index] & 0xff);
				break;
			case 536870912:
				value = extractSecondLine(this.fieldValues[index]);
				break;
			default:
				value = "";
				break;
			}
			if (hasFlag(this.fieldFlags[index], 8388608)) {
				PacketStream.writeBytesField(stream, value.getBytes());
				return;
			}
			PacketStream.writeStringField(stream, value);
		}
	}

	private byte countSubmitFields() {
		byte count = 0;
		for (int i = 0; i < this.fieldCount; i++) {
			if (hasFlag(this.fieldFlags[i], 134217728)) {
				count++;
			}
		}
		return count;
	}

	public final boolean sendRequest(int code, int field) {
		try {
			this.pendingInput = false;
			startSendTimer();
			setHintText("请求数据中", true);
			PacketStream stream = HexinMidlet.GetMidlet().GetRequestStream(code);
			HexinMidlet.GetMidlet().WriteRandomData(stream);
			PacketStream.writeIntField(stream, field < 0 ? (int) countSubmitFields() : 1, 1);
			PacketStream.writeIntField(stream, this.fieldIdx, 1);
			if (field < 0) {
				for (int i = 0; i < this.fieldCount; i++) {
					writeField(stream, i);
				}
			} else {
				writeField(stream, field);
			}
			stream.send(ServerConfig.connection, true);
			if (AppConfig.saveAccountEnabled && currentItem().pageCode == 100) {
				String account = extractSecondLine(this.fieldValues[2]);
				String key = Integer.toHexString((currentItem().pageCode << 16) + 2);
				UserInfoStore.getInstance().put(key, account);
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public final boolean sendTextRequest(int code, String text, boolean showHint) {
		try {
			this.requestPage = this.pageId;
			this.requestCode = code;
			this.lastRequest = text;
			if (showHint) {
				startSendTimer();
				setHintText("请求数据中", true);
			}
			this.pendingInput = false;
			PacketStream stream = HexinMidlet.GetMidlet().GetRequestStream(code);
			HexinMidlet.GetMidlet().WriteRandomData(stream);
			if (text != null) {
				PacketStream.writeStringField(stream, text);
				stream.write(0);
			}
			if (stream.send(ServerConfig.connection)) {
				return true;
			}
			return false;
		} catch (Exception e) {
			return false;
		}
	}

	public final boolean sendRequestNoWait(int code, String text) {
		if (ServerConfig.connection.waiting) {
			try {
				this.pendingInput = false;
				PacketStream stream = HexinMidlet.GetMidlet().GetRequestStream(code);
				HexinMidlet.GetMidlet().WriteRandomData(stream);
				if (text != null) {
					PacketStream.writeStringField(stream, text);
					stream.write(0);
				}
				if (stream.send(ServerConfig.connection)) {
					return true;
				}
				return false;
			} catch (Exception e) {
				return false;
			}
		}
		return true;
	}

	private boolean submitFields() {
		if (hasFlag(this.flags, 32)) {
			HexinMidlet.GetMidlet().m_strUserName = extractSecondLine(this.fieldValues[0]);
			HexinMidlet.GetMidlet().m_strUserPass = extractSecondLine(this.fieldValues[1]);
			PacketStream.deleteStores("DesKey");
			HexinMidlet.GetMidlet().Login(true);
			return true;
		}
		if (this.exitPending) {
			changePage('\uffe8', true);
			return true;
		}
		if (this.backPending) {
			changePage('\uffe4', true);
			return true;
		}
		setHintText("请求数据中", true);
		return sendRequest(0x50000 | this.curPage, -1);
	}

	private boolean handleBack() {
		if (!this.exitPending && !this.backPending) {
			return false;
		}
		changePage('\uffe1', true);
		return true;
	}

	public final void updateFocusItem() {
		if (this.focusItem >= 0 && this.focusItem < AppConfig.items.length) {
			if (AppConfig.touchScreen) {
				this.flags |= 0x40;
				return;
			}
			DataRecord group = AppConfig.items[this.focusItem];
			int leftCode = -1;
			int rightCode = -1;
			String left = null;
			String right = null;
			for (int i = 0; i < group.chars.length; i++) {
				DataRecord child = AppConfig.items[group.chars[i]];
				if (child != null) {
					if (left == null) {
						left = child.key;
						leftCode = group.chars[i];
					} else {
						if (right != null) {
							break;
						}
						right = child.key;
						rightCode = group.chars[i];
					}
				}
			}
			if (AppConfig.items[this.curPage].pageCode == 317) {
				setSoftKeys(null, 0, right, rightCode);
				return;
			}
			setSoftKeys(left, leftCode, right, rightCode);
			return;
		}
	}

	public final void startExitPrompt() {
		showMessage("消息提示", "你确定退出系统吗？");
		this.pendingCmd = '\u0001';
	}

	public final void goBackPage() {
		if (this.curPage == HexinMidlet.PGID_MAIN) {
			showMessage("消息提示", "你确定退出系统吗？");
			this.pendingCmd = '\u0001';
			return;
		}
		char page = HexinMidlet.GetMidlet().Pop();
		this.pageId = HexinMidlet.GetMidlet().GetStackPage();
		this.returning = true;
		changePage(page, true);
	}

	public final void popPage(boolean request) {
		if (this.curPage == HexinMidlet.PGID_MAIN) {
			showMessage("消息提示", "你确定退出系统吗？");
			this.pendingCmd = '\u0001';
			return;
		}
		char page = HexinMidlet.GetMidlet().Pop();
		this.pageId = HexinMidlet.GetMidlet().GetStackPage();
		this.returning = true;
		changePage(page, request);
	}

	public final void pushPage() {
		try {
			switch (this.state) {
			case 0:
				HexinMidlet.GetMidlet().Push(this.curPage, this.pageId, this.menuPanel, currentCursorChar(), this.flags, this.prevPacketType);
				break;
			case 4:
				HexinMidlet.GetMidlet().Push(this.curPage, this.pageId, this.menuPanel, currentCursorChar(), this.flags, this.prevPacketType);
				return;
			default:
				return;
			}
		} catch (Exception e) {
		}
	}

	public final void sendCurrentRequest() {
		sendRequestNoWait(HexinMidlet.REQUEST_COMMAND | this.pageId, null);
	}

	public final void requestResources(IntStack resources) {
		if (resources != null && resources.size() > 0) {
			StringBuffer buffer = new StringBuffer();
			buffer.append("RES_ID=");
			for (int i = 0; i < resources.size(); i++) {
				buffer.append(resources.get(i));
				buffer.append(",");
			}
			sendTextRequest(524288, buffer.toString(), true);
			return;
		}
	}

	public static Image loadImage(int id) {
		String key = "" + id;
		if (id == -1) {
			key = "hexin";
		}
		Image image = (Image) imageCache.get(key);
		if (image == null) {
			try {
				byte[] data = PacketStream.loadFromRecords(key);
				if (data != null && data.length > 0) {
					image = Image.createImage(data, 0, data.length);
					imageCache.put(key, image);
				}
			} catch (Exception e) {
			}
		}
		return image;
	}

	public String getFooterText() {
		return "";
	}

	public void onItemSelected(DataRecord pg) {
	}

	public String getTitleText() {
		return "";
	}

	public void run() {
		String s1;
		if (this.smsPending) {
			HexinMidlet.receiveExemplarData = false;
			s1 = "短信发送成功.如果十分钟后仍未收到确认定购短信,请重新定购或者到在线服务菜单选择其他软件缴费方法.客服电话:40000000  0100-00000000";
			this.goBackPage();
		} else {
			s1 = "短信发送成功.";
		}
		MessageConnection messageConnection;
		try {
			messageConnection = (MessageConnection) Connector.open(this.smsAddress, 2);
		} catch (SecurityException ex3) {
			this.showMessage("短信错误", "系统不允许发送短信");
			return;
		} catch (NullPointerException ex4) {
			this.showMessage("短信错误", "号码或内容为空!");
			return;
		} catch (Exception ex5) {
			this.showMessage("短信错误", "发送短信时出现异常!");
			return;
		}
		try {
			final TextMessage message = (TextMessage) messageConnection.newMessage("text");
			message.setPayloadText(this.smsBody);
			message.setAddress(this.smsAddress);
			messageConnection.send(message);
		} catch (Exception ex) {
			s1 = "短信发送失败";
		}
		try {
			if (messageConnection != null) {
				messageConnection.close();
			}
		} catch (Exception ex) {
		}
		if (this.smsPending) {
			this.stayOnPage = true;
			this.waitingKey = true;
			this.smsPending = false;
		}
		this.showMessage("系统提示", s1);
	}

	public final void sendSms(final String text, final String smsBody) {
		this.smsAddress = "sms://" + text;
		this.smsBody = smsBody;
		if (this.smsAddress != null && this.smsAddress.length() > 0) {
			if (this.smsBody != null && this.smsBody.length() > 0) {
				final Thread thread = new Thread(this);
				thread.start();
				return;
			}
			return;
		}
	}

	public final void setFullScreen(boolean full) {
		setFullScreenMode(full);
	}

	public final void setSoftKeys(String left, int leftCode, String right, int rightCode) {
		this.autoClose = false;
		this.rightCmdCode = right == null ? -1 : rightCode;
		this.leftCmdCode = left == null ? -1 : leftCode;
		this.softKeyPage = this.curPage;
		clearSoftKeys();
		if (AppConfig.cancelOnBack) {
			if (right != null) {
				AppConfig.rightCommand = new Command(right, 3, AppConfig.keyCancel);
				addCommand(AppConfig.rightCommand);
			}
			if (left != null) {
				AppConfig.leftCommand = new Command(left, 4, AppConfig.keyFire);
				addCommand(AppConfig.leftCommand);
			}
			setCommandListener(this);
			AppConfig.softKeyMode = 1;
			return;
		}
		this.leftLabel = left;
		this.rightLabel = right;
		AppConfig.softKeyMode = 2;
		this.flags |= 0x40;
	}

	private void clearSoftKeys() {
		switch (AppConfig.softKeyMode) {
		case 0:
			return;
		case 1:
			if (AppConfig.leftCommand == null && AppConfig.rightCommand == null) {
				break;
			}
			if (AppConfig.rightCommand != null) {
				removeCommand(AppConfig.rightCommand);
				AppConfig.rightCommand = null;
			}
			if (AppConfig.leftCommand != null) {
				removeCommand(AppConfig.leftCommand);
				AppConfig.leftCommand = null;
			}
			break;
		case 2:
			this.leftLabel = null;
			this.rightLabel = null;
			this.flags &= ~0x40;
			break;
		default:
			break;
		}
		AppConfig.softKeyMode = 0;
	}

	public final void showPrompt(String a, String b) {
		this.setSoftKeys(a, 0, b, 0);
		this.autoClose = true;
	}

	public final void resetPrompt() {
		clearSoftKeys();
		if (AppConfig.softKeysVisible) {
			showPrompt("确定", "取消");
		}
	}

	public void commandAction(Command command, Displayable displayable) {
		if (command != null) {
			switch (command.getCommandType()) {
			case 3:
				handleSoftKey(AppConfig.keySoftRight);
				break;
			case 4:
				handleSoftKey(AppConfig.keySoftLeft);
				return;
			default:
				break;
			}
		}
	}

	public final void handleDialogKey(int key) {
		if (key != AppConfig.keySoftLeft && key != AppConfig.keySoftRight && key != AppConfig.keyFire && key != AppConfig.keyCancel) {
			if ((key == AppConfig.keyUp || key == AppConfig.keyDown) && this.dialogBox != null) {
				this.dialogBox.handleKey(key);
			}
			return;
		}
		footerOpen = false;
		if (!AppConfig.touchScreen) {
			showPrompt("选项", "取消");
		}
		repaint();
	}
}
