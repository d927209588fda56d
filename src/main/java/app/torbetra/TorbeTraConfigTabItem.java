/*
 * Settings map whose type key is TorbeTraConfigTab, built with a reference to the TorbeTraSettings
 * that owns it.
 */
package app.torbetra;

import t3.utils.state.SettingsMap;

class TorbeTraConfigTabItem extends SettingsMap
{
    final TorbeTraSettings owner;

    TorbeTraConfigTabItem( TorbeTraSettings owner )
    {
        super();
        this.owner = owner;
    }


    @Override
    public String getType()
    {
        return "TorbeTraConfigTab";
    }
}
