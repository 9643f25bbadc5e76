/*
 * Builds a table of one contract's logins from the module's user_login_<mid> table, one row per
 * login with id, name, validity period, session, status and comment. A second query then fills
 * each row's alias column. The first pass collects the ids both as a comma list for the alias
 * query and in a map from id to row element, which the second pass uses to reach the rows.
 */
package seltevo.billing.server.call;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.Element;

public class ActionContractInfo extends ActionBase {
    public void doAction() throws SQLException {

        int mid = getIntParameter( "mid" , -1 );
        int cid = getIntParameter( "cid" , -1 );

        // Without both mid and cid, no table element is added at all.
        if(mid < 0 || cid < 0) return;

        Element table = createElement( rootNode, "table" );
        Element data = createElement( table, "data" );

        StringBuffer buf = new StringBuffer();
        Hashtable ids = new Hashtable(); //Список id->Element для логинов контракта

        query = new StringBuffer()
        .append("SELECT ").append("id, login, date1, date2, session, status, comment ")
        .append("FROM ").append("user_login_").append(mid).append(" ")
        .append("WHERE ").append("cid=? ")
        .append("ORDER BY ").append("login, date1")
        .toString();

        ps = getPreparedStatement(query);
        ps.setInt(1, cid);
        ResultSet rs = ps.executeQuery();

        while( rs.next() ) {
            int id = rs.getInt(1);
            Element element = createElement( data, "row" );
            element.setAttribute( "f0", String.valueOf(id) );
            element.setAttribute( "f1", rs.getString(2) );
            element.setAttribute( "f2", "" ); //Алиасы
            element.setAttribute( "f3", period( rs.getDate(3), rs.getDate(4) ) );
            element.setAttribute( "f4", rs.getString(5) );
            // Status 0 shows as allow, any other value as deny.
            element.setAttribute( "f5", rs.getInt(6) == 0 ? "allow" : "deny" );
            element.setAttribute( "f6", rs.getString(7));

            if(buf.length() > 0) buf.append(", ");
            buf.append(id);
            ids.put(new Integer(id), element);
        }
        rs.close();

        Hashtable aliases = new Hashtable();

        // With no logins the alias query is skipped, since "IN ( )" would be invalid SQL.
        if(buf.length() > 0) {
            query = new StringBuffer()
            .append("SELECT ").append("login_id, login_alias ")
            .append("FROM ").append("user_alias_").append(mid).append(" ")
            .append("WHERE ").append("login_id IN ( ").append(buf.toString()).append(" ) ")
            .append("ORDER BY ").append("login_alias")
            .toString();

            ps = getPreparedStatement(query);
            rs = ps.executeQuery();

            while(rs.next()) {
                Integer id = new Integer(rs.getInt(1));

                // From here buf is reused as the alias buffer of the current login, one per id.
                buf = (StringBuffer)aliases.get(id);
                if(buf == null) {
                    buf = new StringBuffer();
                    aliases.put(id, buf);
                }

                buf.append( rs.getString(2) );
                buf.append(" ");
            }
            rs.close();

            Enumeration en = aliases.keys();
            while(en.hasMoreElements()) {
                Integer id = (Integer)en.nextElement();
                buf = (StringBuffer)aliases.get(id);
                Element element = (Element)ids.get(id);
                // Aliases are joined with a trailing space, so "a b " is trimmed to "a b"; logins
                // without aliases keep the empty f2.
                element.setAttribute( "f2", buf.toString().trim() );
            }
        }

    }
}
