/*
 * Decodes one stock data packet into row tables plus summary fields, and merges such packets into
 * an existing instance. parseSheet copies the bytes from the given position into un_parseData.
 * BuildDataBaseInfo then reads the fixed header, the per-column descriptors and the trailer block,
 * and for version 3.0 packets UncompressData replaces un_parseData with the unpacked, row-ordered
 * body. ensureCapacity must next size rows and extraRows from startRow, rowCount and colCount,
 * before any cell is written. Type 1 packets go through decodeCells and parseTrailer; type 2
 * packets go through decodeCharCells, which routes each cell via setRowValue, and ReadMinute5,
 * which reads the trailer's extension fields. mergeRows and appendRows copy rows from another
 * StockDataFile into this one.
 */
package unnamed;

import app.HexinMidlet;

/**
 * 股票历史交易数据文件处理类
 */
public final class StockDataFile
    extends TableDecoder {

  /** 未解析的文件数据 */
  public byte[] un_parseData = null;

  /** K线等数据 */
  public long[][] rows = null;
  /**
   * Four columns per row, indexed by the same absolute row number as rows; only the 0x853c,
   * 0x853e, 0x8540 and 0x8542 cell ids in setRowValue write here.
   */
  public long[][] extraRows = null;

  /** 成交金额，成交量精度（小数点后的位数） */
  public long ZEL = 0, NL = 0;
  /**
   * Set from extension field 0x8005 by setLongField, truncated to int.
   */
  public int LenTDBData = 0;
  /**
   * Filled from string entries 0x0004 and 0x0037 in the trailer parsed by ReadMinute5.
   */
  public String ZCode = null, ZName = null;

  /** 昨收 */
  public long prevClose = 0;
  /** 交易时段的起止时刻（分钟） */
  public int[] TimeSequence = null;
  /** 各交易时段的总分钟数 */
  public int TimeCount = 0;

  /** 成交额 */
  public long ZGL = 0;
  /** 成交笔数 */
  public int ChenJiaoBiShu = 0;

  /**
   * Shape (rows x cols) is read from the stream in ReadMinute5; setTableValue writes fixed row
   * indices 0 to 4 of it.
   */
  public long[][] leftAdjustRows = null; //复权表, 命令272/273切换
  /**
   * setTableValue writes row indices 0 to 2 of this table.
   */
  public long[][] rightAdjustRows = null; //复权表, 命令276/277切换
  public long ZGJ = 0; //最高价
  public long ZDJ = 0; //最低价

  /** 价格显示的小数位数 */
  public int precision = 2;
  /** 点阵网格图案的编码值, 0 表示不变 */
  public long dashColor = 0;
  /**
   * Set from extension field 0x8201; reset restores -1.
   */
  public int dataId = -1;
  /**
   * Set from extension field 0x8200.
   */
  public int TSDJG = 0;

  /** 标题 */
  private String header = null;
  /** 字段描述 */
  public String[] ColumnDescription = null;
  /**
   * Allocated with one slot per column of a block of type 4 or 5 in ReadMinute5; later matching
   * rows of that block overwrite earlier ones.
   */
  public long[] values = null;

  /** 类型 0x0013 的数据写入的列 */
  public static byte columnLimit = 5;

  /**
   * Starts from the same cleared state that reset produces.
   */
  public StockDataFile() {
    this.reset();
  }

  /**
   * 对象重置
   */
  public final synchronized void reset() {
    // Inherited header and row state is cleared before this class's own fields. ZGJ, ZDJ, ZGL,
    // ChenJiaoBiShu, values, precision and dashColor are not touched here and keep their values
    // across a reset.
    super.reset();
    un_parseData = null;
    ZEL = NL = 0;
    rows = null;
    extraRows = null;
    ZCode = null;
    ZName = null;
    prevClose = 0;
    TimeSequence = null;
    TimeCount = 0;
    leftAdjustRows = null;
    rightAdjustRows = null;
    dataId = -1;
    TSDJG = 0;
    header = null;
    ColumnDescription = null;
  }

  /**
   * Accepts only type 1 or 2. A negative Ver1 matches any minor version; for example CheckHead(3,
   * 0) needs exactly version 3.0, while CheckHead(3, -1) needs only major version 3.
   */
  private boolean CheckHead(short Ver0, short Ver1) {
    if (type != 2 && type != 1) {
      return false;
    }
    if (Ver1 >= 0) {
      if (versionMajor == Ver0 && versionMinor == Ver1) {
        return true;
      }
      else {
        return false;
      }
    }
    else {
      if (versionMajor == Ver0) {
        return true;
      }
      else {
        return false;
      }
    }
  }

  /**
   * 申请空间
   */
  public final void ensureCapacity() {
    if (type == 2) {
      // Exclusive end of the incoming rows; rows are stored at absolute indices, so the array
      // needs nMax entries even when startRow is large.
      int nMax = startRow + rowCount;

      int tmpRows = nMax > firstRow ? (nMax - firstRow) : (firstRow - nMax);
      // If the new block lies close enough to the tracked firstRow..lastRow window, the window is
      // widened to cover both; otherwise it restarts at the new block. Example: firstRow 0,
      // lastRow 100, startRow 100, rowCount 20 gives nMax 120 and distance 120 <= 100 + 20, so the
      // window becomes 0..120.
      if (tmpRows <= (lastRow - firstRow) + rowCount) {
        firstRow = startRow <= firstRow ? startRow : firstRow;
        lastRow = nMax > lastRow ? nMax : lastRow;
      }
      else {
        firstRow = startRow;
        lastRow = startRow + rowCount;
      }

      // With fewer than three columns, a fresh array with at least three columns replaces the old
      // one and earlier rows are dropped.
      if (rows == null || colCount < 3) {
        rows = new long[nMax][Math.max(colCount, 3)];
      }
      else if (rows.length < nMax) {
        // Growing keeps existing cells by copying them column by column into the larger array, up
        // to colCount columns.
        long[][] temp = new long[nMax][colCount];
        for (int row = 0; row < rows.length; row++) {
          for (int col = 0; col < rows[row].length && col < colCount; col++) {
            temp[row][col] = rows[row][col];
          }
        }

        rows = temp;
      }

      // extraRows grows in step with rows; arraycopy moves the existing inner row arrays by
      // reference into the new outer array.
      if (extraRows == null || extraRows.length < nMax) {
        long[][] temp = new long[nMax][4];
        if (extraRows != null)
          System.arraycopy(extraRows, 0, temp, 0, extraRows.length);
        extraRows = temp;
      }
    }
    else {
      // Types other than 2 use the base class sizing.
      super.ensureCapacity();
    }
  }

  /**
   * 根据解压的数据文件结构解析数据内容
   */
  public final synchronized int parseSheet(byte[] source, int pos) throws Exception {
    // Returns the number of bytes consumed: the whole remainder from pos when the header is
    // accepted, otherwise 0.
    int readBytes = 0;
    // Level records the last stage reached, so the error dialog shows where decoding stopped.
    int Level = 0;
    boolean bSucess = false;

    try {
      Level = 11;
      if (source != null && pos < source.length) {
        Level = 12;
        un_parseData = new byte[source.length - pos];
        System.arraycopy(source, pos, un_parseData, 0, un_parseData.length);

        Level = 13;
        // Header parsing may replace un_parseData with the unpacked body, so decoding below must
        // read from the field, not from source.
        bSucess = BuildDataBaseInfo();
        if (bSucess) {
          Level = 14;
          // Sizing has to follow the header read because it uses the startRow, rowCount and
          // colCount just parsed.
          this.ensureCapacity();

          Level = 15;
          if (type == 1) {
            Level = 16;
            this.decodeCells(un_parseData, dataOffset);
            this.parseTrailer();
          }
          else if (type == 2) {
            Level = 17;
            this.decodeCharCells(un_parseData, dataOffset);

            Level = 18;
            this.ReadMinute5();
          }

          // Reached only after decoding finished; any exception above leaves readBytes at 0.
          readBytes = un_parseData.length;
        }
      }
    }
    catch (Exception error) {
      // Exceptions are caught and reported here, so callers see a return of 0 rather than a thrown
      // error.
      HexinMidlet.GetUI().showMessage("异常" + Level,
                                      "数据处理出错,请退出程序重试！ ReadStockFile" +
                                      error.toString());
    }
    return readBytes;
  }

  /**
   * 解析数据文件头部信息
   * @return boolean
   * @throws Exception
   */
  private boolean BuildDataBaseInfo() throws Exception {
    boolean retBool = false;
    int offset = 0;
    int level = 0;

    try {
      //解析头部信息
      if (readHeader(un_parseData, offset)) {

        level = 2;
        // Fixed layout after the common header: row count at offset 6, four unread bytes, start
        // row at 14, data offset at 18, packing factor at 20, column count at 22, column
        // descriptors from 24.
        offset = offset + 0x06;
        rowCount = PacketStream.readLittleEndian(un_parseData, offset, 4); //行数
        offset = offset + 0x04;
        offset = offset + 0x04;
        startRow = PacketStream.readLittleEndian(un_parseData, offset, 4); //起始行
        offset = offset + 0x04;
        // dataOffset is measured from the start of un_parseData and marks where cell data (or the
        // compressed stream) begins.
        dataOffset = (short) PacketStream.readLittleEndian(un_parseData, offset, 2); //表字段头的总长度(字节数)
        offset = offset + 0x02;
        headerFlags = (short) PacketStream.readLittleEndian(un_parseData, offset, 2); //压缩因子
        offset = offset + 0x02;
        colCount = (short) PacketStream.readLittleEndian(un_parseData, offset, 2); //字段数
        offset = offset + 0x02;

        //起始行为 -1 时从已有数据的末尾开始
        if (startRow == -1 && type != 1) {
          startRow = lastRow;

        }

        //开辟内存
        columnCodes = new char[colCount];
        columnWidths = new int[colCount];
        columnScales = new int[colCount];

        level = 3;
        //读取字段头信息
        for (int i = 0; i < colCount; i++) {
          columnCodes[i] = (char) PacketStream.readLittleEndian(un_parseData, offset, 2); //数据类型单元
          offset = offset + 0x02;
          columnWidths[i] = PacketStream.readLittleEndian(un_parseData, offset, 1); //数据单元的字节宽度
          offset = offset + 0x01;
          columnScales[i] = PacketStream.readLittleEndian(un_parseData, offset, 1); //数据单元精度
          offset = offset + 0x01;
        }

        level = 4;
        //字段头之后到数据开始之间的附加信息
        if ((dataOffset - offset) > 0) {
          trailerBytes = new byte[(dataOffset - offset)];
          //复制到对象变量
          System.arraycopy(un_parseData, offset, trailerBytes, 0,
                           trailerBytes.length);
        }
        else {
          trailerBytes = null;

        }

        level = 5;
        //判断版本
        if (CheckHead((short) 0x03, (short) 0x00)) {
          retBool = UncompressData();
        }
        else {
          retBool = true;
        }
      }
      else { //读取出错
        retBool = false;
      }

    }
    catch (Exception error) {
      // On an exception the method returns false, so parseSheet skips decoding.
      HexinMidlet.GetUI().showMessage("异常" + level,
                                      "数据处理出错,请退出程序重试！ BuildDataBaseInfo" +
                                      error.toString());
    }
    return retBool;
  }

  /**
   * 按字段类型逐行解析数据
   * @param data byte[]
   * @param deep int
   */
  private void decodeCharCells(byte[] data, int deep) {
    // Cells are stored row by row from dataOffset, each taking its column's byte width, and row
    // indices run from startRow, not from 0.
    int pos = deep;
    int value;

    for (int row = this.startRow; row < (this.startRow + this.rowCount); row++) {
      for (int col = 0; col < this.colCount; col++) {
        // Bits 12 to 14 give the value kind, and masking with 0x8fff keeps the top bit plus the
        // low 12 bits as the field id. Example: code 0x900a is kind 0x1000 with id 0x800a.
        switch (this.columnCodes[col] & 0x7000) {
            //小数或精度
          case 0x1000:
            // A scaled value is read into an int before FixedPoint.scaleToLong converts it with
            // scale 4.
            value = PacketStream.readLittleEndian(data, pos, this.columnWidths[col]);
            pos += this.columnWidths[col];
            setRowValue(FixedPoint.scaleToLong(value, 4),
                        this.columnCodes[col] & 0x8fff, row);
            break;
            //整数
          case 0x2000:
            long longValue = PacketStream.readLittleEndian(data, pos, this.columnWidths[col]);
            pos += this.columnWidths[col];
            setRowValue(longValue, this.columnCodes[col] & 0x8fff, row);
            break;
            //时分秒
          case 0x3000:
            longValue = PacketStream.readLittleEndian(data, pos, this.columnWidths[col]);
            pos += this.columnWidths[col];
            setRowValue(longValue, this.columnCodes[col] & 0x8fff, row);

            break;
          default:
            break;
        }
      }
    }
  }

  /**
   * Reads trailerBytes as a 2-byte field count followed by entries, each a 2-byte code whose kind
   * bits decide how many bytes follow; pos must advance by exactly that amount or later entries
   * are misread.
   */
  private void ReadMinute5() {
    int pos = 0;
    byte[] data = this.trailerBytes;
    if (data == null) {
      return;
    }

    int FieldCount = PacketStream.readLittleEndian(data, pos, 2); //附加扩展包的字段数
    pos += 2;

    int Name;
    int ColumnContent;
    long longValue;
    String str = null;

    for (int fieldIdx = 0; fieldIdx < FieldCount; fieldIdx++) {

      Name = PacketStream.readLittleEndian(data, pos, 2); //数据类型单元
      pos += 2;
      ColumnContent = Name & 0x7000;
      switch (ColumnContent) {
        case 0x0000:
          // Strings carry a 2-byte character count and take two bytes per character.
          int count = PacketStream.readLittleEndian(data, pos, 2);
          pos += 2;
          try {
            str = PacketStream.readChars(data, pos, count);
            pos += count * 2;
          }
          catch (Exception ex) {
          }
          setStringField(str, Name & 0x8fff);
          break;
        case 0x1000: //小数或精度
          longValue = PacketStream.readLittleEndian(data, pos, 4);
          pos += 4;
          setLongField(FixedPoint.scaleToLong( (int) longValue, 4),
                       Name & 0x8fff);

          break;
        case 0x2000: //普通整数
          longValue = PacketStream.readLittleEndian(data, pos, 4);
          pos += 4;
          setLongField(longValue, Name & 0x8fff);

          break;
        case 0x3000: //时分秒
          // Time entries take only two bytes here, unlike the four-byte numeric kinds.
          longValue = PacketStream.readLittleEndian(data, pos, 2);
          pos += 2;
          setLongField(longValue, Name & 0x8fff);
          break;
        case 0x5000:
          // Kind 0x5000 carries eight bytes that are skipped.
          pos += 8;
          break;
        case 0x6000:
          // Arrays carry a 2-byte element count followed by four bytes per element, handed to
          // setArrayField still encoded.
          int size = PacketStream.readLittleEndian(data, pos, 2);
          pos += 2;
          byte[] bytes = new byte[size * 4];
          System.arraycopy(data, pos, bytes, 0, size * 4);
          pos += size * 4;
          setArrayField(bytes, Name & 0x8fff, size);
          break;
        case 0x7000:
        {
          // Table block: a count, then the block type and flag read only when the count is
          // positive.
          int blockCount = PacketStream.readLittleEndian(data,pos,2);pos+=2;
          if(blockCount>0)
          {
            int blockType = PacketStream.readLittleEndian(data,pos,2);pos+=2;
            int blockFlag = PacketStream.readLittleEndian(data,pos,2);pos+=2;
            // Type 1 holds two tables read in order, the first into leftAdjustRows and the second
            // into rightAdjustRows; each has a rows/cols pair, then per row a code and cols
            // four-byte values.
            if(blockType==1 && blockFlag==0)
            {
              for(int h=0;h<2;h++)
              {
                int rows = PacketStream.readLittleEndian(data,pos,2);pos+=2;
                int cols = PacketStream.readLittleEndian(data,pos,2);pos+=2;
                if(h==0)
                  leftAdjustRows = new long[rows][cols];
                else rightAdjustRows = new long[rows][cols];
                for(int m=0;m<rows;m++)
                {
                  Name = PacketStream.readLittleEndian(data, pos, 2); //数据类型单元
                  pos += 2;
                  ColumnContent = Name & 0x7000;
                  // Only scaled rows and integer rows with id 0x0001 consume values; a row with
                  // any other code reads just its code.
                  if(ColumnContent==0x1000)
                  {
                    for(int n=0;n<cols;n++)
                    {
                      longValue = PacketStream.readLittleEndian(data, pos, 4);
                      pos += 4;
                      setTableValue(FixedPoint.scaleToLong( (int) longValue, 4),Name & 0x8fff, n, h);
                    }
                  }
                  else if(ColumnContent==0x2000 && (Name & 0x8fff)==0x0001)
                  {
                    for(int n=0;n<cols;n++)
                    {
                      longValue = PacketStream.readLittleEndian(data, pos, 4);
                      pos += 4;
                      setTableValue(longValue,Name & 0x8fff, n, h);
                    }
                  }
                }
              }
            }
            // Types 4 and 5 fill values with the raw four-byte integers of rows coded as integer
            // id 0x0001.
            if((blockType==5 || blockType==4) && blockFlag==0)
            {
              int rows = PacketStream.readLittleEndian(data,pos,2);pos+=2;
              int cols = PacketStream.readLittleEndian(data,pos,2);pos+=2;
              if(cols>0)
                this.values = new long[cols];//需要多少位数空间
              for(int h=0;h<rows;h++)
              {
                int Name2 = PacketStream.readLittleEndian(data,pos,2);pos+=2;//类型 0x2000
                if((Name2 & 0x7000 & 0x7000)==0x2000 && (Name2 & 0x8FFF)==0x0001)
                {
                  for(int n=0;n<cols;n++)
                  {
                    values[n]=PacketStream.readLittleEndian(data,pos,4);pos+=4;
                  }
                }
              }
            }
          }
        }
        break;
        default:

      }
    }
  }

  /**
   *
   * @param value long
   * @param name int 对应类型
   */
  private void setLongField(long value, int name) {
    // Stores a scalar by field id; unknown ids are ignored.
    switch (name) {
      case 0x0006: //表示昨收
        prevClose = value;
        return;
      case 0x0008: //表示高价
        ZGJ = value;
        return;
      case 0x0009: //表示低价
        ZDJ = value;
        break;
      case 0x8001:
        // A negative volume precision is replaced by 5.
        if (value < 0) {
          value = 5;
        }
        NL = value;
        return;
      case 0x8004:
        ZEL = value;
        return;
      case 0x8005:
        LenTDBData = (int) value;
        return;
      case 0x8200:
        TSDJG = (int) value;
        return;
      case 0x8201:
        dataId = (int) value;
        return;
      case 0x8304:
        ChenJiaoBiShu = (int) value;
        return;
      case 0x8400:
        ZGL = value;
        return;
      default:
    }
  }

  /**
   *
   * @param value long
   * @param name int  对应类型
   * @param pos int 对应行
   */
  private void setRowValue(long value, int name, int pos) {
    // Maps a cell id to a column of the row at absolute index pos: 0 time, 1 volume, 2 open, 3
    // high, 4 low, and 5 for id 0x0007; the 0x85xx ids go to extraRows.
    switch (name) {
      case 0x0001: //成交量
        rows[pos][1] = value;
        break;
      case 0x0007:
        // A zero or negative value borrows column 2 of the previous row. Example: if row 10
        // arrives with 0, it gets rows[9][2]. Row 0 has no predecessor, so it keeps the value
        // read.
        if (pos > 0 && value <= 0) { //无效值时沿用上一行的值
          value = rows[pos - 1][2];
        }
        rows[pos][5] = value;
        break;
      case 0x0008: //表示高价
        if (pos > 0 && value <= 0) { //无效值时沿用上一行的值
          value = rows[pos - 1][2];
        }
        rows[pos][3] = value;
        break;
      case 0x0009: //表示低价
        if (pos > 0 && value <= 0) { //无效值时沿用上一行的值
          value = rows[pos - 1][2];
        }
        rows[pos][4] = value;
        break;
      case 0x000a: //开盘价
        rows[pos][2] = value;
        break;
      case 0x000b:
        if (pos > 0 && value <= 0) { //无效值时沿用上一行的值
          value = rows[pos - 1][2];
        }
        rows[pos][2] = value;
        break;
      case 0x000d:
        rows[pos][0] = value; //成交时间
        break;
      case 0x0013: //指定数据
        // Target column is colCount - 1 when there are five or fewer columns, else 5; for example
        // colCount 4 gives column 3 and colCount 8 gives column 5.
        columnLimit = (byte) (colCount <= 5 ? colCount - 1 : 5);
        rows[pos][columnLimit] = value;
        break;
      case 0x0028: //表示高价
        rows[pos][3] = value;
        break;
      case 0x0029: //表示低价
        rows[pos][4] = value;
        break;
      case 0x05bc:
      case 0x05bd:
        rows[pos][0] = value;
        break;
      case 0x8002:
        rows[pos][1] = value;
        break;
      case 0x8137:
        rows[pos][0] = value;
        break;
      case 0x8138:
        rows[pos][2] = value;
        break;
      case 0x8217:
        rows[pos][0] = value;
        break;
      case 0x821a:
        rows[pos][0] = value;
        break;
      case 0x821d:
        rows[pos][2] = value;
        break;
      case 0x8220:
        rows[pos][2] = value;
        break;
      case 0x8223:
        rows[pos][4] = value;
        break;
      case 0x8226:
        rows[pos][3] = value;
        break;
      case 0x8229:
        rows[pos][2] = value;
        break;
      case 0x822c:
        rows[pos][0] = value;
        break;
      case 0x8230:
        rows[pos][0] = value;
        break;
      case 0x8231:
        rows[pos][2] = value;
        break;
      case 0x8298:
        rows[pos][0] = value;
        break;
      case 0x8299:
        rows[pos][0] = value;
        break;
      case 0x853c:
        extraRows[pos][0] = value;
        break;
      case 0x853e:
        extraRows[pos][2] = value;
        break;
      case 0x8540:
        extraRows[pos][1] = value;
        break;
      case 0x8542:
        extraRows[pos][3] = value;
        break;
      case 0x8c31:
        rows[pos][0] = value;
        break;

      default:
    }
  }

  /**
   *
   * @param value String
   * @param name int 对应类型
   */
  private void setStringField(String value, int name) {
    // Unknown ids and 0x8003 are ignored.
    switch (name) {
      case 0x0004:
        ZCode = value;
        return;
      case 0x0037:
        ZName = value;
        break;
      case 0x8003:
        return;
    }
  }

  private void setArrayField(byte[] data, int name, int size) {
    switch (name) {
      case 0x8002:
        int count = size;
        TimeSequence = new int[count]; //开辟空间
        for (int m = 0; m < count; m++) {
          // Each four-byte entry is divided by 60 with integer division, turning seconds into
          // minutes.
          TimeSequence[m] = PacketStream.readLittleEndian(data, m * 4, 4) / 60;
        }
        // Entries are start/end pairs, and TimeCount sums the minutes of each pair. Example:
        // 34200, 41400, 46800, 54000 become 570, 690, 780, 900, giving 120 + 120 = 240. With an
        // odd count the last entry is left out of the sum.
        int Count1 = count / 2; //交易段数
        TimeCount = 0;
        for (int i = 0; i < Count1; i++) {
          TimeCount += TimeSequence[i * 2 + 1] - TimeSequence[i * 2];
        }
        break;
      default:
    }
  }
  /**
   * that selects the table only for id 0x0001, which fills row 0; every other id writes to a fixed
   * row of one fixed table.
   */
  private void setTableValue(long value,int type,int index,int that)
  {
    switch(type)
    {
      case 0x0001://成交时间
        if(that==0)
          leftAdjustRows[0][index] = value;
        else rightAdjustRows[0][index] = value;
        break;
      case 0x01C6:
        leftAdjustRows[4][index] = value;
        break;
      case 0x01C7:
        leftAdjustRows[3][index] = value;
        break;
      case 0x01C8:
        leftAdjustRows[1][index] = value;
        break;
      case 0x01CF:
        leftAdjustRows[2][index] = value;
        break;
      case 0x0322:
        rightAdjustRows[1][index] = value;
        break;
      case 0x0323:
        rightAdjustRows[2][index] = value;
        break;
    }
  }
  /**
   * 合并内容
   * @param TDB1 TableDecoder
   * @param dest int
   * @param rowCount int
   * @return int
   */
  public final int mergeRows(TableDecoder TDB1, int dest, int rowCount) {
    // Rows of TDB are read at the same absolute indices they will occupy here.
    StockDataFile TDB = (StockDataFile) TDB1;
    int nRet = 0;

    //最后一行的数据合并
    if (dest + rowCount == this.rowCount) {
      for (int i = 0; i < rowCount; i++) {
        System.arraycopy(TDB.rows[dest + i], 0,
                         rows[dest + i], 0, colCount);
      }
      nRet = 1;
    }
    else if (dest + rowCount > this.rowCount) {

      long[][] temp = new long[dest + rowCount][colCount];
      for (int i = 0; i < dest + rowCount; i++) {
        if (i < dest) {
          //之前的记录继承以前的数据
          System.arraycopy(rows[i], 0, temp[i], 0,
                           colCount);
        }
        else {
          System.arraycopy(TDB.rows[i], 0, temp[i], 0,
                           colCount);
        }
      }
      nRet = rowCount;

      rows = temp;
      this.rowCount = dest + rowCount;

    }

    return nRet;
  }

  /**
   *
   * @param TDB TableDecoder
   * @return int
   */
  public final int appendRows(TableDecoder TDB) {
    StockDataFile ShuJuObject = (StockDataFile) TDB;
    int Count = 0;
    if (ShuJuObject == null || ShuJuObject.rowCount == 0) {
      return 0;
    }
    // Column 1 is the matching key. With exactly two incoming rows, a first row equal to this
    // object's second-to-last row means no new rows, and equal to the last row means one new row.
    if (ShuJuObject.rowCount == 2) {
      if (ShuJuObject.rows[0][1] == this.rows[this.rowCount - 2][1]) {
        Count = 0;
      }
      else if (ShuJuObject.rows[0][1] ==
               this.rows[this.rowCount - 1][1]) {
        Count = 1;
      }
    }
    else {
      // Otherwise every incoming row whose key is greater than this object's last key counts as
      // new.
      for (int Value = 0; Value < ShuJuObject.rowCount; Value++) {
        if (ShuJuObject.rows[Value][1] >
            this.rows[this.rowCount - 1][1]) {
          Count++;
        }
      }
    }
    if (Count > 0) {

      // The new rows are taken from the end of the incoming block. Example: 100 rows here with
      // last key 930, incoming keys 925, 930, 931, 932, 933 give Count 3, j starts at 2, and the
      // total becomes 103 rows.
      int j = ShuJuObject.rowCount - Count;
      long[][] temp = new long[this.rowCount + Count][this.colCount];
      for (int i = 0; i < (this.rowCount + Count); i++) {
        if (i < this.rowCount) {
          System.arraycopy(this.rows[i], 0, temp[i], 0,
                           this.colCount);
        }
        else {
          System.arraycopy(ShuJuObject.rows[j++], 0, temp[i], 0,
                           this.colCount);
        }
      }

      this.rows = temp;
      this.rowCount += Count;

      return Count;
    }
    else {
      // With nothing new, the incoming rows overwrite this object's last rows one for one.
      for (int ii = 0; ii < ShuJuObject.rowCount; ii++) {
        System.arraycopy(ShuJuObject.rows[ii], 0,
                         this.rows[this.rowCount - ShuJuObject.rowCount + ii],
                         0, this.colCount);
      }
      return Count;
    }
  }

  /**
   * 解压数据
   * @return boolean
   */
  private boolean UncompressData() {
    //重新组合后的数据
    byte[] binData;
    int ZipOffset; //数据开始时的指针
    int dataLength; //重组后数据的总长度
    int srcSize;
    int dataSize = 0; //解压出的字节数
    int desSize = 0;
    int newSize;
    int rv = 0;
    boolean tag = false;
    byte[] byteBuf;
    int packSize = headerFlags; //压缩因子
    int fileLength = rowCount * packSize; //解压后数据总长度
    int i = 0, j;
    int index = 0; //临时索引

    ZipOffset = dataOffset;
    // The stream starts at dataOffset with a little-endian length, then a big-endian unpacked size
    // read by readInt32, then the compressed bytes.
    desSize = PacketStream.readLittleEndian(un_parseData, ZipOffset, 4);
    ZipOffset += 4;

    srcSize = readInt32(un_parseData, ZipOffset);
    ZipOffset += 4;

    byteBuf = new byte[srcSize + 1];
    dataSize = decompressLzss(un_parseData, ZipOffset, desSize, byteBuf,
                              srcSize);

    // The unpacked size must equal rowCount times the bytes per row, headerFlags; otherwise the
    // method returns false and the body is not decoded.
    if (dataSize == fileLength) {
      newSize = packSize;
      dataLength = dataOffset + fileLength + 4;
      index = 0;

      // The new buffer keeps the original header and descriptor bytes so dataOffset still points
      // at the body.
      binData = new byte[dataLength];
      System.arraycopy(un_parseData, 0, binData, 0, dataOffset);

      // The unpacked bytes are grouped by byte position: every row's byte 0, then every row's byte
      // 1, and so on. The loops scatter them back into rows. Example: packSize 3, rowCount 2,
      // unpacked a0 a1 b0 b1 c0 c1 become rows a0 b0 c0 and a1 b1 c1.
      for (i = 0; i < newSize; i++) {
        for (j = i + dataOffset; j < (i + fileLength + dataOffset);
             j += newSize) {
          if (index < fileLength) {
            //解压后的数据按字节列存放，这里按行重新排列
            binData[j] = byteBuf[index];
            index++;
          }
        }
        un_parseData = binData;
      }
      rv = 1;
    }
    if (rv == 1) {
      tag = true;
    }
    else {
      tag = false;
    }
    return tag;
  }

  //读取大端序的4字节整数
  private static int readInt32(byte[] aBytes, int aPos) {
    int rtn = 0;
    // Big-endian: each byte shifts the total left eight bits, and adding 256 to a negative byte
    // makes it unsigned. Example: 00 00 01 80 gives 384.
    for (int i = aPos, j = 0; i < 4 + aPos; i++) {
      j = rtn << 8;
      if (aBytes[i] < 0) {
        j += 256;
      }
      rtn = j + aBytes[i];
    }
    return rtn;
  }

  /**
   * 解压缩算法：标志位决定读取原始字节或重复上一个字节
   * @param lpCompressData byte[]
   * @param lpIn int
   * @param original_size int
   * @param lpbyteBuf byte[]
   * @param bufferSize int
   * @return int 解压后的大小
   */
  private static int decompressLzss(byte[] lpCompressData, int lpIn,
                                    int original_size, byte[] lpbyteBuf,
                                    int bufferSize) {
    // Flag bits are read from the top of mask; a 0 emits two literal bytes, a 1 starts a run
    // repeating chFlag. Each further flag bit lengthens the run by fixed steps, and the longest
    // path reads explicit run lengths. Output stops once outCount reaches bufferSize.
    int matchPos = 0, matchLen = 0, outCount = 0;
    int length = bufferSize;
    int bit;
    byte ch;
    // The first byte of the stream is the first flag byte and the second is the first literal.
    byte mask = lpCompressData[lpIn++]; //标志位字节
    byte seek = 8; //标志位字节中剩余的位数
    outCount++;
    byte chFlag; //最近一个原始字节，重复时输出
    lpbyteBuf[0] = chFlag = lpCompressData[lpIn++];

    while (outCount < length) {
      bit = mask & 0x80;
      // Doubling the byte shifts the next flag into the top bit; after eight bits the next stream
      // byte is taken as the new flag byte, interleaved with the data bytes.
      mask += mask;
      if ( (--seek) == 0) {
        mask = lpCompressData[lpIn++];
        seek = 8;
      }
      if (bit == 0) {
        //两个原始字节
        lpbyteBuf[outCount++] = lpCompressData[lpIn++];
        // The second literal becomes chFlag, the byte that later runs repeat.
        lpbyteBuf[outCount++] = chFlag = lpCompressData[lpIn++];
        continue;
      }

      bit = mask & 0x80;
      mask += mask;
      if ( (--seek) == 0) {
        mask = lpCompressData[lpIn++];
        seek = 8;
      }
      if (bit == 0) {
        // A 0 here means one fresh literal precedes the repeat; a 1 repeats the current chFlag
        // without a new literal.
        lpbyteBuf[outCount++] = chFlag = lpCompressData[lpIn++];
      }
      lpbyteBuf[outCount++] = chFlag;

      bit = mask & 0x80;
      mask += mask;
      if ( (--seek) == 0) {
        mask = lpCompressData[lpIn++];
        seek = 8;
      }
      if (bit != 0) {
        lpbyteBuf[outCount++] = chFlag;

        bit = mask & 0x80;
        mask += mask;
        if ( (--seek) == 0) {
          mask = lpCompressData[lpIn++];
          seek = 8;
        }
        if (bit != 0) {
          lpbyteBuf[outCount++] = chFlag;
          lpbyteBuf[outCount++] = chFlag;

          bit = mask & 0x80;
          mask += mask;
          if ( (--seek) == 0) {
            mask = lpCompressData[lpIn++];
            seek = 8;
          }
          if (bit != 0) {
            lpbyteBuf[outCount++] = chFlag;

            bit = mask & 0x80;
            mask += mask;
            if ( (--seek) == 0) {
              mask = lpCompressData[lpIn++];
              seek = 8;
            }
            if (bit != 0) {
              lpbyteBuf[outCount++] = chFlag;
              lpbyteBuf[outCount++] = chFlag;
              lpbyteBuf[outCount++] = chFlag;
              lpbyteBuf[outCount++] = chFlag;

              bit = mask & 0x80;
              mask += mask;
              if ( (--seek) == 0) {
                mask = lpCompressData[lpIn++];
                seek = 8;
              }
              if (bit != 0) {
                bit = mask & 0x80;
                mask += mask;
                if ( (--seek) == 0) {
                  mask = lpCompressData[lpIn++];
                  seek = 8;
                }
                if (bit != 0) {
                  lpbyteBuf[outCount++] = chFlag;
                  lpbyteBuf[outCount++] = chFlag;
                  lpbyteBuf[outCount++] = chFlag;
                  do {
                    //读取重复长度，高位为1时为两字节长度
                    if ( (ch = lpCompressData[lpIn++]) < 0) {
                      matchLen = ch + 0x100;
                    }
                    else {
                      matchLen = ch;
                    }
                    if (matchLen > 0x7f) {
                      matchLen -= 0x80;
                      matchLen <<= 8;
                      if ( (ch = lpCompressData[lpIn++]) < 0) {
                        matchLen += 0x100;
                      }
                      matchLen += ch;
                    }
                    matchPos = matchLen;
                    while (matchPos-- != 0) {
                      lpbyteBuf[outCount++] = chFlag;
                    }
                  }
                  while (matchLen == 32767);
                  continue;
                }
                lpbyteBuf[outCount++] = chFlag;
                lpbyteBuf[outCount++] = chFlag;
                continue;
              }

              bit = mask & 0x80;
              mask += mask;
              if ( (--seek) == 0) {
                mask = lpCompressData[lpIn++];
                seek = 8;
              }
              if (bit != 0) {
                lpbyteBuf[outCount++] = chFlag;
              }
              continue;
            }

            bit = mask & 0x80;
            mask += mask;
            if ( (--seek) == 0) {
              mask = lpCompressData[lpIn++];
              seek = 8;
            }
            if (bit != 0) {
              bit = mask & 0x80;
              mask += mask;
              if ( (--seek) == 0) {
                mask = lpCompressData[lpIn++];
                seek = 8;
              }
              if (bit != 0) {
                lpbyteBuf[outCount++] = chFlag;
                lpbyteBuf[outCount++] = chFlag;
                lpbyteBuf[outCount++] = chFlag;
                continue;
              }
              lpbyteBuf[outCount++] = chFlag;
              lpbyteBuf[outCount++] = chFlag;
              continue;
            }

            bit = mask & 0x80;
            mask += mask;
            if ( (--seek) == 0) {
              mask = lpCompressData[lpIn++];
              seek = 8;
            }
            if (bit != 0) {
              lpbyteBuf[outCount++] = chFlag;
            }
          }
          continue;
        }

        bit = mask & 0x80;
        mask += mask;
        if ( (--seek) == 0) {
          mask = lpCompressData[lpIn++];
          seek = 8;
        }
        if (bit != 0) {
          lpbyteBuf[outCount++] = chFlag;
        }
      }
    }
    // The result is the bufferSize argument, which UncompressData compares with the expected
    // unpacked size.
    return bufferSize;
  }

  /**
   * 读取其他信息
   * @throws Exception
   */
  private void parseTrailer() throws Exception {

    int pos = 0;
    int value = 0; //临时值
    long longValue = 0;
    int len = 0;
    short SCount = 0;

    //标题
    len = trailerBytes == null ? 0 : PacketStream.readLittleEndian(trailerBytes, 0, 2);
    header = PacketStream.readChars(trailerBytes, 2, len);

    //每个字段的扩展描述
    pos = 2 + len * 2;
    String[] descriptions = null;
    // Column names are read only when a title was read and bytes remain after it; otherwise
    // ColumnDescription becomes null.
    if (header != null && pos < trailerBytes.length) {

      SCount = colCount;
      descriptions = new String[SCount];
      //字段名称
      for (int i = 0; i < SCount; i++) {

        len = PacketStream.readLittleEndian(trailerBytes, pos, 2);
        pos += 2; //字段名的长度

        descriptions[i] = PacketStream.readChars(trailerBytes,
            pos, len);

        pos += len * 2;
      }
    }
    ColumnDescription = descriptions;

    //追加信息
    if (trailerBytes == null || pos >= trailerBytes.length) {
      return;
    }

    SCount = (short) PacketStream.readLittleEndian(trailerBytes, pos, 2);
    pos += 2;

    // A count outside 0 to 100 is treated as bad data and the extra fields are skipped.
    if (SCount < 0 || SCount > 100) {
      return;
    }

    for (int i = 0; i < SCount; i++) {

      value = PacketStream.readLittleEndian(trailerBytes, pos, 2); //标志区
      pos += 2;
      // Only four-byte integer fields are stored, through setLongField.
      switch (value & 0x7000) {
        case 0x2000: //表示为long型
          longValue = PacketStream.readLittleEndian(trailerBytes, pos, 4);
          pos += 4;
          setLongField(longValue, value & 0x8fff);
          break;
        default:
          break;
      }
    }

  }

}
