package com.cisco.taglib.ui;

import java.io.CharArrayWriter;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Date;
import java.util.Locale;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Buffers the whole downstream response, optionally rewrites it into well-formed XML and
 * XSL-transforms it before writing to the real stream. On any transform error the untransformed
 * text is sent instead.
 */
public final class CuesUIFilter implements Filter {

    // The filter configuration object we are associated with.  If this value
    // is null, this filter instance is not currently configured.
    private FilterConfig filterConfig = null;

    // mode can be "production" or "development"; this effects caching of xsl
    // and  console output
    private String mode = "production";
    // when bDebug=true, extra debug console output is shown
    private boolean bDebug = false;
    // when bBlockMode=true, each <cues:block> section is transformed separately
    private boolean bBlockMode = false;

    // Exceptional cases in translation from jsp:taglib into standard xml namespace taglib
    // Translation from jsp:taglib to xml:taglib is done by doing a search/replace
    private String searchText="";
    private String replaceText="";
    private boolean bConvert=false;
    
    // override appstrings (language for text)
    private String appStrings = ""; // if not blank, APPSTRINGS is set to this file in the cues_utility folder
    
    
    // The filter goes through the response coming out of a layer  
    // and XSL transforms the response, setting the "Content-Length" field.            
	public void doFilter(ServletRequest requestX, ServletResponse responseX,
			FilterChain chain) throws IOException, ServletException 
	{
		HttpServletRequest req = (HttpServletRequest)requestX;
		String requestURL = req.getRequestURL().toString();
		// Development mode hack: we skip the filter processing on selected file types
		// such as .js, .gif/.jpg/.png and let Tomcat handle them directly.
		if (mode.equals("development")) {
			// In development mode static files bypass buffering and transformation entirely.
			if ( (requestURL.endsWith(".js")) ||
				 (requestURL.endsWith(".png")) ||
				 (requestURL.endsWith(".jpg")) ||
				 (requestURL.endsWith(".gif")) ||
				 (requestURL.endsWith(".css")) 
			   ) {
				// skip the following
				System.out.println("CuesUIFilter request.url="+requestURL+" SKIPPED"); // skip this file type
				chain.doFilter(requestX, responseX); // expect Tomcat to handle the file directly/raw
				return;
			}
		}		
		System.out.println("-------------\nCuesUIFilter request.url="+requestURL);
		int responseSize=0;
		Date startDate = new Date();
		long tstart = System.currentTimeMillis();
	    String userAgent = req.getHeader("User-Agent") == null ? "" : req.getHeader("User-Agent").toLowerCase(Locale.ROOT);
	    // These flags reach the stylesheet as the strings "1" or "0".
	    String ISFF = userAgent.indexOf("firefox")!=-1? "1" : "0";
	    String ISIE = userAgent.indexOf("msie")!=-1? "1" : "0";
	    String ISSAFARI = userAgent.indexOf("safari")!=-1? "1" : "0";
	    
	    // extract and store app path for xsl to reference for static resources
	    String appPath = req.getContextPath();
		
	    // find out language from request: the request should have Accept-Language header set by browser
	    String reqLocale = req.getHeader("Accept-Language"); 	    // default is en
	    if (mode.equals("development")) System.out.println("CuesUIFilter Accept-Language=["+reqLocale+"]");
	    if (reqLocale == null) {
	    	reqLocale = "en";
	    }
	    
		// The real stream is taken before wrapping. Everything downstream writes into wrap, and
		// only this filter writes to out.
		OutputStream out = responseX.getOutputStream();
	
	    GrabResponse wrap = new GrabResponse((HttpServletResponse)responseX);
			
	    // control gets passed downstream in the filter sequence
	    chain.doFilter(req, wrap);	
	    
	    String oldResponse = wrap.toString();
	    if (mode.equals("development"))  System.out.println("CuesUIFilter input.length="+oldResponse.length());
	    // Empty output is not parsed as XML, and the response is closed with no body.
	    if (oldResponse.length()==0) {
	    	// some jsp files are likely to produce no output
			if (mode.equals("development"))  System.out.println("CuesUIFilter early exit");
			out.close();			
	    	return;
	    }
	    
	    if (bDebug) {
			System.out.println("CuesUIFilter =====xml(partial)=======");
	    	int start=0;			
			int chars=60;
			// Prints at most five 60-character slices, and max keeps each substring in range. For
			// example, 150 chars gives max 2, so only the first 120 are shown.
			int max=oldResponse.length()/chars;
			for (int i=0; i<Math.min(5, max); i++) {
				System.out.println(i+": "+oldResponse.substring(start+(i*chars), start+((i+1)*chars))); 
			}
			System.out.println("CuesUIFilter =====xml(partial)=======");
	    }
	    
	    if (!searchText.equals("")) {
	    	// having a search parameter indicates that we need to search/replace
	    	// within the xml string (to fix up the non-valid xml)
	    	if (bDebug) System.out.println("CuesUIFilter=before=============\n"+oldResponse+"\nCuesUIFilter=after==============");
	    	// searchText is a regular expression and replaceText a replacement pattern, so "$" and
	    	// "\" in replaceText are special.
	    	oldResponse=oldResponse.replaceAll(searchText, replaceText);
	    	if (bDebug) System.out.println(oldResponse+"\nCuesUIFilter====================");
	    }
	    
	    // Every "cues_" in the page is changed, text and attribute values included.
	    if (bConvert) {
	    	// need to convert jsp:taglib into xml:taglib format
	    	// Example: replace <cues_header is jsp-format with <cues:header in well-formed xml
	    	oldResponse = oldResponse.replaceAll("cues_", "cues:");
	    	// Only the exact tag "<html>" gets the namespace declaration. An html tag with
	    	// attributes is left without a binding for the cues: prefix.
	    	oldResponse = oldResponse.replaceAll("<html>", "<html xmlns:cues=\"http://www.cues.example\">");
			if (mode.equals("development")) System.out.println("CuesUIFilter========== replaced all cues_ with cues: ==========");
	    }
		
		StringReader reader = new StringReader(oldResponse);
		StreamSource source = new StreamSource(reader);
		
		try {
			
			// we need to extract locale for xslt
			// -----------------------------------
            // "en-us,en;q=0.5"
            // only take the first element up to first comma
            if (reqLocale.indexOf(",")!=-1) {
            	// e.g. "en-us,en;q=0.5" keeps "en-us", which becomes "en_US" below.
            	String[] tokens = reqLocale.split(",");
            	reqLocale = tokens[0]; // get first
            }
            String fileLocale = reqLocale.replace("-", "_");
            if (fileLocale.indexOf("_") != -1) {
	            // Only the first two parts are kept, e.g. "zh-Hant-TW" becomes "zh_HANT".
	            String[] tokens = fileLocale.split("_");
	            fileLocale = tokens[0].toLowerCase()+"_"+tokens[1].toUpperCase();
            }
            
			if (mode.equals("development"))  System.out.println("CuesUIFilter xslt lang="+fileLocale+" (from request)");
			try {
				// a cuesLocale session attribute overrides the request locale
				if(requestX instanceof HttpServletRequest) {
					// getSession(false) never creates a session. cuesLocale is used verbatim,
					// without the case normalisation above, and any exception keeps the request
					// locale.
					HttpSession s = ((HttpServletRequest)requestX).getSession(false);
					if (mode.equals("development"))  System.out.println("CuesUIFilter session="+s);
					if (s!= null)
					if (s.getAttribute("cuesLocale")!=null) {
						if (mode.equals("development"))  System.out.println("CuesUIFilter session has cuesLocale variable ="+s.getAttribute("cuesLocale"));
					
						fileLocale = (String)s.getAttribute("cuesLocale");
						if (mode.equals("development"))  System.out.println("CuesUIFilter xslt lang="+fileLocale+" (from session)");
					}
				}
			}
			catch (Exception e) {}
			
			if (mode.equals("development"))  System.out.println("CuesUIFilter final fileLang="+fileLocale);
			ServletContext ctx= filterConfig.getServletContext();
			// Compiled stylesheets live in the servlet context under "cuesui." plus the strings
			// locale they use, and each request gets its own transformer from them.
			String cacheKey = "cuesui."+stringsLocale(fileLocale);
			Templates templates = (Templates)ctx.getAttribute(cacheKey);
			if (mode.equals("development")) 
				System.out.println("CuesUIFilter templates="+templates);
			// Development mode rebuilds on every request. Only "production" stores the result, so
			// any other mode string also rebuilds every time.
			if (templates == null || mode.equals("development")) {
				// create new stylesheet for current language (eg. en_AU)
				// in production mode it is cached per strings locale in the servlet context for reuse
				File f = new File(filterConfig.getServletContext().getRealPath("cues_utility/cues_taglib.xsl"));
				if (mode.equals("development")) 
					System.out.println("CuesUIFilter xslt="+f.toString()+" canread="+f.canRead()+" length="+f.length());
				// merge the 'includes' and the actual template into one xsl file
			    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			    DocumentBuilder db = dbf.newDocumentBuilder();
			    Document doc = null;
			    XPath xPath =  XPathFactory.newInstance().newXPath();
				try {
			    	// create dom from template xsl file
				    doc = db.parse(f);// parse template xsl and store as doc
					if (mode.equals("development")) 
						System.out.println("CuesUIFilter loaded xsl into document");
					doc.getDocumentElement().normalize();
					
					// resolve the include hrefs against the cues_utility folder
				    NodeList incList = (NodeList) xPath.evaluate("//*[@href=\"cuesStrings_en.xsl\"]", doc, XPathConstants.NODESET);
				    // Matches only elements whose href is exactly "cuesStrings_en.xsl".
				    int count = incList.getLength();
				    if (mode.equals("development")) 
				    	System.out.println("CuesUIFilter #includes="+count);
					for (int i=0;i<count;i++) {
						Element xlsinc = (Element)incList.item(i);
					    String href = xlsinc.getAttribute("href"); // unresolved, e.g. "cuesStrings_en.xsl"
					    if (mode.equals("development")) 
					    	System.out.println("CuesUIFilter include orig href="+href);
					    // The href is made into an absolute file path because the stylesheet
					    // compiled below is read from a string and has no base location for
					    // relative includes.
					    String resolved_href =  filterConfig.getServletContext().getRealPath("cues_utility/"+href); // resolve relative href
					    if (mode.equals("development")) 
					    	System.out.println("CuesUIFilter include resolved href="+resolved_href);
					    xlsinc.setAttribute("href", resolved_href);
					    // The first matching include always stays English. Only later ones are
					    // swapped, and only for locales other than en_US.
					    if (i>0 && !fileLocale.toLowerCase().equals("en_us")) {
							// first try a strings file named after the full locale (e.g. _en --> _fr_FR)
					    	String new_href = filterConfig.getServletContext().getRealPath("cues_utility/"+href.replace("_en", "_"+fileLocale));
						    if (mode.equals("development")) System.out.println("CuesUIFilter newhref="+new_href);
						    // The replace changes the "_en" in the file name only, e.g.
						    // "cuesStrings_en.xsl" to "cuesStrings_fr_FR.xsl".
						    File stringsFolder = new File(resolved_href).getParentFile();
						    // The locale can come from a request header or the session, so a
						    // candidate path is used only if it stays below the English file's
						    // folder and exists.
						    if (isInsideFolder(stringsFolder, new_href) && (new File(new_href)).exists()) {
								if (mode.equals("development")) System.out.println("CuesUIFilter lang supported !!");
								xlsinc.setAttribute("href", new_href);
							} else {
								// then first letters of ISO code only (e.g. fr_FR --> fr)
								if (fileLocale.indexOf("_")!=-1) {
								    // Falls back to the language alone, e.g. fr_FR tries
								    // cuesStrings_fr.xsl. The continue skips the not-supported
								    // message.
								    String split_href = filterConfig.getServletContext().getRealPath("cues_utility/"+href.replace("_en", "_"+fileLocale.split("_")[0]));
								    if (mode.equals("development")) System.out.println("CuesUIFilter splithref="+split_href);
								    if (isInsideFolder(stringsFolder, split_href) && (new File(split_href)).exists()) {
										if (mode.equals("development")) System.out.println("CuesUIFilter lang supported !!");
										xlsinc.setAttribute("href", split_href);
										continue;
								    }
								}
								// else keep the english strings file
								if (mode.equals("development")) 
							    	System.out.println("CuesUIFilter lang NOT supported; defaulting to english");
							}
						}
					}
				    // Each APPSTRINGS element's first child text becomes an absolute path:
				    // appStrings from init, or the English strings file when blank. An element
				    // with no child throws, and the catch below absorbs it.
				    NodeList incL2 = (NodeList) xPath.evaluate("//*[@name=\"APPSTRINGS\"]", doc, XPathConstants.NODESET);
				    if (mode.equals("development")) 
				    	System.out.println("CuesUIFilter #APPSTRINGS="+incL2.getLength());
					for (int i=0;i<incL2.getLength();i++) {
						String newValue = "";
						if (appStrings.equals("")) {
							// default english strings file
							newValue = filterConfig.getServletContext().getRealPath("cues_utility/cuesStrings_en.xsl");
						}
						else
							newValue =  filterConfig.getServletContext().getRealPath("cues_utility/"+appStrings);
						Element e = (Element)incL2.item(i);
					    e.getFirstChild().setNodeValue(newValue);
					    if (mode.equals("development")) 
					    	System.out.println("CuesUIFilter resolved APPSTRINGS="+newValue);
					}
					// skin -----------------------
				    NodeList cs = (NodeList) xPath.evaluate("//*[@href=\"cuesSkin_base.xsl\"]", doc, XPathConstants.NODESET);
				    // The skin include is always resolved to the base skin file.
				    count = cs.getLength();
				    if (mode.equals("development")) {
				    	System.out.println("CuesUIFilter #skin="+count);
				    }
				    for (int i=0;i<count;i++) {
				    	Element xlsinc = (Element)cs.item(i);
					    String href = xlsinc.getAttribute("href"); 
					    if (mode.equals("development")) 
					    	System.out.println("CuesUIFilter include orig href="+href);
					    String resolved_href =  filterConfig.getServletContext().getRealPath("cues_utility/"+href); // resolve relative href
					    if (mode.equals("development")) 
					    	System.out.println("CuesUIFilter include resolved href="+resolved_href);
					    xlsinc.setAttribute("href", resolved_href);
				    }
				} catch (Exception x) { }
	
				// Errors while patching are swallowed above, so a partly patched document still
				// gets compiled here.
				TransformerFactory factory = TransformerFactory.newInstance();
				// An identity transform serialises the patched DOM to a string, which is then
				// compiled as the stylesheet.
				Transformer trans = factory.newTransformer();
				DOMSource domSrc = new DOMSource(doc);
				StringWriter sw = new StringWriter();
				StreamResult res = new StreamResult(sw);
				trans.transform(domSrc, res);
				String strXSLT = sw.toString();
				if (bDebug) {
					System.out.println("CuesUIFilter =====xsl(partial)=======");
					System.out.println(strXSLT.substring(0,700));	
					System.out.println("CuesUIFilter =====xsl(partial)=======");
				}
				// compile the xsl
				StreamSource xslsrc = new StreamSource(new StringReader(strXSLT));  
				templates = factory.newTemplates(xslsrc);
				
				// Stored only after a successful compile, so a failed build is tried again on the
				// next request.
				if (mode.equals("production")) ctx.setAttribute(cacheKey, templates); // cache xsl in production mode
				if (mode.equals("development"))  System.out.println("CuesUIFilter new transformer created");
			}
			Transformer transformer = templates.newTransformer();
			
			// -----------------------------------
			//
			//	Run transformer
			//
			// -----------------------------------
			if (mode.equals("development"))  System.out.println("CuesUIFilter appPath="+appPath);
			// e.g. context "/shop" gives "/shop/", and the root context gives "/".
			transformer.setParameter("CUESKNOWNLOCATION", appPath + "/"); // so we do not need to add it to each reference/place holder
			transformer.setParameter("ISIE", ISIE);
			transformer.setParameter("ISFF", ISFF);
			transformer.setParameter("ISSAFARI", ISSAFARI);
			transformer.setParameter("LOCALE", fileLocale);
			//------------------------
			// RTL detection and support
			String bIsRTL="0";
			// Any failure in the RTL check yields "0".
			try { bIsRTL = CuesUtility.isRTL(fileLocale)? "1": "0"; } catch(Exception err) {}
			if (mode.equals("development"))  System.out.println("CuesUIFilter RTL="+bIsRTL);			
			transformer.setParameter("RTL", bIsRTL);
			//------------------------
			if (mode.equals("development")) 
				System.out.println("CuesUIFilter calling transform");
	
			CharArrayWriter caw = new CharArrayWriter();
			if (bBlockMode == true) {
				// transform each <cues:block> section separately
				int i1 = oldResponse.indexOf("<cues:block>"); // First occurence of starting tag
				int i2 = oldResponse.indexOf("</cues:block>"); // First occurence of ending tag
				// Offsets 12 and 13 are the lengths of "<cues:block>" and "</cues:block>". Each
				// block is wrapped in an html element declaring the cues namespace, transformed
				// alone and spliced back, and the search then restarts at the top. The loop ends
				// only once no marker pair remains, so transformed output must not contain
				// "<cues:block>" and "</cues:block>" again. A closing tag before the first opening
				// tag makes substring throw, and the catch then sends the page as rewritten so
				// far.
				while (i1 != -1 && i2!=-1) {
					// <cues:block> and </cues:block> markers must exist
		    		
					String filterBlock = "<html xmlns:cues=\"http://www.cues.example\">" + oldResponse.substring(i1+12, i2) + "</html>";
		    		reader = new StringReader(filterBlock);
					source = new StreamSource(reader);
					transformer.transform(source, new StreamResult(caw));
					responseSize = caw.toString().length();
					System.out.println("CuesUIFilter transform done; len="+responseSize);
	            	// take what was before <cues:block>
					// add the generated output
					// and then append everything after </cues:block>
		    		oldResponse = oldResponse.substring(0,i1)+caw.toString()+oldResponse.substring(i2+13);  // we pick up any leading or inter space
		        	// A fresh writer per block, or the next splice would repeat earlier output.
		        	caw = new CharArrayWriter();
		    		i1 = oldResponse.indexOf("<cues:block>");
		    		i2 = oldResponse.indexOf("</cues:block>");
				}
				// response size variable may have been changed above;
				// the rewritten oldResponse is written out below
				responseSize = 0;
			} else {
		        // note that caw will automatically be grown if needed
				transformer.transform(source, new StreamResult(caw));
				if (mode.equals("development")) 
					System.out.println("CuesUIFilter transform done");
				responseSize = caw.toString().length();
				if (mode.equals("development")) 
					System.out.println("CuesUIFilter transform len="+responseSize);
			}
			// Zero sends the spliced oldResponse in block mode. A transform that produced nothing
			// also sends the input page.
			if (responseSize == 0) {
				// nothing was produced by the transform (or block mode was used)
				// so output the old response instead
				byte[] body = oldResponse.getBytes();
				responseX.setContentLength(body.length);
				out.write(body);
			} else {
				// we have html (ascii) stream
				responseX.setContentType("text/html");
				byte[] body = caw.toString().getBytes();
				responseX.setContentLength(body.length);
				out.write(body);
			}
			if (mode.equals("development")) 
				System.out.println("CuesUIFilter results written to response");
		}
		catch (Exception e) {
			System.out.println("CuesUIFilter error="+e.getMessage());
			e.printStackTrace();
			// On error the untransformed input, after any search/replace and prefix conversion, is
			// still sent so the client gets a page.
			byte[] body = oldResponse.getBytes();
			responseX.setContentLength(body.length);
			out.write(body);
			System.out.println("++++++++DUMP++++++++++++++");
			System.out.println(oldResponse.substring(0, Math.min(oldResponse.length(),500)));
			System.out.println("++++++++DUMP++++++++++++++");
		}
		// Closes the real stream on both the success and error paths.
		out.close();
		
		long tstop = System.currentTimeMillis();
		if (mode.equals("development"))  System.out.println("CuesUIFilter generated "+responseSize+" bytes in "+(tstop-tstart)+"ms @ "+startDate+"/n"+"CuesUIFilter exit");
	}
	
	
	

