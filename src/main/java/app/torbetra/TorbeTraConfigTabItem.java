package app.torbetra;

import t3.utils.settings.TabSettings;

class TorbeTraConfigTabItem extends TabSettings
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
        // This type string identifies this tab's settings.
        return "TorbeTraConfigTab";
    }
}
