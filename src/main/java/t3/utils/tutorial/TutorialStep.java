package t3.utils.tutorial;

/** One step of a tutorial page: a title and a description (which may hold links). */
public final class TutorialStep {

    private final String title;
    private final String description;

    /**
     * Only this package creates steps; both fields stay fixed once set.
     */
    TutorialStep(String title, String description) {
        this.title = title;
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
