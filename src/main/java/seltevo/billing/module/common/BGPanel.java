package seltevo.billing.module.common;

import seltevo.billing.ShellFrame;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * A panel of a module: it knows its module, module id and contract, and asks the server for
 * documents. The shell frame and its settings are there from the constructor on.
 */
public class BGPanel extends JPanel {
	protected String module;
	protected int mid = -1;
	protected int cid = -1;
	protected JFrame parentFrame = ShellFrame.getShellFrame();
	protected SetupData setup = ShellFrame.getShellFrame() == null ? null : ShellFrame.getShellFrame().getSetup();
	protected boolean fl;
	private String panelID;
	/** The panel's resource bundle: setup of its class's package. */
	protected String rb_name = getClass().getPackage().getName() + ".setup";

	/**
	 * Sets the module, module id and contract the panel works for.
	 */
	public void init(String module, int mid, int cid) {
		this.module = module;
		this.mid = mid;
		this.cid = cid;
	}

	public void setData() {
	}

	public void setDocument(Document doc) {
	}

	public JFrame getParentFrame() {
		return parentFrame;
	}

	/**
	 * The id of what the panel shows, e.g. the NAS whose ports it links.
	 */
	public String getID() {
		return panelID;
	}

	public void setID(String id) {
		panelID = id;
	}

	/**
	 * Posts the request as a form with the operator of the settings; null when the server cannot
	 * be reached.
	 */
	public Document getDocument(Request request) {
		try {
			StringBuffer form = new StringBuffer();
			form.append("user=").append(URLEncoder.encode(setup.getValue("user", ""), "UTF-8"));
			form.append("&pswd=").append(URLEncoder.encode(setup.getValue("pswd", ""), "UTF-8"));
			for(Enumeration names = request.params.keys(); names.hasMoreElements();) {
				String name = (String) names.nextElement();
				form.append('&').append(name).append('=').append(URLEncoder.encode((String) request.params.get(name), "UTF-8"));
			}
			HttpURLConnection http = (HttpURLConnection) new URL(setup.getValue("server.url", "")).openConnection();
			http.setDoOutput(true);
			http.setRequestMethod("POST");
			OutputStream out = http.getOutputStream();
			try {
				out.write(form.toString().getBytes("UTF-8"));
			}
			finally {
				out.close();
			}
			InputStream in = http.getInputStream();
			try {
				return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			}
			finally {
				in.close();
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Help on a topic: the topic's page from the settings' help.url, if one is set.
	 */
	public void openHelp(String topic) {
		String url = setup == null ? null : setup.getValue("help.url", null);
		try {
			if(url != null) java.awt.Desktop.getDesktop().browse(new java.net.URI(url + topic + ".html"));
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}
}
