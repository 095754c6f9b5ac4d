// Stand-in: the platform's data set row.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Objects;

public class Row extends ArrayList<Object>
{
    private final String[] labels;

    public Row(String[] labels)
    {
        this.labels = labels;
    }

    public String getString(String name)
    {
        for (int i = 0; i < labels.length; i++) {
            if (labels[i].equalsIgnoreCase(name)) {
                return Objects.toString(get(i), null);
            }
        }
        throw new IllegalArgumentException(name);
    }
}
