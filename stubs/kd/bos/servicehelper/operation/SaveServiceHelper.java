// Stand-in: the platform's ORM save, by id.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class SaveServiceHelper
{
    public static void update(DynamicObject object)
    {
        List<String> sets = new ArrayList<String>();
        for (String property : object.keySet()) {
            sets.add(DynamicObject.column(property) + " = ?");
        }
        List<Object> params = new ArrayList<Object>(object.values());
        params.add(object.get("id"));
        DB.execute(DBRoute.log, "UPDATE " + DynamicObject.table(object.getEntity()) + " SET " + String.join(",", sets)
                + " WHERE FID = ?", params.toArray());
    }
}
