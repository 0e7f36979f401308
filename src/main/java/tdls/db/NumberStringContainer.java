package tdls.db;

/**
 * A row of a number and a string
 */
public class NumberStringContainer {
    /**
     * The first column gives the number and the second gives the string.
     */
    public int number;
    public String string;
}
