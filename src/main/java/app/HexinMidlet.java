/*
 * Runs a MIDlet client that shows a splash screen, connects to a server, logs in and then turns
 * binary response packets into UI pages and dialogs. startApp loads configuration, resources and
 * the UI, may first show a network settings form, and then starts a thread that opens the
 * connection; advanceSplash and connectNext step through connection modes and backup servers when
 * the session timer expires before any reply. GetRequestStream writes a 16-byte request header
 * whose flag word carries the encryption type and request kind, and OnReceive reads the matching
 * header, drops stale replies by sequence number, decrypts in place and dispatches on the data
 * type. A page stack keeps navigation state for Pop, and a static table of up to 20 deadlines,
 * polled every 200 ms by a java.util.Timer, drives session, realtime, ticker, control and
 * file-update timeouts. Much of the state is shared through static fields here and in ServerConfig
 * and AppConfig.
 */
package app;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import page.NetConfigForm;

import unnamed.AppConfig;
import unnamed.BaseUI;
import unnamed.BigNumber;
import unnamed.DataRecord;
import unnamed.DesCipher;
import unnamed.FileListManager;
import unnamed.FixedPoint;
import unnamed.ListCtrl;
import unnamed.ListPanel2;
import unnamed.NetworkConnection;
import unnamed.PacketStream;
import unnamed.RsaPkcs1Padder;
import unnamed.Scroller;
import unnamed.ServerConfig;
import unnamed.StartupCanvas;
import unnamed.TableDecoder;
import unnamed.TechChartCanvas;

/**
 * Implements Runnable so that run() can open the server connection on its own thread instead of
 * inside the startApp lifecycle callback.
 */
public class HexinMidlet extends MIDlet implements Runnable{
	// 请求内容掩码
	public static final int CRYPT_MASK		= 0xf0000000; //高四位有意义
	public static final int CRYPT_NONE		= 0x00000000; //没有加密
	public static final int CRYPT_DES		= 0x10000000; //DES加密
	public static final int CRYPT_RSA		= 0x20000000; //rsa加密
	public static final int CRYPT_NOT		= 0x30000000; //字节取反
	public static final int CRYPT_XOR		= 0x40000000;

	// 请求类型
	public static final int REQUEST_MASK	= 0x000F0000;
	public static final int REQUEST_INITDATA= 0x00000000;
	public static final int REQUEST_COMMAND	= 0x00010000;
	public static final int REQUEST_HOTKEY	= 0x00020000;  //快捷键
	public static final int REQUEST_KEYDOWN	= 0x00030000;
	public static final int REQUEST_CTRL	= 0x00040000;
	public static final int REQUEST_CTRL_OK	= 0x00050000;
	public static final int REQUEST_REALTIME= 0x00060000;
	public static final int REQUEST_LOGIN   = 0x00070000;
	public static final int REQUEST_RES		= 0x00080000; //资源文件
	public static final int REQUEST_SETVAR	= 0x00090000;

	/**
	 * GetRequestStream keeps the low 16 bits of the type word as requestCommand, which
	 * GetCryptType and WriteRandomData then use.
	 */
	public static final int COMMAND_ID_MASK	= 0x0000ffff;

	/**
	 * The realtime timer ORs this bit with REQUEST_COMMAND and the page id to build its polling
	 * request.
	 */
	public static final int REQUEST_COMMAND_REALTIME= 0x08000000;
	/**
	 * The ticker timer ORs this kind with the current page id.
	 */
	public static final int REQUEST_TYPE_TICKER		= 0x000C0000;
//-----------------------------以下为包的数据标识----------------------------------
	//数据显示类型
	public static final int DATA_SHOWTYPE_MASK   = 0x08000000;
	public static final int DATA_SHOW_PAGE       = 0x00000000;
	public static final int DATA_SHOW_DLG        = 0x08000000;

	//实时包标志
	public static final int DATA_REALTIME_MASK   = 0x00100000;
	public static final int DATA_REALTIME_ADD    = 0x00100000;

	//数据类型
	public static final int DATA_TYPE_MASK		= 0x0F;
	public static final int DATA_TYPE_FILE		= 0x00;
	public static final int DATA_TYPE_TEXT		= 0x01;
	public static final int DATA_TYPE_MENU		= 0x02;
	public static final int DATA_TYPE_CTRL		= 0x03;
	public static final int DATA_TYPE_DES		= 0x04;
	public static final int DATA_TYPE_CONFIG	= 0x05;
	public static final int DATA_TYPE_LOGIN		= 0x06;
	public static final int DATA_TYPE_RES		= 0x07;

	//数据类型扩展
	public static final int DATATYPE_EXT_MASK    = 0xf0;
	//文本的类型
	public static final int TEXT_STATIC          = 0x00;
	public static final int TEXT_DLG             = 0x10;
	public static final int TEXT_TIP             = 0x20;
	public static final int TEXT_SMS             = 0x30;
	public static final int TEXT_HTTP            = 0x40;
	//文本数据是否有上旬或下旬的标志
	public static final int TEXT_HAS_DATA_MASK   = 0x0f00;
	public static final int TEXT_HAS_PREV_DATA   = 0x0100;
	public static final int TEXT_HAS_LAST_DATA   = 0x0200;
	//文件有上旬或下旬的标志标志
	public static final int TABLE_HAS_PREV_DATA  = 0x10;
	public static final int TABLE_HAS_LAST_DATA  = 0x20;

//-------------------------------------------------------------------------------

	public static final int NODEID_MAIN = 0;

	/**
	 * Push treats this id as the root of the page stack: pushing it empties the stack first.
	 */
	public static int    PGID_MAIN = 0;
	/**
	 * Ids from 0xffe1 upward are reserved page codes; a response for PGID_STACK_FIRST or
	 * PGID_STACK_SECOND leaves the page unchanged, and PGID_CURPAGE is replaced by ui.pageId in
	 * OnReceive.
	 */
	public static final int PGID_STACK_FIRST = 0xffff;
	public static final int PGID_STACK_SECOND= 0xfffe;
	public static final int PGID_CURPAGE     = 0xfff0;
	public static final int PGID_LOGIN       = 0xfff1;
	public static final int PGID_CONNECT     = 0xffef;
	public static final int PGID_FULLSCREEN  = 0xffee;
	public static final int PGID_NET_NET     = 0xffed;
	public static final int PGID_NET_WAP     = 0xffec;
	public static final int PGID_NET_WAP_PROXY=0xffeb;
	public static final int PGID_RESTORE     = 0xffea;
	public static final int PGID_SETKEY      = 0xffe9;
	public static final int PGID_CONN        = 0xffe8;
	public static final int PGID_TECHCONFIG  = 0xffe7;
	public static final int PGID_CHOOSENET   = 0xffe6;
	public static final int PGID_REALTIEMSWITCH= 0xffe5;
	public static final int PGID_SAVEACCOUNT   = 0xffe3;
	public static final int PGID_SAVECONFIG    = 0xffe4;
	public static final int PGID_CHOOSESERVER  = 0xffe2;
	public static final int PGID_EXIT          = 0xffe1;
	public static final int PGID_PAYPAGE	 = 0x0596;
	public static final int PGID_GRAL = 0x0224;
	public static final int PGID_INFO = 0x0222;

	//数据库ID号
	public static final int DATAID_REALTIME  = 0xffffffff;
	public static final int DATAID_NOREQUEST = 0xfffffffe;
	/**
	 * GetRequestStream uses this as the sequence of every resource request, so their replies skip
	 * the sequence match against packageCounter.
	 */
	public static final int DATAID_IMAGE     = 0x7fffffff;

	//登陆状态标志
	public static final int STATE_OK         = 0x00000000;

	//用户状态
	public static final int STATE_USER_MASK  = 0x00000001;
	public static final int STATE_USER_INVALID= 0x00000000;
	public static final int STATE_USER_VALID = 0x00000001;

	//服务器状态
	public static final int STATE_SERVER_MASK= 0x00000002;
	public static final int STATE_SERVER_OK  = 0x00000000;
	public static final int STATE_SERVER_BUSY= 0x00000002;

	//地址表的写入状态
	public static final int STATE_INI_MASK   = 0x00000004;
	public static final int STATE_INI_TEMP   = 0x00000000;
	public static final int STATE_INI_WRITE  = 0x00000004;

	//密码状态
	public static final int STATE_PASS_MASK  = 0x00000008;
	public static final int STATE_PASS_SET   = 0x00000000;
	public static final int STATE_PASS_DEL   = 0x00000008;

	// IAP方式登录
	public static final int STATE_IAP_MASK   = 0x00000010;
	public static final int STATE_IAP_DEFALT = 0x00000000;
	public static final int STATE_IAP_WAP    = 0x00000010;

	// 是否更新用户信息
	public static final int STATE_INFO_MASK  = 0x00000020;
	public static final int STATE_INFO_KEEP  = 0x00000000;
	public static final int STATE_INFO_UPDATE= 0x00000020;



	public static final int TEXT_COUNT       = 1000;

