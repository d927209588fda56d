/*
 * Holds an index's name and its hidden and clustered flags; the fields are package-private, so
 * IndexNode reads them directly and changes hidden in place.
 */
package t3.utils.tree;

public class IndexInfo
{
    String name;
    boolean hidden;
    boolean clustered;

    public String getName()
    {
        return name;
    }

    public boolean getClustered()
    {
        return clustered;
    }

    public IndexInfo(String name, boolean hidden, boolean clustered)
    {
        this.name = name;
        this.hidden = hidden;
        this.clustered = clustered;
    }

    public IndexInfo(String name, boolean hidden)
    {
        this(name, hidden, false);
    }

    /**
     * The clustered field is not assigned here, so it keeps Java's default of false.
     */
    public IndexInfo(String name)
    {
        this.name = name;
        this.hidden = false;
    }
}
