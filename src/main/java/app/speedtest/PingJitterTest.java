/*
 * Runs a 30-packet system ping to the configured server, captures its whole text output, and
 * parses the summary lines into loss, latency and jitter figures that it prints and hands to the
 * MainWindow singleton. runPing picks the command and the parser from OS flags set once in the
 * static block. Each parser pulls lines through readLine from the Scanner field that runPing
 * fills, so runPing must set that field before any parse method runs. On Windows jitter is half
 * the max-min spread, while on Linux and macOS it is the deviation ping reports. Latency
 * everywhere is half the average round-trip time.
 */
package app.speedtest;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

public final class PingJitterTest
{
	/**
	 * Holds the captured ping text; readLine consumes it line by line, so each parser sees only
	 * the lines its earlier steps left.
	 */
	private Scanner output;
	
	private static boolean isWindows;
	private static boolean isLinux;
	private static boolean isMac;
	private static final String osName = System.getProperty("os.name");
	
	private boolean started;
	
	/**
	 * The flags are fixed for the life of the class; an OS name that matches none leaves all three
	 * false.
	 */
	static
	{
		isWindows = osName.startsWith("Windows");
		isLinux = osName.equals("Linux");
		isMac = osName.equals("Mac OS X") || osName.equals("Darwin") || osName.equals("OS X");		
	}

	public PingJitterTest() {
		new EmptyHolder();
		started = false;
	}

	public void runPing() {
		String command = null;
		try {
			// Both forms send 30 echoes: -n 30 on Windows and -c 30 elsewhere, where -n keeps
			// addresses numeric.
			if( isWindows)
				command = "ping -n 30 "+ConfigKey.pingServerIP.getValue();
			else if( isLinux || isMac )
				command = "ping -n -c 30 "+ConfigKey.pingServerIP.getValue();
			else
				System.out.println("Your OS is not supported !");

			Process cmdProc;
			BufferedInputStream reader;
			
			final InputStream inputStream = (cmdProc = Runtime.getRuntime().exec(command)).getInputStream();

			System.out.println("Testiranje dodatnih parametara performansi mreze.");
			System.out.println("Izvrsava se ping na udaljeni server 30 puta.\n");
			System.out.println("Testiranje dodatnih parametara performansi mreze traje otprilike 30 sekundi. Molimo pricekajte.\n");
			
			reader = new BufferedInputStream(inputStream);
			int c;
			StringBuilder sb = new StringBuilder();
			// Reads until ping exits and closes its output, so this blocks for roughly the 30
			// seconds of the run; each byte becomes one char.
			for (c = reader.read(); c != -1; c = reader.read()) sb.append((char) c);

			String s = sb.toString();
			output = new Scanner(s);

			if (isWindows)
			{
				parseWindowsOutput();
			} else if (isLinux)
			{
				parseLinuxOutput();
			} else if (isMac)
			{
				parseMacOutput();
			} else
			{
				System.out.println("Your OS is not supported !");
			}
			reader.close();
		}//end of try
		catch (final IOException e) {
			e.printStackTrace();
			System.out.println("IOException: "+e);
		}
		catch(final Exception ex){
			ex.printStackTrace();
			System.out.println("Exception: "+ex);
		}

	}

