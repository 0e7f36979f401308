/*
 * Turns raw result rows from a shared dbSQLCache into typed containers for education types, foils
 * and presentations. Every query passes the same useCache flag to sqlCache, and each row arrives
 * as a Vector of column values read by position. The EDU_TYPE lookups load a whole two-column
 * table as a dictionary keyed by its first column. The foil methods combine COMPONENT and ELEMENT
 * rows with per-foil calls to the get_eid stored function through getDiffEid_. The flattening
 * methods expand source presentations recursively, and getNavFoilIDs uses one of them to find the
 * first, previous, next and last foil.
 */
package tdls.db;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Types;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import kti.xml.servlet.utils.ExceptionHandler;
import kti.xml.servlet.utils.Functions;

/**
 * Database core: extracts information from <br>
 * RDBMS, caches information if necessary
 */
public class dbCachedCore {

    /**
     * Nothing in this class changes this flag, so every query passes true to the cache.
     */
    private boolean useCache = true;
    /**
     * Set once by the constructor, and every query method delegates to it, so a null here makes
     * each of those calls throw NullPointerException.
     */
    private dbSQLCache sqlCache;
    
    public dbCachedCore(dbSQLCache dbSQ){
        sqlCache = dbSQ;
    }

    public Vector executeSQL(String sql, Connection conn){
        return sqlCache.executeSQL(sql, useCache, conn);
    }

    /**
     * The dictionary maps TYPE_HANDLER to ETID, and its values are cast to Number. An unknown
     * handler name gives null, so intValue() throws NullPointerException instead of returning a
     * default.
     */
    public int getEtidFromHandler(String hName, Connection conn) {
          String sql = "SELECT TYPE_HANDLER, ETID FROM EDU_TYPE";
          Hashtable h = sqlCache.executeSQLDict(sql,  useCache, conn);
          return ((Number)h.get(hName)).intValue();
    }

    /**
     * Same lookup keyed by TYPE_NAME; getFoils and its siblings rely on it to resolve "THUMBNAIL",
     * so a missing row there makes them throw.
     */
    public int getEtidFromType_(String tName, Connection conn) {
          String sql = "SELECT TYPE_NAME, ETID FROM EDU_TYPE";
          Hashtable h = sqlCache.executeSQLDict(sql,  useCache, conn);
          return ((Number)h.get(tName)).intValue();
      }

    /**
     * The dictionary is keyed by ETID and probed with a Double, so a hit needs Double keys in the
     * dictionary (etid 7 is looked up as 7.0). A miss or a null handler returns "".
     */
    public String getHandler_(int etid, Connection conn) {
        String sql = "SELECT ETID, TYPE_HANDLER FROM EDU_TYPE";
        Hashtable h = sqlCache.executeSQLDict(sql,  useCache, conn);
        Double etidI = new Double(etid);
        String th = ((String)h.get(etidI));
        if (th==null)
            th="";
        return th;
    }

    public String getEduTypeName_(int etid, Connection conn) {
        String sql = "SELECT ETID, TYPE_NAME FROM EDU_TYPE";
        Hashtable h = sqlCache.executeSQLDict(sql,  useCache, conn);
        Double etidI = new Double(etid);
        String th = ((String)h.get(etidI));
        if (th==null)
            th="";
        return th;
    }

