package t3.utils.settings;

import com.google.common.collect.Sets;

import java.util.Map;
import java.util.Set;

public class SetUtils
{
  /**
   * Removing the intersection is the same as removing m's keys, and Guava returns an unmodifiable
   * live view of s rather than a copy.
   */
  public static Set minusKeys( Set s, Map m )
  {
    return Sets.difference( s, Sets.intersection( s, m.keySet() ) );
  }
}
