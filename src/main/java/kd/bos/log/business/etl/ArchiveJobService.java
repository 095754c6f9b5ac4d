/*
 * Moves operation-log rows whose FOPTIME is before a cutoff from T_LOG_APP_V2 into T_LOG_ARCHIVE,
 * in batches of 3000. execute returns early if the setting is missing or disabled, or if
 * archiveLogSettingService.exists() is true. Otherwise it creates a job record through the parent
 * class and gets the cutoff from EtlService. It then loops: select a batch, insert it with an
 * archive time added, and delete the source rows. Progress goes to updateDB between batches, and
 * saveTaskInfo stores the final status and count.
 */
package kd.bos.log.business.etl;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.log.business.etl.dto.EtlJob;
import kd.bos.log.service.ArchiveLogSettingService;
import kd.bos.log.service.dto.LogSetting;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

import org.apache.commons.lang3.StringUtils;

public class ArchiveJobService extends AbstractEtlJobService
{
    private static final Log logger = LogFactory.getLog(ArchiveJobService.class);
    /**
     * The order matches ARCHIVE_COLUMN, which adds FARCHIVETIME at the end. The select puts a
     * constant 0 before these columns, so archive slot j reads row index j+1.
     */
    private static final String[] COLUMN = { "FID", "FUSERID", "FUSERNAME", "FBIZAPPID", "FBIZAPPNAME", "FBIZOBJID",
            "FBIZOBJNAME", "FORGID", "FORGNAME", "FOPTIME", "FCLIENTTYPE", "FCLIENTIP", "FOPNAMEE", "FOPDESCRIPTIONE",
            "FCLIENTNAMEE", "FMODIFYBILLID", "FMODIFYCONTENT", "FMODIFYCONTENT_TAG", "FMODIFYFIELDS", "FMODIFYBILLNO" };
    private static final String[] ARCHIVE_COLUMN = { "FID", "FUSERID", "FUSERNAME", "FBIZAPPID", "FBIZAPPNAME",
            "FBIZOBJID", "FBIZOBJNAME", "FORGID", "FORGNAME", "FOPTIME", "FCLIENTTYPE", "FCLIENTIP", "FOPNAMEE",
            "FOPDESCRIPTIONE", "FCLIENTNAMEE", "FMODIFYBILLID", "FMODIFYCONTENT", "FMODIFYCONTENT_TAG", "FMODIFYFIELDS",
            "FMODIFYBILLNO", "FARCHIVETIME" };
    private static final String OPTIME_KEY = "optime";
    private static final String BIZAPPID_KEY = "bizappid";
    private static final String OPNAME_KEY = "opname";
    private static final String DESCRIPTION_KEY = "opdescription";
    private static final String CLIENTNAME_KEY = "clientname";
    private EtlService etlService;
    private LogSetting logSetting;
    private ArchiveLogSettingService archiveLogSettingService;

    /**
     * The setting is read once here, so a running instance does not see later changes to it.
     */
    public ArchiveJobService()
    {
        etlService = new EtlService();
        archiveLogSettingService = new ArchiveLogSettingService();
        logSetting = archiveLogSettingService.getLogSetting();
    }