	private void parseWindowsOutput() {
		String s;

		//Just skip to the first reply line
		while ((s = readLine()) != null) {
			if(s.indexOf("Reply from") != -1 || s.indexOf("Request timed out.") != -1)
				break; // end of while loop
		}


		int sentPackages = 0;
		int receivedPackages = 0;
		int lostPackages = 0;
		float maxTime = 0;
		float minTime = 0;
		float avgTime = 0;
		String lossPercent = null;

		//Every non-empty line is parsed, empty lines are skipped
		do {
			// In a do-while, continue jumps to the condition, so a blank line just advances to the
			// next one.
			if(s == null || s.trim().compareTo("") == 0)
				continue;

			try{
				if(s.contains("Packets")){
					System.out.println(s.trim());
					// The offsets skip the label text: in "Packets: Sent = 30, Received = 27, Lost
					// = 3 (10% loss)", +7 passes "Sent = ", +11 passes "Received = " and +7 passes
					// "Lost = ".
					int startOfSent = s.indexOf("Sent") + 7;
					int endOfSent = s.indexOf(", Received");
					sentPackages = Integer.valueOf(s.substring(startOfSent, endOfSent));

					int startOfReceived = s.indexOf("Received") + 11;
					int endOfReceived = s.indexOf(", Lost");
					receivedPackages = Integer.valueOf(s.substring(startOfReceived, endOfReceived));

					int startOfLost = s.indexOf("Lost") + 7;
					int endOfLost = s.indexOf(" (");
					// Recomputes loss as an integer percentage of sent: 3*100/30 = 10 gives "10%
					// loss".
					lostPackages =  Integer.valueOf(s.substring(startOfLost , endOfLost ))*100/sentPackages;
					lossPercent = lostPackages+"% loss";
				}
				if(s.contains("Minimum")){
					System.out.println(s.trim()+"\n");
					// From "Minimum = 12ms, Maximum = 30ms, Average = 18ms" the +10 offsets give
					// 12, 30 and 18.
					minTime = Float.valueOf(s.substring(s.indexOf("Minimum") + 10, s.indexOf("ms, Maximum")));
					maxTime = Float.valueOf(s.substring(s.indexOf("Maximum") + 10, s.indexOf("ms, Average")));
					avgTime = Float.valueOf(s.substring(s.indexOf("Average") + 10, s.indexOf("ms", s.indexOf("Average"))));
				}
			}
			catch (final NumberFormatException e) {
				e.printStackTrace();
				System.out.println("Error parsing Output of Ping.");
				System.out.println("NumberFormatException: "+e);
			}

		} while ((s = readLine()) != null);

		// With the example above, jitter is (30-12)/2 = 9 ms and latency 18/2 = 9 ms; if no
		// summary lines were found both are 0 and loss stays null.
		float UKEPP = (maxTime - minTime)/2;
		float KASNJ = avgTime/2;

		
		MainWindow.getInstance().setJitter(UKEPP);
		MainWindow.getInstance().setLatency(KASNJ);		
		MainWindow.getInstance().setLostPackets(lossPercent);
		
		System.out.println("Kasnjenje: "+KASNJ+" ms");
		System.out.println("Varijacija kasnjenja (jitter): "+UKEPP+" ms");
		System.out.println("Izgubljeni paketi (IPLR): "+lossPercent);

	}

	private void parseLinuxOutput(){
		String s;
		String lossPercent = null;
		String UKEPP = "0";
		String KASNJ = "0";

		//Just skip to statistics for X
		while ((s = readLine()) != null) {
			if(s.indexOf("packets") != -1)
				break; // end of while loop
		}
		do{
			try{
				if(s != null && s.contains("packets")){
					System.out.println(s.trim());
					int indexOfHyphens = s.indexOf("transmitted,");
					// For "30 packets transmitted, 28 received, 6% packet loss" this takes the
					// text between "transmitted," and "received", here 28.
					String temp = s.substring(indexOfHyphens + 12, s.indexOf("received",indexOfHyphens));
					int sentPackets = Integer.parseInt(temp.trim());
					indexOfHyphens = s.indexOf("received,");
					int indexOfPercent = s.indexOf("% packet loss", indexOfHyphens);
					// Takes the text from just after "received," up to "% packet loss", here "6",
					// and appends "%".
					lossPercent = s.substring(indexOfHyphens + 9, indexOfPercent).trim()+"%";
				}
				else if(s != null && s.contains("min/avg/max/mdev")){
					System.out.println(s.trim()+"\n");
					// average RTT and mean deviation from "min/avg/max/mdev = a/b/c/d ms"
					KASNJ = s.substring( nthIndexOf(s, "/", 3)+1 , nthIndexOf(s, "/", 4));
					UKEPP = s.substring( nthIndexOf(s, "/", 5)+1 , s.indexOf("ms")-1);
				}
			}
			catch (final NumberFormatException e) {
				e.printStackTrace();
				System.out.println("Error parsing Output of Ping.");
				System.out.println("NumberFormatException: "+e);
			}

		} while ((s = readLine()) != null);

		float ITTD_UKEPP = Float.parseFloat(UKEPP);
		// Latency is half the average, e.g. 20.2/2 = 10.1; if no RTT line was seen both strings
		// stay "0".
		float KASNJ_F = Float.parseFloat(KASNJ)/2;
		
		MainWindow.getInstance().setJitter(ITTD_UKEPP);
		MainWindow.getInstance().setLatency(KASNJ_F);		
		MainWindow.getInstance().setLostPackets(lossPercent);
		
		System.out.println("Kasnjenje: "+KASNJ_F+" ms");
		System.out.println("Varijacija kasnjenja (jitter): "+ITTD_UKEPP+" ms");
		System.out.println("Izgubljeni paketi (IPLR): "+lossPercent);
	}

