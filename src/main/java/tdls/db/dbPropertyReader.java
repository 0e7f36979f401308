/*
 * Reads string and numeric properties through callable statements kept per connection in a static
 * table. Each getter fetches or creates the PropStat for its Connection, clears the chosen
 * statement, registers output 1, and binds the name at 2 followed by uid, pid and fid as the
 * overload needs. It then executes the statement and reads output 1. An SQLException is reported
 * to ExceptionHandler and turned into a null return. Entries stay in the table until
 * disposeStatement removes them, and the table is shared by all instances, while each getter locks
 * only its own reader instance.
 */
package tdls.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Hashtable;

import kti.xml.servlet.utils.ExceptionHandler;

/**
 * Object and functions for prepared statement
 * have got properties.
 */
public class dbPropertyReader{

    /**
     * Keyed by Connection, with one PropStat per connection, and shared across all reader
     * instances.
     */
    static Hashtable statements = new Hashtable();

    public dbPropertyReader(){
    }

    /**
     * Only drops the entry for c, so a later call with that connection prepares a new PropStat.
     */
    public static void disposeStatement(Connection c){
        statements.remove(c);
    }

    /**
     * Property looked up by name only. A SQL NULL from getString and a caught SQLException both
     * return null, so callers cannot tell them apart.
     */
    public synchronized String getGeneralProperty(Connection connection,
            String searchName){
        try{
            PropStat ps = getPropStat(connection);
            // The statement is reused across calls, so old bindings are cleared first.
            ps.cstmtGetGenerProperty0.clearParameters();
            ps.cstmtGetGenerProperty0.registerOutParameter(1,Types.VARCHAR);
            ps.cstmtGetGenerProperty0.setString(2,searchName);
            ps.cstmtGetGenerProperty0.execute();
            return ps.cstmtGetGenerProperty0.getString(1);

        }
        catch(SQLException e){
            ExceptionHandler
                    .handleException(e,
                            "Exception in dbPropertyReader.getGenerProperty0");
        }
        return null;
    }

    /**
     * User-scoped variant: uid is bound at position 3.
     */
    public synchronized String getGeneralProperty(Connection connection,
            String searchName, int uid){
        try{
            PropStat ps = getPropStat(connection);
            ps.cstmtGetGenerProperty1.clearParameters();
            ps.cstmtGetGenerProperty1.registerOutParameter(1,Types.VARCHAR);
            ps.cstmtGetGenerProperty1.setString(2,searchName);
            ps.cstmtGetGenerProperty1.setInt(3,uid);
            ps.cstmtGetGenerProperty1.execute();
            return ps.cstmtGetGenerProperty1.getString(1);

        }
        catch(SQLException e){
            ExceptionHandler
                    .handleException(e,
                            "Exception in dbPropertyReader.getGenerProperty1");
        }
        return null;
    }

    /**
     * Binds uid at 3 and pid at 4, the reverse of the argument order.
     */
    public synchronized String getGeneralProperty(Connection connection,
            String searchName, int pid, int uid){
        try{
            PropStat ps = getPropStat(connection);
            ps.cstmtGetGenerProperty2.clearParameters();
            ps.cstmtGetGenerProperty2.registerOutParameter(1,Types.VARCHAR);
            ps.cstmtGetGenerProperty2.setString(2,searchName);
            ps.cstmtGetGenerProperty2.setInt(3,uid);
            ps.cstmtGetGenerProperty2.setInt(4,pid);
            ps.cstmtGetGenerProperty2.execute();
            return ps.cstmtGetGenerProperty2.getString(1);
        }
        catch(SQLException e){
            ExceptionHandler
                    .handleException(e,
                            "Exception in dbPropertyReader.getGenerProperty2");
        }
        return null;
    }

    /**
     * Binds uid at 3, pid at 4 and fid at 5; fid is bound last although it is the first int
     * argument.
     */
    public synchronized String getGeneralProperty(Connection connection,
            String searchName, int fid, int pid, int uid){
        try{
            PropStat ps = getPropStat(connection);
            ps.cstmtGetGenerProperty3.clearParameters();
            ps.cstmtGetGenerProperty3.registerOutParameter(1,Types.VARCHAR);
            ps.cstmtGetGenerProperty3.setString(2,searchName);
            ps.cstmtGetGenerProperty3.setInt(3,uid);
            ps.cstmtGetGenerProperty3.setInt(4,pid);
            ps.cstmtGetGenerProperty3.setInt(5,fid);
            ps.cstmtGetGenerProperty3.execute();
            return ps.cstmtGetGenerProperty3.getString(1);

        }
        catch(SQLException e){
            ExceptionHandler
                    .handleException(e,
                            "Exception in dbPropertyReader.getGenerProperty3");
        }
        return null;
    }

