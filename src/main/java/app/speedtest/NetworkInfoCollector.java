/*
 * Gathers network details of the host through Sigar (via getSigar from SigarProvider), java.net
 * and OS commands. It prints the reports to standard output and sends each step's status and its
 * progress out of 20 to the Reporter. findActiveInterface picks the default-route interface that
 * passes an HTTP check and caches it; displayIpAndMacAddress, checkActiveInterface and refresh all
 * start from it. The getters read fields that only displayIpAndMacAddress and refresh fill, so
 * those must run first. Errors go to a remote service through logError and logWarning, and a
 * rejected write ends the process.
 */
package app.speedtest;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import javax.swing.JOptionPane;
import javax.xml.rpc.Service;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.hyperic.sigar.NetConnection;
import org.hyperic.sigar.NetFlags;
import org.hyperic.sigar.NetInfo;
import org.hyperic.sigar.NetInterfaceConfig;
import org.hyperic.sigar.NetInterfaceStat;
import org.hyperic.sigar.NetRoute;
import org.hyperic.sigar.SigarException;

public final class NetworkInfoCollector extends SigarProvider {
	/**
	 * Remote service handle created once in the constructor; logError and logWarning send their
	 * rows through it.
	 */
	private final Service service;
	private final Reporter progress;
	private static final String osName = System.getProperty("os.name");
	/**
	 * Set once in the static block from exact matches of the os.name property; any other value
	 * takes the non-Mac paths.
	 */
	private static boolean isMacOs;
	private static boolean isLinux;
	/**
	 * Byte totals of the active interface as of the last refresh call: 0 before the first call, -1
	 * after a failed one.
	 */
	private long rxBytes;
	private long txBytes;
	/**
	 * Cache for findActiveInterface: once set, later calls return it without repeating the route
	 * lookup or the HTTP check; while null, every call repeats the whole search.
	 */
	private NetInterfaceConfig activeInterface;
	/**
	 * These three are filled by displayIpAndMacAddress and nulled when it fails, so the getters
	 * return null until it has succeeded.
	 */
	private  String primaryIp;
	private  String primaryMac;
    private  String defaultGateway;
	
static {
	isMacOs = osName.equals("Mac OS X") || osName.equals("Darwin") || osName.equals("OS X");
	isLinux = osName.equals("Linux");
}

	public NetworkInfoCollector(Reporter aProgress) {
		rxBytes = 0L;
		txBytes = 0L;
		activeInterface = null;
		progress = aProgress;
		service = ArpScanner.createService();
	}
	
	public final long getReceivedBytes() {
		return rxBytes;
	}
	
	public final long getSentBytes() {
		return txBytes;
	}
	
	public final String getPrimaryIp() {
		return primaryIp;
	}
	
	public final String getPrimaryMac() {
		return primaryMac;
	}
	
	public final String getDefaultGateway() {
		return defaultGateway;
	}
	
	/**
	 * Builds "address:port" within maxLength by cutting only the address. Example: port 443 and
	 * maxLength 20 give maxDnameLength 20 - (3 + 1) = 16, so a 30-char address keeps its first 16
	 * chars; port 0 prints "*", and an any-address also prints "*", giving "*:*".
	 */
	private String formatEndpoint(final boolean is_v4, final int type,
			final String address, long port, final int maxLength) {
		String beg;
		if (port == 0)
			beg = "*";
		else
			beg = String.valueOf(port);
		String dname = (NetFlags.isAnyAddress(address) ? "*" : address);
		final int maxDnameLength = maxLength - (beg.length() + 1);
		if (dname.length() > maxDnameLength)
			dname = dname.substring(0, maxDnameLength);
		return dname + ":" + beg;
	}
	
	/**
	 * Pads with spaces up to n chars and never truncates: padRight("U", 5) is "U    ", while a
	 * 25-char value stays 25 chars and pushes later columns right.
	 */
	private static String padRight(String s, int n) {
		if (s.length() < n) {
			for (int i = s.length(); i < n; i++)
				s = s + " ";
		}
		return s;
	}
		