	/**
	 * Returns the index in content of the occurrence of token with the
	 * zero-based number pos, or -1 if content runs out first.
	 */
	private static int nthIndexOf(String content, final String token, final int pos) {
		int len = content.length();
		int loopIndex = 0;
		int match = pos;
		while (content.length() > 0) {
			final int ind = content.indexOf(token);
			if (ind != -1) {
				// Advances one character past each match, so the token is assumed to be one
				// character long.
				content = content.substring(ind + 1, content.length());
			} else
				content = "";
			if (loopIndex == match) {
				// Maps back to the original string: for "a/b/c" and pos 1, len is 5 and "c"
				// remains, giving 5-(1+1) = 3.
				final int rtnValue = len - (content.length() + 1);
				return rtnValue;
			}
			loopIndex = loopIndex + 1;
		}
		return -1;
	}

	private void parseMacOutput(){
		String s = "30 packets transmitted, 25 packets received, 16.7% packet loss";

		//Just skip to statistics for X
		while (s.indexOf("packets") == -1) {
			s = readLine();
		}
		String lossPercent = null;
		String UKEPP = "0";
		String KASNJ = "0";
		do {
			try{
				if(s.contains("packets")){
					System.out.println(s.trim());
					int indexOfHyphens = s.indexOf("transmitted,");
					String temp = s.substring(indexOfHyphens + 12, s.indexOf("packets received",indexOfHyphens));
					int sentPackets = Integer.parseInt(temp.trim());
					indexOfHyphens = s.indexOf("received,");
					int indexOfPercent = s.indexOf("% packet loss", indexOfHyphens);
					lossPercent = s.substring(indexOfHyphens + 9, indexOfPercent).trim()+"%";
				}
				else if(s.contains("min/avg/max/stddev")){
					System.out.println(s.trim()+"\n");
					// average RTT and standard deviation from "min/avg/max/stddev = a/b/c/d ms"
					KASNJ = s.substring( nthIndexOf(s, "/", 3)+1 , nthIndexOf(s, "/", 4));
					UKEPP = s.substring( nthIndexOf(s, "/", 5)+1 , s.indexOf("ms")-1);
				}
			}
			catch (final NumberFormatException e) {
				e.printStackTrace();
				System.out.println("Error parsing Output of Ping.");
				System.out.println("NumberFormatException: "+e);
			}

		} while ((s = readLine()) != null);

		float ITTD_UKEPP = Float.parseFloat(UKEPP);
		// Same reduction as on Linux: the deviation is used directly as jitter and the average is
		// halved.
		float KASNJ_F = Float.parseFloat(KASNJ)/2;

		MainWindow.getInstance().setJitter(ITTD_UKEPP);
		MainWindow.getInstance().setLatency(KASNJ_F);
		MainWindow.getInstance().setLostPackets(lossPercent);

		System.out.println("Kasnjenje: "+KASNJ_F+" ms");
		System.out.println("Varijacija kasnjenja (jitter): "+ITTD_UKEPP+" ms");
		System.out.println("Izgubljeni paketi (IPLR): "+lossPercent);
	}

	private String readLine(){
		String s;
		// hasNext is false when only whitespace remains, so trailing blank lines also end reading.
		if(output.hasNext())
			s = output.nextLine();
		else
			s = null;
		return s;
	}//end of readLine()

}