    /**
     * For each ETID other than 0, in POSITION order, asks get_eid whether foil id has an object of
     * that type. Types whose handler is HANDLER_IMAGE ask for resolution "160x120" (area 19200),
     * and the rest ask for "none" (0). Only a nonzero result is added, so the container lists just
     * the types the foil has. The cost is one stored call per education type per foil.
     */
    public EduTypeContainer fillEduTypesForFoil(int id, Connection conn) {
        EduTypeContainer edc = new EduTypeContainer();
        int eid = 0;
        String handler = "";
        String sql = "SELECT ETID, TYPE_HANDLER FROM EDU_TYPE WHERE ETID<>0 ORDER BY POSITION";
        Vector v = sqlCache.executeSQL(sql, useCache, conn);
        for (int i = 0; i < v.size(); i++) {
            Vector vi = (Vector) v.elementAt(i);
            int etid = Functions.object2Int(vi.elementAt(0));
            Object o = vi.elementAt(1);
            // A NULL TYPE_HANDLER becomes "", so the equals check below cannot throw.
            if (o != null)
                handler = (String) o;
            else
                handler = "";
            if (handler.equals("HANDLER_IMAGE"))
                eid = getDiffEid_(id,etid,"160x120", conn);
            else
                eid = getDiffEid_(id,etid,"none", conn);
            if (eid != 0) {
                EduTypeInfo eti = new EduTypeInfo(eid,etid);
                edc.etids.addElement(eti);
            }
        }
        return edc;
    }
    /**
     * Delegates to fillEduTypesForFoil and returns exactly its result.
     */
    public EduTypeContainer fillEduTypesForThumbs(int id, Connection conn) {
        return fillEduTypesForFoil(id, conn);
    }

    /**
     * Uses the overload that takes a connection string and driver name rather than a Connection.
     * It returns the second selected column of the first row, or null when the query returns no
     * rows.
     */
    public byte[] getBlob_(String sql, String connectionString,String driverName) {
          byte b[] = null ;
          Vector v = sqlCache.executeSQL(sql,  useCache, connectionString, driverName);
          if (v.size()>0) {
              b = (byte[]) ((Vector)v.elementAt(0)).elementAt(1);
          }
          return b;
    }

    /**
     * Static and uncached: each call runs the PL/SQL block get_eid(fid, etid, 1, area) and returns
     * its numeric result. Any exception is passed to ExceptionHandler and yields 0, the same value
     * as "no object".
     */
    public static int getDiffEid_(int fid, int etid, String resolution, Connection c){
        String txtCall = "";
        int returnValue = 0;


        CallableStatement cs = null;
        try {
            int iresolution = 0;
            // The resolution text maps as follows: "min" gives -1, "max" gives Integer.MAX_VALUE,
            // null or "none" gives 0, and "WxH" gives W*H, so "160x120" becomes 19200.
            if (resolution != null) {
                if (resolution.equalsIgnoreCase("min"))
                    iresolution = -1;
                else if (resolution.equalsIgnoreCase("max"))
                    iresolution = Integer.MAX_VALUE;
                else if (!resolution.equalsIgnoreCase("none")) {
                    try {
                        // With no "x" (for example the "" that the foil lists pass), indexOf
                        // returns -1, substring(0, -1) throws, and the catch falls back to 0. The
                        // product uses int arithmetic, so very large sizes wrap around.
                        int n = resolution.indexOf("x");
                        int i0 = Integer.parseInt(resolution.substring(0, n));
                        int i1 = Integer.parseInt(resolution.substring(n + 1));
                        iresolution = i0 * i1;
                    } catch (Exception e) {
                        iresolution = 0;
                    }
                }
            }


            // Every appended value is an int, so the call text contains only digits, commas and
            // signs.
            txtCall =
                    new StringBuffer("BEGIN ?:= wisdom_eduobject.get_eid(")
                            .append(fid).append(",").append(etid).append(",1,").
                            append(iresolution).append("); END;").toString();
            cs = c.prepareCall(txtCall);
            // Index 1 is the "?" before ":=", which receives the function result.
            cs.registerOutParameter(1, Types.NUMERIC);
            cs.execute();
            returnValue = cs.getInt(1);
            // Closes the statement on the success path; when a step fails, the catch below closes
            // it instead.
            cs.close();
        } catch (Exception e) {
            ExceptionHandler.handleException(e, "getDiffEid_");
            try {
                if (cs != null)
                    cs.close();
            } catch (Exception ce) {
                ExceptionHandler.handleException(ce, "getDiffEid_");
            }
        }
        return returnValue;
    }
    /**
     * Lists the visible foils of presentation id in FOIL_NUMBER order. Rows with a nonzero HIDDEN
     * column are skipped, which is why isHidden is always false. Each kept row costs one get_eid
     * call for its thumbnail id plus the calls made by fillEduTypesForFoil.
     */
    public Vector getFoils(int id, Connection conn) {
        int thEtid = getEtidFromType_("THUMBNAIL",conn);
        Vector results = new Vector();
        String sql = new StringBuffer("SELECT C.ID, E.TITLE, E.ELEMENT_TYPE, C.HIDDEN, C.SOURCE_ID FROM COMPONENT C, ELEMENT E WHERE C.ID = E.ID AND C.PRESENTATION_ID=")
                .append(id)
                .append(" ORDER BY C.FOIL_NUMBER")
                .toString();

        Vector v = sqlCache.executeSQL(sql, useCache, conn);
        for (int i = 0; i < v.size(); i++) {
            Vector vi = (Vector) v.elementAt(i);
            // Column 3 is C.HIDDEN, and only 0 counts as visible.
            if (Functions.object2Int(vi.elementAt(3)) == 0) {
                FoilInfoContainer cdc = new FoilInfoContainer();
                cdc.id = Functions.object2Int(vi.elementAt(0));
                // Passing "" makes getDiffEid_ use resolution 0.
                cdc.thId = getDiffEid_(cdc.id,thEtid,"",conn);
                EduTypeContainer etc = fillEduTypesForFoil(cdc.id, conn);
                cdc.title = (String) vi.elementAt(1);
                cdc.isHidden = false;
                cdc.elementType = Functions.object2Int(vi.elementAt(2));
                cdc.etc = etc;
                cdc.source = Functions.object2Int(vi.elementAt(4));
                results.addElement(cdc);
            }
        }
        return results;
    }

