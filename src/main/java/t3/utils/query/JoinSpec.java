package t3.utils.query;

/**
 * One table of FROM: how it is joined, its name, its alias (or null) and the ON condition (or null).
 */
public class JoinSpec {
    private final JoinType type;
    private final String name;
    /**
     * Null when the table has no alias.
     */
    private final String alias;
    /**
     * Null when there is no ON clause; SelectParser refuses such a join.
     */
    private final FilterExpression condition;

    public JoinSpec(JoinType type, String name, String alias, FilterExpression condition) {
        this.type = type;
        this.name = name;
        this.alias = alias;
        this.condition = condition;
    }

    public JoinType getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    /** The alias where there is one, else the name: the prefix columns of this table carry. */
    public String getQualifier() {
        return alias != null ? alias : name;
    }

    public FilterExpression getCondition() {
        return condition;
    }
}
