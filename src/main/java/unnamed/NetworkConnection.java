/*
 * Keeps one link to a server, either over a raw socket or as a series of HTTP POSTs, and passes
 * received packet bodies to the application midlet. Static helpers pick the server address and
 * port from numbered entries in AppConfig.addressParams. In socket mode a connect thread opens the
 * socket and then starts a worker that polls and reassembles framed packets while send writes
 * directly; in HTTP mode the worker sleeps on this object's monitor until send hands it a buffer,
 * then posts it and reads the reply. Each worker owns a one-element stop flag registered in
 * threadFlags, and a worker exits once its flag is set or a newer worker replaces it.
 */
package unnamed;

import app.HexinMidlet;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.StreamConnection;

public final class NetworkConnection implements Runnable
{

	private StreamConnection connection = null;
	private DataOutputStream output;
	private DataInputStream input;
	private int retryCount = 0;
	/**
	 * Number of numbered server entries; it is the modulus in selectServer, so it must be positive
	 * before any server is chosen.
	 */
	public static int selectLimit = 0;
	private  static int selectIndex = 0;
	public static String port = null;
	public static String address = null;
	public int state;
	private boolean autoReconnect;
	/**
	 * Static, so only the most recently started worker counts as live across all instances.
	 */
	private  static Thread connectThread = null, workerThread = null;
	/**
	 * Session id carried in every HTTP request; zero means no session yet, and the id is then
	 * adopted from the first reply.
	 */
	public static int sessionId = 0;
	public boolean failed;
	public boolean waiting = true;
	public int timeout = 30000;
	private boolean[] stopFlags = null;
	private  static Hashtable threadFlags = new Hashtable();
	/**
	 * Shared by both modes and grown when a packet is longer; the reader locks on it while filling
	 * it.
	 */
	private static byte[] receiveBuffer = new byte[10160];//从服务器接受的数据
	private byte[] readBuffer = null;
	private int readPos = -1;
	private int packetLength = -1;
	/**
	 * Frame header: four marker bytes of -3, then eight bytes holding the body length as hex
	 * digits padded with zero bytes, then one more byte.
	 */
	private byte[] header = new byte[13];//报文头
	private int headerPos = 0;
	/**
	 * Messages queued for the socket, sent in slot order by flushPending; the arrays grow three
	 * slots at a time.
	 */
	private byte[][] pending = new byte[3][];
	private int[] pendingLengths = new int[3];
	private byte[] outgoing = null; //传给服务器发送的数据
	private int outgoingLength = 0;
	/**
	 * Last buffer passed to send, kept so swapOutgoing can hand it to the HTTP worker again.
	 */
	private byte[] pendingOutgoing = null;
	private int pendingLength = 0;
	private long lastReceiveTime;
	private long roundTripTime = 0L;
	
	/**
	 * Added to selectIndex when choosing an entry; selectServer raises it once per disabled entry
	 * and nothing here lowers it, so skipped entries stay skipped.
	 */
	public static int selectOffset;

	public NetworkConnection()
	{
		state = 0;
		autoReconnect = true;
		failed = false;
	}

	/**
	 * 存入地址参数，然后重新选择服务器
	 */
	public static void putConfig(String key, String val)
	{
		AppConfig.addressParams.put(key, val);
		selectServer();
	}

	public static void setSelectLimit(int num)
	{
		selectLimit = num;
	}

	/**
	 * Moves to the next server entry and returns true, or returns false once selectIndex has
	 * reached selectLimit.
	 */
	public static boolean  advance()
	{
		if (selectIndex < selectLimit)
		{	selectIndex++;
		    selectServer();
		return true;
		}
		return false;
	}

	public static void reset()
	{
		selectIndex = 0;
		selectServer();
	}

