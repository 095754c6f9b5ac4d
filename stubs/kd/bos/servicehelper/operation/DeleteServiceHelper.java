// Stand-in: the platform's ORM delete.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper
{
    public static void delete(String entity, QFilter[] filters)
    {
        List<Object> params = new ArrayList<Object>();
        String sql = "DELETE FROM " + DynamicObject.table(entity) + " WHERE " + QFilter.where(filters, params);
        DB.execute(DBRoute.log, sql, params.toArray());
    }
}
