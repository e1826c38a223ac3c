/*
 * Collects host details through Sigar and the JDK (OS, CPU, memory, swap, free disk space), prints
 * full reports to standard output and reports progress to a Reporter status panel. printOsInfo,
 * checkFreeDisk, reportCpuInfo and reportMemory each show a fixed step out of 20. updateShortCpu
 * and updateShortMem instead refresh a label and LED with a percentage, turning readings above 90
 * red. Caught failures are sent as a remote "executeSQLQuery" call carrying the measurement id and
 * a per-method error code; if that call returns null or "0", the method shows an error dialog and
 * exits the JVM.
 */
package app.speedtest;

import eu.hansolo.steelseries.extras.Led;
import eu.hansolo.steelseries.tools.LedColor;

import java.awt.Color;
import java.io.File;
import java.math.BigDecimal;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.xml.rpc.Service;

import org.hyperic.sigar.CpuInfo;
import org.hyperic.sigar.CpuPerc;
import org.hyperic.sigar.Mem;
import org.hyperic.sigar.OperatingSystem;
import org.hyperic.sigar.Sigar;
import org.hyperic.sigar.SigarException;
import org.hyperic.sigar.SigarLoader;
import org.hyperic.sigar.Swap;

/**
 * Koristi Sigar za dohvacanje informacija o računalu
 * (CPU, memorija, disk, OS) i upisuje greske u bazu
 */
public final class SystemInfoReporter extends SigarProvider {

    /**
     * Receives status text, log lines, progress steps and a single-character mark for each high
     * CPU or memory reading.
     */
    private Reporter statusPanel;
    /**
     * Created once per reporter and used only by logErrorToDatabase.
     */
    private final Service rpcService = ArpScanner.createService();

    public SystemInfoReporter(Reporter statusPanel) {
        this.statusPanel = statusPanel;
    }


    /**
     * Ispisuje informacije o CPU-u korištenjem Sigar klase.
     * Neke od informacija o CPU: vendor, model, MHz, nr. CPU-ova, nr. cores
     * @param memId id mjerenja pod kojim se upisuje greska
     */
    final void reportCpuInfo(final long memId) {
        // Step 9 of 20: the status text is shown before the work, and the progress is set at the
        // end even after a caught failure.
        statusPanel.showStatus("mjerenje 9 od 20");
        statusPanel.logMessage("Getting CPU info in progress ...");

        try {

            CpuInfo[] infos = getSigar().getCpuInfoList();
            CpuPerc[] cpuList = getSigar().getCpuPercList();
            // Only the first entry's static details are printed. An empty list makes infos[0]
            // throw, which the generic catch below logs with code 6.
            CpuInfo info = infos[0];
            long cacheSize = info.getCacheSize();
            System.out.println("Vendor........." + info.getVendor());
            System.out.println("Model.........." + info.getModel());
            System.out.println("Mhz............" + info.getMhz());
            System.out.println("Total CPUs....." + info.getTotalCores());

            // Socket counts are printed only when they add information: 4 cores on 1 socket prints
            // them (4 != 1), while 2 cores on 2 sockets with 1 core each does not.
            if (info.getTotalCores() != info.getTotalSockets()
                    || info.getCoresPerSocket() > info.getTotalCores()) {
                System.out.println("Physical CPUs.." + info.getTotalSockets());
                System.out.println("Cores per CPU.." + info.getCoresPerSocket());
            }

            // Sigar.FIELD_NOTIMPL marks a value the platform does not supply, and in that case the
            // cache line is left out.
            if (cacheSize != Sigar.FIELD_NOTIMPL) {
                System.out.println("Cache size...." + cacheSize);
            }
            System.out.println("\n");
            // Prints a per-CPU breakdown first, then totals from a separate getCpuPerc() reading.
            for (int j = 0; j < cpuList.length; j++) {
                System.out.println("CPU " + j + ".........");
                printCpuPerc(cpuList[j]);
            }
            System.out.println("Totals........");
            printCpuPerc(getSigar().getCpuPerc());
            System.out.println("\n");
        } catch (SigarException ex) {
            // The error is logged before the console print, so a failed log ends the JVM before
            // anything is printed.
            logErrorToDatabase(memId, 6, ex.toString());
            System.out.println("Greska u getCPUInfo() metodi:  " + ex.toString());
            ex.printStackTrace();

        } catch (Exception ex) {
            logErrorToDatabase(memId, 6, ex.toString());
            System.out.println("Greska u getCPUInfo() metodi:  " + ex.toString());
            ex.printStackTrace();
        }
        statusPanel.logMessage("Getting CPU info finished.");
        statusPanel.setProgress(9, 20);
    }