	public BaseUI ui;
	public static String m_strTitle;
	/**
	 * Two-byte value taken from the login reply and echoed in DES and RSA requests by
	 * WriteRandomData.
	 */
	public int m_nRandom = 0;
	public StartupCanvas m_pSplash;      // 启动画面
	/**
	 * Whether the last handled packet was a dialog page; a page is pushed only on the change from
	 * non-dialog to dialog.
	 */
	public boolean m_bDlgPage = false;

	private Display display;
	private static HexinMidlet instance;

	public static final String Notice = "";

	public static final String NoticeWap = "此次连接您必须使用CMWAP方式拨号";

	//应用程序状态标志: -1-未初始化,1-运行,2-结束
	private int lifecycleState = -1;

	/**
	 * Created in initApp after the configuration is loaded.
	 */
	public static ServerConfig netManager = null;
	public static boolean isLogIn = false;
	public static boolean isConnected = false;
	private int connectAttempts = 0;
	private boolean paused = false;
	public Displayable lastDisplayable = null;
	/**
	 * Keyed by the row arrays of stackTable themselves, so a row and its saved menu panel stay
	 * paired; ResetStack must clear this map when it replaces the table.
	 */
	private Hashtable stackData = new Hashtable();
	/**
	 * Sixteen rows; columns hold page id, command id, selected item, UI flags and packet type, as
	 * Pop restores them.
	 */
	private int[][] stackTable = new int[16][5];
	public short m_sStackIndex = 0;
	/**
	 * Sequence of the last response that got past the information-frame check in OnReceive.
	 */
	private int lastPackageId = 0;
	private int realTimePackageId = 0;
	/**
	 * Raised by one for each numbered request; a normal reply is applied only when its sequence
	 * equals the current value, so only the reply to the latest request counts.
	 */
	private int packageCounter = 0;
	/**
	 * requestFlags, currentPageId and requestCommand are set by GetRequestStream and read
	 * afterwards by GetCryptType and WriteRandomData for the same request.
	 */
	private int requestFlags;
	private char currentPageId = 0;
	private char requestCommand = 0;
	/**
	 * Written as the last four bytes of every request header.
	 */
	private int extraParam;
	public byte[] m_szPassport = null;
	public String m_strUserName = null;
	public String m_strUserPass = null;
	public String m_strImei = null;
	public static final String PASSPORT = "passport";
	private boolean initPending = false;
	/**
	 * True while the login packet is built, which makes GetCryptType return CRYPT_NONE so the
	 * login request goes out without encryption.
	 */
	private boolean loginInProgress = false;
	public TableDecoder m_pFile = null;
	/**
	 * reqNoPermission, receiveExemplarData and reqPageID form the state kept by handlePermission;
	 * while receiveExemplarData is set, request headers carry reqPageID and the realtime and
	 * ticker timers send nothing.
	 */
	public static boolean reqNoPermission = false;
	public static boolean receiveExemplarData = false;
	public static char reqPageID = 0;
	public static int permissinPageType = 0;
	public boolean isShowGral = false;
	public boolean isShowLandmine = false;
	public static final int SESSION_LONGTIME = 30000;
	public static final int SESSION_SHORTTIME = 30000;
	public static final int BUTTON_TIME = 3000;
	public static final int CTRL_TIME = 500;
	public static final int EDIT_TIME = BUTTON_TIME / 3;
	public static final int REALTIME_TIME = 15000;
	public static final int APPINIT_TIME = 500;
	public static final int POINTER_TIME = 1000;
	public static final int TICKER_REQUESTTIME = 60000;
	public static final int TIP_PAINT = 1000; //tip paint time span
	public static final int TICKER_PAINT = 500; //ticker paint time span
	public static final int FILEUPDATE_TIME = 59000; //file update request peek

	/**
	 * Timer ids must be non-zero because a zero in timerIds marks the end of the used slots.
	 */
	public static final int TIMER_SESSION = 1;
	public static final int TIMER_BUTTON = 2;
	public static final int TIMER_CTRLSEND = 3;
	public static final int TIMER_REALTIME = 4;
	public static final int TIMER_EDIT = 5;
	public static final int TIMER_INIT = 6;
	public static final int TIMER_POINTER = 7;
	public static final int TIMER_TIP = 8;
	public static final int TIMER_TICKER = 9;
	public static final int TIMER_TICKER_REQUEST = 10;
	public static final int TIMER_FILEUPDATE = 11;
	public static final int TIMER_EDIT_REQ = 12;

	public static int m_nCtrlID = -1;
	/**
	 * timerIds and timerDeadlines are parallel arrays packed from index 0 and kept in ascending
	 * deadline order by setTimer, so runTimer only looks at the head.
	 */
	private static int[] timerIds = new int[20];
	private static long[] timerDeadlines = new long[20];
	public static int nStack = 0;
	private Timer timer;
	//-----------------------
	//图尾条
	public static boolean hasNewGrailInfo = false;
	public static int newGrailInfoTage=-1;
	public static boolean hasGrailInfo=false;
	public static String lastGrailInfoTime="";
	public static String newGrailInfoTime="";
	public static int currentGralItem=-1;
	public static int itemCount=-1;
	public static int currentLandmineItem=-1;
	public static int landmineItemCount=-1;
	public ListPanel2 gralInofBox;
	//------------------------
	private byte[] defDesKey = new byte[16];
	public static final String m_strDesFileName = "DesKey";
	public DesCipher m_pDes;
	public RsaPkcs1Padder m_pRsa;
	/**
	 * Joins three AppConfig parts with dots; getInitInfo sends the result as AppletVersion.
	 */
	public String GetAppVer() {
		return AppConfig.clientVersionName + "." + AppConfig.buildMajor + "." + AppConfig.versionName;
	}

	/**
	 * Returns the instance set in the constructor.
	 */
	public static HexinMidlet GetMidlet() {
		return instance;
	}

	public static BaseUI GetUI(){
		return instance.ui;
	}

	public boolean isConnected(){
		return isConnected;
	}

	public void CheckDlgStack(){
	}

	/**
	 * Never lowers the index below one, so the root entry stays.
	 */
	public void RemoveTopStack(){
		if(m_sStackIndex>1){
			m_sStackIndex--;
		}
	}

	/**
	 * Called when the session timer expires before a connection exists. Modes 1 and 2 step to the
	 * next mode and retry with the next socket type through connectNext; mode 3 counts a backup
	 * try, shows state -1 once backupTries passes retryCount, and otherwise goes back to mode 1
	 * with the backup server flagged, without starting a new connect here.
	 */
	public final void advanceSplash() {
		Cancel(TIMER_SESSION);
		switch (ServerConfig.connectMode){
			case 1:
				ServerConfig.connectMode++;
				m_pSplash.setConnectState(1);
				connectNext();
				return;
			case 2:
				ServerConfig.connectMode++;
				m_pSplash.setConnectState(2);
				connectNext();
				return;
			case 3:
				//尝试下一个备用地址
				ServerConfig.backupTries++;
				if(ServerConfig.backupTries > ServerConfig.retryCount){
					m_pSplash.setConnectState(-1);
					return;
				}else{
					ServerConfig.connectMode = 1;
					m_pSplash.useBackupServer = true;
					m_pSplash.setConnectState(3);
					break;
					}
			default:
				break;
		}
	}

	/**
	 * 按应用的生命周期状态处理,状态为2时结束应用
	 */
	public final void destroyIfExiting() {
		// Only state 2, which exit() sets, ends the MIDlet; other states do nothing.
		switch (lifecycleState) {
			case 1 :
				break;
			case 2 :
				notifyDestroyed();
				break;
		}
	}

	private void setNodes(DataRecord[] nodes) {
		AppConfig.items = nodes;
	}

	/**
	 * Registers the static instance first so GetMidlet and GetUI work for code run from later
	 * lifecycle calls.
	 */
	public HexinMidlet() {
		ui = null;
		ServerConfig.connection = null;
		instance = this;
		display = Display.getDisplay(this);
	}

	/**
	 * The splash is shown before loading so something is on screen; configuration loads before
	 * resources and the UI, and the stored DES key is restored last.
	 */
	private void initApp() {
		lifecycleState = 1;
		showSplash(lifecycleState); //1-开始,2-结束
		m_pSplash.setConnectState(4);

		AppConfig.loadConfig();//加载配置信息
		AppConfig.loadResources();//加载资源信息
		if (ui == null) {
			ui = CreateUI(display);
		}

		AppConfig.saveConfig();
		netManager = new ServerConfig();
		AppConfig.initAddress();

		//读取本地保存的DES KEY
		GetMidlet().SerialDesKey(true);
	}

	/**
	 * Advances connectMode to start the connect cycle that advanceSplash continues, then opens the
	 * connection on a new thread through run().
	 */
	public void startMIDlet() {
		// 显示启动画面
		switchDisplayable(null, m_pSplash);

		//连接服务器

		ServerConfig.connectMode++; //开始连接
		Thread thread = new Thread(this);
		thread.start();
	}

	/**
	 * lastDisplayable is the screen that pauseApp recorded.
	 */
	public void resumeMIDlet() {
		switchDisplayable(null, lastDisplayable);
	}

