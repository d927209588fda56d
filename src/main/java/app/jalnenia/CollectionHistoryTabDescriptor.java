/*
 * Describes a CollectionHistoryTab as a settings map of type "CollectionHistoryTab" at version 2,
 * and builds that tab from a ParamBundle when create is called.
 */
package app.jalnenia;

import java.util.Map;
import java.util.concurrent.TimeoutException;

public class CollectionHistoryTabDescriptor extends t3.utils.state.SettingsMap
{
	public CollectionHistoryTabDescriptor()
	{
		super();
	}

	public CollectionHistoryTabDescriptor(final Map map)
	{
		super(map);
	}

	@Override
	public int getVersion()
	{
		return 2;
	}

	@Override
	public String getType()
	{
		return "CollectionHistoryTab";
	}

	public CollectionHistoryTab createTab(final t3.utils.state.ParamBundle pb)
	{
		try
		{
			return new CollectionHistoryTab(this, pb);
		}
		catch (t3.history.errors.restore.RestoreException | TimeoutException e)
		{
			// Restore and timeout failures from the constructor are wrapped in an unchecked
			// RuntimeException, so callers of createTab and create handle no checked exception.
			throw new RuntimeException(e);
		}
	}

	@Override
	public t3.utils.state.ReadyAware create(final t3.utils.state.ParamBundle pb)
	{
		return (createTab(pb));
	}
}
