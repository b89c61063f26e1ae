/*
 * Reads one blog's photo posts from the Tumblr read API and exposes them as a map from post id to
 * host and picture URL. The caller sets the host and then calls getImageList, which requests up to
 * 50 posts from a random start below the blog's last known post total, parses the XML reply,
 * records the blog name and the new total, and refills the map with one entry per photo post. The
 * map is cleared at the start of each read and returned itself, so a later read changes what an
 * earlier caller holds. The total starts at 100 before the first read.
 */
package net.dorlelio.plugin.tumbleview.views;

import java.net.URL;
import java.util.HashMap;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * tumblrからのxmlデータを取得し、画像ファイル名リストと画像のsrcを提供する
 * 
 */
public class Tumbltest {
	
	/**
	 * 内部クラス　ホスト名とsrcのペア
	 */
	class imageUrlSet {
		/**
		 * Host of the blog the post came from, used to build the post's page URL.
		 */
		String host;
		String src;
		imageUrlSet(String h, String s){
			host = h;
			src = s;
		}
	}
	
	private String name;
	/**
	 * Post count from the last successful reply; it bounds the random start of the next request.
	 */
	private int total;
	private String host;
	private HashMap<String, imageUrlSet> hash;
	
	public Tumbltest ()
	{
		name = "";
		total = 100;
		host = "";
		hash = new HashMap<String, imageUrlSet>();
	}
	
	public static void main(String[] args) {
		Tumbltest tt = new Tumbltest();
		tt.setHost(args[0]);
		tt.getImageList();
	}

	void setHost(String h){
		host = h;
	}
	
	String getHost(){
		return host;
	}
	
	String getName() {
		return name;
	}
	
	/**
	 * 
	 * max未満のランダム値の取得
	 * 
	 * @param max
	 * @return
	 */
	int getRandom(int max) {
		Random rnd = new Random();
		// Returns 1 to max - 1, so for a total of 100 the start is 1 to 99; max must be at least
		// 2, because nextInt rejects 0.
		return rnd.nextInt(max - 1) + 1;
	}

	/**
	 * 
	 * ある程度まで取得を試して、だめだったら諦める
	 *  
	 */
	HashMap<String, imageUrlSet> getImageList() {
		// 2回試しても、だめだったら、返す
		for (int j=0;j<2;j++){
			// When total is non-zero, this increment plus the loop's own runs the body once; only
			// when total is 0 at the start does the body run twice.
			if (total != 0) j++;
			String baseurl = "http://192.168.1.14/tumblr.xml";
			baseurl = "http://" + host + "/api/read?type=photo";
			// A random start needs at least two posts; a blog with one is read from its start.
			if (total > 1) {
				int randpage = getRandom(total);
				baseurl += "&num=50&start=" + randpage;
			} else {
				// With 0 or 1 posts known, asks for the first 3 posts without a start offset.
				baseurl += "&num=3";
			}
			hash.clear();
			try {
				URL url = new URL(baseurl);
				// XMLファイルをパース（外部エンティティは読み込まない）
				DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
				dbfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				dbfactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				dbfactory.setExpandEntityReferences(false);
				DocumentBuilder builder = dbfactory.newDocumentBuilder();
				Document doc = builder.parse(url.openStream());
				// rootノード取得
				Element tumblr = doc.getDocumentElement();
				// <tumblelog>ノードから名前を取得
				Element tumblelog = (Element) tumblr.getElementsByTagName("tumblelog").item(0);
				name = tumblelog.getAttribute("name");
				Element posts = (Element)tumblr.getElementsByTagName("posts").item(0);
				// A reply without posts or with a non-numeric total throws here; the catch keeps
				// the previous total, and the map then holds no entries from this reply.
				total = Integer.parseInt(posts.getAttribute("total"));
				NodeList postsNodeList = tumblr.getElementsByTagName("post");
				// <post>ノードから各フィールド情報の取得
				for(int i=0; i<postsNodeList.getLength(); i++) {
					//<post>ノード取得
					Element post = (Element) postsNodeList.item(i);
					String type = post.getAttribute("type");
					String id = post.getAttribute("id");
					// photoの場合、photo-urlを取得、hashに追加
					if (type.equals("photo")) {
						NodeList photo_url = post.getElementsByTagName("photo-url");
						Node urlnode = photo_url.item(0);
						// The first photo-url element's text is the picture address; a photo post
						// without one throws, ending this reply's parse with the entries added so
						// far.
						String imgsrc = urlnode.getTextContent();
						// A repeated id replaces the earlier entry.
						hash.put(id,  new imageUrlSet(host, imgsrc));
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		return getSrcHashMap();
	}
	
	public HashMap<String, imageUrlSet> getSrcHashMap(){
		return hash;
	}
}