    /**
     * Prints one CPU's time shares formatted by CpuPerc.format. Any exception here is only
     * printed, never logged to the database, so the caller's loop continues.
     */
    private static void printCpuPerc(CpuPerc cpu) {
        try {
            System.out.println("User Time....." + CpuPerc.format(cpu.getUser()));
            System.out.println("Sys Time......" + CpuPerc.format(cpu.getSys()));
            System.out.println("Idle Time....." + CpuPerc.format(cpu.getIdle()));
            System.out.println("Wait Time....." + CpuPerc.format(cpu.getWait()));
            System.out.println("Nice Time....." + CpuPerc.format(cpu.getNice()));
            System.out.println("Combined......" + CpuPerc.format(cpu.getCombined()));
            System.out.println("Irq Time......" + CpuPerc.format(cpu.getIrq()));
            // SoftIrq and Stolen times are printed only when SigarLoader reports Linux.
            if (SigarLoader.IS_LINUX) {
                System.out.println("SoftIrq Time.." + CpuPerc.format(cpu.getSoftIrq()));
                System.out.println("Stolen Time...." + CpuPerc.format(cpu.getStolen()));
            }
            System.out.println("\n");

        } catch (Exception ex) {
            System.out.println("Greska u cpuOutput() metodi:  " + ex.toString());
        }
    }

    /**
     * Invoked by MonitorTimerTask for kind 'c'. The combined fraction is rounded twice, first as a
     * fraction and again after scaling, so 0.4567 becomes 0.46 and then 46.0, and the label reads
     * "46.0%".
     */
    final void updateShortCpu(JLabel lblCpu, Led ledCpu, String measurementId) {
        try {
            // ucitaj sa sigara info o CPU
            CpuPerc cpuPerc = getSigar().getCpuPerc();
            // raw influx vrijednost
            double dblTmp = roundTwoDecimals(cpuPerc.getCombined());
            // postotna vrijednost influxa
            double influxCpu = roundTwoDecimals((dblTmp * 100));
            // The LED is set green before the threshold check, so it is never left in its earlier
            // color.
            ledCpu.setLedColor(LedColor.GREEN_LED);
            // Above 90 gives red text, a red LED and a 'c' logged to the panel; exactly 90.0 stays
            // black and green.
            if (influxCpu > 90) {
                lblCpu.setForeground(Color.red);
                ledCpu.setLedColor(LedColor.RED_LED);
                statusPanel.logChar('c');

                // The console warning on standard error is printed only above 95.
                if (influxCpu > 95) {
                    System.err.println("\nUPOZORENJE: CPU je iznad 90% !!!");
                }
            } else {
                lblCpu.setForeground(Color.black);
                ledCpu.setLedColor(LedColor.GREEN_LED);
            }
            lblCpu.setText(influxCpu + "%");

        } catch (SigarException ex) {
            // measurementId is parsed inside the catch block, so a non-numeric id throws
            // NumberFormatException out of the method. Code 26 marks CPU failures.
            logErrorToDatabase(Long.valueOf(measurementId).longValue(), 26, ex.toString());
            System.out.println("Greska u getShortCPUInfo metodi:  " + ex.toString());
        } catch (Exception ex) {
            logErrorToDatabase(Long.valueOf(measurementId).longValue(), 26, ex.toString());
            System.out.println("Greska u getShortCPUInfo metodi:  " + ex.toString());
        }
    }

    /**
     * Invoked for kind 'm'. It divides actual used memory by total memory after both are truncated
     * to KB: for example, 6,000,000 of 8,000,000 KB gives 0.75, which is shown as 75.0%.
     */
    final void updateShortMem(JLabel lblMem, Led ledMem, String measurementId) {
        try {
            // ucitaj sa sigara info o memoriji
            Mem mem = getSigar().getMem();
            // total mem
            long lngTotalMem = bytesToKb(mem.getTotal()).longValue();
            // used mem
            long lngUsedMem = bytesToKb(mem.getActualUsed()).longValue();
            // raw influx vrijednost
            double dblUsedMem = (double) lngUsedMem;
            // The division is done in doubles, so a total of 0 KB gives NaN or Infinity instead of
            // throwing. new BigDecimal then fails inside roundTwoDecimals, which returns -1, and
            // the label reads "-1.0%".
            double mem2 = dblUsedMem / (double) lngTotalMem;
            // postotna vrijednost influxa (treba umnozak)
            double influxMem = roundTwoDecimals((mem2 * 100));
            ledMem.setLedColor(LedColor.GREEN_LED);
            // Same rule as the CPU reading: above 90 logs 'm', turns the text and LED red, and
            // failures use code 27.
            if (influxMem > 90) {
                lblMem.setForeground(Color.red);
                ledMem.setLedColor(LedColor.RED_LED);
                statusPanel.logChar('m');


                if (influxMem > 95) {
                    System.err.println("\nUPOZORENJE: zauzece memorije je iznad 90% !!!");
                }
            } else {
                lblMem.setForeground(Color.black);
                ledMem.setLedColor(LedColor.GREEN_LED);
            }
            lblMem.setText(influxMem + "%");

        } catch (SigarException ex) {
            logErrorToDatabase(Long.valueOf(measurementId).longValue(), 27, ex.toString());
            System.out.println("Greska u getShortMEMInfo() metodi:  " + ex.toString());
        } catch (Exception ex) {
            logErrorToDatabase(Long.valueOf(measurementId).longValue(), 27, ex.toString());
            System.out.println("Greska u getShortMEMInfo() metodi:  " + ex.toString());
        }
    }

