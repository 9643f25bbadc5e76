/*
 * Looks up destination titles by numeric code from a per-module table named by the caller plus an
 * underscore and the module id. init supplies the connection and module id and must precede the
 * first lookup; the first getDestTitle call loads the whole table into a cache that later calls
 * read.
 */
package seltevo.billing.server.call.bean;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Hashtable;

public abstract class VoiceUtils
{

    private java.sql.Connection con;
    private int mid;
    private boolean destsInit = false;
    private Hashtable dests = new Hashtable();

    public VoiceUtils()
    {
    }

    public void init(Connection con, int mid)
    {
        this.con = con;
        this.mid = mid;
    }

    public void initDests(String table)
    {
        try
        {
            String query = new StringBuffer()
                .append("SELECT id, title FROM ")
                .append(table).append("_").append(this.mid)
                .toString();

            ResultSet rs = con.createStatement().executeQuery(query);
            while (rs.next())
            {
                dests.put(new Integer(rs.getInt(1)), rs.getString(2));
            }
            rs.getStatement().close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public abstract String getDestTitle(int code);

    protected String getDestTitle(String table, int code)
    {
        // The flag is set even if loading failed, so the table is read at most once and the table
        // argument is ignored on later calls.
        if (!this.destsInit)
        {
            this.initDests(table);
            this.destsInit = true;
        }

        Integer key = new Integer(code);
        String title = (String) dests.get(key);

        // Unknown codes get a fixed placeholder title instead of null.
        if (title == null)
        {
            title = "<Неизвестное направление>";
        }

        return title;
    }
}
