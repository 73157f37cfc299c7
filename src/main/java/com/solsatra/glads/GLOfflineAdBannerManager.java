/*
 * Keeps a cache of HTML banners in app storage and picks random banners to show, from that cache
 * or from bundled assets. downloadBannersWithIdArray first deletes cached banners whose ids are
 * missing from the new list, then fetches each listed banner with its stored tag as If-None-Match.
 * Each banner's HTML and ETag are saved as <files>/glads/offline/banners/<id>/<id>_<lang>.html and
 * .tag. The static language index chooses which files are read and written, and the downloading
 * flag stops a second run from starting while one is active. All work runs synchronously on the
 * calling thread.
 */
package com.solsatra.glads;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Random;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class GLOfflineAdBannerManager {
	private static boolean downloading = false;
	/**
	 * Checked before each banner, so a cancel takes effect after the current request and never
	 * during it.
	 */
	private static boolean cancelled = false;
	private static int langIndex;
	private static String offlineBannerDir = "/glads/offline/banners/";
	private static String embeddedBannerDir = "ads/banners/";
	
	public static void cancelCurrentDownloads() {
		cancelled = true;
	}
	
	/**
	 * Deletes children first, then renames each entry to its path plus the current millisecond
	 * time and deletes it under that name; an exception stops the walk silently and can leave some
	 * entries behind.
	 */
	private static void deleteDirWithSubdirs(File dir) {
		try {
			
			if(dir.isDirectory()) {
				String[] children = dir.list();
				for(int i = 0; i < children.length; ++i) {
					deleteDirWithSubdirs(new File(dir, children[i]));
				}
			}
			
			File toBeDeleted = new File(dir.getAbsolutePath() + System.currentTimeMillis());
			dir.renameTo(toBeDeleted);
			toBeDeleted.delete();
		} catch (Exception e) {
			//do nothing
		}
	}
	
	/**
	 * Fetches banners one at a time on the calling thread. Only a 200 response replaces the cached
	 * HTML, so a 304 for a matching tag, or any failure, leaves the old banner in place. Example:
	 * id "12" with language index 3 uses .../12/12_3.tag and .../12/12_3.html.
	 */
	private static void downloadBannersOnMainThreadWithIdArray(JSONArray bannerInfoArray) {
		if (bannerInfoArray.length() > 0) {
			cancelled = false;
			for (int i=0; i < bannerInfoArray.length(); i++) {
				if (cancelled) {
					 downloading = false;
					 return;
				}
				
				JSONObject banner_obj = bannerInfoArray.optJSONObject(i);
				String bannerID = banner_obj.optString("id");
				String bannerURL = banner_obj.optString("URL");
				Log.d("GLAds BannerOffline", "bannerURL: " + bannerURL);
				
				String tag = readFile(GLAds.getActivity().getFilesDir().getAbsolutePath() + offlineBannerDir + bannerID + "/" + bannerID + "_" + langIndex + ".tag");
				Log.d("GLAds BannerOffline", "tag from file: "+tag);
				
				String content = null;
				String newTag = null;
				try {
					HttpClient httpClient = new DefaultHttpClient();
					HttpGet request = new HttpGet(bannerURL);
					// With no tag file, readFile returns null, so a banner's first download sends
					// no If-None-Match and always gets the full content.
					if (tag != null) {
						request.addHeader("If-None-Match", tag);
					}
					HttpResponse httpResponse = httpClient.execute(request);
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						Header eTagHeader = httpResponse.getFirstHeader("Etag");
						if (eTagHeader != null) {
							newTag = eTagHeader.getValue();
						}
						
						if (newTag == null) { // no ETag from the server: store an empty tag
							newTag = "";
						}
						BufferedReader reader = null;
						StringBuffer sb = null;
						reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
						sb = new StringBuffer("");
						String line = "";
						String newLine = "\n";
						// readLine drops line endings and each line gets "\n" back, so the stored
						// HTML always ends with a newline and CRLF becomes LF.
						while ((line = reader.readLine()) != null) {
							sb.append(line + newLine);
						}
						reader.close();
						content = sb.toString();
					}
				} catch (Exception e) {
					content = null;
				}
							
				if (content != null) {
					if (writeFile(offlineBannerDir + bannerID, bannerID + "_" + langIndex + ".html", content)) { // a tag without its banner would keep it from being fetched again
						writeFile(offlineBannerDir + bannerID, bannerID + "_" + langIndex + ".tag", newTag);
					}
					Log.d("GLAds BannerOffline", "finished downloading banner with id: " + bannerID);
				}					
			}
			Log.d("GLAds BannerOffline", "finished downloading all banners");
			downloading = false;
		} else {
			downloading = false;
		}
	}
	
	/**
	 * The language index changes even while a download is running, so that run's later file names
	 * use the new language. Removal happens before any download, so stale banners are gone even if
	 * every fetch fails.
	 */
	public static void downloadBannersWithIdArray(JSONArray bannerInfoArray, int language) {
		langIndex = language;
		if (!downloading) {
			downloading = true;
			removeBannersExcludingIdsInArray(bannerInfoArray);
			downloadBannersOnMainThreadWithIdArray(bannerInfoArray);
		}
	}
	
	/**
	 * A banner counts as cached only when its HTML for the current language exists; a tag file
	 * alone does not count.
	 */
	private static boolean existBannerForID(String bannerId) {
		File bannerFile = new File(GLAds.getActivity().getFilesDir().getAbsolutePath() + offlineBannerDir + bannerId,bannerId + "_" + langIndex + ".html");
		return bannerFile.exists();
    }
	
	/**
	 * Each entry in the asset folder for the current screen size is taken as a banner id; a
	 * listing failure gives an empty array.
	 */
	private static String[] getAllEmbeddedBanners(){
		String[] embeddedBannerList;
		try {
			embeddedBannerList = GLAds.getActivity().getAssets().list(embeddedBannerDir + getBannerSize());
		} catch (IOException e1) {
			embeddedBannerList = new String[0];
		}
		return embeddedBannerList;		
	}
	
	/**
	 * Keeps only directory names that have HTML for the current language; a missing banner
	 * directory gives an empty array.
	 */
	private static String[] getAllOfflineBanners() {
		ArrayList<String> bannerList = new ArrayList<String>();
		File file = new File(GLAds.getActivity().getFilesDir().getAbsolutePath() + offlineBannerDir);
		if (file.exists()){
			String[] list = file.list();
			for (String bannerId : list) {
				if (existBannerForID(bannerId) == true) {
					bannerList.add(bannerId);
				}
			}
		}
		return bannerList.toArray(new String[0]);
	}
	
	/**
	 * A screen that is not big gets "medium", a big one that is not HD gets "large", and a big HD
	 * screen gets "xlarge".
	 */
	private static String getBannerSize() {
		String sizeStr;
		if (GLAds.isBigScreen() == false) {
			sizeStr = "medium";
		} else if (GLAds.isHD() == false) {
			sizeStr = "large";
		} else {
			sizeStr = "xlarge";
		}
		return sizeStr;
	}
	
	/**
	 * Picks uniformly at random among banners cached for the current language and returns ""
	 * instead of null when there is none or reading fails.
	 */
	public static String getContentForBanner(int size) {
		String content = null;
		String[] offlineBannerArray =  getAllOfflineBanners();
		if (offlineBannerArray.length == 0) {
			content = ""; // if there is no offline banner, return empty
		} else {
			Random rand = new Random();
        	int bannerIndex = rand.nextInt(offlineBannerArray.length);
        	String bannerID = offlineBannerArray[bannerIndex];
			content = readFile(GLAds.getActivity().getFilesDir().getAbsolutePath() + offlineBannerDir+  bannerID + "/"  + bannerID + "_" + langIndex + ".html");
			if (content == null) {
				content = ""; // if the chosen banner has something wrong, return empty
			}
		} 
		return content;
	}
	
	public static String getContentForEmbeddedBanner(int size) {
		String content = null;
		String[] embeddedBannerArray =  getAllEmbeddedBanners();
		if (embeddedBannerArray.length == 0) {
			content = ""; // if there is no embedded banner, return empty
		} else {
			Random rand = new Random();
        	int bannerIndex = rand.nextInt(embeddedBannerArray.length);
        	String bannerID = embeddedBannerArray[bannerIndex];
        	// Embedded files are named by language code, while cached files use the numeric index.
        	content =  readEmbeddedFile(embeddedBannerDir + getBannerSize() + "/" + bannerID + "/"  + bannerID + "_" + GLAds.languageCodes[langIndex] + ".html");
			if (content == null) {
				// fall back to the first language
				content =  readEmbeddedFile(embeddedBannerDir + getBannerSize() + "/" + bannerID + "/"  + bannerID + "_" + GLAds.languageCodes[0] + ".html");
				if(content == null){
					content = ""; // if the chosen banner has something wrong, return empty;
				}
			}
		} 
		return content;
	}
	
	/**
	 * Reads the asset in chunks of 1,024,000 bytes and joins them; any exception, including a
	 * missing asset, gives null.
	 */
	private static String readEmbeddedFile(String fileName) {
		String content = "";
		try {
			InputStream is = GLAds.getActivity().getAssets().open(fileName);
			int bufferLen = 1024000;
			byte[] bytesBuffer = new byte[bufferLen];
			int readLen = 0;
			while ((readLen = is.read(bytesBuffer)) != -1) {
				if (readLen == bufferLen) {
					content += new String(bytesBuffer);
				} else {
					content += new String(bytesBuffer, 0, readLen, "UTF-8");
				}
			}
			is.close();
		} catch (Exception e) {
			content = null;
		}
		return content;
	}

	/**
	 * Reads through FileReader in chunks of 1,024,000 chars; a missing file gives null and an
	 * empty file gives "". Example: a 1500-char file is read as one partial chunk and its first
	 * 1500 chars are kept.
	 */
	private static String readFile(String fileName) {
		String content = "";
		try {
			File file = new File(fileName);
			FileReader fileReader = new FileReader(file);
			int bufferLen = 1024000;
			char[] charBuffer = new char[bufferLen];
			int readLen = 0;
			while ((readLen = fileReader.read(charBuffer)) != -1) {
				if (readLen == bufferLen) {
					content += new String(charBuffer);
				} else {
					content += new String(charBuffer).substring(0, readLen);
				}
			}
			fileReader.close();
		} catch (FileNotFoundException e) {
			content = null;
		} catch (IOException e) {
			content = null;
		}
		
		return content;
	}
	
	/**
	 * Each cached id is compared with every entry of the new list, skipping entries that are not
	 * JSON objects; an id with no match loses its whole directory, files for every language
	 * included.
	 */
	private static void removeBannersExcludingIdsInArray(JSONArray bannerInfoArray) {
		String[] bannerIdArray = getAllOfflineBanners();
		for (String bannerID : bannerIdArray) {
			boolean exist = false;
			for (int i=0; i < bannerInfoArray.length(); i++) {
				try {
					if (bannerID.equals(bannerInfoArray.getJSONObject(i).optString("id"))) {
						exist = true;
					}
				} catch (JSONException e) {
				}
			}
			if (exist == false) {
				removeBannersForID(bannerID);
			}
		}
	}
	
	private static void removeBannersForID(String bannerID) {
		deleteDirWithSubdirs(new File(GLAds.getActivity().getFilesDir().getAbsolutePath() + offlineBannerDir + bannerID));
	}
	
	public static void setLangIndex(int langIndex) {
		GLOfflineAdBannerManager.langIndex = langIndex;
	}
	
	/**
	 * path is relative to the app's files directory. Null content deletes the file and still
	 * returns true; only an IOException returns false, and that keeps the caller from writing the
	 * tag.
	 */
	private static boolean writeFile(String path, String fileName, String content) {
		try {
			File directory = new File(GLAds.getActivity().getFilesDir().getAbsolutePath() + path);
			directory.mkdirs(); // create missing parent directories
			File targetFile = new File(directory, fileName);
			if (content != null) {
				FileWriter fw = new FileWriter(targetFile, false);
				fw.write(content);
				fw.flush();
				fw.close();
			} else {
				targetFile.delete();
			}
			return true;
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return false;
		}
	}
}
