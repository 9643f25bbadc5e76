/*
 * Lists the vendors named in the module's "vendors" setting as item elements under a new vendors
 * node; the node is added even when the setting is absent.
 */
package seltevo.billing.server.call;

import seltevo.billing.common.CommonUtils;

import java.util.StringTokenizer;

import org.w3c.dom.Element;

public class ActionVendorsList extends ActionBase{

  public void doAction(){

      Element vendors = createElement(rootNode,"vendors");
      String vendorsStr = moduleSetup.getStringValue("vendors", null);
      if(vendorsStr != null){
          StringTokenizer st = new StringTokenizer(vendorsStr, ";");
          while(st.hasMoreTokens()){
            String vendor = st.nextToken();
            StringTokenizer vendorCodeSt = new StringTokenizer(vendor, "=");
            // Entries are split on ';' and look like code=title; an entry without exactly two
            // parts, such as "7" or "5=a=b", is skipped.
            if(vendorCodeSt.countTokens() == 2){
                int code = CommonUtils.parseIntString(vendorCodeSt.nextToken(), -1);
                
                // The code falls back to -1 when it does not parse, so only positive codes reach
                // the list.
                if(code > 0){
                    String title = vendorCodeSt.nextToken();
                    addListItem(vendors, "item", String.valueOf(code), title);
                }
                
            }
          }
      }
  }

}
