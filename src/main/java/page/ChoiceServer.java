/*
 * Builds an exclusive list of enabled servers from AppConfig.addressParams, reading the http or
 * tcp address and port keys depending on BaseUI.isHttpMode(). On OK the chosen server's own index
 * goes into NetworkConnection.selectOffset, and the connection is then either re-established
 * through the MIDlet or reset. Every command first returns to returnScreen and ends with onExit.
 */
package page;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import app.HexinMidlet;
import unnamed.AppConfig;
import unnamed.BaseUI;
import unnamed.NetworkConnection;

/**
 * 服务器选择
 */
public abstract class ChoiceServer implements CommandListener {
	private Display display;
	private Displayable returnScreen;
	private boolean reconnect;
	private Form form;
	private ChoiceGroup servers;
	/**
	 * Maps list position to server number, because disabled servers are skipped; only the first
	 * servers.size() entries are filled.
	 */
	private int[] indexes;
	private Command okCommand;
	private Command backCommand;

	public ChoiceServer(Display display, Displayable returnScreen) {
		this(display, returnScreen, false);
	}

	/**
	 * @param reconnect true: 程序内选择, 选择后重新连接
	 */
	public ChoiceServer(Display display, Displayable returnScreen, boolean reconnect) {
		this.display = display;
		this.returnScreen = returnScreen;
		this.reconnect = reconnect;
		form = new Form("服务器选择");
		servers = new ChoiceGroup("服务器:", ChoiceGroup.EXCLUSIVE);
		int count = NetworkConnection.selectLimit;
		indexes = new int[count];
		String prefix = BaseUI.isHttpMode() ? "http" : "tcp";
		for (int i = 0; i < count; i++) {
			// Only a value of exactly "0" hides server i; any other value, including null, keeps
			// it listed.
			if ("0".equals(AppConfig.addressParams.get("selectenable" + i))) {
				continue;
			}
			// Example: with three servers and server 1 disabled, list positions 0 and 1 map to
			// servers 0 and 2.
			indexes[servers.size()] = i;
			servers.append(AppConfig.addressParams.get(prefix + "addr" + i) + ":"
					+ AppConfig.addressParams.get(prefix + "port" + i), null);
		}
		form.append(servers);
		okCommand = new Command("确定", Command.OK, 0);
		backCommand = new Command("返回", Command.BACK, 0);
		form.addCommand(okCommand);
		form.addCommand(backCommand);
		form.setCommandListener(this);
	}

	/**
	 * 显示服务器列表
	 */
	public void display() {
		display.setCurrent(form);
	}

	public void commandAction(Command command, Displayable displayable) {
		display.setCurrent(returnScreen);
		// With an empty list there is no selection to look up, so OK then acts like Back.
		if (command == okCommand && servers.size() > 0) {
			NetworkConnection.selectOffset = indexes[servers.getSelectedIndex()];
			if (reconnect) {
				HexinMidlet.GetMidlet().ReConnect();
			} else {
				NetworkConnection.reset();
			}
		}
		onExit();
	}

	public abstract void onExit();
}
