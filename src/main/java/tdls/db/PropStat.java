/*
 * Prepares once per connection eight PL/SQL call blocks, four of get_gen_property and four of
 * get_img_property, which differ only in how many ids are bound; the rest are fixed to 0.
 */
package tdls.db;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * The prepared calls of the database's property functions for one connection:
 * parameter 1 is the result, 2 the search name, 3 uid, 4 pid, 5 fid
 */
public class PropStat {

    public CallableStatement cstmtGetGenerProperty0;
    public CallableStatement cstmtGetGenerProperty1;
    public CallableStatement cstmtGetGenerProperty2;
    public CallableStatement cstmtGetGenerProperty3;
    public CallableStatement cstmtGetImageProperty0;
    public CallableStatement cstmtGetImageProperty1;
    public CallableStatement cstmtGetImageProperty2;
    public CallableStatement cstmtGetImageProperty3;

    public PropStat(Connection c) throws SQLException {
        // With a suffix of k, the call binds the first k of uid, pid and fid and passes 0 for the
        // rest, so the 0 variant sets only parameters 1 and 2.
        cstmtGetGenerProperty0 = c.prepareCall(call("get_gen_property", "?,0,0,0"));
        cstmtGetGenerProperty1 = c.prepareCall(call("get_gen_property", "?,?,0,0"));
        cstmtGetGenerProperty2 = c.prepareCall(call("get_gen_property", "?,?,?,0"));
        cstmtGetGenerProperty3 = c.prepareCall(call("get_gen_property", "?,?,?,?"));
        cstmtGetImageProperty0 = c.prepareCall(call("get_img_property", "?,0,0,0"));
        cstmtGetImageProperty1 = c.prepareCall(call("get_img_property", "?,?,0,0"));
        cstmtGetImageProperty2 = c.prepareCall(call("get_img_property", "?,?,?,0"));
        cstmtGetImageProperty3 = c.prepareCall(call("get_img_property", "?,?,?,?"));
    }

    private static String call(String function, String args) {
        // For example, call("get_img_property", "?,?,0,0") gives BEGIN ?:=
        // wisdom_property.get_img_property(?,?,0,0); END;.
        return new StringBuffer("BEGIN ?:= wisdom_property.").append(function)
                .append("(").append(args).append("); END;").toString();
    }
}
