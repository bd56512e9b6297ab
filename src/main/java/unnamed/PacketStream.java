/*
 * Builds outgoing packets in a growable byte buffer and supplies the little-endian field codec and
 * the record-store persistence used elsewhere. A packet starts as createPacket's 13-byte header,
 * and callers then append fields. send encrypts everything from offset 29, patches the hex length
 * into the header, appends a timing word and check value in HTTP mode, and then queues or sends
 * the buffer. The static field helpers share the scratch and charBuf arrays.
 */
package unnamed;

import app.HexinMidlet;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class PacketStream extends ByteArrayOutputStream
{

    public PacketStream(int bufSize)
    {
        super(bufSize);
    }
    /**
     * Creates a packet holding the 13-byte header: four 0xfd marker bytes,
     * eight '0' characters reserved for the hex length and a zero byte.
     */
    public static PacketStream createPacket() {
        PacketStream  s = new PacketStream(1024);
        for (int i=0; i<4; i++) {
            s.write(0xfd);
        }
        for (int i=0; i<8; i++) {
            s.write('0');
        }
        s.write(0);
        return s;
    }
    /**
     * Writes the length of everything after the 13-byte header as hex text
     * ending at offset 12; with isStatic the length minus 16 is also stored
     * little-endian at offset 25.
     */
    private void writeHeader(boolean isStatic) {
        // Header bytes are not counted. For example, size 61 gives dataLen 48 and hex "30", which
        // lands at offsets 10 and 11, so the header text reads "00000030".
        int dataLen = size() - 13;
        String hex = Integer.toHexString(dataLen);
        int len = hex.length();
        System.arraycopy(hex.getBytes(), 0, super.buf, 12 - len, len);
        if (isStatic) {
            // bodyLen equals size minus 29, the same region send encrypts. For dataLen 48 the
            // value 32 goes into offsets 25 to 28, and packets shorter than 29 bytes skip this
            // step.
            int bodyLen = dataLen - 16;
            if (bodyLen < 0) {
                return;
            }
            writeLittleEndian(bodyLen, buf, 25, 4);
        }
    }
    /**
     * Encrypts the packet body, fills in the header and hands the packet
     * to the connection.
     * @param conn the connection on which to send the packet
     * @param isStatic whether the body length is also written at offset 25
     * @return the result of queueing or sending, or false if conn is null
     *         or RSA encryption fails
     */
    public final boolean send(NetworkConnection conn, boolean isStatic) {
        if (null == conn) {
            return false;
        }
        // len is the body length past the 29-byte prefix, measured before any padding is added.
        int len = size() - 29;
        byte[] ret = null;
        switch (HexinMidlet.GetMidlet().GetCryptType()) {
            case HexinMidlet.CRYPT_DES:{
                // pad the body to a multiple of 8 bytes for DES
                int partLen = len % 8;
                // For example, len 13 gives partLen 5, so three zeros are appended and the body
                // becomes 16 bytes.
                if (partLen > 0) {
                    for (int i = partLen; i < 8; i++) {
                        write(0);
                    }
                }
                // The DES cipher runs in place over the padded body starting at offset 29.
                HexinMidlet.GetMidlet().m_pDes.crypt(buf, 29, size(), true);
            }break;
            case HexinMidlet.CRYPT_RSA:
                // The default DES key is set from the plain body before RSA encryption. The RSA
                // result must be at least len bytes or the send fails. When it is longer, zeros
                // are written to grow size() by the difference so the copy at offset 29 fits.
                HexinMidlet.GetMidlet().SetDefDesKey(buf, 29, len);
                ret = HexinMidlet.GetMidlet().RSAPublicEncrypt(buf, 29, len);
                if (ret != null && ret.length >= len) {
                    for (int i = len; i < ret.length; i++) {
                        write(0);
                    }
                    System.arraycopy(ret, 0, buf, 29, ret.length);
                } else {
                    return false;
                }
                break;
            default:
                break;
        }
        // The header is written after padding and encryption so its lengths describe the final
        // body.
        writeHeader(isStatic);
        // In HTTP mode, a round-trip-time word and a 4-byte check value over the whole packet are
        // appended. This happens after writeHeader, so neither is counted in the header lengths.
        if (BaseUI.isHttpMode()) {
            byte[] newBuf = new byte[4];
            writeLittleEndian((int)conn.getRoundTripTime(), newBuf, 0, 4);
            write(newBuf,0,4);
            newBuf = HexinMidlet.VerifyData(buf, 0, size(), 4);
            write(newBuf,0,4);
        }
        // Either path hands over the live buffer together with the current size.
        if (BaseUI.queueSend) {
            return conn.queue(buf, size());
        }
        return conn.send(buf, size());
    }
    /**
     * Always writes the body length at offset 25.
     */
    public final boolean send(NetworkConnection conn) {
        return send(conn, true);
    }
    /**
     * Holds at most four bytes per call and is shared by writeIntField and readIntField.
     */
    public static byte[] scratch = new byte[4];
    /**
     * Stores the data in one or more record stores named fileName,
     * fileName~1, fileName~2 and so on, replacing their old records.
     */
    public static boolean saveToRecords(String fileName,byte[] buff, int fromPos, int len) throws Exception {
        String recode;
        RecordStore oFile = null;
        RecordEnumeration enumeration;
        int nDataLen;
        int nCur = 0;

        int nOffSet = fromPos;
        int nLeft = 0;

        int frameNum = 0;
        recode = null;
        // step records how far the save got, so the error message can report it.
        int step=0;
        try
        {
            while (len > 0) 
            {
                recode = fileName;
                if (frameNum > 0) {
                    recode += "~" + (frameNum);
                }
                // Each store holds at most maxFileSize bytes. For example, with maxFileSize 1000
                // and len 2500 the stores fileName, fileName~1 and fileName~2 receive 1000, 1000
                // and 500 bytes.
                nDataLen = len > AppConfig.maxFileSize ? AppConfig.maxFileSize : len;
                len -= nDataLen;
                frameNum ++;
                step=1;
                oFile = RecordStore.openRecordStore(recode, true);
                step=4;
                if (oFile != null) {
                    step=5;
                    try{
                        // All existing records are deleted before adding, so the store holds only
                        // this save's data.
                        enumeration = oFile.enumerateRecords(null, null, false);
                        step=6;
                    } catch (Exception e) {
                        return false;
                    }
                    while(enumeration != null && enumeration.hasNextElement()) {
                        step=7;
                        int recordId = enumeration.nextRecordId();
                        step=8;
                        oFile.deleteRecord(recordId);
                    }
                    step=9;
                    if (buff != null) {
                        int nSubLen;
                        nCur = nOffSet + nDataLen;
                        nLeft = nDataLen;
                        step=11;
                        // blocks are added from the end of the data backwards
                        while (nLeft > 0) 
                        {
                            step=12;
                            // For example, a 1000-byte chunk with fileBlockSize 300 is added as
                            // records of 300, 300, 300 and 100 bytes. The first record taken is
                            // the chunk's last 300 bytes.
                            nSubLen = nLeft > AppConfig.fileBlockSize ? AppConfig.fileBlockSize : nLeft;
                            nCur -= nSubLen;
                            step=13;
                            oFile.addRecord(buff, nCur, nSubLen);
                            step=15;
                            nLeft -= nSubLen;
                        }
                    }
                    step=16;
                    nOffSet += nDataLen;
                    oFile.closeRecordStore();
                    oFile = null;
                    step=17;
                } 
            }
            // Deletes the store that follows the last one written, which an earlier, longer save
            // may have left behind. A missing store is ignored.
            deleteStore(fileName + "~" + frameNum);
            return true;


        }
        catch (Exception e){
            // Any failure shows step, the offsets and the store name, then returns false. The
            // finally block closes a store left open.
            HexinMidlet.GetUI().showMessage("异常"+step, "配置数据存储异常,可能导致软件无法正常使用,请重新安装软件.错误信息:nLeft="+nLeft+" nCur="+nCur+" nOffSet="+nOffSet+"\n" + e.toString()+"\n" + recode);
        } finally {
            if (oFile != null){
                try{
                    oFile.closeRecordStore();
                } catch (Exception ex){
                }
            }
        }
        return false;
    }
    /**
     * Reads the data written by saveToRecords. If the first record store
     * cannot be opened, the bundled resource "/" + fileName + ".png" is read
     * instead.
     */
    public static byte[] loadFromRecords(String fileName) throws Exception {
        String recode;
        byte[] retInfo;
        ByteArrayOutputStream infoStream = new ByteArrayOutputStream();
        InputStream resIS;
        ByteArrayOutputStream m_ImageStream;
        int frameNum = 0;
        int step = 0;
        recode = null;
        RecordStore oFile = null;
        RecordEnumeration nEnumeration;
        // Each pass reads one store in the chain. Once step is 1, the first open has failed and
        // the bundled resource is returned instead.
        while (true) {
            try {
                if(step==1) {					
                    resIS = HexinMidlet.GetMidlet().getClass().getResourceAsStream("/" + fileName + ".png");
                    if(null == resIS)
                    {
                        return null;
                    }
                    m_ImageStream = new ByteArrayOutputStream();
                    int nByte;
                    while ((nByte = resIS.read()) != -1)
                    {
                        m_ImageStream.write(nByte);
                    }
                    retInfo = m_ImageStream.toByteArray();
                    resIS.close();
                    return retInfo;
                }
                recode = fileName;
                if (frameNum > 0) {
                    recode += "~" + (frameNum);
                }
                frameNum ++;
                byte[] rectMap;
                // Opening without create throws when the store does not exist, which ends the
                // chain or triggers the fallback.
                oFile = RecordStore.openRecordStore(recode, false);	
                nEnumeration = oFile.enumerateRecords(null,null,false);
                int totalLen = 0;
                int recLen = 0;
                while(nEnumeration.hasNextElement()) {
                    rectMap = nEnumeration.nextRecord();
                    recLen = rectMap == null ? 0 : rectMap.length;
                    totalLen += recLen;
                    if (recLen > 0) {
                        infoStream.write(rectMap);
                    }
                }
                oFile.closeRecordStore();
                // A store whose records total less than fileBlockSize is taken as the last one.
                // Otherwise the next ~n store is tried.
                if (totalLen < AppConfig.fileBlockSize) {
                    break;
                }
            } catch (Exception rsException) {
                // Only a failure on the first open, while oFile is still null, switches to the
                // resource fallback. Later failures keep the bytes gathered so far.
                if (step == 0 && oFile == null) {
                    step++;
                    continue;
                }
                break;
            }
        }
        // oFile still refers to the last store opened. Any error from closing it, including it
        // being already closed, is ignored.
        if(oFile != null) {
            try{
                oFile.closeRecordStore();
            }
            catch(Exception e) {}
        }

        retInfo = infoStream.toByteArray();
        // An empty result is reported as null.
        if (retInfo.length <= 0) {
            retInfo = null;
        }
        return retInfo;
    }
    public final void saveToStore(String fileName) throws Exception
    {
        // Saves the whole buffer, header included.
        saveToRecords(fileName, buf, 0, this.size());
    }
    /**
     * Deletes the base store and every store whose name starts with filename followed by '~'.
     */
    public static void deleteStores(String filename) {
        String []lstFiles;

        deleteStore(filename);
        lstFiles = RecordStore.listRecordStores();
        if (lstFiles != null && lstFiles.length > 0) {
            for (int i = 0; i < lstFiles.length; i++) {
                //是否是需要删除的文件
                if (lstFiles[i].startsWith(filename + "~")) {
                    deleteStore(lstFiles[i]);
                }
            }
        }
    }
    private static void deleteStore(String filename) {
        try {
            RecordStore.deleteRecordStore(filename);
        } catch (Exception e) {
        }
    }
    /**
     * Bytes are least significant first, so bytes 34 12 give 0x1234. A negative byte is lifted by
     * 256 to its unsigned value, and a len above 4 returns -1.
     */
    public static int readLittleEndian(byte[] buffer, int offset, int len)
    {
        if (len > 4)
        {
            return -1;
        }
        int val = 0;
        int i = offset + len - 1;
        while (i >= offset)
        {
            val = val << 8;
            if (buffer[i] < 0)
                val += 256;
            val += buffer[i--];
        }
        return val;
    }
    /**
     * Writes the low len bytes of val, least significant first. A len above 4 writes nothing.
     */
    public static void writeLittleEndian(int val, byte[] buffer, int offset, int len)
    {
        if (len > 4)
        {
            return ;
        }
        byte temp[] = new byte[4];
        temp[0] = (byte) val;
        temp[1] = (byte) (val >> 8);
        temp[2] = (byte) (val >> 16);
        temp[3] = (byte) (val >> 24);
        int i = 0;
        while (i < len)
        {
            buffer[offset + i] = temp[i];
            i ++;
        }
    }
    public static void writeIntField(OutputStream out, int val, int len) throws Exception
    {
        writeLittleEndian(val, scratch, 0, len);
        out.write(scratch, 0, len);
    }
    /**
     * Writes a 2-byte character count, then each char as a 2-byte little-endian code unit. A null
     * string is written the same way as an empty one.
     */
    public static void writeStringField(OutputStream out, String val) throws Exception
    {
        int len = 0;
        if (val != null) {
        	len = val.length();
       	}
        writeIntField(out, len, 2);
        int val_char;
        for (int i=0; i<len; i++) {
        	val_char = val.charAt(i);
        	if (val_char<0) {
        		val_char += 32768;
        	}
        	writeIntField(out, val_char, 2);
        }        
    }
    public static int readIntField(InputStream in, int len) throws Exception
    {
        // len must be at most 4, the size of scratch.
        in.read(scratch, 0, len);
        return readLittleEndian(scratch, 0, len);
    }
    /**
     * Both readChars overloads reuse and grow this array, so strings are built from it with an
     * explicit length.
     */
    public static char[] charBuf = new char[16];
    /**
     * Decodes nLen 2-byte code units starting at offset. A count of zero or less yields null
     * rather than an empty string.
     */
    public static String readChars(byte[] buf,int offset, int nLen) throws Exception
    {
        if (nLen <= 0)
        {
            return null;
        }
        if (charBuf.length < nLen)
        {
            charBuf = new char[nLen];
        }
        for (int i = 0; i < nLen; i++)
        {
            int val =  PacketStream.readLittleEndian(buf, offset, 2);
            charBuf[i] = (char) val;
            offset+=2;
        }

        return new String(charBuf, 0, nLen);
    }
    public static String readChars(InputStream in, int len) throws Exception
    {
        if (len <= 0)
        {
            return null;
        }
        if (charBuf.length < len)
        {
            charBuf = new char[len];
        }
        for (int i = 0; i < len; i++)
        {
            int val = readIntField(in, 2);
            charBuf[i] = (char) val;
        }
        return new String(charBuf, 0, len);
    }
    public static String readStringField(byte[] buf,int offset) throws Exception
    {
        // Reads a 2-byte count then that many chars, which is the layout writeStringField
        // produces.
        int len = PacketStream.readLittleEndian(buf, offset, 2);
        offset += 2;
        return readChars(buf, offset, len);
    }
    public static String readStringField(InputStream in) throws Exception
    {
        int len = readIntField(in, 2);
        return readChars(in, len);
    }
    public static void writeBytesField(OutputStream out, byte[] val) throws Exception
    {
        // null and empty arrays are both written as length 0, and readBytesField turns that back
        // into null.
        int len = val == null ? 0 : val.length;
        writeIntField(out, len, 2);
        if (len > 0)
        {
            out.write(val, 0, len);
        }
    }
    public static byte[] readBytesField(InputStream in) throws Exception
    {
        int len = readIntField(in, 2);
        byte[] body = null;
        if (len > 0)
        {
            body = new byte[len];
            in.read(body, 0, len);
        }
        return body;
    }
    public static byte[] readBytesField(InputStream in, int len) throws Exception
    {
        // Reads len raw bytes with no length prefix. A len of zero or less gives null.
        byte[] body = null;
        if (len > 0)
        {
            body = new byte[len];
            in.read(body, 0, len);
        }
        return body;
    }

}
