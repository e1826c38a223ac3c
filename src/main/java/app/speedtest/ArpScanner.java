package app.speedtest;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.swing.JOptionPane;
import javax.xml.namespace.QName;
import javax.xml.rpc.Call;
import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;
import javax.xml.rpc.ServiceFactory;

import lombok.SneakyThrows;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.BasicClientConnectionManager;
import org.apache.http.params.HttpParams;

import app.speedtest2.UploadResult;

/**
 * All scanning happens in the constructor, so creating an instance blocks until every local subnet
 * has been pinged and "arp -a" has run. Status goes to the Reporter passed in.
 */
public class ArpScanner {
	private Reporter reporter;  // Receives status and progress updates
	private final Service webService;  // WSDL web service instance

	/**
	 * Pings all hosts of the local subnets, then runs "arp -a".
	 */
	public ArpScanner(final Reporter reporter) {
		// The service is needed by the handlers below to log; createService returns null when the
		// WSDL cannot be loaded.
		this.webService = ArpScanner.createService();
		this.reporter = reporter;
		
		// Ping every host of each local /24 subnet
		System.out.println("*****ARP tablica:*****");
		System.out.println("Executing segment ping ....");
		try {
			pingSubnets(listLocalIpv4Addresses());
		}
		catch (final SocketException e) {
			// Both handlers record error status 4 and warning 17 for the current cycle; either
			// write ends the program if the database rejects it.
			this.logErrorToDb(MainWindow.getInstance()
					.getCycleTime(), 4, e.toString());
			this.logWarningToDb(MainWindow.getInstance()
					.getCycleTime(), 17);
			e.printStackTrace();
		} catch (final Exception e) {
			this.logErrorToDb(MainWindow.getInstance()
					.getCycleTime(), 4, e.toString());
			this.logWarningToDb(MainWindow.getInstance()
					.getCycleTime(), 17);
			e.printStackTrace();
		}

		// Run command arp -a
		System.out.println("Exec Arp -a");
		// Runs after pinging, so the table printed here includes the hosts just contacted.
		runCommand("arp -a");
		// Advance progress bar, task 7 of 20
		this.reporter.setProgress(7, 20);
	}

	/**
	 * Batch requests to list of target subnets
	 * @param subnets - x.x.x.x entries
	 */
	private void pingSubnets(final List subnets) {
		this.reporter.showStatus("mjerenje 7 od 20");
		this.reporter.logMessage("Getting ARP table -> in progress ...");
		for (final String subnet : (List<String>) subnets) {
			try {
				// Never taken; keeps the IOException handler below valid for the compiler
				if (false) {
					throw (IOException) null;
				}
				// Hint: Can increase pool size based on resources available.
				final ExecutorService executor = Executors.newFixedThreadPool(32);
				final Runtime runtime = Runtime.getRuntime();
				final StringBuilder sb = new StringBuilder();
				final String[] octets = subnet.split("\\.");

				// Ping the subnet in batches of 32 hosts
	
				// a.b.c.
				sb.append(octets[0])
				.append(".")
				.append(octets[1])
				.append(".")
				.append(octets[2])
				.append(".");
				final String baseIp = sb.toString();

				// Each call blocks until its 32 pings finish. The 32-thread pool runs a whole
				// batch at once, and the eight ranges cover 0 to 255 without gaps.
				pingRange(runtime, executor, baseIp, 0, 31, 10);
				pingRange(runtime, executor, baseIp, 32, 63, 10);
				pingRange(runtime, executor, baseIp, 64, 95, 10);
				pingRange(runtime, executor, baseIp, 96, 127, 10);
				pingRange(runtime, executor, baseIp, 128, 159, 10);
				pingRange(runtime, executor, baseIp, 160, 191, 10);
				pingRange(runtime, executor, baseIp, 192, 223, 10);
				pingRange(runtime, executor, baseIp, 224, 255, 10);
				// The executor is created per subnet and shut down once its eight batches have
				// run.
				executor.shutdown();
				
			} catch (final IOException e) {
				e.printStackTrace();
			}
		}
	}

	private static List listLocalIpv4Addresses() throws SocketException {
		final String lhost = "127.0.0.1";
		final List<InterfaceAddress> addresses = new ArrayList<InterfaceAddress>();
		final List<String> ipsFiltered = new ArrayList<String>();
		final Enumeration nets = NetworkInterface.getNetworkInterfaces();
		final Iterator iterator = Collections.list(nets).iterator();
		while (iterator.hasNext()) {
			final NetworkInterface ni = (NetworkInterface) iterator.next();
			addresses.addAll(ni.getInterfaceAddresses());
		}
		for (final InterfaceAddress address : addresses) {
			final String ipAddress = address.getAddress().getHostAddress();
			if (ipAddress.matches("\\b\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\b") &&
					 !lhost.equalsIgnoreCase(ipAddress)) {
				ipsFiltered.add(ipAddress);
			}
		}
		return ipsFiltered;
	}

