/*
 * Resolves the host part of a URL to an IP address, pings it with an OS-specific command, and
 * reduces the captured output to an average round-trip time that getAvgRtt returns. ping fills the
 * Scanner field and then dispatches to one of two parsers, which read lines through readLine;
 * Linux, macOS and Solaris-style output share the Unix parser. The average is 0 until ping runs,
 * and is set to -1 when ping throws or the Unix RTT line fails to parse. Each parser also prints
 * sent, received and lost counts and min/avg/max times.
 */
package app.speedtest;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.URL;
import java.util.Scanner;

public final class PingRttTest
{

	/**
	 * Number of echoes requested; the Windows parser also uses it as the divisor for the average.
	 */
	private int count;
	private String host;

	private Scanner output;

	/**
	 * Result read by getAvgRtt, in milliseconds.
	 */
	private float avgRtt;
	private static boolean isWindows = false;
	private static boolean isLinux = false;
	private static boolean isMac = false;
	private static boolean isSunos = false;
	/**
	 * Only the Solaris-style command uses this size.
	 */
	private int packetSize;
	private boolean done;

	private static final String osName = System.getProperty("os.name");

	static
	{
		isWindows = osName.startsWith("Windows");
		isLinux = osName.equals("Linux");
		isMac = osName.equals("Mac OS X") || osName.equals("Darwin") || osName.equals("OS X");
		isSunos = osName.indexOf("sunos") >= 0;
	}

	/**
	 * The Windows parser counts timeouts and unparsable reply lines here; the Unix parser sets it
	 * to -1 when the summary line fails to parse.
	 */
	private int lostCount;

	public PingRttTest(String host, int pingCount) {
		this.host = host;		
		count = pingCount;
		done = false;
		packetSize = 56;

	}

	public float getAvgRtt()
	{
		return avgRtt;
	}

	public void ping() {
		String command = null;
	    	
		try {			
			
			URL url = new URL(host);
			InetAddress address = InetAddress.getByName(url.getHost());
		             
		    String s = address.getHostAddress();
		             
			if (isWindows)
			{
				// No count is passed here, so Windows ping sends its own default number of echoes.
				command = "ping "+s;
			}
			else if(isLinux)
			{
				command = "ping -c "+count+" "+s;
			}
			else if(isMac)
			{
				command = "ping -c "+count+" "+s;
			}
			else if(isSunos)
			{
				// This form takes host, packet size and count as positional arguments.
				command = "ping -s "+s+" "+packetSize+" "+count;
			}
			else
			{
				System.out.println("Your OS is not supported !");
			}
			final Process cmdProc = Runtime.getRuntime().exec(command);

			InputStream is=cmdProc.getInputStream();
			BufferedInputStream reader;
			reader = new BufferedInputStream(is);
			int c;
			StringBuilder sb = new StringBuilder();
			// Blocks until ping exits; each byte becomes one char.
			for (c = reader.read(); c != -1; c = reader.read()) sb.append((char) c);

			String s_Output = sb.toString();
			output = new Scanner(s_Output);

			BufferedReader reader2=new BufferedReader(new InputStreamReader(is));
			String line;

			
			while ((line = reader2.readLine()) != null){
				System.out.println(reader2.readLine());				
			}
			
			System.out.println("Operacijski sustav: "+osName+"\n");

			if (isWindows)
			{
				// The IP is passed only for the printed heading.
				parseWindowsOutput(s);
			} else if (isLinux)
			{
				parseUnixOutput(s);
			} else if (isMac)
			{
				parseUnixOutput(s);
			} else if (isSunos)
			{
				parseUnixOutput(s);
			} else
			{
				System.out.println("Your OS is not supported !");
			}
			reader.close();
		}//end of try
		catch(final Exception t){
			System.out.println("Exception: "+t);
			avgRtt = -1;
		}

	}

	private String readLine(){
		String s2;
		if(output.hasNext())
			s2 = output.nextLine();
		else
			s2 = null;
		return s2;
	}//end of readLine()


