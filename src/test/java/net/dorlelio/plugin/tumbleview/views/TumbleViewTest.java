/*
 * Runs TumbleView inside the workbench. Shared helpers store the blog list in the plug-in's
 * preferences, reopen the view, pump the SWT event loop until a condition holds or 90 seconds
 * pass, and read canvas colours from a screen copy. The end-to-end test sends HTTP through the JVM
 * proxy port to a loopback server that serves generated single-colour photos. It also puts a shell
 * script on PATH as the browser, which records the URL it receives. Other tests serve fixed read
 * API XML, check the blog-list fallback and check the scale arithmetic.
 */
package net.dorlelio.plugin.tumbleview.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import net.dorlelio.plugin.tumbleview.preferences.PreferenceConstants;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import tumblr.TumblrStandIn;

public class TumbleViewTest {

	static final String VIEW_ID = "net.dorlelio.plugin.tumbleview.views.TumbleView";
	/**
	 * Integer.getInteger returns null when the http.proxyPort property is unset, and unboxing that
	 * null fails class initialisation. The servers below bind this port on loopback, so proxied
	 * requests for any host reach them.
	 */
	static final int PROXY_PORT = Integer.getInteger("http.proxyPort");

	static void setBlogs(String blogs) {
		Activator.getDefault().getPreferenceStore().setValue(PreferenceConstants.U_STRING, blogs);
	}

	static TumbleView showView() throws Exception {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		// Hides any open instance first, so showView creates a new view rather than returning the
		// existing one.
		page.hideView(page.findView(VIEW_ID));
		return assertInstanceOf(TumbleView.class, page.showView(VIEW_ID));
	}

