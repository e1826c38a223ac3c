/*
 * Runs one complete measurement pass on a background thread. It registers the measurement with a
 * web service and detects the public IP with its AS and ISP. It reconciles those with the operator
 * stored for the cycle, then runs twenty numbered local and server-side tests while advancing the
 * progress bar. Almost all state lives on the shared MainWindow form, including cycle id and time,
 * measured speeds and byte counts, the finished and keepRunning flags and the GUI widgets, and
 * this thread reads and writes it directly. Any Throwable is logged and ends the sequence, but a
 * finally block always stores summary values and saves the log. Afterwards it shows results and,
 * when the server reports the cycle state as "1", builds an HTML summary table and opens an
 * information dialog or a complaint dialog.
 */
package app.speedtest;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Glavna dretva koja izvodi cijeli interni niz mjerenja
 */
final class MeasurementThread extends Thread {
	/** klasa za dohvat informacija o računalu (OS, CPU, RAM, disk) */
	private SystemInfoReporter resourceProbe = new SystemInfoReporter(MainWindow.getInstance());
	/** klasa za http upite na CARNet poslužitelje */
	private ServerHttpClient serverClient = new ServerHttpClient(MainWindow.getInstance());
	/** komentar korisnika  */
	private String remark = new String();
	/** formater brojeva za brzinu i ukupni download  */
    private DecimalFormat df = new DecimalFormat("#0.00");
    /** javna IP adresa korisnika  */
    private String javnaAdresa = new String("");
    /** klasa s GUI-jem programa  */
    private MainWindow form;

    /**
	 * Kontruktor dretve
	 */
	MeasurementThread(MainWindow form){
		// Keeps the form that run reads settings from and writes results to; the resourceProbe and
		// serverClient fields are created from MainWindow.getInstance() rather than from this
		// argument.
		this.form = form;
	}
    
