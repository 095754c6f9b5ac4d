// Stand-in: the platform's data layer, on PostgreSQL through JDBC.
package kd.bos.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.tx.TXHandle;

public class DB
{
    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object... params)
    {
        return run(route, sql, Collections.singletonList(params));
    }

    public static void execute(DBRoute route, String sql, Object... params)
    {
        queryDataSet(null, route, sql, params);
    }

    public static void executeBatch(DBRoute route, String sql, List<Object[]> params)
    {
        run(route, sql, params);
    }

    private static DataSet run(DBRoute route, String sql, List<Object[]> params)
    {
        String pgSql = sql.replaceFirst("(?is)^SELECT TOP (\\d+) (.*)$", "SELECT $2 LIMIT $1");
        try (Connection own = TXHandle.connection(route) == null ? route.connect() : null;
                PreparedStatement ps = (own != null ? own : TXHandle.connection(route)).prepareStatement(pgSql)) {
            for (Object[] p : params) {
                for (int i = 0; i < p.length; i++) {
                    ps.setObject(i + 1, p[i] instanceof Date ? new Timestamp(((Date) p[i]).getTime()) : p[i]);
                }
                if (params.size() > 1) {
                    ps.addBatch();
                }
            }
            if (params.size() > 1) {
                ps.executeBatch();
                return null;
            }
            if (!ps.execute()) {
                return null;
            }
            List<Row> rows = new ArrayList<Row>();
            try (ResultSet rs = ps.getResultSet()) {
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
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
}
