/*
 * Holds the client's global settings in static fields, fills them from key=value text, rebuilds a
 * menu item table from a stored resource record, and reads the server address list. loadConfig
 * merges three sources into one table with lowercased keys: the bundled config file, numbered
 * application properties, then the saved "config" record store. Later sources overwrite earlier
 * keys, and applyConfig then copies the recognized keys into fields. saveConfig writes a subset
 * back in the form loadConfig reads. loadResources and buildItemList splice stored records with
 * defaultItems and set itemOffset, which the update*Item label methods depend on.
 */
package unnamed;

import app.HexinMidlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.TimeZone;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;

import page.ChoiceServer;
import page.DialogForm;
import page.NetConfigForm;

public final class AppConfig
{
    public static boolean initialized = false;
    public static String logoPath = "/hexinlogo.png";
    public static String miniLogoPath = "/minilogo2.png";
    public static boolean blinkOn = false;
    /**
     * getCurrentTime returns this when it is non-empty and only computes the clock when it is null
     * or empty.
     */
    public static String cachedTime = "";
    public static String appName = "";
    public static String logoText = "";
    public static String serverInfo = "";
    /**
     * Set once in the static block from the platform system property, then sent by buildHeader.
     */
    public static String platformParam;
    /**
     * These parameter strings are joined line by line in buildHeader; applyConfig can replace for,
     * app and the extra entry.
     */
    public static String netParam = "net=1";
    public static String appParam = "app=W800g";
    public static String extraParam = "";
    public static String customParam = "";
    public static String forParam = "for=ths2008_high";
    public static String sourceParam = "sourceid=0";
    public static String spParam = "spcode=9588000";
    public static String channelParam = "channelid=0";
    public static String clientVersionName = "";
    public static String buildMajor = "06";
    public static String buildMinor = "00";
    public static String versionName = "7.20";
    public static boolean highEdition = true;
    /**
     * Stored under BLOCKSOCKET by saveConfig and read back from the blocksocket key.
     */
    public static int blockSocket = -1;
    public static int defaultConnectMode = 3;
    public static int fileBlockSize = 40960;
    public static int maxFileSize = 40960;
    /**
     * Number of records loaded from the "resource" store; 0 means the default item table is used
     * alone.
     */
    public static int resourceCount = 0;
    /**
     * Active item table: either defaultItems itself, or the loaded records followed by copies of
     * defaultItems[1..14], sized resourceCount + defaultItems.length - 1.
     */
    public static DataRecord[] items;
    /**
     * Shift that lets the fixed defaultItems positions 3, 4 and 6 find their copies after
     * splicing; it is offset - 1 because defaultItems[0] is not copied.
     */
    public static int itemOffset = 0;
    public static boolean realDataEnabled = true;
    public static boolean saveAccountEnabled = true;
    /**
     * Positions in defaultItems listed by the root record; buildItemList appends them, shifted, to
     * the loaded record with pageCode 18.
     */
    public static final char systemItems[] = {1, 14, 3, 4, 6, 2, 5, 9};
    /**
     * Child position lists of default records; buildItemList adds offset - 1 to the copies, e.g.
     * {10, 9} becomes {14, 13} when offset is 5.
     */
    public static final char[][] softKeyItems = {{10, 9}, {11, 9}};
    /**
     * '\b' and '\f' are positions 8 and 12, the two records that hold softKeyItems.
     */
    public static final char[][] softKeyGroups = {{ '\b' }, { '\f'}};
    /**
     * Fallback table used when no resource data loads; the labels of entries 3, 4 and 6 are
     * rewritten by the update*Item methods.
     */
    public static DataRecord defaultItems[] =
    {
        new DataRecord(25165824, "", appName, systemItems),
        new DataRecord(134283238, "\u7F51\u7EDC\u8BBE\u7F6E", "", null),
        new DataRecord(134283239, "\u6307\u6807\u53C2\u6570", "", null),
        new DataRecord(134283237, "", "", null),
        new DataRecord(134283235, "", "", null),
        new DataRecord(134283242, "\u6062\u590D\u7F3A\u7701", "", null),
        new DataRecord(134283246, "", "", null),
        new DataRecord(579076096, "", appName, softKeyGroups[0]),
        new DataRecord(25559040, "", "", softKeyItems[0]),
        new DataRecord(134283233, "\u8FD4\u56DE", "", null),
        new DataRecord(134283240, "\u786E\u5B9A", "", null),
        new DataRecord(134283236, "\u4FDD\u5B58", "", null),
        new DataRecord(25559040, "", "", softKeyItems[1]),
        new DataRecord(579076096, "", "", softKeyGroups[1]),
        new DataRecord(134283234, "\u670D\u52A1\u5668\u9009\u62E9", "", null)
    };
    /**
     * fontSize and smallFontSize are MIDP size codes passed to Font.getFont (8 is
     * Font.SIZE_SMALL), not pixel sizes.
     */
    public static int fontSize = 8;
    public static int smallFontSize = 8;
    public static boolean touchScreen = false;
    public static boolean pendingRefresh = false;
    public static boolean fullScreen = false;
    public static boolean fullPaintEnabled = true;
    /**
     * Screen and font metrics keep these defaults until updateScreenMetrics measures a real canvas
     * or applyConfig sets them.
     */
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    public static int fontHeight = 14;
    public static int fontWidth = 10;
    public static int smallFontHeight = 12;
    public static int smallFontWidth = 8;
    public static int asciiCharWidth = 8;
    /**
     * Set to 1.5 times fontHeight; getTitleHeight uses it as the title height on touch screens.
     */
    public static int commandHeight = 0;
    public static int lineHeight = 0;
    public static boolean keyRepeatEnabled = true;
    public static int marginSize = 10;
    /**
     * Device key codes, each of which applyConfig can override from a config key.
     */
    public static int keyMenu = -99;
    public static int keyBack = -100;
    public static int keyFire = -5;
    public static int keyCancel = -8;
    public static int keyUp = -1;
    public static int keyDown = -2;
    public static int keyLeft = -3;
    public static int keyRight = -4;
    public static int keyStar = '*';
    public static int keyPound = '#';
    public static int keySoftLeft = -6;
    public static int keySoftRight = -7;
    /**
     * Starts as a copy of keyCancel in the static block; the edit_clear key can give it its own
     * value.
     */
    public static int keyEditClear;
    public static boolean cancelOnBack = false;
    public static boolean softKeysVisible = true;
    public static int softKeyMode = 0;
    public static Command leftCommand = null;
    public static Command rightCommand = null;
    public static ThemeStyle theme;
    /**
     * Plain 0xRRGGBB colour values assigned in the static block.
     */
    public static int colorWhite;
    public static int colorBlack;
    public static int colorYellow;
    public static int colorTitleBlue;
    public static int colorLightBlue;
    public static int colorNavy;
    public static int colorCream;
    public static int colorTransparent;
    /**
     * Lazy cache of the "hand" record store, filled by getHandBytes.
     */
    private static byte[] handBytes;
    /**
     * Filled by loadAddress with lowercased keys; loadAddress only adds entries, so keys from an
     * earlier call stay unless overwritten.
     */
    public static Hashtable addressParams = new Hashtable();