	private NetInterfaceConfig findActiveInterface() {
	       if (activeInterface == null) {
	            try {
	                NetRoute[] netRoutes = getSigar().getNetRouteList();
	                List<NetRoute> defaults = new ArrayList<NetRoute>();

	                for (NetRoute nr : netRoutes) {
	                    if (nr.getDestination().equals("0.0.0.0") && nr.getMask().equals("0.0.0.0")) {
	                        defaults.add(nr);
	                    }
	                }

	                Map<String, String> defaultRoutesMap = new HashMap<String, String>();
	                // If the route command failed the map is empty, its lookups yield null, and no
	                // route matches here.
	                if (isMacOs && defaults.isEmpty()) {
	                    defaultRoutesMap = queryDefaultRoute();

	                    for (NetRoute nr : netRoutes) {
	                        if (nr.getIfname().equals(defaultRoutesMap.get("networkInterface")) && //
	                                nr.getGateway().equals(defaultRoutesMap.get("defaultGateway")) && //
	                                nr.getDestination().equals("0.0.0.0")) {
	                            defaults.add(nr);
	                        }
	                    }
	                }

	                for (NetRoute nr : defaults) {
	                    // Routes with an empty interface name are skipped before any Sigar lookup.
	                    if (nr.getIfname().equals("")) {
	                        continue;
	                    }
	                    NetInterfaceConfig boundConfig = getSigar().getNetInterfaceConfig(nr.getIfname());
	                  
	                    ArrayList<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
	                    for (NetworkInterface a_interface : interfaces) {
	                        if (a_interface.getDisplayName().equals(boundConfig.getDescription())) {
	                            break;
	                        }
	                    }
	                    // Set before the HTTP check, so a request that throws leaves this config
	                    // in place while the loop moves on to later routes, which may replace or
	                    // clear it.
	                    activeInterface = boundConfig;
	                    // connectivity check over HTTP
	                    HttpClient client = new DefaultHttpClient();
	                    String responseText = null;
	                    try {
	                        HttpGet request = new HttpGet("http://www.google.com/");
	                        HttpResponse response = client.execute(request);
	                        HttpEntity entity = response.getEntity();
	                        responseText = entity.toString();
	                        // Only status 200 counts; any other status clears activeInterface
	                        // below and the next default route is tried.
	                        if (response.getStatusLine().getStatusCode() == 200) {
	                            break;
	                        }
	                        activeInterface = null;
	                    } catch (UnknownHostException error) {
	                        error.printStackTrace();
	                        System.out.println("UnknownHostException: " + error.toString());
	                        continue;
	                    } catch (ClientProtocolException error) {
	                        error.printStackTrace();
	                        System.out.println("HttpEntity: " + responseText);
	                        System.out.println("ClientProtocolException: " + error.toString());
	                        continue;
	                    } catch (IOException error) {
	                        error.printStackTrace();
	                        System.out.println("HttpEntity: " + responseText);
	                        System.out.println("IOException: " + error.toString());
	                        continue;
	                    } finally {
	                        System.out.println("HttpEntity: " + responseText);
	                        // Runs on every path, including break and continue, so each attempt's
	                        // client is shut down before the next route.
	                        client.getConnectionManager().shutdown();
	                    }
	                }
	            } catch (Exception e) {
	                // A failure in the route or interface lookups returns null and leaves the
	                // cache unset, so the next call searches again.
	                e.printStackTrace();
	                return null;
	            }
	        }
	       return activeInterface;
	    }
	    
