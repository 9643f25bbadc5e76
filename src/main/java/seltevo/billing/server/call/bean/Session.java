/*
 * Carries the state of one call or connection session for a billing module: start time, module id,
 * login, contract, log record ids and NAS id, set through its setters. checkAndCreateTables
 * derives the monthly table names from startTime and mid and must run before
 * updateBalanceAndAccounts and updateLoginAccount, which write into those tables; subclasses reach
 * these through the protected members. The log helpers prefix every message with the contract
 * title, login name and a per-instance marker, so lines from one session can be picked out of the
 * shared "connections" log.
 */
package seltevo.billing.server.call.bean;

import seltevo.billing.server.contract.bean.BGContract;
import seltevo.billing.server.contract.bean.ContractUtils;
import seltevo.billing.server.util.Utils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Calendar;

import org.apache.log4j.Logger;

public class Session
{

    private String loginName;
    private int logRecordId;
    private int requestLogRecordId;
    private java.util.Calendar startTime;
    private int mid;
    private String fromNumber;
    private String toNumber;
    private Login login;
    private BGContract contract;
    protected String sessionAccountTableName;
    protected String logSessionTableName;
    protected String loginAccountTableName;
    private int nasID;
    private Logger logger = Logger.getLogger("connections");
    /**
     * Last five decimal digits of the creation time in milliseconds, 0 to 99999; for example
     * 1234567890123 ms gives 90123. It only tags log lines and is not unique across sessions.
     */
    private long timeMarker;

    public Session()
    {
        // -1 marks ids not yet assigned; updateBalanceAndAccounts refuses to run while logRecordId
        // is below zero.
        logRecordId = -1;
        requestLogRecordId = -1;
        mid = -1;
        timeMarker = System.currentTimeMillis() % 100000;
    }

    public Calendar getStartTime()
    {
        return startTime;
    }

    public void setStartTime(Calendar _startTime)
    {
        startTime = _startTime;
    }

    public int getMid()
    {
        return mid;
    }

    public void setMid(int _mid)
    {
        mid = _mid;
    }

    public String getFromNumber()
    {
        return fromNumber;
    }

    public void setFromNumber(String _fromNumber)
    {
        fromNumber = _fromNumber;
    }

    public String getToNumber()
    {
        return toNumber;
    }

    public void setToNumber(String _toNumber)
    {
        toNumber = _toNumber;
    }

    public Login getLogin()
    {
        return login;
    }

    public void setLogin(Login _login)
    {
        login = _login;
    }

    public BGContract getContract()
    {
        return contract;
    }

    public void setContract(BGContract _contract)
    {
        contract = _contract;
    }

    public int getLogRecordId()
    {
        return logRecordId;
    }

    public void setLogRecordId(int lr_id)
    {
        logRecordId = lr_id;
    }

    public int getNasID()
    {
        return nasID;
    }

    public void setNasID(int nas_id)
    {
        nasID = nas_id;
    }

    /**
     * Requires startTime and mid to be set first, since all three names are built from them; the
     * table name fields stay null until this runs.
     */
    public void checkAndCreateTables(Connection con)
    {
        sessionAccountTableName = Utils.getModuleMonthTableName("session_account", startTime, mid);
        logSessionTableName = Utils.getModuleMonthTableName("log_session", startTime, mid);

        loginAccountTableName = Utils.getModuleMonthTableName("login_account", getStartTime(), getMid());

        // session_account rows are keyed by session_id and sid together, so each session holds one
        // running total per service.
        String query = new StringBuffer()
            .append("CREATE TABLE ")
            .append(sessionAccountTableName)
            .append("( cid int NOT NULL, ")
            .append("session_id int NOT NULL, ")
            .append("sid int(11) NOT NULL, ")
            .append("summa float(10, 5) NOT NULL, ")
            .append("KEY cid (cid), ")
            .append("KEY sid (sid), ")
            .append("KEY session_id(session_id ), ")
            .append("PRIMARY KEY( session_id, sid ) )")
            .toString();

        Utils.checkTable(con, sessionAccountTableName, query);

        // login_account has no primary key; the column order here (dm, hh, lid, sid, amount, sum)
        // is what the positional INSERT in updateLoginAccount relies on.
        query = new StringBuffer()
            .append("CREATE TABLE ")
            .append(loginAccountTableName)
            .append("( dm int NOT NULL, ")
            .append("hh int NOT NULL, ")
            .append("lid int(11) NOT NULL, ")
            .append("sid int NOT NULL, ")
            .append("amount bigint NOT NULL, ")
            .append("sum float NOT NULL, ")
            .append("KEY dd (dm), ")
            .append("KEY hh (hh), ")
            .append("KEY lid (lid) )")
            .toString();

        Utils.checkTable(con, loginAccountTableName, query);
    }

