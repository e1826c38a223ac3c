package app.speedtest2;

import app.speedtest.ArpScanner;

import org.hyperic.jni.ArchLoader;
import org.hyperic.jni.ArchLoaderException;
import org.hyperic.jni.ArchNotSupportedException;
import org.hyperic.sigar.Sigar;

/** 
 * Simple native loader class
 *
 * It checks which architecture the system is running and 
 * loads appropriate native loader library file. 
 * The native object code is included in 'natives' folder
 * in jar file
*/
public final class NativeLoader {
	
	private static final String osName = System.getProperty("os.name");
	private static boolean isWindows = osName.startsWith("Windows");
	
	public NativeLoader() {
		// The path is set only when an instance is constructed. loadNative is static and does not
		// set it, so calling it alone leaves the property unset.
		System.setProperty("org.hyperic.sigar.path", "-");
	}
	
	public static void loadNative() {  
		ArchLoader loader = new ArchLoader(Sigar.class);
		try {
			loader.load();
			// On Windows the "java" part of the name is dropped, and elsewhere it becomes "lib",
			// before the platform extension is added.
			String libFile = isWindows ? loader.getLibName().replace("java", "") + ArchLoader.getLibraryExtension() :
				loader.getLibName().replace("java", "lib") + ArchLoader.getLibraryExtension();
			ArpScanner.loadNativeLibrary("/natives/" + libFile);
			
		} catch (ArchNotSupportedException e) {
			e.printStackTrace();
		} catch (ArchLoaderException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}	

}
