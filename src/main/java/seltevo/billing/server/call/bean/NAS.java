/*
 * Holds one network access server row: numeric IP, id, identifier, vendor code, secret and config
 * row id, plus an optional DefaultServerSetup attached later. NasUtils.loadNasList fills instances
 * through init, and NasUtils.loadConfig may then call setConfig using getConfigId. Numeric fields
 * start at -1 and strings start empty, so -1 marks a value never loaded.
 */
package seltevo.billing.server.call.bean;

import seltevo.billing.server.util.DefaultServerSetup;
import seltevo.billing.server.util.Utils;

public class NAS
{

    private long ipAddr;
    private int id;
    private String identifier;
    private int vendor;
    private String secret;
    private DefaultServerSetup config;

    private int configId;

    public NAS()
    {
        ipAddr = -1;
        id = -1;
        identifier = "";
        vendor = -1;
        secret = "";
        configId = -1;
    }

    /**
     * Sets every field except config in one call; configId is what NasUtils.loadConfig later reads
     * to find the setup row.
     */
    public void init(int _id, long _ip, String _identifier, int _vendor, String _secret, int _config_id)
    {
        try
        {
            id = _id;
            ipAddr = _ip;
            identifier = _identifier;
            vendor = _vendor;
            secret = _secret;
            configId = _config_id;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public void setId(int value)
    {
        this.id = value;
    }

    public void setVendor(int value)
    {
        this.vendor = value;
    }

    public void setIdentifier(String value)
    {
        this.identifier = value;
    }

    public void setConfig(DefaultServerSetup _config)
    {
        this.config = _config;
    }

    public void setSecret(String value)
    {
        this.secret = value;
    }

    /**
     * Builds a log-friendly form with only IP, identifier and vendor, leaving out the secret;
     * Utils.convertIpToString turns the stored long into text.
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append(" NAS [ IP=");
        sb.append(Utils.convertIpToString(this.ipAddr));
        sb.append("; Identifier=");
        sb.append(this.identifier);
        sb.append("; Vendor=");
        sb.append(this.vendor);
        sb.append(" ]");
        return sb.toString();
    }

    public int getId()
    {
        return id;
    }

    /**
     * Falls back to a new DefaultServerSetup on each call when none was set, without storing it,
     * so callers never get null here.
     */
    public DefaultServerSetup getConfig()
    {
        if (config != null)
            return config;
        else
            return new DefaultServerSetup();
    }

    public String getIdentifier()
    {
        return identifier;
    }

    public long getIpAddress()
    {
        return ipAddr;
    }

    public String getSecret()
    {
        return secret;
    }

    public int getVendor()
    {
        return vendor;
    }

    public int getConfigId()
    {
        return configId;
    }
}
