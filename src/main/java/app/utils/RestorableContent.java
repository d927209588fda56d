package app.utils;

/** Tab content that holds pending data until it is released into its saved state. */
public interface RestorableContent {

    /** Pushes pending data into the content's state. */
    void release();
}
