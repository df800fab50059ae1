/*
 * Stand-in for www.adserver.example, the house-ad server: /ad/visit.php?app_id=1 answers the ad list JSON
 * that ad.AdHandler reads, built from this stand-in's own list of ads (ADS) and its list version (system
 * property stub.adserver.adversion, which a test can set); any other app_id has no ads. The images that
 * the list names, /ad/img/bannerN.png (480x80) and /ad/img/fullN.png (480x800), are plain one-colour PNGs
 * drawn here in ad N's colour (the full image a lighter shade).
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class AdserverHost implements HttpHandler {
	static final String BASE = "http://www.adserver.example/ad/img/";
	/** Each ad: ad_id, colour (RRGGBB), homepage, phone. Ad N is the N-th row. */
	static final String[][] ADS = {
		{"101", "C62828", "http://www.adserver.example/shop/101", "0544501001"},
		{"102", "2E7D32", "http://www.adserver.example/shop/102", "0544501002"},
		{"103", "1565C0", "http://www.adserver.example/shop/103", "0544501003"},
	};
	private static final Pattern IMG = Pattern.compile("/ad/img/(banner|full)(\\d+)\\.png");

	@Override
	public void handle(HttpExchange ex) throws IOException {
		Map<String, String> p = StubServer.params(ex, "UTF-8");
		String path = ex.getRequestURI().getPath();
		Matcher img = IMG.matcher(path);
		int n = img.matches() ? Integer.parseInt(img.group(2)) : 0;
		if (path.equals("/ad/visit.php")) {
			StubServer.send(ex, 200, "text/html", "UTF-8", list("1".equals(p.get("app_id"))));
		} else if (n >= 1 && n <= ADS.length) {
			boolean banner = img.group(1).equals("banner");
			Color c = new Color(Integer.parseInt(ADS[n - 1][1], 16));
			StubServer.send(ex, 200, "image/png", png(480, banner ? 80 : 800, banner ? c : c.brighter()));
		} else {
			StubServer.send(ex, 404, "text/plain", "UTF-8", "not found");
		}
	}

	/** {"adversion":V,"advertise":{"bener":[banner URLs],"fullimg":[{url,homepage,phone,ad_id}]}}, or "" for no ads. */
	private static String list(boolean ours) {
		String version = System.getProperty("stub.adserver.adversion", "2013020101");
		if (!ours) return "{\"adversion\":" + version + ",\"advertise\":\"\"}";
		StringBuilder bener = new StringBuilder();
		StringBuilder full = new StringBuilder();
		for (int i = 0; i < ADS.length; i++) {
			String sep = i == 0 ? "" : ",";
			bener.append(sep).append('"').append(BASE).append("banner").append(i + 1).append(".png\"");
			full.append(sep).append("{\"url\":\"").append(BASE).append("full").append(i + 1).append(".png\",\"homepage\":\"")
					.append(ADS[i][2]).append("\",\"phone\":\"").append(ADS[i][3]).append("\",\"ad_id\":\"").append(ADS[i][0]).append("\"}");
		}
		return "{\"adversion\":" + version + ",\"advertise\":{\"bener\":[" + bener + "],\"fullimg\":[" + full + "]}}";
	}

	private static byte[] png(int w, int h, Color c) throws IOException {
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		int[] pixels = new int[w * h];
		java.util.Arrays.fill(pixels, c.getRGB());
		image.setRGB(0, 0, w, h, pixels, 0, w);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
