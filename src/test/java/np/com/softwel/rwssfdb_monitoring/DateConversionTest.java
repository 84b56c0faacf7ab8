package np.com.softwel.rwssfdb_monitoring;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The BS calendar behind the dyear choice: each anchor both ways, so a wrong month length fails. */
public class DateConversionTest {

    @Test
    public void anchorsConvertBothWays() {
        DateConversion conversion = new DateConversion();
        assertEquals("1943/04/14", conversion.toAD(2000, 1, 1));
        assertEquals("2000/09/17", conversion.toBS(1944, 1, 1));
        assertEquals("1944/01/01", conversion.toAD(2000, 9, 17));
        assertEquals("2024/04/13", conversion.toAD(2081, 1, 1));
        assertEquals("2081/01/01", conversion.toBS(2024, 4, 13));
        assertEquals("2080/12/30", conversion.toBS(2024, 4, 12));
        assertEquals("2081/04/01", conversion.toBS(2024, 7, 16));
        assertEquals("2024/07/16", conversion.toAD(2081, 4, 1));
    }
}
