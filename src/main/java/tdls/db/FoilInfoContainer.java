package tdls.db;

/**
 * A foil (or folder) of a presentation, with its thumbnail and edu types
 */
public class FoilInfoContainer {
    public int id;
    public int thId;
    public String title;
    public boolean isHidden;
    public int elementType;
    /**
     * Edu types of the foil. The list is empty for a foil without an edu object.
     */
    public EduTypeContainer etc;
    public int source;
}