    /**
     * Runs once when the class loads; if the platform property is missing,
     * StringBuffer.append(null) yields "type=null".
     */
    static
    {
        platformParam = (new StringBuffer()).append("type=").append(System.getProperty("microedition.platform")).toString();
        keyEditClear = keyCancel;
        theme = new ThemeStyle();
        colorWhite = 0xffffff;
        colorBlack = 0;
        colorYellow = 0xffff00;
        colorTitleBlue = 0x5c77c4;
        colorLightBlue = 0xa0c2ff;
        colorNavy = 0xe2d85;
        colorCream = 0xfff600;
        colorTransparent = 0;
    }

    /**
     * Joins the parameters with CRLF, appParam appearing both second and last and progid fixed at
     * 801; with defaults it begins "net=1\r\napp=W800g\r\n\r\nfor=ths2008_high", the empty
     * extraParam giving a blank line.
     */
    public static String buildHeader()
    {
        return (new StringBuffer()).append(netParam).append("\r\n").append(appParam).append("\r\n").append(extraParam).append("\r\n").append(forParam).append("\r\n").append(platformParam).append("\r\n").append(sourceParam).append("\r\n").append(spParam).append("\r\n").append(channelParam).append("\r\n").append("progid=").append(801).append("\r\n").append(customParam).append("\r\n").append(appParam).append("\r\n").toString();
    }

    /**
     * Face 0 and style 0 are Font.FACE_SYSTEM and Font.STYLE_PLAIN, so only fontSize varies.
     */
    public static Font getBaseFont()
    {
        return Font.getFont(0, 0, fontSize);
    }

    /**
     * Touch screens reserve a command-sized title, others one text line: with fontHeight 14 this
     * is 21 on touch (via commandHeight) and 15 otherwise.
     */
    public static int getTitleHeight()
    {
        if(touchScreen)
            return commandHeight;
        else
            return fontHeight + 1;
    }