	static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		Display display = Display.getCurrent();
		// Must run on the UI thread, since Display.getCurrent is null elsewhere. Each pass
		// dispatches one pending event, or sleeps 50 ms when none is pending. A timeout returns
		// false rather than throwing, so callers wrap the call in assertTrue.
		for (long end = System.currentTimeMillis() + 90000; !condition.getAsBoolean();) {
			if (System.currentTimeMillis() > end) return false;
			if (!display.readAndDispatch()) Thread.sleep(50);
		}
		return true;
	}

	/** The colour at x, y of what the canvas shows, as rrggbb; null while the canvas is smaller. */
	static String colourAt(Canvas canvas, int x, int y) {
		// A null result is never one of the expected colours, so waitFor keeps polling until the
		// canvas has been laid out.
		if (canvas.getSize().x <= x || canvas.getSize().y <= y) return null;
		Image shot = new Image(canvas.getDisplay(), canvas.getSize().x, canvas.getSize().y);
		GC gc = new GC(canvas);
		// copyArea copies the pixels currently on screen at the canvas origin. The result is the
		// colour as drawn, not as the source photo holds it.
		gc.copyArea(shot, 0, 0);
		gc.dispose();
		ImageData data = shot.getImageData();
		shot.dispose();
		RGB rgb = data.palette.getRGB(data.getPixel(x, y));
		return String.format("%02x%02x%02x", rgb.red, rgb.green, rgb.blue);
	}

	@Test
	public void viewShowsAStandInPhotoAndTheActionOpensItsPost(@TempDir Path photos) throws Exception {
		List<String> colours = Arrays.asList("ff0000", "00ff00", "0000ff");
		for (String colour : colours) {
			// Each photo is a solid 2:1 image named by its own hex colour, for example ff0000.png,
			// so the colour at the centre identifies which file is being shown.
			BufferedImage photo = new BufferedImage(1600, 800, BufferedImage.TYPE_INT_RGB);
			Graphics g = photo.getGraphics();
			g.setColor(new Color(Integer.parseInt(colour, 16)));
			g.fillRect(0, 0, 1600, 800);
			ImageIO.write(photo, "png", photos.resolve(colour + ".png").toFile());
		}
		// The script stands first on PATH under the name firefox and writes its first argument to
		// the file opened.
		File browser = new File(System.getenv("PATH").split(File.pathSeparator)[0], "firefox");
		File opened = new File(browser.getParentFile(), "opened");
		browser.getParentFile().mkdirs();
		// Deletes a file left over from an earlier run, so that opened.exists() reflects only this
		// run.
		opened.delete();
		Files.writeString(browser.toPath(), "#!/bin/sh\necho \"$1\" > " + opened + "\n");
		browser.setExecutable(true);
		HttpServer server = TumblrStandIn.start(PROXY_PORT, photos.toFile());
		try {
			setBlogs("http://alpha.tumblr.com/\thttp://beta.tumblr.com/");
			TumbleView view = showView();
			// The view's first toolbar item. Running it before any photo is shown must open
			// nothing; running it after a photo appears opens that photo's post.
			ActionContributionItem item = (ActionContributionItem) view.getViewSite().getActionBars()
					.getToolBarManager().getItems()[0];
			item.getAction().run();
			Field field = TumbleView.class.getDeclaredField("canvas");
			field.setAccessible(true);
			Canvas canvas = (Canvas) field.get(view);
			// A one-element array lets the lambda keep the last colour it sampled, because a
			// captured local variable must be effectively final.
			String[] shown = new String[1];
			assertTrue(waitFor(() -> colours.contains(
					shown[0] = colourAt(canvas, canvas.getSize().x / 2, canvas.getSize().y / 2))));
			assertFalse(opened.exists(), "the action opened something before a photo was shown");
			// Scaled to fit: the 2:1 photo leaves a margin on one side, so a corner keeps the background.
			assertNotEquals(shown[0], colourAt(canvas, 0, 0));

			item.getAction().run();
			assertTrue(waitFor(opened::exists));
			String url = Files.readString(opened.toPath()).trim();
			assertTrue(url.matches("http://(alpha|beta)\\.tumblr\\.com/post/\\d+"), url);
			try (InputStream list = new URL(url.replaceFirst("/post/.*", "/api/read?num=50")).openStream()) {
				String xml = new String(list.readAllBytes(), StandardCharsets.UTF_8);
				Matcher post = Pattern.compile("id=\"" + url.replaceFirst(".*/", "") + "\"[^>]*><photo-url[^>]*>([^<]*)<")
						.matcher(xml);
				assertTrue(post.find(), xml);
				assertTrue(post.group(1).endsWith("/" + shown[0] + ".png"), post.group(1));
			}

			// Closing the view ends its loader thread.
			view.getViewSite().getPage().hideView(view);
			// The loop keeps pumping events while it waits, so the view's disposal can run to
			// completion.
			assertTrue(waitFor(() -> Thread.getAllStackTraces().keySet().stream()
					.noneMatch(thread -> thread instanceof TumbleView.imgget)));
		} finally {
			// Frees the proxy port even when an assertion fails, so the next test can bind it.
			server.stop(0);
		}
	}

	/** Answers every request through the proxy port with the same read API list. */
	static HttpServer serve(String list) throws Exception {
		// Every path gets the same body, so the blog host in a request does not matter. This
		// server uses the same port as the one above, so the two servers cannot run at once.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PROXY_PORT), 0);
		server.createContext("/", exchange -> {
			byte[] body = list.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}

	@Test
	public void tumbltestKeepsOnlyPhotoPosts() throws Exception {
		// Three posts, one of them not a photo post. The test expects the map to be keyed by post
		// id, with post 3 keeping its first photo-url. The blog name comes from the tumblelog
		// element.
		HttpServer server = serve("<tumblr><tumblelog name=\"mixed\"/><posts total=\"3\">"
				+ "<post id=\"1\" type=\"photo\"><photo-url>http://mixed.tumblr.com/1.png</photo-url></post>"
				+ "<post id=\"2\" type=\"regular\"><regular-body>text</regular-body></post>"
				+ "<post id=\"3\" type=\"photo\"><photo-url>http://mixed.tumblr.com/3.png</photo-url>"
				+ "<photo-url>http://mixed.tumblr.com/3-small.png</photo-url></post></posts></tumblr>");
		try {
			Tumbltest tumble = new Tumbltest();
			tumble.setHost("mixed.tumblr.com");
			HashMap<String, Tumbltest.imageUrlSet> list = tumble.getImageList();
			assertEquals(2, list.size());
			assertEquals("http://mixed.tumblr.com/3.png", list.get("3").src);
			assertEquals("mixed.tumblr.com", list.get("1").host);
			assertEquals("mixed", tumble.getName());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void tumbltestReadsABlogWithOnePostAgain() throws Exception {
		HttpServer server = serve("<tumblr><tumblelog name=\"single\"/><posts total=\"1\">"
				+ "<post id=\"7\" type=\"photo\"><photo-url>http://single.tumblr.com/7.png</photo-url></post></posts></tumblr>");
		try {
			Tumbltest tumble = new Tumbltest();
			tumble.setHost("single.tumblr.com");
			// The first read is discarded; the second call on the same instance must still return
			// the post.
			tumble.getImageList();
			assertEquals("http://single.tumblr.com/7.png", tumble.getImageList().get("7").src);
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void blogListSkipsMalformedAndBareHostsAndFallsBack() throws Exception {
		// Holds a string that is not a URL, a bare tumblr.com host and a trailing CR LF. With no
		// usable entry left, the view is expected to use the sampleblog.example host.
		setBlogs("not a url\thttp://tumblr.com/\r\n");
		TumbleView view = showView();
		view.setTumblrs();
		assertEquals("sampleblog.example", view.select().getHost());
	}

	@Test
	public void scaleFitsWithoutEnlargingAndKeepsTheAspectRatio() {
		TumbleView view = new TumbleView();
		// For 800x600 into 400x400 the factor is min(400/800, 400/600) = 0.5, giving 400x300. For
		// 300x900 the factor is 400/900, which makes the width 133. A 100x50 image is smaller than
		// the area and is not enlarged. In all three cases x and y stay 0.
		assertEquals(new Rectangle(0, 0, 400, 300), view.scale(800, 600, 400, 400));
		assertEquals(new Rectangle(0, 0, 133, 400), view.scale(300, 900, 400, 400));
		assertEquals(new Rectangle(0, 0, 100, 50), view.scale(100, 50, 400, 400));
	}
}
