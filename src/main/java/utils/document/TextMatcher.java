package utils.document;

/**
 * Specifically for text matching;
 */
@FunctionalInterface
interface TextMatcher
{
    /**
     * Receives the needle and the haystack, both already case-folded if required.
     */
    Object apply(String needle, String haystack);
}
