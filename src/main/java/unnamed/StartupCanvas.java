/*
 * Full-screen startup canvas that draws either a splash screen (logo, connection status, info
 * panel and two soft buttons) or a plain list of messages, chosen by splashMode. The first paint
 * loads logo settings from a record, reads the screen size and builds the info panel. Every paint
 * also arms a one-shot timer that asks the midlet to destroy itself if it is exiting. Keys and
 * touches drive a small state machine over menuVisible and infoOpen: the left soft key toggles the
 * menu or confirms a backup retry, the right soft key closes the top layer or starts exit, and
 * fire on a menu item opens its text or dialog.
 */
package unnamed;

import app.HexinCanvas;
import app.HexinMidlet;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import page.UpdateForm;

public final class StartupCanvas extends HexinCanvas {
    /**
     * Filled once on the first paint as x=0, a top edge five text lines above the button bar, half
     * the screen width, and the button bar's top edge.
     */
    private int[] layoutBounds;
    /**
     * Overwritten by wrapStatusText for known state codes; for any other code, such as 0, the
     * previous text is kept.
     */
    public static String statusText; // current connect status display
    private static String[] menuItems; // menu labels
    private static String[] infoTexts; // info page content texts
    /**
     * Static, so it outlives the instance; once true, keyPressed ignores every key.
     */
    private static boolean exiting; // exit in progress flag
    /**
     * Codes read by wrapStatusText: -2 and 3 mean a cmwap attempt, -1 a failure, 1 cmnet, 2 HTTP,
     * 4 network detection and 11 exiting.
     */
    private int connectState; // current connection state code
    public Image splashImage; // bottom-right splash image
    private static String logoName; // logo resource name
    /**
     * Stored as 0xRRGGBB; loadLogoInfo may replace this and textColor from the logoinfo record.
     */
    private static int backgroundColor; // splash background color
    private static int textColor; // splash text color
    private static String updateUrl; // update page url
    private boolean menuVisible;
    private boolean infoOpen;
    /**
     * Status lines are drawn only after the first setConnectState call.
     */
    private boolean hasStatus;
    /**
     * While true, the left soft key is labelled and handled as a confirm, and the status shows the
     * backup-server prompt except for codes 11 and -1.
     */
    public boolean useBackupServer;
    /**
     * Makes paintSplash draw only the exit line and stop there.
     */
    public boolean exitRequested;
    /**
     * When true, paintMessages draws rows 1 and 2 in a large font.
     */
    private boolean hasHighlight;
    public boolean splashMode;
    /**
     * Lets the pound key, or a tap in the top-left 10x10 corner, append client info to the open
     * info page.
     */
    private boolean detailAvailable;
    private HexinMidlet midlet;
    /**
     * Delay in milliseconds before the timer task runs.
     */
    private int timerDelay;
    private Timer refreshTimer;
    /**
     * Rows drawn by paintMessages; must be non-null whenever splashMode is false, because its loop
     * reads the length.
     */
    public String[] messages;
    public PopupMenu menu;
    private PagedTextPanel infoPage; // info dialog page
    /**
     * This flag and rightPressed highlight a button for one paint only; paintButtons clears them
     * after drawing.
     */
    private boolean leftPressed; // touch state for left button
    private boolean rightPressed; // touch state for right button
    private Image logoImage; // loaded logo image

    static {
        statusText = "正在初始化......";
        menuItems = new String[]{"产品介绍", "自动升级", "服务器选择",
                "选择网络", "恢复缺省", "帮助", "关于"};
        infoTexts = new String[4];
        exiting = false;
        logoName = "logo";
        backgroundColor = 0x00000000;
        textColor = 0x00ffffff;
        updateUrl = "http://stock.example";
    }

