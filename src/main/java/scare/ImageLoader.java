package scare;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/** Loads images from the jar's resources and scales them. */
public class ImageLoader {
	private static final ImageLoader instance = new ImageLoader();

	public static ImageLoader getInstance() {
		return instance;
	}

	/** The image at the resource path, or null when there is none. */
	public Image loadImage(String path) {
		try {
			return Image.createImage(path);
		} catch (IOException e) {
			// A missing resource throws IOException; callers get null and must check for it.
			return null;
		}
	}

	/** Scales to the size by taking the nearest pixel, keeping transparency. */
	public static Image scaleImage(Image image, int width, int height) {
		int sourceWidth = image.getWidth();
		int sourceHeight = image.getHeight();
		int[] source = new int[sourceWidth * sourceHeight];
		image.getRGB(source, 0, sourceWidth, 0, 0, sourceWidth, sourceHeight);
		int[] scaled = new int[width * height];
		for (int i = 0; i < scaled.length; i++) {
			// Source row is y * sourceHeight / height, column x * sourceWidth / width. Scaling
			// 75x25 to 30x10, pixel 35 (x 5, y 1) reads source row 2, column 12.
			scaled[i] = source[i / width * sourceHeight / height * sourceWidth + i % width * sourceWidth / width];
		}
		// true keeps each pixel's alpha.
		return Image.createRGBImage(scaled, width, height, true);
	}
}
