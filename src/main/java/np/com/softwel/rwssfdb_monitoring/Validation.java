package np.com.softwel.rwssfdb_monitoring;

import android.widget.EditText;
import android.widget.Spinner;

/**
 * Form checks shared by the data entry screens.
 */
public class Validation {
    private static final String REQUIRED_MSG = "required";

    /**
     * True when the field holds more than blanks. An empty field is marked with an error, which
     * is cleared again once text is entered.
     */
    public static boolean hasText(EditText editText) {
        editText.setError(null);
        if (editText.getText().toString().trim().length() == 0) {
            editText.setError(REQUIRED_MSG);
            return false;
        }
        return true;
    }

    /**
     * True when the spinner has an item selected, which an empty spinner never has.
     */
    public static boolean getSelectedItemPosition(Spinner spinner) {
        return spinner.getSelectedItemPosition() != Spinner.INVALID_POSITION;
    }
}
