/*
 * Shows an upgrade prompt and, if the user accepts, hands the stored URL to the device platform
 * before returning to a caller-supplied screen. The form, its two text items and its two commands
 * are each built lazily on first request and then reused. The form registers this object as its
 * command listener. Both commands end in exit(), which runs the subclass hook onExit() and then
 * puts returnScreen back on the display.
 */
package page;

import app.HexinMidlet;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

/**
 * 软件升级
 */
public abstract class UpdateForm implements CommandListener {
	/**
	 * 显示器
	 */
	private Display display;
	/**
	 * 表单
	 */
	private Form form;
	/**
	 * 提示信息
	 */
	private StringItem tipItem;
	/**
	 * 注释
	 */
	private StringItem noteItem;

	/**
	 * 按钮命令
	 */
	private Command okCommand;
	private Command backCommand;
	/**
	 * 升级地址
	 */
	private String url;

	/**
	 * 返回屏幕
	 */
	public Displayable returnScreen;

	/**
	 * Only stores its arguments; nothing is built or shown until display() is called.
	 */
	public UpdateForm(Display display, Displayable returnScreen, String url) {
		this.display = display;
		this.url = url;
		this.returnScreen = returnScreen;
	}

	/**
	 * 显示升级界面
	 */
	public void display() {
		switchDisplayable(null, getForm());
	}

	/**
	 * 切换屏幕
	 */
	public void switchDisplayable(Alert alert, Displayable nextDisplayable) {
		Display display = getDisplay();

		// With no alert the next screen is shown at once; with one, the alert appears first and
		// the device moves to nextDisplayable when it is dismissed.
		if (alert == null) {
			display.setCurrent(nextDisplayable);
		} else {
			display.setCurrent(alert, nextDisplayable);
		}
	}

	public void commandAction(Command command, Displayable displayable) {
		// Events from any other screen are ignored, as is any command other than the two built
		// here.
		if (displayable == form) {
			if (command == backCommand) {
				exit();
				return;
			}else if(command == okCommand){
				try {
					// If the platform cannot handle the URL the exception is only printed, and
					// exit() below still runs, so the user gets back to returnScreen either way.
					HexinMidlet.GetMidlet().platformRequest(url);
				} catch (ConnectionNotFoundException e) {
					e.printStackTrace();
				}
				exit();
			}
		}
	}

	/**
	 * 获取表单
	 */
	public Form getForm() {
		// Creating the form once keeps the identity check against form in commandAction valid for
		// every later call.
		if (form == null) {
			form = new Form("软件升级", new Item[] { getTipItem(), getNoteItem() });
			form.addCommand(getOkCommand());
			form.addCommand(getBackCommand());
			form.setCommandListener(this);
		}
		return form;
	}
	
	/**
	 * 获取提示信息
	 */
	public StringItem getTipItem() {
		if (tipItem == null) {
			tipItem = new StringItem("提示:", "如果您想升级或者重新安装金桥手机炒股软件，您可以点击“升级”，程序将自动访问金桥手机网站http:// download.example，下载最新版本的手机炒股软件。");
		}
		return tipItem;
	}

	/**
	 * 获取注释
	 */
	public StringItem getNoteItem() {
		if (noteItem == null) {
			noteItem = new StringItem("", "如果您在下载和安装过程中有任何问题，请致电0000-00000000、00000000（免长途）进行咨询。感谢您使用金桥服务。");
		}
		return noteItem;
	}

	/**
	 * 获取确定按钮命令
	 */
	public Command getOkCommand() {
		if (okCommand == null) {
			okCommand = new Command("升级", Command.OK, 0);
		}
		return okCommand;
	}

	/**
	 * 获取返回按钮命令
	 */
	public Command getBackCommand() {
		if (backCommand == null) {
			backCommand = new Command("下次", Command.BACK, 0);
		}
		return backCommand;
	}
	
	/**
	 * 获取显示器
	 */
	public Display getDisplay() {
		return display;
	}

	/**
	 * 退出
	 */
	public void exit() {
		onExit();
		switchDisplayable(null, returnScreen);
	}

	public abstract void onExit();
}
