/*
 * Mutable record of one ETL run: its row id, start and end times, status text and finished-row
 * count.
 */
package kd.bos.log.business.etl.dto;

import java.util.Date;

public class EtlJob
{
    /**
     * FID of the run's T_LOG_ETL_TASK row; AbstractEtlJobService.create sets it to a random UUID.
     */
    private String pkid;
    private Date startTime;
    private Date endTime;
    private String status;
    /**
     * Boxed, so it stays null until set; AbstractEtlJobService.updateDB writes it to FFINISHCOUNT.
     */
    private Long finishCount;

    public String getPkid()
    {
        return pkid;
    }

    public void setPkid(String pkid)
    {
        this.pkid = pkid;
    }

    public Date getStartTime()
    {
        return startTime;
    }

    public void setStartTime(Date startTime)
    {
        this.startTime = startTime;
    }

    public void setEndTime(Date endTime)
    {
        this.endTime = endTime;
    }

    public String getStatus()
    {
        return status;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public Long getFinishCount()
    {
        return finishCount;
    }

    public void setFinishCount(Long finishCount)
    {
        this.finishCount = finishCount;
    }
}
