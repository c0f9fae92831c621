package com.cisco.ccm.serviceability.conf;

import com.cisco.ccm.dbl.Connector;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Hands the inserts, updates and deletes of a table, made by any process, to a listener. It reads
 * the table every db.poll milliseconds (database.properties) and compares the rows by primary key
 * with those of the read before.
 */
public class TableChangeSubscriber {

	private final Timer timer = new Timer("TableChangeSubscriber", true);

	/**
	 * Watches the table from now on; the rows it holds now are no change.
	 */
	public void subscribe(final String table, final TableChangeListener listener) {
		long period = Long.parseLong(Connector.setting("db.poll"));
		timer.schedule(new TimerTask() {
			private Map<List<String>, TableEntry> rows = read(table);

			public void run() {
				Map<List<String>, TableEntry> before = rows, now = read(table);
				if (now == null)
					return;
				rows = now;
				if (before == null)
					return;
				try {
					for (Map.Entry<List<String>, TableEntry> row : now.entrySet()) {
						TableEntry old = before.get(row.getKey());
						if (old == null)
							listener.onInsert(row.getValue());
						else if (!old.values.equals(row.getValue().values))
							listener.onUpdate(old, row.getValue());
					}
					for (Map.Entry<List<String>, TableEntry> row : before.entrySet())
						if (!now.containsKey(row.getKey()))
							listener.onDelete(row.getValue());
				} catch (RuntimeException e) {
					// the listener's fault ends this round only
					e.printStackTrace();
				}
			}
		}, period, period);
	}

	/**
	 * The rows of the table by the values of its primary key; null when it cannot be read.
	 * BOOLEAN values read as 't' or 'f', as the platform's database gives them as text.
	 */
	private static Map<List<String>, TableEntry> read(String table) {
		Connector conn = null;
		try {
			conn = new Connector("dbtablechange");
			ResultSet rs = conn.executeQuery("SELECT * FROM " + table);
			ResultSetMetaData meta = rs.getMetaData();
			List<String> key = new ArrayList<>();
			ResultSet pk = rs.getStatement().getConnection().getMetaData()
					.getPrimaryKeys(null, meta.getSchemaName(1), meta.getTableName(1));
			while (pk.next())
				key.add(pk.getString("COLUMN_NAME").toLowerCase(Locale.ROOT));
			Map<List<String>, TableEntry> rows = new HashMap<>();
			while (rs.next()) {
				Map<String, String> values = new HashMap<>();
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					Object value = rs.getObject(i);
					values.put(meta.getColumnLabel(i).toLowerCase(Locale.ROOT), value instanceof Boolean
							? ((Boolean) value ? "t" : "f") : rs.getString(i));
				}
				List<String> id = new ArrayList<>();
				for (String column : key)
					id.add(values.get(column));
				rows.put(id, new TableEntry(values));
			}
			return rows;
		} catch (SQLException e) {
			System.err.println("TableChangeSubscriber: cannot read " + table + ": " + e);
			return null;
		} finally {
			if (conn != null)
				conn.close();
		}
	}
}