    /**
     * Same as getFoils, except the SQL drops rows whose ELEMENT_TYPE is 5.
     */
    public Vector getFoilsForFirstFoil(int id, Connection conn) {
        int thEtid = getEtidFromType_("THUMBNAIL",conn);
        Vector results = new Vector();
        String sql = new StringBuffer("SELECT C.ID, E.TITLE, E.ELEMENT_TYPE, C.HIDDEN, C.SOURCE_ID FROM COMPONENT C, ELEMENT E WHERE ELEMENT_TYPE <> ")
                .append(5)
                .append(" AND C.ID = E.ID AND C.PRESENTATION_ID=")
                .append(id)
                .append(" ORDER BY C.FOIL_NUMBER")
                .toString();

        Vector v = sqlCache.executeSQL(sql, useCache, conn);
        for (int i = 0; i < v.size(); i++) {
            Vector vi = (Vector) v.elementAt(i);
            if (Functions.object2Int(vi.elementAt(3)) == 0) {
                FoilInfoContainer cdc = new FoilInfoContainer();
                cdc.id = Functions.object2Int(vi.elementAt(0));
                cdc.thId = getDiffEid_(cdc.id,thEtid,"",conn);
                EduTypeContainer etc = fillEduTypesForFoil(cdc.id, conn);
                cdc.title = (String) vi.elementAt(1);
                cdc.isHidden = false;
                cdc.elementType = Functions.object2Int(vi.elementAt(2));
                cdc.etc = etc;
                cdc.source = Functions.object2Int(vi.elementAt(4));
                results.addElement(cdc);
            }
        }
        return results;
    }