    // true when 'path' resolves to a file below 'folder'
    private static boolean isInsideFolder(File folder, String path) {
    	if (folder == null || path == null) return false;
    	try {
    		// The trailing separator stops a sibling such as ".../cues_utility2" from matching
    		// ".../cues_utility". Canonical paths resolve "..", so ".../cues_utility/../x.xsl" is
    		// rejected.
    		String base = folder.getCanonicalPath() + File.separator;
    		return new File(path).getCanonicalPath().startsWith(base);
    	} catch (IOException e) {
    		return false;
    	}
    }

    // strings locale that the stylesheet build selects for fileLocale; used as the cache key
    private String stringsLocale(String fileLocale) {
    	if (fileLocale.toLowerCase().equals("en_us")) return "en";
    	ServletContext ctx = filterConfig.getServletContext();
    	File folder = new File(ctx.getRealPath("cues_utility/cuesStrings_en.xsl")).getParentFile();
    	for (String loc : new String[] { fileLocale, fileLocale.replaceAll("_.*", "") }) {
    		String path = ctx.getRealPath("cues_utility/cuesStrings_" + loc + ".xsl");
    		if (isInsideFolder(folder, path) && new File(path).exists()) return loc;
    	}
    	return "en";
    }

    // Destroy
    public void destroy() {   }

