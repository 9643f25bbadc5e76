/*
 * Reads one login record of module mid by its id and copies its fields onto a login element. It
 * then writes every alias of that login, separated by spaces, into the alias attribute. A negative
 * or missing mid or lid writes nothing.
 */
package seltevo.billing.server.call;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.w3c.dom.Element;

public class ActionGeneralLoginInfo extends ActionBase
{

    @Override
    public void doAction() throws SQLException
    {
        int mid = getIntParameter("mid", -1);
        int lid = getIntParameter("lid", -1);

        if ((mid < 0) || (lid < 0))
        {
        	return;
        }

        Element login = createElement(rootNode, "login");

        query = new StringBuffer().append("SELECT * FROM user_login_").append(mid).append(" WHERE id=?").toString();
        ps = getPreparedStatement(query);
        ps.setInt(1, lid);
        ResultSet rs = ps.executeQuery();

        // The query selects by id; if no row matches, the login element gets only the alias
        // attribute.
        while (rs.next())
        {
            login.setAttribute("login", rs.getString("login"));
            login.setAttribute("date1", formatDate(rs.getDate("date1")));
            login.setAttribute("date2", formatDate(rs.getDate("date2")));
            login.setAttribute("status", rs.getString("status"));
            login.setAttribute("session", rs.getString("session"));
            login.setAttribute("comment", rs.getString("comment"));
        }

        rs.close();

        StringBuffer buf = new StringBuffer();

        query = new StringBuffer().append("SELECT login_alias FROM user_alias_").append(mid).append(" WHERE login_id=?").toString();
        ps = getPreparedStatement(query);
        ps.setInt(1, lid);
        rs = ps.executeQuery();

        while (rs.next())
        {
            // A space goes only between aliases, so a single alias is written as is and no aliases
            // gives an empty string.
            if (buf.length() > 0){
				buf.append(' ');
			}

			buf.append(rs.getString(1));
        }

        rs.close();

        login.setAttribute("alias", buf.toString());
    }
}
