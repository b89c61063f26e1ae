/*
 * Provides static helpers for AWT images: loading from a URL, saving as PNG, encoding to and
 * decoding from bytes, area-averaged resizing, turning one colour transparent, copying, and
 * filling transparent areas with a colour. Most helpers create a new TYPE_INT_ARGB image of the
 * source's size, draw the source into it, dispose the Graphics and flush the source, so callers
 * get a 32-bit ARGB image and the source's cached resources are released. The view calls imgIn and
 * then scaleImage for each fetched picture.
 */
package net.dorlelio.plugin.tumbleview.views;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.AreaAveragingScaleFilter;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageProducer;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

public class BufferedImageIO {
	public static void main(String s[]) throws IOException {
		// Encodes a blank 200 by 200 image as PNG and prints the byte count.
		BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_ARGB);
		byte[] b = image2byte(image, "png");
		System.out.println(b.length);
	}

	/**
	 * 
	 * 保管用画像の作成
	 * 
	 * @return
	 */
	static BufferedImage newImage(int w, int h) {
		BufferedImage newimg = new BufferedImage(w, h,
				BufferedImage.TYPE_INT_ARGB);
		return newimg;
	}

	/**
	 * 
	 * BufferedImageをbyte配列に（エクスポート）
	 * 
	 * @param image
	 * @return
	 * @throws IOException
	 */
	public static byte[] image2byte(BufferedImage image, String imageFormat) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		BufferedOutputStream os = new BufferedOutputStream(bos);
		image.flush();
		// ImageIO.write returns false when no writer supports the format name and writes nothing,
		// so an unknown format yields a zero-length array rather than an exception.
		ImageIO.write(image, imageFormat, os);
		// Flushing the buffered wrapper moves any bytes still held in its buffer into the byte
		// array stream before its contents are taken.
		os.flush();
		os.close();
		return bos.toByteArray();
	}

	/**
	 * 
	 * byte配列をBufferedImageに（インポート）
	 * 
	 * @param byteArray
	 * @return
	 * @throws IOException
	 */
	static BufferedImage byte2image(byte[] byteArray) throws IOException {
		BufferedImage image = null;
		BufferedImage image2 = null;
		ByteArrayInputStream bais = new ByteArrayInputStream(byteArray);
		image = ImageIO.read(bais);
		// Redrawing the decoded image gives an ARGB result whatever colour model the decoded data
		// used.
		image2 = imgCopy(image);
		image.flush();
		return image2;
	}

	/**
	 * 
	 * 画像を取り込み
	 * 
	 * @param file
	 * @return
	 */
	static BufferedImage imgIn(String file) {
		BufferedImage readImage = null;
		try {
			// The string is taken as a URL, so a local path needs a file: URL; a malformed URL, a
			// read error, or an unrecognised format (ImageIO.read returning null, which then fails
			// at getWidth) all end in the catch.
			readImage = ImageIO.read(new URL(file));
			BufferedImage newbimg = new BufferedImage(readImage.getWidth(),
					readImage.getHeight(), BufferedImage.TYPE_INT_ARGB);
			Graphics g = newbimg.getGraphics();
			g.drawImage(readImage, 0, 0, null);
			g.dispose();
			readImage.flush();
			return newbimg;
		} catch (Exception e) {
			readImage = null;
		}
		// Reached only after a failure, so a null return means the image could not be loaded.
		return readImage;
	}

	/**
	 * 
	 * 画像を保存する
	 * 
	 * @param image
	 * @param file
	 */
	static void imgOut(BufferedImage image, String file) {
		try {
			// Always writes PNG whatever extension the file name has; errors are printed, not
			// thrown.
			ImageIO.write(image, "png", new File(file));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * 画像を指定サイズに縮小する
	 * 
	 * @param image
	 * @return
	 */
	static BufferedImage scaleImage(BufferedImage image, int w, int h) {
		// A null image passes through as null; w and h must be positive, since the BufferedImage
		// constructor rejects zero or negative sizes.
		if (image == null)
			return null;
		BufferedImage newImage = new BufferedImage(w, h,
				BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = newImage.createGraphics();
		// The filter averages the source pixels that fall into each target pixel and produces
		// exactly w by h pixels regardless of aspect ratio; for example, 800 by 600 scaled to 400
		// by 300 averages each 2 by 2 block.
		ImageFilter imgfilter = new AreaAveragingScaleFilter(w, h);
		ImageProducer ip = new FilteredImageSource(image.getSource(), imgfilter);
		Image createImage = Toolkit.getDefaultToolkit().createImage(ip);
		g2d.drawImage(createImage, 0, 0, null);
		g2d.dispose();
		return newImage;
	}

	/**
	 * 
	 * 画像の透過処理
	 * 
	 * @param img
	 * @param c
	 * @return
	 */
	static BufferedImage changeTransparent(BufferedImage img, Color c) {
		BufferedImage newbimg = new BufferedImage(img.getWidth(),
				img.getHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics g = newbimg.getGraphics();
		g.drawImage(img, 0, 0, null);
		g.dispose();
		img.flush();
		int t = c.getRGB();
		for (int y = 0; y < newbimg.getHeight(); y++) {
			for (int x = 0; x < newbimg.getWidth(); x++) {
				// The comparison uses the full ARGB value, so with Color.WHITE only fully opaque
				// white pixels match; each match becomes 0, fully transparent.
				if (newbimg.getRGB(x, y) == t) {
					newbimg.setRGB(x, y, 0);
				}
			}
		}
		return newbimg;
	}

	/**
	 * 
	 * 画像のコピー
	 * 
	 * @param img
	 * @return
	 */
	static BufferedImage imgCopy(BufferedImage img) {
		BufferedImage newbimg = null;
		try {
			newbimg = new BufferedImage(img.getWidth(), img.getHeight(),
					BufferedImage.TYPE_INT_ARGB);
			Graphics g = newbimg.getGraphics();
			g.drawImage(img, 0, 0, null);
			g.dispose();
			img.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If anything fails, the stack trace is printed and the result is null or a partly drawn
		// copy.
		return newbimg;
	}

	/**
	 * 
	 * 透過部分をある色で塗りつぶすver
	 * 
	 * @param img
	 * @param c
	 * @return
	 */
	static BufferedImage imgBackgroundFillColor(BufferedImage img, Color c) {
		BufferedImage newbimg = null;
		try {
			newbimg = new BufferedImage(img.getWidth(), img.getHeight(),
					BufferedImage.TYPE_INT_ARGB);
			Graphics g = newbimg.getGraphics();
			g.setColor(c);
			// Painting the colour first and the image over it lets the colour show through
			// transparent pixels and blend with partly transparent ones.
			g.fillRect(0, 0, img.getWidth(), img.getHeight());
			g.drawImage(img, 0, 0, null);
			g.dispose();
			img.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return newbimg;
	}
}
