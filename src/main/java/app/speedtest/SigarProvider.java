/*
 * Creates one Sigar instance on first request and returns it afterwards; a failed creation returns
 * null and is retried next call.
 */
package app.speedtest;

import org.hyperic.sigar.Sigar;

public class SigarProvider 
{
   private static Sigar sigarInstance=null;

   public static Sigar getSigar()
   {
      
      if(sigarInstance==null){
         try {
            sigarInstance = new Sigar();
         } catch (Exception e) {
            System.out.println("\n--->sigar instance creation error\n");
         }
      }  
      return sigarInstance;
   }
   
}
