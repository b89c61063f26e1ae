/*
 * Stand-in for the SWT example class Snippet156, which no registry serves. Only the member that
 * TumbleView calls, written from that caller: it copies every pixel of an AWT image into SWT
 * image data, alpha included where the image has it.
 */
package org.eclipse.swt.snippets;

import java.awt.image.BufferedImage;

import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;

public class Snippet156 {

	public static ImageData convertToSWT(BufferedImage bufferedImage) {
		int width = bufferedImage.getWidth(), height = bufferedImage.getHeight();
		boolean alpha = bufferedImage.getColorModel().hasAlpha();
		// Always 24-bit RGB; the SWT snippet keeps indexed palettes.
		ImageData data = new ImageData(width, height, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int argb = bufferedImage.getRGB(x, y);
				data.setPixel(x, y, argb & 0xFFFFFF);
				if (alpha) {
					data.setAlpha(x, y, argb >>> 24);
				}
			}
		}
		return data;
	}
}
