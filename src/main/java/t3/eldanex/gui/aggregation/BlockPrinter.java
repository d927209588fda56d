/*
 * Callback that writes a block through an IndentingWriter. empty writes nothing, and ofText writes
 * a single string at the current indent.
 */
package t3.eldanex.gui.aggregation;

@FunctionalInterface
public interface BlockPrinter{
    void print(IndentingWriter writer);

    static BlockPrinter empty(){
        return (writer) -> {
        };
    }

    static BlockPrinter ofText(String text){
        return (writer) -> writer.write(text);
    }
}
