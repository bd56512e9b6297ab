/*
 * Lists the connection modes in ServerConfig.connectOrder sequence, labelled from
 * ServerConfig.connectArgs, and preselects the mode equal to AppConfig.blockSocket. OK maps the
 * selected position back through connectOrder, stores it in AppConfig.blockSocket and saves the
 * config before returning to the previous screen; onExit learns whether anything was saved.
 */
package page;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import unnamed.AppConfig;
import unnamed.ServerConfig;

/**
 * 选择网络
 */
public abstract class NetConfigForm implements CommandListener {
	private Display display;
	private Displayable returnScreen;
	private Form form;
	private ChoiceGroup modes;
	private Command okCommand;
	private Command backCommand;

	public NetConfigForm(Display display, Displayable returnScreen) {
		this.display = display;
		this.returnScreen = returnScreen;
		form = new Form("选择网络");
		modes = new ChoiceGroup("连接方式:", ChoiceGroup.EXCLUSIVE);
		for (int i = 0; i < ServerConfig.connectOrder.length; i++) {
			modes.append(ServerConfig.connectArgs[ServerConfig.connectOrder[i]], null);
			// List position i holds mode connectOrder[i]; if no mode matches blockSocket, the
			// group's default selection stays.
			if (ServerConfig.connectOrder[i] == AppConfig.blockSocket) {
				modes.setSelectedIndex(i, true);
			}
		}
		form.append(modes);
		okCommand = new Command("确定", Command.OK, 0);
		backCommand = new Command("返回", Command.BACK, 0);
		form.addCommand(okCommand);
		form.addCommand(backCommand);
		form.setCommandListener(this);
	}

	/**
	 * 显示选择网络界面
	 */
	public void display() {
		display.setCurrent(form);
	}

	public void commandAction(Command command, Displayable displayable) {
		// Back or any other command leaves blockSocket and the stored config unchanged.
		boolean save = command == okCommand;
		if (save) {
			AppConfig.blockSocket = ServerConfig.connectOrder[modes.getSelectedIndex()];
			AppConfig.saveConfig();
		}
		display.setCurrent(returnScreen);
		onExit(save);
	}

	public abstract void onExit(boolean save);
}