    /**
     * Replaces any configured metrics with values measured from the fonts and the given canvas.
     * fontWidth is taken from a CJK character and asciiCharWidth from 'A'; e.g. fontHeight 14
     * gives commandHeight 21 and lineHeight 15.
     */
    public static void updateScreenMetrics(Canvas canvas)
    {
        Font font = Font.getFont(0, 0, fontSize);
        fontHeight = font.getHeight();
        fontWidth = font.charWidth('\u540C');
        asciiCharWidth = font.charWidth('A');
        Font font1 = Font.getFont(0, 0, smallFontSize);
        smallFontHeight = font1.getHeight();
        smallFontWidth = font1.charWidth('A');
        commandHeight = fontHeight * 3 / 2;
        screenWidth = canvas.getWidth();
        screenHeight = canvas.getHeight();
        lineHeight = fontHeight + 1;
    }

    public static void loadConfig()
    {
        byte readBuf[] = null;
        StringBuffer buf = new StringBuffer();
        Hashtable table = new Hashtable();
        InputStream resStream = null;
        int startPos = 0;
        int endPos = 0;
        // sources in order: bundled config file, application properties, saved record store
        for(int i = 0; i < 3; i++)
        {
            try
            {
                // Pass 0: the configure property, if set, is a directory prefix, e.g. "/res" gives
                // "/res/config.ini".
                if(i == 0)
                {
                    String s = HexinMidlet.GetMidlet().getAppProperty("configure");
                    if(s == null)
                        s = "/config.ini";
                    else
                        s = (new StringBuffer()).append(s).append("/config.ini").toString();
                    // A missing resource returns null, so the read below throws and the catch ends
                    // only this pass.
                    resStream = (HexinMidlet.GetMidlet()).getClass().getResourceAsStream(s);
                    ByteArrayOutputStream s2 = new ByteArrayOutputStream();
                    int byteRead;
                    while((byteRead = resStream.read()) != -1) 
                    {
                        s2.write(byteRead);
                    }
                    resStream.close();
                    readBuf = s2.toByteArray();
                    // Passes the bytes through FixedPoint.xorEvenBytes, the same transform
                    // saveConfig applies before storing.
                    readBuf = FixedPoint.xorEvenBytes(readBuf);
                    // The bundled file is parsed from byte 2, while the stored record below is
                    // parsed from byte 0.
                    startPos = 2;
                    endPos = readBuf.length;
                } else
                if(i == 1)
                {
                    // Pass 1: configCount gives N, and properties config1..configN each hold one
                    // key=value; e.g. config1 = "FOR=abc" stores "for" -> "abc". Missing entries,
                    // and entries with no '=' or '=' first, are ignored.
                    String s1 = HexinMidlet.GetMidlet().getAppProperty("configCount");
                    if(s1 == null)
                    {
                        continue;
                    }
                    int k = 1;
                    int l = Integer.parseInt(s1);
                    do{
                        if(k > l)
                            break;
                        String t = (new StringBuffer()).append("config").append(String.valueOf(k)).toString();
                        t = HexinMidlet.GetMidlet().getAppProperty(t);
                        if(t != null)
                        {
                            int position = t.indexOf('=');
                            if(position > 0)
                            {
                                String key = t.substring(0, position);
                                String value = t.substring(position + 1);
                                key = key.toLowerCase();
                                table.put(key, value);
                            }
                        }
                        k++;
                    } while(true);
                    // Application properties are already split into pairs, so the line parser
                    // below is skipped.
                    continue;
                } else
                {
                    // Pass 2: the record saved by saveConfig; a null result skips the pass.
                    readBuf = FixedPoint.xorEvenBytes(PacketStream.loadFromRecords("config"));
                    if(readBuf == null)
                    {
                        continue;
                    }
                    startPos = 0;
                    endPos = readBuf.length;
                }
                // readLineFromBytes puts the next line in buf and returns the position after it.
                // Lines starting with '#' and lines without '=' after the first character are
                // skipped.
                while(startPos < endPos) 
                {
                    startPos = FixedPoint.readLineFromBytes(buf, readBuf, startPos, endPos);
                    String line = buf.toString();
                    int pos;
                    if((line == null || !line.startsWith("#")) && (pos = line.indexOf('=')) > 0)
                    {
                        String config_key = line.substring(0, pos);
                        String config_value = line.substring(pos + 1);
                        // Keys are lowercased, so saved names such as WAP_CONNECT match the
                        // lowercase lookups in applyConfig.
                        config_key = config_key.toLowerCase();
                        // All passes share this table, so for a duplicate key the saved record
                        // wins over application properties, which win over the bundled file.
                        table.put(config_key, config_value);
                    }
                }
            }
            catch(Exception e)
            {
                // A failure ends only the current pass; pairs already put in the table stay and
                // the loop moves to the next source.
                e.printStackTrace();
            }
        }
        // The merged table goes to FileListManager before applyConfig copies values into this
        // class's fields.
        FileListManager.loadDeviceConfig(table);
        applyConfig(table);
    }