	/**
	 * glavna metoda dretve koja izvodi cijeli niz mjerenja
	 */
	@Override
	public final void run(){
		// pargs is reused for the later service calls; nearly every call starts from a new 32-slot
		// array, so slots filled for one call are null for the next.
		Object[] pargs;
		try{
			// Start timestamp for the duration printed in the summary; a difference of 312450 ms
			// prints as 312 s because toSeconds truncates.
			long start = System.currentTimeMillis();
			
			// registrirajmo mjerenje na poslužitelju
			Object[] args = new Object[32];	
			// Registration call with slot 0 set to 13, slot 1 holding the trimmed cycle id and
			// slot 11 the current time; the reply, converted with String.valueOf, becomes
			// measurementId.
			args[0]=13;
	    	args[1]=form.cycleId.trim();
	    	args[11]=form.currentTime();
	    	form.measurementId=String.valueOf(ArpScanner.callService(form.webService, "executeSQLQuery", args));    	
	    	
	    	//odredimo trajanje ciklusa
	    	try {
	    		// The registration reply is parsed as a long and passed to setCycleTime, so the
	    		// cycleTime that later tests and log calls are keyed by comes from it; a
	    		// non-numeric reply, such as "null" from a null result, throws, is printed, and
	    		// the run continues.
	    		long pVrijeme=Long.parseLong(form.measurementId.trim());
	    		form.setCycleTime(pVrijeme);
			} catch (Exception e1) {
				System.out.println(e1.toString());
				e1.printStackTrace();
			}
	    	    	
			System.out.println("\n" + form.currentTime() + "\n");
			System.out.println("Version: "+ConfigKey.verzija.getValue());
	    	System.out.println("CiklusID: " + form.cycleId);
	    	System.out.println("MjerenjeID: " + form.measurementId + "\n");
	    	
			// inicijalizirajmo progress bar
			form.progressBar.setValue(0);
			
			System.out.println("\nZapocinju mjerenja\n\n");
			// The bar is reset to 0 before it is made visible, so a previous run's value is not
			// shown.
			form.progressBar.setVisible(true);
			

			//1.mjerenje - informacije o OS-u
			System.out.println("\n1. mjerenje: "+ form.currentTime() + "\n");
	    	// Step 1 writes OS details through the resource probe, tagged with cycleTime like the
	    	// other steps.
	    	resourceProbe.printOsInfo(form.cycleTime);
	    	
			
			//2.mjerenje - provjera ISP-a
			System.out.println("\n2. mjerenje: "+ form.currentTime() + "\n");
			
			System.out.format("\n*****Detekcija ISP-a*****\n\n");
			//dohvatimo trenutnu internet adresu računala na kojem se izvodi measurer
			javnaAdresa=serverClient.httpGet("javnaAdresa.php","http://"+ConfigKey.cnServerURL.getValue()+"/",form.cycleTime);
			System.out.println("\njavna IP adresa: "+javnaAdresa);
			
			// AS, ISPName and netname start empty so the code after the parse block still has
			// values if the lookup or parsing fails; an empty AS is how the operator logic below
			// detects that case.
			String AS ="";
			String ISPName ="";
			String netname ="";
            // The configured URL is used as a String.format template filled with the public IP,
            // and its XML reply is fetched through the form.
            String url = String.format(ConfigKey.ripeWebServiceURL.getValue(), javnaAdresa);
            String xmlResponse = form.fetchUrl(url);
            System.out.println("IP info url: "+url);
           
            DocumentBuilderFactory factory = null;
            DocumentBuilder builder = null;
    		Document document = null;  
    		
    		// External general and parameter entities, external DTD loading and entity expansion
    		// are switched off before the builder is created, so the parser does not load or
    		// expand anything the response names.
    		factory = DocumentBuilderFactory.newInstance();
    		// onemogućimo vanjske entitete u XML odgovoru
    		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    		factory.setExpandEntityReferences(false);
    		builder = factory.newDocumentBuilder();
    		
    		// The XML text is encoded as UTF-8 bytes for the byte stream the parser reads.
    		byte[] bytes = xmlResponse.getBytes("UTF8");
    		
    		
    		
            // Parsing, walking and printing share one try, so a malformed reply, a missing objects
            // element (item(0) gives null and the next call throws) or a failed cast jumps to the
            // catch, keeping whatever AS, ISPName and netname were found so far.
            try {
    			document = builder.parse(new ByteArrayInputStream(bytes));
    		
            
////////////// Parsiranje dohvaćenog dokumenta:
        		Node node_objects = document.getElementsByTagName("objects").item(0);
        		
        		// Walks the children of the first objects element; nodes named #text, such as
        		// whitespace between tags, are skipped and every other child is cast to Element.
        		if (node_objects.getNodeType() == Node.ELEMENT_NODE) {
        			Element e_object = null;
        			Node node_attributes = null;
        			Element e_attribute = null;
        			
        			
        			NodeList nl_objects = node_objects.getChildNodes();
        			
        			for(int ii = 0; ii<nl_objects.getLength(); ii++) {
        				if(!nl_objects.item(ii).getNodeName().equals("#text")) {
        					e_object = (Element) nl_objects.item(ii);
        					// inetnum objects supply descr as ISPName and netname; with several
        					// such attributes or objects the last value read wins, because each
        					// one overwrites the previous.
        					if (e_object.getAttribute("type").equals("inetnum")) {
        						// tražimo attributes i prolazimo kroz njih
        						node_attributes = e_object.getElementsByTagName("attributes").item(0);
        						NodeList nl_attributes = node_attributes.getChildNodes();
        						for(int a = 0; a<nl_attributes.getLength(); a++) {
        							if(!nl_attributes.item(a).getNodeName().equals("#text")) {
        								e_attribute = (Element) nl_attributes.item(a);
        								String name = e_attribute.getAttribute("name");
        								if(name.equals("descr")) {
        									ISPName=e_attribute.getAttribute("value");
        								} else if (name.equals("netname")) {
        									netname=e_attribute.getAttribute("value");
        								} else if (name.equals("inetnum")) {
        									String ciklusIme= e_attribute.getAttribute("value");
        								}
        							}
        						}
        					} else if (e_object.getAttribute("type").equals("route")) {
        						// tražimo attributes i prolazimo kroz njih
        						node_attributes = e_object.getElementsByTagName("attributes").item(0);
        						NodeList nl_attributes = node_attributes.getChildNodes();
        						for(int a = 0; a<nl_attributes.getLength(); a++) {
        							if(!nl_attributes.item(a).getNodeName().equals("#text")) {
        								e_attribute = (Element) nl_attributes.item(a);
        								String name = e_attribute.getAttribute("name");
        								// route objects supply only origin, stored as AS; with
        								// several route objects the last origin seen is kept.
        								if(name.equals("origin")) {
        									AS=e_attribute.getAttribute("value");
        								}
        							}
        						}
        					}
   					
        				}
        					
        			}
        		}
        		
        		System.out.println("\nISPName: "+ISPName+", "+netname);
        		// zapišimo na ekran javnu IP adresu i broj autonomnog sustava, te naziv ISP-a
    			System.out.println("Javna IP adresa: "+javnaAdresa+", broj AS-a: "+AS+", ISP: "+ISPName+"\n");
    			
    			       			
    		} catch (Exception e) {
    			// Detection failure does not stop the run: event 24 is logged and the code
    			// continues with possibly empty AS, ISPName and netname.
    			System.out.println("Greska: doslo je do pogreske prilikom automatske detekcije operatora!");
    			form.logEvent(form.cycleTime,24);
    			e.printStackTrace();
    		}
                         
            // zabilježimo operatora u zapisu ciklusa
            
            String operator = "";
            // With no AS the operator defaults to "1" without a service call; otherwise a call
            // with slot 0 set to 41 and the AS in slot 28 returns it.
            if (AS == null || AS.isEmpty()) {
            	operator = "1";
            } else {
            	//dohvatimo operatora prema broju AS-a
    	    	pargs = new Object[32];
    	    	pargs[0]=41;
    	   		pargs[28]=AS;
    	   		operator=String.valueOf(ArpScanner.callService(form.webService, "executeSQLQuery", pargs));
            }
			
            // After trimming, an empty reply or the text "null" (what String.valueOf gives for a
            // null result) starts two calls: one with slot 0 set to 42, then one with 43 carrying
            // AS, netname and ISPName. A reply of "0" there is logged as event 25 and leaves the
            // operator as it was; any other reply becomes the operator.
            operator = operator.trim();
			if(operator.isEmpty() || operator.equals("null") || operator==null || operator.equals("")) {
				//moramo ga dodati
				pargs = new Object[32];
		    	pargs[0]=42;
		   		ArpScanner.callService(form.webService, "executeSQLQuery", pargs);
		   		
		   		pargs = new Object[32];
		    	pargs[0]=43;
		   		pargs[28]=AS;
		   		pargs[29]=netname;
		   		pargs[30]=ISPName;
		   		String newOperator=String.valueOf(ArpScanner.callService(form.webService, "executeSQLQuery", pargs));
		   		if (newOperator.equals("0")) {
		   			System.out.println("Greška prilikom upisa novog operatora u bazu !");
		   			form.logEvent(form.cycleTime,25);
		   		} else {
		   			operator=newOperator.toString();
		   		}
			} 

			// Stores the chosen operator in slot 20 against the cycle id in slot 1.
			pargs = new Object[32];
	    	pargs[0]=33;
	   		pargs[20]=operator;
	   		pargs[1]=form.cycleId;
	   		ArpScanner.callService(form.webService, "executeSQLQuery", pargs);
	   		
	   		// dohvatimo operatora koji je pridružen korisniku kod registracije
	    	pargs = new Object[32];
	    	// Reads the operator key saved for this cycle and keeps it on the form for the
	    	// complaint dialog, then passes it in slot 20 to get the value compared with AS below.
	    	pargs[0]=45;
	   		pargs[1]=form.cycleId;
	   		form.operatorKey=String.valueOf(ArpScanner.callService(form.webService, "executeSQLQuery", pargs));
	   		
	    	pargs = new Object[32];
	    	pargs[0]=46;
	   		pargs[20]=form.operatorKey;
	   		String pridruzeni_operator = String.valueOf(ArpScanner.callService(form.webService, "executeSQLQuery", pargs));
	        
	        // ako je AS carneta onda kao operatora uzmimo operatora iz DNS zapisa PPK od kuda se ovaj korisnik javljao, inače njegovog trenutnog ISP-a
	        if( AS.equals(ConfigKey.carnetRipeAsNumber.getValue()) ) {
	        	// Only when AS equals the configured AS number is the server script asked for a
	        	// value from DNS. A reply of "-1" logs event 28, an empty reply changes nothing,
	        	// and any other reply replaces AS for the comparison below.
	        	String ppk = serverClient.httpGet("get_ppk_from_dns.php","http://"+ConfigKey.appServerURL.getValue()+"/",form.cycleTime);
	            if(ppk.equals("-1") || ppk.isEmpty() || ppk == null || ppk.equals("")) {
	            	if(ppk.equals("-1")) {
	            		System.out.println("Greška: greška u izvršavanju skripte na serveru !");
	            		form.logEvent(form.cycleTime,28);
	            	}
	            } else {
	                //nadjen je ppk u dns zapisu servera pa njega koristimo kao operatora
	                AS=ppk;
	            }
	        }

	        // provjerimo operatora koji je pridružen korisniku kod registracije sa automatski detektiranim
	        // ako se ne slažu, javimo korisniku da nam to treba javiti!
	        if (!pridruzeni_operator.equals(AS)) {
	        	// A mismatch between the registered operator and AS calls updateState(true) and
	        	// prints both values, and the run still continues; registered "7" against detected
	        	// "7" leaves the state untouched.
	        	form.updateState(true);
	        	System.out.println("\nUsporedba operatora (korisnik: "+pridruzeni_operator+",  automatski detektiran: "+AS+")");
	        }
			
			//3.mjerenje - ispis mrežnih sučelja
			System.out.println("\n3. mjerenje: " +form.currentTime());
			System.out.format("\n*****Ispis mreznih sucelja.....*****\n\n");
			// From here on, steps update a status label and call setProgress(n, 20); steps without
			// a setProgress call leave the bar at its previous value.
			form.showStatus("mjerenje 3 od 20");
	    	// Picks the interface listing command from the platform flags on MainWindow; each flag
	    	// is checked separately.
	    	if(MainWindow.isWindows) form.runCommand("ipconfig -all");
	    	if(MainWindow.isLinux || MainWindow.isMacOs) form.runCommand("ifconfig");
	    	form.setProgress(3, 20);
	       	
	    	
	    	//4.mjerenje-slobodan prostor na disku
	    	System.out.println("4. mjerenje: "+form.currentTime()+"\n");
	    	System.out.println("*****Podaci o slobodnom prostoru na disku*****");
	    	resourceProbe.checkFreeDisk(form.cycleTime);

	    	
			//5.mjerenje - informacije o aktivnom mrežnom sučelju. Ako je nadjeni aktivni interface spojen na Wireless
	    	// onda to javimo korisniku i zatražimo da se prebaci na žicu
			System.out.println("5. mjerenje: "+ form.currentTime()+"\n");
			System.out.println("*****Podaci o aktivnom mreznom sucelju:*****");
			
			// The code treats 1 as a wireless connection and -1 as no active interface; any other
			// value continues without a message.
			int mukod=form.statsCollector.checkActiveInterface(form.cycleTime);
			if (mukod==1) {
				//spojeni smo preko wireless sučelja, javimo i izađimo van
				System.out.println("\nSpojeni ste preko wireless mrežnog sučelja, spojite se žicom pa ponovno pokrenite mjerenje!\n");
				JOptionPane.showMessageDialog(null,	"Spojeni ste preko wireless mrežnog sučelja, spojite se žicom pa ponovno pokrenite mjerenje!", "Upozorenje !",  JOptionPane.WARNING_MESSAGE); 
				// Before exiting, a call with slot 0 set to 28 and cycleTime in slot 2 is sent;
				// System.exit(0) then ends the JVM, so the finally block and the result dialogs do
				// not run.
				pargs = new Object[32];
		    	pargs[0]=28;
				pargs[2]=Long.toString(form.cycleTime);
				ArpScanner.callService(form.webService, "executeSQLQuery", pargs);
				//izlazim iz aplikacije...
				System.exit(0);
				return;
			} else if (mukod==-1) {
				// A missing interface is only logged as event 18, and the run goes on to step 6.
				System.out.println("Greška: nije pronadjen aktivni mrezni interface !");
				form.logEvent(form.cycleTime,18);
			}
			
			
			//6.mjerenje - informacije o mrežnom sučelju
			System.out.println("6. mjerenje: "+ form.currentTime()+"\n");
			// On 0 the remark text, MAC and IP are stored for this cycleTime, then the default
			// gateway for the cycle id; failures in either call are only printed, and -1 logs
			// event 19.
			mukod=form.statsCollector.displayIpAndMacAddress(form.cycleTime);
			if (mukod==0) {
				try {
			    	String pomocni = new String();
			    	pomocni=form.remarkField.getText();
			    	pargs = new Object[32];
			    	pargs[0]=17;
					pargs[2]=Long.toString(form.cycleTime);
					pargs[3]=form.statsCollector.getPrimaryMac();
					pargs[4]=form.statsCollector.getPrimaryIp();
					pargs[24]=pomocni;
					ArpScanner.callService(form.webService, "executeSQLQuery", pargs);
					
					pargs = new Object[32];
					pargs[0]=51;
					pargs[12]=form.statsCollector.getDefaultGateway();
					pargs[1]=form.cycleId.trim();
					ArpScanner.callService(form.webService, "executeSQLQuery", pargs);
					
				} catch (Exception exa) {
					System.out.println(exa.toString());
					exa.printStackTrace();
				}
			}else if (mukod==-1) {
				System.out.println("Greška: nije pronadjen aktivni mrezni interface !");
				form.logEvent(form.cycleTime,19);
			}	
			
			//7.mjerenje - mrežna sučelja sa extra informacijama
			System.out.println("\n7. mjerenje: "+ form.currentTime()+"\n");
			// ArpScanner is used only when both isWindows and isWindowsXp are set; in every other
			// case the stats collector prints the ARP table. The new ArpScanner is not kept.
			if(!MainWindow.isWindows || !MainWindow.isWindowsXp) {
				form.statsCollector.printArpTable(form.cycleTime);
			} else {
				//na Windows XP-u podatke prikuplja ArpScanner
				new ArpScanner(MainWindow.getInstance());
			}
			
			//8.mjerenje - podaci o lokalnom ili caching DNS sucelju
			System.out.println("\n8. mjerenje: "+ form.currentTime()+"\n");
			// Step 8 prints the routing table through the stats collector.
			form.statsCollector.listRoutingTable(form.cycleTime);
			
			//9.mjerenje - osnovne informacije o procesorskom opterecenju
			System.out.println("\n9. mjerenje: "+ form.currentTime()+"\n");
			System.out.println("*****Opterecenje procesorskih jedinica:*****");
	    	// Steps 9 to 11 only print CPU, memory and network usage through helpers; none of them
	    	// moves the progress bar.
	    	resourceProbe.reportCpuInfo(form.cycleTime);

	    	
			//10.mjerenje - osnovne informacije o zauzeću memorije
			System.out.println("\n10. mjerenje: "+ form.currentTime()+"\n");
			System.out.println("*****Zauzece memorije:*****");
	    	resourceProbe.reportMemory(form.cycleTime);
	    	
			
			//11.mjerenje - osnovne informacije o korištenju mreže
			System.out.println("\n11. mjerenje: "+ form.currentTime()+"\n");
			form.statsCollector.printNetStats(form.cycleTime);

			
			//12.mjerenje - on strani servera naravno - test prolaska kroz vatrozid
			System.out.println("\n12. mjerenje: "+ form.currentTime()+"\n");
			System.out.println("*****Provjera vatrozida na vasem racunalu....*****\n");
			// Steps 12, 13 and 18 run on the server side: each fetches a script result over HTTP
			// and only prints the returned text.
			form.showStatus("mjerenje 12 od 20");
        	// provjeru vatrozida izvodi php skripta na serveru
        	String vatrozidResult = serverClient.httpGet("nmap.php","http://"+ ConfigKey.appServerURL.getValue()+"/", form.cycleTime); 
        	System.out.println(vatrozidResult);
        	form.setProgress(12, 20);
        	

        	//13.mjerenje - on strani servera naravno - test procesorskog opterecenja servera
        	System.out.println("\n13. mjerenje: "+ form.currentTime()+"\n");
			System.out.println("*****Provjera opterecenja CARNet-ovog posluzitelja....*****\n");
        	form.showStatus("mjerenje 13 od 20");
        	// Unlike the firewall and traceroute scripts, this one is fetched from the host in
        	// cnServerURL, the same host used for the public IP.
        	String statusRaspoloziv = serverClient.httpGet("env.php","http://"+ ConfigKey.cnServerURL.getValue()+"/", form.cycleTime);
        	System.out.println(statusRaspoloziv);
        	form.setProgress(13, 20);

			
        	//14.mjerenje - on strani servera naravno - test download brzine
			System.out.println("\n14. mjerenje: "+ form.currentTime()+"\n");
	        System.out.println("*****Zapocinje mjerenje brzine download-a od CARNet-ovog posluzitelja....*****\n");
			form.showStatus("mjerenje 14 od 20");
	        // downloadSpeed is read right after cnDownload; above 20 the gauge maximum becomes
	        // 100, so 35.2 switches the scale and 20.0 keeps it.
	        form.cnDownload(form.cycleTime);
	        // ako je izmjerena download brzina veća od 20 Mbit/s,
	        // povećamo maksimalnu vrijednost brzinometra na 100
	        if (form.downloadSpeed>20) {
		        form.speedGauge.setMaxValue(100);
	        }	        
	        form.setProgress(14, 20);

	        //15.mjerenje - on strani servera naravno - test upload brzine
	        System.out.println("\n15. mjerenje: "+ form.currentTime()+"\n");	    	
	        System.out.println("*****Zapocinje mjerenje brzine upload-a do CARNet-ovog posluzitelja....*****\n");
			//Dohvatimo datoteku za upload iz poslužitelja ako je nema
			SpeedTest uploadFileFetcher = new SpeedTest(false,"t_bwm_udata.dat",MainWindow.getInstance());
			boolean uploadFileReady = uploadFileFetcher.downloadIfMissing(form.cycleTime);
			
			long uploadFileSize=0;
	        //veličina datoteke za upload na disku
			String nazivDatoteke =System.getProperty("user.home")
					+System.getProperty("file.separator")
					+ConfigKey.userDir.getValue();
			//provjerimo da li main dir postoji...
			File tmpDir = new File(nazivDatoteke);
		    // Creates the user data directory if it is missing; mkdir creates only the last path
		    // level and its result is ignored.
		    if (!tmpDir.exists()) {
		    	File fdir = new File(nazivDatoteke);
				fdir.mkdir();
	    	}
			
			// The payload size is read from a file path under the home directory; File.length
			// returns 0 when that file does not exist.
			if (uploadFileReady == true) {
				//datoteka je na disku... dohvatimo zapis o njoj
				nazivDatoteke=System.getProperty("user.home")
						+System.getProperty("file.separator")
						+"HAKOMetar"
						+System.getProperty("file.separator")
						+"t_bwm_udata.dat";
		        File datoteka = new File(nazivDatoteke);
			        
				uploadFileSize = datoteka.length();
			}
	        form.showStatus("mjerenje 15 od 20");
	        // cnUpload runs after the payload check; the summary later reads uploadSpeed and
	        // uploadTraffic from the form.
	        form.cnUpload(form.cycleTime);
	        form.setProgress(15, 20);

	        //16.mjerenje-test osnovnog pinga na CARNet posluzitelj
	        System.out.println("\n16. mjerenje: "+ form.currentTime()+"\n");
	        System.out.println("*****Izvrsava se ping na CN posluzitelj....*****\n\n");
			form.showStatus("mjerenje 16 od 20");
	        // Step 16 pings the server URL with argument 4; the average RTT is cast to int, so
	        // 23.8 becomes 23. Any exception is printed and rethrown to the outer catch, which
	        // ends the sequence.
	        try {
	        	String host = "http://"+ ConfigKey.appServerURL.getValue()+"/";
	        	PingRttTest test = new PingRttTest(host, 4);
	        	test.ping();
	        	form.pingRtt=(int)test.getAvgRtt();
	    	
	    		
	        } catch (Exception uhe) {
	        	System.out.println(uhe);
	            throw uhe;
	        }
	        form.setProgress(16, 20);

			//17.mjerenje-dodatne informacije o kašnjenju, varijaciji kašnjenja i broju izgubljenih paketa
	        System.out.println("\n17. mjerenje: "+ form.currentTime() +"\n");
	        System.out.println("*****Dodatni parametri performanse mreze....*****\n\n");
			form.showStatus("mjerenje 17 od 20");
	        try {
	            // A failure in step 17 is only logged as event 29, so the run goes on to step 18.
	            PingJitterTest pTest = new PingJitterTest();
	            pTest.runPing();
	    	} catch (Exception pex) {	    		
	            System.out.println("Greska prilikom mjerenja dodatnih mreznih performansi!");
	            form.logEvent(form.cycleTime, 29);
	        }
			
			//18.mjerenje - on strani servera naravno - provjerimo put do našeg posluzitelja
			System.out.println("\n\n18. mjerenje: "+ form.currentTime()+"\n");
	    	System.out.println("*****Izvrsava se traceroute sa CN posluzitelja....*****\n");
	    	form.showStatus("mjerenje 18 od 20");
	    	String traceRez = serverClient.httpGet("ttraceroute.php","http://"+ ConfigKey.appServerURL.getValue()+"/", form.cycleTime);
	    	System.out.println(traceRez);
	    	form.setProgress(18, 20);

	        //19.mjerenje - paralelni HTTP test brzine
	        System.out.println("\n19. mjerenje: "+ form.currentTime());
	        System.out.format("\n*****Zapocinje paralelni HTTP test.....*****\n");
	        // speedSample starts as the parallel HTTP result, followed by a 3-second pause before
	        // the FTP test.
	        form.httpParallelDownload(form.cycleTime);
	        //i odma spremimo dobivenu brzinu u speedsample jer cemo je spremiti u bazu....
	        form.speedSample = form.httpSpeed;
	        sleep(3000);
	        
	        //20.mjerenje - paralelni FTP test brzine
	        System.out.println("\n20. mjerenje: "+ form.currentTime());
	        System.out.format("\n*****Zapocinje paralelni FTP test.....*****\n");
	        form.ftpParallelDownload(form.cycleTime);
	        // speedSample keeps the larger of the HTTP and FTP speeds: HTTP 48.3 and FTP 51.7 give
	        // 51.7, while a lower FTP value leaves the HTTP one.
	        if (form.ftpSpeed > form.speedSample) {
	        	form.speedSample=form.ftpSpeed;
	        }
	        
	        long end = System.currentTimeMillis();
	        long dif = end - start;
            
	        form.showStatus("mjerenja su zavrsena");
	        form.setProgress(20, 20);
			
        	System.out.println("\n\nZBIRNI PODACI MJERENJA:");
        	// Total downloaded megabytes add FTP, HTTP, server download and payload bytes and
        	// divide by 1048576; upload traffic is printed but not included. 104857600 bytes in
        	// all gives 100.0 MB.
        	form.downloadSampleMb=(float)(form.ftpReceivedBytes +
        								form.httpReceivedBytes +
        								form.downloadTraffic +
        								uploadFileSize)/(1024F*1024F);

	    	System.out.println("\nTrajanje mjerenja: "+TimeUnit.MILLISECONDS.toSeconds(dif)+" s");
        	System.out.println("\nPromet izazvam mjerenjima:" +
        			"\nftpParalel download: "+form.ftpReceivedBytes /(1024F*1024F) +
        			" MB\nhttpParalel download: "+form.httpReceivedBytes /(1024F*1024F) +
        			" MB\ndownload sa CARNet-ovog servera: "+form.downloadTraffic/(1024F*1024F) +
        			" MB\nupload do CARNet-ovog servera: "+form.uploadTraffic/(1024F*1024F) +
        			" MB\ndownload datoteke za upload: "+uploadFileSize/(1024F*1024F)+" MB" +
        			"\nUKUPNO download-a: "+form.downloadSampleMb+" MB");
        	System.out.println("\nDownload brzina od CARNet-ovog posluzitelja: "+form.downloadSpeed+ " Mbit/s");
	    	System.out.println("Upload brzina prema CARNet-ovom posluzitelju: "+form.uploadSpeed+ " Mbit/s");
	        System.out.println("Download brzina - paralelni FTP: " +form.ftpSpeed+" Mbit/s");
            System.out.println("Download brzina - paralelni HTTP: " +form.httpSpeed+" Mbit/s");
            System.out.println("Kasnjenje: "+MainWindow.getInstance().getLatency()+" ms");
            System.out.println("Varijacija kasnjenja: "+MainWindow.getInstance().getJitter()+" ms");
            System.out.println("Izgubljeni paketi: "+MainWindow.getInstance().getLostPackets());
            // Existing labels are reused for the summary: uploadLabel gets a new caption,
            // packetLossLabel shows total MB and speedValueLabel shows the ping.
            form.uploadLabel.setText("Ukupni download:");
            
			// The #0.00 pattern keeps two decimals and at least one integer digit with the default
			// locale's separator, so 51.7 becomes 51.70 and 0.456 becomes 0.46.
			String speedRez = df.format(form.speedSample);
	    	System.out.println("\n\nDownload brzina vaseg linka: "+form.speedSample+ " Mbit/s");
			form.packetLossLabel.setText(String.valueOf(df.format(form.downloadSampleMb))+" MB");
			form.speedLabel.setText(speedRez);
			form.speedUnitLabel.setText("Mbit/s");
			form.speedValueLabel.setText("Ping: "+Integer.toString(form.pingRtt)+" ms");
	       	
	        //dohvatimo upozorenja za ovo mjerenje
	    	pargs = new Object[32];	
	    	// Warnings for this cycleTime come back as text; when isNonEmpty accepts the reply the
	    	// run is marked not finished and the text goes to the warning area, otherwise it is
	    	// marked finished.
	    	pargs[0]=27;
	   		pargs[2]=form.cycleTime;

			String war=String.valueOf(ArpScanner.callService(form.webService, "executeSQLQuery", pargs)); 
	        if (MainWindow.isNonEmpty(war)) {
	        	form.finished = false;
	        	form.warningArea.append("\nZbog slijedecih upozorenja ovo mjerenje ne moze biti uvazeno !!!\n");
		    	form.warningArea.append("\n"+war);
		    	System.out.println("\n\nZbog slijedecih upozorenja ovo mjerenje ne moze biti uvazeno !!!\n");
		    	System.out.println(war);
	        } else {
	        	form.finished = true;
	        }
	        form.logMessage("finished");
	        	
	    	
	    	System.out.println("\nFINISHED at: "+ form.currentTime()+"\n");  	
	
	    	// Hides the CPU and memory indicators once the sequence is over.
	    	form.cpuValueLabel.setVisible(false);
			form.memValueLabel.setVisible(false);
			form.cpuTitleLabel.setVisible(false);
			form.memTitleLabel.setVisible(false);
			form.cpuLed.setVisible(false);
			form.memLed.setVisible(false);
	    	sleep(1000);
	           
			
		} catch (Throwable tGreska) {
			// Any Throwable, including errors and the rethrown ping failure, calls
			// stopRunning(false), then logs error 15 with its text and event 20 against cycleTime;
			// control then passes to finally and the dialogs below.
			form.stopRunning(false);
			long idmjerenja = form.cycleTime;
			form.logError(idmjerenja,15,tGreska.toString());
			form.logEvent(idmjerenja,20);
    		System.out.println("Greska u izvodjenju niza mjerenja "+tGreska.toString());
    		tGreska.printStackTrace();
    		
    	} finally {
    		//komentar upisujemo uvijek
			long idmjerenja = form.cycleTime;
			remark=form.remarkField.getText();
			
			pargs = new Object[32];
	    	pargs[0]=21;
			pargs[2]=Long.toString(idmjerenja);
			pargs[5]=remark;
			pargs[6]=df.format(form.speedSample);
			pargs[7]=df.format(form.downloadSampleMb);
			pargs[22]=javnaAdresa;
			pargs[23]=Integer.toString(form.pingRtt);
			ArpScanner.callService(form.webService, "executeSQLQuery", pargs);
			
			//i na kraju zapišimo sadržaj log polja u datoteku
			//Zapišemo output u glavni direktorij aplikacije u file sa nazivom "ciklusID_datum_valid.txt ili ciklusID_datum_not_valid.txt
    		Date datum = new Date();
			// The file name is the cycle id, today's date as yyyy-MM-dd and _valid or _not_valid
			// by form.finished; id 812 on a run with warnings gives 812_<date>_not_valid.txt in
			// the user data directory.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");  
			
    		if (!form.finished) {
    			form.resultDirPath = System.getProperty("user.home") 
    						+ System.getProperty("file.separator")
    						+ ConfigKey.userDir.getValue();
    			form.resultFilePath = form.resultDirPath + System.getProperty("file.separator")
    						+form.cycleId + "_"+formatter.format(datum)+"_not_valid"+".txt";
    		} else {
	    		form.resultDirPath = System.getProperty("user.home") 
						+ System.getProperty("file.separator")
						+ ConfigKey.userDir.getValue();
    			form.resultFilePath = form.resultDirPath + System.getProperty("file.separator")
	    					+form.cycleId + "_"+formatter.format(datum)+"_valid"+".txt";
    		}
    		
    		// resultDirPath and resultFilePath are set on the form before saveLog is called, and
    		// the dialogs below show them.
    		System.out.println("\n18. Slijedi zapisivanje output-a lokalno u "+form.resultFilePath+"\n");
    		form.saveLog();
    		
    	}
		
		
		// ovaj dio prikazuje rezultate mjerenja
		pargs = new Object[32];	
    	// A call with slot 0 set to 29 for this cycleTime decides the success dialog: only an
    	// exact reply of "1" sets finished to true and shows speed, total MB and the report path.
    	pargs[0]=29;
		pargs[2]=Long.toString(form.cycleTime);
		String mResults=String.valueOf(ArpScanner.callService(form.webService, "executeSQLQuery", pargs)); 
		
		if (mResults.equals("1")) {
			form.finished=true;
			
            JOptionPane.showMessageDialog(null, "<html>Izmjerenja brzina vašeg linka: "
            		+df.format(form.speedSample)+ " Mbit/s.<br>Ukupni download izvršen u mjerenju: "
            		+df.format(form.downloadSampleMb)+ " MB.<br>Izvještaj mjerenja se nalazi u datoteci: "
            		+form.resultFilePath+"</html>", "Rezultati mjerenja", JOptionPane.INFORMATION_MESSAGE);
		}
		
		// With keepRunning set and finished false a not-valid message follows; with keepRunning
		// cleared an error message follows; with both set nothing more is shown.
		if ( form.keepRunning && !form.finished ) {
			JOptionPane.showMessageDialog(null, "Mjerenje zbog navedenih upozorenja neće biti uvaženo!", "Mjerenje nije važeće !", JOptionPane.ERROR_MESSAGE);
		} else if (!form.keepRunning) {
			JOptionPane.showMessageDialog(null, "Došlo je do pogreške prilikom mjerenja, molim vas ponovite mjerenje !", "Greška", JOptionPane.ERROR_MESSAGE);
		}
		

		
		// na kraju dohvatimo stanje ciklusa mjerenja
		pargs = new Object[32];
    	// The cycle state is fetched with slot 0 set to 10; the same array is then reused with 44
    	// and the same cycle id, so its other slots stay null.
    	pargs[0]=10;
   		pargs[1]=form.cycleId.trim();
   		String mjerenja=String.valueOf(ArpScanner.callService(form.webService, "executeSQLQuery", pargs));
   		
		pargs[0]=44;
		pargs[1]=form.cycleId.trim();
		ArpScanner.callService(form.webService, "executeSQLQuery", pargs);
		
   		// cycleCount is the fixed text "3", used in both messages and sent in slot 20 of the final
   		// call.
   		String cycleCount = "3";
   		// The summary and the final dialogs follow only when the state reply is exactly "1".
   		if ( mjerenja.equals("1") ) {
   			
   			pargs = new Object[32];
   	    	pargs[0]=26;
   	   		pargs[1]=form.cycleId.trim();
   	   		String summary=String.valueOf(ArpScanner.callService(form.webService, "executeSQLQuery", pargs));
   	   		
   	   		//napravimo html tablicu s podacima mjerenja
   	   		String[] redovi = summary.split("\\|");
   	   		String html = "<table border=\"1\">";
   	   		for(String l : redovi) {
   	   		    String rhtml = "";
   	   		    for (String cell : l.split(";")) {
   	   		        rhtml += "<td>"+cell+"</td>";
   	   		    }
   	   		    html += "<tr>"+rhtml+"</tr>";
   	   		}
   	   		html +="</table>";
   	   		
   	   		//dobavimo datum posljednjeg mjerenja korisnika 
   			Object[] pargs2 = new Object[32];
   			pargs2[0]=53;
   			pargs2[1]=form.cycleId.trim();
   			String datumMjerenja=String.valueOf(ArpScanner.callService(form.webService, "executeSQLQuery", pargs2));
			// This local df hides the number formatter field for the rest of the block. The last
			// measurement date is parsed as yyyy-MM-dd and compared with a fixed cutoff: on or
			// after it selects 54, before it 39, and an unparsable reply falls back to 54.
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			Object[] args2 = null;
			try {
				args2 = new Object[32];
				if(df.parse(datumMjerenja).compareTo(df.parse("2017-01-01")) >= 0) {
		    		// ako je datum veći ili jednak 2017-01-01
		    		args2[0] = 54;
				} else {
					// starija varijanta upita
					args2[0] = 39;
				}
			} catch (ParseException e) {
				e.printStackTrace();
				args2[0] = 54;
			}
			args2[1]=form.cycleId.trim();
			args2[20]=cycleCount;
   			String cycleResult=String.valueOf(ArpScanner.callService(form.webService, "executeSQLQuery", args2));

   			// A reply of "null" (a null result or that exact text) shows an information dialog
   			// with the table; any other reply opens ComplaintDialog, whose text String.format
   			// fills with resultDirPath and then the table, along with the cycle id and operator
   			// key.
   			if (cycleResult.equals("null")) {
				JOptionPane.showMessageDialog(null,	"<html>Vaš ciklus od "+cycleCount+" mjerenja je završen."
						+ "<br>Vaša izmjerena brzina nije u svakom od "+cycleCount+" mjerenja "
						+ "<br>manja od minimalne brzine Vašeg paketa, stoga niste ostvarili "
						+ "uvjete za prijavu<br>pred operatorom koji Vam pruža uslugu pristupa internetu"
						+ "<br><br>"
						+ "Zbirni podaci mjerenja:<br>" 
						+html
						+"</html>", "Završen ciklus mjerenja, ciklusID:"+form.cycleId, JOptionPane.INFORMATION_MESSAGE);
			} else {
				//pozovimo dijalog za žalbu
				String message = String.format(
					      "<html>Vaš ciklus od "+cycleCount+" mjerenja je završen."
					      + "<br>Vaša izmjerena brzina je u svakom od "+cycleCount+" mjerenja "
					      + "<br>manja od minimalne brzine Vašeg paketa, stoga možete uložiti prigovor"
					      + "<br>pred operatorom koji Vam pruža uslugu pristupa internetu na način"
					      + "<br>da mu dostavite podatke o mjerenju "
					      + "koji se nalaze u folderu:<br> %s u " + cycleCount + " datoteka sa nazivima 'ciklusID_datum_valid'"
					      + "<br>ili direktno mailom klikom na donji gumb !"
					      + "<br><br>Zbirni podaci mjerenja:"
					      + "<br>%s</html>",
					      form.resultDirPath,
					      html
					    );
				new ComplaintDialog(message, "Završen ciklus mjerenja, ciklusID:"+form.cycleId,form.cycleId, form.operatorKey).setVisible(true);
			}
			
   		}
   		
		// završavamo ovu dretvu
		this.interrupt();
	}
}