	public  static void selectServer()
	{
		// With selectLimit 3, selectIndex 0 and selectOffset 0, entry 0 is tried; if selectenable0
		// is "0" the offset becomes 1 and entry 1 is chosen instead.
		int index = (selectIndex + selectOffset) % selectLimit;
		String enable = (String) AppConfig.addressParams.get("selectenable"+ index);
		if ("0".equals(enable))
		{
			selectOffset++;
			selectServer();
			return;
		}
		// HTTP and socket modes read separate httpaddr/httpport and tcpaddr/tcpport keys of the
		// same index.
		if (BaseUI.isHttpMode())
		{
			address = (String) AppConfig.addressParams.get("httpaddr" + index);
			port = (String) AppConfig.addressParams.get("httpport" + index);
			
		} else{
			address = (String) AppConfig.addressParams.get("tcpaddr" + index);
			port = (String) AppConfig.addressParams.get("tcpport" + index);
		}
	}
	
	
	private boolean openConnection()
	{
		// HTTP模式下无需建立socket连接
		if (BaseUI.isHttpMode())
		{
			return true;
		}

		if (state == 0)
		{
			try
			{				
			// The final true asks the connector to throw on timeout.
			connection = (StreamConnection)Connector.open("socket://" + 
					address + ":" + port, Connector.READ_WRITE, true);//将通讯打开
			           retryCount = 0;
			
			}
			catch (Exception ex)
			{
				// A failure before the midlet is connected advances its splash screen and gives up
				// this attempt.
				if (!HexinMidlet.GetMidlet().isConnected())
				{
					HexinMidlet.GetMidlet().advanceSplash();
					return false;
				}
			}		
			
			try
			{
				output = new DataOutputStream(connection.openOutputStream());
				input = new DataInputStream(connection.openInputStream());
			}
			catch (Exception ex)
			{
				closeStreams();
				return false;
			}	
			// Streams are open, so state becomes 1 and a worker is started before the midlet is
			// notified with message 0, 1, 0.
			state = 1;
			startThread();
			HexinMidlet.GetMidlet().SendMessage(0, 1, 0);
		}
		return true;
	}

	public final void run()
	{
		// The same Runnable serves two roles: while state is 0 this run is the connect thread and
		// exits after one attempt.
		if (state == 0)
		{	
			openConnection();// Default state
			return;
		}
		boolean[] stop;	
		
		// A thread without a registered stop flag is not a worker and returns at once.
		if ((stop = (boolean[])threadFlags.get(Thread.currentThread())) == null)
			return;
		while (!stop[0]) 
		{
			if (!BaseUI.isHttpMode())
			{
				// Socket mode polls: one read pass, then a 100 ms pause.
				readSocket(stop);
				sleep(100L);//休眠100 毫秒 释放资源
				continue;
			}
			// In HTTP mode a finished exchange loops for the next request; a failed one starts a
			// fresh worker unless this one was stopped, and this thread then exits.
			if (httpExchange(stop))
				continue;
			else if (!isStopped(stop))
				startThread();
			break;
		}
		threadFlags.remove(Thread.currentThread());
	}

	public final boolean startConnect()
	{
		if (BaseUI.isHttpMode())
		{	
			// HTTP needs no socket, so the link counts as up at once and the worker is started
			// here.
			state = 1;//与服务器连接已建立
			startThread();
			HexinMidlet.GetMidlet().SendMessage(0, 1, 0);
		}
		else
		{	connectThread = new Thread(this);
			connectThread.start();
		}
		return true;
	}

	private void startThread()
	{
		// Each new worker starts with a 30 second session timeout, zero retries and a fresh stop
		// flag, leaving the old worker's flag untouched.
		timeout = 30000;
		retryCount = 0;
		failed = false;
		stopFlags = new boolean[1];
		stopFlags[0] = false;
		workerThread = new Thread(this);
		threadFlags.put(workerThread, stopFlags);
		workerThread.start();
	}

	public final void onDisconnect()
	{
		waiting = true;
		signalStop();
		closeStreams();
		HexinMidlet.GetMidlet().SendMessage(5, 0, 0);
	}

