/*
 * Parses UTF-8 text made of <tag>value</tag> pairs into a configuration chosen by page code. The
 * group inside <fgid{pageCode}> supplies a hex mode, a decimal sub type and a count of hex type
 * entries, or parse returns null when the group is absent.
 */
package unnamed;

public final class FgConfig{ 
    public int mode; 
    public int subType; 
    public int[] types; 
    /**
     * Returns the text between the first opening tag and the first closing tag. Returns null when
     * either tag is absent or the closing tag does not come after the end of the opening tag.
     */
    private static final String extractTag(String str, String tag) { 
        String tagB = "<" + tag + ">"; 
        String tagE = "</" + tag + ">"; 
        int pos_b = str.indexOf(tagB) + tagB.length(); 
        int pos_e = str.indexOf(tagE); 
        if (str.indexOf(tagB) >= 0 && pos_e >= 0 && pos_e > pos_b) { 
            return str.substring(pos_b, pos_e); 
        } 
        return null; 
    } 
    public static final FgConfig parse(byte[] data, int pageCode) 
            throws Exception { 
        String str = new String(data, "UTF-8"); 
        String group = extractTag(str, "fgid" + pageCode); 
        if (group == null) { 
            return null; 
        } 
        FgConfig config = new FgConfig(); 
        // substring(2) drops a two-character prefix before hex parsing, so "0x1A" gives 26.
        config.mode = Integer.parseInt(extractTag(group, "fgmode").substring(2), 16); 
        config.subType = Integer.parseInt(extractTag(group, "fgSub")); 
        int number = Integer.parseInt(extractTag(group, "fgcount")); 
        int[] types = new int[number]; 
        // Types are read from fgtype1 through fgtype{count}. A missing tag makes extractTag return
        // null, and the substring call then throws.
        for (int i = 0; i < number; ++i) { 
            types[i] = Integer 
                    .parseInt(extractTag(group, "fgtype" + (i + 1)).substring( 
                            2), 16); 
        } 
        config.types = types; 
        return config; 
    } 
}
