// Stand-in: the platform's transactions.
package kd.bos.db.tx;

public class TX
{
    public static TXHandle required()
    {
        return new TXHandle(true);
    }

    public static TXHandle requiresNew()
    {
        return new TXHandle(false);
    }
}
