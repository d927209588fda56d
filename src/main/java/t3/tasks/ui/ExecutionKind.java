package t3.tasks.ui;

/** What a tab is about to run, as its confirmation names it. */
public enum ExecutionKind {
    /**
     * The question takes the count and then its noun: with 3 it reads "Run the job now (3
     * units)?".
     */
    JOB_EXECUTION("Run job", "Run the job now (%d %s)?");

    private final String title;
    private final String question;

    ExecutionKind(String title, String question) {
        this.title = title;
        this.question = question;
    }

    public String getTitle() {
        return title;
    }

    String describe(int count) {
        // Only exactly 1 is singular, so 0 reads "0 units".
        return String.format(question, count, count == 1 ? "unit" : "units");
    }
}