    public StartupCanvas(HexinMidlet midlet) {
        layoutBounds = new int[4];
        connectState = 0;
        menuVisible = false;
        infoOpen = false;
        hasStatus = false;
        useBackupServer = false;
        exitRequested = false;
        splashMode = false;
        detailAvailable = false;
        timerDelay = 3500;
        menu = null;
        infoPage = null;
        leftPressed = false;
        rightPressed = false;
        logoImage = null;

        this.setFullScreenMode(true);
        // The menu gets the seven static labels; the index of each label is the value keyPressed
        // tests on menu.selected.
        this.menu = new PopupMenu(this, null, 0);
        this.menu.setItems(menuItems, null, null);
        this.menu.resetSelection();
        this.midlet = midlet;

        // The static slots are filled again by each new instance; slot 3 includes
        // AppConfig.versionName as read at construction time.
        infoTexts[0] = "    手机炒股专业版(除分析大师和Topview)15元/月 150元/年,专业版功能可以查看大盘及个股行情,包括分时 K线 明细 财务数据;提供基金净值查询 基金研究,港股 期货 外汇的市场报价和欧美亚太重要股指报价;可查看各个市场各种选项的排名以及丰富的资讯信息,同时提供最具价值的VIP资讯，还可在线快速安全的委托交易.\r\n    手机炒股分析大师（含专业版功能+分析大师） 特惠价:15元/月，150元/年(原价:50元/月),除了专业版功能外，能实时监控各个行业板块行情 资金流向;提供机构资金关注的焦点股票并分析整个市场的最新动态;个股每天的资金流向情况、大小单买卖情况；提供券商研究员对各个上市公司业绩变化的预期和评级.\r\n    手机TopView（所有功能） 300元/月 3000元/年,结合上证所TopView(赢富)盘后交易统计产品和易股通金融研究中心的深度数据分析，提供每交易日各种资金的持仓变动情况.在个股、板块、大盘K线分析图中，您可以通过控盘度 持仓变化 散户持仓 帐户数量 帐户性质 A大户这些持仓指标,查看机构 散户 券基 法人 普通 A大户的持股比例变化情况。还可以通过TopView功能下的帐户持股分析查看到某个上证个股的特户 大户 券基、A大户等持仓情况.";
        infoTexts[1] = "软件下载地址 http://stock.example";
        infoTexts[2] = "　　亲爱的用户，易股通手机炒股软件需要联网获取数据，请先确认您是否已经开通手机上网业务。移动用户拨打10086咨询，联通用户拨打10010咨询，电信用户拨打10000咨询。\n　　程序会自动检测可用网络，首次登录请耐心等待。如果无法连接,请检查手机网络设置或联系我们的客服。服务热线：0000-12345678、12345678（免长途）";
        infoTexts[3] = new StringBuffer().append("易股通网络信息股份有限公司版权所有\n")
                .append("服务名称：易股通高端版\n").append("版本号：V").append(AppConfig.versionName).append("\n")
                .append("版本更新时间：20081015\n").append("服务热线：0000-12345678，12345-678(免长途费)\n")
                .append("易股通手机证券信息服务网：http://stock.example\n")
                .append("客服邮箱：support@stock.example\n")
                .append("公司地址：某省某市示例路1号(邮编000000)").toString();
    }

    private static int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Setting hasStatus turns on status drawing; serviceRepaints flushes the pending paint before
     * returning, so the new status shows even if the caller then blocks.
     */
    public final void setConnectState(int state) {
        connectState = state;
        hasStatus = true;
        this.repaint();
        this.serviceRepaints();
    }

    /**
     * Only replaces the array with a single line; if the line being replaced was the exit text,
     * exitRequested is set first. For example, setMessage("正在退出程序...") followed by any other call
     * switches the splash to its exit line.
     */
    public final void setMessage(String message) {
        if (this.messages != null && this.messages.length > 0
                && "正在退出程序...".equals(this.messages[0])) {
            this.exitRequested = true;
        }
        this.messages = new String[]{message};
    }

    /**
     * Loads on first use from the record named by logoName, or "logo" when that is empty. Any
     * exception leaves the field null, so paintSplash draws the logo text instead, and the load is
     * tried again on the next paint.
     */
    private Image getLogoImage() {
        if (logoImage == null) {
            try {
                String name;

                if (logoName != null && logoName.length() > 0) {
                    name = logoName;
                } else {
                    name = "logo";
                }

                byte[] data = PacketStream.loadFromRecords(name);
                logoImage = Image.createImage(data, 0, data.length);
            } catch (Exception e) {
            }
        }
        return logoImage;
    }

    /**
     * The null check means only the first call creates a timer; later calls from paint or the exit
     * key do nothing. After timerDelay the task calls midlet.destroyIfExiting once.
     */
    private void scheduleTimer() {
        if (this.refreshTimer == null) {
            this.refreshTimer = new Timer();
            this.refreshTimer.schedule(new TimerTask() {
                public final void run() {
                    midlet.destroyIfExiting();
                }
            }, timerDelay);
        }
    }

    /**
     * The field is not cleared, so scheduleTimer will not create another timer afterwards.
     */
    public final void cancelTimer() {
        if (this.refreshTimer != null) {
            this.refreshTimer.cancel();
        }
    }