	/**
	 * Blocks until the process closes its standard output, then prints it. Each byte read becomes
	 * one char, and standard error is not read.
	 */
	private void runCommand(final String cmd) {
		this.reporter.logMessage(new StringBuilder("Executing command ").append(
				cmd).toString());
		try {
			final Process p = Runtime.getRuntime().exec(cmd);
			final BufferedInputStream in = new BufferedInputStream(p
					.getInputStream());
			final StringBuilder outResponseStr = new StringBuilder();
			int pingResponse = in.read();
			while (pingResponse != -1) {
				outResponseStr.append((char) pingResponse);
				pingResponse = in.read();
			}
			in.close();
			System.out.println(outResponseStr.toString());

		} catch (final IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pings baseIp + startRange through baseIp + endRange inclusive, so 0..31 makes 32 tasks.
	 */
	private void pingRange(final Runtime runtime,
			final ExecutorService taskExecutor, final String subnet,
			final int startRange, final int endRange, final int maxWaitTime) {
		final StringBuilder sb = new StringBuilder();
		final Collection<PingCommand> tasks = new ArrayList<PingCommand>();
		for (int i = startRange; i <= endRange; i++) {
			// a.b.c.d
			sb.append(subnet).append(i);
			tasks.add(new PingCommand(this, runtime, sb.toString()));
			// Clear the StringBuilder
			sb.setLength(0);
		}
		try {
			// Runs the batch and waits for it to finish
			taskExecutor.invokeAll(tasks);
			taskExecutor.awaitTermination(maxWaitTime,
					TimeUnit.MILLISECONDS);
		} catch (final InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes an error entry for the cycle to the database; exits if that fails.
	 */
	private void logErrorToDb(final long time1, final int status,
			final String errmessage) {
		// Query 15 inserts an error entry
		Object[] type15 = new Object[32];
		// Slot 0 of the 32-element request holds the query type, and the other slots used depend
		// on that type. Slot 9 always holds 4 here.
		type15[0] = 15;  // type 15
		type15[2] = Long.toString(time1);
		type15[9] = 4;
		type15[10] = errmessage;
		final Object ans15 = ArpScanner.callService(this.webService, "executeSQLQuery", type15);
		// callService returns null when the call fails, so an unreachable service also ends the
		// program.
		if (ans15 == null || ans15.equals("0")) {
			JOptionPane.showMessageDialog(null,
					"Greška prilikom upisa greske u bazu !", "Greška",
					JOptionPane.ERROR_MESSAGE);
			System.exit(0);
		}
	}

	/**
	 * Writes a warning entry with the warning ID 'status' for the cycle to the
	 * database; exits if that fails.
	 */
	private void logWarningToDb(final long cycle, final int status) {
		// upis upozorenja za ovo mjerenje u tabelu upozorenja
		Object[] type14 = new Object[32];
		type14[0] = 14;  // 14 is type for warning
		// Slot 1 takes the cycle ID and slot 8 the warning number as text.
		type14[1] = MainWindow.getInstance().getCycleId();
		type14[2] = Long.toString(cycle);
		type14[8] = Integer.toString(status);
		final Object ans14 = ArpScanner.callService(this.webService, "executeSQLQuery", type14);
		if (ans14 == null || ans14.equals("0")) {
			JOptionPane.showMessageDialog(null,
					"Greška prilikom upisa upozorenja u bazu !", "Greška",
					JOptionPane.ERROR_MESSAGE);
			System.exit(0);
		}
	}

	/* **************************************************************************
	 * HTTP client *
	 * **************************************************************************/

	public static HttpClient createHttpClient(final HttpParams params) {
		// The returned client knows only the https scheme on port 443; any setup error returns
		// null.
		try {
			final SSLContext sslcontext = SSLContext.getInstance("TLS");
			// Default trust managers, so server certificates are verified
			sslcontext.init(null, null, null);
			final SSLSocketFactory socketFactory = new SSLSocketFactory(
					sslcontext, SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			// BasicClientConnectionManager holds a single connection, so the client serves one
			// request at a time.
			final ClientConnectionManager ccm = new BasicClientConnectionManager();
			final SchemeRegistry sr = ccm.getSchemeRegistry();
			sr.register(new Scheme("https", 443, socketFactory));
			final DefaultHttpClient httpClient = new DefaultHttpClient(
					ccm, params);
			return httpClient;
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/* **************************************************************************
	 * SOAP Web Service *
	 * **************************************************************************/

	/**
	 * Invokes an operation of the database web service; returns null on failure.
	 */
	public static Object callService(final Service service, final String type,
			final Object[] job) {
		// The port name has no namespace. Only ServiceException and RemoteException are caught
		// here, and callers treat null as failure.
		final QName port = new QName("dbwebservice_wsdl_pPort");
		Object ans = null;
		try {
			final Call call = service.createCall(port, type);
			ans = call.invoke(job);

		} catch (final ServiceException e) {
			e.printStackTrace();
			System.out.println(new StringBuilder("ServiceException: ").append(
					e.toString()).toString());
		} catch (final RemoteException e) {
			e.printStackTrace();
			System.out.println(new StringBuilder("RemoteException: ").append(
					e.toString()).toString());
		}
		return ans;
	}

	/**
	 * Creates the database web service from its WSDL; returns null on failure.
	 */
	public static Service createService() {
		Service service = null;
		try {
			// db_web_service_p.php parameters
			final String WSDL_URL = new StringBuilder("https://").append(
					ConfigKey.appServerURL.getValue()).append(
					"/db_web_service_p.php?wsdl").toString();
			final String WSDL_TARGET_NAMESPACE = "urn:dbwebservice_wsdl_p";
			final String WSDL_TARGET_SERVICE = "dbwebservice_wsdl_p";

			final URL url = new URL(WSDL_URL);
			final ServiceFactory factory = ServiceFactory.newInstance();
			service = factory.createService(url, new QName(
					WSDL_TARGET_NAMESPACE, WSDL_TARGET_SERVICE));
		} catch (final Exception e) {
			e.printStackTrace();
			System.out.println(new StringBuilder("Exception: ").append(e
					.toString()).toString());
			return service;
		}
		return service;
	}

	/* **************************************************************************
	 * External Library Dependency download Handler *
	 * **************************************************************************/

	/**
	 * Downloads the native library at <pre>libUrl</pre> to the temporary directory,
	 * adds that directory to java.library.path and loads the library.
	 * @param libUrl
	 */
	public static void loadNativeLibrary(final String libUrl) {
		final String tempdir = System.getProperty("java.io.tmpdir");
		// Gets the path to local file system
		final File lib = ArpScanner.downloadLibrary(libUrl, tempdir);
		final String currentLibPath = System.getProperty("java.library.path");
		// If java.library.path is unset, String.valueOf makes "null" its first entry.
		System.setProperty("java.library.path", new StringBuilder(String.valueOf(
				currentLibPath)).append(File.pathSeparator).append(tempdir)
				.toString());
		// System.load takes the file's full path, so loading works from the download location
		// whatever java.library.path holds.
		System.load(lib.toString());
	}

	/**
	 * Internal helper method to download a library from <tt>libUrl</tt>
	 * in to <tt>downloadDir</tt>
	 * 
	 * @param libUrl
	 *            URL to library to download
	 * @param downloadDir
	 *            download directory
	 * @return a file handle to the downloaded library
	 */
	@SneakyThrows
	private static File downloadLibrary(final String libUrl,
			final String downloadDir) {
		// @SneakyThrows lets IO errors from opening, writing or closing escape without a throws
		// clause.
		final UploadResult resource = new UploadResult(libUrl);
		InputStream connInputStream = null;
		File downloadedLib = null;
		connInputStream = resource.openResource();
		// The file is named after the last URL segment: ".../lib/native.so" gives "native.so".
		// With no '/' the whole string is used. An existing file of that name is overwritten.
		final String fileName = libUrl.substring(libUrl.lastIndexOf("/") + 1);
		downloadedLib = new File(new StringBuilder(String.valueOf(downloadDir))
				.append(File.separator).append(fileName).toString());
		final FileOutputStream tmpFileOutStr = new FileOutputStream(
				downloadedLib);
		// Copies in 1 KB chunks, writing only the bytesRead bytes of each read.
		final byte dataBuffer[] = new byte[1024];
		int bytesRead;
		try {
			while ((bytesRead = connInputStream.read(dataBuffer)) != -1) {
				tmpFileOutStr.write(dataBuffer, 0, bytesRead);
			}
		} catch (final IOException e) {
			throw e;
		} finally {
			tmpFileOutStr.close();
			if (connInputStream != null) {
				connInputStream.close();
			}
		}
		return downloadedLib;
	}
}
