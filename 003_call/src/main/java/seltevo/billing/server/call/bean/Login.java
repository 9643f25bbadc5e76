package seltevo.billing.server.call.bean;

/**
 * A login of a call-type module; status true means access is allowed.
 */
public class Login {
	private int id, cid, login, maxSession;
	private String pswd;
	private boolean status;

	public int getId() { return id; }

	public void setId(int id) { this.id = id; }

	public void setCid(int cid) { this.cid = cid; }

	public void setLogin(int login) { this.login = login; }

	public void setPswd(String pswd) { this.pswd = pswd; }

	public void setStatus(boolean status) { this.status = status; }

	public void setMaxSession(int maxSession) { this.maxSession = maxSession; }
}
