/*
 * Writes per-session service charges into the monthly session_account table of module mid and
 * rolls them up into contract accounts. setSessionAccount replaces a session's total for one
 * service, creating the row when absent; setContractAccountFromSessionAccount later sums those
 * rows per service for a contract and hands each total to ContractUtils.setContractAccount. Both
 * pick the month's table from the Calendar passed in, and both print and swallow database errors.
 */
package seltevo.billing.server.call.bean;

import seltevo.billing.server.contract.bean.ContractUtils;
import seltevo.billing.server.util.Utils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Calendar;

/**
 * Writes monthly session_account tables for module mid directly from given values, without a
 * Session object.
 */
public class SessionUtils
{

    private Connection con;
    private int mid = -1;

    public SessionUtils(Connection con, int mid)
    {
        this.con = con;
        this.mid = mid;
    }

    /**
     * Unlike Session.updateBalanceAndAccounts, this overwrites summa instead of adding to it: with
     * an existing row of 3.5, a call with sum 1.0 leaves 1.0. The contract id is used only when a
     * new row has to be inserted.
     */
    public void setSessionAccount(Calendar date, int sessionId, int serviceId, float sum, int cid)
    {
        String sessionAccountTableName = Utils.getModuleMonthTableName("session_account", date, this.mid);
        try
        {
            String query = new StringBuffer()
                .append("UPDATE ")
                .append(sessionAccountTableName)
                .append(" SET summa=? WHERE sid=? AND session_id=? ")
                .toString();

            PreparedStatement psUpdateSessionAccount = con.prepareStatement(query);
            psUpdateSessionAccount.setFloat(1, sum);
            psUpdateSessionAccount.setInt(2, serviceId);
            psUpdateSessionAccount.setInt(3, sessionId);
            // Zero updated rows means no row for this session and service yet, so one is inserted
            // with the given values.
            if (psUpdateSessionAccount.executeUpdate() == 0)
            {
                query = new StringBuffer()
                    .append("INSERT INTO ")
                    .append(sessionAccountTableName)
                    .append(" (sid, summa, cid, session_id) ")
                    .append(" VALUES(?, ?, ?, ?)")
                    .toString();

                PreparedStatement psInsertSessionAccount = con.prepareStatement(query);
                psInsertSessionAccount.setInt(1, serviceId);
                psInsertSessionAccount.setFloat(2, sum);
                psInsertSessionAccount.setInt(3, cid);
                psInsertSessionAccount.setInt(4, sessionId);
                psInsertSessionAccount.executeUpdate();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Записать в contract_account суммы по услугам из session_account
     * @param time    День для суммирования внесенных записей в accounts => учитывается только год и месяц
     * @param cid ID контракта
     */
    public void setContractAccountFromSessionAccount(Calendar time, int cid)
    {
        String sessionAccountTableName = Utils.getModuleMonthTableName("session_account", time, mid);
        try
        {
            ContractUtils cu = new ContractUtils(con);

            // Sums all sessions of the contract in that month per service; rows of 1.0 and 2.5 for
            // sid 3 give one setContractAccount call with 3.5.
            String query = new StringBuffer()
                .append("SELECT sid, SUM(summa) FROM ")
                .append(sessionAccountTableName)
                .append(" WHERE cid=? GROUP BY sid")
                .toString();

            PreparedStatement ps = this.con.prepareStatement(query);
            ps.setInt(1, cid);

            ResultSet rs = ps.executeQuery();

            while (rs.next())
            {
                int sid = rs.getInt(1);
                float sum = rs.getFloat(2);

                cu.setContractAccount(cid, time, sid, sum);

            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
