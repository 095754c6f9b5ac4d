// Stand-in: the platform's ORM loader.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper
{
    public static DynamicObject loadSingleFromCache(String entity, String selectProperties, QFilter[] filters)
    {
        List<Object> params = new ArrayList<Object>();
        String sql = "SELECT F" + selectProperties.toUpperCase().replace(",", ",F") + " FROM "
                + DynamicObject.table(entity) + " WHERE " + QFilter.where(filters, params);
        try (DataSet ds = DB.queryDataSet(entity, DBRoute.log, sql, params.toArray())) {
            DynamicObject object = new DynamicObject(entity);
            Row row = ds.next();
            String[] properties = selectProperties.split(",");
            for (int i = 0; i < properties.length; i++) {
                object.set(properties[i], row.get(i));
            }
            return object;
        }
    }
}
