/*
 * Adds a services element for a dialup contract to the response, built by the inherited
 * createElementServices.
 */
package seltevo.billing.server.dialup;

import java.sql.SQLException;

import org.w3c.dom.Element;

public class ActionDialupContractInfo extends ActionBase{

    public void doAction() throws SQLException {
        int mid = getIntParameter( "mid", -1 );
        int cid = getIntParameter( "cid", -1);
        int loadList = getIntParameter( "list", 1);

        // A missing or negative mid or cid leaves the response empty.
        if ( mid < 0 ||  cid < 0 ) return;
        
        // The list parameter defaults to 1; any other value adds nothing.
        if (loadList==1) {
	        Element services = createElement( rootNode, "services" );
            createElementServices(services,mid,cid);
        }
    }
}
