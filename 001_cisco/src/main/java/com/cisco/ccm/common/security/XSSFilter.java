/*
 * Servlet filter that checks each HTTP request's method, URI, query string and parameters against
 * regular expressions and literal substrings, then either passes it down the filter chain or sends
 * the client to a security page. doFilter runs the checks in a fixed order: method, a URI rule
 * gated by BuildType, the decoded raw query string, then each parameter name and value. The first
 * check that fails redirects and returns without calling the chain. The shared scriptPattern array
 * is applied to both the query string and each parameter value through
 * isQueryParamVulnerableWithXSSPattern. redirect sets a session flag before sending the client to
 * security.jsp.
 */
package com.cisco.ccm.common.security;

import com.cisco.ccm.admin.utilities.BuildType;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * XSSFilter Request Filter.
 * This class checks the input URL for any malicious strings
 * Any string that matches the pattern list will not be allowed to execute further.
 */
public class XSSFilter implements Filter {
    /**
     * Session attribute key that redirect sets to Boolean.FALSE whenever a request is rejected.
     */
    public static final String SECURITY_CHECK_DONE_FLAG = "common-security-barrio-style";

    private static final Log LOG = LogFactory.getLog(XSSFilter.class);
    /**
     * Each pattern counts as a hit if find() locates it anywhere in the input, so they match
     * substrings rather than whole strings. DOTALL lets '.' cross line breaks, so "onload"
     * followed by "=" on a later line still matches. The array is built once per filter instance
     * and shared by all requests.
     */
    Pattern[] scriptPattern = {
        /**
         * For onload
         */
        Pattern.compile("onload(.*?)=", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL),
        /**
         * For src='...'
         */
        Pattern.compile("src[\r\n]*=[\r\n]*\\'(.*?)\\'", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL),
        /**
         * For src="...."
         */
        Pattern.compile("src[\r\n]*=[\r\n]*\\\"(.*?)\\\"", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL),
        /**
         * For Pattern vbscript:
         */
        Pattern.compile("vbscript:", Pattern.CASE_INSENSITIVE),
        /**
         * to check javascript:
         */
        Pattern.compile("javascript:", Pattern.CASE_INSENSITIVE),
        /**
         * For Pattern expression(...
         */
        Pattern.compile("expression\\((.*?)\\)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL),
        /**
         * For Pattern eval(...)
         */
        Pattern.compile("eval([{(].*)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL),
        /**
         * For closing and opening script tags
         */
        Pattern.compile("</script>", Pattern.CASE_INSENSITIVE), Pattern.compile("<script(.*?)>", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL),
        /**
         * For opening iframe tag
         */
        Pattern.compile("<iframe", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL),
        /**
         * For opening img tag
         */
        Pattern.compile("<img", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL),
        /**
         * For prompt(
         */
        Pattern.compile("prompt([{(].*)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL),
        /**
         * For alert(&
         */
        Pattern.compile("alert([&(].*)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL),
        /**
         * For confirm(
         */
        Pattern.compile("confirm([{(].*)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL),
        /**
         * For onmouseover=
         */
        Pattern.compile("onmouseover=", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL),
        /**
         * For onerror=
         */
        Pattern.compile("onerror=", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL),
        /**
         * For href=
         */
        Pattern.compile("href=", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL),
        /**
         * For write(
         */
        Pattern.compile("write([(].*)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL),
        /**
         * For window.location
         */
        Pattern.compile("window(.*)location", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL),
        /**
         * For {tostring:alert}
         */
        Pattern.compile("[{]tostring:alert[}]", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL),
        /**
         * For {valueof:alert}
         */
        Pattern.compile("[{]valueof:alert[}]", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL),

        /**
         * For having ... digit=digit
         */
        Pattern.compile("having.*[0-9]=[0-9]", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL) };

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain) throws IOException, ServletException {
        // Non-HTTP requests pass unchecked, because every check below needs HTTP methods, URIs or
        // sessions.
        if (!(request instanceof HttpServletRequest)) {
            filterChain.doFilter(request, response);
            return;
        }
        if (!(response instanceof HttpServletResponse)) {
            filterChain.doFilter(request, response);
            return;
        }

        final HttpServletRequest theRequest = (HttpServletRequest) request;
        final HttpServletResponse theResponse = (HttpServletResponse) response;
        // The URI excludes the query string, which is read separately and is null when the URL has
        // none.
        final String requestedUri = theRequest.getRequestURI();
        final String requestLineRaw = theRequest.getQueryString();

        // Only GET and POST requests are allowed
        String requestedMethod = theRequest.getMethod();
        // A null method skips this check. Lower-casing with Locale.ROOT keeps the comparison
        // independent of the default locale.
        if (requestedMethod != null) {
            requestedMethod = requestedMethod.toLowerCase(Locale.ROOT);
            // Any method other than GET or POST, such as HEAD, PUT or OPTIONS, is rejected.
            if (!requestedMethod.equals("get") && !requestedMethod.equals("post")) {
                LOG.error("Cross site operation has been detected, so redirecting to security page");
                // Cross site operation has been detected, so redirecting to security page
                redirect(theRequest, theResponse);
                return;
            }
        }

        // Bulk user CAPF profile operations are not allowed on unrestricted builds
        try {
            // This rejection goes to unknown.jsp instead of security.jsp and does not set the
            // session flag. An exception here is only logged at debug level, and the request
            // continues to the later checks.
            if ((BuildType.isActiveUnrestricted() && requestedUri.contains("bulkusercapf"))) {
                LOG.debug("bulk user CAPF profile operations not allowed in unrestricted cucm, redirecting to secure page ");
                theResponse.sendRedirect(theRequest.getContextPath() + "/" + "unknown.jsp");
                return;
            }
        } catch (Exception e) {
            LOG.debug("Exception thrown ", e);
        }

        // An absent or empty query string skips the raw-line check; its parameters are still
        // examined below.
        if (requestLineRaw != null && requestLineRaw.length() > 0) {
            try {
                // Decoding before matching lets an escaped sequence such as "%3Cscript" be seen as
                // "<script".
                final String requestLine = decodeValue(requestLineRaw);
                // Besides the shared patterns, four more are compiled on every request. Because of
                // DOTALL, the paired words may be far apart: "union" in one parameter and "select"
                // in another still match the whole line.
                if (isQueryParamVulnerableWithXSSPattern(requestLine) || (Pattern.compile("insert(.*)into", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL)).matcher(requestLine).find()
                        || (Pattern.compile("union(.*)select", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL)).matcher(requestLine).find()
                        || (Pattern.compile("union(.*)from", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL)).matcher(requestLine).find()
                        || (Pattern.compile("<input", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL)).matcher(requestLine).find()) {
                    LOG.error("SQL Injection found: request = " + requestedUri + "/" + requestLine);
                    // A hit is let through only when the decoded line contains lowercase "union "
                    // and the URI contains locationBandwidthEdit. For example, "x=union select" on
                    // that page passes, but "x=UNION select" is redirected, because indexOf is
                    // case-sensitive.
                    if (requestLine.indexOf("union ") < 0 || !requestedUri.contains("locationBandwidthEdit")) {
                        redirect(theRequest, theResponse);
                        return;
                    }
                }
            } catch (Exception ex) {
                // If decoding throws, the failure is logged and processing moves on to the
                // parameter checks.
                LOG.error("Exception has been handled for encoding the url values ", ex);
            }
        }

        // The context path is lower-cased so the per-application rules below compare against
        // "/cucreports" and "/ccmadmin" in any case.
        String appName = theRequest.getContextPath().toLowerCase(Locale.ROOT);

        final Enumeration e = request.getParameterNames();
        if (e != null) {
            // Computed once, outside the loop, for the pluginsDownload name rule.
            boolean ispluginsDownload = requestedUri.indexOf("pluginsDownload") >= 0;
            while (e.hasMoreElements()) {
                String p = (String) e.nextElement();
                // The original name is kept because getParameter looks names up case-sensitively,
                // while p is lower-cased for the comparisons.
                String pOriginal = p;
                if (p != null && p.length() > 0) {
                    p = p.toLowerCase(Locale.ROOT);

                    // getParameter returns only the first value of a multi-valued parameter, so
                    // later values are never checked.
                    String v = request.getParameter(pOriginal);
                    // A name containing one of the search keywords must match as a whole: a prefix
                    // from the class [a-z|A-Z], the keyword, then only digits. For example,
                    // "searchstring0" and "xsearchfield12" continue, while "searchstring0x" and
                    // "searchstring_1" are redirected.
                    if ((p.contains("searchstring") || p.contains("searchfield") || p.contains("searchlimit") || p.contains("searchlimval"))
                            && !p.matches("[a-z|A-Z]*(searchstring|searchfield|searchlimit|searchlimval)([0-9]*)$")) {
                        redirect(theRequest, theResponse);
                        return;
                    } else {
                        try {
                            // Checks run on the URL-encoded form, so a space becomes '+' and most
                            // punctuation becomes %XX. A null value makes encode throw, and the
                            // catch below logs it.
                            final String encode_val = URLEncoder.encode(v, "UTF-8");
                            // For colcnt and tkwebpage, the encoded value must be 3 to 20
                            // characters from letters, digits and '%'. "abc" passes; "12" is too
                            // short, and "a b" encodes to "a+b", so both are redirected.
                            if ((p.equals("colcnt") || p.equals("tkwebpage")) && !Pattern.matches("^[0-9a-zA-Z%]{3,20}$", encode_val)) {
                                LOG.error("Cross site operation has been detected, so redirecting to security page");
                                // Cross site operation has been detected, so redirecting to security page
                                redirect(theRequest, theResponse);
                                return;
                            }

                            // On userRankEdit, enum must be one or two digits: "5" and "10" pass,
                            // "100" and "-1" do not.
                            if (p.equals("enum") && requestedUri.contains("userRankEdit") && !Pattern.matches("^[0-9]{1,2}$", encode_val)) {
                                LOG.error("Cross site operation has been detected, so redirecting to security page");
                                // Cross site operation has been detected, so redirecting to security page
                                redirect(theRequest, theResponse);
                                return;
                            }

                            if ("fkmgcp".equals(p) && (requestedUri.contains("phoneEdit") || requestedUri.contains("phoneSave"))) {
                                LOG.debug("Decoding the url to compare with the regex values");
                                // Here a long value is what gets rejected: 100 to 200 encoded
                                // characters without '+', or 100 to 210 with '+'. A 36-character
                                // value passes.
                                if (Pattern.matches("^[0-9a-zA-Z%]{100,200}$", encode_val) || Pattern.matches("^[0-9a-zA-Z%+]{100,210}$", encode_val)) {
                                    LOG.error("Cross site operation has been detected, so redirecting to security page");
                                    // Cross site operation has been detected, so redirecting to security page
                                    redirect(theRequest, theResponse);
                                    return;
                                }
                            }
                        } catch (Exception ex) {
                            // Encoding failures are logged and the remaining checks continue
                            LOG.error("Exception has been handled for encoding the url values ", ex);
                        }

                        // Only non-empty values are checked further. Lower-casing first makes
                        // every literal substring below match in any case.
                        if (v != null && v.length() > 0) {
                            v = v.toLowerCase(Locale.ROOT);
                            try {
                                // Decoding after lower-casing still works, because hex escapes
                                // such as "%3c" are case-insensitive.
                                String decoded_value = decodeValue(v);

                                // Unlike the query-string check, values get only the shared
                                // patterns, with no SQL patterns and no locationBandwidthEdit
                                // exemption.
                                if (isQueryParamVulnerableWithXSSPattern(decoded_value)) {
                                    LOG.error("SQL Injection found: request = " + requestedUri);
                                    // Cross site operation has been detected, so redirecting to security page
                                    redirect(theRequest, theResponse);
                                    return;

                                }
                            } catch (Exception ex) {
                                // Decoding failures are logged and the remaining checks continue
                                LOG.error("Exception has been handled for encoding the url values ", ex);
                            }

                            // Any of five alternatives rejects. Because "key" also appears in the
                            // name list, the first alternative fires exactly when p is one of the
                            // listed names and v contains a single quote or the given escaped
                            // substring. The other four cover path characters in name on
                            // /cucreports, a fixed literal in searchstring0, ".." in name on
                            // pluginsDownload URIs, and "select *" or "table_name" in whereclause
                            // on /ccmadmin.
                            if ((("key".equals(p) && !Pattern.matches("[0-9a-fA-F-]{36}", v) && !"true".equals(v) && !"false".equals(v) && !"bulk".equals(v)) || ("key".equals(p) || "pkid".equals(p) ||
                                    "fkdevice".equals(p) || "lookup".equals(p) || "multiple".equals(p) || "service".equals(p) || "searchfield0".equals(p) || "primarytable".equals(p) ||
                                    "rowsvisible".equals(p) || "dispcols".equals(p)) && (v.indexOf("'") >= 0 || v.indexOf("%a7%a2%be%bc%f3%e3%f2%e9%f0%f4%be%e1%ec%e5%f2%f4%a8" + "4385%a9%bc%af%f3%e3%f2%e9%f0%f4%be") >= 0))
                                    || ("/cucreports".equals(appName) && "name".equals(p) && (v.indexOf("..") >= 0 || v.indexOf("/") >= 0 || v.indexOf("\\") >= 0))
                                    || ("searchstring0".equals(p) && v.indexOf("<%00script>alert(2109)</script>") >= 0)
                                    || ("name".equals(p) && v.indexOf("..") >= 0 && ispluginsDownload)
                                    || ("/ccmadmin".equals(appName) && "whereclause".equals(p) && (v.indexOf("select *") >= 0 || v.indexOf("table_name") >= 0))) {
                                LOG.error("SQL Injection found: request = " + requestedUri + "/" + p + "=" + v);
                                LOG.debug("Cross site operation detected redirecting to security page");
                                redirect(theRequest, theResponse);
                                return;

                            }
                        }
                    }
                }
            }

        }
        // Reached only when no check rejected the request, including when the parameter
        // enumeration is null.
        filterChain.doFilter(request, response);
        return;
    }

    /**
     * URL-decodes the given value; a '%' that does not start a valid escape sequence is kept as a literal character.
     */
    private static String decodeValue(String value) throws UnsupportedEncodingException {
        // A '%' not followed by two hex digits is first rewritten to "%25" so URLDecoder does not
        // throw on it. "50%off" becomes "50%25off" and then decodes back to "50%off", while "%3Cb"
        // decodes to "<b". URLDecoder also turns '+' into a space.
        return URLDecoder.decode(value.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "UTF-8");
    }

    private void redirect(HttpServletRequest request, HttpServletResponse response) throws IOException {
        final StringBuffer strURI = new StringBuffer();

        strURI.append(request.getScheme());
        strURI.append("://");
        strURI.append(request.getServerName());
        strURI.append(':');
        strURI.append(request.getServerPort());
        strURI.append(request.getContextPath());
        strURI.append("/security.jsp");
        //This flag is set to indicate we have done the security check and we have found something wrong.
        request.getSession().setAttribute(SECURITY_CHECK_DONE_FLAG, Boolean.FALSE);
        //Security violation. Redirect request to a seperate page
        response.sendRedirect(strURI.toString());
        // The guard avoids building the message string when debug logging is off.
        if (LOG.isDebugEnabled()) {
            LOG.debug("security violation redirecting to " + strURI);
        }
    }

    /**
     * This method checks if a query param contains a string matching a XSS pattern
     * @param inputString
     *            an input string that needs to be checked.
     * @return true or false depending on whether or not the inputString matches the XSS pattern or not
     */
    public boolean isQueryParamVulnerableWithXSSPattern(String inputString) {
        // Returns at the first hit, so pattern order affects only speed. None of the patterns can
        // match an empty string, so empty input returns false.
        for (int i = 0; i < scriptPattern.length; i++) {
            if (scriptPattern[i].matcher(inputString).find()) {
                return true;
            }
        }
        return false;
    }

    /**
     * No setup is needed, because the patterns are built when the filter is constructed.
     */
    public void init(FilterConfig filterConfig) throws ServletException {
    }

    public void destroy() {
    }

}