	private void parseWindowsOutput(final String ip) {
		String s;

		//Just skip to the first reply line
		while ((s = readLine()) != null) {
			if(s.indexOf("Reply from") != -1 || s.indexOf("Request timed out.") != -1)
				break; // end of while loop
		}


		int sentPackages = 0;
		int receivedPackages = 0;
		String lostPackages = null;
		String maxTime = null;
		String minTime = null;
		String avgTime = null;
		int avgRtt = 0;
		lostCount = 0;

		//Every non-empty line is parsed, empty lines are skipped
		do {
			// continue in a do-while goes to the condition, so blank lines just advance.
			if(s == null || s.trim().compareTo("") == 0)
				continue;

			if(s.trim().compareTo("Request timed out.") == 0){
				lostCount++;
			}
			else{
				try{
					int startOfTime = -1;
					// Both "time=23ms" and "time<1ms" use a 5-character prefix, so they add 23 and
					// 1; times are whole milliseconds.
					if(s.indexOf("time=") != -1 || s.indexOf("time<") != -1 ){
						if( s.indexOf("time=") != -1 ){
							startOfTime = s.indexOf("time=");
							int currentTime = Integer.parseInt(s.substring(startOfTime + 5, s.indexOf("ms", startOfTime)));
							avgRtt += currentTime;
						}
						else if( s.indexOf("time<") != -1 ){
							startOfTime = s.indexOf("time<");
							int currentTime = Integer.parseInt(s.substring(startOfTime + 5, s.indexOf("ms", startOfTime)));
							avgRtt += currentTime;
						}
					}
					else{
						if(s.contains("Packets")){
							int startOfSent = s.indexOf("Sent") + 7;
							int endOfSent = s.indexOf(", Received");
							sentPackages = Integer.valueOf(s.substring(startOfSent, endOfSent));

							int startOfReceived = s.indexOf("Received") + 11;
							int endOfReceived = s.indexOf(", Lost");
							receivedPackages = Integer.valueOf(s.substring(startOfReceived, endOfReceived));

							int startOfLost = s.indexOf("Lost") + 7;
							int endOfLost = s.indexOf(" (");
							// Loss as an integer percentage of sent, e.g. Lost = 1 of 4 gives
							// 1*100/4 = 25, so "25% loss".
							lostPackages =  Integer.valueOf(s.substring(startOfLost , endOfLost ))*100/sentPackages+"% loss";
						}
						if(s.contains("Minimum")){
							minTime = Integer.valueOf(s.substring(s.indexOf("Minimum") + 10, s.indexOf("ms, Maximum"))) + " ms";
							maxTime = Integer.valueOf(s.substring(s.indexOf("Maximum") + 10, s.indexOf("ms, Average"))) + " ms";
							avgTime = Integer.valueOf(s.substring(s.indexOf("Average") + 10, s.indexOf("ms", s.indexOf("Average")))) + " ms";
						}
					}
				}
				catch (final NumberFormatException e) {
					System.out.println("Error parsing Output of Ping.");
					System.out.println(e);
					lostCount++;
				}
			}//end of else

		} while ((s = readLine()) != null);

		// The sum is divided as ints by the replies counted: count 4, lostCount 1 and a sum of 30
		// give 30/3 = 10; when every echo was lost the average is 0 instead of dividing by zero.
		if (count - lostCount == 0)
			this.avgRtt = 0;
		else
			this.avgRtt = avgRtt / (count-lostCount);

		System.out.println("Ping "+ip+" je vratio sljede\u0107e rezultate:");
		System.out.println("Poslano: "+sentPackages);
		System.out.println("Primljeno: "+receivedPackages);
		System.out.println("Izgubljeno: "+lostPackages);
		System.out.println("Priblizno RTT vrijeme[ms]:");
		System.out.println("Najmanje: "+minTime);
		System.out.println("Srednje: "+avgTime);
		System.out.println("Najvece: "+maxTime);
		return;
	}

