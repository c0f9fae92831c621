package com.cisco.ciscossl.provider.ciscojce;

import com.cisco.ciscossl.provider.ciscojce.exceptions.CiscoJInvalidParameterRuntimeException;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents a CiscoJCE version.
 *
 * <p>This is a more specialized kind of version than "major.minor.micro.build"; it consists of
 * "major.minor.micro.build-date".</p>
 */
public class CiscoJCEVersion {
    private static final Logger logger = LoggerFactory.getLogger(CiscoJCEVersion.class);

    /** Cached instance of the current CiscoJCE version instance. */
    private static CiscoJCEVersion current = null;

    /** Maximum value for the minor version. */
    public static final int MAX_MINOR = 999;

    /** Maximum value for the micro version. */
    public static final int MAX_MICRO = 999;

    /** This version's build date. */
    private final Date date;

    /** This version's major version. */
    public final int major;

    /** This version's minor version. */
    public final int minor;

    /** This version's micro version. */
    public final int micro;

    /** This version's build date in the UTC timezone, as a string in the format of year-month-day-hour-minute-second. */
    public final String dateStringYYYY_MM_DD_HH_mm_ss;

    /** This version as a double: major + minor / 1000 + micro / 1000000, e.g. 5.003005. */
    public final double doubleVersion;

    /** This version as a string, in the format major.minor.micro.year-month-day-hour-minute-second. */
    public final String stringVersion;

    /**
     * This version as a string, being {@link #doubleVersion} formatted with six decimal places, e.g. "5.003005".
     */
    public final String stringVersionJca;

    /**
     * Returns the current (i.e. running) version of CiscoJCE.
     *
     * @return The current version.
     */
    public static CiscoJCEVersion current() {
        // Parsed once and then reused. If parse throws, nothing is cached and the next call tries
        // again.
        if (current == null) {
            current = parse("5.3.5.2021-03-05-18-22-28");
        }

        return current;
    }

    /**
     * Parses a string containing a CiscoJCE version, and returns the version.
     *
     * <p>The string is expected to be in the default (toString()) encoding used by this class.</p>
     *
     * @param version The CiscoJCE version, in string format, e.g. "5.3.5.2021-03-05-18-22-28"
     *
     * @return The parsed version.
     *
     * @throws CiscoJInvalidParameterRuntimeException If the build date could not be parsed.
     */
    public static CiscoJCEVersion parse(String version) {
        int iPart = 0;
        String[] versionParts = null;
        String dateString = null;
        int major;
        int minor;
        int micro;
        Date date = null;

        // Dots and dashes are treated alike so one split gives all nine fields. For example
        // "5.3.5.2021-03-05-18-22-28" becomes [5, 3, 5, 2021, 03, 05, 18, 22, 28]. Fewer than nine
        // fields throws ArrayIndexOutOfBoundsException below, and fields past the ninth are
        // ignored.
        versionParts = version.replaceAll("\\.", "-").split("-");

        // Fields are consumed strictly in order. A non-numeric field throws NumberFormatException
        // here, before the try block below.
        major = Integer.parseInt(versionParts[iPart++]);
        minor = Integer.parseInt(versionParts[iPart++]);
        micro = Integer.parseInt(versionParts[iPart++]);
        // Rebuilt with an explicit +0000 offset so the instant is read as UTC whatever the JVM
        // default time zone is, e.g. "2021-03-05 18:22:28 +0000".
        dateString = String.format("%04d-%02d-%02d %02d:%02d:%02d +0000",
            Integer.parseInt(versionParts[iPart++]),
            Integer.parseInt(versionParts[iPart++]),
            Integer.parseInt(versionParts[iPart++]),
            Integer.parseInt(versionParts[iPart++]),
            Integer.parseInt(versionParts[iPart++]),
            Integer.parseInt(versionParts[iPart++]));

        try {
            // A new formatter per call, since SimpleDateFormat is not thread-safe. It is lenient
            // by default, so an out-of-range field such as month 13 rolls over rather than
            // failing.
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z").parse(dateString);
        } catch (NumberFormatException | ParseException e) {
            // Callers see one runtime exception type. The message keeps the cause's class name and
            // the rebuilt date string.
            CiscoJInvalidParameterRuntimeException e2 =
                    new CiscoJInvalidParameterRuntimeException(String.format(
                            "%s thrown while parsing date '%s': %s",
                            e.getClass().getSimpleName(),
                            dateString,
                            e.getMessage()),
                    e);
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                logger.error("parse - ", e2);
            }
            throw e2;
        }

