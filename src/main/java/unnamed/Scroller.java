/*
 * Drives a one-line ticker strip. A single TimerTask, created by start() and removed by stop(),
 * fires every 500 ms; each run toggles the shared blink flag, advances a scroll offset according
 * to the current mode and asks the canvas to repaint the strip. paint() places the content from
 * that offset. readContent() parses a header packet into new content and a new mode for the
 * running instance, so it needs start() to have created that instance first.
 */
package unnamed;

import app.FlushContent;
import app.HexinMidlet;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Scroller extends TimerTask {
	private FlushContent content;

	public static Canvas canvas;

	private static Image logo;

	private static int logoWidth = 0;

	/**
	 * [0] x (already shifted right by the logo width), [1] top, [2] width, [3] height of the
	 * strip.
	 */
	public static int[] bounds;

	private static Scroller instance;

	public static boolean running = false;

	public static int contentWidth = 0;

	public static int offset = 0;

	public static int mode = 6;

	public static int tick = 0;
	
	/**
	 * Per-instance copy of bounds handed to the content; paint() overwrites its x and, in the
	 * vertical modes, its y.
	 */
	public int[] snapshot = new int[4];

	public static Timer timer;
	
	public static int tickerDataId = 0;

	private Scroller(int[] bounds) {
		for (int i = 0; i < 4; i++) {
			snapshot[i] = bounds[i];
		}
		instance = this;
	}

	public static void start(Canvas canvas, FlushContent content, int[] bounds) {
		try {
			if (running) {
				return;
			}

			running = true;

			Scroller.canvas = canvas;

			timer = new Timer();
			
			logo = ImageUtil.resize(Image.createImage("/minilogo.png"), AppConfig.fontHeight + 1, AppConfig.fontHeight + 1);
			if (logo != null) {
				logoWidth = logo.getWidth();
			}
			// The caller's array is changed in place, so the text area starts to the right of the
			// logo.
			bounds[0] += logoWidth;
			// Scroller实例化
			instance = new Scroller(bounds);
			Scroller.bounds = bounds;
			setBounds(bounds);

			// 内容
			contentWidth = content.getAllWidth();
			instance.content = content;

			timer.schedule(instance, 500, 500);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void stop() {
		running = false;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (instance != null) {
			instance.cancel();
			instance = null;
		}
	}

	/**
	 * 定时事件
	 */
	public final void run() {
		BaseUI.blinkTicks++;
		// Every second run, so once per second at the 500 ms period, flips the blink flag.
		if (BaseUI.blinkTicks == 2) {
			AppConfig.blinkOn = !AppConfig.blinkOn;
			BaseUI.blinkTicks = 0;
		}
		// 滚动处理
		switch (mode) {
		case 0:
		case 2:
			// 水平滚动
			offset += 10;
			// Modes 0 and 2 cycle through the strip width plus the content width, so the text
			// fully crosses the strip before it starts over.
			if (offset >= bounds[2] + contentWidth) {
				offset = 0;
			}
			break;
		case 1:
		case 3:
			offset += 10;
			// When the content is at least as wide as the strip this limit is zero or negative, so
			// offset returns to 0 on every tick.
			if (offset >= bounds[2] - contentWidth) {
				offset = 0;
			}
			break;
		case 4:
			// Ticks 1–3 slide by a third of the line height, ticks 4–9 hold for three seconds,
			// ticks 10–12 slide on, and tick 13 resets: for height 30, offset runs 10, 20, 30,
			// held, 40, 50, 60, then 0.
			tick++;
			if (tick < 4) {
				offset += bounds[3] / 3;
			}
			if (tick > 9) {
				offset += bounds[3] / 3;
			}
			if (tick > 12) {
				offset = 0;
				tick = 0;
			}
			break;
		case 5:
		case 6:
			tick++;
			if (tick < 4) {
				offset += bounds[3] / 3;
			}
			if (tick > 9) {
				offset += bounds[3] / 3;
			}
			if (tick > 12) {
				// At the end of each cycle this alternates the content's show line between 0 and
				// 1.
				if(content.getShowline() == 1){
					content.setShowline(0);
				}else{
					content.setShowline(1);
				}
				offset = 0;
				tick = 0;
			}
			break;
		}

		// While input is locked the offsets still advance but nothing is repainted.
		if (!BaseUI.inputLocked) {
			//如果有财经则财经一直显示
			if (HexinMidlet.hasGrailInfo && HexinMidlet.hasNewGrailInfo) {
				canvas.repaint(0, 0, AppConfig.screenWidth, AppConfig.getFontLineHeight());
			}
			// Subtracting logoWidth widens the repaint so it also covers the logo to the left of
			// the text.
			canvas.repaint(bounds[0] - logoWidth, bounds[1], bounds[2], bounds[3]);
		}
	}

	/**
	 * 绘制滚动条
	 */
	public final void paint(Graphics g) {
		// 背景线
		g.setColor(0x5772BF);
		g.drawLine(0, bounds[1] - 1, AppConfig.screenWidth, bounds[1] - 1);
		// 背景
		g.setColor(0x152D73);
		g.fillRect(0, bounds[1], bounds[2], bounds[3]);
		// 剪切区域
		g.setClip(0, bounds[1], bounds[2], bounds[3]);
		// 内容
		switch (mode) {
		case 0:
			snapshot[0] = logoWidth + bounds[2] - offset;
			content.paint(snapshot, g);
			break;
		case 1:
			snapshot[0] = logoWidth + bounds[2] - contentWidth - offset;
			content.paint(snapshot, g);
			break;
		case 2:
			snapshot[0] = logoWidth + bounds[0] - contentWidth + offset;
			content.paint(snapshot, g);
			break;
		case 3:
			snapshot[0] = logoWidth + bounds[0] + offset;
			content.paint(snapshot, g);
			break;
		case 4:
			snapshot[0] = logoWidth + (bounds[2] > contentWidth ? (bounds[2] - contentWidth) / 2 : 0);
			// Mode 4 starts one line above the strip and moves down; modes 5 and 6 start one line
			// below and move up.
			snapshot[1] = bounds[1] - bounds[3] + offset;
			content.paint(snapshot, g);
			break;
		case 5:
		case 6:
			snapshot[0] = logoWidth + (bounds[2] > contentWidth ? (bounds[2] - contentWidth) / 2 : 0);
			snapshot[1] = bounds[1] + bounds[3] - offset;
			content.paint(snapshot, g);
			break;
		}
		// 小图标
		g.drawImage(logo, logo.getWidth() / 2, bounds[1] + logo.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
	}

	/**
	 * 设置边界
	 * 
	 * @param bounds
	 */
	private static void setBounds(int[] bounds) {
		Scroller.bounds = bounds;
	}

	/**
	 * 获取实例
	 */
	public static Scroller getInstance() {
		return instance;
	}

	/**
	 * 设置内容
	 * 
	 * @param content
	 */
	private void setContent(FlushContent content) {
		contentWidth = content.getAllWidth();
		this.content = content;
	}

	/**
	 * 设置模式
	 * 
	 * @param mode
	 */
	private void setMode(int mode) {
		// Modes 0–3 reset the show line to 0 and then fall through. Any of 0–6 is stored, and the
		// snapshot reset, only when it differs from the current mode; other values are ignored.
		switch (mode) {
		case 0:
		case 1:
		case 2:
		case 3:
			content.setShowline(0);
		case 4:
		case 5:
		case 6:
			if (mode != Scroller.mode) {
				Scroller.mode = mode;
				refreshSnapshot();
			}
			break;
		}
	}

	/**
	 * 刷新称景
	 */
	private void refreshSnapshot() {
		synchronized (snapshot) {
			for (int i = 0; i < 4; i++) {
				snapshot[i] = bounds[i];
			}
		}
	}

	/**
	 * 读取内容
	 * 
	 * @param headerDataStream
	 * @param headerDataOffset
	 * @throws Exception
	 */
	public static void readContent(ByteArrayInputStream headerDataStream, int headerDataOffset, byte[] headerData)
			throws Exception {
		PacketStream.readIntField(headerDataStream, 2);
		tickerDataId = PacketStream.readIntField(headerDataStream, 4);
		int display = PacketStream.readIntField(headerDataStream, 4);
		PacketStream.readIntField(headerDataStream, 4);
		// When display is non-zero the count covers both groups, so it is halved: a raw count of 6
		// gives 3 entries per group.
		int stringCount = PacketStream.readIntField(headerDataStream, 2);

		if (display != 0) {
			stringCount /= 2;
		}

		if (stringCount < 0 || stringCount > headerDataStream.available()) {
			throw new IOException("invalid string count: " + stringCount);
		}

		PacketStream.readIntField(headerDataStream, 2);

		int stringItemTypes[] = new int[stringCount];
		int[][] colors = new int[][] { new int[stringCount], new int[stringCount] };
		int[][] stringItemOffset = new int[][] { new int[stringCount], new int[stringCount] };
		int[][] stringItemSize = new int[][] { new int[stringCount], new int[stringCount] };

		// Group 0 is always read and group 1 only when display is non-zero. Each entry is a 2-byte
		// type, a 4-byte palette index, a 2-byte offset and a 2-byte byte length, and type 0x001e
		// ends a group early. Both groups write into the same types array.
		for (int group = 0; group < 2; group++) {
			// 第二组数据仅在 display 不为 0 时存在
			if (display != 0 || group != 1) {
				for (int i = 0; i < stringCount; i++) {
					stringItemTypes[i] = PacketStream.readIntField(headerDataStream, 2);
					int color = PacketStream.readIntField(headerDataStream, 4);
					if (color < 0 || color >= BaseUI.colorPalette.length) {
						throw new IOException("invalid color index: " + color);
					}
					colors[group][i] = BaseUI.colorPalette[color];
					stringItemOffset[group][i] = PacketStream.readIntField(headerDataStream, 2);
					stringItemSize[group][i] = PacketStream.readIntField(headerDataStream, 2);
					if (stringItemTypes[i] == 0x001e) {
						break;
					}
				}
			}
		}
		String stringItemContents[][] = new String[2][stringCount];
		String stringItemContent = null;

		for (int group = 0; group < 2; group++) {
			if (display != 0 || group != 1) {
				for (int i = 0; i < stringCount; i++) {
					if (stringItemTypes[i] == 0x001e) {
						break;
					}

					// Offsets are relative to headerDataOffset within headerData, and sizes are in
					// bytes at two bytes per character.
					int itemStart = headerDataOffset + stringItemOffset[group][i];
					int itemSize = stringItemSize[group][i];
					if (itemStart < 0 || itemSize < 0 || itemStart > headerData.length
							|| itemSize > headerData.length - itemStart) {
						throw new IOException("invalid string item range");
					}
					stringItemContent = PacketStream.readChars(headerData, itemStart, itemSize / 2);
					if (stringItemContent == null) {
						stringItemContents[group][i] = "";
					} else {
						stringItemContents[group][i] = stringItemContent;
					}

				}
			}
		}

		// 显示模式
		switch (display) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
			Scroller.getInstance().setMode(display);
			break;
		default:
			Scroller.getInstance().setMode(0);
			break;
		}
		FlushContent content = new ContentBar();
		content.setStringNum(stringCount);
		content.setContent(stringItemContents, colors);
		Scroller.getInstance().setContent(content);
		
	}
}
