/*
 * Shows pictures from Tumblr photo posts one at a time on a canvas, with a background thread doing
 * the network work and the UI thread doing the drawing. The imgget thread, started in
 * createPartControl, rereads the host list from preferences on each pass, picks a random host,
 * tops up a queue of posts from that blog, takes one post, downloads the picture, scales it to the
 * canvas size, creates the SWT image through syncExec, then sets flag. A one-second timer on the
 * UI thread sees flag, records the shown post's id and host, and repaints. paintControl stores the
 * canvas size the thread scales to, and the toolbar action opens the shown post in an external
 * browser.
 */
package net.dorlelio.plugin.tumbleview.views;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;
import java.util.StringTokenizer;

import net.dorlelio.plugin.tumbleview.preferences.PreferenceConstants;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.snippets.Snippet156;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;
import org.eclipse.ui.part.ViewPart;

/**
 * tumblrの画像をランダムに取得し、一定間隔で表示するビュー
 */
public class TumbleView extends ViewPart implements PaintListener {

	private Canvas canvas;
	/**
	 * Queue mapping post id to host and picture URL, filled by crawlingImages and reduced by one
	 * entry per pass; only the worker thread uses it.
	 */
	private HashMap<String, Tumbltest.imageUrlSet> imageURLs;
	private ImageData data;
	private Image image;
	/**
	 * id and host are written by the worker for the image just loaded; postID and postID_host are
	 * copied from them on the UI thread once that image is shown, and the action reads those.
	 */
	private String id;
	private String host;
	private String postID ;
	private String postID_host ;
	private Tumbltest tumble;
	private ArrayList<Tumbltest> tumblrs;
	private Action action2;
	/**
	 * Set by the worker when a new image is ready and cleared by the UI timer; volatile so each
	 * thread sees the other's write.
	 */
	private volatile boolean flag = false;
	/**
	 * Canvas size recorded by paintControl; both are 0 until the first paint, and scale then
	 * returns 0 by 0, so the worker shows nothing until the canvas has painted once.
	 */
	private int vwidth = 0, vheight = 0;

	/**
	 * 
	 * 画像の追加
	 * 
	 */
	private void crawlingImages() {
		// Fetches only when fewer than 5 posts are queued; putAll replaces an entry whose id is
		// already present, so a post fetched twice is queued once.
		if (imageURLs.size() < 5) {
			HashMap<String, Tumbltest.imageUrlSet> list = tumble.getImageList();
			imageURLs.putAll(list);
		}
	}

	@Override
	public void dispose() {
		if (image != null && !image.isDisposed()) {
			image.dispose();
		}
		super.dispose();
	}

	/**
	 * This is a callback that will allow us to create the viewer and initialize
	 * it.
	 */
	public void createPartControl(Composite parent) {
		imageURLs = new HashMap<String, Tumbltest.imageUrlSet>();
		tumblrs = new ArrayList<Tumbltest>();
		canvas = new Canvas(parent, SWT.NONE);
		canvas.addPaintListener(this);
		makeActions();
		contributeToActionBars();
		imgget i = new imgget();
		i.start();
		Runnable runnable = new Runnable() {
			public void run() {
				if (canvas.isDisposed()) {
					return;
				}
				// 実行処理
				if (flag) {
					postID = id;
					postID_host = host;
					canvas.redraw();
					flag = false;
				}
				// 以降の実行遅延
				canvas.getDisplay().timerExec(1000, this);
			}
		};
		// Running the body once here makes the first check immediately, and each run schedules the
		// next one 1000 ms later until the canvas is disposed.
		runnable.run();		
		canvas.redraw();
	}

