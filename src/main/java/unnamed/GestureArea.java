package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * 手势控件 鼠标点击事件和手机手势事件框架类
 * 
 */
public class GestureArea {

	/** 控件上边距 */
	public int m_nTop;
	/** 控件左边距 */
	public int m_nLeft;
	/** 控件下边距 */
	public int m_nBottom;
	/** 控件右边距 */
	public int m_nRight;

	/** 手势事件参数 */
	public static final int POINTER_MOVETO_RIGHT = 1;// 移动到右边
	/**
	 * Each value is a separate bit. computeDirection yields exactly one of them, 0 for a move of 4
	 * pixels or less, or -1 when |dx| equals |dy|.
	 */
	public static final int POINTER_MOVETO_LEFT = 2;// 移动到左边
	public static final int POINTER_MOVETO_DOWN = 4;// 移动到下方
	public static final int POINTER_MOVETO_UP = 8;// 移动到上方

	/** 控件关联画布 */
	private Canvas canvas;
	/** 一次手势的采样次数，缺省是四次 */
	private int trackDepth = 4;
	/** 一次手势采样缓存 */
	private int[][] trackBuf = new int[trackDepth][2];
	/** 采样计数器 */
	private short trackCount = 0;

	/**
	 * <p>
	 * 构造函数
	 * </p>
	 * 
	 * @param top
	 * 
	 * @param left
	 * 
	 * @param bottom
	 * 
	 * @param right
	 */
	public GestureArea(int top, int left, int bottom, int right) {
		m_nTop = top;
		m_nLeft = left;
		m_nBottom = bottom;
		m_nRight = right;
	}

	/**
	 * <p>
	 * 获取控件的宽度。
	 * </p>
	 * 
	 * @return 控件的宽度
	 */
	public int getWidth() {
		return (m_nRight - m_nLeft);
	}

	/**
	 * <p>
	 * 获取控件的高度。
	 * </p>
	 * 
	 * @return 控件的高度
	 */
	public int getHeight() {
		return (m_nBottom - m_nTop);
	}

	/**
	 * <p>
	 * 获取控件的关联画布。
	 * </p>
	 * 
	 * @return 控件的关联画布
	 */
	public Canvas getCanvas() {
		return canvas;
	}

	/**
	 * 设置与控件关联的画布. 控件内容刷新时就可以不必关注目标画布了.
	 * 
	 * @param canvas
	 *            画布
	 */
	public void setCanvas(Canvas canvas) {
		this.canvas = canvas;
	}

	/**
	 * <p>
	 * 判断点是否包含在区域里面
	 * </p>
	 * 
	 * @param x
	 *            x坐标
	 * @param y
	 *            y坐标
	 * @return 点是否包含在区域里面
	 */
	public boolean isInside(int x, int y) {
		// All four edges count as inside, so a point at m_nRight is accepted even though getWidth
		// is m_nRight - m_nLeft.
		if ((m_nLeft <= x) && (x <= m_nRight) && (m_nTop <= y) && (y <= m_nBottom)) {
			return true;
		}
		return false;
	}

	/**
	 * <p>
	 * 在界面上渲染该控件。
	 * </p>
	 * 
	 * @param g
	 *            渲染Graphics对象
	 */
	public void paint(Graphics g) {
	}

	/**
	 * 按键按下事件框架
	 * 
	 * @param keyCode
	 *            按键值
	 * @return TRUE 响应事件 FALSE 不响应事件
	 */
	public boolean keyPressed(int keyCode) {
		return false;
	}

	/**
	 * 按键释放事件框架
	 * 
	 * @param keyCode
	 *            按键值
	 * @return TRUE 响应事件 FALSE 不响应事件
	 */
	public boolean keyReleased(int keyCode) {
		return false;
	}

	/**
	 * 鼠标点击事件框架
	 * 
	 * @param x
	 *            - x坐标值,相对于画布左上角
	 * @param y
	 *            - y坐标值,相对于画布左上角
	 * @return TRUE 响应事件 FALSE 不响应事件
	 */
	public boolean pointerPressed(int x, int y) {
		// Press and release both reset the samples, so a gesture never spans two touches.
		clearTrack();
		return false;
	}

	/**
	 * 鼠标点击事件框架
	 * 
	 * @param x
	 *            - x坐标值,相对于画布左上角
	 * @param y
	 *            - y坐标值,相对于画布左上角
	 * @return TRUE 响应事件 FALSE 不响应事件
	 */
	public boolean pointerReleased(int x, int y) {
		clearTrack();
		return false;
	}

