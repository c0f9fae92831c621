/*
 * Keeps one process-wide alarm instance and keeps its monitors' severity and status in step with
 * database configuration. Either init overload creates the GenericAlarms instance, adds Sys Log
 * and SNMP Traps monitors for this host and subscribes AlarmChangeListener to alarmconfig.
 * readFromDB applies this application's rows whose node resolves to this host through
 * UpdateMonitor and stores their node-service key, which the listener needs before it applies any
 * inserted or updated row. getAuditInstance swaps in an instance for the audit catalog and tracks
 * the audit trace flag in ProcessNode. Logger output starts only once setLogger supplies a logger.
 */
package com.cisco.alarmutil;

import com.cisco.ccm.dbl.Connector;
import com.cisco.ccm.serviceability.conf.TableChangeListener;
import com.cisco.ccm.serviceability.conf.TableChangeSubscriber;
import com.cisco.ccm.serviceability.conf.TableEntry;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class GenericAlarmWrapper {

	/**
	 * Codes 0 to 6 use the same numbering as the monitor codes in getMonitorName, e.g. 1 is Sys
	 * Log there and 6 is SNMP Traps.
	 */
	public static final int ALARM_SEVERITY_EVENT_VIEWER = 0;
	public static final int ALARM_SEVERITY_SYSLOG = 1;
	public static final int ALARM_SEVERITY_SERVICEABILITY = 2;
	public static final int ALARM_SEVERITY_SDI = 3;
	public static final int ALARM_SEVERITY_SDL = 4;
	public static final int ALARM_SEVERITY_SNMP = 5;
	public static final int ALARM_SEVERITY_SNMP_TRAP = 6;


	/**
	 * Used only by the no-argument init; the other init overload takes its catalog through a
	 * parameter of the same name that shadows this field.
	 */
	private final static String initialCatalog = "JavaApplications";

	/**
	 * Set by either init and used as the TypeService name the readFromDB query filters on; null
	 * until an init runs.
	 */
	private static String AppID;
    /**
     * Node-service key of the last local AlarmConfig row readFromDB matched; the
     * AlarmChangeListener callbacks act only on entries carrying this key, and while it is null
     * String.equals never matches, so they ignore every entry.
     */
    private static String LocalfkNodeService;
    /**
     * Database user for Connector; when empty, the first database read writes its own default
     * here, and that value then sticks for every later read.
     */
    private static String UserString = "";
    private static String componentID = "";
    private static String Catalog = "";
    private static Logger myLogger;
	/**
	 * Shared alarm instance, set by either init and replaced by getAuditInstance; once it is
	 * non-null both init methods return at once.
	 */
	private static GenericAlarms ga = null;
	/**
	 * Wrapper returned by getGenericAlarms(); only the no-argument init builds it.
	 */
	private static TomcatGenericAlarms cga = null;
	/**
	 * tcs is created by each init run that gets past the early return; audittcs is created once,
	 * by getAuditInstance.
	 */
	private static TableChangeSubscriber tcs, audittcs;
	/**
	 * Set only after the Audit Log monitor is added, so a failed AddMonitors makes the next
	 * getAuditInstance call repeat the whole first-time block.
	 */
	private static boolean _AuditMonitorAdded = false;
    
	// This class is a Singleton
	//
	public static synchronized void init() {
		// A run in which GenericAlarms.getInstance threw leaves ga null, so the next call starts
		// over; synchronized, so concurrent callers cannot both pass this check.
		if (ga != null) {
			if(myLogger != null)
				myLogger.info("init() called when already initialized.");
			return;
		}
		
		AppID = "Cisco Tomcat";
		
		if(myLogger != null)
			myLogger.info("Initializating GenericAlarms...");
		
		// Add the necessary connectors.
		try {
			
			// If this throws, ga stays null and control jumps to the outer catch, skipping both
			// monitors.
			ga =  GenericAlarms.getInstance(AppID, initialCatalog);
			
			String localHostName;
			// The host name is the node argument of each AddMonitors call; an unresolvable local
			// host reaches the UnknownHostException catch after ga is already set.
			localHostName = InetAddress.getLocalHost().getHostName();
			if(myLogger != null)
				myLogger.info("Calling init with Local Host Name" + localHostName);
			
			// let's add Syslog monitor
			try {
				// Each monitor has its own try, so a failure adding Sys Log still lets SNMP Traps
				// be added.
				ga.AddMonitors("Sys Log", 
							   AppID, 
							   AppID, 
							   localHostName);
			} catch (Exception e) {
				if(myLogger != null)
					myLogger.error("AddMonitor Failed on Sys Log addition" + e);
			}
			// let's add SNMPTrap monitor
			try {
				ga.AddMonitors("SNMP Traps", 
							   AppID, 
							   AppID, 
							   localHostName);
			} catch (Exception e) {
				if(myLogger != null)
					myLogger.error("AddMonitor Failed on SNMP Traps addition" + e);
			}

		} catch (UnknownHostException e) {
			if(myLogger != null)
				myLogger.error("Could not determine local host: " + e);
		} catch (Exception e) {
			if(myLogger != null)
				myLogger.error("Exception while initializing catalog or adding monitors: " + e);
		}
		
		// Start listener for alarm changes.
		tcs = new TableChangeSubscriber();
		// Runs whatever the try block did; from here on, alarmconfig inserts, updates and deletes
		// reach AlarmChangeListener.
		tcs.subscribe( "alarmconfig", new AlarmChangeListener() );
		
		// Wraps whatever ga holds at this point; getGenericAlarms() hands out this wrapper.
		cga = new TomcatGenericAlarms(ga);
		if(myLogger != null)
			myLogger.info("Initialized GenericAlarms singleton.");
	}

	/**
	 * Builds ga with the constructor rather than getInstance, records the database user for the
	 * read methods and builds no cga wrapper. It shares ga with init(), so whichever runs first
	 * wins and the other returns at once.
	 */
	public static synchronized void init(String appID, String initialCatalog, String strUserString) {
		if (ga != null) {
			if(myLogger != null)
				myLogger.info("init(AppID) called when already initialized.");
			return;
		}
		
        AppID = appID;
        // Stored before any database read, so readFromDB and readAuditSettingsfromDB open their
        // Connector as this user; an empty string lets them fall back to their defaults.
        UserString = strUserString;
        // Add the necessary connectors.
        try {
            ga = new GenericAlarms(AppID, initialCatalog);
            String localHostName = InetAddress.getLocalHost().getHostName();
            // let's add Syslog monitor
            try {
                ga.AddMonitors("Sys Log", 
                              AppID, 
                              AppID, 
                              localHostName);
            } catch (Exception e) {
                if(myLogger != null)
                    myLogger.error("AddMonitor Failed on Sys Log addition" + e);
            }
            // let's add SNMPTrapmonitor
            try {
                ga.AddMonitors("SNMP Traps", 
                              AppID, 
                              AppID, 
                              localHostName);
            } catch (Exception e) {
                if(myLogger != null)
                    myLogger.error("AddMonitor Failed on SNMP Traps addition" + e);
            }
        } catch (UnknownHostException e) {
            if(myLogger != null)
                myLogger.error("Could not determine local host: " + e);
        } catch (Exception e) {
            if(myLogger != null)
                myLogger.error("Exception while initializing catalog or adding monitors: " + e);
        }
        // Start listener for alarm changes.
        tcs = new TableChangeSubscriber();
        tcs.subscribe( "alarmconfig", new AlarmChangeListener() );
 
        if(myLogger != null)
            myLogger.info("Initialized GenericAlarms singleton.");
    }
	
	/**
	 * Returns true if at least one local row reached UpdateMonitor before the loop ended, even
	 * when a later row throws; false when none matched, the result set was null or the failure
	 * came first.
	 */
	public static boolean readFromDB() {
		// JDBC column label lookup ignores case, so server and fkProcessNodeService match
		// AC.Server and AC.fkProcessNodeService in the query; with AppID still null the WHERE
		// clause compares against the text null.
		final String nodeNameField = "nodename";
		final String monitorNameField = "monitorname";
		final String severityField = "severity";
		final String statusField = "MonitorStatus";
		final String serverField = "server";
		final String fkProcessNodeServiceField = "fkProcessNodeService";
		
		// quotes in the application id are doubled so it stays a single SQL literal
		final String sql = "SELECT PN.Name AS nodename, TM.Name AS monitorname, AC.tkAlarmSeverity AS severity, " +
					"AC.MonitorStatus, AC.Server, AC.fkProcessNodeService" +
				" FROM AlarmConfig AC" +
				" LEFT OUTER JOIN ProcessNodeService PNS ON AC.fkProcessNodeService = PNS.pkid" +
				" LEFT OUTER JOIN TypeService TS ON TS.Enum = PNS.tkService" +
				" LEFT OUTER JOIN TypeMonitor TM ON TM.Enum = AC.tkMonitor" +
				" LEFT OUTER JOIN ProcessNode PN ON PN.pkid = PNS.fkProcessNode" +
				" WHERE (TS.Name = '" + (AppID == null ? null : AppID.replace("'", "''")) + "');";
		
		boolean bReturn = false;
		Connector conn = null;
		// The default is written into the shared field, so if this runs first with an empty user,
		// readAuditSettingsfromDB later uses this user instead of its own default.
		if(UserString.length()==0)
		{
			UserString = "dbtomcat";
		}
		try {
		    conn = new Connector(UserString);
			conn.beginTransaction();
			if(myLogger != null)
				myLogger.info("Executing SQL: " + sql);
			ResultSet rs = conn.executeQuery(sql);
			// Returning here still runs the finally block, which closes the connection.
			if (rs == null) {
				if(myLogger != null)
					myLogger.info("Resultset was null, hopping out.");
				return false;
			}
			if(myLogger != null)
				myLogger.info("Resultset was not null.");

			while (rs.next()) {
				
				String remoteNode		= rs.getString(serverField);
				String nodeName			= rs.getString(nodeNameField);
				String monitorName		= rs.getString(monitorNameField);
				// getInt yields 0 for SQL NULL, so a missing severity or status is applied as 0.
				int sSeverity			= rs.getInt(severityField);
				int iStatus		= rs.getInt(statusField);
				String fkProcessNodeService		= rs.getString(fkProcessNodeServiceField);
				
				if(myLogger != null)
					myLogger.info("Calling UpdateMonitor with NodeName "+nodeName+ 
							                      "remoteNode "+remoteNode+
							                       "MonName "+monitorName + 
							                        "Severity "+sSeverity + 
							                        "Status "+iStatus);
				
				// Only rows whose node name resolves to this host's address are applied; every
				// other node's configuration is skipped.
				if (isMe(nodeName)) {
					int returncode;
					// Overwritten by each matching row, so with several local rows the listener
					// filters on the last one read.
					LocalfkNodeService = fkProcessNodeService;
					System.out.println("Local fkProcessNodeService is" + LocalfkNodeService);

					// A null server or monitor name throws here, and the generic catch then
					// returns whatever bReturn held, stopping at that row.
					if (remoteNode.length() != 0 && monitorName.equals("Sys Log"))
					{
						// the remote server is only passed on for the Syslog monitor
						returncode = ga.UpdateMonitor( monitorName, remoteNode, sSeverity,
								 iStatus);

						
					}														
					else
					{
						// Every other monitor, and Sys Log with an empty server, gets an empty
						// remote node.
						returncode = ga.UpdateMonitor( monitorName, "", sSeverity,
																iStatus);

					}
					if(myLogger != null)
						myLogger.info("called updateMoniter(), returned: " + returncode);
					bReturn = true;
				}
			}
		} catch (SQLException e) {
			if(myLogger != null)
				myLogger.error("SQL Exception: " + e.getMessage());
			// Rows already applied stay applied; the return value only says whether one matched
			// before the failure.
			return bReturn;
		} catch (Exception e) {
			if(myLogger != null)
				myLogger.error("Except while updating monitor severity: " + e);
			return bReturn;
		} finally {
			
			if(conn !=null)
				conn.close();
		}
		return bReturn;
	}


	/**
	 * For each ProcessNode row whose name resolves to this host, passes its enableauditlog value
	 * to GenericAlarms.SetAuditTraceEnable, so with several local rows the last one wins. Returns
	 * true if a local row was found before the loop ended or failed.
	 */
	public static boolean readAuditSettingsfromDB() 
	{
		boolean bReturn = false;
		Connector conn = null;
		if(UserString.length()==0)
		{
			// Same sticky default as readFromDB: whichever method first sees an empty user sets it
			// for both, so this default is not used if readFromDB ran first.
			UserString = "dbauditlog";
		}
		try 
		{
		    conn = new Connector(UserString);
			conn.beginTransaction();
			final String sql  = "SELECT enableauditlog, name FROM ProcessNode";
			
			if(myLogger != null)
			{
				myLogger.info("Executing SQL: " + sql);
			}
			
			ResultSet rs = conn.executeQuery(sql);
			if (rs == null) {
				if(myLogger != null)
				{
					myLogger.info("Resultset was null, hopping out.");
				}
				return false;
			}
			if(myLogger != null)
			{
				myLogger.info("Resultset was not null.");
			}
			
			while (rs.next()) {
				
				String nodeName			= rs.getString("name");
				
				// getInt yields 0 for SQL NULL, so a node without a value passes 0.
				int enableAuditTraceLog = rs.getInt("enableauditlog");
				
				if (isMe(nodeName)) 
				{
					GenericAlarms.SetAuditTraceEnable(enableAuditTraceLog);
					System.out.println("AuditTraceEnabled value is " + enableAuditTraceLog);
					bReturn = true;
				}
			}
		} catch (SQLException e) {
			if(myLogger != null)
				myLogger.error("SQL Exception: " + e.getMessage());
			return bReturn;
		} catch (Exception e) {
			if(myLogger != null)
				myLogger.error("Except while updating monitor severity: " + e);
			return bReturn;
		} finally 
		{
			
			if(conn !=null)
				conn.close();
		}
		return bReturn;
	}


	/**
	 * Turns the tkmonitor number carried by a table-change entry into the monitor name passed to
	 * UpdateMonitor, e.g. 6 gives SNMP Traps; anything outside 0 to 6 gives Unknown.
	 */
	private static String getMonitorName(int tkMonitor) {
	
		String monitorName;
		switch (tkMonitor) {
	    case 0:
			monitorName = "Event Log";
			break;
	    case 1:
			monitorName = "Sys Log";
			break;
		case 2:
			monitorName = "AST";
			break;
		case 3:
			monitorName = "SDI";
			break;
		case 4:
			monitorName = "SDL";
			break;
		case 5:
			monitorName = "Data Collector";
			break;
		case 6:
			monitorName = "SNMP Traps";
			break;
		default:
			monitorName = "Unknown";
		}
		
		return monitorName;
	}

	/**
	 * InetAddress equality compares IP addresses, so a host name and its IP literal both count as
	 * this host; a name that does not resolve gives false rather than an exception.
	 */
	private static boolean isMe(String remoteNode)
	{
		InetAddress myAddr = null;
		InetAddress remoteAddr = null;
		try {
			myAddr = InetAddress.getLocalHost();
			remoteAddr = InetAddress.getByName(remoteNode);
			if(myLogger != null)
				myLogger.info("Calling isMe() with local Name"+myAddr.getHostName()+"incoming"  + remoteAddr.getHostName());
			return myAddr.equals(remoteAddr);
		} catch (UnknownHostException e) {
			return false;
		}
		
	}
	
	/**
	 * Lazily runs init() on first use, then returns the shared wrapper.
	 */
	public static TomcatGenericAlarms getGenericAlarms() {
		
		if (cga == null)
			init();
		
		return cga;
	}

	/**
	 * The arguments matter only while ga is null; readFromDB runs on every call, so each call
	 * reapplies the current monitor configuration to the shared instance.
	 */
	public static GenericAlarms getGenericAlarms(String appID, String initialCatalog, String strUserString) {

		if (ga == null)
			init(appID, initialCatalog, strUserString);
		
		readFromDB();
		
		return ga;
	}


	public static Logger getLogger() {
		return myLogger;
	}

	/**
	 * Every log call in this class checks for null, so passing null silences logging rather than
	 * failing.
	 */
	public static void setLogger(Logger logger) {
		myLogger = logger;
		if(myLogger != null)
			myLogger.info("Set logger object to "+myLogger.toString());
	}
	
	// called if there is a change in the alarm configuration
	private static class AlarmChangeListener implements TableChangeListener {
		
		/**
		 * Status of the last UpdateMonitor or reRead call, kept per listener instance and used
		 * only for logging.
		 */
		int returncode;
		
		AlarmChangeListener() {}
		
		/**
		 * Full reload used for deletions: readFromDB reapplies every remaining local row, then
		 * ga.reRead is called on the same shared instance.
		 */
		void act() {
			if(myLogger != null)
				myLogger.info("Calling readFromDB() in AlarmChangeListener.");
			readFromDB();
		
						if(myLogger != null)
							myLogger.info("Calling ga.reRead() in AlarmChangeListener.");
						
						returncode = ga.reRead();
						
						if(myLogger != null)
							myLogger.info("ga.reRead() returned: " + returncode);
		}
		
		/**
		 * Applies one inserted AlarmConfig row straight from the entry, without a database read,
		 * when its fkProcessNodeService equals the key readFromDB stored.
		 */
		public void onInsert( TableEntry  myentry ) {

			int iStatus = 0;
			int sSeverity = 0;
			int TkMonitor = 0;
			String remoteNode = "";
			
			String myfkProcessNodeService = myentry.getValue("fkProcessNodeService");
			if (myfkProcessNodeService.equals(LocalfkNodeService)) 
			{
				if(myLogger != null)
					myLogger.info("Match the fkProcessNodeService with the new one" + LocalfkNodeService + myfkProcessNodeService);
				remoteNode = myentry.getValue("server");
				String sSev = myentry.getValue("tkalarmseverity");
				String sStatus = myentry.getValue("monitorstatus");
				// Only the string t sets status 1; any other value leaves it 0.
				if (sStatus.equals("t"))
					iStatus = 1;
				
				String sTkMonitor = myentry.getValue("tkmonitor");
				
				try
				{
					// If severity fails to parse, tkmonitor is not parsed either and both stay 0,
					// so the update goes to Event Log with severity 0; if only tkmonitor fails,
					// the parsed severity is sent to Event Log.
					sSeverity = (Integer.parseInt(sSev.trim()));
					TkMonitor = Integer.parseInt(sTkMonitor.trim());
				}
				catch(NumberFormatException nfe)
				{
					System.out.println("NumberFormatException: " + nfe.getMessage());
				}
				
				String monitorName = getMonitorName(TkMonitor);
				
				try {
					
					
					if(myLogger != null)
						myLogger.info("sSeverity = " + sSeverity + 
								                "Monitor " +TkMonitor+
								                "sStatus" + sStatus+ iStatus + "  monitorName  " + monitorName);
					// Same rule as readFromDB: the server goes only to Sys Log, and only when
					// non-empty.
					if (remoteNode.length() != 0 && monitorName.equals("Sys Log"))
					{
						// the remote server is only passed on for the Syslog monitor
						returncode = ga.UpdateMonitor( monitorName, remoteNode, sSeverity,
								 iStatus);

						
					}														
					else
					{		
					returncode = ga.UpdateMonitor( monitorName, "", sSeverity,
																iStatus);
				
					}
					if(myLogger != null)
						
						myLogger.info("called updateMoniter(), returned: " + returncode);
				} catch (Exception e) {
					if(myLogger != null)
						myLogger.error("Except while updating monitor severity: " + e);
				}
			}
		}
		
		/**
		 * The local-key match and the monitor type come from the old entry, while server, severity
		 * and status come from the new one, so a row whose key moved away from this node is still
		 * applied here.
		 */
		public void onUpdate( TableEntry  oldentry, TableEntry   myentry ) {

			int iStatus = 0;
			int sSeverity = 0;
			int TkMonitor = 0;
			String remoteNode = "";
			
			String myfkProcessNodeService = oldentry.getValue("fkProcessNodeService");
			if (myfkProcessNodeService.equals(LocalfkNodeService)) 
				{
					if(myLogger != null)

						myLogger.info("Match the fkProcessNodeService with the new one" + LocalfkNodeService + myfkProcessNodeService);
				
				// get updated values
				remoteNode = myentry.getValue("server");
				String sSev = myentry.getValue("tkalarmseverity");
				String sStatus = myentry.getValue("monitorstatus");
				System.out.println("status: " + sStatus);
				if (sStatus.equals("t"))
					iStatus = 1;
				
				String sTkMonitor = oldentry.getValue("tkmonitor");
						
				try
				{
					sSeverity = (Integer.parseInt(sSev.trim()));
					TkMonitor = Integer.parseInt(sTkMonitor.trim());
				}
				catch(NumberFormatException nfe)
				{
					System.out.println("NumberFormatException: " + nfe.getMessage());
				}		
				
				String monitorName = getMonitorName(TkMonitor);
					
				try {
						
					if(myLogger != null)
						myLogger.info("sSeverity = " + sSeverity + 
					                "Monitor " +TkMonitor+
					                "sStatus" + sStatus+ iStatus + "  monitorName  " + monitorName);
						
					if (remoteNode.length() != 0 && monitorName.equals("Sys Log"))
						{
							// the remote server is only passed on for the Syslog monitor
							returncode = ga.UpdateMonitor( monitorName, remoteNode, sSeverity,
								 iStatus);

							
						}														
					else
						{
							returncode = ga.UpdateMonitor( monitorName, "", sSeverity,
																iStatus);
					
						}
					if(myLogger != null)
						
						myLogger.info("called updateMoniter(), returned: " + returncode);
				} catch (Exception e) {
						if(myLogger != null)
							myLogger.error("Except while updating monitor severity: " + e);
					}

			
			
			}
		}

		
		/**
		 * A deletion carries no new values to apply, so when the row belonged to this node the
		 * whole configuration is reloaded through act().
		 */
		public void onDelete( TableEntry  myentry ) {
			String myfkProcessNodeService = myentry.getValue("fkProcessNodeService");
			if (myfkProcessNodeService.equals(LocalfkNodeService))
					act();
			
		}
	}
	
	
	/**
	 * Replaces the shared ga with the audit-catalog instance, so later readFromDB and
	 * AlarmChangeListener calls use it too. The catalog, Audit Log monitor and settings read
	 * repeat on each call until AddMonitors succeeds once. If getInstance throws, ga keeps its
	 * earlier value, possibly null, and that is returned.
	 */
	public static synchronized GenericAlarms getAuditInstance(
			 String appID  
			) 
	{
			
		Catalog = "GenericAlarmCatalog";
		
		// Add the necessary connectors.
		try {
			
			componentID=appID;
			ga =  GenericAlarms.getInstance(appID, Catalog );
			
			//add monitors only for first time
			if(!_AuditMonitorAdded) 
			{
				String localHostName;
				localHostName = InetAddress.getLocalHost().getHostName();
				if(myLogger != null)
					myLogger.info("Calling init with Local Host Name" + localHostName);
				
				try
				{
				 // A catalog failure is only logged; the monitor is still added.
				 ga.addCatalog(Catalog);
				}
				catch (Exception e) {
					if(myLogger != null)
						myLogger.error("addCatalog Failed for Catalog" + Catalog + "with exception" + e);
				}
				
				try {
					ga.AddMonitors("Audit Log", 
								   componentID, 
								   componentID, 
								   localHostName);
					    _AuditMonitorAdded = true;
				} catch (Exception e) {
						if(myLogger != null)
							myLogger.error("AddMonitor Failed on Sys Log addition" + e);
					}
				// Start listener for audit setting changes.
				if (audittcs == null) {
					// Guarded apart from the monitor flag, so a repeated first-time block never
					// subscribes twice.
					audittcs = new TableChangeSubscriber();
					audittcs.subscribe( "processnode", new AuditSettingsChangeListener() );
				}
				// Seeds the audit trace flag now; later ProcessNode changes reach it through
				// AuditSettingsChangeListener.
				readAuditSettingsfromDB();	
			}

		} catch (UnknownHostException e) {
			if(myLogger != null)
				myLogger.error("Could not determine local host: " + e);
		} catch (Exception e) {
			if(myLogger != null)
				myLogger.error("Exception while initializing catalog or adding monitors: " + e);
		}
		
		
		return ga;
	}
	//For updating the AuditSettings to ON/Off on change of EnableAuditLog value in ProcessNode table
	
	private static class AuditSettingsChangeListener implements TableChangeListener {
		
		int returncode;
		
		AuditSettingsChangeListener() {}
		
		/**
		 * Every callback rereads all ProcessNode rows instead of inspecting the entry, since
		 * readAuditSettingsfromDB picks out this host's row itself.
		 */
		void act() {
			if(myLogger != null)
				myLogger.info("Calling readFromDB() in AuditSettingsChangeListener.");
			readAuditSettingsfromDB();
		}
		
		public void onInsert( TableEntry  myentry) {
		
			act();
			
		}
		
		public void onUpdate( TableEntry  oldentry, TableEntry   myentry ) 
		{
			act();
		}

		
		public void onDelete( TableEntry  myentry ) 
		{
			act();
			
		}
	}
	
}
