package tdls.db;

import java.util.Vector;

/**
 * The edu types of a foil: a Vector of EduTypeInfo
 */
public class EduTypeContainer {
    public Vector etids = new Vector();
}
