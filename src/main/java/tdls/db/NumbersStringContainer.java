package tdls.db;

/**
 * A row of two numbers and a string
 */
public class NumbersStringContainer {
    /**
     * Columns one and two give the numbers, and column three gives the string.
     */
    public int number1;
    public int number2;
    public String string;
}
