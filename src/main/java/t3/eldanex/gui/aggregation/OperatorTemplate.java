package t3.eldanex.gui.aggregation;

/** A named specification an operator's stage can start from. */
public class OperatorTemplate {

    /**
     * Both fields are final, so a template never changes once built.
     */
    private final String name;
    private final String specification;

    public OperatorTemplate(String name, String specification) {
        this.name = name;
        this.specification = specification;
    }

    public String getName() {
        return name;
    }

    public String getSpecification() {
        return specification;
    }
}
