/*
 * Computes and draws the technical-indicator panel of a stock chart. setChartType picks a chart
 * kind and fills the per-output periods, draw types, colours and labels, and setDataLength then
 * allocates one long array per output. computeSeries fills those arrays from a StockDataFile's
 * rows and extraRows, calculateRange scans a value range into minValue and maxValue, and the draw
 * methods map that range onto the pixel band from m_nTop to m_nBottom. The calls must run in that
 * order, and xPositions must be filled before any draw call. Missing values are stored as
 * 2147483647, and the range bounds start from sentinel values that isRangeUnset detects.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class IndicatorView extends GestureArea {
    /**
     * Pixel width of one bar for each zoom level. The bar and candle drawers read
     * BAR_WIDTHS[zoomLevel] and fill rectangles one pixel wider than the entry, and a width equal
     * to BAR_WIDTHS[0] makes them draw a single vertical line instead of a body.
     */
    public static final int[] BAR_WIDTHS = {1, 2, 4, 6};
    public static final int[] BAR_STEPS = {2, 4, 6, 8};
    // index into BAR_WIDTHS
    public static int zoomLevel = 1;
    /**
     * Upper bound of the value scale; it starts at -2147483647 so that any real value raises it,
     * and isSentinel treats that start value as unset.
     */
    public long maxValue;
    /**
     * Lower bound of the value scale; it starts at 2147483647, which is also the missing-value
     * marker, so a scan that meets no valid data leaves the range unset.
     */
    public long minValue;
    /**
     * One legend text per output, written by setChartType into a four-slot array created by reset.
     */
    public String[] labels;
    /**
     * series[k][i] is output k's value for data row i; setDataLength allocates outputCount arrays,
     * and drawChart refuses to draw when the outer length differs from outputCount.
     */
    public long[][] series;
    /**
     * Number of leading periods entries that setup clears to zero before a chart type fills in its
     * own values.
     */
    public int seriesCount;
    /**
     * Up to four integer parameters per chart, such as averaging windows; they are either literal
     * defaults or a row loaded from TechChartCanvas.techParams by loadPeriods.
     */
    public int[] periods;
    /**
     * Number of series arrays computed and drawn; it can exceed seriesCount, as for chart type 15,
     * whose third output has no period.
     */
    public int outputCount;
    /**
     * Per-output drawing style read by drawChart: 512 draws a connected line, 768 draws vertical
     * bars up from the bottom edge, and 1024 draws bars about a zero line; any other value, such
     * as the 0 used by chart type 19, draws nothing.
     */
    public int[] drawTypes;
    /**
     * Like valueScale, set only through setFormat and not read by the drawing code in this class.
     */
    public int decimals;
    /**
     * Per-output colour as an RGB int for Graphics.setColor; some draw paths substitute fixed
     * colours of their own.
     */
    public int[] colors;
    public int valueScale;
    /**
     * Row count that the series arrays were sized for, set by setDataLength; computeSeries skips
     * chart types 17 and 18 when rowCount exceeds it.
     */
    public static int dataCount = 0;
    /**
     * Highest column index drawCandles and drawVolumeBars will draw; columns 0 through
     * visibleCount are drawn, and the first column past it ends the loop.
     */
    public static int visibleCount = 0;
    /**
     * clearTrack zeroes this and visibleStart together with the two counters above, but it leaves
     * totalMinutes as it is.
     */
    public static int cursorIndex = 0;
    public static int totalMinutes = 0;
    public static int visibleStart = 0;
    // x coordinate of each visible bar
    public static int[] xPositions = null;

    /**
     * Selected chart kind; it stays -1 until setChartType runs, and -1 matches no case in
     * setChartType or computeSeries.
     */
    public int chartType;
    /**
     * Owning canvas; it receives the title from setup and supplies chartKind, which decides
     * whether the price chart keeps a text row clear at its bottom.
     */
    private TechChartCanvas screen;

    /**
     * Passes the bounds to GestureArea with nBounds[3] ahead of nBounds[2], then calls reset,
     * which allocates the four-slot per-output arrays; the field assignments before that call are
     * repeated inside reset.
     */
    public IndicatorView(TechChartCanvas screen, int[] nBounds) {
        super(nBounds[0], nBounds[1], nBounds[3], nBounds[2]);
        this.maxValue = -2147483647L;
        this.minValue = 2147483647L;
        this.labels = null;
        this.series = null;
        this.seriesCount = 0;
        this.periods = null;
        this.outputCount = 0;
        this.drawTypes = null;
        this.decimals = 0;
        this.colors = null;
        this.valueScale = 0;
        this.chartType = -1;
        this.screen = screen;
        this.reset();
    }

    /**
     * Returns the view to an empty state: range bounds go back to their sentinels, counts go to
     * zero, periods, drawTypes, colors and labels get fresh four-slot arrays, and series is
     * dropped, so drawChart draws nothing until setDataLength runs. It also clears the static
     * xPositions, which every view shares.
     */
    private void reset() {
        this.maxValue = -2147483647L;
        this.minValue = 2147483647L;
        this.seriesCount = 0;
        this.outputCount = 0;
        this.decimals = 0;
        this.valueScale = 0;
        xPositions = null;
        this.periods = new int[4];
        this.drawTypes = new int[4];
        this.colors = new int[4];
        this.labels = new String[4];
        this.series = null;
    }

    /**
     * Zeroes the static scroll and row counters shared by every view; zoomLevel, totalMinutes and
     * xPositions keep their values.
     */
    public static void clearTrack() {
        visibleCount = 0;
        cursorIndex = 0;
        visibleStart = 0;
        dataCount = 0;
    }

    /**
     * Sets the bounds to opposite extremes so that the first valid value scanned becomes both max
     * and min; computeSeries and calculateRange call it before filling.
     */
    private void resetRange() {
        this.minValue = 2147483647L;
        this.maxValue = -2147483647L;
    }

    /**
     * Only stores the pair; setChartType calls it with 4 and 2 first and then lets most cases
     * override it.
     */
    public final void setFormat(int valueScale, int decimals) {
        this.valueScale = valueScale;
        this.decimals = decimals;
    }

    /**
     * Allocates one zeroed array of nNumData longs per output, so setChartType must already have
     * set outputCount, and a repeat call discards computed values. For KDJ, with three outputs and
     * 120 rows, this creates three arrays of 120. A zero or negative length drops the series, and
     * drawChart then returns at once.
     */
    public final void setDataLength(int nNumData) {
        if (nNumData <= 0) {
            this.series = null;
            dataCount = 0;
            return;
        }
        this.series = new long[this.outputCount][nNumData];
        dataCount = nNumData;
    }

    public final void setChartType(int nChartType) {
        int[] CONST_ScreenColorStyleG;
        // Local four-colour palette that most chart types index by output; cases with their own
        // colours pass literal RGB values instead.
        CONST_ScreenColorStyleG = new int[]{0x00FFFFFF, 0x00FFFF00, 0x00B200B2, 0x0000C8C8};
        this.chartType = nChartType;
        
        // Default format; the cases below override it, except MACD (2), KLINE (13) and the
        // intraday price charts 14 and 15, which keep 4 and 2.
        this.setFormat(4, 2);
        // Each case calls setup first, because setup zeroes the first nSeries periods and fixes
        // outputCount, and then fills the per-output slots. A chart type with no case keeps the
        // previous title, outputCount and slot contents.
        switch (this.chartType) {
            case 17: {
                this.setFormat(4, 3);
                this.setup("净值", 1, 1);
                this.periods[0] = 0;
                this.drawTypes[0] = 512;
                this.colors[0] = CONST_ScreenColorStyleG[1];
                this.labels[0] = "净值";
                return;
            }
            case 18: {
                this.setFormat(4, 3);
                this.setup("累计净值", 2, 2);
                this.periods[0] = 0;
                this.periods[1] = 0;
                this.drawTypes[0] = 512;
                this.drawTypes[1] = 512;
                this.colors[0] = CONST_ScreenColorStyleG[0];
                this.colors[1] = CONST_ScreenColorStyleG[1];
                this.labels[0] = "累计";
                this.labels[1] = "上证";
                return;
            }
            case 21: {
                this.setup("持仓变化", 2, 2);
                this.periods[0] = 1;
                this.periods[1] = 1;
                this.drawTypes[0] = 512;
                this.drawTypes[1] = 512;
                this.colors[0] = CONST_ScreenColorStyleG[0];
                this.colors[1] = CONST_ScreenColorStyleG[1];
                this.labels[0] = "机构(%)";
                this.labels[1] = "散户(%)";
                this.setFormat(2, 2);
                return;
            }
            case 22: {
                this.setup("机构持仓", 1, 1);
                this.periods[0] = 1;
                this.periods[1] = 1;
                this.drawTypes[0] = 512;
                this.drawTypes[1] = 512;
                this.colors[0] = CONST_ScreenColorStyleG[0];
                this.colors[1] = CONST_ScreenColorStyleG[1];
                this.labels[0] = "机构持仓(%)";
                this.setFormat(2, 2);
                return;
            }
            case 23: {
                this.setup("散户持仓", 1, 1);
                this.periods[0] = 1;
                this.periods[1] = 1;
                this.drawTypes[0] = 512;
                this.drawTypes[1] = 512;
                this.colors[0] = CONST_ScreenColorStyleG[0];
                this.colors[1] = CONST_ScreenColorStyleG[1];
                this.labels[0] = "散户持仓(%)";
                this.setFormat(2, 2);
                return;
            }
            case 24: {
                this.setup("帐户数量", 1, 1);
                this.periods[0] = 1;
                this.periods[1] = 1;
                this.drawTypes[0] = 512;
                this.drawTypes[1] = 512;
                this.colors[0] = CONST_ScreenColorStyleG[0];
                this.colors[1] = CONST_ScreenColorStyleG[1];
                this.labels[0] = "帐户数量";
                this.setFormat(4, 0);
                return;
            }
            case 25: {
                this.setup("真实内外盘", 2, 2);
                this.periods[0] = 1;
                this.periods[1] = 1;
                this.drawTypes[0] = 512;
                this.drawTypes[1] = 512;
                this.colors[0] = 65280;
                this.colors[1] = 16711680;
                this.labels[0] = "内盘";
                this.labels[1] = "外盘";
                this.setFormat(4, 0);
                return;
            }
            case 26: {
                this.setup("席位净买卖", 2, 2);
                this.periods[0] = 1;
                this.periods[1] = 1;
                this.drawTypes[0] = 512;
                this.drawTypes[1] = 512;
                this.colors[0] = 16711680;
                this.colors[1] = 65280;
                this.labels[0] = "席位 买";
                this.labels[1] = "卖";
                this.setFormat(4, 0);
                return;
            }
            case 27: {
                this.setup("帐户性质", 3, 3);
                this.periods[0] = 1;
                this.periods[1] = 1;
                this.periods[2] = 1;
                this.drawTypes[0] = 512;
                this.drawTypes[1] = 512;
                this.drawTypes[2] = 512;
                this.colors[0] = 0x00FF3232;
                this.colors[1] = 0x0002E2F4;
                this.colors[2] = 0x00FF80FF;
                this.labels[0] = "券基%";
                this.labels[1] = "法人%";
                this.labels[2] = "普通%";
                this.setFormat(2, 2);
                return;
            }
            case 28: {
                this.setup("券基", 1, 1);
                this.periods[0] = 1;
                this.drawTypes[0] = 512;
                this.colors[0] = 0x00FF3232;
                this.labels[0] = "券基(%)";
                this.setFormat(2, 2);
                return;
            }
            case 29: {
                this.setup("A大户", 1, 1);
                this.periods[0] = 1;
                this.drawTypes[0] = 512;
                this.colors[0] = 0x00FFFF0B;
                this.labels[0] = "A大户(%)";
                this.setFormat(2, 2);
                return;
            }
            case 30: {
                this.setup("控盘度", 1, 1);
                this.periods[0] = 1;
                this.drawTypes[0] = 512;
                this.colors[0] = 0x00FFFF0B;
                this.labels[0] = "控盘度(%)";
                this.setFormat(2, 2);
                return;
            }
            case 19: {
                // Outputs 0, 1 and 3 get draw type 0, which drawChart's switch skips, so only
                // output 2, the buy-minus-sell series, is drawn; drawLineSeries also forces its
                // colour for this chart type.
                this.setup("主力买卖", 4, 4);
                this.periods[0] = 1;
                this.periods[1] = 1;
                this.periods[2] = 1;
                this.periods[3] = 1;
                this.drawTypes[0] = 0;
                this.drawTypes[1] = 0;
                this.drawTypes[2] = 512;
                this.drawTypes[3] = 0;
                this.colors[0] = CONST_ScreenColorStyleG[1];
                this.colors[1] = CONST_ScreenColorStyleG[1];
                this.colors[2] = CONST_ScreenColorStyleG[1];
                this.colors[3] = CONST_ScreenColorStyleG[1];
                this.labels[0] = "买";
                this.labels[1] = "卖";
                this.labels[2] = "净";
                this.labels[3] = "比";
                this.setFormat(1, 1);
                return;
            }
            case 3: {
                this.setup("KDJ", 3, 3);
                this.periods[0] = 9;
                this.periods[1] = 3;
                this.periods[2] = 3;
                this.drawTypes[0] = 512;
                this.drawTypes[1] = 512;
                this.drawTypes[2] = 512;
                this.colors[0] = CONST_ScreenColorStyleG[0];
                this.colors[1] = CONST_ScreenColorStyleG[1];
                this.colors[2] = CONST_ScreenColorStyleG[2];
                // The argument selects the row of TechChartCanvas.techParams for this indicator.
                // loadPeriods writes all four periods slots, so the literal 9, 3 and 3 above are
                // always replaced by the stored values.
                this.loadPeriods(3);
                this.labels[0] = "K";
                this.labels[1] = "D";
                this.labels[2] = "J";
                this.setFormat(2, 2);
                return;
            }
            case 5: {
                this.setup("RSI", 2, 2);
                this.periods[0] = 6;
                this.periods[1] = 12;
                this.drawTypes[0] = 512;
                this.drawTypes[1] = 512;
                this.colors[0] = CONST_ScreenColorStyleG[0];
                this.colors[1] = CONST_ScreenColorStyleG[1];
                this.loadPeriods(4);
                // The labels are built after loadPeriods so they show the loaded windows; with
                // periods 6 and 12 they read 6RSI and 12RSI.
                this.labels[0] = this.periods[0] + "RSI";
                this.labels[1] = this.periods[1] + "RSI";
                this.setFormat(2, 2);
                return;
            }
            case 2: {
                this.setup("MACD", 3, 3);
                this.periods[0] = 12;
                this.periods[1] = 26;
                this.periods[2] = 9;
                this.drawTypes[0] = 512;
                this.drawTypes[1] = 512;
                // Output 2, twice the gap between the two lines, is drawn as bars about the zero
                // line, while outputs 0 and 1 are drawn as lines.
                this.drawTypes[2] = 1024;
                this.colors[0] = CONST_ScreenColorStyleG[0];
                this.colors[1] = CONST_ScreenColorStyleG[1];
                this.colors[2] = CONST_ScreenColorStyleG[2];
                this.loadPeriods(2);
                this.labels[0] = "D";
                this.labels[1] = "D";
                this.labels[2] = "M";
                return;
            }
            case 10: {
                this.setup("VR", 1, 1);
                this.periods[0] = 26;
                this.drawTypes[0] = 512;
                this.colors[0] = CONST_ScreenColorStyleG[0];
                this.loadPeriods(6);
                this.labels[0] = "VR";
                this.setFormat(2, 2);
                return;
            }
            case 7: {
                this.setup("W&R", 1, 1);
                this.periods[0] = 14;
                this.drawTypes[0] = 512;
                this.colors[0] = CONST_ScreenColorStyleG[0];
                this.loadPeriods(5);
                this.labels[0] = "W&R";
                this.setFormat(2, 2);
                return;
            }
            case 13: {
                this.setup("KLINE", 3, 3);
                this.periods[0] = 5;
                this.periods[1] = 10;
                this.periods[2] = 20;
                this.drawTypes[0] = 512;
                this.drawTypes[1] = 512;
                this.drawTypes[2] = 512;
                this.colors[0] = CONST_ScreenColorStyleG[0];
                this.colors[1] = CONST_ScreenColorStyleG[1];
                this.colors[2] = CONST_ScreenColorStyleG[2];
                this.loadPeriods(0);
                // Each label is simply the loaded averaging window, so periods 5, 10 and 20 give
                // the labels 5, 10 and 20.
                this.labels[0] = "" + this.periods[0];
                this.labels[1] = "" + this.periods[1];
                this.labels[2] = "" + this.periods[2];
                return;
            }
            case 15: {
                // Two periods but three outputs: computeSeries fills the third output from column
                // 4, and drawChart draws it as bars about the vertical middle with a fixed scale
                // of 300.
                this.setup("DAPANFENSHI", 2, 3);
                this.periods[0] = 0;
                this.periods[1] = 0;
                this.drawTypes[0] = 512;
                this.drawTypes[1] = 512;
                this.drawTypes[2] = 1024;
                this.colors[0] = CONST_ScreenColorStyleG[0];
                this.colors[1] = CONST_ScreenColorStyleG[1];
                this.colors[2] = CONST_ScreenColorStyleG[2];
                this.labels[0] = "最新";
                this.labels[1] = "领先";
                return;
            }
            case 14: {
                this.setup("FENSHI", 2, 2);
                this.periods[0] = 0;
                this.periods[1] = 0;
                this.drawTypes[0] = 512;
                this.drawTypes[1] = 512;
                this.colors[0] = CONST_ScreenColorStyleG[0];
                this.colors[1] = CONST_ScreenColorStyleG[1];
                this.labels[0] = "最新";
                this.labels[1] = "均价";
                return;
            }
            case 16: {
                this.setup("Vol", 1, 1);
                this.periods[0] = 0;
                // Draw type 768 sends this output to drawPolyline, which for this chart colours
                // each bar by comparing column 2 of consecutive rows.
                this.drawTypes[0] = 768;
                this.colors[0] = CONST_ScreenColorStyleG[0];
                this.labels[0] = "分时量";
                this.setFormat(4, 0);
                return;
            }
            case 1: {
                this.setup("Vol", 2, 2);
                this.periods[0] = 5;
                this.periods[1] = 10;
                this.drawTypes[0] = 512;
                this.drawTypes[1] = 512;
                this.colors[0] = CONST_ScreenColorStyleG[0];
                this.colors[1] = CONST_ScreenColorStyleG[1];
                this.loadPeriods(1);
                this.labels[0] = "" + this.periods[0];
                this.labels[1] = "" + this.periods[1];
                this.setFormat(4, 0);
                return;
            }
        }
    }

    /**
     * Sets the canvas title, zeroes periods[0..nSeries-1] and fixes outputCount; a zero or
     * negative count leaves the matching field unchanged. nSeries may be at most 4, the size of
     * the periods array.
     */
    private void setup(String title, int nSeries, int nOutputs) {
        this.screen.setTitle(title);
        if (nSeries > 0) {
            this.seriesCount = nSeries;
            for (int i = 0; i < this.seriesCount; ++i) {
                this.periods[i] = 0;
            }
        }
        if (nOutputs > 0) {
            this.outputCount = nOutputs;
        }
    }

    /**
     * Copies one stored parameter row into every periods slot: slot i comes from column
     * TechChartCanvas.paramOffset + 1 + i of row nIndicator, so with paramOffset 0, slot 0 reads
     * column 1. All four slots are written, whatever seriesCount is.
     */
    private void loadPeriods(int nIndicator) {
        for (int i = 0; i < this.periods.length; ++i) {
            this.periods[i] = TechChartCanvas.techParams[nIndicator][TechChartCanvas.paramOffset + 1 + i];
        }
    }

    /**
     * Draws each output in the style its drawTypes entry selects, from the last output down to
     * output 0, so output 0 ends up on top. Rows nStart to nEnd - 1 are drawn, and row nStart
     * lands at xPositions[0]. Nothing is drawn when series is missing or was sized for a different
     * outputCount, as happens after setChartType changes the kind and no new setDataLength
     * follows.
     */
    public final void drawChart(Graphics graphics, StockDataFile stockDataFile, int nStart, int nEnd) {
        if (this.series == null || this.series.length != this.outputCount) {
        	return;
        }
        for (int n = this.outputCount - 1; n >= 0; n--) {
            switch (this.drawTypes[n]) {
                case 512: {
                    this.drawLineSeries(graphics, this.series[n], nStart, nEnd, this.colors[n]);
                    break;
                }
                case 768: {
                    long[] nData = null;
                    if (this.chartType == 16) {
                        // For the intraday volume chart, copies column 2 of each row so that
                        // drawPolyline can colour each bar by whether that value rose, stayed or
                        // fell; other charts pass null and keep a single colour.
                        nData = new long[stockDataFile.rowCount];
                        for (int k = 0; k < nData.length; ++k) {
                            nData[k] = stockDataFile.rows[k][2];
                        }
                    }
                    this.drawPolyline(graphics, this.series[n], nStart, nEnd, this.colors[n], nData);
                    break;
                }
                case 1024: {
                    int nTop = this.m_nTop;
                    int nBottom = this.m_nBottom;
                    int nHeight = nBottom - nTop;
                    long nMax;
                    // A flat range would divide by zero below. This return ends the whole
                    // drawChart call, so outputs with lower indices are not drawn either.
                    if ((nMax = this.maxValue - this.minValue) == 0L) {
                        return;
                    }
                    // Places the row where value 0 falls between minValue and maxValue, in
                    // thousandths. Example: nBottom 200, nHeight 100, minValue -50 and maxValue
                    // 150 give nMax 200, then 0 - (-50000 / 200) = 250, then 100 * 250 / 1000 =
                    // 25, so zero is 175.
                    int zero = nBottom - (int) (nHeight * (0L - this.minValue * 1000L / nMax)) / 1000;
                    // Chart type 15 ignores the scanned range: its bars use a fixed full scale of
                    // 300 and start from the vertical middle, so a value of 150 rises half the
                    // height and reaches the top clamp.
                    if (this.chartType == 15) {
                        nMax = 300L;
                        zero = nBottom - nHeight / 2;
                    }
                    this.drawVerticalBars(graphics, this.series[n], nStart, nEnd, nMax, zero, 16711680, 65280);
                    break;
                }
            }
        }
    }

    /**
     * Draws each row as a vertical line from just above the bottom edge up to the value's height
     * between minValue and maxValue. Rows whose value equals minValue are skipped, so the lowest
     * value in range gets no line. When nDataCurr is given, each column after the first takes its
     * colour from the up, equal or down move; the first column keeps the colour last set.
     */
    private void drawPolyline(Graphics graphics, long[] nData, int nStart, int nEnd, int nColor, long[] nDataCurr) {
        int[] CONST_ScreenColorStyleG;
        // Index 2 is the starting colour and the colour for rises, index 1 is for no change, and
        // index 3 is for falls.
        CONST_ScreenColorStyleG = new int[]{nColor, 0x00FFFFFF, 0x00FFFF00, 0x0000FFFF};
        int nTop = this.m_nTop;
        int nBottom = this.m_nBottom;
        int nHeight = nBottom - nTop;
        long l = this.maxValue - this.minValue;
        if (l == 0L) {
            return;
        }
        graphics.setColor(CONST_ScreenColorStyleG[2]);
        int i = nStart;
        while (i < nEnd) {
            int col = i - nStart;
            if (nData[i] != this.minValue) {
                // Columns past the end of xPositions cannot be placed, and later rows would lie
                // further out, so the loop ends here rather than skipping.
                if (col >= xPositions.length) {
                    return;
                }
                if (col < 0) {
                    return;
                }
                int x = xPositions[col];
                int y0 = nBottom - 1;
                int y;
                // Example: nHeight 100, minValue 0, a range of 1000 and a value of 250 give y =
                // nBottom - 25; the result is then kept within nTop + 1 to nBottom - 1.
                if ((y = nBottom - (int) (nHeight * (nData[i] - this.minValue) / l)) <= nTop) {
                    y = nTop + 1;
                }
                if (y > nBottom - 1) {
                    y = nBottom - 1;
                }
                // colour follows the price move
                if (col > 0 && nDataCurr != null) {
                    if (nDataCurr[i] > nDataCurr[i - 1]) {
                        graphics.setColor(CONST_ScreenColorStyleG[2]);
                    } else {
                        if (nDataCurr[i] == nDataCurr[i - 1]) {
                            graphics.setColor(CONST_ScreenColorStyleG[1]);
                        } else {
                            graphics.setColor(CONST_ScreenColorStyleG[3]);
                        }
                    }
                }
                // The line runs from nBottom - 1 to y - 1, so even a value clamped to the lowest
                // row shows as a two-pixel line.
                graphics.drawLine(x, y0, xPositions[col], y - 1);
            }
            i++;
        }
    }

    /**
     * Draws signed values as one-pixel vertical lines from the zero row, positive values upward in
     * nColor and negative values downward in nColor2. l is the value that spans the full height
     * nHeight from zero before clamping. Missing values (2147483647) and zeros draw nothing, and l
     * must not be zero.
     */
    private void drawVerticalBars(Graphics graphics, long[] nData, int nStart, int nEnd, long l, int zero, int nColor, int nColor2) {
        int nTop = this.m_nTop;
        int nBottom = this.m_nBottom;
        int nHeight = nBottom - nTop;
        int i = nStart;
        while (i < nEnd) {
            int col = i - nStart;
            if (nData[i] != 2147483647L) {
                if (nData[i] == 0L) {
                    i++;
                    continue;
                }
                if (col >= xPositions.length) {
                    return;
                }
                if (col < 0) {
                    return;
                }
                int x = xPositions[col];
                int y0 = zero;
                int y;
                // The value is first scaled to thousandths of l and then multiplied by the height:
                // with l 300, nHeight 100 and a value of 60, 60 * 1000 / 300 = 200 and 100 * 200 /
                // 1000 = 20 pixels above zero.
                if ((y = zero - (int) (nHeight * (nData[i] * 1000L / l)) / 1000) <= nTop) {
                    y = nTop + 1;
                }
                if (y >= nBottom) {
                    y = nBottom - 1;
                }
                if (nData[i] > 0L) {
                    int x2 = xPositions[col];
                    graphics.setColor(nColor);
                    // The line ends one pixel past y, upward for positive and downward for
                    // negative values, so that small values stay visible.
                    graphics.drawLine(x, y0, x2, y - 1);
                } else if (nData[i] < 0L) {
                    int x2 = xPositions[col];
                    graphics.setColor(nColor2);
                    graphics.drawLine(x, y0, x2, y + 1);
                }
            }
            i++;
        }
    }

    /**
     * Works like drawVerticalBars but fills a rectangle BAR_WIDTHS[zoomLevel] + 1 pixels wide from
     * the zero row to the value's y, so the bar thickness follows the zoom.
     */
    private void fillBars(Graphics graphics, long[] nData, int nStart, int nEnd, long l, int zero, int nColor, int nColor2) {
        int nTop = this.m_nTop;
        int nBottom = this.m_nBottom;
        int nWidth = BAR_WIDTHS[zoomLevel];
        int nHeight = nBottom - nTop;
        int i = nStart;
        while (i < nEnd) {
            int col = i - nStart;
            if (nData[i] != 2147483647L) {
                if (nData[i] == 0L) {
                    i++;
                    continue;
                }
                if (col >= xPositions.length) {
                    return;
                }
                if (col < 0) {
                    return;
                }
                int x = xPositions[col];
                int y0 = zero;
                int y;
                if ((y = zero - (int) (nHeight * (nData[i] * 1000L / l)) / 1000) <= nTop) {
                    y = nTop + 1;
                }
                if (y >= nBottom) {
                    y = nBottom - 1;
                }
                if (nData[i] > 0L) {
                    graphics.setColor(nColor);
                    // For a positive value y lies above zero, so the height y0 - y is positive;
                    // the negative branch uses y - y0 for the same reason.
                    graphics.fillRect(x, y, nWidth + 1, y0 - y);
                } else if (nData[i] < 0L) {
                    graphics.setColor(nColor2);
                    graphics.fillRect(x, y0, nWidth + 1, y - y0);
                }
            }
            i++;
        }
    }

    /**
     * Joins consecutive valid values with line segments. A missing value (2147483647) or a column
     * whose x lies outside m_nLeft..m_nRight breaks the line. The previous y is cached in prevY,
     * where -1 means not known, and it is rebuilt from nData[i - 1] when needed. Segment ends are
     * clamped into nTop + 1..nBottom - 1.
     */
    private void drawLineSeries(Graphics graphics, long[] nData, int nStart, int nEnd, int nColor) {
        int prevY = -1;
        int nTop = this.m_nTop;
        int nBottom = this.m_nBottom;
        // On the price chart of chartKind 0, a band one font height tall is kept clear at the
        // bottom for the q and G markers, which drawCandles writes at this same reduced bottom.
        if (this.screen.chartKind == 0 && this.chartType == 13) {
            nBottom -= graphics.getFont().getHeight();
        }
        int nHeight = nBottom - nTop;
        long l = this.maxValue - this.minValue;
        if (l == 0L) {
            return;
        }
        // The chart type 19 line is always drawn in one fixed colour, whatever colors holds.
        if (this.chartType == 19) {
            nColor = 16776960;
        }
        graphics.setColor(nColor);
        int col;
        for (int i = nStart; i < nEnd && (col = i - nStart) >= 0; i++) {
            if (col >= xPositions.length) {
                return;
            }
            int x = xPositions[col];
            if (nData[i] != 2147483647L) {
                // Row 0 never ends a segment here, because no row precedes it; it is still joined
                // as the i - 1 point when row 1 is drawn.
                if (x >= this.m_nLeft && x <= this.m_nRight && i > 0) {
                    int y = nBottom - (int) (nHeight * (nData[i] - this.minValue) / l);
                    // prevY is recomputed whenever it is negative, which covers the first point
                    // after a break as well as a cached y that lay above the panel.
                    if (col > 0 && nData[i - 1] != 2147483647L) {
                        if (prevY < 0) {
                            prevY = nBottom - (int) (nHeight * (nData[i - 1] - this.minValue) / l);
                        }
                        // both points lie outside the same edge
                        if (y < nTop && prevY < nTop || y > nBottom && prevY > nBottom) {
                            continue;
                        }
                        // Example: with nTop 10 and nBottom 110, a prevY of 5 becomes 11 and a y
                        // of 130 becomes 109.
                        int y1 = Math.max(Math.min(prevY, nBottom - 1), nTop + 1);
                        int y2 = Math.max(Math.min(y, nBottom - 1), nTop + 1);
                        graphics.drawLine(xPositions[col - 1], y1, xPositions[col], y2);
                    }
                    prevY = y;
                    continue;
                }
                // Reached for row 0 and for columns outside the left and right edges; if the
                // previous point was drawn, the segment into this column is still drawn, and after
                // that the line stops.
                if (prevY >= 0) {
                    int y = nBottom - (int) (nHeight * (nData[i] - this.minValue) / l);
                    if (y < nTop && prevY < nTop || y > nBottom && prevY > nBottom) {
                        continue;
                    }
                    int y1 = Math.max(Math.min(prevY, nBottom - 1), nTop + 1);
                    int y2 = Math.max(Math.min(y, nBottom - 1), nTop + 1);
                    graphics.drawLine(xPositions[col - 1], y1, xPositions[col], y2);
                }
            }
            // Missing values and out-of-range columns reset the cache, so the next valid point
            // starts a new line.
            prevY = -1;
        }
    }

    /**
     * Draws one candle per row from nStart to nEnd, clipped to rowCount. Columns 5, 3, 4 and 2 of
     * each row give the openY, highY, lowY and closeY positions. At the narrowest zoom only the
     * high-low line is drawn; wider zooms add a body. After each candle, a marker letter is
     * written under the column when a value in leftAdjustRows[0] or rightAdjustRows[0] matches
     * that row's column 1.
     */
    public final void drawCandles(Graphics graphics, StockDataFile stockDataFile, int nStart, int nEnd) {
        long l = this.maxValue;
        long l2 = this.minValue;
        // Equal bounds would divide by zero in valueToY.
        if (l == l2 || stockDataFile.rows == null) {
            return;
        }
        int nWidth = BAR_WIDTHS[zoomLevel];
        int nHalf = nWidth / 2;
        int nTop = this.m_nTop;
        int nBottom = this.m_nBottom;
        if (this.screen.chartKind == 0 && this.chartType == 13) {
            nBottom -= graphics.getFont().getHeight();
        }
        // Column numbers count from nFirst, so a negative nStart is treated as 0 and row 0 lands
        // at xPositions[0].
        int nStop = Math.min(nEnd, stockDataFile.rowCount);
        int nFirst = Math.max(nStart, 0);
        if (nFirst > nStop) {
            return;
        }
        if (nFirst >= stockDataFile.rows.length) {
            return;
        }
        if (nStop > stockDataFile.rows.length) {
            return;
        }
        try {
            for (int n = nFirst; n < nStop; ++n) {
                int col = n - nFirst;
                if (col < 0) {
                    continue;
                }
                // Columns 0 through visibleCount are drawn; the first column past it ends the
                // loop.
                if (col > visibleCount) {
                    return;
                }
                int openY = valueToY(stockDataFile.rows[n][5], l, l2, nTop, nBottom);
                int highY = valueToY(stockDataFile.rows[n][3], l, l2, nTop, nBottom);
                int lowY = valueToY(stockDataFile.rows[n][4], l, l2, nTop, nBottom);
                int closeY = valueToY(stockDataFile.rows[n][2], l, l2, nTop, nBottom);
                // Row 0 has no previous close to compare with, so it always takes the filled
                // style.
                if (n == 0) {
                    graphics.setColor(65535);
                    if (nWidth > BAR_WIDTHS[0]) {
                        // In this style open is at or above close, so openY is at or above closeY
                        // and the height closeY - openY is never negative; equal positions draw a
                        // horizontal line instead.
                        if (closeY == openY) {
                            graphics.drawLine(xPositions[col], openY, xPositions[col] + nWidth, openY);
                        } else {
                            graphics.fillRect(xPositions[col], openY, nWidth + 1, closeY - openY);
                        }
                    }
                    graphics.drawLine(xPositions[col] + nHalf, lowY, xPositions[col] + nHalf, highY);
                } else {
                    // The filled style applies when open exceeds close, or when they are equal and
                    // the close did not rise above the previous row's. Example: open 1000 and
                    // close 1000 after a previous close of 990 fail the second test and take the
                    // outlined style.
                    if (stockDataFile.rows[n][5] >= stockDataFile.rows[n][2] && (stockDataFile.rows[n][5] != stockDataFile.rows[n][2] || stockDataFile.rows[n][2] <= stockDataFile.rows[n - 1][2])) {
                        graphics.setColor(65535);
                        if (nWidth > BAR_WIDTHS[0]) {
                            if (closeY == openY) {
                                graphics.drawLine(xPositions[col], openY, xPositions[col] + nWidth, openY);
                            } else {
                                graphics.fillRect(xPositions[col], openY, nWidth + 1, closeY - openY);
                            }
                        }
                        graphics.drawLine(xPositions[col] + nHalf, lowY, xPositions[col] + nHalf, highY);
                    } else {
                        graphics.setColor(16711680);
                        if (nWidth > BAR_WIDTHS[0]) {
                            // The outlined body runs from closeY down to openY, with one wick from
                            // the low up to the body's lower edge and one from the high down to
                            // its upper edge.
                            graphics.drawRect(xPositions[col], closeY, nWidth, openY - closeY);
                            graphics.drawLine(xPositions[col] + nHalf, lowY, xPositions[col] + nHalf, openY);
                            graphics.drawLine(xPositions[col] + nHalf, highY, xPositions[col] + nHalf, closeY);
                        } else {
                            graphics.drawLine(xPositions[col] + nHalf, lowY, xPositions[col] + nHalf, highY);
                        }
                    }
                }
                // A mark is shown when it equals this row's column 1 or lies strictly between the
                // previous row's value and this one. With a previous value of 100, a current value
                // of 105 and a mark of 103, q is drawn under this column.
                if (stockDataFile.leftAdjustRows != null && n != 0) {
                    long current = stockDataFile.rows[n][1];
                    long previous = stockDataFile.rows[n - 1][1];
                    for (int k = 0; k < stockDataFile.leftAdjustRows[0].length; ++k) {
                        long mark = stockDataFile.leftAdjustRows[0][k];
                        if (current == mark || current > mark && previous < mark) {
                            graphics.setColor(TechChartCanvas.showQ ? 16711680 : 65535);
                            // Anchor 17 is Graphics.TOP | Graphics.HCENTER, so the letter hangs
                            // just below nBottom, centred on the column's x.
                            graphics.drawString("q", xPositions[col], nBottom, 17);
                        }
                    }
                }
                if (stockDataFile.rightAdjustRows != null && n != 0) {
                    long current = stockDataFile.rows[n][1];
                    long previous = stockDataFile.rows[n - 1][1];
                    for (int k = 0; k < stockDataFile.rightAdjustRows[0].length; ++k) {
                        long mark = stockDataFile.rightAdjustRows[0][k];
                        if (current == mark || current > mark && previous < mark) {
                            graphics.setColor(TechChartCanvas.showG ? 16711680 : 65535);
                            graphics.drawString("G", xPositions[col], nBottom, 17);
                        }
                    }
                }
            }
            return;
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return;
        }
    }

    /**
     * Draws buy and sell bars from extraRows about the vertical middle. Totals go first: columns 0
     * plus 1 upward and columns 2 plus 3 downward. Column 0 alone and column 2 alone then go over
     * them in other colours. All four passes use the scale maxValue * 3, so a value equal to
     * maxValue rises about a third of the height. Example: nHeight 120 and maxValue 1000 give 1000
     * * 1000 / 3000 = 333 and 120 * 333 / 1000 = 39 pixels.
     */
    public final void drawFlowBars(Graphics graphics, StockDataFile stockDataFile, int nStart, int nEnd) {
        if (this.maxValue - this.minValue == 0L) {
            return;
        }
        if (stockDataFile.extraRows == null) {
            return;
        }
        int nTop = this.m_nTop;
        int nBottom = this.m_nBottom;
        int nHeight = nBottom - nTop;
        long nMax = this.maxValue;
        int zero = nBottom - nHeight / 2;
        // One scratch array is rewritten in full before each pass; its length follows extraRows,
        // so nEnd must not exceed extraRows.length.
        long[] nData = new long[stockDataFile.extraRows.length];
        for (int i = 0; i < nData.length; ++i) {
            nData[i] = stockDataFile.extraRows[i][0] + stockDataFile.extraRows[i][1];
        }
        // The totals are drawn first so that the single-column bars drawn afterwards stay visible
        // on top of them.
        this.fillBars(graphics, nData, nStart, nEnd, nMax * 3L, zero, 6291478, 6291478);
        for (int i = 0; i < nData.length; ++i) {
            nData[i] = - (stockDataFile.extraRows[i][2] + stockDataFile.extraRows[i][3]);
        }
        this.fillBars(graphics, nData, nStart, nEnd, nMax * 3L, zero, 24598, 24598);
        for (int i = 0; i < nData.length; ++i) {
            nData[i] = stockDataFile.extraRows[i][0];
        }
        this.fillBars(graphics, nData, nStart, nEnd, nMax * 3L, zero, 16711680, 16711680);
        for (int i = 0; i < nData.length; ++i) {
            nData[i] = - stockDataFile.extraRows[i][2];
        }
        this.fillBars(graphics, nData, nStart, nEnd, nMax * 3L, zero, 65280, 65280);
    }

    /**
     * Draws column 0 of each row as a bar from its scaled height down to m_nBottom, coloured by
     * the same up-or-down rule as drawCandles: filled in the first style and outlined in the
     * second, or a single line at the narrowest zoom. Columns count from nStart and end after
     * visibleCount.
     */
    public final void drawVolumeBars(Graphics graphics, StockDataFile stockDataFile, int nStart, int nEnd) {
        if (this.maxValue - this.minValue == 0L) {
            return;
        }
        if (stockDataFile.rows == null) {
            return;
        }
        int nWidth = BAR_WIDTHS[zoomLevel];
        int nHalf = nWidth / 2;
        int nBottom = this.m_nBottom;
        int i = nStart;
        while (i < nEnd) {
            int col = i - nStart;
            if (col >= 0) {
                if (col > visibleCount) {
                    return;
                }
                // toY scales against the full band, and the bar height below is nBottom - y.
                int y = this.toY(stockDataFile.rows[i][0], this.maxValue, this.minValue);
                if (i == 0) {
                    graphics.setColor(65535);
                    int nHeight = nBottom - y;
                    if (nWidth > BAR_WIDTHS[0]) {
                        graphics.fillRect(xPositions[col], y, nWidth + 1, nHeight);
                    } else {
                        graphics.drawLine(xPositions[col] + nHalf, y, xPositions[col] + nHalf, nBottom);
                    }
                } else {
                    // The colour test reads column 5, so any row after the first with five or
                    // fewer columns ends the drawing.
                    if (stockDataFile.rows[i].length <= 5) {
                        return;
                    }
                    if (stockDataFile.rows[i][5] >= stockDataFile.rows[i][2] && (stockDataFile.rows[i][5] != stockDataFile.rows[i][2] || stockDataFile.rows[i][2] <= stockDataFile.rows[i - 1][2])) {
                        graphics.setColor(65535);
                        int nHeight = nBottom - y;
                        if (nWidth > BAR_WIDTHS[0]) {
                            graphics.fillRect(xPositions[col], y, nWidth + 1, nHeight);
                        } else {
                            graphics.drawLine(xPositions[col] + nHalf, y, xPositions[col] + nHalf, nBottom);
                        }
                    } else {
                        graphics.setColor(16711680);
                        int nHeight = nBottom - y;
                        if (nWidth > BAR_WIDTHS[0]) {
                            graphics.drawRect(xPositions[col], y, nWidth, nHeight);
                        } else {
                            graphics.drawLine(xPositions[col] + nHalf, y, xPositions[col] + nHalf, nBottom);
                        }
                    }
                }
            }
            ++i;
        }
    }

    /**
     * Scales against this view's full band, without the text-row reduction that drawCandles
     * applies on the price chart.
     */
    private int toY(long value, long max, long min) {
        return valueToY(value, max, min, this.m_nTop, this.m_nBottom);
    }

    /**
     * Maps a value linearly so that min lands on bottom and max on top, using integer division;
     * max must differ from min. A result above top becomes top + 1 and one below bottom becomes
     * bottom - 1, while min itself stays at bottom. Example: top 20, bottom 120, min 0 and max
     * 1000 map 500 to 70, and 1200 to 0, which is clamped to 21.
     */
    private static int valueToY(long value, long max, long min, int top, int bottom) {
        int y;
        if ((y = bottom - (int) ((bottom - top) * (value - min) / (max - min))) < top) {
            y = top + 1;
        } else if (y > bottom) {
            y = bottom - 1;
        }
        return y;
    }

    // true while either bound still holds a sentinel value
    public final boolean isRangeUnset() {
        // A bound that genuinely equals one of the sentinel numbers also reads as unset.
        if (!isSentinel(this.maxValue) && !isSentinel(this.minValue)) {
            return false;
        }
        return true;
    }

    /**
     * Recognises the three markers this class uses: 2147483647 for missing series values and the
     * initial minimum, -2147483647 for the initial maximum, and -2147483648, which calculateRange
     * skips in several data columns.
     */
    private static boolean isSentinel(long l) {
        if (l != -2147483647L && l != 2147483647L && l != -2147483648L) {
            return false;
        }
        return true;
    }

    /**
     * Widens the bounds with values[start..end-1], skipping sentinels. It does not reset the
     * bounds, so callers reset first and can call it for several outputs to get one shared range.
     */
    private void updateRange(long[] values, int start, int end) {
        for (int i = start; i < end; ++i) {
            if (isSentinel(values[i])) continue;
            if (values[i] > this.maxValue) {
                this.maxValue = values[i];
            }
            if (values[i] < this.minValue) {
                this.minValue = values[i];
            }
        }
    }

    /**
     * Chooses the values that define the scale for the current chart type and stores them in
     * minValue and maxValue. Intraday kinds 14, 15 and 16 scan their computed series over all
     * rows. Most other kinds scan raw columns of rows or extraRows from the index
     * TechChartCanvas.getVisibleEnd() returns up to rowCount, and the rest scan their computed
     * series over that same span. A null or empty file leaves the previous range as it was.
     */
    public final void calculateRange(StockDataFile stockDataFile) {
        if (stockDataFile == null || stockDataFile.rowCount <= 0) {
            return;
        }
        this.resetRange();
        long[][] nArray = stockDataFile.rows;
        long[][] nArray2 = stockDataFile.extraRows;
        int n2 = stockDataFile.rowCount;
        if (this.chartType == 14 || this.chartType == 15 || this.chartType == 16) {
            int n = this.outputCount;
            if (this.chartType == 15) {
                --n;
            }
            // Output 0 always counts, and later outputs count only when the file has five columns,
            // which is when computeSeries fills the type 15 second line. Chart type 15 also leaves
            // out its last output, the bar series, whose scale drawChart fixes at 300.
            for (int i = 0; i < n; ++i) {
                if (i < 1 || stockDataFile.colCount == 5) {
                    this.updateRange(this.series[i], 0, n2);
                }
            }
            if (this.chartType == 16) {
                // Volume bars grow from zero; with minValue 0, drawPolyline also skips rows whose
                // volume is 0.
                this.minValue = 0L;
            }
            return;
        }
        // Every case below scans from this index up to rowCount.
        int n = TechChartCanvas.getVisibleEnd();
        switch (this.chartType) {
            case 1: {
                // Volume starts from 0 so that bar heights stay proportional, and only a negative
                // volume could lower it. The scale comes from raw column 0, which the
                // moving-average lines of this chart share.
                this.minValue = 0L;
                for (int i = n; i < n2; ++i) {
                    this.maxValue = nArray[i][0] > this.maxValue ? nArray[i][0] : this.maxValue;
                    this.minValue = nArray[i][0] < this.minValue ? nArray[i][0] : this.minValue;
                }
                return;
            }
            case 13: {
                // Column 3 sets the top and column 4 the bottom, each skipping its own sentinel.
                // The moving averages in series are not scanned, so their parts outside this range
                // are clamped when drawn.
                for (int i = n; i < n2; ++i) {
                    if (nArray[i][3] > this.maxValue && nArray[i][3] != 2147483647L) {
                        this.maxValue = nArray[i][3];
                    }
                    if (nArray[i][4] < this.minValue && nArray[i][4] != -2147483647L) {
                        this.minValue = nArray[i][4];
                    }
                }
                return;
            }
            case 19: {
                long maxBuy = 0L;
                long minSell = 0L;
                for (int i = n; i < n2; ++i) {
                    if (nArray2[i][0] + nArray2[i][1] > maxBuy) {
                        maxBuy = nArray2[i][0] + nArray2[i][1];
                    }
                    if (- nArray2[i][2] - nArray2[i][3] < minSell) {
                        minSell = - nArray2[i][2] - nArray2[i][3];
                    }
                }
                // The range is made symmetric about zero using the larger extreme. Example: maxBuy
                // 800 and minSell -1200 give 800 - 1200 = -400, so maxValue becomes 1200 and
                // minValue -1200.
                if (maxBuy + minSell <= 0L) {
                    this.maxValue = - minSell;
                } else {
                    this.maxValue = maxBuy;
                }
                this.minValue = - this.maxValue;
                return;
            }
            case 21: 
            case 25: 
            case 26: {
                if (stockDataFile.rows == null) {
                    return;
                }
                // Columns 0 and 2 are the two columns that computeSeries copies into outputs 0 and
                // 1 for these kinds; -2147483648 entries are skipped.
                for (int i = n; i < n2; ++i) {
                    if (nArray[i][0] > this.maxValue && nArray[i][0] != -2147483648L) {
                        this.maxValue = nArray[i][0];
                    }
                    if (nArray[i][0] < this.minValue && nArray[i][0] != -2147483648L) {
                        this.minValue = nArray[i][0];
                    }
                }
                for (int i = n; i < n2; ++i) {
                    if (nArray[i][2] > this.maxValue && nArray[i][2] != -2147483648L) {
                        this.maxValue = nArray[i][2];
                    }
                    if (nArray[i][2] < this.minValue && nArray[i][2] != -2147483648L) {
                        this.minValue = nArray[i][2];
                    }
                }
                return;
            }
            case 22: 
            case 24: 
            case 30: {
                if (stockDataFile.rows == null) {
                    return;
                }
                // Only column 0 counts, matching the single output that computeSeries copies from
                // it.
                for (int i = n; i < n2; ++i) {
                    if (nArray[i][0] > this.maxValue && nArray[i][0] != -2147483648L) {
                        this.maxValue = nArray[i][0];
                    }
                    if (nArray[i][0] < this.minValue && nArray[i][0] != -2147483648L) {
                        this.minValue = nArray[i][0];
                    }
                }
                return;
            }
            case 23: {
                if (stockDataFile.rows == null) {
                    return;
                }
                // Only column 2 counts, the column that computeSeries copies for this kind.
                for (int i = n; i < n2; ++i) {
                    if (nArray[i][2] > this.maxValue && nArray[i][2] != -2147483648L) {
                        this.maxValue = nArray[i][2];
                    }
                    if (nArray[i][2] < this.minValue && nArray[i][2] != -2147483648L) {
                        this.minValue = nArray[i][2];
                    }
                }
                return;
            }
            case 28: {
                for (int i = n; i < n2; ++i) {
                    if (nArray[i][0] > this.maxValue && nArray[i][0] != -2147483648L) {
                        this.maxValue = nArray[i][0];
                    }
                    if (nArray[i][0] < this.minValue && nArray[i][0] != -2147483648L) {
                        this.minValue = nArray[i][0];
                    }
                }
                return;
            }
            case 29: {
                for (int i = n; i < n2; ++i) {
                    if (nArray[i][4] > this.maxValue && nArray[i][4] != -2147483648L) {
                        this.maxValue = nArray[i][4];
                    }
                    if (nArray[i][4] < this.minValue && nArray[i][4] != -2147483648L) {
                        this.minValue = nArray[i][4];
                    }
                }
                return;
            }
            case 27: {
                // Columns 0, 2 and 3 are the three columns that computeSeries copies into the
                // outputs of this kind, so all three lines share one scale.
                for (int i = n; i < n2; ++i) {
                    if (nArray[i][0] > this.maxValue && nArray[i][0] != -2147483648L) {
                        this.maxValue = nArray[i][0];
                    }
                    if (nArray[i][0] < this.minValue && nArray[i][0] != -2147483648L) {
                        this.minValue = nArray[i][0];
                    }
                }
                for (int i = n; i < n2; ++i) {
                    if (nArray[i][2] > this.maxValue && nArray[i][2] != -2147483648L) {
                        this.maxValue = nArray[i][2];
                    }
                    if (nArray[i][2] < this.minValue && nArray[i][2] != -2147483648L) {
                        this.minValue = nArray[i][2];
                    }
                }
                for (int i = n; i < n2; ++i) {
                    if (nArray[i][3] > this.maxValue && nArray[i][3] != -2147483648L) {
                        this.maxValue = nArray[i][3];
                    }
                    if (nArray[i][3] < this.minValue && nArray[i][3] != -2147483648L) {
                        this.minValue = nArray[i][3];
                    }
                }
                return;
            }
        }
        // Kinds without a case above, such as KDJ, RSI, MACD, W&R, VR and the net-value charts 17
        // and 18, take one shared range over all their computed outputs across the scanned rows.
        for (int i = 0; i < this.outputCount; ++i) {
            this.updateRange(this.series[i], n, n2);
        }
    }

    /**
     * Exponential average with weight 2 / (period + 1), truncated. Example: value 1000, period 12
     * and previous 900 give (2000 + 9900) / 13 = 915.
     */
    private static final long computeEma(long value, long period, long previous) {
        return (2L * value + (period - 1L) * previous) / (period + 1L);
    }

    /**
     * Weighted average that gives value a share of weight / period. Example: value 6000, period 3,
     * weight 1 and previous 3000 give (6000 + 6000) / 3 = 4000.
     */
    private static final long smooth(long value, long period, long weight, long previous) {
        return (weight * value + (period - weight) * previous) / period;
    }

    /**
     * Fills series from the file for the current chart type, reading rows as nDataCurr and
     * extraRows as nData, and writes rows 0 to rowCount - 1 of each output. setDataLength must
     * therefore have allocated at least rowCount entries per output. The method is synchronized on
     * the view, so two calls cannot interleave on the same arrays. Any exception ends the work
     * without a report and leaves the remaining entries as they were.
     */
    public final synchronized void computeSeries(StockDataFile stockDataFile) {
        if (stockDataFile == null) {
            return;
        }
        // The bounds are only reset here, so calculateRange must run afterwards before drawing.
        this.resetRange();
        long[][] nDataCurr = stockDataFile.rows;
        long[][] nData = stockDataFile.extraRows;
        int n = stockDataFile.rowCount;
        try {
            if (this.chartType == 14 || this.chartType == 15 || this.chartType == 16) {
                long amount = 0L;
                long prevVolume = 0L;
                if (this.chartType == 16) {
                    for (int i = 0; i < n; ++i) {
                        if (i > 0) {
                            // Column 0 is cumulative, so each bar is the increase since the
                            // previous row: 100, 250 and 300 become 100, 150 and 50.
                            this.series[0][i] = nDataCurr[i][0] - nDataCurr[i - 1][0];
                            continue;
                        }
                        this.series[0][i] = nDataCurr[i][0];
                    }
                    return;
                }
                if (this.chartType == 14) {
                    for (int i = 0; i < n; ++i) {
                        // A row with no added column 0 amount and a zero price repeats the
                        // previous price, or prevClose on the first row, so the line does not drop
                        // to zero.
                        if (nDataCurr[i][0] - prevVolume == 0L && nDataCurr[i][2] == 0L) {
                            if (i == 0) {
                                this.series[0][i] = stockDataFile.prevClose;
                            } else {
                                this.series[0][i] = this.series[0][i - 1];
                            }
                        } else {
                            this.series[0][i] = nDataCurr[i][2];
                        }
                        prevVolume = nDataCurr[i][0];
                        // If the file has a column at StockDataFile.columnLimit with a nonzero
                        // value, that value times 10000 replaces the running amount; otherwise the
                        // amount grows by column 2 times the increase in column 0.
                        if (StockDataFile.columnLimit < stockDataFile.colCount && nDataCurr[i][StockDataFile.columnLimit] != 0L) {
                            amount = nDataCurr[i][StockDataFile.columnLimit] * 10000L;
                        } else if (i == 0) {
                            amount = nDataCurr[i][2] * nDataCurr[i][0];
                        } else {
                            amount += nDataCurr[i][2] * (nDataCurr[i][0] - nDataCurr[i - 1][0]);
                        }
                        if (nDataCurr[i][0] == 0L) {
                            this.series[1][i] = stockDataFile.prevClose;
                            continue;
                        }
                        // Average price is amount over cumulative column 0. Example: row 0 with
                        // price 1000 and count 200 gives 200000 / 200 = 1000; row 1 with price
                        // 1010 and count 300 adds 101000, giving 301000 / 300 = 1003.
                        this.series[1][i] = amount / nDataCurr[i][0];
                    }
                    return;
                }
                for (int i = 0; i < n; ++i) {
                    // Here column 0 is compared with zero rather than with the previous row, and
                    // no running amount is kept.
                    if (nDataCurr[i][0] - 0L == 0L && nDataCurr[i][2] == 0L) {
                        if (i == 0) {
                            this.series[0][i] = stockDataFile.prevClose;
                        } else {
                            this.series[0][i] = this.series[0][i - 1];
                        }
                    } else {
                        this.series[0][i] = nDataCurr[i][2];
                    }
                    if (stockDataFile.colCount == 5) {
                        if (nDataCurr[i][3] != 0L && nDataCurr[i][3] != -2147483648L) {
                            // Column 3 is applied to prevClose in units of 1/10000: a column 3
                            // value of 150 and prevClose 2000 give 10150 * 2000 / 10000 = 2030. A
                            // zero or -2147483648 entry repeats the previous value, or the price
                            // on row 0.
                            this.series[1][i] = (nDataCurr[i][3] + 10000L) * stockDataFile.prevClose / 10000L;
                        } else if (i == 0) {
                            this.series[1][i] = nDataCurr[i][2];
                        } else {
                            this.series[1][i] = this.series[1][i - 1];
                        }
                    }
                    if (stockDataFile.colCount != 5) continue;
                    // Output 2 is column 4 divided by 100, drawn as bars on the fixed scale of
                    // 300.
                    this.series[2][i] = nDataCurr[i][4] / 100L;
                }
                return;
            }
            if (this.chartType == 17 || this.chartType == 18) {
                // Requires a row count from 1 to dataCount, so that the arrays sized by
                // setDataLength can hold every row.
                if (0 >= n || n - 0 > dataCount || dataCount == 0) {
                    return;
                }
                if (this.chartType == 17) {
                    for (int i = 0; i < n; ++i) {
                        this.series[0][i] = nDataCurr[i][0];
                    }
                    return;
                }
                if (this.chartType == 18) {
                    long firstValue = nDataCurr[0][0];
                    long firstIndex = nDataCurr[0][2];
                    // Both outputs are changes since row 0 in units of 1/10000: a first value of
                    // 1000 and a current value of 1100 give 1000. If either first value is zero,
                    // nothing is written.
                    if (firstValue != 0L && firstIndex != 0L) {
                        for (int i = 0; i < n; ++i) {
                            this.series[0][i] = (nDataCurr[i][0] - firstValue) * 10000L / firstValue;
                            this.series[1][i] = (nDataCurr[i][2] - firstIndex) * 10000L / firstIndex;
                        }
                    }
                    return;
                }
                return;
            }
            switch (this.chartType) {
                case 13: {
                    // Simple moving average of column 2 for each output, kept as a running sum:
                    // each row adds its value, writes sum / period once a full window is in, and
                    // then removes the oldest value. The first period - 1 rows get the
                    // missing-value marker. Example with period 3 and closes 10, 20, 30 and 40:
                    // rows 2 and 3 get 20 and 30.
                    for (int k = 0; k < this.outputCount; ++k) {
                        // An output with a period of zero or less keeps its earlier contents.
                        if (this.periods[k] <= 0) continue;
                        long sum = 0L;
                        for (int i = 0; i < n; ++i) if (i < this.periods[k] - 1) {
                        	this.series[k][i] = 2147483647L;
                        	sum += nDataCurr[i][2];
                        } else {
                        	sum += nDataCurr[i][2];
                        	this.series[k][i] = sum / (long)this.periods[k];
                        	sum -= nDataCurr[i + 1 - this.periods[k]][2];
                        }
                    }
                    return;
                }
                case 27: {
                    // Each output is a straight copy of one column (0, 2 and 3), the same columns
                    // calculateRange scans for this kind.
                    for (int i = 0; i < n; ++i) {
                        this.series[0][i] = nDataCurr[i][0];
                        this.series[1][i] = nDataCurr[i][2];
                        this.series[2][i] = nDataCurr[i][3];
                    }
                    return;
                }
                case 28: {
                    if (stockDataFile.rows == null) {
                        return;
                    }
                    for (int i = 0; i < n; ++i) {
                        this.series[0][i] = nDataCurr[i][0];
                    }
                    return;
                }
                case 29: {
                    if (stockDataFile.rows == null) {
                        return;
                    }
                    for (int i = 0; i < n; ++i) {
                        this.series[0][i] = nDataCurr[i][4];
                    }
                    return;
                }
                case 30: 
                case 24: {
                    if (stockDataFile.rows == null) {
                        return;
                    }
                    for (int i = 0; i < n; ++i) {
                        this.series[0][i] = nDataCurr[i][0];
                    }
                    return;
                }
                case 22: {
                    if (stockDataFile.rows == null) {
                        return;
                    }
                    for (int i = 0; i < n; ++i) {
                        this.series[0][i] = nDataCurr[i][0];
                    }
                    return;
                }
                case 23: {
                    if (stockDataFile.rows == null) {
                        return;
                    }
                    for (int i = 0; i < n; ++i) {
                        this.series[0][i] = nDataCurr[i][2];
                    }
                    return;
                }
                case 26: 
                case 25: 
                case 21: {
                    if (stockDataFile.rows != null) {
                        // Outputs 0 and 1 copy columns 0 and 2 directly.
                        for (int i = 0; i < n; ++i) {
                            this.series[0][i] = nDataCurr[i][0];
                        }
                    }
                    if (stockDataFile.rows == null) {
                        return;
                    }
                    for (int i = 0; i < n; ++i) {
                        this.series[1][i] = nDataCurr[i][2];
                    }
                    return;
                }
                case 1: {
                    // The same running-sum moving average as chart type 13, applied to column 0.
                    for (int i = 0; i < this.outputCount; ++i) {
                        if (this.periods[i] <= 0) continue;
                        long l = 0L;
                        for (int j = 0; j < n; ++j) {
                            if (j < this.periods[i] - 1) {
                                this.series[i][j] = 2147483647L;
                                l += nDataCurr[j][0];
                                continue;
                            }
                            l += nDataCurr[j][0];
                            this.series[i][j] = l / (long)this.periods[i];
                            l -= nDataCurr[j + 1 - this.periods[i]][0];
                        }
                    }
                    return;
                }
                case 19: {
                    for (int i = 0; i < n; ++i) {
                        // Outputs are buy (extra columns 0 plus 1), sell (2 plus 3), their
                        // difference, and that difference relative to column 0. Example: net 50
                        // and a column 0 value of 1000 give 50 * 10000 / 1000 = 500, times 100 =
                        // 50000.
                        long buy = nData[i][0] + nData[i][1];
                        long sell = nData[i][2] + nData[i][3];
                        this.series[0][i] = buy;
                        this.series[1][i] = sell;
                        this.series[2][i] = buy - sell;
                        // When column 0 is zero, the ratio falls back to the net value times 100.
                        if (nDataCurr[i][0] == 0L) {
                            this.series[3][i] = (buy - sell) * 100L;
                            continue;
                        }
                        this.series[3][i] = (buy - sell) * 10000L / nDataCurr[i][0] * 100L;
                    }
                    return;
                }
                case 2: {
                    // p1 and p2 average column 2 over periods 0 and 1; output 0 is their
                    // difference, output 1 (p3) averages that difference over period 2, and output
                    // 2 is twice the gap between them. Row 0 seeds each average with its own
                    // input, so output 0 and output 1 both start at 0.
                    long p1 = 0L, p2 = 0L, p3 = 0L;
                    for (int i = 0; i < n; ++i) {
                        if (i > 0) {
                            p1 = computeEma(nDataCurr[i][2], this.periods[0], p1);
                            p2 = computeEma(nDataCurr[i][2], this.periods[1], p2);
                            p3 = computeEma(p1 - p2, this.periods[2], p3);
                        } else {
                            p1 = computeEma(nDataCurr[i][2], this.periods[0], nDataCurr[i][2]);
                            p2 = computeEma(nDataCurr[i][2], this.periods[1], nDataCurr[i][2]);
                            p3 = computeEma(p1 - p2, this.periods[2], p1 - p2);
                        }
                        this.series[0][i] = p1 - p2;
                        this.series[1][i] = p3;
                        this.series[2][i] = 2L * (this.series[0][i] - this.series[1][i]);
                    }
                    return;
                }
                case 3: {
                    long maxHigh = 0L, minLow = 0L;
                    for (int i = 0; i < n; ++i) {
                        if (i == 0) {
                            long rsv;
                            // The first row uses its own high (column 3) and low (column 4).
                            // Example with periods 9, 3 and 3, high 110, low 100 and close 105:
                            // the raw value is 5000, K = 5000 / 3 = 1666, D = 1666 / 3 = 555 and J
                            // = 4998 - 1110 = 3888.
                            if (nDataCurr[i][3] != nDataCurr[i][4]) {
                                rsv = (nDataCurr[i][2] - nDataCurr[i][4]) * 10000L / (nDataCurr[i][3] - nDataCurr[i][4]);
                            } else {
                                rsv = 0L;
                            }
                            this.series[0][i] = smooth(rsv, this.periods[1], 1L, 0L);
                            this.series[1][i] = smooth(this.series[0][i], this.periods[2], 1L, 0L);
                            this.series[2][i] = 3L * this.series[0][i] - 2L * this.series[1][i];
                        } else if (i <= this.periods[0] - 1) {
                            for (int j = 0; j <= i; ++j) {
                                if (j == 0) {
                                    maxHigh = nDataCurr[j][3];
                                    minLow = nDataCurr[j][4];
                                } else {
                                    if (maxHigh < nDataCurr[j][3]) maxHigh = nDataCurr[j][3];
                                    if (minLow > nDataCurr[j][4]) minLow = nDataCurr[j][4];
                                }
                            }
                            long rsv;
                            if (maxHigh != minLow) {
                                rsv = (nDataCurr[i][2] - minLow) * 10000L / (maxHigh - minLow);
                            } else {
                                rsv = 0L;
                            }
                            this.series[0][i] = smooth(rsv, this.periods[1], 1L, this.series[0][i - 1]);
                            this.series[1][i] = smooth(this.series[0][i], this.periods[2], 1L, this.series[1][i - 1]);
                            this.series[2][i] = 3L * this.series[0][i] - 2L * this.series[1][i];
                        } else {
                            for (int j = i + 1 - this.periods[0]; j <= i; ++j) {
                                if (j == i + 1 - this.periods[0]) {
                                    maxHigh = nDataCurr[j][3];
                                    minLow = nDataCurr[j][4];
                                } else {
                                    if (maxHigh < nDataCurr[j][3]) maxHigh = nDataCurr[j][3];
                                    if (minLow > nDataCurr[j][4]) minLow = nDataCurr[j][4];
                                }
                            }
                            long rsv;
                            if (maxHigh != minLow) {
                                rsv = (nDataCurr[i][2] - minLow) * 10000L / (maxHigh - minLow);
                            } else {
                                rsv = 0L;
                            }
                            this.series[0][i] = smooth(rsv, this.periods[1], 1L, this.series[0][i - 1]);
                            this.series[1][i] = smooth(this.series[0][i], this.periods[2], 1L, this.series[1][i - 1]);
                            this.series[2][i] = 3L * this.series[0][i] - 2L * this.series[1][i];
                        }
                        // clamp to 0..10000, dropping values below 100
                        this.series[0][i] = this.series[0][i] > 10000L ? 10000L : this.series[0][i];
                        this.series[1][i] = this.series[1][i] > 10000L ? 10000L : this.series[1][i];
                        this.series[2][i] = this.series[2][i] > 10000L ? 10000L : this.series[2][i];
                        // J can go below zero or past 10000, so it takes both clamps, and any
                        // result under 100 is written as 0.
                        this.series[0][i] = this.series[0][i] < 100L ? 0L : this.series[0][i];
                        this.series[1][i] = this.series[1][i] < 100L ? 0L : this.series[1][i];
                        this.series[2][i] = this.series[2][i] < 100L ? 0L : this.series[2][i];
                    }
                    return;
                }
                case 5: {
                    // Computes two RSI lines, scaled so that 10000 means every move was up, over
                    // periods[0] and periods[1], both from column 2. Up to the period, rows add up
                    // and down moves to plain sums. At the period row, the first averages are the
                    // sums times 10 divided by the period, and later rows smooth them. Rows before
                    // the period get the missing-value marker.
                    long sumUp = 0, sumDown = 0, sumUp2 = 0, sumDown2 = 0, p1 = 0, q1 = 0, p2 = 0, q2 = 0;
                    for (int i = 0; i < n; ++i) {
                        if (i == 0) {
                            this.series[0][i] = 2147483647L;
                            this.series[1][i] = 2147483647L;
                            continue;
                        }
                        if (i < this.periods[0]) {
                            if (nDataCurr[i][2] > nDataCurr[i - 1][2]) {
                                sumUp += nDataCurr[i][2] - nDataCurr[i - 1][2];
                            } else if (nDataCurr[i][2] < nDataCurr[i - 1][2]) {
                                sumDown += nDataCurr[i - 1][2] - nDataCurr[i][2];
                            }
                            this.series[0][i] = 2147483647L;
                        } else if (i == this.periods[0]) {
                            if (nDataCurr[i][2] > nDataCurr[i - 1][2]) {
                                sumUp += nDataCurr[i][2] - nDataCurr[i - 1][2];
                            } else if (nDataCurr[i][2] < nDataCurr[i - 1][2]) {
                                sumDown += nDataCurr[i - 1][2] - nDataCurr[i][2];
                            }
                            p1 = sumUp * 10 / this.periods[0];
                            q1 = sumDown * 10 / this.periods[0];
                            if (p1 + q1 != 0) {
                                // Rounded to the nearest unit: sumUp 30 and sumDown 10 give 30 *
                                // 100000 / 40 = 75000, then (75000 + 5) / 10 = 7500.
                                this.series[0][i] = (sumUp * 100000 / (sumUp + sumDown) + 5) / 10;
                            } else {
                                this.series[0][i] = 0L;
                            }
                        } else {
                            if (nDataCurr[i][2] > nDataCurr[i - 1][2]) {
                                // Smoothed average: the old value keeps (period - 1) / period of
                                // its weight, and the move, times 10, adds the rest. Example:
                                // period 6, p1 100 and a rise of 12 give (500 + 120) / 6 = 103.
                                p1 = p1 * (this.periods[0] - 1) + (nDataCurr[i][2] - nDataCurr[i - 1][2]) * 10;
                                q1 = q1 * (this.periods[0] - 1);
                            } else if (nDataCurr[i][2] < nDataCurr[i - 1][2]) {
                                p1 = p1 * (this.periods[0] - 1);
                                q1 = q1 * (this.periods[0] - 1) + (nDataCurr[i - 1][2] - nDataCurr[i][2]) * 10;
                            } else {
                                p1 = p1 * (this.periods[0] - 1);
                                q1 = q1 * (this.periods[0] - 1);
                            }
                            p1 /= this.periods[0];
                            q1 /= this.periods[0];
                            if (p1 + q1 != 0) {
                                this.series[0][i] = (p1 * 100000 / (p1 + q1) + 5) / 10;
                            } else {
                                this.series[0][i] = 0L;
                            }
                        }
                        if (i < this.periods[1]) {
                            if (nDataCurr[i][2] > nDataCurr[i - 1][2]) {
                                sumUp2 += nDataCurr[i][2] - nDataCurr[i - 1][2];
                            } else if (nDataCurr[i][2] < nDataCurr[i - 1][2]) {
                                sumDown2 += nDataCurr[i - 1][2] - nDataCurr[i][2];
                            }
                            this.series[1][i] = 2147483647L;
                        } else if (i == this.periods[1]) {
                            if (nDataCurr[i][2] > nDataCurr[i - 1][2]) {
                                sumUp2 += nDataCurr[i][2] - nDataCurr[i - 1][2];
                            } else if (nDataCurr[i][2] < nDataCurr[i - 1][2]) {
                                sumDown2 += nDataCurr[i - 1][2] - nDataCurr[i][2];
                            }
                            p2 = sumUp2 * 10 / this.periods[1];
                            q2 = sumDown2 * 10 / this.periods[1];
                            if (p2 + q2 != 0) {
                                this.series[1][i] = (sumUp2 * 100000 / (sumUp2 + sumDown2) + 5) / 10;
                            } else {
                                this.series[1][i] = 0L;
                            }
                        } else {
                            if (nDataCurr[i][2] > nDataCurr[i - 1][2]) {
                                p2 = p2 * (this.periods[1] - 1) + (nDataCurr[i][2] - nDataCurr[i - 1][2]) * 10;
                                q2 = q2 * (this.periods[1] - 1);
                            } else if (nDataCurr[i][2] < nDataCurr[i - 1][2]) {
                                p2 = p2 * (this.periods[1] - 1);
                                q2 = q2 * (this.periods[1] - 1) + (nDataCurr[i - 1][2] - nDataCurr[i][2]) * 10;
                            } else {
                                p2 = p2 * (this.periods[1] - 1);
                                q2 = q2 * (this.periods[1] - 1);
                            }
                            p2 /= this.periods[1];
                            q2 /= this.periods[1];
                            if (p2 + q2 != 0) {
                                this.series[1][i] = (p2 * 100000 / (p2 + q2) + 5) / 10;
                            } else {
                                this.series[1][i] = 0L;
                            }
                        }
                    }
                    return;
                }
                case 7: {
                    // For each output with a positive period, writes where the close sits below
                    // the window's highest high, relative to the full high-low span, in units of
                    // 1/10000; the first period - 1 rows and outputs without a period get the
                    // missing-value marker.
                    for (int i = 0; i < this.outputCount; ++i) {
                        long maxHigh = 0, minLow = 0;
                        if (this.periods[i] <= 0) {
                            for (int j = 0; j < n; ++j) {
                                this.series[i][j] = 2147483647L;
                            }
                        } else {
                            for (int j = 0; j < n; ++j) {
                                if (j < this.periods[i] - 1) {
                                    this.series[i][j] = 2147483647L;
                                } else {
                                    for (int k = j + 1 - this.periods[i]; k <= j; ++k) {
                                        if (k == j + 1 - this.periods[i]) {
                                            maxHigh = nDataCurr[k][3];
                                            minLow = nDataCurr[k][4];
                                        } else {
                                            if (maxHigh < nDataCurr[k][3]) maxHigh = nDataCurr[k][3];
                                            if (minLow > nDataCurr[k][4]) minLow = nDataCurr[k][4];
                                        }
                                    }
                                    if (maxHigh != minLow) {
                                        // Example: a high of 120, a low of 100 and a close of 105
                                        // give 15 * 10000 / 20 = 7500; a flat window gives 0.
                                        this.series[i][j] = (maxHigh - nDataCurr[j][2]) * 10000L / (maxHigh - minLow);
                                    } else {
                                        this.series[i][j] = 0L;
                                    }
                                }
                            }
                        }
                    }
                    return;
                }
                case 10: {
                    // For each row from periods[0] on, sums column 0 divided by 10000 across the
                    // window into rising, falling and unchanged groups by the move in column 2,
                    // then writes (rising + half unchanged) over (falling + half unchanged), times
                    // 10000.
                    for (int i = 0; i < n; ++i) {
                        if (i < this.periods[0]) {
                            this.series[0][i] = 2147483647L;
                            continue;
                        }
                        long li = 0L, ld = 0L, lu = 0L;
                        // Starting at row periods[0] keeps j - 1 at zero or above for the
                        // comparison with the previous close.
                        for (int j = i + 1 - this.periods[0]; j <= i; ++j) {
                            if (nDataCurr[j][2] > nDataCurr[j - 1][2]) lu += nDataCurr[j][0] / 10000L;
                            else if (nDataCurr[j][2] < nDataCurr[j - 1][2]) ld += nDataCurr[j][0] / 10000L;
                            else li += nDataCurr[j][0] / 10000L;
                        }
                        // Example: rising 30, falling 20 and unchanged 10 give (30 + 5) * 10000 /
                        // (20 + 5) = 14000; a zero divisor writes 0.
                        if (ld + li / 2L != 0L) this.series[0][i] = (lu + li / 2L) * 10000L / (ld + li / 2L);
                        else this.series[0][i] = 0L;
                    }
                    return;
                }
            }
        } catch (Exception exception) {
        }
    }
}
