/*
 * Date helpers for log archiving: the cutoff a set number of days before a given time, and the
 * number of operation-log rows older than a cutoff.
 */
package kd.bos.log.business.etl;

import java.util.Date;

import kd.bos.algo.DataSet;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.log.service.dto.LogSetting;

import org.apache.commons.lang3.time.DateUtils;

public class EtlService
{
    public Date getArchiveDateTime(Date time, LogSetting logSetting)
    {
        // getDay is unboxed here, so a setting without a day throws NullPointerException; for
        // example, day 7 from 10 May gives 3 May, with the time of day kept.
        return DateUtils.addDays(time, -logSetting.getDay());
    }

    public long getCountByTime(Date time)
    {
        try (DataSet ds = DB.queryDataSet(getClass().getName(), DBRoute.log,
                "SELECT COUNT(*) FROM T_LOG_APP_V2 WHERE FOPTIME < ?", time)) {
            // Only rows strictly before the cutoff are counted; the cast to Number accepts
            // whatever numeric type the count column comes back as.
            return ((Number) ds.next().get(0)).longValue();
        }
    }
}