    /**
     * Builds "HH:mm" in the fixed GMT+08:00 zone with zero padding, e.g. 9:05 gives "09:05".
     */
    public static String getCurrentTime()
    {
        String time = cachedTime;
        if(time == null || time.length() == 0)
        {
            StringBuffer timeBuf = new StringBuffer();
            int i = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00")).get(Calendar.HOUR_OF_DAY);
            if(i < 10)
                timeBuf.append((new StringBuffer()).append("0").append(i).toString());
            else
                timeBuf.append(i);
            timeBuf.append(":");
            i = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00")).get(Calendar.MINUTE);
            if(i < 10)
                timeBuf.append((new StringBuffer()).append("0").append(i).toString());
            else
                timeBuf.append(i);
            time = timeBuf.toString();
        }
        return time;
    }

    /**
     * Writes eight KEY=value lines covering network, account, socket, screen, name and server
     * settings. Any exception is swallowed and nothing is saved.
     */
    public static void saveConfig()
    {
        try
        {
            StringBuffer configBuf = new StringBuffer();
            configBuf.append((new StringBuffer()).append("WAP_CONNECT=").append(ServerConfig.wapConnect).append("\r\n").toString());
            configBuf.append((new StringBuffer()).append("NEEDREALDATA=").append(realDataEnabled).append("\r\n").toString());
            configBuf.append((new StringBuffer()).append("SAVEACCOUNT=").append(saveAccountEnabled).append("\r\n").toString());
            configBuf.append((new StringBuffer()).append("BLOCKSOCKET=").append(blockSocket).append("\r\n").toString());
            configBuf.append((new StringBuffer()).append("FULLSCREEN=").append(fullScreen).append("\r\n").toString());
            configBuf.append((new StringBuffer()).append("APP_NAME=").append(appName).append("\r\n").toString());
            configBuf.append((new StringBuffer()).append("SERVER_INFO=").append(serverInfo).append("\r\n").toString());
            configBuf.append((new StringBuffer()).append("SelectNetEnable=").append(ServerConfig.selectNetEnabled).append("\r\n").toString());
            // Each char is written as a 2-byte field, so the byte array is twice the text length
            // before xorEvenBytes is applied.
            char s1[] = configBuf.toString().toCharArray();
            int j = 0;
            byte data[] = new byte[s1.length * 2];
            for(int i = 0; i < s1.length; i++)
            {
                PacketStream.writeLittleEndian(s1[i], data, j, 2);
                j += 2;
            }
            data = FixedPoint.xorEvenBytes(data);
            PacketStream.saveToRecords("config", data, 0, data.length);
        }
        catch(Exception e)
        {
        }
    }

