/*
 * Scales an image to a given size by nearest-neighbour sampling, and loads images from resources
 * without throwing. resize first builds tables that map each target row and column to a source row
 * and column. It then copies one row of pixels at a time into a new mutable image.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 图像工具
 */
public final class ImageUtil {
	/**
	 * 改变图像大小
	 * 
	 * @param source
	 * @param width
	 * @param height
	 */
	public static Image resize(Image source, int width, int height) {
		int sourceWidth = source.getWidth();
		int sourceHeight = source.getHeight();

		// 目标行对应的源图像行
		int[] sourceRows = new int[height];

		// 目标列对应的源图像列
		int[] sourceCols = new int[width];

		// y轴
		int sourceY = 0;
		int targetY = 0;
		int sourceYStep = 0;
		int targetYStep = 0;
		int maxHeight = sourceHeight > height ? sourceHeight : height;

		// Both counters advance by sourceHeight and height and wrap at the larger of the two, much
		// like a line-drawing algorithm. Scaling 2 rows to 4 gives sourceRows = {0, 0, 1, 1};
		// scaling 4 rows to 2 gives {1, 3}.
		for (int i = 0; i <= maxHeight; i++) {
			sourceRows[targetY] = sourceY;
			sourceYStep += sourceHeight;
			targetYStep += height;
			if (sourceYStep > maxHeight) {
				sourceYStep -= maxHeight;
				sourceY++;
			}
			if (targetYStep > maxHeight) {
				targetYStep -= maxHeight;
				targetY++;
			}
		}

		// x轴
		int sourceX = 0;
		int targetX = 0;
		int sourceXStep = 0;
		int targetXStep = 0;
		int maxWidth = sourceWidth > width ? sourceWidth : width;

		for (int i = 0; i <= maxWidth; i++) {
			sourceCols[targetX] = sourceX;
			sourceXStep += sourceWidth;
			targetXStep += width;
			if (sourceXStep > maxWidth) {
				sourceXStep -= maxWidth;
				sourceX++;
			}
			if (targetXStep > maxWidth) {
				targetXStep -= maxWidth;
				targetX++;
			}
		}

		Image target = Image.createImage(width, height);
		Graphics graphics = target.getGraphics();

		int lastY = -1;

		// 声明源图像的 RGB 数组
		int row[] = new int[sourceWidth];

		int row2[] = new int[width];
		int lastRow[] = new int[width];

		boolean same;

		// 循环处理
		for (int i = 0; i < height; i++) {
			// 优化：对于像素和上一个相同的情况
			same = (lastY == sourceRows[i]);
			// When enlarging, neighbouring target rows share a source row, so the previous result
			// is reused instead of reading the source again.
			if (same) {
				System.arraycopy(lastRow, 0, row2, 0, width);
			} else {
				// 一行一行的进行
				source.getRGB(row, 0, sourceWidth, 0, sourceRows[i], sourceWidth, 1);

				// 对于同一行的处理，重新设置像素值
				for (int j = 0; j < width; j++) {
					row2[j] = row[sourceCols[j]];
				}
			}

			// 作为当前行
			System.arraycopy(row2, 0, lastRow, 0, width);
			lastY = sourceRows[i];

			// 进行绘制
			graphics.drawRGB(row2, 0, width, 0, i, width, 1, false);
		}

		return target;
	}

	/**
	 * 载入图像
	 * 
	 * @param imagePath
	 */
	public static Image loadImage(String imagePath) {
		Image source = null;
		try {
			// Returns null if the resource cannot be read, so callers must check the result.
			source = Image.createImage(imagePath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return source;
	}
}