    /**
     * Same query and filtering as getFoils, with edu types filled through fillEduTypesForThumbs.
     */
    public Vector getFoilsForThumbs(int id, Connection conn) {
        Vector results = new Vector();
        int thEtid = getEtidFromType_("THUMBNAIL",conn);
          String sql = new StringBuffer("SELECT C.ID, E.TITLE, E.ELEMENT_TYPE, C.HIDDEN, C.SOURCE_ID FROM COMPONENT C, ELEMENT E WHERE C.ID = E.ID AND C.PRESENTATION_ID=")
                  .append(id)
                  .append(" ORDER BY C.FOIL_NUMBER")
                  .toString();
        Vector v = sqlCache.executeSQL(sql,  useCache, conn);
        for (int i = 0; i < v.size(); i++) {
            Vector vi = (Vector) v.elementAt(i);
            if (Functions.object2Int(vi.elementAt(3)) == 0) {
                FoilInfoContainer cdc = new FoilInfoContainer();
                cdc.id = Functions.object2Int(vi.elementAt(0));
                cdc.thId = getDiffEid_(cdc.id,thEtid,"",conn);
                EduTypeContainer etc = fillEduTypesForThumbs(cdc.id, conn);
                cdc.title = (String) vi.elementAt(1);
                cdc.isHidden = false;
                cdc.elementType = Functions.object2Int(vi.elementAt(2));
                cdc.etc = etc;
                cdc.source = Functions.object2Int(vi.elementAt(4));
                results.addElement(cdc);
            }
        }
        return results;
    }

    /**
     * The caller's SQL must select a Date, a Date and a String in that order; any other column
     * types make the casts throw ClassCastException.
     */
    public Vector getMultiDateString_(Connection connection, String sql) {
        Vector vc = new Vector();
        Vector v = sqlCache.executeSQL(sql, useCache, connection);
        for (int i = 0; i < v.size(); i++) {
            Vector vi = (Vector) v.elementAt(i);
            DateStringContainer dtd = new DateStringContainer();
            dtd.dt1 = (Date) vi.elementAt(0);
            dtd.dt2 = (Date) vi.elementAt(1);
            dtd.string = (String) vi.elementAt(2);
            vc.addElement(dtd);
        }
        return vc;
    }

    /**
     * The SQL must select two numeric columns followed by a string column.
     */
    public Vector getMulti2NumbersString_(Connection connection, String sql) {
        Vector vr = new Vector();
        Vector v = sqlCache.executeSQL(sql,  useCache, connection);
        for (int i = 0; i < v.size(); i++) {
           Vector vi = (Vector)v.elementAt(i);
           NumbersStringContainer nsc = new NumbersStringContainer();
           nsc.number1 = Functions.object2Int(vi.elementAt(0));
           nsc.number2 = Functions.object2Int(vi.elementAt(1));
           nsc.string  = (String) vi.elementAt(2);
           vr.addElement(nsc);
        }
        return vr;
    }

    /**
     * The SQL must select a numeric column followed by a string column.
     */
    public Vector getMultiNumberString_(Connection connection, String sql) {
        Vector vr = new Vector();
        Vector v = sqlCache.executeSQL(sql,  useCache, connection);
        for (int i = 0; i < v.size(); i++) {
            Vector vi = (Vector)v.elementAt(i);
            NumberStringContainer nsc = new NumberStringContainer();
            nsc.number = Functions.object2Int(vi.elementAt(0));
            nsc.string = (String) vi.elementAt(1);
            vr.addElement(nsc);
        }
        return vr;
    }

    /**
     * Only the first column of each row is kept; any other selected columns are ignored.
     */
    public Vector getMultiString_(Connection connection, String sql) {
        Vector result = new Vector();
        Vector v = sqlCache.executeSQL(sql,  useCache, connection);
        for (int i = 0; i < v.size(); i++) {
            Vector vi = (Vector) v.elementAt(i);
            String st = (String)vi.elementAt(0);
            result.addElement(st);
        }
        return result;
    }

    /**
     * The SQL must select three string columns; each row becomes one container.
     */
    public Vector getMultiThreeString_(Connection connection, String sql) {
        Vector result = new Vector();
        Vector v = sqlCache.executeSQL(sql,  useCache, connection);
        for (int i = 0; i < v.size(); i++) {
            Vector vi = (Vector) v.elementAt(i);
            ThreeStringContainer tsc = new ThreeStringContainer();
            tsc.st1 = (String) vi.elementAt(0);
            tsc.st2 = (String) vi.elementAt(1);
            tsc.st3 = (String) vi.elementAt(2);
            result.addElement(tsc);
        }
        return result;
    }

