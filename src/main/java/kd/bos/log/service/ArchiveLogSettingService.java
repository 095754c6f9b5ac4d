/*
 * Reads the archive switch and retention days from the log database, and checks whether an ETL
 * task is still open.
 */
package kd.bos.log.service;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.log.service.dto.LogSetting;

public class ArchiveLogSettingService
{
    public LogSetting getLogSetting()
    {
        try (DataSet ds = DB.queryDataSet(getClass().getName(), DBRoute.log,
                "SELECT FSTATUS, FDAY FROM T_LOG_ARCHIVE_SETTING")) {
            // An empty setting table gives null, not a default setting.
            if (!ds.hasNext()) {
                return null;
            }
            // If the table holds several rows, only the first one is used.
            Row row = ds.next();
            LogSetting logSetting = new LogSetting();
            logSetting.setStatus(row.getString("FSTATUS"));
            // Position 1 is FDAY; the cast throws ClassCastException if the driver returns another
            // numeric type, such as Long.
            logSetting.setDay((Integer) row.get(1));
            return logSetting;
        }
    }

    public boolean exists()
    {
        try (DataSet ds = DB.queryDataSet(getClass().getName(), DBRoute.log,
                "SELECT TOP 1 FID FROM T_LOG_ETL_TASK WHERE FENDTIME IS NULL")) {
            return ds.hasNext();
        }
    }
}
