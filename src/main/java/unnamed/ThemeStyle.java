/*
 * Holds the colours for the title bar, buttons, control buttons and scroller. Each field starts
 * from a built-in default and is overwritten from the "style" record when that record exists. The
 * constructor runs loadStyle once. The XML is read section by section, each value looked up inside
 * its section and parsed as hex after its first two characters are dropped.
 */
package unnamed;

public final class ThemeStyle {

    /**
     * Never changed in this class, so loadStyle always ignores its argument and reads the stored
     * record.
     */
    private boolean useDefaultStyle = true;
    public int titleFillStyle = 931418;
    public int titleFontColor = 16777215;
    public int titleBgColor = 6059972;
    public int buttonBoardColor = 10474239;
    public int buttonBgColor = 931418;
    public int buttonFontColor = 16777215;
    public int ctrlBgColor = 2111354;
    public int ctrlBgFocusColor = 2915525;
    public int ctrlBoardColor = 7444735;
    public int ctrlFontColor = 16777215;
    public int scrollerBorderColor = 128;
    public int scrollerBgPrimary = 8947848;
    public int scrollerBgSecondary = 16777215;
    public int scrollerTbPrimary = 931418;
    public int scrollerTbSecondary = 2915525;

    public ThemeStyle() {
        // A parse failure stops loading partway: fields assigned before it keep their new values,
        // later ones keep their defaults, and the exception is only printed.
        try {
            loadStyle(null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void loadStyle(byte[] data) throws Exception {
        if (useDefaultStyle) {
            data = PacketStream.loadFromRecords("style");
        }
        // With no stored record, every field keeps its initializer value.
        if (data != null) {
            String xml = new String(data, "UTF-8");

            String titleXml = FixedPoint.extractTag(xml, "title");
            // Lookups are nested, so bgcolor under title and bgcolor under button are taken from
            // different section texts.
            String bgcolor = FixedPoint.extractTag(titleXml, "bgcolor");
            // substring(2) drops two leading characters and the rest is read as base 16, so
            // "0x00FF00" gives 65280; a value shorter than two characters or with a non-hex digit
            // throws.
            titleBgColor = Integer.parseInt(bgcolor.substring(2), 16);
            String fillstyle = FixedPoint.extractTag(titleXml, "fillstyle");
            titleFillStyle = Integer.parseInt(fillstyle.substring(2), 16);
            String ftcolor = FixedPoint.extractTag(titleXml, "ftcolor");
            titleFontColor = Integer.parseInt(ftcolor.substring(2), 16);

            // focus colours are parsed but not stored
            String buttonXml = FixedPoint.extractTag(xml, "button");
            String boardcolor = FixedPoint.extractTag(buttonXml, "boardcolor");
            buttonBoardColor = Integer.parseInt(boardcolor.substring(2), 16);
            String boardfocuscolor = FixedPoint.extractTag(buttonXml, "boardfocuscolor");
            // The result is discarded but still parsed, so a malformed focus colour stops loading
            // as a stored one would, leaving ctrlButton and scroller at their defaults.
            Integer.parseInt(boardfocuscolor.substring(2), 16);
            String buttonBg = FixedPoint.extractTag(buttonXml, "bgcolor");
            buttonBgColor = Integer.parseInt(buttonBg.substring(2), 16);
            String bgfocuscolor = FixedPoint.extractTag(buttonXml, "bgfocuscolor");
            Integer.parseInt(bgfocuscolor.substring(2), 16);
            String buttonFont = FixedPoint.extractTag(buttonXml, "ftcolor");
            buttonFontColor = Integer.parseInt(buttonFont.substring(2), 16);
            String ftfocuscolor = FixedPoint.extractTag(buttonXml, "ftfocuscolor");
            Integer.parseInt(ftfocuscolor.substring(2), 16);

            String ctrlButtonXml = FixedPoint.extractTag(xml, "ctrlButton");
            String ctrlBtnBg = FixedPoint.extractTag(ctrlButtonXml, "bgcolor");
            ctrlBgColor = Integer.parseInt(ctrlBtnBg.substring(2), 16);
            String ctrlBtnBgFocus = FixedPoint.extractTag(ctrlButtonXml, "bgfocuscolor");
            ctrlBgFocusColor = Integer.parseInt(ctrlBtnBgFocus.substring(2), 16);
            String ctrlBtnBoard = FixedPoint.extractTag(ctrlButtonXml, "boardcolor");
            ctrlBoardColor = Integer.parseInt(ctrlBtnBoard.substring(2), 16);
            String ctrlBtnFont = FixedPoint.extractTag(ctrlButtonXml, "ftcolor");
            ctrlFontColor = Integer.parseInt(ctrlBtnFont.substring(2), 16);

            // keyboard colours are parsed but not stored
            String keyboardXml = FixedPoint.extractTag(xml, "keyboard");
            String bgColor = FixedPoint.extractTag(keyboardXml, "backgroundColor");
            // Likewise, a malformed keyboard entry stops loading before any scroller colour is
            // read.
            Integer.parseInt(bgColor.substring(2), 16);
            String fontColor = FixedPoint.extractTag(keyboardXml, "fontColor");
            Integer.parseInt(fontColor.substring(2), 16);
            String boardColor = FixedPoint.extractTag(keyboardXml, "boardColor");
            Integer.parseInt(boardColor.substring(2), 16);
            String hlBoard = FixedPoint.extractTag(keyboardXml, "highLightBoardColor");
            Integer.parseInt(hlBoard.substring(2), 16);
            String hlBg = FixedPoint.extractTag(keyboardXml, "highLightBackgroundColor");
            Integer.parseInt(hlBg.substring(2), 16);
            String hlFont = FixedPoint.extractTag(keyboardXml, "highLightFontColor");
            Integer.parseInt(hlFont.substring(2), 16);
            String titleBg = FixedPoint.extractTag(keyboardXml, "titleBackgroundColor");
            Integer.parseInt(titleBg.substring(2), 16);
            String titleFont = FixedPoint.extractTag(keyboardXml, "titleFontColor");
            Integer.parseInt(titleFont.substring(2), 16);
            String chgBg = FixedPoint.extractTag(keyboardXml, "changeBackgroundColor");
            Integer.parseInt(chgBg.substring(2), 16);
            String chgFont = FixedPoint.extractTag(keyboardXml, "changeFontColor");
            Integer.parseInt(chgFont.substring(2), 16);
            String txtBg = FixedPoint.extractTag(keyboardXml, "textBackgroundColor");
            Integer.parseInt(txtBg.substring(2), 16);
            String txtFont = FixedPoint.extractTag(keyboardXml, "textFontColor");
            Integer.parseInt(txtFont.substring(2), 16);

            // Read last, so these colours take effect only if every earlier section parsed.
            String scrollerXml = FixedPoint.extractTag(xml, "scroller");
            String border = FixedPoint.extractTag(scrollerXml, "border");
            scrollerBorderColor = Integer.parseInt(border.substring(2), 16);
            String bgPrimary = FixedPoint.extractTag(scrollerXml, "bg_primary");
            scrollerBgPrimary = Integer.parseInt(bgPrimary.substring(2), 16);
            String bgSecondary = FixedPoint.extractTag(scrollerXml, "bg_secondary");
            scrollerBgSecondary = Integer.parseInt(bgSecondary.substring(2), 16);
            String tbPrimary = FixedPoint.extractTag(scrollerXml, "tb_primary");
            scrollerTbPrimary = Integer.parseInt(tbPrimary.substring(2), 16);
            String tbSecondary = FixedPoint.extractTag(scrollerXml, "tb_secondary");
            scrollerTbSecondary = Integer.parseInt(tbSecondary.substring(2), 16);
        }
    }
}