	private void closeStreams()
	{
		// Each stream is closed even if an earlier close fails, and fields are nulled so a later
		// openConnection starts clean.
		state = 0;
		if (output != null)
		{
			try
			{
				output.close();
			}
			catch (IOException ex)
			{}
			output = null;
		}

		if (input != null)
		{
			try
			{
				input.close();
			}
			catch (IOException ex2)
			{}
			input = null;
		}

		if (connection != null)
		{
			try
			{
				connection.close();
			}
			catch (IOException ex3)
			{}
			connection = null;
		}
		// Message 2, 0, 0 tells the midlet the link is down.
		HexinMidlet.GetMidlet().SendMessage(2, 0, 0);
		if (sessionId == 0)
		{
			state = 0;
		}
	}

	private synchronized void wakeUp()
	{
		notify();
	}

	private synchronized void waitForData()
	{
		try
		{
			// Blocks the HTTP worker until send or signalStop calls notify on this object.
			wait();
		}
		catch (Exception x)
		{
			return;
		}
	}

	private synchronized void signalStop()
	{
		try
		{
			if (workerThread != null)
			{
				boolean[] st;
				// Sets the current worker's flag and wakes it so a waiting HTTP worker can see the
				// stop.
				if ((st = (boolean[]) threadFlags.get(workerThread)) != null)
					st[0] = true;
				notify();
			}
			return;
		}
		catch (Exception x2)
		{
			return;
		}
	}

