package tdls.db;

/**
 * An edu object (eid) of a foil with its edu type (etid)
 */
public class EduTypeInfo {
    public int eid;
    public int etid;

    /**
     * The edu object id comes first, then its edu type id.
     */
    public EduTypeInfo(int eid, int etid) {
        this.eid = eid;
        this.etid = etid;
    }
}