    /**
     * Read current disk partition free/usable metrics
     */
    public final byte checkFreeDisk(final long memId) {
        // Measures the partition that holds the current working directory.
        File dir = new File(".");

        try {
            // Step 4 of 20 is set first here; the other report methods set their progress only at
            // the end.
            statusPanel.setProgress(4, 20);
            statusPanel.showStatus("mjerenje 4 od 20");

            // 1 MB = 1.048.576
            double freeSpaceMb = roundTwoDecimals((double) dir.getFreeSpace() / (1024 * 1024));
            System.out.println("Free space (MB): " + freeSpaceMb);
            // Usable space is only printed and plays no part in the result.
            System.out.println("Usable space (MB): "
                    + Double.toString(
                    roundTwoDecimals(
                            (double) dir.getUsableSpace() / (1024 * 1024))) + "\n");

            // Returns 0 below 20 MB, 1 at 20 MB or more, and -1 after a caught failure. For
            // example, 20,971,520 free bytes is exactly 20.0 MB and returns 1.
            if (freeSpaceMb < 20.0) {
                // slobodnog prostora na disku je manje od 20 MB => upozorenje!
                return 0;
            } else {
                return 1;
            }
        } catch (Exception ex) {
            logErrorToDatabase(memId, 1, ex.toString());
            System.out.println("Greska u getFreeDiskInfo() metodi:  " + ex.toString());
            ex.printStackTrace();
            return -1;
        }
    }

    /**
     * Prints a KB table of total, used and free memory and swap for step 10 of 20. Progress is set
     * after the try, even when a caught failure logged code 7.
     */
    final void reportMemory(final long memId) {
        try {
            statusPanel.showStatus("mjerenje 10 od 20");

            Mem mem = getSigar().getMem();
            Swap swap = getSigar().getSwap();
            System.out.println(padRight("", 10) + padRight("total", 10)
                    + padRight("used", 10) + padRight("free", 10));
            long lngTotalMem = bytesToKb(mem.getTotal()).longValue();
            long lngMemUsed = bytesToKb(mem.getUsed()).longValue();
            long lngMemFree = bytesToKb(mem.getFree()).longValue();
            long lngActualMemUsed = bytesToKb(mem.getActualUsed()).longValue();
            long lngActualMemFree = bytesToKb(mem.getActualFree()).longValue();
            long lngswapTotal = bytesToKb(swap.getTotal()).longValue();
            long lngUsedSwap = bytesToKb(swap.getUsed()).longValue();
            long lngFreeSwap = bytesToKb(swap.getFree()).longValue();

            System.out.println(padRight("Mem:", 10) + padRight(String.valueOf(lngTotalMem), 10)
                    + padRight(String.valueOf(lngMemUsed), 10)
                    + padRight(String.valueOf(lngMemFree), 10));

            // The buffers/cache row appears only when Sigar's actual used or free differs from the
            // raw value; the comparison uses bytes, before truncation to KB.
            if (mem.getUsed() != mem.getActualUsed() || mem.getFree() != mem.getActualFree()) {
                // The label is padded to 20 characters so that its used and free values line up
                // under the used and free columns, skipping the total column.
                System.out.println(padRight("-/+ buffers/cache:", 20)
                        + padRight(String.valueOf(lngActualMemUsed), 10)
                        + padRight(String.valueOf(lngActualMemFree), 10));
            }
            System.out.println(padRight("Swap:", 10)
                    + padRight(String.valueOf(lngswapTotal), 10)
                    + padRight(String.valueOf(lngUsedSwap), 10)
                    + padRight(String.valueOf(lngFreeSwap), 10));

            // getRam is printed as returned, with no KB conversion.
            System.out.println(padRight("RAM:", 10) + mem.getRam() + " MB");
            System.out.println("\n\n\n");
        } catch (SigarException ex) {
            logErrorToDatabase(memId, 7, ex.toString());
            System.out.println("Greska u getFreeMem() metodi:  " + ex.toString());
        } catch (Exception ex) {
            logErrorToDatabase(memId, 7, ex.toString());
            System.out.println("Greska u getFreeMem() metodi:  " + ex.toString());
        }
        statusPanel.setProgress(10, 20);
    }

