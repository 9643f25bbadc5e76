/*
 * Lists the numbers in the range from..to that are not used as logins in the module's user_login_
 * table, and writes their count and a percent-separated list. It can also exclude card codes with
 * status 0 or 1 from the card module's table. Every number in the range goes into a set first, and
 * each value found by the queries is removed from it.
 */
package seltevo.billing.server.call;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Vector;

import org.w3c.dom.Element;

public class ActionFreeLogins extends ActionBase
{

    @Override
    public void doAction() throws SQLException
    {
        int from = getIntParameter("from", -1);
        int to = getIntParameter("to", -1);
        int exceptCard = getIntParameter("ec", -1);

        HashSet logins = new HashSet();

        // With either bound missing or negative nothing is searched and count is 0; when from
        // exceeds to, the set stays empty.
        if ((from >= 0) && (to >= 0))
        {
            for (int i = from; i<=to; i++)
            {
                logins.add(new Integer(i));
            }

            query = new StringBuffer().append("SELECT login FROM user_login_").append(mid).append(" WHERE login>=? AND login <=?").toString();

            ps = getPreparedStatement(query);
            ps.setInt(1, from);
            ps.setInt(2, to);

            ResultSet rs = ps.executeQuery();

            while (rs.next())
            {
                logins.remove(new Integer(rs.getInt(1)));
            }
            rs.close();

            // Card exclusion runs only for ec above 0; if card.module.id is not configured, the
            // error status is set but the login-only result is still written.
            if (exceptCard > 0)
            {
                int cardMid = moduleSetup.getIntValue("card.module.id", -1);

                if (cardMid > 0)
                {
                    query = new StringBuffer().append("SELECT card_code FROM card_data_").append(cardMid).append(
                            " WHERE card_code>=? AND card_code<=? AND status IN (0, 1)").toString();
                    ps = getPreparedStatement(query);
                    ps.setInt(1, from);
                    ps.setInt(2, to);

                    rs = ps.executeQuery();

                    while (rs.next())
                    {
                        logins.remove(new Integer(rs.getInt(1)));
                    }
                    rs.close();
                }
                else
                {
                    setErrorStatus("Параметр card.module.id не определен в конфигурации модуля!");
                }
            }
        }

        rootNode.setAttribute("count", String.valueOf(logins.size()));

        Element loginsEl = createElement(rootNode, "logins");
        // Example: range 10 to 14 with 11 and 13 taken gives count 3 and text 'Свободные
        // логины:%10%12%14%'; sorting the Integers orders the numbers numerically.
        StringBuffer sb = new StringBuffer("Свободные логины:%");

        Vector sortedLogins = new Vector();

        sortedLogins.addAll(logins);

        Collections.sort(sortedLogins);

        int size = sortedLogins.size();

        for (int i = 0; i<size; i++)
        {
            sb.append(sortedLogins.get(i)).append("%");
        }

        createTextNode(loginsEl, sb.toString());
    }
}
