/*
 * Base for log ETL jobs: subclasses supply execute and countTaskNum, and call create to open a job
 * row in T_LOG_ETL_TASK and then updateDB to store the job's progress on that same row.
 */
package kd.bos.log.business.etl;

import java.util.Date;
import java.util.UUID;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.log.business.etl.dto.EtlJob;

public abstract class AbstractEtlJobService
{
    public abstract void execute();

    public abstract long countTaskNum(EtlJob job);

    protected EtlJob create()
    {
        EtlJob job = new EtlJob();
        job.setPkid(UUID.randomUUID().toString());
        job.setStartTime(new Date());
        // FENDTIME is left NULL here, so ArchiveLogSettingService.exists reports this job as open
        // until its end time is set.
        DB.execute(DBRoute.log, "INSERT INTO T_LOG_ETL_TASK (FID, FSTARTTIME) VALUES (?, ?)", job.getPkid(),
                job.getStartTime());
        return job;
    }

    protected void updateDB(EtlJob job)
    {
        // Matches on FID, so this changes nothing unless create has already inserted this job's
        // row.
        DB.execute(DBRoute.log, "UPDATE T_LOG_ETL_TASK SET FFINISHCOUNT = ? WHERE FID = ?", job.getFinishCount(),
                job.getPkid());
    }
}