    @Override
    public void execute()
    {
        // A status string of "false" turns archiving off, and so does a null setting.
        if (logSetting == null || "false".equals(logSetting.getStatus())) {
            return;
        }
        if (archiveLogSettingService.exists()) {
            return;
        }
        EtlJob etlJob = super.create();
        Date dateTime = etlService.getArchiveDateTime(etlJob.getStartTime(), logSetting);
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        int batchSize = 3000;
        // The time budget is 3 × 3600 × 1000 = 10,800,000 ms. When it runs out, no new batch
        // starts, but the current batch still finishes.
        long executeTime = 3600L * 3 * 1000;
        long startTime = System.currentTimeMillis();
        Long count = countTaskNum(etlJob);
        // For example, a count of 7001 gives ceil(7001 / 3000) = 3 batches. The count comes from
        // countTaskNum, which is keyed on the job start time rather than on the cutoff.
        int batch = (int) Math.ceil((double) count / batchSize);
        String writeRecordSql = calcWriteRecordSql(ARCHIVE_COLUMN, "T_LOG_ARCHIVE");
        // There is no ORDER BY and no offset. Each pass reads whatever top rows are still older
        // than the cutoff, which works because the previous pass deleted the rows it archived.
        String sql = "SELECT " + String.format("TOP %s 0,", batchSize) + StringUtils.join(COLUMN, ",")
                + " FROM T_LOG_APP_V2 WHERE FOPTIME < " + String.format("{ts'%s'}", format.format(dateTime));
        int archiveCount = 0;
        // The status stays "Finish" unless a batch throws.
        etlJob.setStatus("Finish");
        for (int i = 0; i < batch && (System.currentTimeMillis() - startTime < executeTime); i++) {
            // Each batch has its own transaction. batchInsert opens a requiresNew transaction, so
            // marking this one for rollback does not undo that insert.
            try (TXHandle h = TX.required()) {
                List<Object[]> writeBuffer = new ArrayList<Object[]>(batchSize);
                List<String> pkList = new ArrayList<String>(batchSize);
                DataSet ds = null;
                try {
                    ds = DB.queryDataSet(getClass().getName(), DBRoute.log, sql);
                    while (ds.hasNext()) {
                        Row row = ds.next();
                        Object[] record = new Object[ARCHIVE_COLUMN.length];
                        // This stops one short of the last slot, which is filled with the archive
                        // time below.
                        for (int j = 0; j < ARCHIVE_COLUMN.length - 1; j++) {
                            record[j] = row.get(j + 1);
                        }
                        // Every row archived by this run gets the same FARCHIVETIME, the job start
                        // time.
                        record[ARCHIVE_COLUMN.length - 1] = etlJob.getStartTime();
                        pkList.add(row.getString("FID"));
                        writeBuffer.add(record);
                    }
                    if (!writeBuffer.isEmpty()) {
                        batchInsert(writeBuffer, writeRecordSql);
                        deleteOri(pkList);
                        archiveCount += writeBuffer.size();
                        // The last planned batch skips this update, because the count is saved
                        // after the loop.
                        if (i != batch - 1) {
                            etlJob.setFinishCount((long) archiveCount);
                            updateDB(etlJob);
                        }
                        writeBuffer.clear();
                    }
                } catch (Exception e) {
                    // On an exception, this batch is rolled back and the loop ends. The failure
                    // status and the count archived so far are still saved below.
                    h.markRollback();
                    etlJob.setStatus("Fialed");
                    logger.error("业务日志归档发生异常，本次数据库事物回滚" + e);
                    break;
                } finally {
                    if (ds != null) {
                        ds.close();
                    }
                }
            }
        }
        // 修改归档状态
        etlJob.setFinishCount((long) archiveCount);
        etlJob.setEndTime(new Date());
        saveTaskInfo(etlJob);
    }

    /**
     * Loads the task row by the job's pkid and copies over the status and finish count. The end
     * time is set to the current time here rather than taken from etlJob.
     */
    private void saveTaskInfo(EtlJob etlJob)
    {
        DynamicObject etlJobDo = BusinessDataServiceHelper.loadSingleFromCache("bos_log_etl_task",
                "id,status,finishcount,endtime", new QFilter[] { new QFilter("id", "=", etlJob.getPkid()) });
        etlJobDo.set("status", etlJob.getStatus());
        etlJobDo.set("finishcount", etlJob.getFinishCount());
        etlJobDo.set("endtime", new Date());
        SaveServiceHelper.update(etlJobDo);
    }

    private void deleteOri(List<String> pkList)
    {
        // Deletes through the bos_log_operation_web entity, using the FID values collected from
        // the batch.
        DeleteServiceHelper.delete("bos_log_operation_web", new QFilter[] { new QFilter("id", "in", pkList) });
    }

    private Integer getLogSetting()
    {
        return logSetting.getDay();
    }

    /**
     * Insert errors whose cause text contains the Oracle, MySQL or PostgreSQL unique-violation
     * message are logged, and a batch is retried row by row, so only rows archived earlier are
     * skipped. Any other error is rethrown to execute.
     */
    private void batchInsert(List<Object[]> records, String writeRecordSql)
    {
        try (TXHandle txHandle = TX.requiresNew()) {
            DB.executeBatch(DBRoute.log, writeRecordSql, records);
        } catch (Exception ex) {
            String errorMsg = String.valueOf(ex.getCause());
            if (errorMsg.contains("ORA-00001") || errorMsg.contains("Duplicate entry")
                    || errorMsg.contains("duplicate key value violates unique")) {
                logger.info("数据唯一性约束的条件忽略");
                for (int i = 0; records.size() > 1 && i < records.size(); i++) {
                    batchInsert(records.subList(i, i + 1), writeRecordSql);
                }
            } else {
                throw ex;
            }
        }
    }

    /**
     * Builds an INSERT with one "?" for each column. For ARCHIVE_COLUMN that is 21 placeholders,
     * bound in column order by DB.executeBatch.
     */
    public String calcWriteRecordSql(String[] column, String table)
    {
        List<String> valueHolders = new ArrayList<String>(column.length);
        for (int i = 0; i < column.length; i++) {
            valueHolders.add("?");
        }
        String writeSqlTemplate =
                "INSERT INTO %s (" + StringUtils.join(column, ",") + ") VALUES(" + StringUtils.join(valueHolders, ",") + ")";
        return String.format(writeSqlTemplate, table);
    }

    @Override
    public long countTaskNum(EtlJob job)
    {
        return etlService.getCountByTime(job.getStartTime());
    }

}
