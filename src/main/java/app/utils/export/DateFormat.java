/*
 * Lists date formatting choices: none, ISO, locale, and six day-month-year orderings.
 */
package app.utils.export;

public enum DateFormat {
    NONE, DATE_ISO, DATE_LOCALE, DATE_MDY, DATE_DMY,
    DATE_YMD, DATE_MYD, DATE_DYM, DATE_YDM
}
