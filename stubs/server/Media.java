// Part of the stand-in for the app's vendor backend (stubs/server): the files it serves besides
// JSON. Placeholder images (one solid shape each), the captcha image, a placeholder APK and plain
// HTML pages, all made in code.

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

final class Media {
	private Media() {
	}

	/** A w x h PNG: a light ground with one solid disc whose colour comes from the key. */
	static byte[] placeholder(String key, int w, int h) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0xF2F2F2));
		g.fillRect(0, 0, w, h);
		g.setColor(Color.getHSBColor((key.hashCode() & 0xFFFF) / 65536f, 0.65f, 0.85f));
		int d = Math.min(w, h) * 4 / 5;
		g.fillOval((w - d) / 2, (h - d) / 2, d, d);
		g.dispose();
		return png(img);
	}

	// segments a b c d e f g of a seven-segment digit, one bit each from a
	private static final int[] SEGMENTS = { 0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F };

	/** The captcha image: the digits of code drawn as seven-segment bars, so no font is needed. */
	static byte[] captcha(String code) {
		int w = 24 * code.length() + 16, h = 40;
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0xFFF8E0));
		g.fillRect(0, 0, w, h);
		g.setColor(new Color(0x1A3A8A));
		for (int k = 0; k < code.length(); k++) {
			int m = SEGMENTS[code.charAt(k) - '0'];
			int x = 8 + 24 * k, y = 6, sw = 14, t = 3, half = 13;
			if ((m & 1) != 0) g.fillRect(x, y, sw, t);
			if ((m & 2) != 0) g.fillRect(x + sw - t, y, t, half);
			if ((m & 4) != 0) g.fillRect(x + sw - t, y + half, t, half + t);
			if ((m & 8) != 0) g.fillRect(x, y + 2 * half, sw, t);
			if ((m & 16) != 0) g.fillRect(x, y + half, t, half + t);
			if ((m & 32) != 0) g.fillRect(x, y, t, half);
			if ((m & 64) != 0) g.fillRect(x, y + half, sw, t);
		}
		g.dispose();
		return png(img);
	}

	/** The placeholder served as the APK download: a small zip holding one text entry. */
	static byte[] apk(String name) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(out)) {
				zip.putNextEntry(new ZipEntry("placeholder.txt"));
				zip.write(("Placeholder for " + name + ", served by the stand-in server.\n")
						.getBytes(StandardCharsets.UTF_8));
				zip.closeEntry();
			}
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static byte[] page(String title, String body) {
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title)
				+ "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
		return html.getBytes(StandardCharsets.UTF_8);
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static byte[] png(BufferedImage img) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