    /**
     * Draw order matters: background, logo or text, heading, status or exit line, info panel or
     * bottom-right image, buttons, and the menu last so it sits on top.
     */
    private void paintSplash(Graphics graphics) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        // Measured before setFont below, so line spacing uses the font that was active on entry.
        int lineHeight = graphics.getFont().getHeight() + 2;
        graphics.setFont(Font.getFont(0, 0, AppConfig.fontSize));
        // fill background
        graphics.setColor(getBackgroundColor());
        graphics.fillRect(clipX, clipY, clipWidth, clipHeight);
        int textY = clipHeight / 2;
        Image logo;

        if ((logo = getLogoImage()) != null) {
            int logoY;

            // Centres the logo vertically but keeps its top at or below y=0: with a 100 px clip
            // and a 120 px logo, (100-120)/2 = -10 is less than 60, so the centre becomes 60. The
            // text then starts at the logo's bottom edge.
            if ((logoY = (clipHeight - logo.getHeight()) / 2) < logo.getHeight() / 2) {
                logoY = logo.getHeight() / 2;
            }
            // Anchor 3 is horizontal centre plus vertical centre, so the image is centred on the
            // point.
            graphics.drawImage(logo, clipWidth / 2, logoY, 3);
            textY = logoY + logo.getHeight() / 2;
        } else {
            graphics.setColor(16777215);
            graphics.drawString(AppConfig.logoText, clipWidth / 2, textY, 17);
        }

        graphics.setColor(16777215);
        // Anchor 20 is top plus left, at a 20 px margin that matches the wrap width of
        // screenWidth-40.
        graphics.drawString("易股通温馨提示：", 20, textY, 20);
        int statusY = textY + (lineHeight + 1);

        graphics.setColor(textColor);
        // Also sets the static exiting flag, so keys stop working once the exit line has been
        // painted; returning here skips the buttons and menu.
        if (this.exitRequested) {
            exiting = true;
            graphics.drawString("正在退出程序...", 20, statusY, 20);
            return;
        }

