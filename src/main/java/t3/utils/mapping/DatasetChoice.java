package t3.utils.mapping;

/** A dataset the user can pick again for another field. */
public interface DatasetChoice {
}
