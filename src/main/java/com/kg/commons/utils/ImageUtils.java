package com.kg.commons.utils;

import com.kg.lang.KgStringUtils;
import com.kg.services.base.beans.KgTextInfo;
import com.kg.services.base.beans.enums.TextInfoPosType;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Seal picture work. Each method returns a new ARGB image and leaves its argument as it was.
 */
public class ImageUtils {

	/**
	 * The picture's bytes as an ARGB image.
	 * @throws IOException when the bytes are no image
	 */
	public static BufferedImage arrange(byte[] data) throws IOException {
		BufferedImage read = ImageIO.read(new ByteArrayInputStream(data));
		if (read == null)
			throw new IOException("not an image");
		return copy(read, read.getWidth(), read.getHeight());
	}

	/**
	 * Draws each text in its font, size, colour and style: CENTER_MIDDLE in the middle, any other
	 * position at the bottom right. "\r\n" starts a line, and with breakWord a line wider than the
	 * image is wrapped.
	 */
	public static BufferedImage addText(BufferedImage bi, List<KgTextInfo> textinfos) {
		BufferedImage out = copy(bi, bi.getWidth(), bi.getHeight());
		Graphics2D g = out.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		for (KgTextInfo textinfo : textinfos) {
			if (KgStringUtils.isEmpty(textinfo.getSignText()))
				continue;
			g.setFont(new Font(textinfo.getFontName(), textinfo.getFontStyle(), textinfo.getFontSize()));
			g.setColor(new Color(textinfo.getFontColor()));
			FontMetrics fm = g.getFontMetrics();
			List<String> lines = lines(textinfo, fm, out.getWidth());
			boolean center = TextInfoPosType.CENTER_MIDDLE.equals(textinfo.getPosType());
			int y = out.getHeight() - fm.getHeight() * lines.size();
			if (center)
				y = y / 2;
			for (String line : lines) {
				int x = out.getWidth() - fm.stringWidth(line);
				g.drawString(line, center ? x / 2 : x, y + fm.getAscent());
				y += fm.getHeight();
			}
		}
		g.dispose();
		return out;
	}

	private static List<String> lines(KgTextInfo textinfo, FontMetrics fm, int width) {
		List<String> lines = new ArrayList<String>();
		for (String line : textinfo.getSignText().split("\r\n")) {
			while (textinfo.isBreakWord() && line.length() > 1 && fm.stringWidth(line) > width) {
				int end = line.length() - 1;
				while (end > 1 && fm.stringWidth(line.substring(0, end)) > width)
					end--;
				lines.add(line.substring(0, end));
				line = line.substring(end);
			}
			lines.add(line);
		}
		return lines;
	}

	/**
	 * Makes the white (near-white) background transparent.
	 */
	public static BufferedImage alpha(BufferedImage bi) {
		BufferedImage out = copy(bi, bi.getWidth(), bi.getHeight());
		for (int y = 0; y < out.getHeight(); y++) {
			for (int x = 0; x < out.getWidth(); x++) {
				int argb = out.getRGB(x, y);
				if ((argb & 0xF0F0F0) == 0xF0F0F0)
					out.setRGB(x, y, argb & 0xFFFFFF);
			}
		}
		return out;
	}

	public static BufferedImage resize(BufferedImage bi, float sx, float sy) {
		return copy(bi, Math.max(1, Math.round(bi.getWidth() * sx)), Math.max(1, Math.round(bi.getHeight() * sy)));
	}

	/**
	 * Marks the seal void: a cross over the middle, spanning the given shares of its width and
	 * height.
	 */
	public static BufferedImage invalidImg(BufferedImage bi, double width, double height) {
		BufferedImage out = copy(bi, bi.getWidth(), bi.getHeight());
		int w = (int) (out.getWidth() * width);
		int h = (int) (out.getHeight() * height);
		int left = (out.getWidth() - w) / 2;
		int top = (out.getHeight() - h) / 2;
		Graphics2D g = out.createGraphics();
		g.setColor(Color.BLACK);
		g.setStroke(new BasicStroke(Math.max(2, Math.min(w, h) / 30f)));
		g.drawLine(left, top, left + w, top + h);
		g.drawLine(left, top + h, left + w, top);
		g.dispose();
		return out;
	}

	/**
	 * Lays the anti-copy pattern: fine diagonal lines of transparent pixels across the seal.
	 */
	public static BufferedImage decrypt(BufferedImage bi) {
		BufferedImage out = copy(bi, bi.getWidth(), bi.getHeight());
		for (int y = 0; y < out.getHeight(); y++) {
			for (int x = (4 - y % 4) % 4; x < out.getWidth(); x += 4) {
				out.setRGB(x, y, out.getRGB(x, y) & 0xFFFFFF);
			}
		}
		return out;
	}

	private static BufferedImage copy(BufferedImage src, int width, int height) {
		BufferedImage out = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = out.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(src, 0, 0, width, height, null);
		g.dispose();
		return out;
	}
}
