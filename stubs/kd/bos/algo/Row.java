// Stand-in: the platform's data set row.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Arrays;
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
        return Objects.toString(get(Arrays.asList(labels).indexOf(name.toLowerCase())), null);
    }
}
