package t3.utils.query;

/**
 * The * of SELECT *: the whole document.
 */
public class ItemHelper extends Expression {
    public ItemHelper() {
        super("*");
    }

    @Override
    public String toString() {
        // Printed as * rather than in its BSON form.
        return "*";
    }
}
