package t3.tasks;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * When a saved task runs by itself: once at a date and time, or repeatedly every so many minutes,
 * hours or days from a time of day to another, on the chosen days of the week (every day when
 * none is chosen). With neither, the task runs only when started by hand.
 */
public class TaskSchedule {

    /** The unit of a repeat interval. */
    public enum Unit {
        MINUTES, HOURS, DAYS
    }

    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    /**
     * once takes precedence over repeat in nextRun and describe.
     */
    public boolean once;
    public LocalDateTime onceAt;
    public boolean repeat;
    /**
     * Below 1, a repeat never runs.
     */
    public int every = 1;
    public Unit unit = Unit.HOURS;
    public LocalTime from = LocalTime.of(0, 0);
    /**
     * A to that is not later than from makes the window run to 23:59.
     */
    public LocalTime to = LocalTime.of(23, 59);
    /**
     * An empty set means every day.
     */
    public final Set<DayOfWeek> days = EnumSet.noneOf(DayOfWeek.class);

    /**
     * The first time after the given one at which the task runs, {@code null} when it does not
     * run again. A repeat in minutes or hours starts at the from time of each chosen day and runs
     * until the to time (to the end of the day when that is not later); one in days runs at the
     * from time of every so many days (counted from 1970-01-01).
     */
    public LocalDateTime nextRun(LocalDateTime after) {
        if (once) {
            // A time of exactly after does not count; the run must be strictly later.
            return onceAt != null && onceAt.isAfter(after) ? onceAt : null;
        }
        if (!repeat || every < 1) {
            return null;
        }
        // Minutes since midnight, so 08:30 gives 510.
        int start = from.getHour() * 60 + from.getMinute();
        // When to equals from or lies before it, the window ends at minute 1439, which is 23:59.
        int end = to.isAfter(from) ? to.getHour() * 60 + to.getMinute() : 24 * 60 - 1;
        // Hours convert to minutes, so every 2 hours gives 120. DAYS does not use step.
        int step = unit == Unit.MINUTES ? every : every * 60;
        // Looks at most 367 days ahead. A day interval longer than that can find no run and give
        // null.
        for (int d = 0; d <= 366; d++) {
            LocalDate date = after.toLocalDate().plusDays(d);
            if (!days.isEmpty() && !days.contains(date.getDayOfWeek())) {
                continue;
            }
            if (unit == Unit.DAYS) {
                // Seconds and nanoseconds of from are dropped.
                LocalDateTime time = date.atTime(from.withSecond(0).withNano(0));
                // Days count from the epoch, so every 3 days means epoch days divisible by 3,
                // whatever the first day. The weekday filter applies on top.
                if (date.toEpochDay() % every == 0 && time.isAfter(after)) {
                    return time;
                }
                continue;
            }
            // Times step from the window start, so 08:00 to 12:00 every 90 minutes gives 08:00,
            // 09:30 and 11:00.
            for (int minute = start; minute <= end; minute += step) {
                LocalDateTime time = date.atTime(minute / 60, minute % 60);
                if (time.isAfter(after)) {
                    return time;
                }
            }
        }
        return null;
    }

    /** A short description, for the list of tasks. */
    public String describe() {
        if (once) {
            return onceAt == null ? "Once" : "Once at " + onceAt.format(SHOWN);
        }
        if (!repeat) {
            return "Not scheduled";
        }
        // every 1 gives the singular, such as "hour"; 3 gives "3 hours".
        String interval = every == 1 ? unit.name().toLowerCase().replaceAll("s$", "") : every + " " + unit.name().toLowerCase();
        String text = "Every " + interval + (unit == Unit.DAYS ? " at " + from : " from " + from + " to " + to);
        if (!days.isEmpty()) {
            List<String> names = new ArrayList<>();
            // MONDAY becomes "Mon". EnumSet keeps Monday-first order.
            days.forEach(day -> names.add(day.name().substring(0, 1) + day.name().substring(1, 3).toLowerCase()));
            text += " on " + String.join(", ", names);
        }
        return text;
    }

    public TaskSchedule copy() {
        // Copies through the saved form, so the day set is not shared.
        return fromSaved(toSaved());
    }

    public Map<String, Object> toSaved() {
        Map<String, Object> saved = new LinkedHashMap<>();
        saved.put("once", once);
        saved.put("onceAt", onceAt == null ? null : onceAt.toString());
        saved.put("repeat", repeat);
        saved.put("every", every);
        saved.put("unit", unit.name());
        saved.put("from", from.toString());
        saved.put("to", to.toString());
        List<String> dayNames = new ArrayList<>();
        days.forEach(day -> dayNames.add(day.name()));
        saved.put("days", dayNames);
        return saved;
    }

    public static TaskSchedule fromSaved(Map<?, ?> saved) {
        TaskSchedule schedule = new TaskSchedule();
        if (saved == null) {
            return schedule;
        }
        // Only a true Boolean counts; a missing or non-Boolean value is false.
        schedule.once = Boolean.TRUE.equals(saved.get("once"));
        schedule.onceAt = saved.get("onceAt") == null ? null : LocalDateTime.parse((String) saved.get("onceAt"));
        schedule.repeat = Boolean.TRUE.equals(saved.get("repeat"));
        // Any Number type is taken, such as an Integer or a Long from JSON.
        schedule.every = saved.get("every") == null ? 1 : ((Number) saved.get("every")).intValue();
        schedule.unit = saved.get("unit") == null ? Unit.HOURS : Unit.valueOf((String) saved.get("unit"));
        schedule.from = saved.get("from") == null ? schedule.from : LocalTime.parse((String) saved.get("from"));
        schedule.to = saved.get("to") == null ? schedule.to : LocalTime.parse((String) saved.get("to"));
        // A days value that is not a list is ignored, which leaves every day.
        if (saved.get("days") instanceof List) {
            ((List<?>) saved.get("days")).forEach(day -> schedule.days.add(DayOfWeek.valueOf((String) day)));
        }
        return schedule;
    }

    @Override
    public boolean equals(Object other) {
        // Compares the saved forms, so schedules with the same settings are equal.
        return other instanceof TaskSchedule && toSaved().equals(((TaskSchedule) other).toSaved());
    }

    @Override
    public int hashCode() {
        return Objects.hash(toSaved());
    }
}
