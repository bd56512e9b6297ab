package stub;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

/** RES replies: icons drawn by the server for RES_ID, and file updates for RES_FILE (type-3 items). */
final class Updates {
	/** The version every file the server holds has; the client's own bundled list starts at 0. */
	static final String VERSION = "2";

	private Updates() {
	}

	/** The files by name, as the client saves them (the record name is the part before the dot). */
	static Map<String, byte[]> all() {
		Map<String, byte[]> files = new LinkedHashMap<>();
		for (String name : new String[] { "address", "help", "hand", "logoinfo" }) {
			Path p = Paths.get("stubs", "run", name + ".png");
			try {
				if (Files.exists(p)) {
					files.put(name + ".txt", Files.readAllBytes(p));
				}
			} catch (IOException e) {
				// a file the run does not have is not offered
			}
		}
		files.put("style.txt", Wire.utf8(style()));
		return files;
	}

	/** The theme: a dark red title bar instead of the client's default blue. */
	private static String style() {
		String c = "<bgcolor>0x8B0000</bgcolor><fillstyle>0xC00000</fillstyle><ftcolor>0xFFFFFF</ftcolor>";
		return "<title>" + c + "</title><button><boardcolor>0x9FD2FF</boardcolor><boardfocuscolor>0xFFFFFF</boardfocuscolor>"
				+ "<bgcolor>0x0E365A</bgcolor><bgfocuscolor>0x2C7CC5</bgfocuscolor><ftcolor>0xFFFFFF</ftcolor>"
				+ "<ftfocuscolor>0xFFFF00</ftfocuscolor></button><ctrlButton><bgcolor>0x20377A</bgcolor>"
				+ "<bgfocuscolor>0x2C7CC5</bgfocuscolor><boardcolor>0x7198FF</boardcolor><ftcolor>0xFFFFFF</ftcolor>"
				+ "</ctrlButton><keyboard><backgroundColor>0x000000</backgroundColor><fontColor>0xFFFFFF</fontColor>"
				+ "<boardColor>0x7198FF</boardColor><highLightBoardColor>0xFFFFFF</highLightBoardColor>"
				+ "<highLightBackgroundColor>0x2C7CC5</highLightBackgroundColor><highLightFontColor>0xFFFF00"
				+ "</highLightFontColor><titleBackgroundColor>0x20377A</titleBackgroundColor><titleFontColor>0xFFFFFF"
				+ "</titleFontColor><changeBackgroundColor>0x0E365A</changeBackgroundColor><changeFontColor>0xFFFFFF"
				+ "</changeFontColor><textBackgroundColor>0xFFFFFF</textBackgroundColor><textFontColor>0x000000"
				+ "</textFontColor></keyboard><scroller><border>0x000080</border><bg_primary>0x888888</bg_primary>"
				+ "<bg_secondary>0xFFFFFF</bg_secondary><tb_primary>0x8B0000</tb_primary><tb_secondary>0xC00000"
				+ "</tb_secondary></scroller>";
	}

	/** A RES reply to "RES_ID=a,b," (icons) or "RES_FILE=n1,n2,\nVER=v1,v2," (files newer than the client's). */
	static byte[] reply(int seq, int page, String query) {
		Wire.Out items = new Wire.Out();
		int count = 0;
		if (query.startsWith("RES_ID=")) {
			for (String id : query.substring(7).split(",")) {
				if (!id.isEmpty()) {
					int n = Integer.parseInt(id.trim());
					items.u8(1).u16(n).bytes16(icon(n));
					count++;
				}
			}
		} else if (query.startsWith("RES_FILE=")) {
			String[] lines = query.split("\n");
			String[] names = lines[0].substring(9).split(",");
			String[] versions = lines.length > 1 && lines[1].startsWith("VER=") ? lines[1].substring(4).split(",") : new String[0];
			Map<String, byte[]> files = all();
			for (int i = 0; i < names.length; i++) {
				String name = names[i].trim(), version = i < versions.length ? versions[i] : "0";
				byte[] data = files.get(name);
				if (data != null && version.compareTo(VERSION) < 0) {
					items.u8(3).bytes16(name.getBytes(StandardCharsets.UTF_16LE));
					items.bytes16(VERSION.getBytes(StandardCharsets.UTF_16LE)).u32(data.length).raw(data);
					count++;
				}
			}
		}
		byte[] body = new Wire.Out().u8(count).raw(items.toBytes()).toBytes();
		return QuoteServer.reply(seq, QuoteServer.TYPE_RES, page, body);
	}

	/** An icon: a coloured square with the id's last digit, drawn with ImageIO. */
	static byte[] icon(int id) {
		try {
			java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(24, 24,
					java.awt.image.BufferedImage.TYPE_INT_RGB);
			java.awt.Graphics2D g = img.createGraphics();
			g.setColor(java.awt.Color.getHSBColor(id % 7 / 7f, 0.7f, 0.9f));
			g.fillRect(0, 0, 24, 24);
			g.setColor(java.awt.Color.WHITE);
			g.drawString(String.valueOf(id % 10), 8, 17);
			g.dispose();
			java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
			javax.imageio.ImageIO.write(img, "png", png);
			return png.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