    /**
     * Each key present in the table overrides its field; absent keys leave defaults alone. String
     * values go through unquote. A non-numeric value for an int key makes parseInt throw, which
     * skips all later keys and propagates out of loadConfig.
     */
    private static void applyConfig(Hashtable configTable)
    {
        String configValue = null;
        if((configValue = (String)configTable.get("app_name")) != null)
            appName = unquote(configValue);
        if((configValue = (String)configTable.get("server_info")) != null)
            serverInfo = unquote(configValue);
        if((configValue = (String)configTable.get("for")) != null)
            forParam = (new StringBuffer()).append("for=").append(unquote(configValue)).toString();
        if((configValue = (String)configTable.get("")) != null)
            extraParam = (new StringBuffer()).append("").append(unquote(configValue)).toString();
        if((configValue = (String)configTable.get("app")) != null)
            appParam = (new StringBuffer()).append("app=").append(unquote(configValue)).toString();
        if((configValue = (String)configTable.get("m_bsendtobuf")) != null)
            parseBoolean(configValue);
        if((configValue = (String)configTable.get("blocksocket")) != null)
            blockSocket = parseInt(configValue);
        // These settings are written to ServerConfig rather than stored here.
        if((configValue = (String)configTable.get("wap_connect")) != null)
            ServerConfig.wapConnect = parseBoolean(configValue);
        if((configValue = (String)configTable.get("gateway")) != null)
            ServerConfig.gateway = configValue;
        if((configValue = (String)configTable.get("needrealdata")) != null)
            realDataEnabled = parseBoolean(configValue);
        if((configValue = (String)configTable.get("saveaccount")) != null)
            saveAccountEnabled = parseBoolean(configValue);
        if((configValue = (String)configTable.get("m_binitsize")) != null)
            parseBoolean(configValue);
        if((configValue = (String)configTable.get("selectnetenable")) != null)
            ServerConfig.selectNetEnabled = parseBoolean(configValue);
        // updateScreenMetrics replaces the screen and font values whenever it runs.
        if((configValue = (String)configTable.get("screenwidth")) != null)
            screenWidth = parseInt(configValue);
        if((configValue = (String)configTable.get("screenheight")) != null)
            screenHeight = parseInt(configValue);
        if((configValue = (String)configTable.get("fontheight")) != null)
            fontHeight = parseInt(configValue);
        if((configValue = (String)configTable.get("fontwidth")) != null)
            fontWidth = parseInt(configValue);
        if((configValue = (String)configTable.get("smallfontheight")) != null)
            smallFontHeight = parseInt(configValue);
        if((configValue = (String)configTable.get("smallfontwidth")) != null)
            smallFontWidth = parseInt(configValue);
        if((configValue = (String)configTable.get("fontsize")) != null)
            fontSize = parseInt(configValue);
        if((configValue = (String)configTable.get("ALPHAFONTSIZE")) != null)
            fontWidth = parseInt(configValue);
        if((configValue = (String)configTable.get("fontwidth")) != null)
            fontWidth = parseInt(configValue);
        if((configValue = (String)configTable.get("file_block")) != null)
            fileBlockSize = parseInt(configValue);
        if((configValue = (String)configTable.get("maxfilesize")) != null)
            maxFileSize = parseInt(configValue);
        if((configValue = (String)configTable.get("")) != null)
            cancelOnBack = parseBoolean(configValue);
        if((configValue = (String)configTable.get("")) != null)
            softKeysVisible = parseBoolean(configValue);
        if((configValue = (String)configTable.get("m_bfullpaint")) != null)
            fullPaintEnabled = parseBoolean(configValue);
        if((configValue = (String)configTable.get("fullscreen")) != null)
            fullScreen = parseBoolean(configValue);
        if((configValue = (String)configTable.get("commandhight")) != null)
            parseInt(configValue);
        if((configValue = (String)configTable.get("")) != null)
            keyFire = parseInt(configValue);
        if((configValue = (String)configTable.get("cancel")) != null)
            keyCancel = parseInt(configValue);
        if((configValue = (String)configTable.get("")) != null)
            keyUp = parseInt(configValue);
        if((configValue = (String)configTable.get("down")) != null)
            keyDown = parseInt(configValue);
        if((configValue = (String)configTable.get("left")) != null)
            keyLeft = parseInt(configValue);
        if((configValue = (String)configTable.get("right")) != null)
            keyRight = parseInt(configValue);
        if((configValue = (String)configTable.get("soft_left")) != null)
            keySoftLeft = parseInt(configValue);
        if((configValue = (String)configTable.get("soft_right")) != null)
            keySoftRight = parseInt(configValue);
        if((configValue = (String)configTable.get("edit_clear")) != null)
            keyEditClear = parseInt(configValue);
    }

    /**
     * Space left after the title and one bottom row; with defaults on a non-touch screen, 320 - 15
     * - 15 = 290.
     */
    public static int getContentHeight()
    {
        return screenHeight - getTitleHeight() - getRowHeight();
    }

    public static int getFontLineHeight()
    {
        return fontHeight + 1;
    }

    public static int getRowHeight()
    {
        return fontHeight + 1;
    }

    /**
     * Only a case-insensitive "true" gives true, so "TRUE" is true but "yes" or "1" is false.
     */
    private static boolean parseBoolean(String configValue)
    {
        if(configValue == null)
            return false;
        if(configValue.toUpperCase().compareTo("TRUE") == 0)
            return true;
        else
            return false;
    }

    /**
     * Null gives 0; any other non-numeric text, including surrounding spaces, makes
     * Integer.parseInt throw NumberFormatException.
     */
    public static int parseInt(String configValue)
    {
        if(configValue == null)
            return 0;
        else
            return Integer.parseInt(configValue);
    }

    /**
     * Returns the text between the first two double quotes, e.g. "\"My App\" x" gives "My App";
     * with fewer than two quotes the value comes back unchanged. The value must not be null.
     */
    private static String unquote(String configValue)
    {
        int startPos = configValue.indexOf('"');
        int endPos = configValue.indexOf('"', startPos + 1);
        if(startPos >= 0 && endPos >= 0)
            configValue = configValue.substring(startPos + 1, endPos);
        return configValue;
    }

