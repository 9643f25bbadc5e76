/*
 * addContractAccount adds to a month's sum for one service, and setContractAccount replaces it.
 * setBalanceFromAccount then copies that month's total over all services into summa3. Accounts
 * must therefore be written before the balance is set.
 */
package seltevo.billing.server.contract.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Calendar;

/**
 * The monthly accounts of a contract by service (contract_account) and its balance (contract_balance:
 * incoming summa1 plus payments summa2, less the account summa3 and other charges summa4).
 */
public class ContractUtils {
	private Connection con;

	public ContractUtils(Connection con) {
		this.con = con;
	}

	public void addContractAccount(int cid, Calendar month, int sid, float summa) throws SQLException {
		updateAccount("summa+?", cid, month, sid, summa);
	}

	public void setContractAccount(int cid, Calendar month, int sid, float summa) throws SQLException {
		updateAccount("?", cid, month, sid, summa);
	}

	private void updateAccount(String newSumma, int cid, Calendar month, int sid, float summa) throws SQLException {
		// Inserts the row, or on a duplicate key applies newSumma. With a stored 10 and a summa of
		// 5, adding gives 15 and setting gives 5.
		PreparedStatement ps = con.prepareStatement("INSERT INTO contract_account (cid, yy, mm, sid, summa) VALUES (?, ?, ?, ?, ?) "
				+ "ON DUPLICATE KEY UPDATE summa=" + newSumma);
		ps.setInt(1, cid);
		ps.setInt(2, month.get(Calendar.YEAR));
		// Calendar months count from 0, so adding 1 stores 1 to 12.
		ps.setInt(3, month.get(Calendar.MONTH) + 1);
		ps.setInt(4, sid);
		ps.setFloat(5, summa);
		// Placeholder 6 belongs to the UPDATE clause, which both variants contain.
		ps.setFloat(6, summa);
		ps.executeUpdate();
		ps.close();
	}

	public void setBalanceFromAccount(int cid, Calendar month) throws SQLException {
		PreparedStatement ps = con.prepareStatement("INSERT INTO contract_balance (cid, yy, mm, summa3) "
				+ "SELECT ?, ?, ?, ifnull(sum(summa), 0) FROM contract_account WHERE cid=? AND yy=? AND mm=? "
				+ "ON DUPLICATE KEY UPDATE summa3=VALUES(summa3)");
		// cid, year and month are bound twice: positions 1 to 3 for the inserted values and 4 to 6
		// for the WHERE. A month with no account rows sets summa3 to 0 through ifnull.
		for(int i = 0; i < 2; i++) {
			ps.setInt(1 + 3 * i, cid);
			ps.setInt(2 + 3 * i, month.get(Calendar.YEAR));
			ps.setInt(3 + 3 * i, month.get(Calendar.MONTH) + 1);
		}
		ps.executeUpdate();
		ps.close();
	}
}
