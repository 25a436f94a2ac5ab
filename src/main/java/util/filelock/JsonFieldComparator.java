package util.filelock;

import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonFieldComparator implements Comparator {

    public String key;

    @Override
    public int compare(Object o1, Object o2) {
        JSONObject tmp1 = (JSONObject) o1;
        JSONObject tmp2 = (JSONObject) o2;

        int result = 0;

        long t1 = 0L;
        try {
            t1 = tmp1.getLong(key);
            long t2 = tmp2.getLong(key);
            result = Long.compare(t1, t2);
        } catch (JSONException e) {
            e.printStackTrace();
            // A missing or non-numeric value counts as 0, so every pair is ordered the same way.
            result = Long.compare(tmp1.optLong(key), tmp2.optLong(key));
        }

        return result;
    }
}
