/*
 * Single-method callback that takes a raw List and can be written as a lambda.
 */
package t3.utils.settings;

import java.util.List;

@FunctionalInterface
public interface PropertiesSavedListener
{
  void onPropertiesSaved( List p );
}
