package tdls.db;

/**
 * A row of two strings
 */
public class TwoStringContainer {
    public String s1;
    public String s2;

    /**
     * s1 and s2 take the first and second column.
     */
    public TwoStringContainer(String s1, String s2) {
        this.s1 = s1;
        this.s2 = s2;
    }
}
