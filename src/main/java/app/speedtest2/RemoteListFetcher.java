/*
 * Downloads a text list over HTTPS from the configured server host plus a given path, and returns
 * up to n distinct lines picked at random, in HashSet iteration order. A failed read prints a
 * message and yields an empty list.
 */
package app.speedtest2;

import app.speedtest.ConfigKey;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Random;

public final class RemoteListFetcher {

	private static final String httpsBase = "https://" + ConfigKey.cnServerURL.getValue();

	public final ArrayList<String> fetchRandomLines(String path, int n) {

		HashSet<String> chosen = new HashSet<String>();
		Random random = new Random();
		ArrayList<String> lineList = new ArrayList<String>();
		try {
			readLines(httpsBase + path, lineList);
		} catch (IOException e) {
			System.out.format("\nFile %s not found", httpsBase + path);
			return new ArrayList<String>(chosen);
		}

		// picks up to n distinct random lines
		int wanted = Math.min(n, new HashSet<String>(lineList).size());
		int stored_host = 0;
		// Capping wanted at the count of distinct lines lets the loop end even when lines repeat.
		// For lines a, b, a and n = 5, wanted is 2. An empty list or an n below one skips the
		// loop.
		while (stored_host < wanted) {
			int index = random.nextInt(lineList.size());
			String host = lineList.get(index);
			if (!chosen.contains(host)) {
				chosen.add(host);
				++stored_host;
			}
		}
		return new ArrayList<String>(chosen);
	}

	private static void readLines(String urlString, ArrayList<String> storage)
			throws IOException {
		URL url = new URL(urlString);
		URLConnection con = url.openConnection();
		try (BufferedReader rd = new BufferedReader(new InputStreamReader(
				con.getInputStream()))) {
			String line;
			while ((line = rd.readLine()) != null) {
				storage.add(line);
			}
		}
	}
}
