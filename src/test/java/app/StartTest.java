package app;

import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;

import org.junit.Test;

import unnamed.AppConfig;
import unnamed.StartupCanvas;

public class StartTest {
	@Test
	public void cleanStoreShowsNetworkFormThenTheSplashConnects() throws Exception {
		try (ServerSocket server = new ServerSocket(9528, 1, InetAddress.getByName("127.0.0.1"))) {
			Phone.start("configCount: 1", "config1: gateway=127.0.0.1:9");
			Phone.waitUntil("the network form", () -> Phone.current() instanceof Form);
			Form form = (Form) Phone.current();
			assertEquals("选择网络", form.getTitle());

			((ChoiceGroup) form.get(0)).setSelectedIndex(2, true);
			// Index 2, selected above, must give blockSocket 0 and the cmnet status text.
			Phone.command("确定");

			try (Socket client = server.accept()) {
				byte[] frame = new byte[4];
				new DataInputStream(client.getInputStream()).readFully(frame);
				// ByteBuffer reads big-endian by default, so the four bytes must each equal 0xFD
				// for this int to match.
				assertEquals(0xFDFDFDFD, java.nio.ByteBuffer.wrap(frame).getInt());
				assertEquals(StartupCanvas.class, Phone.current().getClass());
				assertEquals(0, AppConfig.blockSocket);
				assertEquals("正在尝试cmnet(uninet)连网...", StartupCanvas.statusText);
			}
		}
	}
}
