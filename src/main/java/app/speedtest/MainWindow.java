/*
 * Builds the single speed-test window and serves as the hub of one measurement cycle. The
 * constructor places fixed-position widgets on a layered pane, creates the web service handle and
 * sends System.out and System.err into a LogOutputStream built with this window. startTests checks
 * the server version, then starts a measurement thread and CPU and memory probe threads, each
 * given this window. The download, upload and parallel-transfer methods compare each test's byte
 * count with NIC counters and with alarm timestamps gathered by logChar, and record alerts or
 * errors through executeSQLQuery calls. setCycleId must come before any logEvent call, and
 * cnDownload should run before the parallel downloads so their thresholds use a measured
 * downloadSpeed.
 */
package app.speedtest;

import app.speedtest2.NativeLoader;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.xml.rpc.Service;

/**
 * The Reporter methods overridden below route status text, speed, progress and alarm characters
 * into this window's labels, gauge, progress bar and alarm lists.
 */
public class MainWindow extends JFrame implements Reporter {
    
    // PROMJENJIVE ZA PRAĆENJE STATUSA TESTA
    boolean finished = false;
    /**
     * Starts true, and within this class only stopRunning sets it to false.
     */
    boolean keepRunning = true;
    
    // **************************************************************
    // ID CIKLUSA/MJERENJA - .... - JEDINSTVENI BROJ CIKLUS/MJERENJA
    String cycleId = null;
    // **************************************************************
    
    private static MainWindow instance = null;
    String measurementId = "";
    /**
     * Per-cycle results. Each parallel test zeroes its ftp or http pair first and then sets it
     * from that test's byte total and average speed. The download and upload pairs are filled by
     * cnDownload and cnUpload.
     */
    float ftpReceivedBytes = 0;
    float ftpSpeed = 0;
    float httpReceivedBytes = 0;
    float httpSpeed = 0;
    float downloadTraffic = 0;
    float uploadTraffic = 0;
    float downloadSpeed = 0;
    float uploadSpeed = 0f;
    
    /**
     * Millisecond timestamps appended by logChar, one per 'c' or 'm' alarm character. Each test
     * counts only the entries between its own start and end times. The lists are raw, so they are
     * cast to List<Long> when iterated.
     */
    final List cpuAlarmTimes = new ArrayList();
    final List memoryAlarmTimes = new ArrayList();
    float speedSample;
    long cycleTime; 
    /**
     * Built once in the constructor. The test methods create their own fresh collectors instead of
     * using this one.
     */
    NetworkInfoCollector statsCollector = null;
    
    private static final String osName;
    public static final boolean isWindows;
    public static final boolean isWindowsXp;
    public static final boolean isLinux;
    public static final boolean isMacOs;

    static {
        // Computed once at class load from the os.name property. isWindowsXp only checks for the
        // substring XP, while the Linux and macOS flags need an exact match. For example, "Windows
        // XP" sets isWindows and isWindowsXp, and "Mac OS X" sets only isMacOs.
        osName = System.getProperty("os.name");
        isWindows = osName.startsWith("Windows");
        isWindowsXp = osName.contains("XP");
        isLinux = osName.equals("Linux");
        isMacOs = osName.equals("Mac OS X") || osName.equals("Darwin") || osName.equals("OS X");
    }
    
    
    float downloadSampleMb = 0;
    String resultFilePath = "";
    String resultDirPath = "";
    int pingRtt = 0;
    
    /**
     * Created once in the constructor by ArpScanner.createService and passed to every
     * executeSQLQuery call in this class.
     */
    final Service webService;
    String operatorKey;
    
    /**
     * Plain holders that callers set and read through the final accessors below. Nothing else in
     * this class reads or writes them.
     */
    private float jitter = 0.0f;
    private float latency = 0.0f;
    private String lostPackets = "";
    
    public final void setJitter(float jitter) {
        this.jitter = jitter;
    }
    
    public final float getJitter() {
        return jitter;
    }
    
    public final void setLatency(float latency) {
        this.latency = latency;
    }
    
    public final float getLatency() {
        return latency;
    }
    
    public final void setLostPackets(String s) {
        lostPackets = s;
    }
    
