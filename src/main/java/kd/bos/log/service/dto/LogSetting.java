/*
 * Archive setting: the switch as text and the retention period in days; day is boxed, so it may be
 * null.
 */
package kd.bos.log.service.dto;

public class LogSetting
{
    private String status;
    private Integer day;

    public String getStatus()
    {
        return status;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public Integer getDay()
    {
        return day;
    }

    public void setDay(Integer day)
    {
        this.day = day;
    }
}
