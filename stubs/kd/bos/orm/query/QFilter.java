// Stand-in: the platform's ORM filter.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

import org.apache.commons.lang3.StringUtils;

public class QFilter
{
    private final String property;
    private final String cp;
    private final Object value;

    public QFilter(String property, String cp, Object value)
    {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public static String where(QFilter[] filters, List<Object> params)
    {
        List<String> terms = new ArrayList<String>();
        for (QFilter f : filters) {
            Collection<?> values = "in".equals(f.cp) ? (Collection<?>) f.value : Collections.singleton(f.value);
            params.addAll(values);
            terms.add(DynamicObject.column(f.property) + " IN (" + StringUtils.repeat("?", ",", values.size()) + ")");
        }
        return String.join(" AND ", terms);
    }
}