    /**
     * Integer division truncates, so 1,500 bytes gives 1 KB.
     */
    private static Long bytesToKb(long lngBytes) {
        return new Long(lngBytes / 1024L);
    }

    /**
     * Appends spaces until the string has length n, so ("Mem:", 10) gives "Mem:" plus six spaces.
     * Longer strings come back unchanged and are never cut; s must not be null.
     */
    private static String padRight(String s, int n) {
        if (s.length() < n) {

            for (int i = s.length(); i < n; i++) {
                s += " ";
            }
            return s;

        } else {
            return s;
        }
    }

    /**
     * Rounds half up from the exact binary value of d, so 0.125 gives 0.13 but 1.005 gives 1.0,
     * because that double lies slightly below 1.005. NaN or infinite input makes new BigDecimal
     * throw, and -1 is returned.
     */
    private static double roundTwoDecimals(double d) {
        try {
            BigDecimal bigD = new BigDecimal(d);

            bigD = bigD.setScale(2, BigDecimal.ROUND_HALF_UP);

            d = bigD.doubleValue();

            return d;

        } catch (Exception ex) {
            System.out.println("Greska u rndDouble metodi:  " + ex.toString());
            return -1;
        }
    }

    /**
     * Step 1 of 20: combines JVM system properties with Sigar's OperatingSystem data. The code
     * name is printed only when it is non-null, and failures are logged with code 8.
     */
    public final void printOsInfo(final long memId) {

        try {
            statusPanel.showStatus("mjerenje 1 od 20");

            System.out.println("*****Podaci o OS-u:*****");
            System.out.println("Current user........" + System.getProperty("user.name"));
            OperatingSystem os = OperatingSystem.getInstance();
            System.out.println("OS description......" + System.getProperty("os.name"));
            System.out.println("OS name............." + os.getName());
            System.out.println("OS arch............." + os.getArch());
            System.out.println("OS machine.........." + os.getMachine());
            System.out.println("OS version.........." + System.getProperty("os.version"));
            System.out.println("OS patch level......" + os.getPatchLevel());
            System.out.println("OS vendor..........." + os.getVendor());
            System.out.println("OS vendor version..." + os.getVendorVersion());
            if (os.getVendorCodeName() != null) {
                System.out.println("OS code name........" + os.getVendorCodeName());
            }
            System.out.println("OS data model......." + os.getDataModel());
            System.out.println("OS cpu endian......." + os.getCpuEndian());
            System.out.println("Java vm version....." + System.getProperty("java.vm.version"));
            System.out.println("Java vm vendor......" + System.getProperty("java.vm.vendor"));
            System.out.println("Java home..........." + System.getProperty("java.home") + "\n");

        } catch (Exception ex) {
            logErrorToDatabase(memId, 8, ex.toString());
            System.out.println("Greska u printOSInfo() metodi " + ex.toString());
            ex.printStackTrace();
        }
        statusPanel.setProgress(1, 20);
    }

    /**
     * Builds a 32-slot argument array with 15 in slot 0, the measurement id as text in slot 2, the
     * error type in slot 9 and the message in slot 10. The other slots stay null, and the array is
     * sent as "executeSQLQuery" through ArpScanner.callService.
     */
    private void logErrorToDatabase(final long memId, final int errorTypeId, final String errorMessage) {
        Object[] queryArgs = new Object[32];
        queryArgs[0] = 15;
        queryArgs[2] = Long.toString(memId);
        queryArgs[9] = errorTypeId;
        queryArgs[10] = errorMessage;

        Object result = ArpScanner.callService(rpcService, "executeSQLQuery", queryArgs);
        // A null result or "0" counts as failure: an error dialog is shown, and then
        // System.exit(0) ends the whole application, so the caller never resumes.
        if (result == null || result.equals("0")) {
            JOptionPane.showMessageDialog(null, "Greška prilikom upisa greske u bazu !", "Greška", JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        }
    }
}