    // Init acquires config parameters
    public void init(FilterConfig filterConfig) {
    	String alt;
    	// note: web.xml init parameters override the field defaults
    	alt = filterConfig.getInitParameter("mode");
    	// Absent init parameters keep the field defaults. Boolean parameters are true only for the
    	// exact string "true".
    	if (alt != null) {
    		mode = alt;
    	}        
    	
    	alt = filterConfig.getInitParameter("search");
    	if (alt != null) {
    		searchText = alt;
    	}
    
    	alt = filterConfig.getInitParameter("replace");
    	if (alt != null) {
    		replaceText = alt;
    	}
    	
    	alt = filterConfig.getInitParameter("convert");
    	if (alt != null) {
    		bConvert = alt.equals("true");
    	}
    	
    	alt = filterConfig.getInitParameter("appstrings");
    	if (alt != null) {
    		appStrings = alt;
    	}
    	
    	alt = filterConfig.getInitParameter("debug");
    	if (alt != null) {
    		bDebug = alt.equals("true");
    	}
    	
    	alt = filterConfig.getInitParameter("blockmode");
    	if (alt != null) {
    		bBlockMode = alt.equals("true");
    	}
    	
    	if (mode.equals("development")) {
    		System.out.println
    		("CuesUIFilter init mode="+mode+
    			" replace ["+searchText+"]"+
    			" with ["+replaceText+"]"+
    			" appstrings=["+appStrings+"]"+
    			" debug="+bDebug
    			);
    	}

        // Set last. doFilter relies on it to reach the servlet context.
        this.filterConfig = filterConfig;
     }

    
}