	    private static HashMap<String, String> queryDefaultRoute() {
	        String host = ConfigKey.appServerURL.getValue();
	    	String command = "route -n get " + host;
	        Scanner scanner = null;
	        HashMap<String, String> retval = new HashMap<String, String>();

	        try {
	            Process process = Runtime.getRuntime().exec(command);
	            InputStream is = process.getInputStream();
	            BufferedInputStream bis = new BufferedInputStream(is);
	            StringBuilder sb = new StringBuilder();
	            int ch = bis.read();

	            while (ch != -1) {
	                sb.append((char) ch);
	                ch = bis.read();
	            }
	            bis.close();
	            scanner = new Scanner(sb.toString());
	            String temp = scanner.hasNext() ? scanner.nextLine() : null;
	            while (temp != null && temp.indexOf("gateway:") == -1) {
	                temp = scanner.hasNext() ? scanner.nextLine() : null;
	            }
	            String gw = temp.substring(temp.indexOf("gateway:") + 8, temp.length());

	            while (temp != null && temp.indexOf("interface:") == -1) {
	                temp = scanner.hasNext() ? scanner.nextLine() : null;
	            }
	            String networkInterface = temp.substring(temp.indexOf("interface:") + 10, temp.length());

	            gw = gw.trim();
	            networkInterface = networkInterface.trim();

	            retval.put("defaultGateway", gw);
	            retval.put("networkInterface", networkInterface);
	        } catch (Exception e) {
	            e.printStackTrace();
	            System.out.println(e.toString());
	            return retval; //greska, vrati mapu u kojoj je null value za obje vrijednosti
	        } finally {
	            if (scanner != null) {
	                scanner.close();
	            }
	        }

	        return retval;
	    }
	    