	/**
	 * 通过HTTP发送待发数据并处理服务器的响应
	 */
	private boolean httpExchange(boolean[] stop)
	{
		/**
		 * 发送端  outgoing ： 要发送到交易服务器的二进制数据
		 */		
		HttpConnection conn = null;
		OutputStream os = null;//连接输出流
		InputStream is = null;//连接输入流
		boolean check = false;
		try
		{
			while (!stop[0])//线程未被停止时循环
			{
				byte[] buf;
				// Waits only when nothing is pending; waking with outgoing still null ends the
				// loop.
				if (outgoing == null)
					waitForData();
				if (outgoing == null || isStopped(stop))
					break;
				// Takes the buffer and clears the field so the same request is not posted twice.
				synchronized (outgoing)
				{
					buf = outgoing;
					outgoing = null;
				}	
				if (isStopped(stop))
					break;		
				// Through a gateway the request goes to the gateway host, and X-Online-Host names
				// the real server.
				if (BaseUI.isGatewayMode()) // 经网关代理连接
				{
					conn = (HttpConnection) Connector.open("http://" + ServerConfig.gateway + "/", Connector.READ_WRITE, true);
					conn.setRequestProperty("X-Online-Host", address + ":" + port);
				}
				else // 直接连接
					conn = (HttpConnection) Connector.open("http://" + address + ":" + port, Connector.READ_WRITE, true);
				conn.setRequestProperty("Content-Type", "application/octet-stream");
				conn.setRequestProperty("Accept", "application/octet-stream, */*");
				conn.setRequestMethod(HttpConnection.POST);
				
				byte[] sessionIdbuf = new byte[4];
				// The current session id is written little-endian into bytes 9 to 12 of the
				// buffer, and the post then sends from byte 9 up to outgoingLength, so the first
				// nine bytes never leave the device.
				PacketStream.writeLittleEndian(sessionId, sessionIdbuf, 0, 4);
				System.arraycopy(sessionIdbuf, 0, buf, 9, 4);
	
				os = conn.openOutputStream();
				for (int k = 9; k < outgoingLength; k++)//报文开始 这里直接跳过例标
					os.write(buf[k]);	
				
				int totalLength = 0;
				int availableDataLength = 0;		
				// waiting is false only while blocked on the reply, which is how send detects a
				// request in flight and restarts the worker.
				waiting = false;//正在等待服务器响应
				is = conn.openInputStream();//将conn 输入流
				waiting = true;
				if (is != null && !isStopped(stop))
				{
					int resp;
					if ((resp = conn.getResponseCode()) == HttpConnection.HTTP_OK || resp == 302 || resp == 301)
						lastReceiveTime = System.currentTimeMillis();
					else 
						throw new IOException("服务器响应错误: " + resp);
					
					byte[] receivedData;
					// A known content length is read into an exact array; otherwise the stream is
					// copied byte by byte until end of stream.
					if ((totalLength = (int)conn.getLength()) > 0)
					{					
						receivedData = new byte[totalLength];
						for (int read = 0; availableDataLength != totalLength && read != -1;
								read = is.read(receivedData, availableDataLength, totalLength - availableDataLength), availableDataLength += read);
					}
					else {
						ByteArrayOutputStream bo = new ByteArrayOutputStream();
						while ((availableDataLength = is.read()) != -1)	
							bo.write(availableDataLength);			
						totalLength = (receivedData = bo.toByteArray()).length;
					}
					// The reply arrived, so the session timer armed by send is cancelled.
					HexinMidlet.Cancel(HexinMidlet.TIMER_SESSION);
	
					if (isStopped(stop))
						break;
	
					if (totalLength < 4)
					{
						check = true;
						break;
					}
					
					// Each reply begins with a four-byte little-endian session id; the rest is the
					// packet body.
					int sid = PacketStream.readLittleEndian(receivedData, 
							0, 4);
					if (sessionId == 0)
						sessionId = sid;
	
					if (sid == -1 || sid == 0 || sid != sessionId || (sid & 0x80) == 0)
					{
						// A reply whose id has bit 0x80 clear makes the same buffer be posted
						// again on the next loop pass.
						if ((sid & 0x80) == 0)
						{
							outgoing = buf;
							os.close();
							is.close();
							conn.close();
							continue;
						}
					
						// Otherwise an id of -1 or one that differs from the session drops the
						// session, marks the link down and notifies the midlet before this
						// exchange ends.
						sessionId = 0;
						state = 0;
						HexinMidlet.GetMidlet().SendMessage(0, 1, 0);
						check = true;
						break;
					}
					totalLength -= 4;// the flag is not count.
					
					// E.g. a 20-byte reply leaves a 16-byte body in a fresh buffer of exactly that
					// size; a body of exactly four bytes is kept but not passed on.
					receiveBuffer = new byte[totalLength];
					System.arraycopy(receivedData, 4, receiveBuffer, 0, totalLength);//将收到的数据保留在接收缓存里
					if (totalLength != 4)
					{
						roundTripTime = lastReceiveTime - roundTripTime;
						HexinMidlet.GetMidlet().OnReceive(receiveBuffer, totalLength);
					}
					check = true;
					break;
				}
				else
					break;
			}
		}
		catch (Exception ex)
		{
			// Errors before the midlet is connected, and not caused by a stop, advance the splash
			// screen; httpExchange then returns false.
			if ((!HexinMidlet.GetMidlet().isConnected()) && (!stop[0]))
				HexinMidlet.GetMidlet().advanceSplash();	
		}
		finally
		{
			// Resets the in-flight marker and closes everything whatever happened.
			waiting = true;
			HexinMidlet.Cancel(HexinMidlet.TIMER_SESSION);		
			if (os != null)
				try
				{
					os.close();
				}
				catch (Exception ex2)
				{}	
			if (is != null)
				try
				{
					is.close();
				}
				catch (Exception ex3)
				{}	
			if (conn != null)
				try
				{
					conn.close();
				}
				catch (Exception ex4)
				{}
		}		
		return check;
	}
	
