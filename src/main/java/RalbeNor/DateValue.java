package RalbeNor;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoField;

/** A date and time value of a query, parsed from SQL or JDBC text and formatted for AIS. */
public class DateValue {

    private static final DateTimeFormatter[] DATE_TIME_FORMATS = {
            new DateTimeFormatterBuilder().appendPattern("yyyy-MM-dd['T'][' ']HH:mm[:ss]")
                    .optionalStart().appendFraction(ChronoField.NANO_OF_SECOND, 0, 9, true).optionalEnd().toFormatter(),
            DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm:ss"), DateTimeFormatter.ofPattern("yyyyMMdd HH:mm:ss")};
    private static final String[] DATE_PATTERNS = {"yyyy-MM-dd", "MM/dd/yyyy", "yyyyMMdd"};

    private final ZonedDateTime value;

    private DateValue(ZonedDateTime value) {
        this.value = value;
    }

    /**
     * Parses a timestamp or date (a date alone gives midnight). An offset in the text is kept;
     * otherwise the value is taken in the local zone when localTime is set, else in UTC. With
     * dateOnly set, a date without a time is accepted.
     */
    public static DateValue parse(String text, boolean localTime, boolean dateOnly) throws Exception {
        String s = text.trim();
        ZoneId zone = localTime ? ZoneId.systemDefault() : ZoneOffset.UTC;
        try {
            return new DateValue(OffsetDateTime.parse(s).toZonedDateTime());
        } catch (DateTimeParseException e) {
            // no offset: try the local forms
        }
        for (DateTimeFormatter f : DATE_TIME_FORMATS) {
            try {
                return new DateValue(LocalDateTime.parse(s, f).atZone(zone));
            } catch (DateTimeParseException e) {
                // next pattern
            }
        }
        if (dateOnly) {
            for (String p : DATE_PATTERNS) {
                try {
                    return new DateValue(LocalDate.parse(s, DateTimeFormatter.ofPattern(p)).atStartOfDay(zone));
                } catch (DateTimeParseException e) {
                    // next pattern
                }
            }
        }
        throw new IllegalArgumentException("Unparsable date: " + text);
    }

    /** The instant in the local zone when localTime is set, else in UTC. */
    public static DateValue fromMillis(long millis, boolean localTime) {
        return new DateValue(Instant.ofEpochMilli(millis).atZone(localTime ? ZoneId.systemDefault() : ZoneOffset.UTC));
    }

    /** Formats with a java.time pattern. */
    public String format(String pattern) {
        return value.format(DateTimeFormatter.ofPattern(pattern));
    }
}
