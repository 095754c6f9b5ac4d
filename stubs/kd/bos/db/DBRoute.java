// Stand-in: the platform's database route, set by db.url.
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class DBRoute
{
    public static final DBRoute log = new DBRoute();

    public Connection connect() throws SQLException
    {
        return DriverManager.getConnection(
                System.getProperty("db.url", "jdbc:postgresql://localhost:5432/test?user=postgres"));
    }
}