	private void parseUnixOutput(final String ipAddress) {
		String s;
		int sentPackages = 0;
		int receivedPackages = 0;
		String lostPackages = null;
		float minRtt = 0;
		float avgRtt = 0;
		float maxRtt = 0;

		//Just skip to statistics for X
		while ((s = readLine()) != null) {
			// Skips to the summary line, e.g. "4 packets transmitted, 4 received, 0% packet loss".
			if(s.indexOf("packets transmitted,") != -1)
				break; // end of while loop
		}
		String temp = "s = "+s;

		try{

			//Obtain sentPackages
			int startIndex = 0;
			// Text before "packets transmitted" is the sent count, here "4 " trimmed to 4.
			int endIndex = s.indexOf("packets transmitted",startIndex);
			temp = s.substring(startIndex, endIndex);
			sentPackages = Integer.parseInt(temp.trim());

			//Obtain receivedPackages
			startIndex = s.indexOf("transmitted,") + 13;
			endIndex = s.indexOf("received,",startIndex);
			temp = s.substring(startIndex, endIndex);
			receivedPackages = Integer.parseInt(temp.trim());

			//Obtain lostPackages
			startIndex = s.indexOf("received,") + 10;
			endIndex = s.indexOf("packet loss", startIndex);
			temp = s.substring(startIndex, endIndex);
			lostPackages = temp.trim();
		}
		catch (final NumberFormatException e) {
			System.out.println("Error parsing Output of Ping.");
			System.out.println(e);
			lostCount = -1;
		}
		// The RTT line is taken to be the line right after the summary.
		s = readLine();
		try{
			// The first figure after "max =" is read as the minimum, the next as the average
			// stored in the field, and the text after it up to the last slash as the maximum.
			if(s.indexOf("max =") != -1){
				int startIndex = s.indexOf("max =") + 6;
				int endIndex = s.indexOf("/",s.indexOf("max ="));
				minRtt = Float.valueOf(s.substring(startIndex,endIndex));

				startIndex = s.indexOf("/",s.indexOf("max =")) + 1;
				endIndex = s.indexOf("/", startIndex);
				avgRtt = Float.valueOf(s.substring(startIndex,endIndex));
				this.avgRtt = avgRtt;

				startIndex = endIndex + 1;
				endIndex = s.lastIndexOf("/");
				maxRtt = Float.valueOf(s.substring(startIndex,endIndex));
			}
			else if(s.indexOf("mdev =") != -1){
				int startIndex = s.indexOf("mdev =") + 6;
				int endIndex = s.indexOf("/",s.indexOf("mdev ="));
				minRtt = Float.valueOf(s.substring(startIndex,endIndex));

				startIndex = s.indexOf("/",s.indexOf("mdev =")) + 1;
				endIndex = s.indexOf("/", startIndex);
				avgRtt = Float.valueOf(s.substring(startIndex,endIndex));
				this.avgRtt = avgRtt;

				startIndex = endIndex + 1;
				endIndex = s.lastIndexOf("/");
				maxRtt = Float.valueOf(s.substring(startIndex,endIndex));
			}
			else if(s.indexOf("stddev =") != -1){
				// +9 passes "stddev = " in the macOS form of the same line.
				int startIndex = s.indexOf("stddev =") + 9;
				int endIndex = s.indexOf("/",s.indexOf("stddev ="));
				minRtt = Float.valueOf(s.substring(startIndex,endIndex));

				startIndex = s.indexOf("/",s.indexOf("stddev =")) + 1;
				endIndex = s.indexOf("/", startIndex);
				avgRtt = Float.valueOf(s.substring(startIndex,endIndex));
				this.avgRtt = avgRtt;

				startIndex = endIndex + 1;
				endIndex = s.lastIndexOf("/");
				maxRtt = Float.valueOf(s.substring(startIndex,endIndex));
			}
			else{
				// Only the printed figures become -1; the field keeps its earlier value.
				minRtt = -1;
				avgRtt = -1;
				maxRtt = -1;
			}
		}
		catch (final NumberFormatException e) {
			System.out.println("Error parsing Output of Ping.");
			System.out.println(e);
			// A malformed number marks the result as -1 so callers can tell it from a measured
			// time.
			this.avgRtt = -1;
		}


		System.out.println("Ping "+ipAddress+" je vratio sljede\u0107e rezultate:");
		System.out.println("Poslano: "+sentPackages);
		System.out.println("Primljeno: "+receivedPackages);
		System.out.println("Izgubljeno: "+lostPackages);
		System.out.println("Priblizno RTT vrijeme[ms]:");
		System.out.println("Najmanje: "+minRtt);
		System.out.println("Srednje: "+avgRtt);
		System.out.println("Najvece: "+maxRtt);

		return;
	}
}
