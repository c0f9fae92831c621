package com.cisco.ccm.admin.utilities;

import com.cisco.ccm.admin.beans.LicenseUserBean;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

/**
 * License usage of the end users (tables EndUser and LicensingResourceUsage).
 */
public final class LicensingUtilities {
	/** The device classes of LicensingResourceUsage, in the order of its columns. */
	private static final String[] RESOURCES = {"tin", "copper", "bronze", "silver", "gold", "telepresence", "adjunct",
			"unknowndevice"};

	private LicensingUtilities() {
	}

	/**
	 * The license lines of the end user with that pkid: first one with the user's id as its name,
	 * then one for each device class the user holds units of. Empty when there is no such user.
	 */
	public static ArrayList<LicenseUserBean> populateLicenseUserBeans(HttpServletRequest request, String pkid)
			throws Exception {
		ArrayList<LicenseUserBean> beans = new ArrayList<>();
		CCMConnector con = new CCMConnector();
		try {
			PreparedStatement st = con.prepareStatement("SELECT EU.userid, LRU.* FROM EndUser EU"
					+ " LEFT JOIN LicensingResourceUsage LRU ON LRU.fkenduser = EU.pkid WHERE EU.pkid = ?");
			st.setString(1, pkid);
			ResultSet rs = st.executeQuery();
			if (rs.next()) {
				beans.add(new LicenseUserBean(rs.getString("userid"), null, 0));
				for (String resource : RESOURCES)
					if (rs.getInt(resource) > 0)
						beans.add(new LicenseUserBean(null, resource, rs.getInt(resource)));
			}
		} finally {
			con.close();
		}
		return beans;
	}
}