	    /**
	     * Returns the java.net interface whose display name equals the Sigar description, or null
	     * when none matches or enumeration throws.
	     */
	    private static NetworkInterface findNetworkInterface(NetInterfaceConfig sigarNetInterfaceConfig) {
	        try {
	            ArrayList<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
	            for (NetworkInterface a_interface : interfaces) {
	                if (a_interface.getDisplayName().equals(sigarNetInterfaceConfig.getDescription())) {
	                    return a_interface;
	                }
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        return null;
	    }
	    
	    /**
	     * Joins the bytes as uppercase hex pairs separated by colons, e.g. {0x00, 0x1A, 0x2B}
	     * gives "00:1A:2B"; byte -1 prints as "FF", and an empty array gives "".
	     */
	    private static String formatMacAddress(byte[] mac) {
	        String macAddress = "";
	        for (int i = 0; i < mac.length; i++) {
	            macAddress += String.format("%02X%s", mac[i], (i < mac.length - 1) ? ":" : "");
	        }
	        return macAddress;
	    }
	/**
	 * Takes the IP and MAC from the active interface's Sigar config and the default gateway from
	 * Sigar's NetInfo, printing them with host and DNS details. Returns 0 on success and -1 when
	 * no interface is found or any call throws. Every failure path nulls all three fields, and
	 * progress step 6 is reported only on success.
	 */
	final int displayIpAndMacAddress(final long cycleIdentifier) {
		int retVal;
		progress.showStatus("mjerenje 6 od 20");
		progress.logMessage("Getting network interface info II -> in progress ...");
		try {
			NetInterfaceConfig ifconfig = findActiveInterface();
			if (ifconfig == null) {
				primaryIp = null;
				primaryMac = null;
				defaultGateway = null;
				return -1;
			}
			NetInfo info = getSigar().getNetInfo();
			if (ifconfig != null) {
				System.out.println("*****Konfiguracija aktivnog mreznog adaptera:*****");
				System.out.println("primary interface....." + ifconfig.getDescription());
				System.out.println("primary ip address...." + ifconfig.getAddress());
				primaryIp = ifconfig.getAddress();
				System.out.println("primary mac address..." + ifconfig.getHwaddr());
				primaryMac = ifconfig.getHwaddr();
				System.out.println("primary netmask......." + ifconfig.getNetmask());
				System.out.println("type......." + ifconfig.getType());
				System.out.println("mtu......." + ifconfig.getMtu());
			}
			if (info != null) {
				System.out.println("host name............." + info.getHostName());
				System.out.println("domain name..........." + info.getDomainName());
				System.out.println("default gateway......." + info.getDefaultGateway());
				defaultGateway = info.getDefaultGateway();
				System.out.println("primary dns..........." + info.getPrimaryDns());
				System.out.println("secondary dns........." + info.getSecondaryDns());
			}
			System.out.println("\n\n");
			
			progress.logMessage("Getting network interface info II -> finished.");
			progress.setProgress(6, 20);
			retVal = 0;
		} catch (SigarException e) {
			// logError may end the process here if the service rejects the row.
			logError(cycleIdentifier, 3, e.toString());
			System.out.println("Greska u displayIPandMACAddress() metodi:  " + e.toString());
			e.printStackTrace();
			primaryIp = null;
			primaryMac = null;
			defaultGateway = null;
			retVal = -1;
		} catch (Exception e2) {
			logError(cycleIdentifier, 3, e2.toString());
			
			System.out.println("Greska u displayIPandMACAddress() metodi:  " + e2.toString());
			e2.printStackTrace();
			primaryIp = null;
			primaryMac = null;
			defaultGateway = null;
			retVal = -1;
		}
		return retVal;
	}
	
	/**
	 * Prints the routing table in fixed-width columns, appending each route's interface address as
	 * a last column. Routes with an empty interface name are left out. Progress step 8 is reported
	 * even after an error.
	 */
	final void listRoutingTable(final long cycleIdentifier) {
		progress.showStatus("mjerenje 8 od 20");
		progress.logMessage("Getting routing table -> in progress ...");
		try {
			System.out.println("*****Tablica usmjeravanja:*****");
			
			final NetRoute[] routeList = this.getSigar().getNetRouteList();
			final List<String> data = new ArrayList<String>();
			data.add(String.valueOf(padRight("Destination", 20)) + "  "
					+ padRight("Gateway", 20) + "  " + padRight("Genmask", 20)
					+ "  " + padRight("Flags", 5) + "  "
					+ padRight("Metric", 5) + "  " + padRight("Ref", 5) + "  "
					+ padRight("Iface", 5));
			for (int i = 0; i < routeList.length; ++i) {
				final NetRoute route = routeList[i];
				final String destination = route.getDestination();
				final String gateway = route.getGateway();
				final String netmask = route.getMask();
				final long flags = route.getFlags();
				final StringBuffer fbuf = new StringBuffer();
				// Only bits 0x1 and 0x2 of the route flags are shown, as U and G; a route with
				// neither gets an empty Flags cell.
				if ((flags & 0x1L) != 0x0L) {
					fbuf.append('U');
				}
				if ((flags & 0x2L) != 0x0L) {
					fbuf.append('G');
				}
				final String sflags = fbuf.toString();
				final String metric = String.valueOf(route.getMetric());
				final String ref = String.valueOf(route.getRefcnt());
				final String iface = String.valueOf(route.getIfname());
				if (!iface.equals("")) {
					final NetInterfaceConfig config = this.getSigar()
							.getNetInterfaceConfig(iface);
					data.add(String.valueOf(padRight(destination, 20)) + "  "
							+ padRight(gateway, 20) + "  "
							+ padRight(netmask, 20) + "  "
							+ padRight(sflags, 5) + "  "
							+ padRight(metric, 5) + "  " + padRight(ref, 5)
							+ "  " + padRight(iface, 5) + "  "
							+ padRight(config.getAddress(), 5));
				}
			}
			for (int j = 0; j < data.size(); ++j) {
				System.out.println(data.get(j));
			}
			System.out.println("\n\n");
		} catch (SigarException e) {
			logError(cycleIdentifier, 5, e.toString());
			System.out.println("Greska u listRoute() metodi:  " + e.toString());
			e.printStackTrace();
		} catch (Exception e2) {
			logError(cycleIdentifier, 5,
					e2.toString());
			System.out.println("Greska u listRoute() metodi:  " + e2.toString());
			e2.printStackTrace();
		}
		progress.logMessage("Getting routing table -> finished.");
		progress.setProgress(8, 20);
	}
	
	/**
	 * Prints one row per connection that Sigar returns for the flag set below, with protocol,
	 * local and remote endpoints, and state. Progress step 11 is reported even after an error.
	 */
	final void printNetStats(final long cycleIdentifier) {
		progress.showStatus("mjerenje 11 od 20");
		progress.logMessage("Getting network statistics in progress ...");
		try {
			final int flags = 17;
			final NetConnection[] connections = this
					.getSigar().getNetConnectionList(flags);
			final List<String> data = new ArrayList<String>();
			data.add(String.valueOf(padRight("Proto", 5)) + "  "
					+ padRight("Local Address", 25) + "  "
					+ padRight("Foreign Address", 40) + "  "
					+ padRight("State", 20));
			for (int i = 0; i < connections.length; ++i) {
				final NetConnection conn = connections[i];
				final String type = conn.getTypeString();
				final String state = conn.getStateString();
				final boolean is_v4 = true;
				final String localAddress = this.formatEndpoint(is_v4,
						conn.getType(), conn.getLocalAddress(),
						conn.getLocalPort(), 20);
				final String remoteAddress = this.formatEndpoint(is_v4,
						conn.getType(), conn.getRemoteAddress(),
						conn.getRemotePort(), 55);
				data.add(String.valueOf(padRight(type, 5)) + "  "
						+ padRight(localAddress, 25) + "  "
						+ padRight(remoteAddress, 40) + "  "
						+ padRight(state, 20));
			}
			for (int j = 0; j < data.size(); ++j) {
				// The title is printed just before the header row, so it appears even when there
				// are no connections.
				if (j == 0) {
					System.out.println("*****Popis mreznih konekcija:*****");
				}
				System.out.println(data.get(j));
			}
			System.out.println("\n\n");
		} catch (SigarException e) {
			logError(cycleIdentifier, 9, e.toString());
			System.out.println("Greska u getNetStats() metodi "
					+ e.toString());
			e.printStackTrace();
		} catch (Exception e2) {
			logError(cycleIdentifier, 9,
					e2.toString());
			System.out.println("Greska u getNetStats() metodi "
					+ e2.toString());
			e2.printStackTrace();
		}
		progress.logMessage("Getting network statistics finished.");
		progress.setProgress(11, 20);
	}
	
	/**
	 * Returns 1 when the active interface looks wireless, -1 when none is found, and 0 otherwise,
	 * including after any error. On macOS it looks for "state: running" in the airport tool's
	 * output. Elsewhere it checks whether the lowercased display name contains a lowercased
	 * WirelessKind name, e.g. "Intel Wireless-AC" contains "wireless". Progress step 5 is reported
	 * only when the result is 0.
	 */
	final int checkActiveInterface(final long cycleIdentifier) {
		int retVal;
		progress.showStatus("mjerenje 5 od 20");
		progress.logMessage("Listing network interfaces -> in progress ...");
		try {
			NetInterfaceConfig ifconfig = findActiveInterface();
			if (ifconfig == null) {
				return -1;
			}
			// ni is null when no display name equals the Sigar description; the exception that
			// follows lands in the generic handler and yields 0.
			NetworkInterface ni = findNetworkInterface(ifconfig);
			String name = ni.getDisplayName().toLowerCase();
			if (isMacOs) {
				String res = runCommand("/System/Library/PrivateFrameworks/Apple80211.framework/Versions/Current/Resources/airport --getinfo");
				if (res.contains("state: running")) {
					// airport reports a running wireless link, so the interface is wireless
					return 1;
				}
			} else {
				for (final WirelessKind kind : WirelessKind.values()) {
					if (name.indexOf(kind.name().toLowerCase()) != -1) {
						return 1;
					}
				}
			}
			System.out.println("Display name: " + ni.getDisplayName());
			System.out.println("Name: " + ni.getName());
			if (ni.getHardwareAddress() == null) {
				System.out.println("HWAddress: 00:00:00:00:00:00");
			} else {
				System.out
						.println("HWAddress: " + formatMacAddress(ni.getHardwareAddress()));
			}
			System.out.println("Type: " + ifconfig.getType());
			System.out.println("Primary IP: " + ifconfig.getAddress());
			Enumeration<InetAddress> list2 = ni.getInetAddresses();
			for (InetAddress inetAddr : Collections.list(list2)) {
				System.out.println("InetAddress: " + inetAddr);
			}
			System.out.println("\n");
			
			retVal = 0;
		} catch (SocketException e) {
			logError(cycleIdentifier, 2, e.toString());
			System.out.println("Greska u listInterfaces() metodi:  " + e.toString());
			e.printStackTrace();
			retVal = 0;
		} catch (Exception e2) {
			logError(cycleIdentifier, 2, e2.toString());
			System.out.println("Greska u listInterfaces() metodi:  " + e2.toString());
			e2.printStackTrace();
			retVal = 0;
		}
		progress.logMessage("Listing network interfaces -> finished.");
		progress.setProgress(5, 20);
		return retVal;
	}

    /**
     * Copies the active interface's cumulative received and sent byte counts into rxBytes and
     * txBytes. Any failure, including no active interface being found, sets both to -1.
     */
    public final void refresh(final long cycleIdentifier) {
	    try {
	        NetInterfaceConfig activeNic = findActiveInterface();
	        NetInterfaceStat activeNicStats = getSigar().getNetInterfaceStat(activeNic.getName());
	        this.rxBytes = activeNicStats.getRxBytes();
	        this.txBytes = activeNicStats.getTxBytes();
	    } catch (SigarException e) {
	        logError(cycleIdentifier, 10, e.toString());
	        System.out.println("Greska u getActiveNicPromet() metodi:  " + e.toString());
	        e.printStackTrace();
	        this.rxBytes = -1L;
	        this.txBytes = -1L;
	    } catch (Exception e2) {
	        logError(cycleIdentifier, 10, e2.toString());
	        System.out.println("Greska u getActiveNicPromet() metodi:  " + e2.toString());
	        e2.printStackTrace();
	        this.rxBytes = -1L;
	        this.txBytes = -1L;
	    }
	}
	
	/**
	 * Runs "arp -d *" and prints its output, then pings the /24 neighbours of each local IPv4
	 * address, then prints the ARP table with "arp -n" on Linux or "arp -a" elsewhere. If the
	 * first command fails, the error is logged and the listing still runs. Progress step 7 is
	 * reported either way.
	 */
	final void printArpTable(final long cycleIdentifier) {
		Process process;
		String command;
		progress.showStatus("mjerenje 7 od 20");
		progress.logMessage("Getting ARP table -> in progress ...");
		try {
			// Runtime.exec splits on whitespace and uses no shell, so "*" reaches arp as a literal
			// argument.
			command = "arp -d *";
			process = Runtime.getRuntime().exec(command);
			final BufferedInputStream bis = new BufferedInputStream(
					process.getInputStream());
			final StringBuilder sb = new StringBuilder();
			for (int ch = bis.read(); ch != -1; ch = bis.read()) {
				sb.append((char) ch);
			}
			bis.close();
	        System.out.println(sb.toString());
	        sb.setLength(0);
		} catch (IOException e) {
			logError(cycleIdentifier, 21, e.toString());
			System.out.println("Greska u clearArp() metodi:  " + e.toString());
			e.printStackTrace();
		}
		command = "arp ";
		if (isLinux) {
			command += "-n";
		} else {
			command += "-a";
		}
		try {
			System.out.println("*****ARP tablica:*****");
			final List<String> ipv4 = getLocalIpv4Addresses();
	        // Pinging runs before the listing and can be slow: up to 254 probes of 30 ms, about
	        // 7.6 s, per local address.
	        pingSubnets(ipv4);
			process = Runtime.getRuntime().exec(command);
			final BufferedInputStream bis = new BufferedInputStream(
					process.getInputStream());
			final StringBuilder sb = new StringBuilder();
			for (int ch = bis.read(); ch != -1; ch = bis.read()) {
				sb.append((char) ch);
			}
			bis.close();
	        System.out.println(sb.toString());
	        sb.setLength(0);
		} catch (IOException e) {
            logError(cycleIdentifier, 4, e.toString());
            // Both handlers also record a warning; either write may end the process.
            logWarning(cycleIdentifier, 17);
			System.out.println("Greska u getARP() metodi:  " + e.toString());
			e.printStackTrace();
		} catch (Exception e2) {
            logError(cycleIdentifier, 4, e2.toString());
            logWarning(cycleIdentifier, 17);
			System.out.println("Greska u getARP() metodi:  " + e2.toString());
			e2.printStackTrace();
		}
		
		progress.logMessage("Getting ARP table -> finished.");
		progress.setProgress(7, 20);
	}

    private void pingSubnets(final List<String> ipv4addresses) throws IOException {
        Iterator<String> iter = ipv4addresses.iterator();
        while(iter.hasNext()) {
            final String ipv4 = iter.next();
            StringBuilder subnetPrefix = new StringBuilder();
            subnetPrefix.append(ipv4.split("\\.")[0]).append(".");
            subnetPrefix.append(ipv4.split("\\.")[1]).append(".");
            subnetPrefix.append(ipv4.split("\\.")[2]).append(".");
            pingRange(subnetPrefix.toString(), 1, 255);
        }
    }

    @SuppressWarnings("unchecked")
    private static List getLocalIpv4Addresses() throws SocketException {
        final String loopbackIPV4 = "127.0.0.1";
        List<InterfaceAddress> n = new ArrayList<InterfaceAddress>();
        List<String> s = new ArrayList<String>();

        Iterator<NetworkInterface> if_list = Collections.list(NetworkInterface.getNetworkInterfaces()).iterator();
        while(if_list.hasNext()) {
            NetworkInterface eth = if_list.next();
            n.addAll(eth.getInterfaceAddresses());
        }

        Iterator<InterfaceAddress> list = n.iterator();
        while(list.hasNext()) {
            InterfaceAddress i = list.next();
            String address = i.getAddress().getHostAddress();
            if(address.matches("\\b\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\b")) {
                if(!(loopbackIPV4.equalsIgnoreCase(address))) s.add(address);
            }
        }

        return s;
    }

    private static void pingRange(final String subnetPrefix, int fromHost, int toHost) throws IOException {
        StringBuilder sb = new StringBuilder();
        // toHost is exclusive, so the range 1 to 255 covers .1 to .254; the result of isReachable
        // is not read.
        for (int i = fromHost; i < toHost; i++) {
            sb.append(subnetPrefix).append(i);
            InetAddress host = InetAddress.getByName(sb.toString());
            host.isReachable(30);
            sb.setLength(0);
        }
    }
	
	
	/**
	 * Sends an error row for this cycle to the remote service as a 32-slot parameter array in
	 * which only slots 0, 2, 9 and 10 are set. A null or "0" reply shows a dialog and ends the
	 * whole process, so any catch block that calls this can end the program.
	 */
	private void logError(long cycleid, int logEntryType, String errorMessage) {
	    Object result2 = null;
	    Object[] params = new Object[32];
	    params[0] = 15;
	    params[2] = Long.toString(cycleid);
	    params[9] = logEntryType;
	    params[10] = errorMessage;
	    result2 = ArpScanner.callService(service, "executeSQLQuery", params);
	    
	    if(result2 == null || result2.equals("0")) {
	        JOptionPane.showMessageDialog(null, "Greška prilikom upisa greske u bazu !", "Greška", JOptionPane.ERROR_MESSAGE);
	        System.exit(0);  
	    }
	}
	
	/**
	 * Fills slots 0, 1, 2 and 8, taking slot 1 from the MainWindow instance's cycle id and passing
	 * the entry type as a String; a null or "0" reply also ends the process.
	 */
	private void logWarning(long cycleid, int logEntryType) {
	    Object result2 = null;
	    Object[] params = new Object[32];
	    params[0] = 14;
	    params[1] = MainWindow.getInstance().getCycleId();
	    params[2] = Long.toString(cycleid);
	    params[8] = Integer.toString(logEntryType);
	    
	    result2 = ArpScanner.callService(service, "executeSQLQuery", params);
	    
	    if(result2 == null || result2.equals("0")) {
	        JOptionPane.showMessageDialog(null, "Greška prilikom upisa upozorenja u bazu !", "Greška", JOptionPane.ERROR_MESSAGE);
	        System.exit(0);  
	    }
	}
	
	
	/**
	 * Runs the command without a shell and returns its whole standard output, one char per byte,
	 * or null if starting or reading fails.
	 */
	private static String runCommand(String commandLine) {
        try {
            Process process = Runtime.getRuntime().exec(commandLine);
            BufferedInputStream is = new BufferedInputStream(process.getInputStream());
            StringBuilder sb = new StringBuilder();
            for (int ch = is.read(); ch != -1; ch = is.read()) {
                sb.append((char) ch);
            }
            is.close();
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