        if (this.hasStatus) {
            Vector vector = wrapStatusText(connectState);
            BaseUI.wrapText(graphics.getFont(), AppConfig.screenWidth - 40,
                    statusText, vector);
            // Each wrapped line sits lineHeight+1 px below the one before it, starting one line
            // under the heading.
            for (int index = 0; index < vector.size(); index++) {
                graphics.drawString(vector.elementAt(index).toString(),
                        20, statusY + (lineHeight + 1) * index, 20);
            }
        }
        if (this.infoOpen) {
            this.infoPage.paint(graphics);
        } else {
            int imageWidth = 0;
            int imageHeight = 0;

            try {
                // Re-created from AppConfig.logoPath on every paint and drawn flush right, just
                // above the button bar; a failure is printed and the image is skipped.
                this.splashImage = Image.createImage(AppConfig.logoPath);
                imageWidth = this.splashImage.getWidth();
                imageHeight = this.splashImage.getHeight();
                int splashY = AppConfig.screenHeight -
                        AppConfig.getTitleHeight() - imageHeight - 1;
                graphics.drawImage(this.splashImage,
                        AppConfig.screenWidth - imageWidth, splashY, 20);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        paintButtons(graphics);
        if (this.menuVisible) {
            this.menu.paint(graphics);
        }
    }

    /**
     * Picks text for the code, then lets the backup prompt override it for every code except 11
     * and -1. For example, code 2 with useBackupServer set shows the backup prompt, not the HTTP
     * text. The result is wrapped to screenWidth-40 with the base font.
     */
    private Vector wrapStatusText(int code) {
        switch (code) {
            case -2:
                statusText = "正在尝试cmwap(uniwap)连网...";
                break;

            case -1:
                statusText = "无法连接到服务器!";
                break;

            case 1:
                statusText = "正在尝试cmnet(uninet)连网...";
                break;

            case 2:
                statusText = "正在尝试HTTP连网...";
                break;

            case 3:
                statusText = "正在尝试cmwap(uniwap)连网...";
                break;

            case 4:
                statusText = "正在检测可用网络\r\n请耐心等待...";
                break;

            case 11:
                statusText = "正在退出程序...";
                break;
        }

        if (this.useBackupServer && 11 != code && -1 != code) {
            statusText = "连接失败,按\"确定\"连接备份服务器...";
        }
        Vector vector = new Vector();
        BaseUI.wrapText(AppConfig.getBaseFont(), AppConfig.screenWidth - 40,
                statusText, vector);

        return vector;
    }

    /**
     * Fills the bottom bar, then draws each half as an outer rounded rectangle with an inner one 1
     * px smaller, so the outer colour shows as a border.
     */
    private void paintButtons(Graphics graphics) {
        graphics.setFont(Font.getFont(0, 0, AppConfig.fontSize));
        int titleHeight = AppConfig.getTitleHeight();
        int buttonTop = AppConfig.screenHeight -
                AppConfig.getTitleHeight();

        graphics.setColor(getBackgroundColor());
        graphics.fillRect(0, buttonTop, AppConfig.screenWidth, titleHeight);
        graphics.setColor(10474237);
        graphics.fillRoundRect(0, buttonTop,
                AppConfig.screenWidth / 2, titleHeight, 8, 8);
        graphics.fillRoundRect(AppConfig.screenWidth / 2, buttonTop,
                AppConfig.screenWidth / 2, titleHeight, 8, 8);
        // The pressed flag is consumed here, so a tap highlights the button for a single frame.
        if (this.leftPressed) {
            this.leftPressed = false;
            graphics.setColor(2915525);
        } else {
            graphics.setColor(931418);
        }
        graphics.fillRoundRect(1, buttonTop + 1,
                AppConfig.screenWidth / 2 - 2, titleHeight - 2, 8, 8);
        if (this.rightPressed) {
            this.rightPressed = false;
            graphics.setColor(2915525);
        } else {
            graphics.setColor(931418);
        }
        graphics.fillRoundRect(AppConfig.screenWidth / 2 + 1, buttonTop + 1,
                AppConfig.screenWidth / 2 - 2, titleHeight - 2, 8, 8);
        graphics.setColor(16777215);
        // Labels follow keyPressed: with a backup prompt and no info page, the left key confirms;
        // otherwise it toggles the menu.
        if (this.useBackupServer && !this.infoOpen) {
            graphics.drawString("确定", AppConfig.screenWidth / 4,
                    buttonTop +
                            (titleHeight - AppConfig.fontHeight) / 2, 17);
        } else {
            graphics.drawString("菜单", AppConfig.screenWidth / 4,
                    buttonTop +
                            (titleHeight - AppConfig.fontHeight) / 2, 17);
        }
        // The right key shows cancel whenever a menu or info page is open to close, matching the
        // branch order in keyPressed.
        if (this.infoOpen || this.menuVisible) {
            graphics.drawString("取消", AppConfig.screenWidth -
                            AppConfig.screenWidth / 4,
                    buttonTop + (titleHeight - AppConfig.fontHeight) / 2,
                    17);
        } else {
            graphics.drawString("退出", AppConfig.screenWidth -
                            AppConfig.screenWidth / 4,
                    buttonTop + (titleHeight - AppConfig.fontHeight) / 2,
                    17);
        }
    }

    /**
     * Clears the whole screen, then draws each non-empty row centred at y=(row+2)*height. Row 1
     * gets its own colour; with hasHighlight, rows 1 and 2 use a large font and move down 10 and 5
     * px. For example, with height 16, row 0 is at y=32 and a highlighted row 1 at y=58.
     */
    private void paintMessages(Graphics graphics) {
        String[] msgs = this.messages;

        graphics.setColor(16777215);
        graphics.fillRect(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
        int height = graphics.getFont().getHeight();
        Font font = graphics.getFont();

        for (int row = 0; row < msgs.length; row++) {
            if (row == 1) {
                graphics.setColor(255);
            } else {
                graphics.setColor(16711680);
            }
            if (row == 1 && this.hasHighlight) {
                graphics.setFont(Font.getFont(0, 0, Font.SIZE_LARGE));
                if (msgs[row] != null && msgs[row].length() > 0) {
                    graphics.drawString(
                            msgs[row],
                            AppConfig.screenWidth / 2,
                            ((row + 2 + 0) * height) + 10,
                            17);
                }
                graphics.setFont(font);
            } else if (row == 2 && this.hasHighlight) {
                graphics.setFont(Font.getFont(0, 0, Font.SIZE_LARGE));
                if (msgs[row] != null && msgs[row].length() > 0) {
                    graphics.drawString(
                            msgs[row],
                            AppConfig.screenWidth / 2,
                            ((row + 2 + 0) * height) + 5,
                            17);
                }
                graphics.setFont(font);
            } else {
                graphics.setFont(Font.getFont(0, 0, AppConfig.fontSize));
                if (msgs[row] != null && msgs[row].length() > 0) {
                    graphics.drawString(
                            msgs[row], AppConfig.screenWidth / 2,
                            ((row + 2 + 0) * height) + 0, 17);
                }
            }
        }
        // Restores the font that was active on entry, because the last normal row leaves the app
        // font size set.
        graphics.setFont(font);
    }

    /**
     * First-time setup is guarded by the shared AppConfig.initialized flag. Logo settings load
     * before the screen metrics, and the metrics before the layout values that read screenWidth
     * and screenHeight. infoPage exists only after this block runs.
     */
    public final void paint(Graphics graphics) {
        if (!AppConfig.initialized) {
            loadLogoInfo();
            AppConfig.updateScreenMetrics(this);
            AppConfig.initialized = true;
            layoutBounds[0] = 0;
            // For example, with screenHeight 320, fontHeight 14 and a 30 px title: 320 - 5*15 - 30
            // = 215.
            layoutBounds[1] = AppConfig.screenHeight - 5 *
                    (AppConfig.fontHeight + 1) - AppConfig.getTitleHeight();
            layoutBounds[2] = AppConfig.screenWidth / 2;
            layoutBounds[3] = AppConfig.screenHeight - AppConfig.getTitleHeight();
            int contentHeight = AppConfig.getContentHeight();
            this.infoPage = new PagedTextPanel(0, 0, contentHeight,
                    AppConfig.screenWidth);
            this.infoPage.setCanvas(this);
            this.infoPage.text = "信息提示";
        }
        // Called on every paint, but only the first call arms the timer.
        scheduleTimer();
        if (this.splashMode) {
            paintSplash(graphics);
        } else {
            paintMessages(graphics);
        }
    }

    /**
     * Branches are checked in priority order: the exit guard, right soft key, left soft key, open
     * menu, open info page, then the bare splash.
     */
    public final void keyPressed(int keyCode) {
        if (exiting) {
            return;
        }
        // Closes the topmost layer first (menu, then info page); with neither open, it shows the
        // exit state, arms the timer, asks the midlet to exit and blocks further keys.
        if (keyCode == AppConfig.keySoftRight) {
            if (this.menuVisible) {
                this.menuVisible = false;
            } else if (this.infoOpen) {
                this.infoOpen = false;
            } else {
                setConnectState(11);
                scheduleTimer();
                this.midlet.exit();
                exiting = true;
            }
        } else if (keyCode == AppConfig.keySoftLeft) {
            if (this.useBackupServer && !this.infoOpen && !this.menuVisible) {
                // Recursing with fire reaches the last branch below, which clears the backup flag
                // and moves to the next connection.
                keyPressed(AppConfig.keyFire);
            } else {
                this.menuVisible = !this.menuVisible;
            }
        } else if (this.menuVisible && this.menu != null) {
            // Fire opens the info page with the selected text; for items 2 to 4, showInfoText
            // closes it again and a dialog appears instead. Item 1 keeps the download text open
            // behind the update form.
            if (keyCode == AppConfig.keyFire) {
                this.menuVisible = false;
                this.infoOpen = true;
                showInfoText(this.menu.selected);
                if (this.menu.selected == 6) { // about
                    // Assigned only here, so once "about" has been opened the flag stays true for
                    // later info pages.
                    this.detailAvailable = this.infoOpen;
                } else if (this.menu.selected == 1) { // auto update
                    new UpdateForm(HexinMidlet.GetMidlet().getDisplay(), this, updateUrl) {
                        public final void onExit() {
                            // Restores full-screen mode when the update form exits.
                            StartupCanvas.this.setFullScreenMode(true);
                        }
                    }.display();
                } else if (this.menu.selected == 2) { // server select
                    AppConfig.showChoiceServer(this.midlet.getDisplay(),
                            this);
                } else if (this.menu.selected == 3) { // network select
                    AppConfig.showNetConfig(this.midlet.getDisplay(),
                            this);
                } else if (this.menu.selected == 4) { // restore defaults
                    AppConfig.showDeleteDialog(this.midlet.getDisplay(),
                            this);
                }
            } else {
                // Any key other than fire goes to the menu for navigation.
                this.menu.keyPressed(keyCode);
            }
        } else if (this.infoOpen) {
            this.infoPage.keyPressed(keyCode);
            if (keyCode == AppConfig.keyPound &&
                    this.detailAvailable) {
                // Pound appends client info only after "about" has enabled it.
                this.infoPage.appendText(AppConfig.getClientInfo());
            }
        } else {
            this.menuVisible = false;
            this.infoOpen = false;
            // On the bare splash, fire clears the backup prompt, advances NetworkConnection, asks
            // the midlet for the next connection and shows state -2.
            if (keyCode == AppConfig.keyFire) {
                this.useBackupServer = false;
                NetworkConnection.advance();
                this.midlet.connectNext();
                setConnectState(-2);
            }
        }
        this.repaint();
    }

    /**
     * Maps menu index to text: 0 and 1 to slots 0 and 1, 5 to slot 2, 6 to slot 3. Indices 2 to 4
     * fall through to default, which appends an empty string and closes the info page.
     */
    private void showInfoText(int index) {
        switch (index) {
            case 0:
                this.infoPage.appendText(infoTexts[0]);
                return;

            case 1:
                this.infoPage.appendText(infoTexts[1]);
                return;

            case 2:
            case 3:
            case 4:
            default:
                if (index == 5) {
                    this.infoPage.appendText(infoTexts[2]);
                } else if (index == 6) {
                    this.infoPage.appendText(infoTexts[3]);
                } else {
                    this.infoPage.appendText("");
                    this.infoOpen = false;
                }
        }
    }

    /**
     * A soft button is the bottom strip fontHeight+1 px high, with a 10 px dead zone on each side
     * of centre. A press only sets a highlight flag; the action happens on release.
     */
    public final void pointerPressed(int x, int y) {
        if (x < AppConfig.screenWidth / 2 - 10 &&
                y > AppConfig.screenHeight - (AppConfig.fontHeight + 1)) {
            this.leftPressed = true;
        } else if (x > AppConfig.screenWidth / 2 + 10 &&
                y > AppConfig.screenHeight - (AppConfig.fontHeight + 1)) {
            this.rightPressed = true;
        } else if (this.menuVisible && this.menu != null && this.menu.isInside(x, y)) {
            this.menu.pointerPressed(x, y);
        } else if (this.infoOpen) {
            this.infoPage.pointerPressed(x, y);
        }
        this.repaint();
    }

    public final void pointerReleased(int x, int y) {
        if (x < AppConfig.screenWidth / 2 - 10 &&
                y > AppConfig.screenHeight - (AppConfig.fontHeight + 1)) {
            // Returns early because keyPressed already repaints.
            keyPressed(AppConfig.keySoftLeft);
            return;
        } else if (x > AppConfig.screenWidth / 2 + 10 &&
                y > AppConfig.screenHeight - (AppConfig.fontHeight + 1)) {
            keyPressed(AppConfig.keySoftRight);
            return;
        } else if (this.menuVisible && this.menu != null && this.menu.isInside(x, y)) {
            this.menu.pointerReleased(x, y);
        } else if (this.infoOpen) {
            this.infoPage.pointerReleased(x, y);
            // A tap in the top-left 10x10 corner does what the pound key does.
            if (this.detailAvailable && x > 0 &&
                    x < 10 &&
                    y > 0 && y < 10) {
                this.infoPage.appendText(AppConfig.getClientInfo());
            }
        } else {
            // Taps outside every active region return without repainting.
            return;
        }
        this.repaint();
    }

    public final void pointerDragged(int x, int y) {
        if (this.infoOpen) {
            // Dragging moves the info page; it is passed on only while the page is open.
            this.infoPage.pointerMoved(x, y);
        }
        this.repaint();
    }

    /**
     * Reads the "logoinfo" record as UTF-8 and pulls tagged values from it; if the record is
     * absent, the defaults stay. Colours drop their first two characters and parse as hex, so
     * "0x102030" becomes 1056816. An exception keeps the fields set so far, and later fields keep
     * their old values.
     */
    private static void loadLogoInfo() {
        try {
            String logoXml = null;
            byte[] data;

            if ((data = PacketStream.loadFromRecords("logoinfo")) ==
                    null) {
                return;
            }
            String xml = new String(data, "UTF-8");
            logoXml = FixedPoint.extractTag(xml, "logoinfo");
            logoName = FixedPoint.extractTag(logoXml, "name");
            AppConfig.logoText = FixedPoint.extractTag(logoXml, "text");
            backgroundColor = Integer.parseInt(
                    FixedPoint.extractTag(logoXml, "bgcolor").substring(2),
                    16);
            textColor = Integer.parseInt(
                    FixedPoint.extractTag(logoXml, "ftcolor").substring(2),
                    16);
            updateUrl = FixedPoint.extractTag(logoXml, "update_url");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