	public void switchDisplayable(Alert alert, Displayable displayable) {
		Display display = getDisplay();
		if (alert == null){
			display.setCurrent(displayable);
		}else{
			display.setCurrent(alert, displayable);
		}
	}

	public Display getDisplay() {
		return Display.getDisplay(this);
	}

	/**
	 * paused is false on first launch, so initialisation runs once; later calls after pauseApp
	 * only restore the screen. The poll timer is started on every call because pauseApp cancels
	 * it.
	 */
	public void startApp() throws MIDletStateChangeException {
		if (!paused) {
			initApp();//初始化应用程序

			// 未设置连接方式时先显示网络设置界面
			if (AppConfig.blockSocket == -1) {
				AppConfig.blockSocket = AppConfig.defaultConnectMode;
				NetConfigForm netConnectionForm = new NetConfigForm(getDisplay(), m_pSplash) {
					public final void onExit(boolean submit){
						NetworkConnection.reset();
						m_pSplash.setFullScreenMode(true);
						startMIDlet();// 设置网络完成后连接网络
					 }
			  	};
			  	netConnectionForm.display(); // 显示设置连接网络界面
			}else{
				startMIDlet();// 尝试连接网络
			}

		} else{
			resumeMIDlet();
		}

		startTimer();

		paused = false;
	}

	/**
	 * Called from OnReceive on the first packet: it replaces the splash with the main UI and
	 * unlocks input.
	 */
	public void startHexinApp() {
		display.setCurrent(ui);
		if (m_pSplash != null)
			m_pSplash.cancelTimer();
		m_pSplash = null;
		BaseUI.inputLocked = false;
		paused = false;
		ui.repaint();
		ui.serviceRepaints();
	}

	public void run() {
		startConnection();
	}

	/**
	 * Socket mode 0 shows splash state 1, mode 2 shows state 2, and any other mode shows -2 before
	 * the connection is ensured.
	 */
	private void startConnection() {
		if(AppConfig.blockSocket == 0){
			m_pSplash.setConnectState(1);
		}else if(AppConfig.blockSocket == 2){
			m_pSplash.setConnectState(2);
		}else{
			m_pSplash.setConnectState(-2);
		}
		ServerConfig.ensureConnection();
	}

	/**
	 * Records the current screen so resumeMIDlet can restore it, and stops the poll timer.
	 */
	public void pauseApp() {
		paused = true;

		//记录当前显示页面
		lastDisplayable = getDisplay().getCurrent();

		stopTimer();
	}

	public void destroyApp(boolean unconditional) {

	}

	//--------------------------------------------------------------------------

	public void ResetStack(){
		stackTable = new int[16][5];
		m_sStackIndex = 0;
		stackData.clear();
	}

	/**
	 * Besides testing, a hit truncates the stack just above the found page, dropping the pages
	 * over it.
	 */
	public boolean IsInStack(char nPageID){
		for(int i=0; i<m_sStackIndex; i++){
			if(stackTable[i][0] == nPageID){
				m_sStackIndex = (short)(i+1);
				return true;
			}
		}
		return false;
	}

	/**
	 * Pages other than main are recorded only when main is the root and the stack is not empty. A
	 * page already present gets its row updated and everything above it is dropped: with stack
	 * [main, A, B], Push of A leaves [main, A]. A new page is appended, and ignored once 16 rows
	 * are used.
	 */
	public void Push(char nPageID, char nCmdID, Object obj, char nID, int type, int key){
		if(nPageID == PGID_MAIN) m_sStackIndex = 0;
		else{
			if(!(stackTable[0][0] == PGID_MAIN && m_sStackIndex != 0)){
				return ;
			}
		}
		for(int i=0; i<m_sStackIndex; i++){
			if(stackTable[i][0] == nPageID){
				m_sStackIndex = (short) (i + 1);
				stackTable[i][1] = nCmdID;
				stackTable[i][2] = nID;
				stackTable[i][3] = type;
				stackTable[i][4] = key;
				stackData.put(stackTable[i], obj);
				return ;
			}
		}

		//栈已满时不再压入
		if( m_sStackIndex < stackTable.length ){
			stackTable[m_sStackIndex][0] = nPageID;
			stackTable[m_sStackIndex][1] = nCmdID;
			stackTable[m_sStackIndex][2] = nID;
			stackTable[m_sStackIndex][3] = type;
			stackTable[m_sStackIndex][4] = key;
			stackData.put(stackTable[m_sStackIndex++], obj);
		}
	}

	/**
	 * Walks down from the top, skipping rows for the page now shown, and restores the UI fields
	 * from the first other row; with [main, A, B] and B showing, A is restored and the index is
	 * left at 1. An empty walk resets the stack and returns the main page.
	 */
	public char Pop(){
		while( --m_sStackIndex >= 0 ) {
			//该过程中如果碰到重复的就该调过去，以PAGEID为主键
			if( stackTable[m_sStackIndex][0] == GetUI().curPage ) continue;
			GetUI().menuPanel = (ListCtrl)stackData.get( stackTable[m_sStackIndex] );
			GetUI().curPage = (char)stackTable[m_sStackIndex][0];
			GetUI().pageId = (char)stackTable[m_sStackIndex][1];
			GetUI().menuPanel.selected = (char)stackTable[m_sStackIndex][2];
			GetUI().flags = stackTable[m_sStackIndex][3];
			GetUI().packetType = stackTable[m_sStackIndex][4];
			return (char)stackTable[m_sStackIndex][0];
		}
		m_sStackIndex = 0;
		return (char)PGID_MAIN;
	}

	/**
	 * Returns page id 0 when the stack is empty.
	 */
	public char GetTopStack(){
		return (char)(m_sStackIndex >= 1 ? stackTable[m_sStackIndex-1][0]:0);
	}
	public char GetStackPage(){
		return (char)(m_sStackIndex >= 0 ? stackTable[m_sStackIndex][1]:0);
	}
	//--------------------------------------------------------------------------

	public void ignoreNextPackage() {
		packageCounter++;
	}

	/**
	 * getAppProperty reads the named attribute from the application descriptor or manifest, or
	 * returns null when it is missing.
	 */
	public String GetHexinID(){
		return getAppProperty("hexin_id");
	}

	//读取计费平台传入的参数
	public String GetHexinInfo(){
		return getAppProperty("HexinInfo");
	}

	public boolean Login() {
		return Login(false);
	}

	/**
	 * With a stored passport and bDel false, only an empty text field and the passport are sent.
	 * Otherwise a CRLF-separated key=value block is built: name, pwd only when a name exists,
	 * imei, hexin_id, then the init info and the billing info followed by "||". Any exception
	 * returns false.
	 */
	public boolean Login(boolean bDel) {
		StringBuffer buffer = null;
		byte[] data = null;
		ui.setHintText("登录中....",true);
		try {
			data = PacketStream.loadFromRecords(PASSPORT);
			if(bDel || data == null){//无通行证或需要重新认证
				buffer = new StringBuffer(512);
				String name = null, value = null;
				if (m_strUserName != null && m_strUserName.length() > 0)
				{
					name = "name=";
					value = m_strUserName;
					buffer.append(name + value + "\r\n");

					if (m_strUserPass != null && m_strUserPass.length() > 0)
					{
						name = "pwd=";
						value = m_strUserPass;
						buffer.append(name + value + "\r\n");
					}
				}

				//IMEI放这里参与绑定
				value = AppConfig.getImei();
				if(value!=null && value.length()>0){
					name = "imei=";
					buffer.append(name + value + "\r\n");
				}
				//HexinId
				value = GetHexinID();
				if(value!=null && value.length() > 0){
					name = "hexin_id=";
					buffer.append(name + value + "\r\n");
				}

				//------------------------------------------------------------
				buffer.append(getInitInfo());

				value = GetHexinInfo();
				if(value != null)
					buffer.append(GetHexinInfo() + "||");
			}
			// Set before GetRequestStream because that method asks GetCryptType for the
			// encryption, which must come out as none for login.
			loginInProgress = true;
			PacketStream request = this.GetRequestStream(REQUEST_LOGIN);
			if(buffer!=null)
				PacketStream.writeStringField(request, buffer.toString());
			else
				PacketStream.writeStringField(request,"");
			PacketStream.writeBytesField(request, data);
			request.send(ServerConfig.connection);
			loginInProgress = false;
		} catch (Exception e) {
			loginInProgress = false;
			return false;
		}
		return true;
	}

