// Stand-in: the platform's scheduler, runs the archive job once.
package kd.bos.schedule;

import kd.bos.log.business.etl.ArchiveJobService;

public class Scheduler
{
    public static void main(String[] args)
    {
        new ArchiveJobService().execute();
    }
}