	/**
	 * 
	 * tumblrのホストの取得処理、preferenceから
	 * 
	 */
	protected void setTumblrs() {
		String stringList = Activator.getDefault().getPreferenceStore()
				.getString(PreferenceConstants.U_STRING);
		// Entries are split on tabs, newlines and carriage returns, so each line of the stored
		// preference string is one URL.
		StringTokenizer st = new StringTokenizer(stringList, "\t\n\r"); 
		ArrayList<Object> v = new ArrayList<Object>(); 
		while(st.hasMoreElements()){ 
			v.add(st.nextElement()); 
		} 
		String[] strs = v.toArray(new String[v.size()]);
		ArrayList<Tumbltest> old = new ArrayList<Tumbltest>(tumblrs);
		tumblrs.clear();
		for (int i=0;i<strs.length;i++){
			try {
				URL myurl = new URL(strs[i]);
				String host = myurl.getHost();
				// tumblr.comのホストのみ追加する
				int s = host.indexOf(".tumblr.com");
				// A host like foo.tumblr.com gives index 3 and is kept; a bare tumblr.com, a host
				// starting with the suffix, or another domain gives -1 or 0 and is skipped.
				if (s >0) {
					Tumbltest t = new Tumbltest();
					// A host kept from the last cycle keeps its Tumbltest, so the post total it
					// read bounds the next random start.
					for (Tumbltest o : old) if (o.getHost().equals(host)) t = o;
					t.setHost(host);
					tumblrs.add(t);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// With no valid entry, the list falls back to one fixed host, so select does not see an
		// empty list after this call.
		if (tumblrs.size() == 0){
			Tumbltest t = new Tumbltest();
			t.setHost("sampleblog.example");
			tumblrs.add(t);
		}
	}

	/**
	 * 
	 * max以下(highは含まない)のランダム値の取得
	 * 
	 * @param max
	 * @return
	 */
	int getRandom(int max) {
		// Random.nextInt rejects 0, so an empty range returns 0 directly; otherwise the result is
		// from 0 to max - 1.
		if (max == 0) return 0;
		Random rnd = new Random();
		return rnd.nextInt(max);
	}

	/**
	 * 
	 * リストからtumblrをランダムで選択
	 * 
	 * @return
	 */
	Tumbltest select() {
		int max = tumblrs.size();
		if (max == 0)
			return null;
		int i = getRandom(max);
		return tumblrs.get(i);
	}

	class imgget extends Thread {
		private BufferedImage bimage;
		public void run() {
			// Runs until the view is closed, which disposes the canvas.
			while (!canvas.isDisposed()) {
				try {
					// Rereading the preference on every pass lets edits on the preference page
					// take effect on the next image.
					setTumblrs();
					tumble = select();
					if (tumble == null) {
						// have not defined tumblrs
						Thread.sleep(1000);
						continue;
					}
					crawlingImages();
					// HashMap iteration order is unspecified, so which queued post comes first is
					// arbitrary.
					Set<String> hashset = imageURLs.keySet();
					Iterator<String> i = hashset.iterator();
					// An empty queue after crawling means the chosen blog gave no photo posts or
					// its read failed; the pass waits 5 seconds and then picks a host again.
					if (!i.hasNext()) {
						// 画像が見つからない、リポストしてないとか気分エントリだとかで
						Thread.sleep(5000);
						continue;
					}
					// 取得
					id = i.next();
					Tumbltest.imageUrlSet imgurl = imageURLs.get(id);
					host = imgurl.host;

					// リストから削除
					imageURLs.remove(id);

					if (bimage != null) 
						bimage.flush();
					// The previous SWT image is disposed before the new one is loaded, so the
					// canvas may paint nothing during the fetch; on the UI thread, so not during a paint.
					canvas.getDisplay().syncExec(() -> {
						if (image != null && !image.isDisposed()) {
							image.dispose();
						}
					});
					
					// imgIn returns null on any load failure, which leads to a 3-second wait here.
					bimage = BufferedImageIO.imgIn(imgurl.src);
					if (bimage == null) {
						// 画像の取得に失敗
						Thread.sleep(3000);
						continue;
					}
					// The image is fitted to the current canvas once, in AWT with area averaging,
					// so paintControl usually draws it at its own size.
					Rectangle sb = scale(bimage.getWidth(), bimage.getHeight(), vwidth, vheight);
					if (sb.width > 0 && sb.height > 0) {
						BufferedImage img = BufferedImageIO.scaleImage(bimage, sb.width, sb.height);						
						// Snippet156.convertToSWT turns the AWT image into SWT ImageData, which
						// the lambda below reads on the UI thread.
						data = Snippet156.convertToSWT(img);
						// Created on the UI thread, unless the view has closed meanwhile, and disposed
						// by the view's dispose or by the next loop iteration.
						canvas.getDisplay().syncExec(() -> {
							if (!canvas.isDisposed())
								image = ImageDescriptor.createFromImageData(data).createImage();
						});
						img.flush();
						// Set last, after the SWT image exists, so the timer's redraw finds it.
						flag = true;
					}
					// インターバル処理
					Thread.sleep(10000);
				} catch (Exception e) {
					// Any other failure is printed, and the loop waits 3 seconds before its next
					// pass instead of ending the thread.
					e.printStackTrace();
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e1) {
					}
				}
			}
		}
	}

	/**
	 * 
	 * 幅width、高さheightに収まるように、サイズを変える（大きくはならない）
	 * 
	 * @param srcwidth
	 * @param srcheight
	 * @param width
	 * @param height
	 * @return
	 */
	Rectangle scale(int srcwidth, int srcheight, int width, int height){
		// Shrinks first to fit the width if the source is too wide, then shrinks again if it is
		// still too tall; each factor is 1 otherwise. For example, 800 by 600 into 400 by 400
		// gives 0.5 then 1, so 400 by 300, and 300 by 900 gives 1 then 400/900, so 133 by 400
		// after truncation.
		float towidth = width;
		float toheight = height;
		float s;
		if (srcwidth > width) {
			s = (float)width / srcwidth;
		} else {
			s = 1;
		}
		towidth = srcwidth * s;
		toheight =  srcheight * s;
		if (toheight > height) { 
			s = height / toheight;
		} else {
			s = 1;
		}
		towidth = towidth * s;
		toheight = toheight * s;
		return new Rectangle(0, 0, (int)towidth, (int)toheight);
	}

	/**
	 * 
	 * 再描画する。Viewが変化しなければ、たぶんimageは更新されず。
	 * 
	 */
	public void paintControl(PaintEvent e) {
		if (canvas != null) {
			// Recorded on each paint so the worker can size the next image to the canvas.
			vwidth = canvas.getSize().x;
			vheight =  canvas.getSize().y;
		}
		if (image != null && !image.isDisposed()) {			
			// Normally returns the image's own size, since the worker already fitted it; if the
			// canvas has shrunk since, the image is shrunk again here.
			Rectangle sb = scale(image.getBounds().width, image.getBounds().height, vwidth, vheight);
			// Centres the image: a 400 by 300 image on a 500 by 400 canvas is drawn at 50, 50.
			int xoffset = ((vwidth - sb.width) / 2);
			int yoffset = ((vheight - sb.height) / 2);
			if (xoffset < 0) xoffset = 0;
			if (yoffset < 0) yoffset = 0;
			e.gc.drawImage(image, 0, 0, image.getBounds().width, image.getBounds().height, 
					xoffset , yoffset  , sb.width, sb.height);
		}
	}

	/**
	 * Passing the focus request to the canvas.
	 */
	public void setFocus() {
		canvas.setFocus();
	}

	private void contributeToActionBars() {
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}

	private void fillLocalPullDown(IMenuManager manager) {
		manager.add(action2);
	}

	private void fillLocalToolBar(IToolBarManager manager) {
		manager.add(action2);
	}

	private void makeActions() {
		action2 = new Action() {
			public void run() {
				// 画像がまだ表示されていない場合は何もしない
				if (postID == null || postID_host == null)
					return;
				if (postID.equals("") || postID_host.equals(""))
					return;
				String url = "http://" + postID_host + "/post/" + postID;
				open(url);
			}
		};
		action2.setText("詳細希望");
		action2.setToolTipText("詳細を希望します");
		action2.setImageDescriptor(PlatformUI.getWorkbench()
				.getSharedImages()
				.getImageDescriptor(ISharedImages.IMG_OBJS_INFO_TSK));
	}
	
	private void open(String url){
		IWorkbenchBrowserSupport browserSupport = PlatformUI
				.getWorkbench().getBrowserSupport();
		IWebBrowser browser;
		try {
			// Uses the workbench's external browser; a malformed URL or a browser error is
			// printed.
			browser = browserSupport.getExternalBrowser();
			browser.openURL(new URL(url));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
