package unnamed;

import com.lorvaria.wifi.utils.SensorDataUtils;

import org.json.JSONObject;

/** Sends the app lock's analytics events through the app's analytics (SensorDataUtils). */
public class EventReporter {
    private static final EventReporter INSTANCE = new EventReporter();

    public static EventReporter getInstance() {
        return INSTANCE;
    }

    public void report(String eventId) {
        // Every event goes out with an empty property object, never with extra data.
        SensorDataUtils.trackEvent(eventId, new JSONObject());
    }
}
