package tdls.db;

/**
 * A row of three strings
 */
public class ThreeStringContainer {
    /**
     * st1 to st3 follow the column order of the query.
     */
    public String st1;
    public String st2;
    public String st3;
}
