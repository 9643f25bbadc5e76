/*
 * Manages the per-instance database tables of a login module, where every table name ends in the
 * instance number mid. install and uninstall create and drop the same eight tables for one
 * instance. init keeps the connection that the contract methods and their helpers use, so it must
 * run before them. Logins link to a contract through cid, and radius_pair_<mid>.id and
 * user_alias_<mid>.login_id hold a login's id, which is how export and deletion reach a login's
 * pairs and aliases.
 */
package seltevo.billing.server.call;

import seltevo.billing.server.ModuleBase;
import seltevo.billing.server.util.Utils;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class Module extends ModuleBase {

    /**
     * IF NOT EXISTS lets install run again for the same mid without failing; e.g. mid 4 gives
     * user_alias_4, user_login_4, nas_4 and so on.
     */
    public void install(Connection con, int mid) throws SQLException {
        String query = null;
        query = new StringBuffer()
        .append("CREATE TABLE IF NOT EXISTS user_alias_").append(mid)
        .append("( login_id int(11) NOT NULL default '0',")
        .append("login_alias  char(128) NOT NULL default '',")
        .append("UNIQUE KEY alias (login_alias) )")
        .toString();
        con.prepareStatement(query).executeUpdate();

        // login is unique, so a login number appears only once per instance. rp_mode and
        // realm_group have no default, so inserts into this table must supply them.
        query = new StringBuffer()
        .append("CREATE TABLE IF NOT EXISTS user_login_").append(mid)
        .append("( id int(11) NOT NULL auto_increment,")
        .append("cid int(11) NOT NULL default '0',")
        .append("login int(11) NOT NULL default '0',")
        .append("pswd char(32) NOT NULL default '',")
        .append("date1 date default NULL,")
        .append("date2 date default NULL,")
        .append("status tinyint(4) NOT NULL default '0',")
        .append("session smallint(6) NOT NULL default '0',")
	    .append("rp_mode TINYINT NOT NULL,")
	    .append("realm_group varchar(20) NOT NULL,")
        .append("comment char(255) NOT NULL default '',")
        .append("PRIMARY KEY  (id),")
        .append("UNIQUE KEY login ( login ),")
        .append("KEY date1 ( date1 ),")
        .append("KEY date2 ( date2 ) )")
        .toString();
        con.prepareStatement(query).executeUpdate();

        // ipaddr stores the address as an unsigned number, the form the NAS update action binds
        // with setLong, and vendor holds a positive code from the vendors setting or 0.
        query = new StringBuffer()
        .append("CREATE TABLE IF NOT EXISTS nas_").append(mid)
        .append("( id int(11) NOT NULL auto_increment,")
        .append(" identifier varchar(32) NOT NULL default '',")
        .append(" secret varchar(16) NOT NULL default '',")
        .append(" ipaddr int(10) unsigned NOT NULL default '0',")
        .append(" type tinyint(4) NOT NULL default '0',")
        .append(" date1 date default NULL,")
        .append(" date2 date default NULL,")
        .append(" comment varchar(255) NOT NULL default '',")
        .append(" config_id int(11) NOT NULL default '0', ")
        .append(" vendor int(11) NOT NULL default '0', ")
        .append(" PRIMARY KEY  (id) )")
        .toString();
        con.prepareStatement(query).executeUpdate();

        query = new StringBuffer()
        .append("CREATE TABLE IF NOT EXISTS nas_config_").append(mid)
        .append("( id int(11) NOT NULL auto_increment,")
        .append(" nas_id int(11) NOT NULL default '0',")
        .append(" dt datetime NOT NULL default '0000-00-00 00:00:00',")
        .append(" title varchar(150) NOT NULL default '',")
        .append(" uid int(11) NOT NULL default '0',")
        .append(" config text NOT NULL,")
        .append(" PRIMARY KEY  (id) )")
        .toString();
        con.prepareStatement(query).executeUpdate();

        // Only a plain index is put on id, so one login can own many pairs, and a delete by id
        // removes them all.
        query = new StringBuffer()
        .append("CREATE TABLE IF NOT EXISTS radius_pair_").append(mid)
        .append("( id int(11) NOT NULL default '0',")
        .append("pair_name char(50) NOT NULL default '', ")
        .append("pair_value char(255) NOT NULL default '', ")
        .append("pair_realm char(15) NOT NULL default '', ")
        .append("KEY id (id) )")
        .toString();
        con.createStatement().executeUpdate(query);

        query = new StringBuffer()
        .append("CREATE TABLE IF NOT EXISTS user_login_limit_")
        .append(mid)
        .append("( id int(10) unsigned NOT NULL auto_increment, ")
        .append("num int(11) unsigned default '0', ")
        .append("lid int(10) unsigned NOT NULL default '0', ")
        .append("sid int(10) unsigned NOT NULL default '0', ")
        .append("param1 int(10) unsigned NOT NULL default '0', ")
        .append("param2 int(10) unsigned NOT NULL default '0', ")
        .append("date1 date default NULL, ")
        .append("date2 date default NULL, ")
        .append("comment varchar(255) NOT NULL default '', ")
        .append("type_con int(1) unsigned NOT NULL default '0', ")
        .append("PRIMARY KEY  (id), ")
        .append("KEY lid ( lid ) )")
        .toString();

        con.prepareStatement(query).executeUpdate();

        query = new StringBuffer()
        .append("CREATE TABLE IF NOT EXISTS user_login_condition_")
        .append(mid)
        .append(" ( llid int(11) NOT NULL default '0', ")
        .append(" hh int(11) NOT NULL default '0', ")
        .append(" dw int(11) NOT NULL default '0', ")
        .append(" dm int(11) NOT NULL default '0', ")
        .append(" mm int(11) NOT NULL default '0', ")
        .append(" KEY llid ( llid ) )")
        .toString();

        con.prepareStatement(query).executeUpdate();

        query = new StringBuffer()
        .append("CREATE TABLE IF NOT EXISTS user_login_address_").append(mid)
        .append(" ( lid int(11) NOT NULL default '0', cid int(11) NOT NULL default '0', ")
        .append(" cityid int(11) NOT NULL default '0', areaid int(11) NOT NULL default '0', ")
        .append(" streetid int(11) NOT NULL default '0', house int(11) NOT NULL default '0', ")
        .append(" frac varchar(10) NOT NULL default '', korpus int(11) NOT NULL default '0', ")
        .append(" flat int(11) NOT NULL default '0', quarterid int(11) NOT NULL default '0', ")
        .append(" pod int(11) NOT NULL default '0', floor int(11) NOT NULL default '0', ")
        .append(" address text NOT NULL, comment varchar(255) NOT NULL default '', ")
        .append(" KEY lid ( lid ) )")
        .toString();
        con.prepareStatement(query).executeUpdate();
    }

    /**
     * Drops the same eight tables that install creates; IF EXISTS lets it succeed when some are
     * already gone.
     */
    public void uninstall(Connection con, int mid) throws SQLException {
        String query = null;
        query = new StringBuffer()
        .append("DROP TABLE IF EXISTS user_alias_").append(mid)
        .toString();
        con.prepareStatement(query).executeUpdate();

        query = new StringBuffer()
        .append("DROP TABLE IF EXISTS user_login_").append(mid)
        .toString();
        con.prepareStatement(query).executeUpdate();

        query = new StringBuffer()
        .append("DROP TABLE IF  EXISTS nas_").append(mid)
        .toString();
        con.prepareStatement(query).executeUpdate();

        query = new StringBuffer()
        .append("DROP TABLE IF  EXISTS nas_config_").append(mid)
        .toString();
        con.prepareStatement(query).executeUpdate();

        query = new StringBuffer()
        .append("DROP TABLE IF EXISTS radius_pair_").append(mid)
        .toString();
        con.createStatement().executeUpdate(query);

        query = new StringBuffer()
        .append("DROP TABLE IF EXISTS user_login_condition_")
        .append(mid)
        .toString();
        con.prepareStatement(query).executeUpdate();

        query = new StringBuffer()
        .append("DROP TABLE IF EXISTS user_login_limit_")
        .append(mid)
        .toString();
        con.prepareStatement(query).executeUpdate();

        query = new StringBuffer()
        .append("DROP TABLE IF EXISTS user_login_address_")
        .append(mid)
        .toString();
        con.prepareStatement(query).executeUpdate();

    }

    /**
     * Every query in this class runs on the connection stored here.
     */
    public void init(Connection con) throws SQLException {
        this.con = con;
    }

    /**
     * Sets the end date of every login of contract cid; e.g. cid 10 with mid 2 updates all
     * user_login_2 rows where cid is 10. The statement is closed after the single update.
     */
    public void closeContract(int cid, int mid, Date date) throws SQLException {
        query = new StringBuffer()
        .append("UPDATE user_login_").append(mid)
        .append(" SET date2=? WHERE cid=?")
        .toString();
        PreparedStatement ps = con.prepareStatement( query );
        ps.setDate(1,date);
        ps.setInt(2,cid);
        ps.executeUpdate();
        ps.close();
    }

	public void reportData(Node node, int cid, int sid, String d1, String d2) throws SQLException {
	}

    /**
     * The user_login_<mid> rows of contract cid are added to tables, and each element of the
     * returned vector is used as a login id to add that login's pairs and aliases.
     */
    public void serializeContract(int cid, int mid, Element tables) throws SQLException {
        String cidStr = String.valueOf(cid);
        Vector lids = Utils.addItemsFromRS(con, tables, new StringBuffer().append("user_login_").append(mid).toString(),
                                           "cid", cidStr, "id");
        for (int i=0; i<lids.size(); i++) {
            String lid = (String) lids.get(i);
            addLoginOptions( tables, lid, mid );
        }
    }

    /**
     * The two tables key the login differently: radius pairs by id and aliases by login_id, both
     * holding the user_login id.
     */
    protected void addLoginOptions(Element tables, String lid, int mid ) throws SQLException {
        Utils.addItemsFromRS(con, tables,
                             new StringBuffer()
                             .append("radius_pair_").append(mid)
                             .toString(),
                             "id", lid, null);
        Utils.addItemsFromRS(con, tables,
                             new StringBuffer()
                             .append("user_alias_").append(mid)
                             .toString(),
                             "login_id", lid, null);
    }

    /**
     * The login rows are removed first, and the returned vector supplies the login ids whose pairs
     * and aliases are then removed, since those rows carry no contract number of their own.
     */
    public void deleteContract(int cid, int mid) throws SQLException {
        Vector lids = Utils.deleteRowsFromTable(con,
                                                new StringBuffer()
                                                .append("user_login_").append(mid)
                                                .toString(),
                                                "cid", String.valueOf(cid), "id");
        int size = lids.size();
        for (int i=0; i<size; i++) {
            String lid = (String) lids.get(i);
            deleteLoginData(lid, mid);
        }
    }

    /**
     * Removes the same two kinds of rows that addLoginOptions exports, matched on the same
     * columns.
     */
    protected void deleteLoginData(String lid, int mid) throws SQLException {
        Utils.deleteRowsFromTable(con,
                                  new StringBuffer()
                                  .append("radius_pair_").append(mid)
                                  .toString(),
                                  "id", lid, null);
        Utils.deleteRowsFromTable(con,
                                  new StringBuffer()
                                  .append("user_alias_").append(mid)
                                  .toString(),
                                  "login_id", lid, null);
    }

}
