package t3.utils.datasets.display;

/** What the dataset tree shows: datasets with their fields, or the datasets alone. */
public enum ShellWindow {
    DEFAULT, DATASETS_ONLY
}
