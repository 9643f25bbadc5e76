/*
 * Plain holder of a login's fields, each filled through its own setter; only the id can be read
 * back.
 */
package seltevo.billing.server.call.bean;

/**
 * A login of a call-type module; status true means access is allowed.
 */
public class Login
{

    private int id;
    private int cid;
    /**
     * The login is kept as a number, not as text.
     */
    private int login;
    private String pswd;
    private boolean status;
    private int maxSession;

    public void setId(int value)
    {
        this.id = value;
    }

    public void setCid(int value)
    {
        this.cid = value;
    }

    public void setLogin(int value)
    {
        this.login = value;
    }

    public void setPswd(String value)
    {
        this.pswd = value;
    }

    public void setStatus(boolean value)
    {
        this.status = value;
    }

    public void setMaxSession(int value)
    {
        this.maxSession = value;
    }

    public int getId()
    {
        return id;
    }
}
