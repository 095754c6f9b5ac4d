// Stand-in: the platform's data entity and its table mapping.
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;

public class DynamicObject extends LinkedHashMap<String, Object>
{
    private final String entity;

    public DynamicObject(String entity)
    {
        this.entity = entity;
    }

    public static String table(String entity)
    {
        return entity.equals("bos_log_operation_web") ? "T_LOG_APP_V2"
                : entity.equals("bos_log_etl_task") ? "T_LOG_ETL_TASK" : null;
    }

    public static String column(String property)
    {
        return "F" + property.toUpperCase();
    }

    public String getEntity()
    {
        return entity;
    }

    public void set(String name, Object value)
    {
        put(name, value);
    }
}