    /**
     * Builds a result with the first (n1), previous (n2), next (n3) and last (n4) foil ids around
     * foil id in the flattened list. For the list [10,20,30] and id 10, the result is n1=10,
     * n2=10, n3=20, n4=30, because the first and last foils point to themselves. If id is absent,
     * n2 and n3 keep the container's defaults. An empty list returns the container untouched.
     */
    public FourNumbersContainer getNavFoilIDs(int pid, int id, Connection conn) {
        FourNumbersContainer fnc = new FourNumbersContainer();
        Vector v = getPresentationComponentsFlatWithoutEduTypes(pid, conn);
        if (v.size() == 0)
            return fnc;
        fnc.n1 = ((FoilInfoContainer) v.elementAt(0)).id;
        fnc.n4 = ((FoilInfoContainer) v.elementAt(v.size() - 1)).id;
        for (int i = 0; i < v.size(); i++) {
            FoilInfoContainer fic = (FoilInfoContainer) v.elementAt(i);
            if (fic.id == id) {
                if (i != 0)
                    fnc.n2 = ((FoilInfoContainer) v.elementAt(i - 1)).id;
                else
                    fnc.n2 = fnc.n1;
                if (i < v.size() - 1)
                    fnc.n3 = ((FoilInfoContainer) v.elementAt(i + 1)).id;
                else
                    fnc.n3 = fnc.n4;
            }
        }
        return fnc;
    }

    /**
     * Returns the first column of the first row, or 0 when there are no rows.
     */
    public int getNumber_(Connection connection, String sql) {
           int result = 0;
           Vector v = sqlCache.executeSQL(sql,  useCache, connection);
           if (v.size()>0) {
               Vector vi = (Vector) v.elementAt(0);
               result = Functions.object2Int(vi.elementAt(0));
           }
           return result;
       }

    /**
     * Every row overwrites the result, so the last row wins; with no rows the result is 0 and "".
     */
    public NumberStringContainer getNumberString_(Connection connection, String sql) {
          NumberStringContainer vr = new NumberStringContainer();
          vr.number = 0;
          vr.string = "";
          Vector v = sqlCache.executeSQL(sql,  useCache, connection);
          for (int i = 0; i < v.size(); i++) {
              Vector vi = (Vector) v.elementAt(i);
              vr.number = Functions.object2Int(vi.elementAt(0));
              vr.string = (String) vi.elementAt(1);
          }
          return vr;
      }

    /**
     * Element types 3, 4 and 5 are kept as they are. Any other foil with a nonzero source is
     * replaced, in place, by the flattened foils of that source presentation, so the order follows
     * FOIL_NUMBER at each level. The recursion goes as deep as the chain of sources.
     */
    public Vector getPresentationComponentsFlat(int id, Connection conn) {
        Vector cdcs = getFoils(id, conn);
        Vector result = new Vector();
        Enumeration e = cdcs.elements();
        while (e.hasMoreElements()) {
            FoilInfoContainer cdc = (FoilInfoContainer) e.nextElement();
            if (cdc.elementType == 3
                    || cdc.elementType == 4
                    || cdc.elementType == 5)
                result.addElement(cdc);
            else {
                if (cdc.source != 0) {
                    Vector tmpRes = getPresentationComponentsFlat(cdc.source,
                            conn);
                    Enumeration te = tmpRes.elements();
                    while (te.hasMoreElements())
                        result.addElement(te.nextElement());
                }
            }
        }
        return result;
    }

