/*
 * Writes an empty data element under rootNode, then four lists (cities, streets, areas, quarters)
 * in that fixed order. Each list runs the same steps: create its element, add a dashed placeholder
 * item with id 0, then add one item per row of its address table, ordered by title. The shared
 * query and ps fields are overwritten for each list, and one rs variable is reused, closed before
 * the next query.
 */
package seltevo.billing.server.call;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.w3c.dom.Element;

/**
 * Fills four pick lists, for cities, streets, areas and quarters, each sorted by title.
 */
public class ActionFindAddressInfo extends ActionBase
{
    @Override
    public void doAction() throws SQLException
    {
        // Nothing is added to this element here, so it stays empty.
        createElement(rootNode, "data");

        
        Element cities = createElement(rootNode, "cities");
        // The id 0 entry is added before the database rows, so it always comes first in the list.
        addListItem(cities, "item", "0", "----------");
        query = "SELECT id, title FROM address_city ORDER BY title";

        ps = getPreparedStatement(query);
        ResultSet rs = ps.executeQuery();
        while (rs.next())
        {
             // Column 1 becomes the item id and column 2 its label, both read as strings.
             addListItem(cities, "item", rs.getString(1), rs.getString(2));
        }
        
        // Closed before rs is reassigned to the streets query.
        rs.close();
        
        Element streets = createElement(rootNode, "streets");
        addListItem(streets, "item", "0", "----------");
        query = "SELECT id, title FROM address_street ORDER BY title";

        ps = getPreparedStatement(query);
        rs = ps.executeQuery();
        while (rs.next())
        {
             addListItem(streets, "item", rs.getString(1), rs.getString(2));
        }
        rs.close();
        
        Element areas = createElement(rootNode, "areas");
        addListItem(areas, "item", "0", "----------");
        query = "SELECT id, title FROM address_area ORDER BY title";

        ps = getPreparedStatement(query);
        rs = ps.executeQuery();
        while (rs.next())
        {
             addListItem(areas, "item", rs.getString(1), rs.getString(2));
        }
        rs.close();
        
        
        Element quarters = createElement(rootNode, "quarters");
        addListItem(quarters, "item", "0", "----------");
        query = "SELECT id, title FROM address_quarter ORDER BY title";

        ps = getPreparedStatement(query);
        rs = ps.executeQuery();
        while (rs.next())
        {
             addListItem(quarters, "item", rs.getString(1), rs.getString(2));
        }
        // The quarters result is closed here; unlike the earlier ones, no later query reuses rs.
        rs.close();
   }
}
