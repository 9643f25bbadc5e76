package seltevo.billing.server.task;

import seltevo.billing.server.Server;
import seltevo.billing.server.util.SetupData;

import java.sql.Connection;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * A scheduled task: initTask(setup, ...) opens its connection, startTask runs initTask() and, when
 * that agrees, executeTask(), then closes the connection.
 */
public abstract class TaskBase {
	protected Connection con;
	private Calendar executingTime;
	private int priority = Thread.NORM_PRIORITY;

	protected abstract boolean initTask();

	protected abstract void executeTask();

	/**
	 * The moment the task runs for: the executing time when one is set, otherwise now.
	 */
	protected Calendar getOperatingTime() {
		return executingTime == null ? new GregorianCalendar() : executingTime;
	}

	public void setExecutingTime(Calendar time) {
		executingTime = (Calendar) time.clone();
	}

	public boolean initTask(SetupData setup, int id, String params) {
		try {
			con = Server.getConnection(setup);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		return con != null;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void startTask() {
		int old = Thread.currentThread().getPriority();
		Thread.currentThread().setPriority(priority);
		try {
			if(con != null && initTask()) executeTask();
		}
		finally {
			Thread.currentThread().setPriority(old);
			try {
				if(con != null) con.close();
			}
			catch(Exception ex) {}
		}
	}
}
