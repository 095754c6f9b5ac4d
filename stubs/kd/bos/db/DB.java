// Stand-in: the platform's data layer, on PostgreSQL through JDBC.
package kd.bos.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.tx.TXHandle;

public class DB
{
    private interface Work<T>
    {
        T run(PreparedStatement ps) throws SQLException;
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object... params)
    {
        return run(route, sql, params, ps -> {
            List<Row> rows = new ArrayList<Row>();
            try (ResultSet rs = ps.executeQuery()) {
                String[] labels = new String[rs.getMetaData().getColumnCount()];
                for (int i = 0; i < labels.length; i++) {
                    labels[i] = rs.getMetaData().getColumnLabel(i + 1);
                }
                while (rs.next()) {
                    Row row = new Row(labels);
                    for (int i = 0; i < labels.length; i++) {
                        row.add(rs.getObject(i + 1));
                    }
                    rows.add(row);
                }
            }
            return new DataSet(rows);
        });
    }

    public static void execute(DBRoute route, String sql, Object... params)
    {
        run(route, sql, params, ps -> ps.execute());
    }

    public static void executeBatch(DBRoute route, String sql, List<Object[]> params)
    {
        run(route, sql, new Object[0], ps -> {
            for (Object[] p : params) {
                bind(ps, p);
                ps.addBatch();
            }
            return ps.executeBatch();
        });
    }

    private static void bind(PreparedStatement ps, Object[] params) throws SQLException
    {
        for (int i = 0; i < params.length; i++) {
            Object p = params[i];
            ps.setObject(i + 1, p instanceof Date ? new Timestamp(((Date) p).getTime()) : p);
        }
    }

    private static <T> T run(DBRoute route, String sql, Object[] params, Work<T> work)
    {
        String pgSql = sql.replaceFirst("(?is)^SELECT TOP (\\d+) (.*)$", "SELECT $2 LIMIT $1");
        try (Connection own = TXHandle.connection(route) == null ? route.connect() : null;
                PreparedStatement ps = (own != null ? own : TXHandle.connection(route)).prepareStatement(pgSql)) {
            bind(ps, params);
            return work.run(ps);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
}
