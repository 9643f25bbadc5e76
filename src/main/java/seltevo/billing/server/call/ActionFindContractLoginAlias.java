/*
 * Finds contracts with their logins in the tables of module mid, using one of three search types,
 * and writes each match as an XML row with contract id, title, login id, login and aliases. Type
 * login matches the login exactly, contract applies a regular expression to the upper-cased
 * contract title, and alias applies one to the upper-cased login alias. The first two types first
 * load every alias of the module through getLoginAlias and join each login's aliases into f4. A
 * missing type, value or mid writes nothing; an unrecognised type or blank value leaves the data
 * element empty.
 */
package seltevo.billing.server.call;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Element;

public class ActionFindContractLoginAlias extends ActionBase
{

    @Override
    public void doAction() throws SQLException
    {
        String type = getParameter("type");
        String value = getParameter("value");
        int mid = getIntParameter("mid", -1);

        if ((type == null) || (value == null) || (mid < 0))
        {
            return;
        }

        Element table = createElement(rootNode, "table");

        Element data = createElement(table, "data");

        if ("login".equals(type) && (value != null) && (value.trim().length() > 0))
        {
            // The alias map is built before the search because getLoginAlias also assigns the
            // shared query and ps fields, which the search then replaces.
            Hashtable alias = getLoginAlias(mid);

            // не сделан поиск по части номера, так что пока только поиск по полному номеру
            query = new StringBuffer().append("SELECT t1.id, t1.title, t2.id, t2.login ").append("FROM contract as t1, user_login_").append(mid)
                    .append(" AS t2 WHERE t2.login=? ").append("AND t1.id=t2.cid ORDER BY t2.login").toString();

            ps = getPreparedStatement(query);

            ps.setString(1, value);

            ResultSet rs = ps.executeQuery();
            while (rs.next())
            {
                Element row = createElement(data, "row");

                row.setAttribute("f0", rs.getString(1));
                row.setAttribute("f1", rs.getString(2));
                row.setAttribute("f2", rs.getString(3));
                row.setAttribute("f3", rs.getString(4));

                StringBuffer buf = new StringBuffer();

                // Aliases are keyed by the login id as a string, the same way getLoginAlias stores
                // them; f4 lists them separated by spaces with a trailing space, or is empty when
                // the login has none.
                Vector v = (Vector) alias.get(rs.getString(3));

                if (v!=null)
                {
                    for (int i = 0; i<v.size(); i++)
                    {
                        buf.append((String) v.elementAt(i)).append(' ');
                    }
                }

                row.setAttribute("f4", buf.toString());
            }

            rs.close();
        }
        else
        {
            if ("contract".equals(type) && (value.trim().length() > 0))
            {
                Hashtable alias = getLoginAlias(mid);

                query = new StringBuffer().append("SELECT t1.id, t1.title, t2.id, t2.login ").append("FROM contract as t1, user_login_").append(mid)
                        .append(" as t2 ").append(
                        "where upper(t1.title) regexp ? ").append("and t1.id=t2.cid ").append("order by t1.title").toString();

                ps = getPreparedStatement(query);

                // The pattern is bound unchanged and applied with regexp to the upper-cased title;
                // results are ordered by title, one row per login of each contract.
                ps.setString(1, value);

                ResultSet rs = ps.executeQuery();
                while (rs.next())
                {
                    Element row = createElement(data, "row");

                    row.setAttribute("f0", rs.getString(1));
                    row.setAttribute("f1", rs.getString(2));
                    row.setAttribute("f2", rs.getString(3));
                    row.setAttribute("f3", rs.getString(4));

                    StringBuffer buf = new StringBuffer();

                    Vector v = (Vector) alias.get(rs.getString(3));

                    if (v!=null)
                    {
                        for (int i = 0; i<v.size(); i++)
                        {
                            buf.append((String) v.elementAt(i)).append(' ');
                        }
                    }

                    row.setAttribute("f4", buf.toString());
                }

                rs.close();
            }
            else
            {
                if ("alias".equals(type) && (value.trim().length() > 0))
                {
                    // Joins aliases to logins and contracts; a login with several matching aliases
                    // yields one row per alias, and f4 holds that single alias rather than the
                    // full list.
                    query = new StringBuffer().append("SELECT t1.id, t1.title, t2.id, t2.login, t3.login_alias ").append(
                            "from contract as t1, user_login_").append(mid).append(" as t2, ").append("user_alias_").append(mid).append(
                            " as t3 ").append("where upper(t3.login_alias) regexp ? ").append(
                            "and t1.id=t2.cid and t2.id=t3.login_id ").append("order by t3.login_alias").toString();

                    ps = getPreparedStatement(query);

                    ps.setString(1, value);

                    ResultSet rs = ps.executeQuery();
                    while (rs.next())
                    {
                        Element row = createElement(data, "row");

                        row.setAttribute("f0", rs.getString(1));
                        row.setAttribute("f1", rs.getString(2));
                        row.setAttribute("f2", rs.getString(3));
                        row.setAttribute("f3", rs.getString(4));
                        row.setAttribute("f4", rs.getString(5));
                    }

                    rs.close();
                }
            }
        }
    }

    /**
     * Reads the whole user_alias_<mid> table into a map from login id string to a Vector of its
     * aliases in result order; a login id without aliases has no entry. It overwrites the shared
     * query and ps fields.
     */
    private Hashtable getLoginAlias(int mid) throws SQLException
    {
        Hashtable alias = new Hashtable();

        query = new StringBuffer().append("SELECT login_id, login_alias FROM user_alias_").append(mid).toString();

        ps = getPreparedStatement(query);

        ResultSet rs = ps.executeQuery();
        while (rs.next())
        {
            String login_id = rs.getString(1);

            Vector v = (Vector) alias.get(login_id);

            if (v == null)
            {
                v = new Vector();
                alias.put(login_id, v);
            }

            v.addElement(rs.getString(2));
        }
        rs.close();

        return alias;
    }
}
