/*
 * Keeps a list of resource file entries, each a name, version and update time. The singleton loads
 * the list from the "filelist" record on first use and saves it back as XML after each received
 * update. Callers step through two query keys with currentKey and nextKey; each key builds a
 * RES_FILE/VER request string from the list. receiveUpdate reads one file from a stream, stores
 * its bytes in a record named after the file, stamps the matching entry and notifies the listener.
 * loadDeviceConfig separately reads key=value cells from the bundled device.ini resource.
 */
package unnamed;

import app.FileChangeListener;
import app.HexinMidlet;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

public final class FileListManager {

    public Vector files = new Vector();
    private static FileListManager instance;
    /**
     * Set once nextKey moves past the last key name; reset puts keyIndex back to 0 but leaves this
     * flag set.
     */
    public boolean exhausted = false;
    private int keyIndex = 0;
    private String[] keyNames = { "address", "all" };
    public String lastKey = null;
    public FileChangeListener listener;

    public static FileListManager getInstance() {
        if (instance == null) {
            instance = new FileListManager();
        }
        return instance;
    }

    private FileListManager() {
        init();
    }

    /**
     * If the list is missing or fails to parse, files stays the empty Vector from its initializer,
     * because loadFileList assigns files only after a complete parse.
     */
    private void init() {
        try {
            loadFileList();
        } catch (Exception ex) {
        }
    }

    public final void nextKey() {
        keyIndex++;
        if (keyIndex >= keyNames.length) {
            exhausted = true;
        }
    }

    /**
     * Returns the query for "address", then after one nextKey the query for "all"; once keyIndex
     * reaches 2 it returns null.
     */
    public final String currentKey() {
        if (keyIndex < keyNames.length) {
            return buildFileQuery(keyNames[keyIndex]);
        }
        return null;
    }

    public final void reset() {
        keyIndex = 0;
        lastKey = null;
    }

    /**
     * Returns null when key equals lastKey. For "all", every entry adds its name and version, each
     * followed by a comma: entries a.xml v2 and b.xml v3 give "RES_FILE=a.xml,b.xml,\nVER=2,3,".
     * Any other key adds only the first entry whose name contains it, with version "0". An empty
     * list yields "RES_FILE=\nVER=".
     */
    public final String buildFileQuery(String key) {
        if (lastKey != null && lastKey.equals(key)) {
            return null;
        }
        StringBuffer names = new StringBuffer("RES_FILE=");
        StringBuffer versions = new StringBuffer("VER=");
        if (files != null && files.size() > 0) {
            int count = files.size();
            if (key.equals("all")) {
                int i = 0;
                while (i < count) {
                    FileEntry entry = (FileEntry) files.elementAt(i);
                    names.append(entry.name);
                    names.append(',');
                    versions.append(entry.version);
                    versions.append(',');
                    i++;
                }
            } else {
                int i = 0;
                while (i < count) {
                    FileEntry entry = (FileEntry) files.elementAt(i);
                    if (entry.name.indexOf(key) >= 0) {
                        names.append(entry.name);
                        names.append(',');
                        versions.append("0");
                        versions.append(',');
                        break;
                    }
                    i++;
                }
            }
        }
        return names.toString() + "\n" + versions.toString();
    }

    /**
     * Reads a 2-byte name length, the name, a 2-byte version length, the version, a 4-byte data
     * length and the data; each string length is halved before readChars. A name without a dot
     * makes substring throw, and that exception, like every other one here, is swallowed, so
     * nothing is saved or reported.
     */
    public final void receiveUpdate(InputStream is) {
        try {
            if (is != null) {
                int nameLen = PacketStream.readIntField(is, 2);
                String name = PacketStream.readChars(is, nameLen / 2);
                int verLen = PacketStream.readIntField(is, 2);
                String version = PacketStream.readChars(is, verLen / 2);
                int dataLen = PacketStream.readIntField(is, 4);
                byte[] data = PacketStream.readBytesField(is, dataLen);
                int dotPos = name.indexOf('.');
                String fileName = name.substring(0, dotPos);
                PacketStream.saveToRecords(fileName, data, 0, dataLen);
                // Only an existing entry whose name matches exactly is changed, and its update
                // value becomes the current time in milliseconds as text; the list is saved even
                // when no entry matched.
                updateEntry(name, version, "" + System.currentTimeMillis());
                if (listener != null) {
                    listener.fileChanged(fileName);
                }
            }
        } catch (Exception ex) {
        }
    }

