package np.com.softwel.rwssfdb_monitoring;

/**
 * Converts between BS and AD dates by walking day by day from fixed anchor dates. Each call resets
 * and overwrites the shared fields, so one instance must not serve two calls at once.
 */
public class DateConversion {
    YearData yearData = new YearData();
    /**
     * 91 rows, one per BS year from 2000. Months are read at indexes 1 to 12, so each row needs at
     * least 13 entries.
     */
    int[][] yearTable = new int[91][];
    int year;
    int referenceYear;
    int month;
    int monthIndex;
    int startAdYear;
    int adStartMonth;
    int adStartDay;
    int bsStartMonth;
    int bsStartDay;
    int daysRemaining;
    int tableRow;
    int yearsCounted;
    int weekday;
    int dayCounter;
    int monthLength;
    String monthText;
    String dayText;

    /**
     * Gregorian rule: 1900 is not a leap year, while 2000 and 1944 are.
     */
    public final boolean IsLeapYear(int ADYear) {
        if (ADYear % 100 == 0)
            return ADYear % 400 == 0;
        else
            return ADYear % 4 == 0;
    }

    /**
     * Y must be at least 2000, and Y - 2000 must stay below 91 or the table lookup throws. The
     * anchor is AD 1943/04/13, the day before BS 2000/01/01, so 2000,1,1 returns "1943/04/14".
     */
    public String toAD(int Y, int M, int D) {
        yearData.nepYearData(yearTable);
        startAdYear = 1943;     // AD start year
        adStartMonth = 4;       // AD start month
        adStartDay = 13;        // AD start day
        referenceYear = 2000;   // BS reference year for calculation
        bsStartMonth = 1;
        bsStartDay = 1;
        dayCounter = 0;
        daysRemaining = 0;
        monthLength = 0;
        weekday = 3;
        month = 0;
        yearsCounted = 0;
        tableRow = 0;
        // Index 0 is padding so months 1 to 12 index directly.
        int[] monthDayCommon = new int[]{0, 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        int[] monthDayLeap = new int[]{0, 31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        //count days of the whole years from table
        for (yearsCounted = 0; yearsCounted < (Y - referenceYear); yearsCounted++) {
            for (monthIndex = 1; monthIndex <= 12; monthIndex++)
                daysRemaining += yearTable[tableRow][monthIndex];
            // One row per whole year, so tableRow ends on the row for year Y.
            tableRow++;
        }
        //months of this year (month is 1-based)
        for (monthIndex = 1; monthIndex < M; monthIndex++)
            daysRemaining += yearTable[tableRow][monthIndex];
        daysRemaining += D;
        //daysRemaining now contains days from the reference start date
        //now start from the corresponding AD values
        dayCounter = adStartDay;                    //inclusive count scheme
        month = adStartMonth;
        year = startAdYear;
        //start adding days
        while (daysRemaining != 0) {
            if (IsLeapYear(year))
                monthLength = monthDayLeap[month];
            else
                monthLength = monthDayCommon[month];
            dayCounter++;
            weekday++;
            // Rolls over the month, then the year after December.
            if (dayCounter > monthLength) {
                month++;
                dayCounter = 1;
                if (month > 12) {
                    year++;
                    month = 1;
                }
            }
            if (weekday > 7)
                weekday = 1;
            daysRemaining--;
        }
        monthText = String.format("%02d", month);
        dayText = String.format("%02d", dayCounter);
        return  year+"/"+monthText+"/"+dayText;
    }

    /**
     * Y must be at least 1944. The anchor is BS 2000/09/16, the day before AD 1944/01/01, so
     * 1944,1,1 returns "2000/09/17".
     */
    public String toBS(int Y, int M, int D) {
        yearData.nepYearData(yearTable);
        // Zero-based here, unlike the padded arrays in toAD.
        int[] monthDayCommon = new int[]{31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        int[] monthDayLeap = new int[]{31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        startAdYear = 1944;     // AD start year
        referenceYear = 2000;   // BS reference year for calculation
        bsStartMonth = 9;       // BS start month
        bsStartDay = 16;        // BS start day
        dayCounter = 0;
        daysRemaining = 0;
        monthLength = 0;
        weekday = 6;
        month = 0;
        yearsCounted = 0;
        monthIndex = 0;
        //first count days of the whole AD years from startAdYear up to the input year
        for(yearsCounted=0;yearsCounted<(Y - startAdYear);yearsCounted++)
        {
            monthIndex = 0; //reset
            if(IsLeapYear( startAdYear + yearsCounted))
            {
                while(monthIndex<12)
                    dayCounter+=monthDayLeap[monthIndex++];
            }
            else{
                while (monthIndex<12)
                    dayCounter +=monthDayCommon[monthIndex++];
            }
        }
        //add the days of the months before the input month (month is 1 based)
        for (yearsCounted = 0; yearsCounted<(M-1); yearsCounted++)
        {
            if (IsLeapYear(Y))
                dayCounter += monthDayLeap[yearsCounted];
            else
                //not a leap year
                dayCounter +=monthDayCommon[yearsCounted];
        }
        dayCounter += D;  //inclusive scheme
        //now we should have days till current date(input) in dayCounter

        yearsCounted=0;
        month = bsStartMonth;
        daysRemaining = bsStartDay;
        year = referenceYear;
        monthIndex = bsStartMonth;
        //count the day counter down to zero
        while (dayCounter!=0&&yearsCounted!=(yearTable.length-1)) {
            // yearsCounted is reused as the table row here. The walk stops at row 90, so later
            // input returns the date where it stopped instead of throwing.
            monthLength = yearTable[yearsCounted][monthIndex];
            daysRemaining++;
            weekday++;
            if (daysRemaining > monthLength) {
                month++;
                daysRemaining = 1;
                monthIndex++;
            }
            if (weekday > 7)
                weekday = 1;
            // month and monthIndex advance and wrap together at 12, keeping the output month in
            // step with the table column.
            if (month>12)
            {
                year++;
                month=1;
            }
            if (monthIndex>12)
            {
                monthIndex=1;
                yearsCounted++;
            }
            dayCounter--;
        }
        monthText = String.format("%02d", month);
        dayText = String.format("%02d", daysRemaining);
        return  year+"/"+monthText+"/"+dayText;
    }
}