    /**
     * Uses a "checkfile" marker to detect an unfinished earlier load. If the marker is still
     * present, the resource store is dropped. Otherwise the marker is written, the store is
     * parsed, and the marker is removed. It always returns true; buildItemList runs with whatever
     * count results.
     */
    public static boolean loadResources()
    {
        try
        {
            if(!(isCheckFileEmpty()))
                throw new Exception("DataLenError");
            writeCheckFile();
            byte data[];
            if((data = PacketStream.loadFromRecords("resource")) != null && data.length > 0)
            {
                ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
                // Total byte count before parsing, used as an upper bound when checking
                // resourceCount.
                int i = inputStream.available();
                // Record layout: a string field, a 2-byte count of 4-byte ids, a 2-byte record
                // count, then that many DataRecords.
                buildMinor = PacketStream.readStringField(inputStream);
                BaseUI.resourceIds = new int[PacketStream.readIntField(inputStream, 2)];
                for(int j = 0; j < BaseUI.resourceIds.length; j++)
                    BaseUI.resourceIds[j] = PacketStream.readIntField(inputStream, 4);

                resourceCount = PacketStream.readIntField(inputStream, 2);
                if(resourceCount <= 0 || resourceCount >= i)
                    throw new Exception("DataLenError");
                // Room for the loaded records plus copies of defaultItems[1..14], which
                // buildItemList places after them.
                items = new DataRecord[(resourceCount + defaultItems.length) - 1];
                for(int j = 0; j < resourceCount; j++)
                    items[j] = DataRecord.read(inputStream);

            }
            deleteCheckFile();
        }
        catch(Exception e)
        {
            // Any parse failure resets to the default table and deletes both the resource store
            // and the marker, so the next start begins clean.
            resourceCount = 0;
            items = null;
            buildMinor = "00";
            PacketStream.deleteStores("resource");
            deleteCheckFile();
        }
        buildItemList(resourceCount);
        return true;
    }

    private static void deleteCheckFile()
    {
        String checkFileName = "checkfile";
        PacketStream.deleteStores(checkFileName);
    }

