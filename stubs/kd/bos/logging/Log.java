// Stand-in: the platform's logger, to the console.
package kd.bos.logging;

public class Log
{
    public void info(String message)
    {
        System.out.println("INFO " + message);
    }

    public void error(String message)
    {
        System.err.println("ERROR " + message);
    }
}