	/**
	 * 点拖动事件框架
	 * 
	 * @param x
	 *            - x坐标值,相对于画布左上角
	 * @param y
	 *            - y坐标值,相对于画布左上角
	 * @return TRUE 响应事件 FALSE 不响应事件
	 */
	public boolean pointerMoved(int x, int y) {
		// Fires only when the buffer fills. With depth 4, moves 4, 8, 12 and so on each raise a
		// gesture, and the next move starts a fresh set.
		if (recordPoint(x, y)) {
			onGesture(computeDirection());
		}

		// Always reports the move as handled, even when no gesture fired.
		return true;
	}

	/**
	 * 手势事件框架
	 * 
	 * @param direction
	 *            手势的方向
	 */
	public void onGesture(int direction) {
	}

	/**
	 * 刷新控件
	 */
	public void repaint() {
		if (canvas != null) {
			canvas.repaint();
		}
	}

	/**
	 * 刷新控件，只更新指定的区域
	 * 
	 * @param x
	 *            刷新区域起点x坐标
	 * @param y
	 *            刷新区域起点y坐标
	 * @param width
	 *            刷新区域宽度
	 * @param height
	 *            刷新区域高度
	 */
	public void repaint(int x, int y, int width, int height) {
		if (canvas != null) {
			canvas.repaint(x, y, width, height);
		}
	}

	/**
	 * 返回一次手势采样的点个数
	 * 
	 * @return 一次手势的采样次数
	 */
	public int getTrackPosBufDepth() {
		return trackDepth;
	}

	/**
	 * 设置判断手势的采样点数目
	 * 
	 * @param depth
	 *            - 采样的坐标点数
	 */
	public void setTrackPosBufDepth(int depth) {
		// Depth must be at least 1. With 0, the next recordPoint writes into an empty buffer. The
		// count is reset so old samples cannot index past the new buffer.
		trackDepth = depth;
		trackBuf = new int[trackDepth][2];

		trackCount = 0;
	}

	// 私有函数
	/**
	 * 清空坐标点缓存空间，并将坐标计数器复零
	 */
	private void clearTrack() {
		for (int i = 0; i < trackBuf.length; ++i) {
			trackBuf[i][1] = trackBuf[i][0] = 0;
		}
		trackCount = 0;
	}

	/**
	 * 记录一个新的采样的坐标点
	 * 
	 * @param x
	 *            - x坐标值
	 * @param y
	 *            - y坐标值
	 * @return 记录后，采样计数是否到达最大次数
	 */
	private boolean recordPoint(int x, int y) {
		boolean bStop = false;

		// The buffer is still full from the previous gesture, so this point begins a new one at
		// index 0.
		if (trackCount >= trackDepth) {
			clearTrack();

			bStop = false;
		}

		// True when this point takes the last slot; with depth 4, that is the fourth point, at
		// index 3.
		if (trackCount == (trackDepth - 1)) {
			bStop = true;
		}

		trackBuf[trackCount][0] = x;
		trackBuf[trackCount][1] = y;
		trackCount++;

		return bStop;
	}

	/**
	 * 手势的方向判别算法
	 * 
	 * @return 手势的方式
	 */
	private int computeDirection() {
		// -1 remains only when the move is longer than 4 pixels and |dx| equals |dy|, e.g. dx = 3,
		// dy = -3.
		int direction = -1;

		// 取第一个点和最后一个点作为方向判断的依据
		int dx = trackBuf[trackDepth - 1][0] - trackBuf[0][0];
		// Only the first and last samples count; the points between them are ignored. The squared
		// length is compared with 16 to avoid a square root: dx = 4, dy = 0 gives exactly 16,
		// which is not counted, while dx = 3, dy = 3 gives 18, which is.
		int dy = trackBuf[trackDepth - 1][1] - trackBuf[0][1];

		// 移动距离大于4个像素，就认为是产生事件
		if ((dx * dx + dy * dy) > 16) {
			// 水平方向上移动
			if ((dx > Math.abs(dy)) && (dx > 0)) {
				direction = POINTER_MOVETO_RIGHT;
			} else if ((Math.abs(dx) > Math.abs(dy)) && (dx < 0)) {
				direction = POINTER_MOVETO_LEFT;
			} else if ((dy > Math.abs(dx)) && (dy > 0)) {
				// 垂直方向上移动
				direction = POINTER_MOVETO_DOWN;
			} else if ((Math.abs(dy) > Math.abs(dx)) && (dy < 0)) {
				direction = POINTER_MOVETO_UP;
			}
		} else {
			// 0 is still passed to onGesture, meaning the move was too short.
			direction = 0;
		}

		return direction;
	}

}
