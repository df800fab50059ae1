/*
 * Reads the integer constants of an R.java file, keyed as nested-class/field (for example
 * layout/main) with their hex ids, leaving out the styleable class. It then walks the resource
 * directory to collect which of those keys are actually present, from file names outside values
 * and from named tags inside values files. Finally it builds public.xml, pinning each present
 * resource and every id to its R.java value, and ids.xml, which declares every id.
 */
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Pins every resource that res/ ships to the id that R.java gives it, so that aapt's package and the
 * committed R.java agree. Usage: java tools/PublicXml.java R.java RES_DIR
 * Writes RES_DIR/values/public.xml (public entries) and ids.xml (every id of R.java).
 */
public class PublicXml {
	public static void main(String[] args) throws IOException {
		Map<String, String> ids = new LinkedHashMap<>();
		String type = null;
		// type holds the most recent nested class seen, so each constant is keyed by the class
		// that encloses it.
		for (String line : Files.readAllLines(Path.of(args[0]))) {
			Matcher c = Pattern.compile("static final class (\\w+)").matcher(line);
			if (c.find()) type = c.group(1);
			Matcher m = Pattern.compile("static final int (\\w+)=(0x[0-9a-f]+);").matcher(line);
			if (m.find() && !"styleable".equals(type)) ids.put(type + "/" + m.group(1), m.group(2));
		}
		Path res = Path.of(args[1]);
		Map<String, String> shipped = new LinkedHashMap<>();
		Pattern value = Pattern.compile("<(string|color|string-array|integer-array|array|style|attr|dimen|item)\\s[^>]*?name=\"([^\"]+)\"([^>]*)>");
		try (Stream<Path> files = Files.walk(res)) {
			for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
				// Qualifiers are cut at the first dash and extensions at the first dot, so
				// drawable-hdpi/icon.png becomes the key drawable/icon.
				String dir = p.getParent().getFileName().toString().replaceAll("-.*", "");
				String name = p.getFileName().toString().replaceAll("\\..*", "");
				if (!dir.equals("values")) {
					shipped.put(dir + "/" + name, name);
					continue;
				}
				Matcher m = value.matcher(Files.readString(p, StandardCharsets.UTF_8));
				while (m.find()) {
					String t = m.group(1);
					// All array kinds share the array type, and an item counts only when it
					// carries a type attribute.
					if (t.endsWith("array")) t = "array";
					if (t.equals("item")) {
						Matcher it = Pattern.compile("type=\"(\\w+)\"").matcher(m.group(0));
						if (!it.find()) continue;
						t = it.group(1);
					}
					// Dots become underscores to match R.java field names, while the original name
					// is kept for output; style Theme.App is keyed style/Theme_App but written as
					// Theme.App.
					shipped.put(t + "/" + m.group(2).replace('.', '_'), m.group(2));
				}
			}
		}
		StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
		StringBuilder idx = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
		for (Map.Entry<String, String> e : ids.entrySet()) {
			String[] tn = e.getKey().split("/");
			// Ids skip the shipped check and fall through to public.xml as well, under their
			// R.java name.
			if (tn[0].equals("id")) {
				idx.append("  <item type=\"id\" name=\"").append(tn[1]).append("\"/>\n");
			} else if (!shipped.containsKey(e.getKey())) {
				continue;
			} else {
				tn[1] = shipped.get(e.getKey());
			}
			pub.append("  <public type=\"").append(tn[0]).append("\" name=\"").append(tn[1])
					.append("\" id=\"").append(e.getValue()).append("\"/>\n");
		}
		Files.writeString(res.resolve("values/public.xml"), pub + "</resources>\n");
		Files.writeString(res.resolve("values/ids.xml"), idx + "</resources>\n");
	}
}