    private void loadFileList() throws Exception {
        byte[] data = PacketStream.loadFromRecords("filelist");
        if (data != null) {
            String xml = new String(data, "UTF-8");
            final short TAG_SIZE = (short) "file".length();
            int pos = xml.indexOf("< file>");
            int xmlLen = xml.length();
            int fileTagLen = 5 + TAG_SIZE * 2;
            Vector list = new Vector();
            FileEntry entry = null;
            while (pos < xmlLen) {
                String fileXml = FixedPoint.extractTagFrom(xml, "file", pos);
                String name = FixedPoint.extractTag(fileXml, "name");
                String version = FixedPoint.extractTag(fileXml, "version");
                String update = FixedPoint.extractTag(fileXml, "update");
                entry = new FileEntry(name, version, update);
                pos += fileXml.length() + fileTagLen;
                // An element that would end past the end of the text is dropped and ends the loop.
                if (pos > xmlLen) {
                    break;
                }
                list.addElement(entry);
            }
            files = list;
        }
    }

    /**
     * Each tag cell-i, for i from 1 to cellcount, holds key=value split at its first '=', so a
     * value may itself contain '='; keys are stored in lower case. Read and decode errors are only
     * printed, and parsing goes on with whatever text was obtained.
     */
    public static boolean loadDeviceConfig(Hashtable config) {
        InputStream is = HexinMidlet.GetMidlet().getClass().getResourceAsStream("/device.ini");
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int b;
        try {
            while ((b = is.read()) != -1) {
                buf.write(b);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        String xml = "";
        try {
            xml = new String(buf.toByteArray(), "UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        String cellCount = FixedPoint.extractTag(xml, "cellcount");
        int count = AppConfig.parseInt(cellCount);
        for (int i = 1; i <= count; i++) {
            String cellTag = "cell-" + i;
            String cell = FixedPoint.extractTag(xml, cellTag);
            int equalPos = cell.indexOf("=");
            String key = cell.substring(0, equalPos);
            String value = cell.substring(equalPos + 1, cell.length());
            config.put(key.toLowerCase(), value);
        }
        return true;
    }

    private void updateEntry(String name, String version, String update) {
        if (files != null && files.size() > 0) {
            int count = files.size();
            for (int i = 0; i < count; i++) {
                FileEntry entry = (FileEntry) files.elementAt(i);
                if (entry.name.equals(name)) {
                    entry.version = version;
                    entry.update = update;
                    break;
                }
            }
            saveFileList();
        }
    }

    /**
     * Rewrites the whole list into the "filelist" record. An empty list writes nothing, so the
     * stored record keeps its old contents.
     */
    private void saveFileList() {
        if (files != null && files.size() > 0) {
            StringBuffer buf = new StringBuffer();
            buf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            FileEntry entry;
            int count = files.size();
            for (int i = 0; i < count; i++) {
                entry = (FileEntry) files.elementAt(i);
                buf.append("<file>\n");
                buf.append("<name>");
                buf.append(entry.name);
                buf.append("</name>\n");
                buf.append("<version>");
                buf.append(entry.version);
                buf.append("</version>\n");
                buf.append("<update>");
                buf.append(entry.update);
                buf.append("</update>\n");
                buf.append("</file>\n");
            }
            byte[] data = buf.toString().getBytes();
            try {
                PacketStream.saveToRecords("filelist", data, 0, data.length);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public final static class FileEntry {

        public String name;
        public String version;
        public String update;

        public FileEntry(String name, String version, String update) {
            this.name = name;
            this.version = version;
            this.update = update;
        }
    }
}
