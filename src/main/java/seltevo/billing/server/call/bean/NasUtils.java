/*
 * Reads the per-module NAS tables, named nas_ plus the module id, over a caller-supplied JDBC
 * connection. loadNasIp fills an id-to-IP-text map that getNasIp then answers from; loadNasList
 * builds NAS objects, optionally only those valid on a date; loadConfig attaches the matching
 * nas_config_ row to one NAS. Errors in the database calls are printed and swallowed, so callers
 * get an empty or partial result rather than an exception.
 */
package seltevo.billing.server.call.bean;

import seltevo.billing.server.util.DefaultServerSetup;
import seltevo.billing.server.util.TimeUtils;
import seltevo.billing.server.util.Utils;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Vector;

public class NasUtils
{

    private Connection con;
    private int mid;

    /**
     * Integer NAS id to IP text, filled only by loadNasIp and empty until then.
     */
    private HashMap nasIp = new HashMap();

    public NasUtils(Connection con, int mid)
    {
        this.con = con;
        this.mid = mid;
    }

    public void loadNasIp()
    {
        try
        {
            String query = new StringBuffer()
                .append("SELECT id, ipaddr FROM nas_")
                .append(mid)
                .toString();

            ResultSet rs = con.prepareStatement(query).executeQuery();

            while (rs.next())
            {
                nasIp.put(new Integer(rs.getInt(1)), Utils.convertIpToString(rs.getLong(2)));
            }
            rs.getStatement().close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Returns "-" for ids not in the map, which is every id if loadNasIp has not run or failed.
     */
    public String getNasIp(int id)
    {
        String result = (String) nasIp.get(new Integer(id));
        if (result == null)
            result = "-";

        return result;
    }

    public Vector loadNasList(Calendar date)
    {
        Vector result = new Vector();

        try
        {

            PreparedStatement ps = null;

            StringBuffer query = new StringBuffer("SELECT * FROM nas_");
            query.append(mid);
            // With a date, keeps rows whose range covers it, where a null date1 or date2 means no
            // bound on that side: for date the 15th, a row with date1 the 1st and date2 null is
            // kept, while one with date2 the 10th is dropped. All four placeholders take the same
            // converted date; without a date every row is returned.
            if (date != null)
            {
                query.append(" WHERE ( (date1 IS NULL) OR ( ? IS NULL ) OR (date1 <= ? ) ) ");
                query.append("AND ( (date2 IS NULL) OR ( ? IS NULL ) OR (date2 >= ? ) ) ");

                ps = con.prepareStatement(query.toString());
                Date dt = TimeUtils.convertCalendarToSqlDate(date);

                ps.setDate(1, dt);
                ps.setDate(2, dt);
                ps.setDate(3, dt);
                ps.setDate(4, dt);
            }
            else
            {
                ps = con.prepareStatement(query.toString());
            }

            ResultSet rs = ps.executeQuery();

            NAS nas;
            while (rs.next())
            {
                nas = new NAS();
                nas.init(rs.getInt("id"), rs.getLong("ipaddr"), rs.getString("identifier"), rs.getInt("vendor"), rs.getString("secret"), rs.getInt("config_id"));

                result.add(nas);
            }
            ps.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return result;
    }

    public void loadConfig(NAS nas)
    {
        // Both ids are needed to name the table and pick the row; without them nothing is queried
        // and the NAS keeps whatever config it had.
        if (mid<0 || nas.getConfigId()<0)
        {
            System.err.println("Error in NAS.loadConfig() mid < 0 or configId < 0");
            return;
        }
        try
        {
            String query = new StringBuffer()
                .append("SELECT config FROM nas_config_")
                .append(mid)
                .append(" WHERE id=?")
                .toString();

            PreparedStatement ps = con.prepareStatement(query);
            ps.setInt(1, nas.getConfigId());
            ResultSet rs = ps.executeQuery();
            // If no row matches, setConfig is not called, so a NAS with no config set keeps none
            // and NAS.getConfig returns a fresh default.
            if (rs.next())
            {
                nas.setConfig( new DefaultServerSetup(rs.getString(1), "\r\n") );
            }
            ps.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
