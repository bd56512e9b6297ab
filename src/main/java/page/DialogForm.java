/*
 * Two-command confirmation form showing a title and a message. Whichever command arrives, the
 * return screen is restored before the callback runs, so onAccept or onCancel may switch to
 * another screen themselves.
 */
package page;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * 确认对话框
 */
public abstract class DialogForm implements CommandListener {
	private Display display;
	private Displayable returnScreen;
	private Form form;
	private Command okCommand;
	private Command cancelCommand;

	public DialogForm(Display display, Displayable returnScreen, String title, String message) {
		this.display = display;
		this.returnScreen = returnScreen;
		form = new Form(title);
		form.append(message);
		okCommand = new Command("确定", Command.OK, 0);
		cancelCommand = new Command("取消", Command.CANCEL, 0);
		form.addCommand(okCommand);
		form.addCommand(cancelCommand);
		form.setCommandListener(this);
	}

	/**
	 * 显示对话框
	 */
	public void display() {
		display.setCurrent(form);
	}

	public void commandAction(Command command, Displayable displayable) {
		display.setCurrent(returnScreen);
		// Any command other than okCommand, not only cancelCommand, is treated as a cancel.
		if (command == okCommand) {
			onAccept();
		} else {
			onCancel();
		}
	}

	public abstract void onAccept();

	public abstract void onCancel();
}
