package cbg.photo;

import java.io.FileReader;
import java.io.Reader;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;

/**
 * Writes one year's calendar through a Velocity template. The template gets the year and the
 * months, each with its name and weeks of seven day cells; a day with photos carries a link.
 */
public class CalendarMaker {
  protected VelocityEngine engine;

  public CalendarMaker(Properties properties) {
    engine = new VelocityEngine();
    try {
      engine.init(properties);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void createCalendar(String templatePath, YearHolderI year, Writer writer) throws Exception {
    SimpleDateFormat monthName = new SimpleDateFormat("MMMM");
    List months = new ArrayList();
    for (int month = Calendar.JANUARY; month <= Calendar.DECEMBER; month++) {
      CalendarJ day = new CalendarJ();
      day.clear();
      day.set(year.getYear(), month, 1);
      List weeks = new ArrayList();
      List week = new ArrayList();
      // Blank cells before the first day of the month
      for (int i = day.getFirstDayOfWeek(); i != day.get(Calendar.DAY_OF_WEEK); i = i % 7 + 1)
        week.add(cell("", null));
      while (day.get(Calendar.MONTH) == month) {
        String link = year.anyPhotosOn(day) ? year.linkFor(day) : null;
        week.add(cell("" + day.get(Calendar.DAY_OF_MONTH), link));
        if (week.size() == 7) {
          weeks.add(week);
          week = new ArrayList();
        }
        day.add(Calendar.DAY_OF_MONTH, 1);
      }
      if (week.size() > 0) {
        while (week.size() < 7) week.add(cell("", null));
        weeks.add(week);
      }
      Map entry = new HashMap();
      day.set(year.getYear(), month, 1);
      entry.put("name", monthName.format(day.getTime()));
      entry.put("weeks", weeks);
      months.add(entry);
    }
    VelocityContext context = new VelocityContext();
    context.put("year", "" + year.getYear());
    context.put("months", months);
    // Read by its own path, which may be absolute; the engine's loader paths serve what it includes.
    Reader template = new FileReader(templatePath);
    try {
      engine.evaluate(context, writer, templatePath, template);
    } finally {
      template.close();
    }
  }

  private Map cell(String day, String link) {
    Map cell = new HashMap();
    cell.put("day", day);
    if (link != null) cell.put("link", link);
    return cell;
  }
}
