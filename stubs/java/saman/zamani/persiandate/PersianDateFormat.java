// Stand-in for the persiandate library's PersianDateFormat (saman.zamani.persiandate), which no
// registry here serves. Pattern letters: Y year, m month, d day, H hour, i minute, s second (all
// but the year two digits); any other character is copied as it is.
package saman.zamani.persiandate;

public class PersianDateFormat {

    private final String pattern;

    public PersianDateFormat(String pattern) {
        this.pattern = pattern;
    }

    public String format(PersianDate date) {
        StringBuilder out = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            switch (c) {
                case 'Y': out.append(date.getShYear()); break;
                case 'm': twoDigits(out, date.getShMonth()); break;
                case 'd': twoDigits(out, date.getShDay()); break;
                case 'H': twoDigits(out, date.getHour()); break;
                case 'i': twoDigits(out, date.getMinute()); break;
                case 's': twoDigits(out, date.getSecond()); break;
                // The library also formats other letters, such as F for the month's name and j for
                // the day without a leading zero; here they come out as they stand.
                default: out.append(c);
            }
        }
        return out.toString();
    }

    private static void twoDigits(StringBuilder out, int value) {
        if (value < 10) out.append('0');
        out.append(value);
    }
}