	//初始化信息
	public String getInitInfo(){
		StringBuffer buffer = new StringBuffer();

		buffer.append("AppletVersion=" + GetAppVer());//版本号
		buffer.append("||ResourceVersion=" + AppConfig.buildMinor);//资源文件版本号

		buffer.append("||ScreenWidth=" + AppConfig.screenWidth);
		buffer.append("||ScreenHeight=" + AppConfig.getContentHeight());

		buffer.append("||CurveWidth=" + (AppConfig.screenWidth - AppConfig.smallFontWidth - 4));
		buffer.append("||SmallFontHeight=" + (AppConfig.fontHeight + 1));
		buffer.append("||SmallFontWidth=" + AppConfig.fontWidth);
		buffer.append("||CommonFontHeight=" + (AppConfig.fontHeight + 1));
		buffer.append("||CommonFontWidth=" + AppConfig.fontWidth);

		buffer.append("||TOUCHSCREEN=" + AppConfig.touchScreen);

		//是否接收实时数据,
		String strRealTime = "";
		if(AppConfig.realDataEnabled)
			strRealTime = "true";
		else
			strRealTime = "false";

		buffer.append("||RealData=" + strRealTime);
		buffer.append(GetUI().getTitleText());

		buffer.append("||" +AppConfig.buildHeader());

		return buffer.toString();
	}