    /**
     * getInt returns 0 for SQL NULL, so a missing value comes back as Integer 0; null is returned
     * only after an SQLException.
     */
    public synchronized Integer getImageProperty(Connection connection,
            String searchName){
        try{
            PropStat ps = getPropStat(connection);
            ps.cstmtGetImageProperty0.clearParameters();
            ps.cstmtGetImageProperty0.registerOutParameter(1,Types.NUMERIC);
            ps.cstmtGetImageProperty0.setString(2,searchName);
            ps.cstmtGetImageProperty0.execute();
            return new Integer(ps.cstmtGetImageProperty0.getInt(1));
        }
        catch(SQLException e){
            ExceptionHandler
                    .handleException(e,
                            "Exception in dbPropertyReader.getImageProperty0");
        }
        return null;
    }

    /**
     * User-scoped image property, binding uid at position 3.
     */
    public synchronized Integer getImageProperty(Connection connection,
            String searchName, int uid){
        try{
            PropStat ps = getPropStat(connection);
            ps.cstmtGetImageProperty1.clearParameters();
            ps.cstmtGetImageProperty1.registerOutParameter(1,Types.NUMERIC);
            ps.cstmtGetImageProperty1.setString(2,searchName);
            ps.cstmtGetImageProperty1.setInt(3,uid);
            ps.cstmtGetImageProperty1.execute();
            return new Integer(ps.cstmtGetImageProperty1.getInt(1));

        }
        catch(SQLException e){
            ExceptionHandler
                    .handleException(e,
                            "Exception in dbPropertyReader.getImageProperty1");
        }
        return null;
    }

    /**
     * Binds uid at 3 and pid at 4, as the general-property variant does.
     */
    public synchronized Integer getImageProperty(Connection connection,
            String searchName, int pid, int uid){
        try{
            PropStat ps = getPropStat(connection);
            ps.cstmtGetImageProperty2.clearParameters();
            ps.cstmtGetImageProperty2.registerOutParameter(1,Types.NUMERIC);
            ps.cstmtGetImageProperty2.setString(2,searchName);
            ps.cstmtGetImageProperty2.setInt(3,uid);
            ps.cstmtGetImageProperty2.setInt(4,pid);
            ps.cstmtGetImageProperty2.execute();
            return new Integer(ps.cstmtGetImageProperty2.getInt(1));
        }
        catch(SQLException e){
            ExceptionHandler
                    .handleException(e,
                            "Exception in dbPropertyReader.getImageProperty2");
        }
        return null;
    }

    /**
     * Binds uid at 3, pid at 4 and fid at 5, as the general-property variant does.
     */
    public synchronized Integer getImageProperty(Connection connection,
            String searchName, int fid, int pid, int uid){
        try{
            PropStat ps = getPropStat(connection);
            ps.cstmtGetImageProperty3.clearParameters();
            ps.cstmtGetImageProperty3.registerOutParameter(1,Types.NUMERIC);
            ps.cstmtGetImageProperty3.setString(2,searchName);
            ps.cstmtGetImageProperty3.setInt(3,uid);
            ps.cstmtGetImageProperty3.setInt(4,pid);
            ps.cstmtGetImageProperty3.setInt(5,fid);
            ps.cstmtGetImageProperty3.execute();
            return new Integer(ps.cstmtGetImageProperty3.getInt(1));
        }
        catch(SQLException e){
            ExceptionHandler
                    .handleException(e,
                            "Exception in dbPropertyReader.getImageProperty3");
        }
        return null;
    }

    /**
     * Creates the PropStat on first use. If its constructor throws SQLException, nothing is cached
     * and the next call tries again.
     */
    private static PropStat getPropStat(Connection c)throws SQLException{
        PropStat ps = (PropStat)statements.get(c);
        if(ps!=null){
            return ps;
        }
        ps = new PropStat(c);
        statements.put(c,ps);
        return ps;
    }

}