        return new CiscoJCEVersion(major, minor, micro, date);
    }

    /**
     * Constructs a version from its parts.
     *
     * @param major The major version.
     * @param minor The minor version.
     * @param micro The micro version.
     * @param date The build date.
     */
    public CiscoJCEVersion(int major, int minor, int micro, Date date) {
        this.major = major;
        this.minor = minor;
        this.micro = micro;
        // Copied so later changes to the caller's Date cannot alter this version. The date must
        // not be null.
        this.date = (Date)date.clone();

        // Rather than convert the date twice, let's do it once here.
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        // UTC matches the +0000 offset used by parse, so parse(v.toString()) gives back the same
        // fields, to the second.
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        this.dateStringYYYY_MM_DD_HH_mm_ss = formatter.format(date);

        // Fill in the string versions.
        this.stringVersion = String.format("%d.%d.%d.%s", major, minor, micro, dateStringYYYY_MM_DD_HH_mm_ss);
        // Keeping minor at three digits keeps minor / 1000 below 1: 5.1000.0 would give 6.000000,
        // the same as 6.0.0.
        if (minor > MAX_MINOR) {
            IllegalArgumentException e = new IllegalArgumentException(
                    String.format("Minor version (%d) is greater than maximum (%d)",
                            minor,
                            MAX_MINOR));
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                logger.error("CiscoJCEVersion - ", e);
            }
            throw e;
        }
        // Micro is capped so micro / 1000000 stays in the last three of the six decimal places.
        if (micro > MAX_MICRO) {
            IllegalArgumentException e = new IllegalArgumentException(
                    String.format("Micro version (%d) is greater than maximum (%d)",
                            micro,
                            MAX_MICRO));
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
                logger.error("CiscoJCEVersion - ", e);
            }
            throw e;
        }
        // Example: 5, 3, 5 gives 5 + 0.003 + 0.000005 = 5.003005, formatted below as "5.003005".
        this.doubleVersion = major + ((double)minor / 1000d) + ((double)micro / 1000000);
        this.stringVersionJca = String.format("%.6f", doubleVersion);
    }

    /**
     * Compares this version with another CiscoJCEVersion.
     *
     * <p>This object (the this-pointer) is considered "less than" the other CiscoJCEVersion object if the other
     * object has a larger major version.  If the major versions are equal, a comparison is then
     * made of the other object's minor versions; this-object is less than other-object if other-object
     * has a larger minor version.  If the minor versions are equal, a comparison is then made of the
     * micro versions; this-object is less than the other-object if the other-object has a larger micro version.  Finally
     * if the micro versions are equal, a comparison is made on the dates; this-object is less than other-object
     * if other-object's build date is greater than this-objects' build date.</p>
     *
     * @param version The version to compare.
     *
     * @return A negative, zero, or positive integer as this object is earlier than, equal to,
     *   or later than the specified object.
     *
     * @throws NullPointerException If version is null.
     */
    public int compareToVersion(CiscoJCEVersion version)
            throws NullPointerException {
        // Order is major, then minor, then micro, then build date to the millisecond. The result
        // is 0 only when all four match.
        if (version == null) {
            throw new NullPointerException("Null version parameter provided.");
        }

        if (this == version) {
            return 0;
        }

        // Compare major versions.
        if (this.major > version.major) {
            return 1;
        } else if (this.major < version.major) {
            return -1;
        }
        // Else, major versions are equal.

        // Compare minor versions.
        if (this.minor > version.minor) {
            return 1;
        } else if (this.minor < version.minor) {
            return -1;
        }
        // Else, minor versions are equal.

        // Compare micro versions.
        if (this.micro > version.micro) {
            return 1;
        } else if (this.micro < version.micro) {
            return -1;
        }
        // Else, micro versions are equal.

        // Major, minor, and micro are equal; compare date.
        // Compare dates; for example, if this object's build date is 1905 on 01/09/2014, and other object's build date
        // is 2200 on 05/09/2014, other-object > this-object.
        return this.date.compareTo(version.getDate());
    }

    /**
     * Returns a defensive copy of the build date for this version.
     */
    public Date getDate() {
        // Changing the returned Date does not change this version.
        return (Date)this.date.clone();
    }

    /**
     * Returns true if this version is earlier than another CiscoJCEVersion.
     *
     * @param version The version to compare.
     *
     * @return True if this version is earlier than the given one.
     */
    public boolean isEarlier(CiscoJCEVersion version) {
        // A null version throws NullPointerException from compareToVersion.
        return compareToVersion(version) < 0;
    }

    /**
     * Returns true if this version is later than another CiscoJCE Version.
     *
     * @param aVersion Another CiscoJCEVersion to compare.
     *
     * @return True if this version is later than the given one.
     */
    public boolean isLater(CiscoJCEVersion aVersion) {
        return compareToVersion(aVersion) > 0;
    }

    /**
     * Returns this CiscoJCEVersion as a string, in the format major.minor.micro.build-date, e.g. "5.3.5.2021-03-05-18-22-28".
     */
    @Override
    public String toString() {
        return this.stringVersion;
    }

    /**
     * Returns this CiscoJCEVersion as a string for use in the JCA configuration, being
     * {@link #doubleVersion} formatted with six decimal places.
     */
    public String toStringJca() {
        return this.stringVersionJca;
    }
}
