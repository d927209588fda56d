/*
 * Mutable ArrayOptionsProvider with chainable setters, defaulting to EXACT with subs included
 * rather than the interface's SQUASH default.
 */
package utils.document;

import java.util.ArrayList;
import java.util.List;

public class ArrayOptions implements ArrayOptionsProvider
{
    private ArrayMode arrayMode = ArrayMode.EXACT;
    private boolean includeSubs = true;

    @Override
    public ArrayMode getArrayMode()
    {
        return arrayMode;
    }

    @Override
    public boolean isIncludeSubs()
    {
        return includeSubs;
    }

    public ArrayOptions setArrayMode(ArrayMode arrayMode)
    {
        this.arrayMode = arrayMode;
        return this;
    }

    public ArrayOptions setIncludeSubs(boolean includeSubs)
    {
        this.includeSubs = includeSubs;
        return this;
    }

    public static ArrayOptions newInstance()
    {
        return new ArrayOptions();
    }

    @Override
    public String toString()
    {
        // With the defaults this gives (Array:EXACT) (Subs:true).
        return String.format("(Array:%s) (Subs:%s)", getArrayMode(), isIncludeSubs());
    }
    
  /**
   * Builds one options object per ArrayMode and flag value, true before false, so the list holds
   * two entries for each mode.
   */
  static List allCombinations()
    {
        List list = new ArrayList();
        for (ArrayMode mode : ArrayMode.values())
        {
            for (boolean flag : new boolean[]{true, false})
            {
                list.add(ArrayOptions.newInstance().setArrayMode(mode).setIncludeSubs(flag));
            }
        }
        return list;
    }
}