	/**
	 * Only command 0 does anything: a non-zero nParam1 starts a login, and zero reports a failed
	 * connection. Exceptions are swallowed.
	 */
	public void SendMessage(int nCommand, int nParam1, int nParam2) {
		try {
			switch (nCommand) {

			case 0:
				if (nParam1 != 0) {
					if (!Login())
						ui.showMessage("错误提示", "发送登录请求出错!");
					return;
				}

				ui.showMessage("错误提示", "连接失败!请检查网络设置!");
				return;
			default:
				return;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Header layout is length 16 (2 bytes), sequence (4), flags (4), page id (2) and extraParam
	 * (4), which OnReceive reads back in the same order. The type must be stored before
	 * GetCryptType runs, since that method reads it: REQUEST_COMMAND|0x12 with item 0x12 flagged
	 * for DES and a key present gives flags 0x10010012.
	 */
	public PacketStream GetRequestStream(int type) throws Exception {
		PacketStream request = PacketStream.createPacket();

		requestFlags = type;
		requestCommand = (char)(type & COMMAND_ID_MASK);
		currentPageId = ui.pageId;

		requestFlags |= GetCryptType();

		int nSequence = 0;

		PacketStream.writeIntField(request, 16, 2);

		// 资源请求使用固定序号,其余请求递增
		if(REQUEST_RES == type)
			nSequence = DATAID_IMAGE;
		else
			nSequence = ++packageCounter;

		PacketStream.writeIntField(request, nSequence, 4);
		PacketStream.writeIntField(request, requestFlags, 4);

		// 如果是发送模拟数据首先发送数据页编号
		if(receiveExemplarData) {
			PacketStream.writeIntField(request, reqPageID, 2);
		} else{
			PacketStream.writeIntField(request, currentPageId, 2);
		}

		PacketStream.writeIntField(request, extraParam, 4);
		return request;
	}

	public int getLastPackageID() {
		return lastPackageId;
	}

	public int getRealTimePackageID() {
		return realTimePackageId;
	}

	/**
	 * Only the realtime sequence value, -1 as an int, counts.
	 */
	public static final boolean IsRealtimeData(int packageID) {
		if (packageID == DATAID_REALTIME)
			return true;
		return false;
	}

	/**
	 * 数据请求，特权检查，并响应
	 * @param packageID 请求的页面ID
	 * @param muFlags 请求的包标志
	 * @param offset 响应头的偏移值
	 * @param data 响应数据
	 * @param sequence 响应包序号
	 */
	private boolean handlePermission(char packageID, int muFlags,
			int offset, byte[] data, int sequence) {
		try{
			if (AppConfig.items != null && packageID < AppConfig.items.length
					&& (muFlags & DATA_TYPE_MASK) == DATA_TYPE_TEXT
					&& (AppConfig.items[packageID].pageCode == 3725 ||
						AppConfig.items[packageID].pageCode == 888 ||
						AppConfig.items[packageID].pageCode == 889)) {
				reqNoPermission = true;
				receiveExemplarData = false;
				reqPageID = packageID;
				String header = "";
				String tmp = PacketStream.readStringField(data, offset);
				offset += 2;
				String strExplain = null;
				if(tmp != null){
					offset += tmp.length() * 2;
					// check for the header (cmd = id)
					String footer = "\r\n";
					String cmd = "cmd=";
					if( tmp.indexOf( footer ) >= 0 ) {
						header = FixedPoint.substringBefore( tmp, 0, footer );
						String lower = (strExplain = tmp.substring( header.length() + footer.length() )).toLowerCase();
						permissinPageType = Integer.parseInt(FixedPoint.substringBefore( lower, lower.indexOf( cmd ) + cmd.length(), footer ));
					}
				}

				String textBody = PacketStream.readStringField(data, offset);
				GetUI().getInfoPanel().text = header;
				GetUI().getInfoPanel().appendText(textBody);
				ui.pageId = (char)ui.requestPage;
				ui.showMessage(GetUI().helpTitle, strExplain + "\r\n" + GetUI().pendingHelp);
				return false;
			}
		}catch(Exception ex){
			return false;
		}

		// Only ordinary replies move the state: the reply after a refusal turns
		// receiveExemplarData on, and the next one turns both flags off. Realtime and -4 packets
		// leave them alone.
		if (sequence != DATAID_REALTIME	&& sequence != -4) {
			if (reqNoPermission) {
				reqNoPermission = false;
				receiveExemplarData = true;
			} else if (receiveExemplarData) {
				receiveExemplarData = false;
				reqNoPermission = false;
			}
		}
		return true;
	}


	/**
	 * 处理信息地雷和实时解盘
	 * @param type_info 信息类型
	 * @param muFlags 请求的包标志
	 * @param data 响应数据
	 * @param muOffset 响应头的偏移值
	 */
	public void processLandMineInfo(int type_info, int muFlags,
			byte[] data, int muOffset) {
		if(type_info==BaseUI.gralFrameId){
			this.isShowGral=true;
		}
		if(type_info==BaseUI.landmineFrameId){
			this.isShowLandmine=true;
		}
		if(isShowGral||isShowLandmine){
			int offset = muOffset;
			String tmp;
			//取实时解盘和地雷信息
			try {
				// Strings are length-prefixed, two bytes per character, so the offset skips the
				// title's characters and its two-byte length before the body.
				String title = PacketStream.readStringField(data, offset);
				if (title != null) {
					offset += title.length() * 2;
				}
				offset += 2;
				tmp = PacketStream.readStringField(data, offset);
			} catch (Exception ex) {
				return;
			}
			ui.flags |= 1;
			ui.flags &= ~8;
			BaseUI.clearHighlight();
			if(gralInofBox==null){
				int top = AppConfig.screenHeight - AppConfig.screenHeight*2/3;
				int bottom = AppConfig.screenHeight - top	- AppConfig.getTitleHeight() - AppConfig.lineHeight;
				int[] dialogBounds = {
					0,
					top,
					AppConfig.screenWidth,
					bottom
				};

				String[] dlgButtons = (new String[]{
						"上一条",
						"下一条"
				});

				String strCurrentItem;
				int currentItem;
				int count;
				if(isShowGral){
					strCurrentItem="实时解盘";
					currentItem=currentGralItem;
					count=itemCount;
				}else{
					strCurrentItem="信息地雷";
					currentItem=currentLandmineItem;
					count=landmineItemCount;
				}

				try {
					gralInofBox = new ListPanel2(ui,
					dialogBounds, dlgButtons,
					strCurrentItem + "(" + Math.abs(currentItem - count - 1) + "/" + count + ")", tmp);
				} catch (Exception e) {
					gralInofBox = new ListPanel2(ui,
					dialogBounds, dlgButtons,
					strCurrentItem + "(" + Math.abs(currentItem - count - 1) + "/" + count + ")", "无法从服务器得到数据");
				}

			}else{

				String strCurrentItem;
				int currentItem;
				int count;
				if(isShowGral){
					strCurrentItem="实时解盘";
					currentItem=currentGralItem;
					count=itemCount;
				}else{
					strCurrentItem="信息地雷";
					currentItem=currentLandmineItem;
					count=landmineItemCount;
				}


				gralInofBox.title = strCurrentItem + "(" + Math.abs(currentItem - count - 1) +
				"/" + count + ")";
				try {
					gralInofBox.setText(tmp);
				} catch (Exception e) {
					gralInofBox.setText("无法从服务器得到数据");
				}
			}
			ui.repaint();
		}
	}

	/**
	 *请求处理
	 *@param data 接收到的数据
	 *@param dataLen 数据长度
	 */
	public void OnReceive(byte[] data, int dataLen) {
		int nState = 0;

		if (ui.reconnectPending || !isConnected) {
			ui.reconnectPending = false;
			AppConfig.saveConfig();

			//标识成功连接到服务器
			isConnected = true;
			//准备操作界面
			startHexinApp();
		}

		try {

			// Every received packet re-arms the realtime and ticker timers in HTTP mode, so
			// polling continues only while replies keep coming.
			if ( ui.isKeyEnabled(ui.curPage) &&  BaseUI.isHttpMode() ) {
				SetRealtimeTimer();
			}
			if ( BaseUI.isHttpMode() ) {
				setTimer(TIMER_TICKER_REQUEST, TICKER_REQUESTTIME);
			}

			int muSequence;
			int muFlags;
			int muOffset;
			int muDataLen;
			char muCode;

			// Fewer than 16 bytes cannot hold the header.
			if (dataLen < 16)
				return;

			// ByteArrayInputStream reads the array itself rather than a copy, so the in-place
			// decryption below is seen by the later reads from this stream, which start right
			// after the 16 header bytes.
			ByteArrayInputStream header = new ByteArrayInputStream(data);

			muOffset = PacketStream.readIntField(header, 2);
			muSequence = PacketStream.readIntField(header, 4);
			muFlags = (PacketStream.readIntField(header, 4));
			muCode = (char) (PacketStream.readIntField(header, 2));
			muDataLen = (PacketStream.readIntField(header, 4));

			//实时解盘和信息地雷单独处理
			if (muSequence != -4 && (muCode == BaseUI.landmineFrameId || muCode == BaseUI.gralFrameId)) {
				processLandMineInfo(muCode, 0, data, muOffset);
				return;
			}

			lastPackageId = muSequence;
			//首先处理特权
			if (!handlePermission(muCode, muFlags, muOffset, data, muSequence))
				return;
			if (muCode == PGID_CURPAGE)
				muCode = ui.pageId;

			//处理data id,不同的dataid使用不同的数据
			switch (muSequence) {
			case -4:
				if (isLogIn && muDataLen > 0) {
					Scroller.readContent(header, muOffset, data);
				}
				return;
			case DATAID_NOREQUEST:
				break;
			case DATAID_REALTIME:
				if (!ui.isKeyEnabled(ui.curPage))
					return;

				if (muCode != ui.curPage)
					return;

				if (ui.returning) {
					return;
				}
				break;
			case DATAID_IMAGE:
				if ((DATA_TYPE_MASK & muFlags) == DATA_TYPE_RES){
					FileListManager.getInstance().nextKey();
				}
				break;
			default: // 非实时包是否序列对应
				if (packageCounter != muSequence) {
					return;
				}
				break;
			}

			ui.flags |= 1;
			ui.flags &= ~8;
			BaseUI.clearHighlight();

			ui.prevPacketType = ui.packetType;
			ui.packetType = muFlags;

			hasGrailInfo=false;
			hasNewGrailInfo=false;
			BaseUI.blinkTicks=0;

			nState = 2;
			//解密，区分DES，取反及原有数据
			int cryptType = muFlags & CRYPT_MASK;
			switch (cryptType) {
			case CRYPT_NONE: {
				break;
			}
			case CRYPT_DES: {
				if (!HasDes()) {
					InitDes(this.defDesKey);
					SerialDesKey(false);
				}
				m_pDes.crypt(data, muOffset, dataLen - muOffset, false);
				break;
			}
			case CRYPT_NOT: {
				// Bitwise NOT undoes itself, so 0x5A becomes 0xA5 and back.
				for (int i = muOffset; i < dataLen; i++)
					data[i] = (byte) ~data[i];
				break;
			}
			default:
				return;
			}

			nState = 3;

			boolean bDlgPage = BaseUI.hasMaskedFlag(muFlags, DATA_SHOWTYPE_MASK,
					DATA_SHOW_DLG);
			if (bDlgPage && !m_bDlgPage) {
				ui.pushPage();
			}

			nState = 4;

			boolean isFirstPacketInSeries = false;
			// A page code that differs from the shown page starts a new page, except for resource
			// packets; a pending enter pushes the current page first, and the stack pseudo ids do
			// not change the page.
			if ((muCode != ui.curPage) && (muFlags & DATA_TYPE_MASK) != DATA_TYPE_RES) {
				isFirstPacketInSeries = true;

				if ((ui.pendingEnter) && !m_bDlgPage) {
					ui.pushPage();
				}
				if (muCode != PGID_STACK_FIRST && muCode != PGID_STACK_SECOND) {
					ui.changePage(muCode, false);
				}
			}

			m_bDlgPage = bDlgPage;
			ui.pendingEnter = false;

			// data not set;
			if (muDataLen <= 0) {
				ui.repaint();
				return;
			}

			// get datas
			boolean hasNotice = false;
			String textTitle = null, textViewURL = null;

			nState = 5;

			switch (muFlags & DATA_TYPE_MASK) {
			//file
				case DATA_TYPE_FILE: {
					nState = 42;
					m_pFile = GetUI().newResponse();
					if(m_pFile == null)
					{
						nState = 43;
						m_pFile = GetUI().newResponse();
					}else{
						//新页面或非实时增量包时重置数据
						if(isFirstPacketInSeries || !BaseUI.hasMaskedFlag(muFlags, DATA_REALTIME_MASK, DATA_REALTIME_ADD)){
						nState = 44;
						m_pFile.reset();
						}
					}

					nState = 45;
					m_pFile.parseSheet(data, muOffset);

					nState = 46;
					ui.onResponse(muFlags, muCode, m_pFile);
					ui.repaint();

					nState = 47;
					break;
				}
				case DATA_TYPE_TEXT: {

					// Reads the title, then skips its characters and the next two-byte length to
					// reach the URL or body string; processRealTitle keeps the first title line
					// and updates the grail counters.
					nState = 6;
					textTitle = PacketStream.readStringField(data, muOffset);
					nState = 7;
					if(textTitle != null)
					{
						muOffset += (textTitle.length() << 1);
						textTitle = processRealTitle(textTitle);
					}

					nState = 8;
					muOffset += 2; // header_len
					textViewURL = PacketStream.readStringField(data, muOffset);
					nState = 9;

					nState = 10;
					ui.onTextResponse(muFlags, muCode, textTitle,
							textViewURL);
					break;
				}

			//登陆包
				case DATA_TYPE_LOGIN: {
				//设置定时器固定时间
				nState = 11;
				// Login replies set a 30 s connection timeout; the rest of the body is read from
				// the header stream while muOffset tracks the same position in the array.
				ServerConfig.connection.timeout = 30 * 1000;
				ui.flags &= ~0x20;
				nState = 12;
				int muLoginStatus = PacketStream.readIntField(header, 1);
				muOffset++;

				if ((muLoginStatus & STATE_PASS_MASK) == STATE_PASS_DEL) {
					PacketStream.deleteStores("passport");
				}
				if ((muLoginStatus & STATE_IAP_MASK) == STATE_IAP_WAP) {
					ServerConfig.wapConnect = true;
					AppConfig.saveConfig();
				} else if ((muLoginStatus & STATE_IAP_MASK) == STATE_IAP_DEFALT) {
					ServerConfig.wapConnect = false;
					AppConfig.saveConfig();
				}

				// When user info must be updated, the passport is deleted and a full login is sent
				// again; the rest of the packet is ignored.
				if ((muLoginStatus & STATE_INFO_MASK) == STATE_INFO_UPDATE) { // 重新认证
					PacketStream.deleteStores("passport");
					Login(true);
					return ;
				}
				nState = 13;
				// Rand
				m_nRandom = PacketStream.readIntField(header, 2);
				muOffset += 2;

				// 密钥1
				nState = 14;
				int nPassportLen = PacketStream.readIntField(header, 2);
				muOffset += 2;
				muOffset += nPassportLen;

				nState = 15;
				boolean isNewPassport = false;
				// A passport is stored only when its length is positive and dataLen is at least
				// that length plus three; a new passport also makes updateFileList request the
				// address list.
				if (nPassportLen > 0 && dataLen >= (nPassportLen + 3)) {
				nState = 16;
				m_szPassport = new byte[nPassportLen];
				nState = 17;
				header.read(m_szPassport, 0, nPassportLen);

				nState = 18;
				PacketStream.saveToRecords(PASSPORT, m_szPassport,
				0, m_szPassport.length);
				isNewPassport = true;
				}
				updateFileList(isNewPassport);

				// Logged in only if a passport is stored, whether new or from an earlier session.
				if (PacketStream.loadFromRecords(PASSPORT) != null)
				isLogIn = true;

				nState = 19;
				textViewURL = PacketStream.readStringField(header);
				muOffset += 2;
				nState = 20;
				if (textViewURL != null) {
				hasNotice = true;
				muOffset += (textViewURL.length() << 1);
				}
				nState = 21;
				// With a non-zero status the notice is shown here; hasNotice also makes it show
				// again at the end of the method.
				if (muLoginStatus != STATE_OK) {
					if (hasNotice) // 用户非0x0000状态并且公告不为空
					ui.showMessage("提示信息", textViewURL);
				}
				nState = 22;
				ServerConfig.connection.state = 3;
				// Setting both bits makes the fall-through into the menu and config case take the
				// branch that stores resources.
				muFlags |= 0x0300;

				nState = 23;
				int muResLen = PacketStream.readIntField(header, 2);
				muOffset += 2;
				// The address count sits after the resource block, read little-endian at muOffset
				// + muResLen + 1, with two-byte entries after it: muOffset 40 and muResLen 100 put
				// the count at 141 and the entries from 143.
				int tmpAddCount = PacketStream.readLittleEndian(data,muOffset + muResLen + 1, 2);
				if (tmpAddCount > 0 && tmpAddCount < data.length - muOffset + muResLen + 1 + 2) {
					byte[] addBuf = new byte[tmpAddCount * 2];
					System.arraycopy(data, muOffset + muResLen + 1 + 2, addBuf, 0, tmpAddCount * 2);
					// A write status stores the block, transformed by FixedPoint.xorEvenBytes, and
					// reloads the addresses with a network reset; a temporary status loads them
					// for this session only.
					if ((muLoginStatus & STATE_INI_MASK) == STATE_INI_WRITE) {
					 	PacketStream.saveToRecords("address", FixedPoint.xorEvenBytes(addBuf),	0, tmpAddCount * 2);
						AppConfig.loadAddress(addBuf);
						NetworkConnection.reset();
					} else if ((muLoginStatus & STATE_INI_MASK) == STATE_INI_TEMP) {
						AppConfig.loadAddress(addBuf);
					}
				}
				//重置会话
				if ((muLoginStatus & STATE_SERVER_MASK) == STATE_SERVER_BUSY) {//clear
					if (tmpAddCount > 0)
						NetworkConnection.reset();
					NetworkConnection.resetSession();
					if(BaseUI.isHttpMode()){
						ServerConfig.connection.swapOutgoing();
						return;
					}
					ReConnect();
					return;
				}

				// Without a resource block the login ends by showing the page; otherwise muDataLen
				// becomes the resource length and control falls into the next case.
				if (muResLen <= 0) {
					nState = 24;
					ui.changePage(muCode, true);
					break;
				}
				nState = 25;
				muDataLen = muResLen;
			}
			case DATA_TYPE_MENU:
			case DATA_TYPE_CONFIG: {
					nState = 26;
					// The two bits choose the action: 0 patches page nodes, 0x0100 and 0x0200 do
					// nothing, 0x0300 stores resources.
					switch(muFlags & 0x0300) {
						case 0x0000: {
							nState = 32;
							char nodeCount = (char) PacketStream.readIntField(header, 2);
							nState = 33;
							// The node list grows by nodeCount - 1: the first node read replaces
							// the record of the requesting page but keeps its pageCode, and the
							// rest follow resourceCount. With 50 items and 4 nodes, indices 50 to
							// 52 are filled and resourceCount becomes 53.
							if (nodeCount > 1) {
								nState = 34;
								DataRecord[] nodes = new DataRecord[AppConfig.items.length + nodeCount - 1];
								nState = 35;
								int i;
								for (i = 0; i < AppConfig.resourceCount; i++) {
									nState = 36;
									nodes[i] = AppConfig.items[i];
								}
								nState = 37;
								DataRecord node = DataRecord.read(header);
								node.pageCode = nodes[currentPageId].pageCode;
								nodes[currentPageId] = node;
								nState = 38;
								for (; i < AppConfig.resourceCount + nodeCount - 1; i++) {
									nState = 39;
									nodes[i] = DataRecord.read(header);
								}
								nState = 40;
								setNodes(nodes);
								AppConfig.setResourceCount(AppConfig.resourceCount + nodeCount - 1);
								nState = 41;
								ui.changePage(currentPageId, true);
							}
							break;
						}
						case 0x0100:
						case 0x0200: {
							break;
						}
						case 0x0300: {
							nState = 27;
							//更新资源
							PacketStream.saveToRecords("resource", data,	muOffset, muDataLen);

							nState = 28;
							AppConfig.loadResources();
							nState = 29;
							ui.flags &= ~0x10;
							nState = 30;
							ui.changePage(muCode, true);

							nState = 31;
							break;
						}default:{
							ui.changePage(muCode, true);
						break ;
						}		// end case
					} // end case

				break;

			}
			case DATA_TYPE_CTRL: {
				nState = 48;
				ui.updateFields(muCode, header);
				break;
			}
			case DATA_TYPE_DES: {
				nState = 49;
				// 非DES加密的包则清除本地密钥
				if((muFlags & CRYPT_MASK) != CRYPT_DES ){
					nState = 50;
					ClearDesKey();
					nState = 51;
					break;
				}

				nState = 52;
				byte[] tmpbuf = new byte[16];
				nState = 53;
				header.read(tmpbuf, 0, 16);
				nState = 54;
				InitDes(tmpbuf);
				nState = 55;
				SerialDesKey(false);
				nState = 56;
				break;
			}

				//文件下载包，记录到本地
				case DATA_TYPE_RES:
				{
					//记录文件个数
					int muNum = PacketStream.readIntField(header,1);

					for(int i = 0; i < muNum; i++) {
						switch (PacketStream.readIntField(header, 1)) {
						case 1:
						case 2:
						{
							int id = PacketStream.readIntField(header, 2);
							int size = PacketStream.readIntField(header, 2);
							byte[] buffer = new byte[size];
							header.read(buffer, 0, size);
							PacketStream.saveToRecords("" + id, buffer, 0, size);
							break;
						}
						case 3:
						{
							FileListManager.getInstance().receiveUpdate(header);
							break;
						}

						}
					}
					ui.repaint();
					break;
				}
				default:
					return;

			}

			nState = 57;
			if(hasNotice){
				ui.showMessage("提示信息", textViewURL);
			}
		} catch (Exception e) {

			// nState marks the last step reached, so the message shows where decoding failed.
			GetUI().showMessage("异常"+nState, "数据处理出错,请退出程序重试！"+e.toString());
			e.printStackTrace();

		}

	}

	/**
	 * Sends a resource request built from the key; GetRequestStream gives it the fixed resource
	 * sequence.
	 */
	public void updateFile(String key) {
		ui.sendTextRequest(REQUEST_RES, FileListManager.getInstance().buildFileQuery(key), true);
	}

	/**
	 * Does nothing without a stored passport. In HTTP mode keys are requested one per timer tick,
	 * and address is marked as already done unless requested; in socket mode the address list,
	 * when asked for, and the full list are requested at once.
	 */
	public void updateFileList(boolean requestAddress) {
		// 请求文件更新列表
		byte[] data = null;
		try {
			data = PacketStream.loadFromRecords("passport");
		} catch (Exception ex) {
		}
		if (data != null) {
			FileListManager.getInstance().reset();
			if(BaseUI.isHttpMode()){
				if(!requestAddress)
				{
					FileListManager.getInstance().lastKey="address";
				}
				startFileUpdateTimer();
			}else{
				String query = null;
				if(requestAddress){
					//请求地址列表
					query = FileListManager.getInstance().buildFileQuery(
							"address");
					ui.sendTextRequest(REQUEST_RES, query, false);
				}
				//请求其他资源表
				query = FileListManager.getInstance().buildFileQuery(
								"all");
				ui.sendTextRequest(REQUEST_RES, query, false);
			}
		}
	}

	/**
	 * Record layout is buildMinor, resource id count (2 bytes), each id (4 bytes), item count (2
	 * bytes), then each item; errors are ignored.
	 */
	public void SaveNodes() {
		try {
			PacketStream s = new PacketStream(1024);
			int len = AppConfig.items != null ? AppConfig.items.length : 0;
			PacketStream.writeStringField(s, AppConfig.buildMinor);
			PacketStream.writeIntField(s, BaseUI.resourceIds.length, 2);
			for (int i = 0; i < BaseUI.resourceIds.length; i++)
				PacketStream.writeIntField(s, BaseUI.resourceIds[i], 4);
			PacketStream.writeIntField(s, len, 2);
			for (int i = 0; i < len; i++)
				AppConfig.items[i].writeTo(s);
			s.saveToStore("resource");
		} catch (Exception e) {
		}
	}

	/**
	 * Any previous splash has its timer cancelled before a new one replaces it; status 1 shows
	 * initialising and status 2 shows exiting with exitRequested set.
	 */
	private void showSplash(int status) {
		if (m_pSplash != null) {
			m_pSplash.cancelTimer();
		 }

		m_pSplash = new StartupCanvas(this);
		String text = null;

		switch (status) {
		case 1:
			text = "正在初始化...";//初始化
			m_pSplash.exitRequested = false;
			break;
		case 2:
			text = "正在退出...";
			m_pSplash.exitRequested = true;
			break;
		}
		m_pSplash.setMessage(text);
		m_pSplash.splashMode = true;
		display.setCurrent(m_pSplash);
	}

	/**
	 * Stores title and content in a record named by the decimal id; ReadText reads them back in
	 * the same order.
	 */
	public static void SaveText(short nID, String title, String content){
		try{
			//保存title和content内容
			String savename = "" + nID;
			PacketStream s = new PacketStream(1024);
			PacketStream.writeStringField(s, title);
			PacketStream.writeStringField(s, content);
			s.saveToStore(savename);
		}catch(Exception e){
		}
	}

	/**
	 * Sets the static m_strTitle and returns the content, or null when the record is missing or
	 * unreadable.
	 */
	public static String ReadText(char nID) {
		try {
			String savename = "" + nID;
			byte[] data = PacketStream.loadFromRecords(savename);
			ByteArrayInputStream header = new ByteArrayInputStream(data);
			m_strTitle = PacketStream.readStringField(header);
			return PacketStream.readStringField(header);
		} catch (Exception e) {
		}
		return null;

	}

	/**
	 * A negative timeout is how setTimer removes an entry.
	 */
	public static void Cancel(int nOrdinal) {
		setTimer(nOrdinal, -1);
	}

	/**
	 * Stops at the first empty slot because entries are packed from index 0.
	 */
	private static int findTimer(int nOrdinal) {
		int i = 0;

		while (i < 20 && timerIds[i]!=0) {
			if (timerIds[i] == nOrdinal)
				return i;
			i++;
		}
		return -1;
	}

	/**
	 * Shifts later entries left over the removed one: ids [3, 5, 9] with index 1 removed become
	 * [3, 9].
	 */
	private static void removeTimer(int i) {
		synchronized (timerIds) {
			while(i < 19 && timerIds[i] != 0) {
				timerIds[i] = timerIds[i + 1];
				timerDeadlines[i] = timerDeadlines[i + 1];
				i++;
			}

			timerIds[i] = 0;
			timerDeadlines[i] = 0L;
		}
	}

	/**
	 * Each id appears at most once because an existing entry is removed first. The new entry goes
	 * after all entries with an earlier or equal deadline and the rest shift right: [A at 100, B
	 * at 300] plus X at 200 gives [A, X, B].
	 */
	public static synchronized void setTimer(int nOrdinal, int nTimeoutMs) {
		if (nTimeoutMs < 0) {
			int i;
			if ((i = findTimer(nOrdinal)) >= 0)
				removeTimer(i);
			return;
		}
		int i;
		if ((i = findTimer(nOrdinal)) >= 0)
			removeTimer(i);
		i = 0;

		synchronized (timerIds) {
			long nCurrentTime = System.currentTimeMillis();
			long nDeadline = nCurrentTime + nTimeoutMs;
			// 找到第一个空位或到期时间更晚的位置
			while (i < 19 && timerIds[i] != 0 && timerDeadlines[i] <= nDeadline) {
				i++;
			}
			// 插入并依次后移
			for (; i < 18; i++) {
				int tempIdx = timerIds[i];
				long tempDeadline = timerDeadlines[i];
				timerIds[i] = nOrdinal;
				timerDeadlines[i++] = nDeadline;
				nOrdinal = timerIds[i];
				nDeadline = timerDeadlines[i];
				timerIds[i] = tempIdx;
				timerDeadlines[i] = tempDeadline;
				if (timerIds[i] == 0) {
					timerIds[i] = nOrdinal;
					timerDeadlines[i] = nDeadline;
					return;
				}
			}
		}
	}

	/**
	 * Created lazily so that stopTimer can discard a cancelled Timer and a later start gets a
	 * fresh one.
	 */
	private Timer getTimer() {
		if (timer == null)
			timer = new Timer();

		return timer;
	}

	// 解析实时解盘信息
	public static  String processRealTitle(String title)
	{
			String footer = "\r\n";
			String tmp = "";
			String strCurrent ="";
			String strTotal = "";
			String strTime = "";
			int converIndex = 0;
			try{
			 strCurrent=FixedPoint.substringBefore(title,0,footer);
			}catch (Exception e) {
				return title;
			}
			if(strCurrent!=null)
			{
			converIndex += strCurrent.length()+2;
			strTotal=FixedPoint.substringBefore(title,converIndex,footer);
			if (strTotal != null) {
				hasGrailInfo = true;
			converIndex += strTotal.length()+2;
			}
			strTime=FixedPoint.substringBefore(title, converIndex, footer);
			if(strTime!=null)
			{
			//解盘信息条数
				tmp=strTime.substring(strTime.indexOf("=")+1,strTime.length());
				 try {
					itemCount = Integer.parseInt(tmp);
					if(currentGralItem==-1){
					currentGralItem=itemCount;
					}
				} catch (Exception ex) {
					itemCount = 0;
				}
			converIndex += strTime.length()+2;
			}
			tmp="";
			title=FixedPoint.substringBefore(title, converIndex, footer);
			if(title!=null)
			{
			//初始化新的解盘信息的日期
			newGrailInfoTime=title;
			//判断是否有新的解盘信息
			if(lastGrailInfoTime.equals(""))
			{
			hasNewGrailInfo=true;
			}else
			{
			if(lastGrailInfoTime.equals(title))
			{
				hasNewGrailInfo=false;
			}
			else
			{
			tmp=title.substring(title.indexOf("=")+1,title.length());
			int start = -1;
			int end = -1;
			try{
			start=Integer.parseInt(lastGrailInfoTime.substring(0,4));
			end=Integer.parseInt(tmp.substring(0,4));
			}catch (Exception e) {
				hasNewGrailInfo=false;
				return strCurrent;
			}

			try{
				Integer.parseInt(lastGrailInfoTime.substring(0,4));
				Integer.parseInt(tmp.substring(0,4));
			}
			catch (Exception e) {
			hasNewGrailInfo=false;
			return strCurrent;
			}
			hasNewGrailInfo=false;
			}

			}
			}
			return strCurrent;
			}
			return title;
	}


	/**
	 * Polls runTimer every 200 ms after a one-second delay; the 200 ms period matches the
	 * tolerance runTimer allows.
	 */
	private void startTimer() {
		Timer t = getTimer();
		t.schedule(new TimerTask() {

			public final void run() {
				runTimer();
			}
		}, 1000L, 200L);
	}

	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Fires head entries whose deadline is at most 200 ms away, removing each before firing so the
	 * handler can re-arm it. Entries over 200 ms late are dropped silently: a deadline of 10,000
	 * fires at 9,850 but is lost at 10,300.
	 */
	public static void runTimer() {
		long currentTime = System.currentTimeMillis();
		while (timerIds[0]!=0) {
			int timerId = timerIds[0];
			long deadLine = timerDeadlines[0];
			if (currentTime < deadLine - 200L) {
				break;
			}

			setTimer(timerId, -1);
			if (currentTime <= deadLine + 200L) {
				GetMidlet().TimeOut(timerId);
			}
		}
	}

	/**
	 * Session timeouts report an error once connected and step the connect cycle before that. The
	 * control timer sends the pending control once and marks none with -1. Realtime polling sends
	 * a command with the footer text for items with bit 0x200000, otherwise it repeats the current
	 * request and records the counter. The tip and file-update timers re-arm themselves.
	 */
	public void TimeOut(int nOrdinal) {
		switch (nOrdinal) {
			case TIMER_SESSION:
				if (isConnected) {
					if ( ui.isKeyEnabled(ui.curPage) &&  BaseUI.isHttpMode() ) {
						SetRealtimeTimer();
					}
					ui.handleDialogKey(AppConfig.keyCancel); //reset
					ui.showMessage("系统提示", "请求超时,请重试!");
				} else {
					advanceSplash();
				}
				break;
			case TIMER_BUTTON:
				if (AppConfig.touchScreen) {
					break;
				}
				ui.flags &= ~4;
				ui.flags |= 1;
				ui.repaint();
				break;
			case TIMER_CTRLSEND:
				if (m_nCtrlID >= 0){
					//发送控件值改变包请求
					ui.sendRequest(REQUEST_CTRL, m_nCtrlID);
					m_nCtrlID = -1;
				}
				break;
			case TIMER_REALTIME:
				if ( AppConfig.realDataEnabled &&  BaseUI.isHttpMode() && ServerConfig.connection.waiting && !(receiveExemplarData) ) {
					DataRecord item = ui.currentItem();
					if ( item != null && item.maskFlags( 0x200000 )
							== 0x200000) {

						String value = GetUI().getFooterText();
						ui.sendRequestNoWait(REQUEST_COMMAND_REALTIME|REQUEST_COMMAND|ui.pageId, value);
					} else {
						ui.sendCurrentRequest(); //无数据则更新界面数据
						realTimePackageId = packageCounter;
					}
				}
				break;
			case TIMER_EDIT:
				ui.inputReset = true;
				ui.repaint();
				break;
			case TIMER_INIT:
				if (ui != null) {
					display.setCurrent(ui);
					ui.repaint();
					if (initPending) {
						setTimer(TIMER_INIT, APPINIT_TIME);
					}
				}
				break;
			case TIMER_TIP:
				BaseUI.hintScroll += 20; //tip characters move speed
				ui.repaint(BaseUI.hintRect[0], BaseUI.hintRect[1],
							BaseUI.hintRect[2], BaseUI.hintRect[3]);
				setTimer(TIMER_TIP, TIP_PAINT);
				break;
			case TIMER_POINTER:
				break;
			case TIMER_TICKER_REQUEST:
				if ( (BaseUI.isHttpMode()) && isLogIn && (!receiveExemplarData) && ServerConfig.connection.waiting ) {
					String data = "tickerdataid=" + Scroller.tickerDataId;
					ui.sendRequestNoWait( REQUEST_TYPE_TICKER | ui.curPage, data);
				}
				break;
			case TIMER_FILEUPDATE: //文件更新请求
				if( (BaseUI.isHttpMode()) && !FileListManager.getInstance().exhausted )
				{
					String query = FileListManager.getInstance().currentKey();//get key
					if(query == null){//已请求过的跳到下一个
						FileListManager.getInstance().nextKey();
						query = FileListManager.getInstance().currentKey();
					}
					if(query != null)
						ui.sendRequestNoWait(REQUEST_RES, query);//send request
					startFileUpdateTimer();//restart
				}
				break;
			case TIMER_EDIT_REQ:
				//request edit dataid
				ui.submitInput();
				break;


		}
	}

	/**
	 * One file key is requested per tick until FileListManager reports the list exhausted.
	 */
	public static void startFileUpdateTimer() {
		setTimer(TIMER_FILEUPDATE, FILEUPDATE_TIME);
	}

	public static void SetSessionTimer(int session_time) {
		setTimer(TIMER_SESSION, session_time);
	}

	public static void SetButtonTimer() {
		setTimer(TIMER_BUTTON, BUTTON_TIME);
	}

	/**
	 * Repeated calls within 500 ms replace the id and push the deadline back, so only the last
	 * changed control is sent.
	 */
	public static void SetCtrlTimer(int nCtrlID) {
		m_nCtrlID = nCtrlID;
		setTimer(TIMER_CTRLSEND, CTRL_TIME);
	}

	public static void SetRealtimeTimer() {
		setTimer(TIMER_REALTIME, REALTIME_TIME);
	}

	public static void SetEditTimer() {
		setTimer(TIMER_EDIT, EDIT_TIME);
	}
	public static void SetEditRequestTimer() {
		setTimer(TIMER_EDIT_REQ, EDIT_TIME);
	}

	/**
	 * Loaded on first use.
	 */
	public RsaPkcs1Padder GetRsa() {
		if (m_pRsa == null) {
			loadRsaKey();
		}
		return m_pRsa;
	}

	/**
	 * The modulus is 64 bytes read from the bundled resource at offset 194, as a positive big
	 * number; the exponent is a three-byte big-endian value built in place.
	 */
	private void loadRsaKey() {
		byte[] exponent = new byte[3];
		byte[] modulus = new byte[64];
		exponent[0] = 1;
		exponent[1] = 0;
		exponent[2] = 1;

		InputStream inputStream = this.getClass().getResourceAsStream("/pubkey.png");
		byte[] buffer = new byte[600];
		try {
			inputStream.read(buffer);

			// 公钥数据位于资源文件偏移194处
			System.arraycopy(buffer, 194, modulus, 0, 64);

		} catch (Exception e) {

		}
		try {
			inputStream.close();
		} catch (Exception ex) {
		}

		// load and pad rsa
		m_pRsa = new RsaPkcs1Padder();
		m_pRsa.init(true, new BigNumber(1, modulus), new BigNumber(exponent));
	}

	public boolean HasDes() {
		if (m_pDes == null || m_pDes.key == null)
			return false;

		return true;
	}

	/**
	 * Keys that are null or shorter than 16 bytes are ignored, so a missing stored key leaves the
	 * cipher as it was.
	 */
	public void InitDes(byte[] cryKey) {
		if (cryKey == null || cryKey.length < 16)
			return;

		if (m_pDes == null) {
			m_pDes = new DesCipher(cryKey);
		}else{
			m_pDes.setKey(cryKey);
		}
	}

	/**
	 * true loads the stored key; false stores the current key, or deletes the record when there is
	 * no cipher or key. Errors are ignored.
	 */
	public void SerialDesKey(boolean bLoad) {
		try {
			if (bLoad) {
				InitDes(PacketStream.loadFromRecords(m_strDesFileName));
			} else {
				if(m_pDes == null){
					ClearDesKey();
					return;
				}

				byte[] desKey = m_pDes.key;
				if(desKey == null){
					ClearDesKey();
					return;
				}

				PacketStream.saveToRecords(m_strDesFileName, desKey, 0, desKey.length);
			}
		} catch (Exception ex) {

		}
	}

	public void ClearDesKey() {
		PacketStream.deleteStores(m_strDesFileName);
		m_pDes = null;
	}

	/**
	 * Login requests are always unencrypted. Control-confirm and command requests use DES when the
	 * command's item or the current page's item carries the DES flag and a key exists, RSA when
	 * flagged without a key, and none when either index is outside the item list.
	 */
	public int GetCryptType() {
		if (loginInProgress)
			return CRYPT_NONE;

		// 控件值改变请求与命令请求，判断是否使用DES
		if(BaseUI.hasFlag(requestFlags, REQUEST_CTRL_OK) ||
			BaseUI.hasFlag(requestFlags, REQUEST_COMMAND )){

			if(AppConfig.items == null ||
					! (AppConfig.items.length > this.currentPageId && AppConfig.items.length > this.requestCommand ))
				return CRYPT_NONE;

			if(!( (BaseUI.hasFlag(AppConfig.items[this.requestCommand].flags, CRYPT_DES))
					|| BaseUI.hasFlag(AppConfig.items[this.currentPageId].flags, CRYPT_DES))
				 ) return CRYPT_NONE;

			if( GetMidlet().HasDes())
				return CRYPT_DES;
			else
				return CRYPT_RSA;
		} else{
			return CRYPT_NONE;
		}
	}

	public byte[] RSAPublicEncrypt(byte[] datas, int offset, int len) {
		return GetRsa().process(datas, offset, len);
	}

	/**
	 * Appended after the header for the same request: DES adds sequence, random and command (2
	 * bytes each), RSA adds only the random value. It must follow GetRequestStream because the
	 * encryption choice reads the fields that method set.
	 */
	public void WriteRandomData(PacketStream request) {
		// 写入随机数数据
		try {
			switch (GetCryptType()) {
			case CRYPT_NONE: {
				break;
			}
			case CRYPT_DES: { // [Sequence]2字节 + [Rand]2字节 + [PageID]2字节
				PacketStream.writeIntField(request, packageCounter, 2);
				PacketStream.writeIntField(request, m_nRandom, 2);
				PacketStream.writeIntField(request, requestCommand, 2);
				break;
			}
			case CRYPT_RSA: {// [Rand]2字节
				PacketStream.writeIntField(request, m_nRandom, 2);
				break;
			}

			case CRYPT_XOR: {
				break;
			}
			case CRYPT_NOT: {
				break;
			}

			}

		} catch (Exception ex) {
		}

	}

	//默认密钥
	public void SetDefDesKey(byte[] buffer, int offset , int len) {
		if(defDesKey == null || defDesKey.length < 16)
			defDesKey = new byte[16];
		for(int i = 0; i < 16; ++i)
			defDesKey[i] = 0;

		for(int i = 0; i < len; ++i){
			defDesKey[i % 16] = (byte) (defDesKey[i % 16] ^ buffer[offset + i]);
		}
	}

	/**
	 * Same XOR fold into nBlock bytes: ten bytes folded into 4 give data[0] = b0 ^ b4 ^ b8.
	 */
	public static byte[] VerifyData(byte[] buffer, int offset , int len, int nBlock) {
		byte[] data=new byte[nBlock];
		for(int i=0;i<nBlock;i++)
		data[i]=0;
		for(int i=0;i<len;i++)
		{
			data[i%nBlock]=(byte)(data[i%nBlock]^buffer[i+offset]);
		}
		return data;
	}

	public static void ResetNetStatus(){
	}

	/**
	 * Resetting the counter makes the first request on the new connection use sequence 1.
	 */
	public void ReConnect() {

		//清除本地序列
		packageCounter = 0;
		NetworkConnection.reset();
		ServerConfig.connection.onDisconnect();
		ServerConfig.connection.startConnect();
	}

	public void SetSession(NetworkConnection session){
		ServerConfig.connection = session;
	}

	public NetworkConnection GetSession(){
		return  ServerConfig.connection;
	}

	/**
	 * The app exits after a successful platform request; if the URL cannot be handled nothing
	 * happens and it keeps running.
	 */
	public void GotoURL(String url) {
		try {
			platformRequest(url);
			exit();
		} catch (ConnectionNotFoundException e) {
		}
	}

	/**
	 * Only shows the exiting splash; the MIDlet ends when destroyIfExiting sees state 2.
	 */
	public void exit(){
		stopTimer();
		Scroller.stop();
		ServerConfig.disconnect();

		lifecycleState = 2;
		showSplash(lifecycleState);
	}

	public static BaseUI CreateUI(Display display){

		return new TechChartCanvas(display);
	}

	/**
	 * Only while not connected: cycles socket mode 0 to 2 to 3 and back to 0, leaving other values
	 * as they are, then picks a server, disconnects any old connection and starts a new one.
	 */
	public void connectNext() {
		if (connectAttempts < 3 && !isConnected) {
			switch (AppConfig.blockSocket) {
			case 0:
				AppConfig.blockSocket = 2;
				break;

			case 2:
				AppConfig.blockSocket = 3;
				break;

			case 3:
				AppConfig.blockSocket = 0;
				break;
			}
			NetworkConnection.selectServer();
			if (ServerConfig.connection != null)
					ServerConfig.connection.onDisconnect();
				ServerConfig.connection = new NetworkConnection();
				ServerConfig.connection.startConnect();

		}

	}

}
