/*
 * Holds one diff line as a mutable text buffer with a fixed index, a fixed DiffState and a list of
 * child lines. equals and hashCode look only at the current text, so lines with the same text but
 * different index, state or children are equal. Because getBuilder hands out the buffer, appending
 * to a line already stored in a hash set or map changes its hash.
 */
package app.torbetra;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a line in the diff with an index and state.
 *
 */
public class DiffLine
{
    private final StringBuilder text = new StringBuilder();
    private final int           index;
    private final DiffState     state;
    private final List<DiffLine> children = new ArrayList<>();

    /**
     * Starts empty and UNCHANGED with no children; text is added later through getBuilder.
     */
    public DiffLine( int index)
    {
        this.index = index;
        this.state = DiffState.UNCHANGED;
    }

    /**
     * The given children are copied into this line's own list.
     */
    public DiffLine(int index, String text, DiffState state, List<DiffLine> children )
    {
        this.index = index;
        this.text.append( text );
        this.state = state;
        this.children.addAll( children );
    }

    public StringBuilder getBuilder()
    {
        return this.text;
    }

    public String getText()
    {
        return this.text.toString();
    }

    public int getIndex()
    {
        return this.index;
    }

    public DiffState getState()
    {
        return this.state;
    }

    public List<DiffLine> getChildren()
    {
        return this.children;
    }

    @Override
    public boolean equals( Object o )
    {
        if ( this == o )
        {
            return true;
        }
        if ( o == null || getClass() != o.getClass() )
        {
            return false;
        }
        DiffLine other = (DiffLine) o;
        if ( !this.getText().equals( other.getText() ) )
        {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode()
    {
        return this.getText().hashCode();
    }

    @Override
    public String toString()
    {
        return this.getText();
    }
}