	private void readSocket(boolean[] stop)
	{
		try
		{			
			// blockSocket 1 reads one whole packet with blocking calls; blockSocket 0 parses
			// whatever bytes are available without blocking.
			if (AppConfig.blockSocket == 1)
			{
				headerPos = 0;
				// Any byte other than -3 restarts the count, so four markers in a row are needed.
				while (headerPos < 4)//收头
				{
					if (isStopped(stop))
						return;
					if (input.readByte() == -3)
					{
						header[headerPos++] = -3;
						continue;
					}
					headerPos = 0;
				}
				if (isStopped(stop))
					return;
				input.readFully(header, 4, 9);
				if (isStopped(stop))
					return;	
				synchronized (receiveBuffer)
				{
					int i = 11;			
					// Skips zero padding from the end of the length digits; e.g. digits "1A0"
					// followed by zero bytes give 0x1A0 = 416 body bytes.
					for (; i > 4 && header[i] == 0; i--);
					packetLength = Integer.parseInt(new String(header, 4, i - 4 + 1), 16);//这是一个包内容的长度！！！！
					if (receiveBuffer == null || packetLength > receiveBuffer.length)
						receiveBuffer = new byte[packetLength];	
					if (isStopped(stop))
						return;
					input.readFully(receiveBuffer, 0, packetLength);
					if (packetLength != 4)
					{
						HexinMidlet.GetMidlet().OnReceive(receiveBuffer, packetLength);
					}					
					packetLength = -1;
					return;					
				}
			}
			
			if (AppConfig.blockSocket == 0)
			{
				int len = 0;	
				if ((len = input.available()) <= 0)
					return;
				// The scratch buffer is only ever grown to fit the available count.
				if (readBuffer == null || readBuffer.length < len)
					readBuffer = new byte[len];	
				while (len > 0)
				{
					int temp = len >= readBuffer.length ? readBuffer.length : len;
					int i = 0;
					int readLen;
					if (isStopped(stop))
						return;
					readLen = input.read(readBuffer, 0, temp);
					// Queued messages are written after every read chunk, before that chunk is
					// parsed.
					flushPending();
					len -= readLen;			
					while (i < readLen)
					{
						// A small state machine carried across calls in headerPos, packetLength
						// and readPos, so one packet may span several reads: marker bytes, then
						// the rest of the header, then the body.
						if (headerPos < 13)// head的长度 head 4 +9
						{
							if (headerPos < 4)
							{
								for (; i < readLen; i++)
								{
									// Marker bytes are collected; a non-marker after four markers
									// ends the marker phase, and any earlier one restarts it.
									if (readBuffer[i] == -3)
										header[headerPos++] = readBuffer[i];
									else if (headerPos >= 4)
										break;
									else 
										headerPos = 0;
								}
							}
							else
							{
								while (i < readLen)
								{
									if (headerPos >= 13)
										break;
									header[headerPos++] = readBuffer[i++];
								}
							}
						}
						else 
						{
							// Once the header is complete the length is parsed on a loop pass that
							// consumes no byte, and the body is copied on later passes.
							if (packetLength < 0)
							{
								int k = 11;
								for (; k > 4 && header[k] == 0; k--);//倒找添充0
								packetLength = Integer.parseInt(new String(header, 4, k - 4 + 1), 16);
								readPos = 0;
								synchronized (receiveBuffer)
								{
									if (receiveBuffer == null || packetLength > receiveBuffer.length)
									{
										receiveBuffer = new byte[packetLength];
									}								
								}
							}
							else 
								synchronized (receiveBuffer)
								{
									while (i < readLen)
									{
										if (readPos >= packetLength)
											break;
										receiveBuffer[readPos++] = readBuffer[i++];
									}	
									// A complete body is delivered unless it is four bytes long,
									// and the parser is reset for the next header; errors thrown
									// by the receiver are swallowed so parsing continues.
									if (readPos >= packetLength)
									{
										if (packetLength != 4)
										{
											try 
											{
												HexinMidlet.GetMidlet().OnReceive(receiveBuffer, packetLength);
											}
											catch (Exception sx)
											{}
										}					
										packetLength = -1;
										headerPos = 0;
									}								
								}					
						}
					}
				}
					
				sleep(100L);
				
				// failed is set by send when autoReconnect is off, and the reader then tears the
				// link down.
				if (failed)
				{
					resetReader();
					onDisconnect();
				}
				return;
			}

			return;
		}
		catch (IOException connEx)
		{
			// An I/O error drops the link; any other error only resets the parser.
			resetReader();
			onDisconnect();
			return;
		}
		catch (Exception ex)
		{
			resetReader();
		}
	}
	
	private void resetReader()
	{
		packetLength = -1;
		headerPos = 0;		
	}
	
