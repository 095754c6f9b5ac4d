// Stand-in: the platform's transaction, one connection each.
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;

import kd.bos.db.DBRoute;

public class TXHandle implements AutoCloseable
{
    private static final ThreadLocal<TXHandle> CURRENT = new ThreadLocal<TXHandle>();
    private final TXHandle outer = CURRENT.get();
    private final TXHandle owner;
    private Connection connection;
    private boolean rollback;

    TXHandle(boolean join)
    {
        owner = join && outer != null ? outer.owner : this;
        CURRENT.set(this);
    }

    public static Connection connection(DBRoute route) throws SQLException
    {
        TXHandle tx = CURRENT.get();
        if (tx != null && tx.owner.connection == null) {
            tx.owner.connection = route.connect();
            tx.owner.connection.setAutoCommit(false);
        }
        return tx == null ? null : tx.owner.connection;
    }

    public void markRollback()
    {
        owner.rollback = true;
    }

    @Override
    public void close()
    {
        CURRENT.set(outer);
        if (owner != this || connection == null) {
            return;
        }
        try (Connection c = connection) {
            if (rollback) {
                c.rollback();
            } else {
                c.commit();
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
}
