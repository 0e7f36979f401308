package tdls.db;

import java.util.Date;

/**
 * A row of two dates and a string
 */
public class DateStringContainer {
    /**
     * dt1 and dt2 take the first and second date column.
     */
    public Date dt1;
    public Date dt2;
    public String string;
}