    /**
     * Parameters: "id" is id of the Presentation.
     * Returns Vector of one {FoilInfoContainer cdc} or empty Vector if there are
     * not folders in the Foils.
     */
    public Vector getPrFFF(int id, Connection conn) {
        // Returns as soon as it has one element, either the first foil of type 3, 4 or 5, or the
        // first flattened foil of the first source that expands to anything. A source that
        // flattens to nothing is skipped and the scan goes on.
        Vector cdcs = getFoilsForFirstFoil(id, conn);
        Vector result = new Vector();
        Enumeration e = cdcs.elements();
        while (e.hasMoreElements()) {
            FoilInfoContainer cdc = (FoilInfoContainer) e.nextElement();
            if (cdc.elementType == 3
                    || cdc.elementType == 4
                    || cdc.elementType == 5) {
                result.addElement(cdc);
                return result;
            } else {
                if (cdc.source != 0) {
                    Vector tmpRes = getPresentationComponentsFlat(cdc.source,
                            conn);
                    Enumeration te = tmpRes.elements();
                    // The return inside the loop body means only the first expanded element is
                    // ever taken.
                    while (te.hasMoreElements()) {
                        result.addElement(te.nextElement());
                        return result;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Only types 3 and 4 are kept at the top level, but sources are expanded with
     * getPresentationComponentsFlat, so nested results can still include type 5 and come from
     * getFoils rather than getFoilsForThumbs.
     */
    public Vector getPresentationComponentsFlatForThumbnails(int id, Connection conn){
         Vector cdcs = getFoilsForThumbs(id, conn);
         Vector result = new Vector();
         Enumeration e = cdcs.elements();
        while (e.hasMoreElements()) {
            FoilInfoContainer cdc = (FoilInfoContainer) e.nextElement();
            if (cdc.elementType == 3 || cdc.elementType == 4)
                result.addElement(cdc);
            else {
                if (cdc.source != 0) {
                    Vector tmpRes = getPresentationComponentsFlat(cdc.source,
                        conn);
                    Enumeration te = tmpRes.elements();
                    while (te.hasMoreElements())
                        result.addElement(te.nextElement());
                }
            }
        }
        return result;
    }

    /**
     * Starts from getFoilsForFirstFoil, so type 5 is already excluded at the top level and only
     * types 3 and 4 are kept. Each foil still carries the edu types filled by that query. Expanded
     * sources go through getPresentationComponentsFlat and can include type 5. getNavFoilIDs
     * depends on this order.
     */
    public Vector getPresentationComponentsFlatWithoutEduTypes(int id, Connection conn) {
        Vector cdcs = getFoilsForFirstFoil(id, conn);
        Vector result = new Vector();
        Enumeration e = cdcs.elements();
        while (e.hasMoreElements()) {
            FoilInfoContainer cdc = (FoilInfoContainer) e.nextElement();
            if (cdc.elementType == 3
                    || cdc.elementType == 4) {
                result.addElement(cdc);
            } else {
                if (cdc.source != 0) {
                    Vector tmpRes = getPresentationComponentsFlat(cdc.source, conn);
                    Enumeration te = tmpRes.elements();
                    while (te.hasMoreElements())
                        result.addElement(te.nextElement());
                }
            }
        }
        return result;
    }

    /**
     * Returns the first column of the first row, or "" when there are no rows.
     */
    public String getString_(Connection connection, String sql) {
        String result = "";
        Vector v = sqlCache.executeSQL(sql,  useCache, connection);
         if (v.size()>0) {
             Vector vi = (Vector) v.elementAt(0);
             result = (String) vi.elementAt(0);
         }
        return result;
    }

    /**
     * Starts from two empty strings; each row overwrites both, so the last row wins.
     */
    public TwoStringContainer getTwoStrings_(Connection connection, String sql) {
        TwoStringContainer tsc = new TwoStringContainer("", "");
        Vector v = sqlCache.executeSQL(sql,  useCache, connection);
        for (int i = 0; i < v.size(); i++) {
            Vector vi = (Vector) v.elementAt(i);
            tsc.s1 = (String) vi.elementAt(0);
            tsc.s2 = (String) vi.elementAt(1);
        }
        return tsc;
    }

    /**
     * Reads the DATA column (the second one selected) for eid and decodes it with the platform
     * default charset. A missing row gives "".
     */
    public String getText(int eid,String connectionString, String driverName) {
            String sql =
                    new StringBuffer("SELECT DATA_SIZE, DATA FROM EDUOBJECT WHERE EID=").append(eid).toString();
            byte[] b = getBlob_(sql,connectionString,driverName);
            String results = b == null ? "" : new String(b);
            return results;
    }
}
