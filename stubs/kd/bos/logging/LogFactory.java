// Stand-in: the platform's logger factory.
package kd.bos.logging;

public class LogFactory
{
    public static Log getLog(Class<?> type)
    {
        return new Log();
    }
}
