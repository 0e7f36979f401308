package tdls.db;

/**
 * Four numbers: the first, previous, next and last foil of a presentation
 */
public class FourNumbersContainer {
    /**
     * At either end, previous or next repeats the current foil.
     */
    public int n1;
    public int n2;
    public int n3;
    public int n4;
}
