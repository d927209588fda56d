package t3.utils.execution.stats;

/** Names the stage of a pipeline that documents come out of or go into: its number and operator. */
public class StageData {

    private final int number;
    private final String operator;

    public StageData(int number, String operator) {
        this.number = number;
        this.operator = operator;
    }

    public int getNumber() {
        return number;
    }

    public String getOperator() {
        return operator;
    }

    @Override
    public String toString() {
        // The number is shown as given, e.g. 2 and "$match" give "stage 2 ($match)".
        return "stage " + number + " (" + operator + ")";
    }
}
