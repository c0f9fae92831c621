/*
 * Renders a date picker. Each use writes a clickable icon unless in model mode. The first use on a
 * page also writes the hidden overlay: a header with month arrows, a month list, a year field with
 * a spinner, a weekday row, a 6 by 7 day grid, a today link and a legend. Labels come from the
 * "cuesStrings" bundle for the request locale, or for the locale given in the setLocale attribute.
 * A page-scope attribute marks that the overlay is already drawn. doEndTag only clears the per-tag
 * attributes.
 */
package com.cisco.taglib.ui;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class DatePickerTag extends TagSupport {
   String id = "";
   String onclick = "";
    String locale = "";          // the [lang]_[region] for overloading the locale
   boolean bModel = false;   // render only the datepicker overlay, without the icon
   Locale cuesLocale = null;
           
   public DatePickerTag() {
      super();
   }
   
   public void setId(String akey) {id = akey;}
   public void setOnclick(String akey) {onclick = akey;}
   /**
    * Expects "lang" or "lang_region" text, for example "fr" or "fr_CA"; an empty value means the
    * request locale is used.
    */
   public void setSetLocale(String akey) {locale = akey;}
   /**
    * Case-insensitive, so "True" selects model mode and any other text clears it.
    */
   public void setModel(String bval){bModel = bval.toLowerCase().equals("true");}

   /**
    * Clears id, onclick and the model flag after each tag.
    */
   private void reset() {
      id = "";
      onclick = "";
        bModel = false;
         }

   public final int doStartTag() throws JspException {
      try {
         HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
         HttpSession session = pageContext.getSession();
            String contextPath = request.getContextPath();
            String style = CuesSkin.getCuesStyleVersion(session);
            
            Locale cuesLocale = pageContext.getRequest().getLocale();
            // Only a non-empty override replaces the request locale.
            if (!"".equals(locale))
            {
                try
                {
                     // "fr_CA" splits at index 2 into language "fr" and country "CA", while "de"
                     // has no underscore and becomes a language-only locale.
                     int index = locale.indexOf("_");
                    if (index == -1) cuesLocale = new Locale(locale);
                    else cuesLocale = new Locale(locale.substring(0,index),locale.substring(index+1));                    
                 }
                catch(Exception e) {}
            }
            
            // Retrieve static translations
            String[] month = new String[]{"jan","feb","mar","apr","may","jun","jul","aug","sep","oct","nov","dec"};
            // Each label starts as its bundle key, so the key is what shows if its lookup does not
            // run or fails.
            String special    = new String("special");
            String blocked      = new String("blocked");
            String today       = new String("today");
            String showdatepicker = new String("showdatepicker");
            String showprevious   = new String("showpreviousmonth");
            String shownext          = new String("shownextmonth");
            
            try
            {
            // The first failure ends all lookups. Strings looked up before it stay translated, and
            // the rest stay keys. The order is special, blocked, today, showdatepicker,
            // showpreviousmonth, shownextmonth, then the months.
            ResourceBundle rb = ResourceBundle.getBundle("cuesStrings", cuesLocale);
            special      = rb.getString(special);
                blocked      = rb.getString(blocked);
               today   = rb.getString(today);
               showdatepicker = rb.getString(showdatepicker);
               showprevious = rb.getString(showprevious);
               shownext = rb.getString(shownext);
               for (int i=0; i < month.length; i++)
                  month[i] = rb.getString(month[i]);
            }
            catch(Exception e) {}
            
            // The icon's onclick text is written into the attribute exactly as it was set, and its
            // alt and title use the translated "showdatepicker" label.
            StringBuilder retVal = new StringBuilder("");
            
            //Draw datepicker icon
            if (!bModel)
               retVal.append("<img align=\"absmiddle\" alt=\"" + showdatepicker + "\" title=\"" + showdatepicker + "\" src=\"" + contextPath + "/" + CuesSkin.getCuesIconFolder(session) + "/DatePicker16.gif\" onclick=\""+ onclick + "\"/>");
            
            //Draw only once
         if (pageContext.getAttribute("datepicker") == null)
         {
            // Any non-null value works as the marker, and it is stored in page scope. Later date
            // picker tags on the same page therefore skip the overlay, and only one element with
            // id cuesDatePicker is written.
            pageContext.setAttribute("datepicker", new String("test"));
            
            
            //Draw Spinner
            Spinner spinner = new Spinner();
            // The spinner is tied to the year field by its related id, and it calls
            // cuesDatePickerSpin when used.
            spinner.setId("cuesDatePickerSpinner");
            spinner.setRelatedId("cuesDatePickerYear");
            spinner.setFunction("cuesDatePickerSpin");
            
            //Draw DatePicker
            retVal.append("<div id=\"cuesDatePicker\" style=\"display:none;\">");
            // The inner div holds the header and the grid. Where it closes depends on the style,
            // so with style "60" the legend ends up inside it.
            retVal.append("<div id=\"cuesDatePickerInner\">");
            retVal.append("<div class=\"cuesDatePickerHeader\">");
               retVal.append("<center>");
            retVal.append("<table cellpadding=\"0\" cellspacing=\"0\">");
            retVal.append("<tr style=\"line-height:26px;height:26px\">");
                  retVal.append("<td valign=\"middle\">");
                     retVal.append("<img style=\"align:absmiddle\" alt=\"" + showprevious + "\" title=\"" + showprevious + "\" src=\"" + contextPath + "/" + CuesSkin.getCuesImageFolder(session) + "/datepicker-month-arrow-leftT.gif\" border=\"0\" usemap=\"#cuesdatepickerprev\"/>");
                       retVal.append("<map name=\"cuesdatepickerprev\">");
                          // Each arrow is an image map with a single 16 by 16 area. The left one
                          // navigates by -1 month and the right one by +1.
                          retVal.append("<area alt=\"" + showprevious + "\" shape=\"rect\" coords=\"0,0,16,16\" href=\"javascript:cuesDatePickerNavigate(-1)\"/>");
                 retVal.append("</map>");
                 retVal.append("</td>");
                 retVal.append("<td>&nbsp;&nbsp;</td>");
                  retVal.append("<td valign=\"middle\">");
                     // Option values are 0..11 in calendar order; the labels are translated month
                     // names, or the keys if their lookup did not run.
                     retVal.append("<select id=\"cuesDatePickerMonth\" size=\"1\" onchange=\"cuesDatePickerPopulate()\">");
                     for (int i=0; i < month.length; i++)
                        retVal.append("<option value=\"" + String.valueOf(i) + "\">" + month[i] + "</option>");
                     retVal.append("</select>");
                  retVal.append("</td>");
                  retVal.append("<td>&nbsp;</td>");
                  retVal.append("<td valign=\"middle\">");
                     retVal.append("<input type=\"text\" id=\"cuesDatePickerYear\" value=\"2006\" size=\"4\" onchange=\"cuesDatePickerPopulate()\"/>");
                     // The spinner markup gets the image folder, an IE flag and the translated
                     // "spinner" text.
                     retVal.append(spinner.getHTML(contextPath, CuesSkin.getCuesImageFolder(session), CuesUtility.isIE(request), CuesUtility.translateCUES("spinner",request, session)));
                 retVal.append("</td>");
                  retVal.append("<td>&nbsp;&nbsp;</td>");
                  retVal.append("<td valign=\"middle\">");
                     retVal.append("<img style=\"vertical-align:text-bottom\" alt=\"" + shownext + "\" title=\"" + shownext + "\" src=\"" + contextPath + "/" + CuesSkin.getCuesImageFolder(session) + "/datepicker-month-arrow-rightT.gif\" border=\"0\" usemap=\"#cuesdatepickernext\"/>");
                       retVal.append("<map name=\"cuesdatepickernext\">");
                          retVal.append("<area alt=\"" + shownext + "\" shape=\"rect\" coords=\"0,0,16,16\" href=\"javascript:cuesDatePickerNavigate(1)\"/>");
                 retVal.append("</map>");
                 retVal.append("</td>");
            retVal.append("</tr>");
            retVal.append("</table>");
            retVal.append("</center>");
               retVal.append("</div>");
               retVal.append("<div style=\"margin-left:5px;margin-right:5px;\">");
               retVal.append("<center>");
               retVal.append("<table id=\"cuesDatePickerWeekdays\" cellspacing=\"3\" cellpadding=\"0\">");
               // Seven 16px columns, matching the day grid below so the headers line up with the
               // days.
               for (int i=0; i < 7; i++) retVal.append("<col width=\"16\">");
               retVal.append("<tr align=\"center\">");
                  // The weekday letters are written as fixed text, starting with Sunday, and are
                  // not looked up in the bundle.
                  retVal.append("<td class=\"cuesCalWeekdays\">S</td>");
                  retVal.append("<td class=\"cuesCalWeekdays\">M</td>");
                  retVal.append("<td class=\"cuesCalWeekdays\">T</td>");
                  retVal.append("<td class=\"cuesCalWeekdays\">W</td>");
                  retVal.append("<td class=\"cuesCalWeekdays\">T</td>");
                  retVal.append("<td class=\"cuesCalWeekdays\">F</td>");
                  retVal.append("<td class=\"cuesCalWeekdays\">S</td>");
               retVal.append("</tr>");
                  retVal.append("</table>");
               // The whole day grid sits inside one anchor, so any click in it goes to
               // cuesDatePickerSelect, and the value it returns decides the default action.
               retVal.append("<a href=\"javascript:void(0);\" class=\"cuesDatePickerSelector\" onclick=\"return cuesDatePickerSelect(this,event)\">");
               retVal.append("<table cellspacing=\"3\" id=\"cuesDatePickerCal\" onmouseover=\"this.style.cursor='pointer'\">");
               for (int i=0; i < 7; i++) retVal.append("<col width=\"16\">");
               // Six rows of seven empty cells give 42 slots. That covers the widest month: a
               // 31-day month starting on the seventh weekday needs 6 + 31 = 37 cells, which
               // spills into a sixth row.
               for (int dex=0; dex < 6; dex++)
               {
                  retVal.append("<tr align=\"right\">");
                  for (int dds=0; dds < 7; dds++)
                  retVal.append("<td onMouseOver=\"icuesDatePickerDayOnFocus(this)\" onMouseOut=\"icuesDatePickerDayOnBlur(this)\">&nbsp;</td>");
                  retVal.append("</tr>");
               }
            retVal.append("</table>");
            retVal.append("</a>");
               retVal.append("<br />");
            
              // The today link is written only for styles other than "60".
              if (!style.equals("60"))
            {
               retVal.append("<span class=\"cuesCalToday\" style=\"padding-left:3px;padding-right:3px;\">");
               retVal.append("<a class=\"cuesCalTodayLink\" id=\"cuesDatePickerToday\" href=\"javascript:cuesDatePickerSelectToday()\" savehref=\"javascript:cuesDatePickerSelectToday()\">");
               retVal.append(today + "</a></span>");
            }
                  retVal.append("</center>");
              retVal.append("</div>");
              
              // For styles other than "60", the inner div closes here, before the legend. For "60"
              // it closes after the legend.
              if (!style.equals("60"))
              {
                 retVal.append("<br />");
                  retVal.append("</div>");
              }
            retVal.append("<div class=\"cuesDatepickerLegend\">");
            if (!style.equals("60"))
                 retVal.append("<center>");
                  // Each legend entry pairs the sample day "10" with its translated label, inside
                  // spans with fixed ids.
                  retVal.append("<span id=\"cuesDatePickerLegendSpecial\">10<span class=\"cuesDatePickerLegend\">&nbsp;&nbsp;" + special + "</span></span><br />");
                  retVal.append("<span id=\"cuesDatePickerLegendBlocked\">&nbsp;10&nbsp;<span class=\"cuesDatePickerLegend\">&nbsp;&nbsp;" + blocked + "</span></span>");
            if (!style.equals("60"))
               retVal.append("</center>");
            retVal.append("</div>");
            if(style.equals("60"))
                  retVal.append("</div>");
            
              // For IE, an absolutely positioned blank iframe is added behind the overlay content
              // at z-index -1, covering the whole overlay.
              if (CuesUtility.isIE(request))
                  retVal.append("<iframe title=\"\" style=\"position:absolute;top:0px;left:0px;z-index:-1;width:100%;height:100%;\" frameborder=\"0\" src=\"" + contextPath + "/cues_utility/cues_blank.html\"></iframe>");
               // Closes the outer cuesDatePicker div opened at the start of the overlay.
               retVal.append("</div>");
            }
            
            pageContext.getOut().write(retVal.toString());
      } catch (Exception e) {
         // Any failure, including a bad spinner or skin lookup, becomes a JspException carrying
         // only the original message.
         throw new JspException("Error: " + e.getMessage());
      }

      return EVAL_BODY_INCLUDE;
   }

   
   public final int doEndTag() throws JspException {
      reset();
      return EVAL_PAGE;
   }   
}