    /**
     * Charges summa for service sid to the contract and to this session's row in session_account.
     * Needs logRecordId as the session_id, a contract with a valid id, startTime and the table
     * names from checkAndCreateTables.
     */
    protected void updateBalanceAndAccounts(Connection con, int sid, float summa)
    {
        String query = null;
        if (logRecordId < 0
            || con == null
            || sid < 0
            || contract == null
            || contract.getID() < 0
            || startTime == null)
        {
            System.err.println("Error params seltevo.billing.server.call.bean.Session::updateBalanceAndAccounts()");
            return;
        }

        try
        {
            this.addLogDebug(new StringBuffer()
                .append("Session updateBalanceAndAccounts sid => ")
                .append(sid)
                .append("; summa => ")
                .append(summa)
                .toString());

            // A zero charge writes nothing at all, neither the contract account nor the session
            // row.
            if (summa != 0.0f)
            {

                ContractUtils cu = new ContractUtils(con);

                // The contract account entry is written first, then setBalanceFromAccount runs for
                // the same contract and startTime.
                cu.addContractAccount(contract.getID(), startTime, sid, summa);

                cu.setBalanceFromAccount(contract.getID(), startTime);

                // Adds to the existing total rather than replacing it: for sid 5, a first charge
                // of 1.5 finds no row and inserts 1.5, and a later 2.0 updates it to 3.5.
                query = new StringBuffer()
                    .append("UPDATE ")
                    .append(sessionAccountTableName)
                    .append(" SET summa=summa+? WHERE sid=? AND session_id=? ")
                    .toString();
                PreparedStatement psUpdateSessionAccount = con.prepareStatement(query);
                psUpdateSessionAccount.setFloat(1, summa);
                psUpdateSessionAccount.setInt(2, sid);
                psUpdateSessionAccount.setInt(3, logRecordId);
                // An update count of zero means no row exists yet for this session and service, so
                // one is inserted with summa as its starting value.
                if (psUpdateSessionAccount.executeUpdate() == 0)
                {
                    this.addLogDebug(new StringBuffer()
                        .append("inserting new record in ")
                        .append(sessionAccountTableName)
                        .toString());
                    query = new StringBuffer()
                        .append("INSERT INTO ")
                        .append(sessionAccountTableName)
                        .append(" (sid, summa, cid, session_id) ")
                        .append(" VALUES(?, ?, ?, ?)")
                        .toString();
                    PreparedStatement psInsertSessionAccount = con.prepareStatement(query);
                    psInsertSessionAccount.setInt(1, sid);
                    psInsertSessionAccount.setFloat(2, summa);
                    psInsertSessionAccount.setInt(3, this.contract.getID());
                    psInsertSessionAccount.setInt(4, logRecordId);
                    psInsertSessionAccount.executeUpdate();
                    psInsertSessionAccount.close();
                }
                psUpdateSessionAccount.close();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Accumulates usage amount and cost per login, service, day of month and hour in the monthly
     * login_account table; for a time on the 14th at 09:40 the bucket is dm=14, hh=9. Needs a
     * login set and checkAndCreateTables run.
     */
    protected void updateLoginAccount(Connection con, Calendar time, int serviceID, long serviceAmount, float summa)
    {
        this.addLogDebug(new StringBuffer()
            .append("Session updateLoginAccount serviceID => ")
            .append(serviceID)
            .append("; amount => ")
            .append(serviceAmount)
            .append("; summa => ")
            .append(summa)
            .toString());
        // Nothing to add when both amount and cost are zero, so no row is created for an empty
        // bucket.
        if (serviceAmount == 0 && summa == 0)
        {
            return;
        }
        try
        {
            String query = new StringBuffer()
                .append("UPDATE ")
                .append(loginAccountTableName)
                .append(" SET amount=amount + ?, sum=sum + ? WHERE ")
                .append(" lid=? AND sid=? AND dm=? AND hh=?")
                .toString();

            PreparedStatement ps = con.prepareStatement(query);
            ps.setLong(1, serviceAmount);
            ps.setFloat(2, summa);
            ps.setInt(3, this.getLogin().getId());
            ps.setInt(4, serviceID);
            ps.setInt(5, time.get(Calendar.DAY_OF_MONTH));
            ps.setInt(6, time.get(Calendar.HOUR_OF_DAY));

            if (ps.executeUpdate() == 0)
            {

                this.addLogDebug(new StringBuffer()
                    .append("inserting new record in")
                    .append(loginAccountTableName)
                    .toString());
                query = new StringBuffer()
                    .append("INSERT INTO ")
                    .append(loginAccountTableName)
                    .append(" values (?, ?, ?, ?, ?, ?) ")
                    .toString();
                // The update statement is closed before the variable is reused for the insert.
                ps.close();
                ps = con.prepareStatement(query);

                // Values follow the column order of the CREATE TABLE in checkAndCreateTables,
                // since the INSERT names no columns.
                ps.setInt(1, time.get(Calendar.DAY_OF_MONTH));
                ps.setInt(2, time.get(Calendar.HOUR_OF_DAY));
                ps.setInt(3, this.getLogin().getId());
                ps.setInt(4, serviceID);
                ps.setLong(5, serviceAmount);
                ps.setFloat(6, summa);
                ps.executeUpdate();
            }
            ps.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public int getRequestLogRecordId()
    {
        return requestLogRecordId;
    }

    public void setRequestLogRecordId(int requestLogRecordId)
    {
        this.requestLogRecordId = requestLogRecordId;
    }

    public String getLoginName()
    {
        return loginName;
    }

    public void setLoginName(String _loginName)
    {
        this.loginName = _loginName;
    }

    /**
     * DEBUG - уровень логгирования
     * Добавить запись в журнал действий
     * @param message String
     */
    public void addLogDebug(String message)
    {
        // getAllAppenders lists only appenders attached to the "connections" logger itself, so
        // with only inherited appenders nothing is logged and the message is not even formatted.
        if (this.logger.getAllAppenders().hasMoreElements())
        {
            this.logger.debug(this.getLogMessage(message));
        }
    }

    /**
     * INFO - уровень логгирования
     * Добавить запись в журнал действий
     * @param message String
     */
    public void addLogInfo(String message)
    {
        if (this.logger.getAllAppenders().hasMoreElements())
        {
            this.logger.info(this.getLogMessage(message));
        }
    }

    /**
     * ERROR - уровень логгирования
     * Добавить запись в журнал действий
     * @param message String
     */
    public void addLogError(String message)
    {
        if (this.logger.getAllAppenders().hasMoreElements())
        {
            this.logger.error(this.getLogMessage(message));
        }
    }

    /**
     * Форматировать сообщение до требуемого вида
     * @param message String
     * @return String
     */
    private String getLogMessage(String message)
    {
        // Produces "[ title; login; marker ] message", leaving a part empty when contract or
        // loginName is null; for example no contract, login u1, marker 90123 and message m give "[
        // ; u1; 90123 ] m".
        StringBuffer result = new StringBuffer(100);
        result.append("[ ");
        if (this.contract != null)
        {
            result.append(this.contract.getTitle());
        }
        result.append("; ");
        if (this.loginName != null)
        {
            result.append(this.loginName);
        }
        result.append("; ");
        result.append(this.timeMarker);
        result.append(" ] ");
        result.append(message);
        return result.toString();
    }
}
