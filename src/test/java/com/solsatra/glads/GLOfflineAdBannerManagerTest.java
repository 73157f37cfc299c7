/*
 * Tests the offline banner cache against a local HTTP server. The server answers each path /<id>
 * with that id's body and the ETag "tag-<id>", or with 304 when the request's If-None-Match equals
 * that tag, and it records each id's If-None-Match so tests can see what the cache sent. Banners
 * are stored in the Game's files dir under glads/offline/banners/<id>/<id>_0, with .html and .tag
 * endings.
 */
package com.solsatra.glads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.AssetManager;
import android.os.Build;

import com.solsatra.android.ANMP.GloftSDAD.Game;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GLOfflineAdBannerManagerTest {
	private final Map<String, String> bodies = new HashMap<String, String>();
	private final Map<String, String> ifNoneMatch = new HashMap<String, String>();
	private HttpServer server;
	private File bannerDir;
	
	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port; banners builds its URLs from the port actually
		// bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String id = exchange.getRequestURI().getPath().substring(1);
			String tag = "\"tag-" + id + "\"";
			// Recorded before the check, so a test reads the header of the last request, or null
			// when none was sent.
			ifNoneMatch.put(id, exchange.getRequestHeaders().getFirst("If-None-Match"));
			if (tag.equals(ifNoneMatch.get(id))) {
				// A length of -1 sends the 304 without a body.
				exchange.sendResponseHeaders(304, -1);
			} else {
				byte[] body = bodies.get(id).getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("ETag", tag);
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
			exchange.close();
		});
		server.start();
		// Game is set up only for its files dir; GLOfflineAdBannerManager is driven through static
		// calls.
		Game game = Robolectric.buildActivity(Game.class).setup().get();
		bannerDir = new File(game.getFilesDir(), "glads/offline/banners");
	}
	
	@After
	public void tearDown() {
		server.stop(0);
	}
	
	/**
	 * Each entry carries an id and the URL the manager downloads from.
	 */
	private JSONArray banners(String... ids) throws Exception {
		JSONArray array = new JSONArray();
		for (String id : ids) {
			array.put(new JSONObject().put("id", id)
					.put("URL", "http://127.0.0.1:" + server.getAddress().getPort() + "/" + id));
		}
		return array;
	}
	
	private String read(String id, String ending) throws Exception {
		return new String(Files.readAllBytes(new File(bannerDir, id + "/" + id + "_0" + ending).toPath()), StandardCharsets.UTF_8);
	}
	
	@Test
	public void bannersAreDownloadedKeptByTagAndRemoved() throws Exception {
		// With nothing downloaded, banner 0 has empty content.
		assertEquals("", GLOfflineAdBannerManager.getContentForBanner(0));
		
		bodies.put("b1", "<p>one</p>");
		bodies.put("b2", "<p>two</p>");
		GLOfflineAdBannerManager.downloadBannersWithIdArray(banners("b1", "b2"), 0);
		// The stored HTML gains a trailing newline, and the .tag file keeps the ETag with its
		// quotes.
		assertEquals("<p>one</p>\n", read("b1", ".html"));
		assertEquals("\"tag-b2\"", read("b2", ".tag"));
		String content = GLOfflineAdBannerManager.getContentForBanner(0);
		// Either downloaded banner may be chosen.
		assertTrue(content, content.equals("<p>one</p>\n") || content.equals("<p>two</p>\n"));
		
		bodies.put("b1", "<p>changed</p>");
		// A second download lists only b1. The stored tag goes back as If-None-Match, the server
		// answers 304 and the old HTML stays although the body changed. b2 is missing from the new
		// list, so its folder is removed.
		GLOfflineAdBannerManager.downloadBannersWithIdArray(banners("b1"), 0);
		assertEquals("\"tag-b1\"", ifNoneMatch.get("b1"));
		assertEquals("<p>one</p>\n", read("b1", ".html"));
		assertFalse(new File(bannerDir, "b2").exists());
	}
	
	/**
	 * Robolectric lists the files of an asset subfolder by their paths, where Android lists the
	 * subfolder itself: this gives the subfolder's name, as Android does.
	 */
	@Implements(value = AssetManager.class, minSdk = Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
	public static class ShadowAssetFolderList extends ShadowArscAssetManager14 {
		@Implementation
		protected static String[] nativeList(long ptr, String path) throws IOException {
			// Cutting each entry at the first '/' and dropping duplicates turns x/y.html and
			// x/z.png into a single x.
			return Arrays.stream(ShadowArscAssetManager14.nativeList(ptr, path))
					.map(name -> name.split("/")[0]).distinct().toArray(String[]::new);
		}
	}
	
	@Test
	@Config(shadows = ShadowAssetFolderList.class)
	public void embeddedBannerIsReadInItsLanguageElseEnglish() {
		// Index 1 reads the embedded banner's French text; index 2 falls back to the English text.
		GLOfflineAdBannerManager.setLangIndex(1);
		String content = GLOfflineAdBannerManager.getContentForEmbeddedBanner(0);
		assertTrue(content, content.contains(">Publicité</div>") && content.endsWith("</html>\n"));
		GLOfflineAdBannerManager.setLangIndex(2);
		content = GLOfflineAdBannerManager.getContentForEmbeddedBanner(0);
		assertTrue(content, content.contains(">Ad</div>"));
	}
}
