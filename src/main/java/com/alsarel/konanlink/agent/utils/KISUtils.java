package com.alsarel.konanlink.agent.utils;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.apache.commons.io.FilenameUtils;

public class KISUtils {

	/**
	 * 이미지를 주어진 크기로 변환해 저장<br>
	 * Scales an image to width x height; PNG stays PNG, the rest becomes JPEG
	 * 
	 * @throws IOException the source is not a readable image
	 */
	public static void resizeImage(String source, String target, int width, int height) throws IOException {
		BufferedImage image = ImageIO.read(new File(source));
		if (image == null) {
			throw new IOException("not an image: " + source);
		}
		boolean isPng = FilenameUtils.isExtension(source.toLowerCase(), "png");
		BufferedImage resized = new BufferedImage(width, height, isPng ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
		Graphics2D g = resized.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(image, 0, 0, width, height, null);
		g.dispose();
		ImageIO.write(resized, isPng ? "png" : "jpg", new File(target));
	}
}
