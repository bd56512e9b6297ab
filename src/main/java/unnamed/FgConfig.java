package unnamed;

public final class FgConfig{ 
    public int mode; 
    public int subType; 
    public int[] types; 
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
    public static final FgConfig parse(byte[] data, int seNum) 
            throws Exception { 
        String str = new String(data, "UTF-8"); 
        String tag_s = extractTag(str, "fgid" + seNum); 
        if (tag_s == null) { 
            return null; 
        } 
        FgConfig sysCS = new FgConfig(); 
        sysCS.mode = Integer.parseInt(extractTag(tag_s, "fgmode").substring(2), 16); 
        sysCS.subType = Integer.parseInt(extractTag(tag_s, "fgSub")); 
        int number = Integer.parseInt(extractTag(tag_s, "fgcount")); 
        int[] types = new int[number]; 
        for (int i = 0; i < number; ++i) { 
            types[i] = Integer 
                    .parseInt(extractTag(tag_s, "fgtype" + (i + 1)).substring( 
                            2), 16); 
        } 
        sysCS.types = types; 
        return sysCS; 
    } 
}