	/**
	 * 将未处理完的消息列表在发送一次
	 */
	private void flushPending()
	{
		for (int i = 0; i < pending.length; i++)
		{
			if (pending[i] != null)
			{
				send(pending[i], pendingLengths[i]);//发送 缓存中的报文
				pending[i] = null;
			}
		}
	}
	
	/**
	 * 消息加入到缓冲，之后去发送
	 */
	public final boolean queue(byte[] message, int messageLength)
	{
		if(message == null)
			return false;
		
		// Takes the first free slot; e.g. with all three slots full a fourth message goes into
		// slot 3 of new six-slot arrays.
		for (int i = 0; i < pending.length; i++)
		{
			if (pending[i] == null)
			{
				pending[i] = message;
				pendingLengths[i] = messageLength;
				return true;
			}
		}

		
	byte[][] grownPending = new byte[pending.length + 3][];
    int[] grownLengths = new int[pending.length + 3];
		int i = 0;
		for (i = 0; i < pending.length; i++)
		{
			grownPending[i] = pending[i];
			grownLengths[i] = pendingLengths[i];
		}
		grownPending[i] = message;
		grownLengths[i] = messageLength;
		pending = grownPending;
		pendingLengths = grownLengths;	
		return true;		
	}
	
	public final void swapOutgoing()
	{
		outgoing = pendingOutgoing;
		outgoingLength = pendingLength;
	}
	
	public	static void resetSession()
	{
		sessionId = 0;
	}
	
	/**
	 * 发送数据
	 * HTTP模式下交给工作线程发送，否则直接写入socket
	 */
	public final boolean send(byte[] message, int messageLength)
	{	
		// A non-positive length means the whole array; an empty array sends nothing and reports
		// success.
		if (messageLength <= 0)
			messageLength = message.length;
		if (messageLength <= 0)
			return true;
		
		// Recorded before any branch so swapOutgoing can later resend it.
		pendingOutgoing = message;
		pendingLength = messageLength;
		
		// Socket not open yet: starts an open attempt and reports the message as not sent.
		if (state == 0 && !BaseUI.isHttpMode())
		{
			openConnection();
			return false;
		}

		try
		{
			if (BaseUI.isHttpMode())
			{	
				// A request already waiting on a reply is abandoned by restarting the worker, so
				// the new one is posted next.
				if (!stopFlags[0] && !waiting)
					restart();
				outgoingLength = messageLength;
				outgoing = message;
				// If the worker is stopped a new one is started; otherwise the session timer is
				// armed for the reply.
				if (stopFlags[0])
					startConnect();
				else if (timeout > 0)
					HexinMidlet.SetSessionTimer(timeout);
				wakeUp();
			}
			else
			{
				output.write(message, 0, messageLength);
				
				output.flush();
			}	
			return true;
		}
		catch (IOException connEx)
		{	
			// With autoReconnect the link is torn down and reopened, counting the retry; the
			// failed message is not resent here.
			if (autoReconnect)
			{
				signalStop();
				closeStreams();
				retryCount++;
				startConnect();
			}
			else
			{
				failed = true;
			}	
			return false;
		}
		catch (Exception ex)
		{
		}
		return false;
	}

	private static void sleep(long time)
	{
		try
		{
			// Sleeps only when a worker thread exists, so calls before the first worker return at
			// once.
			if(workerThread != null)
				Thread.sleep(time);
			return;
		}
		catch (InterruptedException ix)
		{
			return;
		}
	}

	private static boolean isStopped(boolean[] stop)
	{
		/**
		 * 未被停止且当前线程是工作线程时返回false，否则返回true
		 */
		if (!stop[0] && Thread.currentThread() == workerThread)
			return false;
		// Reached when the flag is set or the caller is no longer the latest worker, so replaced
		// workers exit on their next check.
		return true;
	}

	public final void restart()
	{
		signalStop();
		startThread();
	}
	
	public final long getRoundTripTime()
	{
			if (roundTripTime != 0L)
				return roundTripTime;
			else
				return 0L;
	}
}
