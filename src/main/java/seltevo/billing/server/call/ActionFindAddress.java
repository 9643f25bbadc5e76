/*
 * Searches the address table user_login_address_<mid>, joined to contract, using optional address
 * filters. It returns one page at a time and writes an XML table of the matching contracts. For
 * each row it looks up the login and its validity dates in user_login_<mid>, and rebuilds the
 * comma-separated address string with labels. A count query with the same filters then fills the
 * paging attributes currentPage, allRecord and maxPage. Without a non-negative mid nothing is
 * written.
 */
package seltevo.billing.server.call;

import seltevo.billing.server.call.bean.LoginUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

public class ActionFindAddress extends ActionBase
{
    /**
     * Параметры запроса:
     *           $page=1
     *           $mid=4
     *           $cityid
     *           $areaid
     *           $streetid
     *           $house
     *           $frac
     *           $korpus
     *           $pod
     *           $floor
     *           $flat - квартира
     *           $quarterid
     */
    @Override
    public void doAction() throws SQLException
    {
        // mid selects which user_login_address_ and user_login_ tables are read; the default -1
        // makes the action return before any element is created.
        int mid = getIntParameter("mid", -1);

        if (mid < 0)
        {
            return;
        }
        // Every numeric filter defaults to -1 and is added to the WHERE clause only when greater
        // than zero, so 0 or a missing parameter both mean no restriction; frac restricts only
        // when non-empty.
        int cityid = getIntParameter("cityid", -1);
        int areaid = getIntParameter("areaid", -1);
        int streetid = getIntParameter("streetid", -1);
        int house = getIntParameter("house", -1);
        String frac = getParameter("frac", "");
        int korpus = getIntParameter("korpus", -1);
        int flat = getIntParameter("flat", -1);
        int quarterid = getIntParameter("quarterid", -1);
        int pod = getIntParameter("pod", -1);
        int floor = getIntParameter("floor", -1);

        int page = getIntParameter("page", 1);
        // Page size comes from the find.show.on.page setup value, 25 when unset.
        int show_on_page = this.setup.getIntValue("find.show.on.page", 25);

        Element table = createElement(rootNode, "table");

        Element data = createElement(table, "data");
        int records = 0;
        String tableName = "user_login_address_" + mid;
        StringBuffer query = new StringBuffer();
        query.append("SELECT t1.cid, t2.title, t1.address, t1.lid FROM " + tableName);
        query.append(" AS t1, contract AS t2 ");
        query.append(" WHERE t1.cid=t2.id ");
        if (cityid > 0)
        {
            query.append(" AND t1.cityid =" + String.valueOf(cityid));
        }

        if (areaid > 0)
        {
            query.append(" AND t1.areaid =" + String.valueOf(areaid));
        }

        if (streetid > 0)
        {
            query.append(" AND t1.streetid =" + String.valueOf(streetid));
        }

        if (house > 0)
        {
            query.append(" AND t1.house =" + String.valueOf(house));
        }

        // frac is the only value passed as a bind parameter, so when present it is always
        // placeholder 1.
        if (!"".equals(frac))
        {
            query.append(" AND t1.frac = ?");
        }

        if (cityid > 0)
        {
            query.append(" AND t1.cityid =" + String.valueOf(cityid));
        }

        if (korpus > 0)
        {
            query.append(" AND t1.korpus =" + String.valueOf(korpus));
        }

        if (flat > 0)
        {
            query.append(" AND t1.flat =" + String.valueOf(flat));
        }

        if (pod > 0)
        {
            query.append(" AND t1.pod =" + String.valueOf(pod));
        }

        if (floor > 0)
        {
            query.append(" AND t1.floor =" + String.valueOf(floor));
        }

        if (quarterid > 0)
        {
            query.append(" AND t1.quarterid =" + String.valueOf(quarterid));
        }

        // The offset is (page-1)*show_on_page: page 3 with 25 per page gives LIMIT 50,25.
        query.append(" LIMIT " + String.valueOf((page-1)*show_on_page) + "," + String.valueOf(show_on_page));
        
        // frac is bound only under the same condition that added its placeholder, so the parameter
        // count always matches the query text.
        ps = getPreparedStatement(query.toString());
        if (!"".equals(frac))
        {
            ps.setString(1, frac);
        }
        LoginUtils lu = getLoginUtils();

        ResultSet rs = ps.executeQuery();

        // Columns are read by position: 1 contract id, 2 contract title, 3 raw address string, 4
        // login id used for the lookup below.
        while (rs.next())
        {
            Element element = createElement(data, "row");
            element.setAttribute("f0", rs.getString(1)); //cid
            element.setAttribute("f1", rs.getString(2)); // название контракта

            // The login lookup is prepared once per result row and assigned to ps, while rows keep
            // coming from rs, which was executed earlier.
            String loginQuery = new StringBuffer().append("SELECT login, date1, date2 FROM ")
                .append(" user_login_").append(String.valueOf(mid)).append(" WHERE id=? ")
                .append(" ORDER BY login").toString();
            ps = getPreparedStatement(loginQuery);

            ps.setInt(1, rs.getInt(4));

            ResultSet rs2 = ps.executeQuery();
            // Only the first matching login row is used; with none, f2 and f3 are set to empty
            // strings so every row carries both attributes.
            if (rs2.next())
            {
                // f2 is the login followed directly by whatever getLoginAliases returns for the
                // login id, and f3 is the two formatted dates joined by ' - '.
                element.setAttribute("f2", rs2.getString(1) + lu.getLoginAliases(rs.getInt(4)));
                element.setAttribute("f3", formatDate(rs2.getDate(2)) + " - " + formatDate(rs2.getDate(3)));
            }
            else
            {
                element.setAttribute("f2", "");
                element.setAttribute("f3", "");
            }

            //формируем адрес
            StringTokenizer st = new StringTokenizer(rs.getString(3), ",");
            // StringTokenizer merges adjacent commas into one delimiter, so i counts the tokens
            // actually returned, and that position picks the prefix written before each token.
            StringBuffer adr = new StringBuffer();
            // hasCity is set only when the first token is non-empty; later labels are preceded by
            // a comma only in that case, and position 7 uses ' , ' instead.
            boolean hasCity = false;
            int count = st.countTokens();
            for (int i = 0; i < count; i++)
            {
                String item = st.nextToken().trim();
                if (!"".equals(item))
                {
                    switch (i)
                    {
                        case 0:
                            hasCity = true;
                        break;
                        case 1:
                            if (hasCity) adr.append(",");
                            adr.append(" р-н. ");
                        break;
                        case 2:
                            if (hasCity) adr.append(",");
                            adr.append(" ул. ");
                        break;
                        case 3:
                            if (hasCity) adr.append(",");
                            adr.append(" д. ");
                        break;
                        case 4:
                            if (hasCity) adr.append(",");
                            adr.append(" др. ");
                        break;
                        case 5:
                            if (hasCity) adr.append(",");
                            adr.append(" к. ");
                        break;
                        case 6:
                            if (hasCity) adr.append(",");
                            adr.append(" под. ");
                        break;
                        case 7:
                            if (hasCity) adr.append(" , ");
                            adr.append(" э. ");
                        break;
                        case 8:
                            if (hasCity) adr.append(",");
                            adr.append(" кв. ");
                        break;
                        case 9:
                            if (hasCity) adr.append(",");
                            adr.append(" кв-л. ");
                        break;
                    }
                }
                // Each token is appended even when blank after trimming, just without a label;
                // tokens past position 9 get no label. Example: 'City, Area, Main, 5' becomes
                // 'City, р-н. Area, ул. Main, д. 5'.
                adr.append(item);
            }

            element.setAttribute("f4", adr.toString());
            rs2.close();
        }

        // Считаем страницы
        records = 0;
        // The count query repeats the search filters without LIMIT, so allRecord and maxPage
        // describe the same result set that is being paged.
        query = new StringBuffer();
        query.append("SELECT count(*) FROM " + tableName);
        query.append(" AS t1, contract AS t2 ");
        query.append(" WHERE t1.cid=t2.id ");

        if (cityid > 0)
        {
            query.append(" AND t1.cityid =" + String.valueOf(cityid));
        }

        if (areaid > 0)
        {
            query.append(" AND t1.areaid =" + String.valueOf(areaid));
        }

        if (streetid > 0)
        {
            query.append(" AND t1.streetid =" + String.valueOf(streetid));
        }

        if (house > 0)
        {
            query.append(" AND t1.house =" + String.valueOf(house));
        }

        if (!"".equals(frac))
        {
            query.append(" AND t1.frac = ?");
        }

        if (cityid > 0)
        {
            query.append(" AND t1.cityid =" + String.valueOf(cityid));
        }

        if (korpus > 0)
        {
            query.append(" AND t1.korpus =" + String.valueOf(korpus));
        }

        if (flat > 0)
        {
            query.append(" AND t1.flat =" + String.valueOf(flat));
        }

        if (pod > 0)
        {
            query.append(" AND t1.pod =" + String.valueOf(pod));
        }

        if (floor > 0)
        {
            query.append(" AND t1.floor =" + String.valueOf(floor));
        }

        if (quarterid > 0)
        {
            query.append(" AND t1.quarterid =" + String.valueOf(quarterid));
        }

        ps = this.getPreparedStatement(query.toString());
        if (!"".equals(frac))
        {
            ps.setString(1, frac);
        }
        rs = ps.executeQuery();
        // count(*) yields one row; the loop keeps its value, and records stays 0 if nothing comes
        // back.
        while (rs.next())
        {
            records = rs.getInt(1);
        }

        rs.close();

        int maxPage;
        // maxPage is the ceiling of records / show_on_page: 51 records at 25 per page gives 2 full
        // pages plus 1, so 3; 50 records gives exactly 2.
        maxPage = (records % show_on_page) > 0 ? records / show_on_page + 1 : records / show_on_page;
        // An empty result still reports one page, so maxPage is never 0.
        if (maxPage == 0)
        {
            maxPage = 1;
        }
        table.setAttribute("currentPage", String.valueOf(page));
        table.setAttribute("allRecord", String.valueOf(records));
        table.setAttribute("maxPage", String.valueOf(maxPage));
    }
}
