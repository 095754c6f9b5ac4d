/*
 * Integration tests for ArchiveJobService against a live database on DBRoute.log. Each test
 * reloads the schema, fills T_LOG_APP_V2 with rows of a chosen age, runs the job, and then checks
 * the rows that remain and the task rows in T_LOG_ETL_TASK. The queries use PostgreSQL features
 * such as generate_series, interval and STRING_AGG.
 */
package kd.bos.log.business.etl;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.log.business.etl.dto.EtlJob;

import org.junit.Before;
import org.junit.Test;

public class ArchiveJobServiceTest
{
    @Before
    public void loadSchema() throws Exception
    {
        // The relative path resolves against the working directory, so the tests must run from the
        // project root.
        sql(new String(Files.readAllBytes(Paths.get("src/main/resources/schema.sql"))));
    }

    private static void sql(String sql)
    {
        DB.execute(DBRoute.log, sql);
    }

    private static Object one(String sql)
    {
        return DB.queryDataSet("test", DBRoute.log, sql).next().get(0);
    }

    private static void addRows(int count, int daysAgo)
    {
        // For example, addRows(2, 40) inserts ids 40-1 and 40-2 for user u, with FOPTIME 40 days
        // ago.
        sql("INSERT INTO T_LOG_APP_V2 (FID, FUSERNAME, FOPTIME) SELECT '" + daysAgo + "-' || i, 'u', now() - interval '"
                + daysAgo + " days' FROM generate_series(1, " + count + ") i");
    }

    private static Object runJob()
    {
        new ArchiveJobService().execute();
        // The result is the source row count, a space, and then status,finishcount,ended for each
        // task row, joined by semicolons; CONCAT_WS skips NULL fields, so a task row holding only
        // an FID gives just f.
        return one("SELECT (SELECT COUNT(*) FROM T_LOG_APP_V2) || ' ' || STRING_AGG(CONCAT_WS(',', FSTATUS, FFINISHCOUNT,"
                + " FENDTIME IS NOT NULL), ';') FROM T_LOG_ETL_TASK");
    }

    @Test
    public void archivesOldRowsInBatches()
    {
        // 3001 rows are 40 days old and 1 row is a day old; one task finishes with count 3001 and
        // only the recent row stays.
        addRows(3001, 40);
        addRows(1, 1);
        assertEquals("1 Finish,3001,t", runJob());
        // COUNT ignores NULLs, so this checks that every archived row got FARCHIVETIME.
        assertEquals(3001L, one("SELECT COUNT(FARCHIVETIME) FROM T_LOG_ARCHIVE WHERE FUSERNAME = 'u'"));
    }

    @Test
    public void doesNotRunWhenOffOrBusy()
    {
        addRows(1, 40);
        // The first run has no setting row and the second has status false; neither may create a
        // task, because at the end only the busy row exists.
        sql("DELETE FROM T_LOG_ARCHIVE_SETTING");
        new ArchiveJobService().execute();
        sql("INSERT INTO T_LOG_ARCHIVE_SETTING VALUES ('false', 30)");
        new ArchiveJobService().execute();
        // Archiving is on, but a task row with NULL FENDTIME is open, so the job must not start
        // and the single old row stays.
        sql("UPDATE T_LOG_ARCHIVE_SETTING SET FSTATUS = 'true'; INSERT INTO T_LOG_ETL_TASK (FID) VALUES ('busy')");
        assertEquals("1 f", runJob());
    }

    @Test
    public void buildsInsertAndCountsRowsBeforeStart()
    {
        ArchiveJobService service = new ArchiveJobService();
        assertEquals("INSERT INTO T (A,B) VALUES(?,?)", service.calcWriteRecordSql(new String[] { "A", "B" }, "T"));
        addRows(1, 1);
        EtlJob job = new EtlJob();
        job.setStartTime(new Date());
        // A row from one day ago counts as 1 against a job that started now.
        assertEquals(1L, service.countTaskNum(job));
    }

    @Test
    public void ignoresRowsAlreadyArchived()
    {
        addRows(2, 40);
        // 40-1 is already archived; both source rows are still removed and counted as 2 finished,
        // yet the archive ends with 2 rows, not 3.
        sql("INSERT INTO T_LOG_ARCHIVE (FID) VALUES ('40-1')");
        assertEquals("0 Finish,2,t", runJob());
        assertEquals(2L, one("SELECT COUNT(*) FROM T_LOG_ARCHIVE"));
    }

    @Test
    public void failedInsertKeepsSourceRows()
    {
        addRows(2, 40);
        // Without the archive table the insert fails: the task ends with the failure status and
        // count 0, and both source rows stay.
        sql("DROP TABLE T_LOG_ARCHIVE");
        assertEquals("2 Fialed,0,t", runJob());
    }
}