    /**
     * True when the marker store is missing or empty; a read failure also counts as empty.
     */
    private static boolean isCheckFileEmpty()
    {
        boolean empty = true;
        byte data[] = null;
        String checkFileName = "checkfile";
        try
        {
            data = PacketStream.loadFromRecords(checkFileName);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        if(data != null && data.length > 0)
            empty = false;
        return empty;
    }

    /**
     * Marker contents are only tested for being non-empty; its character count is used as the byte
     * count.
     */
    private static void writeCheckFile()
    {
        try
        {
            String Strcheck = "loading";
            PacketStream.saveToRecords("checkfile", Strcheck.getBytes(), 0, Strcheck.length());
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * buildItemList runs before resourceCount changes because it compares child positions against
     * the previous count.
     */
    public static void setResourceCount(int count)
    {
        buildItemList(count);
        resourceCount = count;
    }

    /**
     * Splices loaded records with the defaults: the record with pageCode 18 gains links to them,
     * and copies of defaultItems[1..] go from items[offset] on. defaultItems[m] lands at
     * items[offset + m - 1], so every position is shifted by offset - 1. items must hold at least
     * offset + 14 entries.
     */
    public static void buildItemList(int offset)
    {
        // With no loaded items or a zero offset, the shared defaultItems array itself becomes the
        // table.
        if(items == null || items.length == 0 || offset == 0)
        {
            items = defaultItems;
            refreshItems();
            return;
        }
        int at = -1;
        // Searches only the first offset entries; if no record there has pageCode 18, the table is
        // left as it is and the labels are not refreshed.
        for(int j = 0; j < offset && at < 0; j++)
            if(items[j].pageCode == 18)
                at = j;

        if(at < 0)
            return;
        DataRecord rec = items[at];
        char chars[] = rec.chars;
        char newChars[] = new char[chars.length + systemItems.length];
        int j = 0;
        boolean flag = false;
        for(; j < chars.length; j++)
        {
            newChars[j] = chars[j];
            // Positions at or beyond the old resourceCount point into the appended defaults and
            // are moved by the change in count, in place in chars.
            if(chars[j] >= resourceCount)
            {
                chars[j] = (char)((chars[j] + offset) - resourceCount);
                flag = true;
            }
        }

        // If any position was moved, the record already links to the defaults, so the moved list
        // is kept and systemItems are not appended again.
        if(flag)
        {
            newChars = chars;
        } else
        {
            for(int k = 0; k < systemItems.length; k++)
            {
                // e.g. offset 5: systemItems entry 1 becomes 5, the slot holding the copy of
                // defaultItems[1].
                newChars[j] = (char)((systemItems[k] + offset) - 1);
                j++;
            }

        }
        rec.chars = newChars;
        int indexPos = offset - 1;
        for(int k = 0; k < defaultItems.length - 1; k++)
        {
            DataRecord item = defaultItems[k + 1].copy();
            // Copies let the shifted child lists be changed without editing the defaultItems
            // entries.
            items[offset + k] = item;
            if(item.chars != null)
            {
                for(int i2 = 0; i2 < item.chars.length; i2++)
                {
                    item.chars[i2] += indexPos;
                }

            }
        }

        // Makes items[3 + itemOffset] the copy of defaultItems[3], e.g. offset 5 gives itemOffset
        // 4 and items[7].
        itemOffset = offset - 1;
        refreshItems();
    }

    /**
     * Writes the current fullScreen, saveAccountEnabled and realDataEnabled states into their item
     * labels; needed after items or itemOffset change.
     */
    private static void refreshItems()
    {
        updateFullScreenItem();
        updateSaveAccountItem();
        updateRealDataItem();
    }

    public static void updateRealDataItem()
    {
        // Picks one of two fixed labels depending on realDataEnabled.
        DataRecord item = items[3 + itemOffset];
        item.key = realDataEnabled ? "\u5B9E\u65F6\u6570\u636E\u5DF2\u5F00\u542F" : "\u5B9E\u65F6\u6570\u636E\u5DF2\u505C\u6B62";
    }

    public static void updateSaveAccountItem()
    {
        // Picks one of two fixed labels depending on saveAccountEnabled.
        DataRecord item = items[4 + itemOffset];
        item.key = saveAccountEnabled ? "\u59D4\u6258\u5E10\u53F7\u4FDD\u5B58\u5DF2\u5F00\u542F" : "\u59D4\u6258\u5E10\u53F7\u4FDD\u5B58\u5DF2\u5173\u95ED";
    }

    public static void updateFullScreenItem()
    {
        // The label shows the opposite action: one text while fullScreen is off, the other while
        // it is on.
        DataRecord item = items[6 + itemOffset];
        item.key = !fullScreen ? "\u5168\u5C4F\u663E\u793A" : "\u9000\u51FA\u5168\u5C4F";
    }

    public static byte[] getHandBytes()
    {
        // A failed or empty load leaves the cache null, so the store is read again on the next
        // call.
        if(handBytes == null)
            try
            {
                handBytes = PacketStream.loadFromRecords("hand");
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        return handBytes;
    }

    /**
     * Returns {0, contentHeight, screenWidth, rowHeight}, the one-row strip just below the content
     * area; with defaults {0, 290, 240, 15}.
     */
    public static int[] getViewport()
    {
        return (new int[] {
            0, getContentHeight(), screenWidth, getRowHeight()
        });
    }

    /**
     * Tries the system property names in order and returns the first non-null value, or null if
     * none is set.
     */
    public static String getImei()
    {
        String imei = null;
        if(imei == null)
            imei = System.getProperty("IMEI");
        if(imei == null)
            imei = System.getProperty("imei");
        if(imei == null)
            imei = System.getProperty("phone.IMEI");
        if(imei == null)
            imei = System.getProperty("com.nokia.mid.imei");
        if(imei == null)
            imei = System.getProperty("com.sonyericsson.imei");
        if(imei == null)
            imei = System.getProperty("com.sonyericsson.IMEI");
        return imei;
    }

    /**
     * Builds CRLF-separated lines: a heading, then the version fields with empty lines between
     * them, then the init info. The current address and port are added while connected, followed
     * by the decoded "address" store. A failed address read prints a trace but keeps the text
     * already built.
     */
    public static String getClientInfo()
    {
        StringBuffer clientInfoBuf = new StringBuffer();
        clientInfoBuf.append("\u5BA2\u6237\u7AEF\u7684\u7248\u672C\u53F7:").append("\r\n");
        clientInfoBuf.append(clientVersionName).append("\r\n");
        clientInfoBuf.append("").append("\r\n");
        clientInfoBuf.append(buildMajor).append("\r\n");
        clientInfoBuf.append("").append("\r\n");
        clientInfoBuf.append(versionName).append("\r\n");
        clientInfoBuf.append("").append("\r\n");
        clientInfoBuf.append(buildMinor).append("\r\n");
        clientInfoBuf.append("").append("\r\n");
        clientInfoBuf.append(HexinMidlet.GetMidlet().getInitInfo()).append("\r\n");
        if(HexinMidlet.isConnected)
        {
            clientInfoBuf.append("").append("\r\n");
            clientInfoBuf.append(NetworkConnection.address).append(":").append(NetworkConnection.port).append("\r\n");
        }
        clientInfoBuf.append("");
        try
        {
            byte data[] = PacketStream.loadFromRecords("address");
            String addrStr = new String(FixedPoint.xorEvenBytes(data), "UTF-8");
            clientInfoBuf.append(addrStr);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return clientInfoBuf.toString();
    }

    /**
     * A saved address store is decoded and parsed. Without one, a single server from ServerConfig
     * is registered under index 0, and the select limit is set to 1.
     */
    public static void initAddress()
    {
        byte data[] = null;
        try
        {
            data = PacketStream.loadFromRecords("address");
        }
        catch(Exception e)
        {
            data = null;
        }
        if(data != null)
        {
            data = FixedPoint.xorEvenBytes(data);
            loadAddress(data);
        } else
        {
            NetworkConnection.setSelectLimit(1);
            NetworkConnection.putConfig("httpaddr0", ServerConfig.httpHost);
            NetworkConnection.putConfig("httpport0", (new StringBuffer()).append("").append(ServerConfig.httpPort).toString());
            NetworkConnection.putConfig("tcpaddr0", ServerConfig.tcpHost);
            NetworkConnection.putConfig("tcpport0", (new StringBuffer()).append("").append(ServerConfig.tcpPort).toString());
        }
    }

    /**
     * Takes bytes already passed through xorEvenBytes. The whole text is lowercased before
     * splitting, so both keys and values end up lowercase. '#' lines and lines without '=' after
     * the first character are skipped.
     */
    public static void loadAddress(byte data[])
    {
        if(data == null)
            return;
        int startPos = 0;
        String s0 = "";
        String key;
        try
        {
            s0 = new String(data, "UTF-8");
            s0 = s0.toLowerCase();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        int endPos = data.length;
        StringBuffer buf = new StringBuffer();
        String line = null;
        while(startPos < endPos) 
        {
            startPos = FixedPoint.readLineFromString(buf, s0, startPos, endPos);
            line = buf.toString();
            if(line == null)
                break;
            if(line.length() > 0 && line.charAt(0) == '#')
                continue;
            int pos = line.indexOf('=');
            if(pos > 0)
            {
                key = line.substring(0, pos);
                String value = line.substring(pos + 1);
                key = key.toLowerCase();
                addressParams.put(key, value);
            }
        }

        String countStr;
        // addcount sets selectLimit and connectfirst sets selectOffset, each 0 when absent; a
        // non-numeric value throws before selectServer runs.
        if((countStr = (String)addressParams.get("addcount")) == null)
            NetworkConnection.selectLimit = 0;
        else
            NetworkConnection.selectLimit = Integer.parseInt(countStr);
        if((countStr = (String)addressParams.get("connectfirst")) == null)
            NetworkConnection.selectOffset = 0;
        else
            NetworkConnection.selectOffset = Integer.parseInt(countStr);
        NetworkConnection.selectServer();
    }

    /**
     * Returns the decoded address text, or null when the store is missing or cannot be read.
     */
    public static String readAddress()
    {
        StringBuffer sBuf = new StringBuffer();
        try
        {
            byte data[] = PacketStream.loadFromRecords("address");
            String s = new String(FixedPoint.xorEvenBytes(data), "UTF-8");
            sBuf.append(s);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return null;
        }
        return sBuf.toString();
    }

    public static void showNetConfig(Display display, Displayable parent)
    {
        NetConfigForm configFrm = new NetConfigForm(display, parent) {

            // Reconnects only when the form closes with save set; leaving without saving changes
            // nothing.
            public final void onExit(boolean save)
            {
                if(save)
                    HexinMidlet.GetMidlet().ReConnect();
            }

        };
        configFrm.display();
    }

    public static void showDeleteDialog(Display display, Displayable parent)
    {
        DialogForm dialog = new DialogForm(display, parent, "", "\u60A8\u5373\u5C06\u5220\u9664\u7CFB\u7EDF\u4FDD\u5B58\u7684\u4FE1\u606F,\u5220\u9664\u540E\u4F1A\u81EA\u52A8\u5173\u95ED\u7A0B\u5E8F,\u60A8\u60F3\u8981\u7EE7\u7EED\u5417? \n") {

            // Deletes every record store listed for the suite, then exits whether or not deletion
            // failed.
            public final void onAccept()
            {
                try
                {
                    String s[] = RecordStore.listRecordStores();
                    if(s != null)
                    {
                        for(int i = 0; i < s.length; i++)
                            PacketStream.deleteStores(s[i]);

                    }
                }
                catch(Exception erro) { }
                HexinMidlet.GetMidlet().exit();
            }

            // Cancelling closes the dialog and deletes nothing.
            public final void onCancel()
            {
            }

        };
        dialog.display();
    }

    public static void showChoiceServer(Display display, Displayable parent)
    {
        ChoiceServer dialog = new ChoiceServer(display, parent) {
            // Nothing extra runs when the server choice closes.
            public final void onExit()
            {
            }
        };
        dialog.display();
    }

    public static void showChoiceServerEx(Display display, Displayable parent, boolean reconnect)
    {
        // Same as showChoiceServer, except the reconnect flag is passed to ChoiceServer.
        ChoiceServer dialog = new ChoiceServer(display, parent, reconnect) {

            public final void onExit()
            {
            }

        };
        dialog.display();
    }

}
