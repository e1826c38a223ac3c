/*
 * Each constant names a key in config.properties, which is loaded once from the classpath next to
 * this class on the first lookup; each constant caches its own value, and a failed load prints the
 * error and exits the process.
 */
package app.speedtest;

import java.util.Properties;

public enum ConfigKey
{
	verzija,   
	ripeWebServiceURL,    
	linkNaDocIzvedbeno,    
	linkNaDocPravilnik,   
	appServerURL,   
	cnServerURL,    
	userDir,    
	carnetRipeAsNumber,    
	pingServerIP;
	
	private String value = null;
	
	private static Properties properties = null;
	
	public String getValue()
	{
		if (value == null)
		{
			if (properties == null )
			{
				properties = new Properties();
				try
				{
					properties.load( ConfigKey.class.getResourceAsStream("config.properties"));
				}
				catch(Exception e)
				{
					System.out.println(e);
					System.exit(1);
				}			
			}

			value = (String) properties.get(this.toString());		
		}
		
		return value;
	}
	
}