    public final String getLostPackets() {
        return lostPackets;
    }
    javax.swing.JLabel cpuValueLabel;
    final javax.swing.JFileChooser fileChooser;
    javax.swing.JLabel cpuTitleLabel;
    javax.swing.JLabel memTitleLabel;
    private javax.swing.JMenu fileMenu;
    private javax.swing.JMenuBar menuBar;
    private javax.swing.JMenuItem exitItem;
    private javax.swing.JMenuItem saveItem;
    private javax.swing.JOptionPane optionPane;
    private javax.swing.JScrollPane logScroll;
    private javax.swing.JScrollPane warningScroll;
    javax.swing.JTextArea logArea;
    javax.swing.JLabel titleLabel;
    javax.swing.JLabel speedLabel;
    javax.swing.JLabel speedUnitLabel;
    javax.swing.JLabel speedValueLabel;
    javax.swing.JLabel memValueLabel;
    javax.swing.JButton startButton;
    javax.swing.JTextField remarkField;
    private javax.swing.JLabel statusNameLabel;
    javax.swing.JLabel statusValueLabel;
    javax.swing.JLayeredPane layeredPane;
    javax.swing.JTextArea warningArea;
    javax.swing.JLabel packetLossLabel;
    javax.swing.JLabel uploadLabel;
    javax.swing.JProgressBar progressBar;
    eu.hansolo.steelseries.gauges.Radial speedGauge;
    eu.hansolo.steelseries.extras.Led cpuLed;
    eu.hansolo.steelseries.extras.Led memLed;
    
    
    /**
     * Private, so getInstance is the only way to create the window. Every widget gets absolute
     * bounds inside layeredPane, and only that pane is placed with a GroupLayout so that pack()
     * can size the frame around it.
     */
    private MainWindow() {
        
        getContentPane().setBackground(new java.awt.Color(245,245,245));
        
        layeredPane = new javax.swing.JLayeredPane();
        layeredPane.setMaximumSize(new java.awt.Dimension(800, 800));
        
        logScroll = new javax.swing.JScrollPane();
        warningScroll = new javax.swing.JScrollPane();
        logArea = new javax.swing.JTextArea();
        logArea.setBackground(Color.WHITE);
        logArea.setForeground(Color.BLACK);
        logArea.setEditable(false);
        optionPane = new javax.swing.JOptionPane();
        startButton = new javax.swing.JButton();
        cpuValueLabel = new javax.swing.JLabel();
        layeredPane.setLayer(cpuValueLabel, javax.swing.JLayeredPane.DEFAULT_LAYER);
        memValueLabel = new javax.swing.JLabel();
        layeredPane.setLayer(memValueLabel, javax.swing.JLayeredPane.DEFAULT_LAYER);
        cpuTitleLabel = new javax.swing.JLabel();
        memTitleLabel = new javax.swing.JLabel();
        
        statusNameLabel = new javax.swing.JLabel();
        statusNameLabel.setFont(new java.awt.Font("Arial", 1, 15));
        statusValueLabel = new javax.swing.JLabel();
        statusValueLabel.setFont(new java.awt.Font("Arial", 1, 15));
        titleLabel = new javax.swing.JLabel();
        titleLabel.setFont(new java.awt.Font("Arial", 1, 16));
        
        speedLabel = new javax.swing.JLabel();
        
        speedUnitLabel = new javax.swing.JLabel();
        
        speedValueLabel = new javax.swing.JLabel();
        
        menuBar = new javax.swing.JMenuBar();
        fileMenu = new javax.swing.JMenu();
        saveItem = new javax.swing.JMenuItem();
        exitItem = new javax.swing.JMenuItem();
        
        warningArea = new javax.swing.JTextArea();
        warningArea.setBackground(new java.awt.Color(185,185,185));
        packetLossLabel = new javax.swing.JLabel();
        uploadLabel = new javax.swing.JLabel();
        progressBar = new javax.swing.JProgressBar(0, 100);
        
        speedGauge = new eu.hansolo.steelseries.gauges.Radial();
        cpuLed = new eu.hansolo.steelseries.extras.Led();
        memLed = new eu.hansolo.steelseries.extras.Led();
        
        cpuLed.setBounds(777, 40, 1, 1);
        memLed.setBounds(845, 40, 1, 1);
        
        // The gauge scale ends at 20 Mbit/s and drops back to zero on its own. showSpeed is the
        // only place in this class that feeds it values.
        speedGauge.setMaxValue(20D);
        speedGauge.setAutoResetToZero(true);
        speedGauge.setTitle("Brzina");
        speedGauge.setUnitString("Mbit/s");
        speedGauge.setRangeOfMeasuredValuesVisible(true);
        
        progressBar.setStringPainted(true);
        progressBar.setForeground(new java.awt.Color(30,144,255));
        // The progress bar starts hidden. setProgress changes its value but not its visibility.
        progressBar.setVisible(false);
        

        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        
        setBackground(new java.awt.Color(255,255,255));
        setResizable(false);
        addWindowListener(new WindowOpenedListener(this));

        
        logArea.setFont(new java.awt.Font("Consolas", 0, 11));
        logArea.setBorder(null);
        logScroll.setViewportView(logArea);
        logScroll.setBounds(20, 55, 680, 377);
        layeredPane.add(logScroll, javax.swing.JLayeredPane.DEFAULT_LAYER);
        

        optionPane.setBounds(90, 190, 30, 30);
        layeredPane.add(optionPane, javax.swing.JLayeredPane.DEFAULT_LAYER);
        
        warningScroll.setBounds(20, 461, 680, 80);
        
        warningScroll.setViewportView(warningArea);

        layeredPane.add(warningScroll);
        warningArea.setBounds(20, 450, 680, 91);

        warningArea.setForeground(new java.awt.Color(242,48,48));
        warningArea.setFont(new java.awt.Font("Tahoma", 0, 12));
  
        startButton.setText("Start");
        startButton.addActionListener(new StartButtonListener(this));
        startButton.setBounds(20, 0, 80, 30);
        layeredPane.add(startButton, javax.swing.JLayeredPane.DEFAULT_LAYER);
        remarkField = new javax.swing.JTextField();
        remarkField.setBounds(110, 0, 150, 30);
        layeredPane.add(remarkField, javax.swing.JLayeredPane.DEFAULT_LAYER);
        
        cpuValueLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        cpuValueLabel.setBounds(741, 60, 50, 30);
        layeredPane.add(cpuValueLabel);
        
        memValueLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        memValueLabel.setBounds(815, 60, 50, 30);
        layeredPane.add(memValueLabel);
        
        cpuTitleLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        cpuTitleLabel.setText("CPU");
        cpuTitleLabel.setBounds(741, 40, 44, 16);
        layeredPane.add(cpuTitleLabel, javax.swing.JLayeredPane.DEFAULT_LAYER);
        
        memTitleLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        memTitleLabel.setText("MEM");
        memTitleLabel.setBounds(805, 40, 50, 16);
        layeredPane.add(memTitleLabel, javax.swing.JLayeredPane.DEFAULT_LAYER);

        statusNameLabel.setText("Status: ");
        statusNameLabel.setBounds(20, 549, 80, 25);
        layeredPane.add(statusNameLabel, javax.swing.JLayeredPane.DEFAULT_LAYER);
        statusNameLabel.getAccessibleContext().setAccessibleName("statusLineNameText");

        statusValueLabel.setBounds(84, 549, 616, 25);
        layeredPane.add(statusValueLabel, javax.swing.JLayeredPane.DEFAULT_LAYER);
        statusValueLabel.getAccessibleContext().setAccessibleName("statusLineValueText");

        titleLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        titleLabel.setBounds(265, 0, 435, 30);
        layeredPane.add(titleLabel, javax.swing.JLayeredPane.DEFAULT_LAYER);
        
        
        progressBar.setBounds(20, 35, 680, 14);
        layeredPane.add(progressBar);

        layeredPane.add(speedGauge, javax.swing.JLayeredPane.DEFAULT_LAYER);
        speedGauge.setBounds(710, 341, 150, 200);
        
        speedLabel.setFont(new java.awt.Font("Arial", 1, 34));
        speedLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        speedLabel.setBounds(715, 55, 190, 45);
        layeredPane.add(speedLabel, javax.swing.JLayeredPane.DEFAULT_LAYER);
        
        speedValueLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        speedValueLabel.setFont(new java.awt.Font("Arial", 1, 16));
        speedValueLabel.setBounds(715, 177, 190, 35);
        layeredPane.add(speedValueLabel);
        
        speedUnitLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        speedUnitLabel.setFont(new java.awt.Font("Arial", 1, 26));
        speedUnitLabel.setBounds(715, 104, 190, 30);
        layeredPane.add(speedUnitLabel);
        
        packetLossLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        packetLossLabel.setFont(new java.awt.Font("Arial", 1, 16));
        packetLossLabel.setBounds(715, 278, 190, 30);
        layeredPane.add(packetLossLabel);
        
        uploadLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        uploadLabel.setFont(new java.awt.Font("Arial", 1, 16));
        uploadLabel.setBounds(715, 246, 190, 30);
        layeredPane.add(uploadLabel);
        
        layeredPane.add(cpuLed);
        layeredPane.add(memLed);
        
        fileMenu.setText("File");

        saveItem.setText("Save As");
        saveItem.addActionListener(new SaveItemListener(this));
        fileMenu.add(saveItem);

        exitItem.setText("Exit");
        exitItem.addActionListener(new ExitItemListener(this));
        fileMenu.add(exitItem);
        menuBar.add(fileMenu);
        setJMenuBar(menuBar);
        
        // Horizontally the pane gets a 10 px leading gap and a 2 px trailing gap. Vertically it
        // gets container gaps. Its preferred size is 922 by 587, and it may grow up to
        // Short.MAX_VALUE.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addGap(10)
                .addComponent(layeredPane, javax.swing.GroupLayout.DEFAULT_SIZE, 922, Short.MAX_VALUE)
                .addGap(2))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(layeredPane, javax.swing.GroupLayout.DEFAULT_SIZE, 587, Short.MAX_VALUE)
                .addContainerGap())
        );
        getContentPane().setLayout(layout);
        layeredPane.getAccessibleContext().setAccessibleName("statusLineNameText");

        // Components added after this point sit at their own bounds inside the layered pane. The
        // frame is not packed again.
        pack();
        
        statsCollector = new NetworkInfoCollector(this);
        progressBar.setValue(0);
        webService = ArpScanner.createService();
        titleLabel.setText("");
        statusValueLabel.setText("");
        
        // Added to the pane hidden. saveItemActionPerformed uses it only through showSaveDialog.
        fileChooser = new javax.swing.JFileChooser();
        fileChooser.setVisible(false);
        fileChooser.setBounds(154, 7, 20, 20);
        layeredPane.add(fileChooser);
        
        final javax.swing.JLabel uwl = new javax.swing.JLabel("UPOZORENJA:");
        uwl.setFont(new java.awt.Font("Arial", 1, 11));
        uwl.setForeground(new java.awt.Color(242, 44, 48));
        uwl.setBounds(20, 442, 169, 16);
        layeredPane.add(uwl);

        
        // Postavke za LOGGER, odnosno sve što ispiše HTTPCLIENT US MAINLOG
        new NativeLoader();
        NativeLoader.loadNative();
        java.util.logging.Logger wireLogger = java.util.logging.Logger.getLogger("org.apache.http.wire");
        
        // FINEST applies only to java.util.logging. The properties below configure commons-logging
        // separately: SimpleLog, with timestamps, at ERROR level for the HTTP wire and header
        // categories.
        wireLogger.setLevel(java.util.logging.Level.FINEST);
        java.util.logging.Logger.getLogger("org.apache.http.headers").setLevel(java.util.logging.Level.FINEST);    

        System.setProperty("org.apache.commons.logging.Log", "org.apache.commons.logging.impl.SimpleLog");
        System.setProperty("org.apache.commons.logging.simplelog.showdatetime", "true");
        
        System.setProperty("org.apache.commons.logging.simplelog.log.httpclient.wire", "ERROR");
        System.setProperty("org.apache.commons.logging.simplelog.log.org.apache.http", "ERROR");
        System.setProperty("org.apache.commons.logging.simplelog.log.org.apache.http.headers", "ERROR");
        
        LogOutputStream los = new LogOutputStream(this);
        
        // Autoflush is true, so each println reaches los at once. From here on, every System.out
        // and System.err write in the process goes to los instead of the console, including the
        // messages and stack traces printed by the methods below.
        System.setOut(new PrintStream(los, true));
        System.setErr(new PrintStream(los, true));
        
        setLocationRelativeTo(null);
        
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        
    }
    
    /**
     * Builds the window on the first call and returns that same object on every later call. The
     * test methods pass this instance to their helper objects.
     */
    public static MainWindow getInstance() {
        
        if (instance == null) {
                instance = new MainWindow();	
        }
        
        return instance;
    }
    
    public final void setCycleId(String id) {
        cycleId = id;
    }
    
    public final String getCycleId() {        
        return cycleId;
    }
    
    public final void setCycleTime(long time) {        
        cycleTime = time;
    }
    
    public final long getCycleTime() {        
        return cycleTime;
    }
    
    // UPIS UPOZORENJA ZA TRENUTNI CIKLUS U BAZU
    void logEvent(long time, int alertId) {
        
        // A 32-slot argument array for executeSQLQuery. Slot 0 holds a fixed code, slot 1 the
        // trimmed cycle id, slot 2 the time as text and slot 8 the alert id as text. Every other
        // slot stays null.
        Object[] parameters = new Object[32];
        parameters[0] = 14;
        parameters[1] = cycleId.trim();
        parameters[2] = Long.toString(time);
        parameters[8] = Integer.toString(alertId);
        
        Object result;
        
        // A null result or the string "0" counts as a failed insert. The user sees an error
        // dialog, and then System.exit(0) ends the whole program, in the middle of any running
        // test.
        if ((result = ArpScanner.callService(webService, "executeSQLQuery", parameters)) == null || result.equals("0")) {
        JOptionPane.showMessageDialog(null, "Greška prilikom upisa upozorenja u bazu !", "Greška", JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        }
    }
    
    final void logError(long time, int alertId, String errorMessage) {
        
        // Unlike logEvent, no cycle id is sent, and the alert id goes into slot 9 as an Integer
        // rather than a String. The message text goes into slot 10. A failure again shows a dialog
        // and exits the program.
        Object[] parameters = new Object[32];
        parameters[0] = 15;
        parameters[2] = Long.toString(time);
        parameters[9] = alertId;
        parameters[10] = errorMessage;
        
        Object result;
        
        if ((result = ArpScanner.callService(webService, "executeSQLQuery", parameters)) == null || result.equals("0")) {
        JOptionPane.showMessageDialog(null, "Greška prilikom upisa greske u bazu !", "Greška", JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        }
    }
    
    final void startTests() {
        
        // Slot 0 set to 1, with all other slots null, asks executeSQLQuery for a value that is
        // compared with ConfigKey.verzija. If they differ, the user sees a warning dialog and the
        // program exits with status 128 before any thread starts.
        Object[] parameters = new Object[32];
        parameters[0] = 1;
        
        Object result;
        
        // ************************************************************
        // KONTROLA VERZIJE NA SERVERU
        // ************************************************************
        
        if (!(result = ArpScanner.callService(webService, "executeSQLQuery", parameters)).equals(ConfigKey.verzija.getValue())) {
            JOptionPane.showMessageDialog(null,"Na serveru postoji novija verzija aplikacije !", "Upozorenje", JOptionPane.ERROR_MESSAGE);
            System.exit(128);
        }
        
        
        cpuLed.setLedOn(true);
        memLed.setLedOn(true);
        
        setTitle("CiklusID: " + cycleId);
        
        Thread cpuThread = new CpuProbeThread(this);
        Thread memThread = new MemoryProbeThread(this);
        
        // The measurement thread starts first, then the CPU and memory probes. All three run
        // alongside the caller, and startTests returns without waiting for them.
        MeasurementThread mt = new MeasurementThread(this);
        mt.start();
        
        cpuThread.start();
        memThread.start();
    }
     
    public static boolean isNonEmpty(String s) {
        // Returns false for null, for empty or whitespace-only text, and for the exact string
        // "null". For example, "  " and "null" give false, while "NULL" gives true because the
        // comparison is case-sensitive.
        if ( s == null || s.isEmpty() || s.trim().isEmpty() || "null".equals(s)) return false;
        return true;
    }
    
    /**
     * Reads the whole response body as text in the platform default charset. If the URL is
     * malformed or reading fails, it returns the url argument unchanged instead of a body.
     */
    final String fetchUrl(String url) {
        
        try {
            URL serverUrl = new URL(url);
            
            BufferedReader in = new BufferedReader (new InputStreamReader(serverUrl.openStream()));
            
            StringBuffer output = new StringBuffer();
            
            int readCount = 0;
            char[] buf = new char[1024];
            
            // Reads up to 1024 chars per call and appends only readCount of them, so the final
            // partial chunk is not padded.
            while ((readCount = in.read(buf)) != -1) {
            
                output.append(buf, 0, readCount);
            }
            in.close();
            
            return output.toString();
            
        }  catch (MalformedURLException mue) {
            
            mue.printStackTrace();
            
        } catch (IOException ioe) {
            
            String message = ("Greska: doslo je do pogreske prilikom upita na url: " + url);
            System.out.println(message);
            // The alert time comes from the stored cycleTime field, because this method takes no
            // time parameter.
            logEvent(cycleTime, 23);
        }
        
        return url;
    }
    
    @Override
    public final void logMessage(String message) {
        // A null message clears the status line instead of showing the text "null".
        statusValueLabel.setText(message != null ? message : "");
        
    }
    
    @Override
    public final void logChar(char c) {
        
        // Only 'c' and 'm' are recorded, each with the current wall-clock time. Any other
        // character is ignored.
        if (c == 'c') {
            cpuAlarmTimes.add(System.currentTimeMillis());
        }
        
        if (c == 'm') {
            memoryAlarmTimes.add(System.currentTimeMillis());
        }
        
    }
    
    @Override
    public final void showStatus(String message) {
        titleLabel.setText(message);
    }
    
    @Override
    public final void showSpeed(float speed) {
        speedGauge.setValue(speed);
    }
    
    @Override
    public final void setProgress(int current, int maxValue) {
        // Float division before scaling. For example, current 19 and maxValue 20 give 0.95 × 100 =
        // 95. A maxValue of 0 with current 0 gives NaN, which StrictMath.round turns into 0.
        int percent = StrictMath.round(current / (float) maxValue * 100);
        progressBar.setValue(percent);
        // Paints at once on the caller's thread instead of waiting for Swing's repaint queue.
        progressBar.paint(progressBar.getGraphics());
        
    }
    
    void formWindowOpened(WindowEvent event) {
        logArea.setText("");
        titleLabel.setText("");
        statusValueLabel.setText("");
    }
    
    void startButtonActionPerformed(ActionEvent event) {
        logArea.setText("");
        // The log is cleared at once, while disabling the button and what follows are queued to
        // run later on the Swing event thread.
        SwingUtilities.invokeLater(new DisableButtonTask(this));
    }
    
    void saveItemActionPerformed(ActionEvent event) {
        fileChooser.setVisible(true);
        int choice = fileChooser.showSaveDialog(this);
        File selectedFile = fileChooser.getSelectedFile();
        // On cancel nothing is written. On approve, ".txt" is always appended, so choosing
        // "report" writes "report.txt".
        if (choice == JFileChooser.APPROVE_OPTION) {
            try {
                BufferedWriter writer = new BufferedWriter(new FileWriter(selectedFile.getAbsolutePath() + ".txt"));
                writer.write(logArea.getText());
                writer.close();
                JOptionPane.showMessageDialog(this, "The Message was Saved Successfully!", "Success!", JOptionPane.INFORMATION_MESSAGE);
            } catch (IOException e) {
                JOptionPane.showMessageDialog(this, "The Text could not be Saved!", "Error!", JOptionPane.INFORMATION_MESSAGE);
            }
        }
    }
    
    void exitItemActionPerformed(ActionEvent event) {
        // Only this window is released. It does not call System.exit.
        dispose();
    }
    
    // SPREMANJE SADRŽAJA LOGA U DATOTEKU
    void saveLog() {
        try {
            File dir = new File(resultDirPath);
            if (!dir.exists()) {
                // mkdir creates only the last directory level. Any failure, including missing
                // parents, goes to System.err, which is redirected into the log stream.
                new File(resultDirPath).mkdir();
            }
            File file = new File(resultFilePath);
            BufferedWriter writer = new BufferedWriter(new FileWriter(file));
            writer.write(logArea.getText());
            writer.close();
        } catch (Exception e) {
            System.err.println("Error: " + e.getMessage());
        }
    }
    
    String currentTime() {
        // A new formatter is built on each call, so threads never share one SimpleDateFormat. The
        // time is always shown in the Europe/Zagreb zone, whatever the machine's default zone.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("Europe/Zagreb"));
        return format.format(new Date());
    }
    
    void reportAlert(long time, int alertId) {
        logEvent(time, alertId);
    }
    
    // NE RADI NIŠTA
    void updateState(boolean state) {
    }
    
    void runCommand(String command) {
        try {
            // Runs the command, reads only its standard output until end of stream, then prints it
            // through the redirected System.out.
            Process process = Runtime.getRuntime().exec(command);
            BufferedInputStream stream = new BufferedInputStream(process.getInputStream());
            StringBuilder output = new StringBuilder();
            for (int read = stream.read(); read != -1; read = stream.read()) {
                // Each byte is cast to one char, so a multi-byte character in the output appears
                // as several separate chars.
                output.append((char) read);
            }
            stream.close();
            System.out.println(output.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    void cnDownload(long time) {
        // Samples the NIC counters before and after a single download, compares the NIC growth
        // with the downloader's own byte count and checks alarm timestamps inside the download
        // window. Any exception becomes a logError call with id 11.
        NetworkInfoCollector collector = new NetworkInfoCollector(getInstance());
        long receivedBefore = 0L;
        try {
            collector.refresh(time);
            // -1 from either counter means the counters are unavailable. In that case
            // receivedBefore stays 0.
            if (collector.getReceivedBytes() != -1L && collector.getSentBytes() != -1L) {
                receivedBefore = collector.getReceivedBytes();
            }
            SpeedTest downloader = new SpeedTest(true, "bwm_data_large.dat", getInstance());
            Long start = System.currentTimeMillis();
            downloader.measureDownloadSpeed(time);
            Long end = System.currentTimeMillis();
            downloadTraffic = downloader.totalBytes;
            downloadSpeed = downloader.speedMbps;
            int count = 0;
            // Counting starts at the second timestamp inside the window, and an event is logged
            // for each one from then on. For example, three CPU alarms during the download log
            // event 7 twice.
            for (Long timestamp : (List<Long>) cpuAlarmTimes) {
                if (timestamp >= start && timestamp <= end && ++count >= 2) {
                    logEvent(time, 7);
                }
            }
            count = 0;
            for (Long timestamp : (List<Long>) memoryAlarmTimes) {
                if (timestamp >= start && timestamp <= end && ++count >= 2) {
                    logEvent(time, 8);
                }
            }
            collector.refresh(time);
            float nicReceived;
            if (collector.getReceivedBytes() != -1L && collector.getSentBytes() != -1L) {
                // A NIC byte delta, which the next line turns into MiB by dividing by 1,048,576.
                // For example, 3,145,728 bytes gives 3.0.
                nicReceived = collector.getReceivedBytes() - receivedBefore;
                float nicReceivedMb = nicReceived / 1.048576E06F;
                System.out.println("Ukupno received na NIC-u za vrijeme downloada: " + nicReceivedMb + " MB\n");
            } else {
                nicReceived = 0.0F;
            }
            // A zero NIC delta, whether from unavailable counters or no growth, skips the ratio
            // and falls through to event 10. Otherwise return skips event 10. For example,
            // 7,000,000 downloaded over 10,000,000 on the NIC gives a ratio of 0.7, below 0.8, so
            // event 9 is logged.
            if (nicReceived != 0.0F) {
                float ratio = downloadTraffic / nicReceived;
                System.out.println("Promet na NIC-u je povecan za " + (1.0F - ratio) * 100.0F
                        + "% u odnosu na promet izazvan mjerenjem");
                if (ratio < 0.8) {
                    logEvent(time, 9);
                }
                return;
            }
            logEvent(time, 10);
        } catch (Exception e) {
            logError(time, 11, e.toString());
            System.out.println("Greska u cnDownload() metodi " + e.toString());
            e.printStackTrace();
        }
    }
    
    void cnUpload(long time) {
        // Same before-and-after NIC sampling as cnDownload, but on sent bytes, with no alert
        // events and no catch. Exceptions from the collector or uploader reach the caller.
        NetworkInfoCollector collector = new NetworkInfoCollector(getInstance());
        long sentBefore = 0L;
        collector.refresh(time);
        if (collector.getReceivedBytes() != -1L && collector.getSentBytes() != -1L) {
            sentBefore = collector.getSentBytes();
        }
        HttpUploader uploader = new HttpUploader(5000, true, getInstance());
        uploader.upload(time);
        uploadTraffic = uploader.uploadedBytes;
        uploadSpeed = uploader.speed;
        collector.refresh(time);
        if (collector.getReceivedBytes() != -1L && collector.getSentBytes() != -1L) {
            float nicSentMb = (collector.getSentBytes() - sentBefore) / 1.048576E06F;
            System.out.println("Ukupno sent na NIC-u za vrijeme uploada: " + nicSentMb + " MB\n");
            return;
        }
        System.out.println("Greska! Nije izmjeren promet na NIC-u !!!");
    }
    
    void httpParallelDownload(long time) {
        NetworkInfoCollector collector = new NetworkInfoCollector(getInstance());
        long receivedBefore = 0L;
        // Zeroed first, so a failed run leaves the byte total at 0 instead of a previous cycle's
        // value.
        httpReceivedBytes = 0.0F;
        try {
            showStatus("mjerenje 19 od 20");
            ParallelTransfer download = new ParallelTransfer(getInstance());
            collector.refresh(time);
            if (collector.getReceivedBytes() != -1L && collector.getSentBytes() != -1L) {
                receivedBefore = collector.getReceivedBytes();
            }
            Long start = System.currentTimeMillis();
            download.execute();
            Long end = System.currentTimeMillis();
            // The after sample uses a new collector, while receivedBefore came from the first one.
            NetworkInfoCollector collectorAfter = new NetworkInfoCollector(getInstance());
            collectorAfter.refresh(time);
            float nicReceivedMb;
            if (collectorAfter.getReceivedBytes() != -1L && collectorAfter.getSentBytes() != -1L) {
                nicReceivedMb = (collectorAfter.getReceivedBytes() - receivedBefore) / 1.048576E06F;
                System.out.println("\nUkupno received na NIC-u za vrijeme HTTP paralel downloada: " + nicReceivedMb + " MB\n");
            } else {
                System.out.println("Greska! Nije izmjeren promet na NIC-u !!!");
                nicReceivedMb = 0.0F;
            }
            long receivedBytes = download.totalBytes;
            float receivedMb = receivedBytes / 1.048576E06F;
            // Average speed is divided by 10^6 and multiplied by 8 to get the Mbit/s printed
            // below. For example, 2,500,000 gives 20.0.
            httpSpeed = download.averageSpeed / 1E06F * 8.0F;
            httpReceivedBytes = receivedBytes;
            System.out.println("\nReceived za vrijeme ovog testa: " + receivedMb + " MB");
            System.out.format("\nHTTP speed testing: reports total speed:  " + httpSpeed + " (Mbit/s)");
            float threshold;
            // The threshold depends on downloadSpeed from cnDownload. For example, 1.5 Mbit/s
            // gives 0.5, so event 6 is logged when the test's share of NIC traffic is below half.
            // At 0.5 Mbit/s or less the threshold is 0, so this check can never fire.
            if (downloadSpeed <= 0.5) {
                threshold = 0.0F;
            } else if (downloadSpeed > 0.5 && downloadSpeed <= 2.0F) {
                threshold = 0.5F;
            } else {
                threshold = 0.65F;
            }
            if (nicReceivedMb != 0.0F) {
                System.out.println("\nPromet na NIC-u je povecan za " + (1.0F - receivedMb / nicReceivedMb) * 100.0F
                        + "% u odnosu na promet izazvan mjerenjem");
                if (receivedMb / nicReceivedMb < threshold) {
                    logEvent(time, 6);
                }
            } else {
                // Unmeasured or zero NIC traffic is recorded as a separate event instead of a
                // ratio.
                logEvent(time, 12);
            }
            int count = 0;
            for (Long timestamp : (List<Long>) cpuAlarmTimes) {
                if (timestamp >= start && timestamp <= end && ++count >= 2) {
                    logEvent(time, 3);
                }
            }
            count = 0;
            for (Long timestamp : (List<Long>) memoryAlarmTimes) {
                if (timestamp >= start && timestamp <= end && ++count >= 2) {
                    logEvent(time, 4);
                }
            }
        } catch (InterruptedException e) {
            logError(time, 14, e.toString());
            logEvent(time, 21);
            System.out.println(e.toString());
        } catch (Exception e) {
            logError(time, 14, e.toString());
            logEvent(time, 21);
            System.out.println(e.toString());
        }
        // Outside the try block, so progress reaches 19 of 20 even after a failure.
        setProgress(19, 20);
    }
    
    /**
     * Follows httpParallelDownload step by step, but with its own event and error ids. It also
     * reads the test's totals before taking the after NIC sample rather than after it.
     */
    void ftpParallelDownload(long time) {
        NetworkInfoCollector collector = new NetworkInfoCollector(getInstance());
        long receivedBefore = 0L;
        ftpReceivedBytes = 0.0F;
        try {
            showStatus("mjerenje 20 od 20");
            ParallelFtpTest download = new ParallelFtpTest(getInstance());
            collector.refresh(time);
            if (collector.getReceivedBytes() != -1L && collector.getSentBytes() != -1L) {
                receivedBefore = collector.getReceivedBytes();
            }
            Long start = System.currentTimeMillis();
            download.runParallelTest();
            Long end = System.currentTimeMillis();
            long receivedBytes = download.totalBytes;
            float receivedMb = receivedBytes / 1.048576E06F;
            ftpSpeed = download.averageSpeed / 1E06F * 8.0F;
            ftpReceivedBytes = receivedBytes;
            System.out.println("\nReceived za vrijeme ovog testa: " + receivedMb + " MB");
            System.out.format("\nFTP speed testing: reports total speed:  " + ftpSpeed + " (Mbit/s)");
            NetworkInfoCollector collectorAfter = new NetworkInfoCollector(getInstance());
            collectorAfter.refresh(time);
            float nicReceivedMb;
            if (collectorAfter.getReceivedBytes() != -1L && collectorAfter.getSentBytes() != -1L) {
                nicReceivedMb = (collectorAfter.getReceivedBytes() - receivedBefore) / 1.048576E06F;
                System.out.println("\nUkupno received na NIC-u za vrijeme FTP paralel downloada: " + nicReceivedMb + " MB\n");
            } else {
                System.out.println("Greska! Nije izmjeren promet na NIC-u !!!");
                nicReceivedMb = 0.0F;
            }
            float threshold;
            if (downloadSpeed <= 0.5) {
                threshold = 0.0F;
            } else if (downloadSpeed > 0.5 && downloadSpeed <= 2.0F) {
                threshold = 0.5F;
            } else {
                threshold = 0.65F;
            }
            if (nicReceivedMb != 0.0F) {
                System.out.println("\nPromet na NIC-u je povecan za " + (1.0F - receivedMb / nicReceivedMb) * 100.0F
                        + "% u odnosu na promet izazvan mjerenjem");
                if (receivedMb / nicReceivedMb < threshold) {
                    logEvent(time, 5);
                }
            } else {
                logEvent(time, 11);
            }
            int cpuCount = 0;
            for (Long timestamp : (List<Long>) cpuAlarmTimes) {
                // Same counting as the other tests: each CPU alarm inside the window from the
                // second onward logs one event 1.
                if (timestamp >= start && timestamp <= end && ++cpuCount >= 2) {
                    logEvent(time, 1);
                }
            }
            int memCount = 0;
            for (Long timestamp : (List<Long>) memoryAlarmTimes) {
                if (timestamp >= start && timestamp <= end && ++memCount >= 2) {
                    logEvent(time, 2);
                }
            }
        } catch (InterruptedException e) {
            logError(time, 13, e.toString());
            logEvent(time, 22);
            System.out.println(e.toString());
        } catch (Exception e) {
            logError(time, 13, e.toString());
            logEvent(time, 22);
            System.out.println(e.toString());
        }
        // The last step of the 20, so progress ends at 100 percent even when the test failed.
        setProgress(20, 20);
    }
    
    void stopRunning(boolean running) {
        // Sets keepRunning to false whatever value is passed.
        keepRunning = false;
    }
    
    void reportError(long time, int alertId, String message) {
        logError(time, alertId, message);
    }
    
    void appendLog(String text) {
        // Appending is queued on the Swing event thread, so worker threads can call this without
        // touching logArea directly.
        SwingUtilities.invokeLater(new AppendTextTask(this, text));
    }
}
