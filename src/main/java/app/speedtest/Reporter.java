/*
 * Receiver for log text, single characters, status text, progress counts and speed values from the
 * measurement code.
 */
package app.speedtest;

public interface Reporter
{
    void logMessage(String text);
    
    void logChar(char c);

    void showStatus(String text);

    void setProgress(int current, int limit);

    void showSpeed(float speed);
    
}
